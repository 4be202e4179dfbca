// Stand-in for the Google Ads conversion reporter (not served; ad services are not rebuilt): it
// logs each conversion.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
            boolean repeatable) {
        Log.i("AdWordsConversion", "conversion id=" + conversionId + " label=" + label + " value=" + value
                + " repeatable=" + repeatable);
    }
}
