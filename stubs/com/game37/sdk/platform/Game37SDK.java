// Stand-in for the platform SDK (sign-in, bind, billing, FAQ: not rebuilt). It answers synchronously
// with this device's accounts, kept in SharedPreferences; billing answers unpaid.
package com.game37.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Game37SDK {

    private static final String TAG = "Game37SDK";

    private static Game37SDK sInstance;

    private SharedPreferences mPrefs;

    private String mUserId;

    public static synchronized Game37SDK getInstance() {
        if (sInstance == null) {
            sInstance = new Game37SDK();
        }
        return sInstance;
    }

    public void sqSDKInit(Activity activity) {
        Log.i(TAG, "sqSDKInit " + activity);
        mPrefs = activity.getSharedPreferences("game37_accounts", Context.MODE_PRIVATE);
        mUserId = null;
    }

    public void onCreate(Intent intent) {
        Log.i(TAG, "onCreate " + intent);
    }

    public void onStart() {
        Log.i(TAG, "onStart");
    }

    public void onStop() {
        Log.i(TAG, "onStop");
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);
    }

    public void sqSDKRequestLogin(Activity activity, boolean autoLogin, Game37Callback<Object> callback) {
        String userId = accountId("guest");
        String isBind = mPrefs.getBoolean("bound_" + userId, false) ? "1" : "0";
        callback.callback(signIn(userId, isBind));
    }

    public void sqSDKRequestFacebookLogin(Activity activity, Game37Callback<Object> callback) {
        callback.callback(signIn(accountId("facebook"), "1"));
    }

    public void sqSDKRequestGoogleLogin(Activity activity, Game37Callback<Object> callback) {
        callback.callback(signIn(accountId("google"), "1"));
    }

    /** Binds the signed-in account to Facebook: its later guest logins say isBind "1". */
    public void sqSDKRequestFacebookBind(Activity activity, Game37Callback<Object> callback) {
        if (mUserId == null) {
            callback.callback(failure("nobody is signed in"));
            return;
        }
        mPrefs.edit().putBoolean("bound_" + mUserId, true).apply();
        callback.callback(signIn(mUserId, "1"));
    }

    public void googlePlayInAppBilling(String sku, int itemType, String price, String serverId, String roleName,
            String roleId, String roleLevel, String numofCoins, String outOrderId, String extra,
            Game37Callback<Object> callback) {
        Log.i(TAG, "googlePlayInAppBilling sku=" + sku + " type=" + itemType + " price=" + price + " server="
                + serverId + " role=" + roleName + "/" + roleId + "/" + roleLevel + " coins=" + numofCoins
                + " order=" + outOrderId + " extra=" + extra);
        callback.callback(failure("billing is not available: the order is unpaid"));
    }

    public void sqSDKPresentFAQView(Activity activity) {
        Log.i(TAG, "sqSDKPresentFAQView " + activity);
    }

    public void sqSDKReportServerCode(Activity activity, int serverCode) {
        Log.i(TAG, "sqSDKReportServerCode " + serverCode);
    }

    /** This device's account of the kind, made on first use. */
    private String accountId(String kind) {
        String id = mPrefs.getString("id_" + kind, null);
        if (id == null) {
            id = kind + "_" + UUID.randomUUID().toString().replace("-", "");
            mPrefs.edit().putString("id_" + kind, id).apply();
        }
        return id;
    }

    private Map<String, Object> signIn(String userId, String isBind) {
        mUserId = userId;
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("statusCode", "1");
        params.put("userId", userId);
        params.put("timeStamp", timeStamp);
        params.put("sign", digest(userId + timeStamp));
        params.put("isBind", isBind);
        Log.i(TAG, "signed in " + userId + " isBind " + isBind);
        return params;
    }

    private static Map<String, Object> failure(String msg) {
        Log.i(TAG, msg);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("statusCode", "0");
        params.put("msg", msg);
        return params;
    }

    private static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            return String.format("%064x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
