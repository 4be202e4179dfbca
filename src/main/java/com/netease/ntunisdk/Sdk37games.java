/*
 * Bridges a game-facing SDK base class to the 37games channel SDK and a Facebook wrapper, and
 * reports each outcome back through the base class's completion methods (loginDone,
 * checkOrderDone, shareFinished and the query*Finished calls). init must run first because it
 * creates both SDK handles and casts the context to an Activity. All three login routes share one
 * callback that stores the uid, session and timestamp as properties and sets the guest flag. The
 * guest flag also changes after a successful guestBind, and getAuthType and getAuthTypeName read
 * it. Activity lifecycle and result events are forwarded to the channel SDK; activity results also
 * go to the Facebook wrapper.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.game37.sdk.platform.FacebookWrapper;
import com.game37.sdk.platform.Game37Callback;
import com.game37.sdk.platform.Game37SDK;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.netease.ntunisdk.base.AccountInfo;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Sdk37games extends SdkBase {

    private static final String CHANNEL = "37games";

    private static final String VERSION = "1.2.1";

    private static final String TAG = "UniSDK 37games";

    /**
     * Null until init runs. Only the lifecycle and activity-result forwards check for null; every
     * other method that uses it expects init to have been called.
     */
    private Game37SDK game37SDK;

    /**
     * Also set in init. The friend, account, share and activity-result paths go through it.
     */
    private FacebookWrapper mFacebookWrapper;

    /**
     * Starts false, so an account counts as native until a login callback reports isBind "0". The
     * login callback sets it and a successful guestBind clears it.
     */
    private boolean mGuest;

    /**
     * Shared by the default, Facebook and Google login requests, so all three report the same uid,
     * session and status codes. Unknown status codes fall to default and produce no loginDone call
     * at all.
     */
    private Game37Callback<Object> mGame37Callback = new Game37Callback<Object>() {
        @Override
        public void callback(Map<String, Object> params) {
            // 结果编码 1.登录成功 0.登录失败 10002登录关闭
            int statusCode = Integer.parseInt(String.valueOf(params.get("statusCode")));
            UniSdkUtils.i(TAG, "sqSDKRequestLogin callback statusCode = " + statusCode);
            switch (statusCode) {
            case 1:
                String userId = (String) params.get("userId");
                String timeStamp = (String) params.get("timeStamp");
                String sign = (String) params.get("sign");
                UniSdkUtils.i(TAG, "userId = " + userId);
                UniSdkUtils.i(TAG, "timeStamp = " + timeStamp);
                // These properties back getLoginUid and getLoginSession once hasLogin is true.
                // TIMESTAMP is also passed to setJFSauth under the key "timestamp".
                setPropStr("UIN", userId);
                setPropStr("SESSION", sign);
                setPropStr("TIMESTAMP", timeStamp);
                setJFSauth("timestamp", timeStamp, false);

                // isBind 是否绑定账户 1.账号已绑定 0.账号未绑定
                String isBind = String.valueOf(params.get("isBind"));
                UniSdkUtils.i(TAG, "isBind = " + isBind);
                // Only "0" marks the session as guest. "1", or "null" when isBind is missing,
                // marks it as bound. The flag drives getAuthType and getAuthTypeName.
                mGuest = "0".equals(isBind);

                // The login state is set before loginDone, so code reacting to the completion
                // already sees a logged-in session.
                setLoginStat(1);
                loginDone(0);
                break;
            case 0:
                // 0 登录失败，10002 登录取消
                String msg = (String) params.get("msg");
                UniSdkUtils.e(TAG, "login failed = " + msg);
                // Failure clears the stored login properties and reports code 10. A user close
                // (10002) clears them the same way but reports code 1.
                resetCommonProp();
                loginDone(10);
                break;
            case 10002:
                resetCommonProp();
                loginDone(1);
                break;
            default:
                break;
            }
        }
    };

    public Sdk37games(Context ctx) {
        super(ctx);
    }

    @Override
    public void init(OnFinishInitListener initListener) {
        UniSdkUtils.i(TAG, "begin init ... ");
        // Enabling these features declares support for openManager and for the Facebook friend
        // queries further down.
        setFeature("FEATURE_HAS_MANAGER", true);
        setFeature("FEATURE_HAS_FRIEND", true);

        game37SDK = Game37SDK.getInstance();
        // myCtx must be an Activity, or these casts throw ClassCastException. The launching intent
        // is passed on so the channel SDK can see how the activity was started.
        game37SDK.sqSDKInit((Activity) myCtx);
        game37SDK.onCreate(((Activity) myCtx).getIntent());

        mFacebookWrapper = FacebookWrapper.getInstance();
        mFacebookWrapper.initFacebookSDK(myCtx);
        // Success (0) is reported as soon as the calls return. Nothing waits for a callback from
        // either SDK.
        initListener.finishInit(0);
    }

    @Override
    public void login() {
        UniSdkUtils.i(TAG, "begin login : " + getPropStr("LOGIN_TYPE"));
        // LOGIN_TYPE may be stored as a name or a number. "facebook" or 4 picks Facebook and
        // "google" or 5 picks Google. Anything else, including an unset value (getPropInt falls
        // back to 0), uses the default login with false as its flag.
        if ("facebook".equals(getPropStr("LOGIN_TYPE")) || 4 == getPropInt("LOGIN_TYPE", 0)) {
            game37SDK.sqSDKRequestFacebookLogin((Activity) myCtx, mGame37Callback);
        } else if ("google".equals(getPropStr("LOGIN_TYPE")) || 5 == getPropInt("LOGIN_TYPE", 0)) {
            game37SDK.sqSDKRequestGoogleLogin((Activity) myCtx, mGame37Callback);
        } else {
            game37SDK.sqSDKRequestLogin((Activity) myCtx, false, mGame37Callback);
        }
    }

    @Override
    public void guestBind() {
        UniSdkUtils.i(TAG, "begin guestBind");
        // Binding a guest always goes through the Facebook bind flow and reports codes 200 for
        // success and 201 for failure, not the login codes.
        game37SDK.sqSDKRequestFacebookBind((Activity) myCtx, new Game37Callback<Object>() {
            @Override
            public void callback(Map<String, Object> params) {
                // Any exception inside the callback, such as a non-numeric statusCode or a
                // non-String userId, is handled like a failed bind: the properties are cleared and
                // 201 is reported.
                try {
                    // 1 Success
                    int statusCode = Integer.parseInt(String.valueOf(params.get("statusCode")));
                    if (statusCode == 1) {
                        String userId = (String) params.get("userId");
                        String timeStamp = (String) params.get("timeStamp");
                        String sign = (String) params.get("sign");
                        UniSdkUtils.i(TAG, "userId = " + userId);
                        UniSdkUtils.i(TAG, "timeStamp = " + timeStamp);
                        setPropStr("UIN", userId);
                        setPropStr("SESSION", sign);
                        setPropStr("TIMESTAMP", timeStamp);
                        setJFSauth("timestamp", timeStamp, false);

                        // After binding, the account is no longer a guest, so getAuthType returns
                        // 1 and getAuthTypeName returns "native" from here on.
                        mGuest = false;
                        setLoginStat(1);
                        loginDone(200);
                    } else {
                        resetCommonProp();
                        loginDone(201);
                    }
                } catch (Exception e) {
                    resetCommonProp();
                    loginDone(201);
                }
            }
        });
    }

    /**
     * Returns 2 for a guest session and 1 otherwise. It has the same meaning as getAuthTypeName
     * below.
     */
    @Override
    public int getAuthType() {
        return mGuest ? 2 : 1;
    }

    @Override
    public String getAuthTypeName()
    {
        return mGuest ? "guest" : "native";
    }

    /**
     * Before login it returns the literal "not_login", not an empty value. getLoginUid returns ""
     * in the same state.
     */
    @Override
    public String getLoginSession() {
        return hasLogin() ? getPropStr("SESSION") : "not_login";
    }

    @Override
    public String getLoginUid() {
        return hasLogin() ? getPropStr("UIN") : "";
    }

    /**
     * Payment arguments come from two places. Product id, price, count and order id come from the
     * order; server, role name, role id and level come from the USERINFO_* properties that the
     * game sets beforehand.
     */
    @Override
    public void checkOrder(final OrderInfo order) {
        UniSdkUtils.i(TAG, "begin checkOrder ... ");
        String sku = order.getProductId();
        UniSdkUtils.i(TAG, "sku = " + sku);

        // The current price is turned into text with String.valueOf, so the exact text depends on
        // the getter's numeric type.
        String price = String.valueOf(order.getProductCurrentPrice());
        UniSdkUtils.i(TAG, "price = " + price);

        String serverId = getPropStr("USERINFO_HOSTID");
        UniSdkUtils.i(TAG, "serverId = " + serverId);

        String roleName = getPropStr("USERINFO_NAME");
        UniSdkUtils.i(TAG, "roleName = " + roleName);

        String roleId = getPropStr("USERINFO_UID");
        UniSdkUtils.i(TAG, "roleId = " + roleId);

        String roleLevel = getPropStr("USERINFO_GRADE");
        UniSdkUtils.i(TAG, "roleLevel = " + roleLevel);

        String numofCoins = String.valueOf(order.getCount());
        UniSdkUtils.i(TAG, "numofCoins = " + numofCoins);

        String outOrderId = order.getOrderId();
        UniSdkUtils.i(TAG, "outOrderId = " + outOrderId);
        // 110: 游戏中所售的物品类型, 固定传110
        // outOrderId: 游戏的订单id
        game37SDK.googlePlayInAppBilling(sku, 110, price, serverId, roleName, roleId, roleLevel, numofCoins, outOrderId, "",
                new Game37Callback<Object>() {
                    @Override
                    public void callback(Map<String, Object> params) {
                        // 支付状态：1 为成功
                        int statusCode = Integer.parseInt(String.valueOf(params.get("statusCode")));
                        UniSdkUtils.i(TAG, "statusCode = " + statusCode);
                        // Only statusCode 1 marks the order as status 2. Every other code gives
                        // status 3, and checkOrderDone is called in both cases.
                        if (1 == statusCode) {
                            order.setOrderStatus(2);
                        } else {
                            order.setOrderStatus(3);
                        }
                        checkOrderDone(order);
                    }

                });
    }

    /**
     * Logout calls neither SDK and reports no result, so the stored login properties and the guest
     * flag stay as they are.
     */
    @Override
    public void logout() {
    }

    /**
     * The manager entry opens the channel SDK's FAQ screen. It needs FEATURE_HAS_MANAGER, which
     * init enables.
     */
    @Override
    public void openManager() {
        UniSdkUtils.i(TAG, "begin openManager ... ");
        game37SDK.sqSDKPresentFAQView((Activity) myCtx);
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return VERSION;
    }

    /**
     * Appends the fixed suffix to the channel version, giving "1.2.1(7)".
     */
    @Override
    protected String getUniSDKVersion() {
        return VERSION + "(7)";
    }

    /**
     * The host id is read as an int. An unset USERINFO_HOSTID is sent as 0.
     */
    @Override
    public void upLoadUserInfo() {
        game37SDK.sqSDKReportServerCode((Activity) myCtx, getPropInt("USERINFO_HOSTID", 0));
    }

    /**
     * The four lifecycle forwards check for null because the activity can start, stop, resume or
     * pause before init has created the SDK handle.
     */
    @Override
    public void sdkOnStart() {
        if (game37SDK != null) {
            game37SDK.onStart();
        }
    }

    @Override
    public void sdkOnStop() {
        if (game37SDK != null) {
            game37SDK.onStop();
        }
    }

    @Override
    public void sdkOnResume() {
        if (game37SDK != null) {
            game37SDK.onResume();
        }
    }

    @Override
    public void sdkOnPause() {
        if (game37SDK != null) {
            game37SDK.onPause();
        }
    }

    /**
     * Each activity result is passed first to the channel SDK and then to the Facebook wrapper.
     * This class does not filter by requestCode, so both receive every result.
     */
    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        UniSdkUtils.i(TAG, "sdkOnActivityResult");
        if (game37SDK != null) {
            game37SDK.onActivityResult(requestCode, resultCode, data);
        }
        if (mFacebookWrapper != null) {
            mFacebookWrapper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void queryMyAccount() {
        UniSdkUtils.i(TAG, "queryMyAccount");
        mFacebookWrapper.facebookGetAccountInfo((Activity) myCtx, new FacebookWrapper.FBCallback<Integer, Bundle>() {
            @Override
            public void onResult(Integer code, Bundle result) {
                UniSdkUtils.i(TAG, " onResult code = " + code);
                // On SUCCESS the Facebook access token is stored in the account's status message.
                // CANCEL and FAILED both report null. Any other code reports nothing.
                if (code == FacebookWrapper.SUCCESS) {
                    String fbid = result.getString("fbid"); // facebook id
                    String name = result.getString("name"); // facebook name
                    String picture = result.getString("picture"); // facebook picture
                    String accessToken = result.getString("accessToken"); // facebook accessToken
                    UniSdkUtils.i(TAG, "fbid = " + fbid);
                    UniSdkUtils.i(TAG, "name = " + name);
                    UniSdkUtils.i(TAG, "picture = " + picture);
                    AccountInfo accountInfo = new AccountInfo();
                    accountInfo.setAccountId(fbid);
                    accountInfo.setNickname(name);
                    accountInfo.setIcon(picture);
                    accountInfo.setStatusMessage(accessToken);
                    queryMyAccountFinished(accountInfo);
                } else if (code == FacebookWrapper.CANCEL) {
                    UniSdkUtils.i(TAG, "CANCEL");
                    queryMyAccountFinished(null);
                } else if (code == FacebookWrapper.FAILED) {
                    UniSdkUtils.i(TAG, "FAILED");
                    queryMyAccountFinished(null);
                }
            }
        });

    }

    @Override
    public void queryAvailablesInvitees() {
        UniSdkUtils.i(TAG, "queryAvailablesInvitees");
        mFacebookWrapper.facebookGetInvitableFriendsInfo(new FacebookWrapper.FBCallback<Integer, Bundle[]>() {
            @Override
            public void onResult(Integer code, Bundle[] result) {
                UniSdkUtils.i(TAG, "onResult code = " + code);
                // The list is created before the code check, so a failure, a cancel or a null
                // result array still reports an empty list instead of skipping the callback.
                ArrayList<AccountInfo> availFriList = new ArrayList<AccountInfo>();
                if (code == FacebookWrapper.SUCCESS) {
                    if (result != null) {
                        for (Bundle bundle : result) {
                            AccountInfo friend = new AccountInfo();
                            // Invitable friends get no account id. Their inviteToken goes in the
                            // status message, and that is what the caller reads back from each
                            // entry.
                            String inviteToken = bundle.getString("inviteToken"); // facebook inviteToken
                            String name = bundle.getString("name"); // facebook name
                            String picture = bundle.getString("picture"); // facebook picture
                            friend.setNickname(name);
                            friend.setIcon(picture);
                            friend.setStatusMessage(inviteToken);
                            availFriList.add(friend);
                        }
                    }
                }
                queryAvailablesInviteesFinished(availFriList);
            }
        });

    }

    @Override
    public void queryFriendListInGame() {
        UniSdkUtils.i(TAG, "queryFriendListInGame");
        mFacebookWrapper.facebookGetInGameFriendsInfo(new FacebookWrapper.FBCallback<Integer, Bundle[]>() {
            @Override
            public void onResult(Integer code, Bundle[] result) {
                UniSdkUtils.i(TAG, "onResult code = " + code);
                // This follows the same empty-list-on-failure pattern as the invitees query. Here
                // each friend's fbid is stored as the account id.
                ArrayList<AccountInfo> friInGameList = new ArrayList<AccountInfo>();
                if (code == FacebookWrapper.SUCCESS) {
                    if (result != null) {
                        for (Bundle bundle : result) {
                            String fbid = bundle.getString("fbid"); // facebook fbid
                            String name = bundle.getString("name"); // facebook name
                            String picture = bundle.getString("picture"); // facebook picture
                            AccountInfo friend = new AccountInfo();
                            friend.setNickname(name);
                            friend.setIcon(picture);
                            friend.setAccountId(fbid);
                            friInGameList.add(friend);
                        }
                    }
                }
                queryFriendListInGameFinished(friInGameList);
            }
        });
    }

    /**
     * The type picks the flow: TYPE_INVITE sends Facebook invites, TYPE_ATTENTION sends a gift,
     * and any other type, including null, falls through to a plain Facebook share.
     */
    @Override
    public void share(ShareInfo shareInfo) {
        UniSdkUtils.i(TAG, "share,shareInfo = " + shareInfo);
        String type = shareInfo.getType();
        if ("TYPE_INVITE".equals(type)) {
            List<String> userlist = shareInfo.getToUserList();
            // The recipient list is copied into an array because the wrapper takes String[]. For
            // invites, the entries are passed as the friendsInviteToken array.
            String[] friendsInviteToken = userlist.toArray(new String[userlist.size()]);
            mFacebookWrapper.facebookInviteFriends((Activity) myCtx, shareInfo.getText(), shareInfo.getTitle(), friendsInviteToken,
                    new FacebookWrapper.FBCallback<Integer, Bundle>() {
                        @Override
                        public void onResult(Integer code, Bundle result) {
                            UniSdkUtils.i(TAG, "onResult code = " + code);
                            if (code == FacebookWrapper.SUCCESS) {
                                shareFinished(true);
                            } else if (code == FacebookWrapper.CANCEL) {
                                shareFinished(false);
                            } else if (code == FacebookWrapper.FAILED) {
                                shareFinished(false);
                            }
                        }
                    });
        } else if ("TYPE_ATTENTION".equals(type)) {
            List<String> userlist = shareInfo.getToUserList();
            String[] friendsId = userlist.toArray(new String[userlist.size()]);
            // A gift takes both the single getToUser value and the getToUserList array as separate
            // arguments.
            mFacebookWrapper.facebookSendGift((Activity) myCtx, shareInfo.getText(), shareInfo.getTitle(), shareInfo.getToUser(),
                    friendsId, new FacebookWrapper.FBCallback<Integer, Bundle>() {
                        @Override
                        public void onResult(Integer code, Bundle result) {
                            UniSdkUtils.i(TAG, "onResult code = " + code);
                            if (code == FacebookWrapper.SUCCESS) {
                                shareFinished(true);
                            } else if (code == FacebookWrapper.CANCEL) {
                                shareFinished(false);
                            } else if (code == FacebookWrapper.FAILED) {
                                shareFinished(false);
                            }
                        }
                    });
        } else {
            mFacebookWrapper.facebookShare((Activity) myCtx, shareInfo.getTitle(), shareInfo.getText(), shareInfo.getImage(),
                    shareInfo.getLink(), new FacebookWrapper.FBCallback<Integer, Bundle>() {
                        @Override
                        public void onResult(Integer code, Bundle result) {
                            UniSdkUtils.i(TAG, "onResult code = " + code);
                            if (code == FacebookWrapper.SUCCESS) {
                                // The post id is only logged. shareFinished(true) carries no post
                                // data back to the caller.
                                String postId = result.getString("postId"); // facebook postId
                                UniSdkUtils.i(TAG, "postId = " + postId);
                                shareFinished(true);
                            } else if (code == FacebookWrapper.CANCEL) {
                                shareFinished(false);
                            } else if (code == FacebookWrapper.FAILED) {
                                shareFinished(false);
                            }
                        }
                    });
        }

    }

    @Override
    protected void trackCustomEvent(String eventName, String json) {
        UniSdkUtils.i(TAG, "trackCustomEvent : ");
        UniSdkUtils.i(TAG, "eventName : " + eventName);
        UniSdkUtils.i(TAG, "json : " + json);

        // 37games_track_event_type : "Facebook", "Google", "Appsflyer"

        String type = getPropStr("37GAMES_TRACK_EVENT_TYPE");

        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject(json);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        UniSdkUtils.i(TAG, "type : " + type);

        // Invalid JSON is logged through printStackTrace and the event is dropped without reaching
        // any tracker.
        if (jsonData == null) {
            return;
        }

        // Branches are checked in the order AppsFlyer, Google, Facebook. A key in the JSON or a
        // matching type property selects a branch, and only one tracker fires. For example,
        // {"fb":{...},"google":{...}} is sent to Google only. If the type says "Appsflyer" but
        // there is no "af" key, getJSONObject throws and the error is only logged.
        if (jsonData.has("af") || "Appsflyer".equalsIgnoreCase(type)) {

            try {
                JSONObject afJson = jsonData.getJSONObject("af");
                Map<String, Object> eventValue = new HashMap<String, Object>();
                for (Iterator<String> iterator = afJson.keys(); iterator.hasNext();) {
                    String key = iterator.next();
                    // getString turns every value into text, so a number such as 9.99 arrives in
                    // the event map as the string "9.99".
                    String value = afJson.getString(key);
                    eventValue.put(key, value);
                }

                AppsFlyerLib.getInstance().trackEvent(myCtx, eventName, eventValue);
            } catch (JSONException e) {
                UniSdkUtils.e(TAG, "trackCustomEvent Appsflyer Exception : " + e.getMessage());
            }

        } else if (jsonData.has("google") || "Google".equalsIgnoreCase(type)) {
            try {
                JSONObject googleJson = jsonData.getJSONObject("google");
                // optString returns an empty string for a missing key, so a "google" object
                // without convID still reaches the reporter with empty values, not an exception.
                String conversionId = googleJson.optString("convID");
                String label = googleJson.optString("label");
                String value = googleJson.optString("value");
                AdWordsConversionReporter.reportWithConversionId(myCtx.getApplicationContext(), conversionId, label, value, true);
            } catch (JSONException e) {
                UniSdkUtils.e(TAG, "trackCustomEvent Google Exception : " + e.getMessage());
            }
        } else if (jsonData.has("fb") || "Facebook".equalsIgnoreCase(type)) {
            try {
                JSONObject fbJson = jsonData.getJSONObject("fb");

                // A new logger is created for each event, using the current context.
                AppEventsLogger logger = AppEventsLogger.newLogger(myCtx);

                Bundle params = new Bundle();
                // As with the AppsFlyer map, every Facebook parameter is sent as a string,
                // whatever its JSON type.
                for (Iterator<String> iterator = fbJson.keys(); iterator.hasNext();) {
                    String key = iterator.next();
                    String value = fbJson.getString(key);
                    params.putString(key, value);
                }

                logger.logEvent(eventName, params);

            } catch (JSONException e) {
                UniSdkUtils.e(TAG, "trackCustomEvent Facebook Exception : " + e.getMessage());
            }
        }

    }

}
