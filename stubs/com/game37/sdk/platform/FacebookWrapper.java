// Stand-in for the platform SDK's Facebook wrapper (Facebook's servers are not reached): it starts
// the real FacebookSdk, and reads the account and friends from facebook_graph.json in the app's
// files dir: {"me":{fbid,name,picture},"friends":[{fbid,name,picture}],"invitable":[{inviteToken,name,picture}]}.
package com.game37.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

public class FacebookWrapper {

    public static final int SUCCESS = 0;
    public static final int CANCEL = 1;
    public static final int FAILED = 2;

    private static final String TAG = "FacebookWrapper";

    private static FacebookWrapper sInstance;

    private Context mContext;

    public interface FBCallback<A, B> {
        void onResult(A code, B result);
    }

    public static synchronized FacebookWrapper getInstance() {
        if (sInstance == null) {
            sInstance = new FacebookWrapper();
        }
        return sInstance;
    }

    @SuppressWarnings("deprecation")
    public void initFacebookSDK(Context context) {
        mContext = context.getApplicationContext();
        FacebookSdk.sdkInitialize(mContext);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);
    }

    public void facebookGetAccountInfo(Activity activity, FBCallback<Integer, Bundle> callback) {
        JSONObject me = graph().optJSONObject("me");
        if (me == null) {
            callback.onResult(FAILED, null);
            return;
        }
        Bundle result = toBundle(me);
        result.putString("accessToken", UUID.randomUUID().toString().replace("-", ""));
        callback.onResult(SUCCESS, result);
    }

    public void facebookGetInvitableFriendsInfo(FBCallback<Integer, Bundle[]> callback) {
        list("invitable", callback);
    }

    public void facebookGetInGameFriendsInfo(FBCallback<Integer, Bundle[]> callback) {
        list("friends", callback);
    }

    public void facebookInviteFriends(Activity activity, String text, String title, String[] inviteTokens,
            FBCallback<Integer, Bundle> callback) {
        Log.i(TAG, "invite " + Arrays.toString(inviteTokens) + ": " + title + " / " + text);
        callback.onResult(allKnown(inviteTokens, "invitable", "inviteToken") ? SUCCESS : FAILED, new Bundle());
    }

    public void facebookSendGift(Activity activity, String text, String title, String toUser, String[] friendIds,
            FBCallback<Integer, Bundle> callback) {
        Log.i(TAG, "gift " + toUser + " " + Arrays.toString(friendIds) + ": " + title + " / " + text);
        callback.onResult(allKnown(friendIds, "friends", "fbid") ? SUCCESS : FAILED, new Bundle());
    }

    public void facebookShare(Activity activity, String title, String text, String image, String link,
            FBCallback<Integer, Bundle> callback) {
        JSONObject me = graph().optJSONObject("me");
        if (me == null) {
            callback.onResult(FAILED, null);
            return;
        }
        Bundle result = new Bundle();
        result.putString("postId", me.optString("fbid") + "_" + System.currentTimeMillis());
        Log.i(TAG, "share " + title + " / " + text + " " + image + " " + link + ": " + result.getString("postId"));
        callback.onResult(SUCCESS, result);
    }

    private void list(String name, FBCallback<Integer, Bundle[]> callback) {
        JSONArray array = graph().optJSONArray(name);
        if (array == null) {
            callback.onResult(FAILED, null);
            return;
        }
        Bundle[] result = new Bundle[array.length()];
        for (int i = 0; i < array.length(); i++) {
            result[i] = toBundle(array.optJSONObject(i));
        }
        callback.onResult(SUCCESS, result);
    }

    /** True when there is at least one id and each is a key value of an entry of the named list. */
    private boolean allKnown(String[] ids, String name, String key) {
        JSONArray array = graph().optJSONArray(name);
        if (ids.length == 0 || array == null) {
            return false;
        }
        Set<String> known = new HashSet<String>();
        for (int i = 0; i < array.length(); i++) {
            known.add(array.optJSONObject(i).optString(key));
        }
        return known.containsAll(Arrays.asList(ids));
    }

    private static Bundle toBundle(JSONObject object) {
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = object.keys(); keys.hasNext();) {
            String key = keys.next();
            bundle.putString(key, object.optString(key));
        }
        return bundle;
    }

    /** The graph file's content, or an empty graph when it is missing or unreadable. */
    private JSONObject graph() {
        File file = new File(mContext.getFilesDir(), "facebook_graph.json");
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        } catch (IOException | JSONException e) {
            Log.i(TAG, "no Facebook graph: " + e.getMessage());
            return new JSONObject();
        }
    }
}
