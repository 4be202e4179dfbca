// Replacement of the SDK base library that a game's SDK base provides (not served): it keeps the
// props, features and login state that a channel adapter sets, and hands each result to the game's
// Listener.
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class SdkBase {

    private static final String TAG = "UniSDK Base";

    /** The results that an adapter reports, one method each; the game sets it with setListener. */
    public interface Listener {
        void loginDone(int code);

        void checkOrderDone(OrderInfo order);

        void queryMyAccountFinished(AccountInfo account);

        void queryAvailablesInviteesFinished(List<AccountInfo> invitees);

        void queryFriendListInGameFinished(List<AccountInfo> friends);

        void shareFinished(boolean success);
    }

    protected Context myCtx;

    private final Map<String, String> mProps = new HashMap<String, String>();

    private final Set<String> mFeatures = new HashSet<String>();

    private JSONObject mSauth = new JSONObject();

    private int mLoginStat;

    private Listener mListener;

    public SdkBase(Context ctx) {
        myCtx = ctx;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setPropStr(String key, String value) {
        mProps.put(key, value);
    }

    public String getPropStr(String key) {
        String value = mProps.get(key);
        return value == null ? "" : value;
    }

    public int getPropInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(getPropStr(key).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void setFeature(String name, boolean on) {
        if (on) {
            mFeatures.add(name);
        } else {
            mFeatures.remove(name);
        }
    }

    public boolean hasFeature(String name) {
        return mFeatures.contains(name);
    }

    /** Keeps key and value in the sauth JSON, which the game reads as prop SAUTH_JSON. */
    protected void setJFSauth(String key, String value, boolean unused) {
        try {
            mSauth.put(key, value);
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "setJFSauth: " + e.getMessage());
        }
        setPropStr("SAUTH_JSON", mSauth.toString());
    }

    public void setLoginStat(int stat) {
        mLoginStat = stat;
    }

    public boolean hasLogin() {
        return mLoginStat == 1;
    }

    public void resetCommonProp() {
        mProps.remove("UIN");
        mProps.remove("SESSION");
        mProps.remove("TIMESTAMP");
        mProps.remove("SAUTH_JSON");
        mSauth = new JSONObject();
        mLoginStat = 0;
    }

    public void loginDone(int code) {
        UniSdkUtils.i(TAG, "loginDone " + code);
        if (mListener != null) {
            mListener.loginDone(code);
        }
    }

    public void checkOrderDone(OrderInfo order) {
        UniSdkUtils.i(TAG, "checkOrderDone " + order.getOrderId() + " status " + order.getOrderStatus());
        if (mListener != null) {
            mListener.checkOrderDone(order);
        }
    }

    public void queryMyAccountFinished(AccountInfo account) {
        UniSdkUtils.i(TAG, "queryMyAccountFinished " + account);
        if (mListener != null) {
            mListener.queryMyAccountFinished(account);
        }
    }

    public void queryAvailablesInviteesFinished(List<AccountInfo> invitees) {
        UniSdkUtils.i(TAG, "queryAvailablesInviteesFinished " + invitees);
        if (mListener != null) {
            mListener.queryAvailablesInviteesFinished(invitees);
        }
    }

    public void queryFriendListInGameFinished(List<AccountInfo> friends) {
        UniSdkUtils.i(TAG, "queryFriendListInGameFinished " + friends);
        if (mListener != null) {
            mListener.queryFriendListInGameFinished(friends);
        }
    }

    public void shareFinished(boolean success) {
        UniSdkUtils.i(TAG, "shareFinished " + success);
        if (mListener != null) {
            mListener.shareFinished(success);
        }
    }

    public abstract void init(OnFinishInitListener listener);

    public abstract void login();

    public abstract void guestBind();

    public abstract int getAuthType();

    public abstract String getAuthTypeName();

    public abstract String getLoginSession();

    public abstract String getLoginUid();

    public abstract void checkOrder(OrderInfo order);

    public abstract void logout();

    public abstract void openManager();

    public abstract String getChannel();

    public abstract String getSDKVersion();

    protected abstract String getUniSDKVersion();

    public abstract void upLoadUserInfo();

    public abstract void sdkOnStart();

    public abstract void sdkOnStop();

    public abstract void sdkOnResume();

    public abstract void sdkOnPause();

    public abstract void sdkOnActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void queryMyAccount();

    public abstract void queryAvailablesInvitees();

    public abstract void queryFriendListInGame();

    public abstract void share(ShareInfo shareInfo);

    protected abstract void trackCustomEvent(String eventName, String json);
}
