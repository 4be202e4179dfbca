package com.sylavik.sdk.utils;

import android.content.Context;

public class ResourceMan {

    /** The id of the named string resource of the context's package, or 0 when there is none. */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
