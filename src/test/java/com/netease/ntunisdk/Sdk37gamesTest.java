/*
 * Checks the Sdk37games adapter against Game37SDK and FacebookWrapper under Robolectric, reading
 * its behavior from two places: the listener results and the Android log captured by ShadowLog.
 * setUp builds a new activity and adapter, installs a dynamic-proxy listener that appends the
 * first argument of every callback to results, and runs init. graph() writes the Facebook file
 * only in tests that need it, so the same call can be checked both with and without a profile.
 * platformAnswers uses reflection to swap the adapter's private game37SDK field for a subclass
 * whose login and billing answer with a chosen statusCode.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.game37.sdk.platform.Game37Callback;
import com.game37.sdk.platform.Game37SDK;
import com.netease.ntunisdk.base.AccountInfo;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.ShareInfo;
import com.sylavik.sdk.utils.EventsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Sdk37gamesTest {

    /**
     * Me is fbid 100, the in-game friends are 101 and 102 without pictures, and t1 is the only
     * invitable token.
     */
    private static final String GRAPH = "{\"me\":{\"fbid\":\"100\",\"name\":\"Ann\",\"picture\":\"a.png\"},"
            + "\"friends\":[{\"fbid\":\"101\",\"name\":\"Bob\"},{\"fbid\":\"102\",\"name\":\"Cy\"}],"
            + "\"invitable\":[{\"inviteToken\":\"t1\",\"name\":\"Dee\"}]}";

    /**
     * Every callback appends here in arrival order; index 0 holds the init report, so listener
     * results start at index 1.
     */
    private final List<Object> results = new ArrayList<Object>();
    private Activity activity;
    private Sdk37games sdk;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        FacebookSdk.setApplicationId("1234567890");
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        sdk = new Sdk37games(activity);
        // Records the first argument of every result that SdkBase hands to the game.
        sdk.setListener((SdkBase.Listener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SdkBase.Listener.class}, (proxy, method, args) -> results.add(args[0])));
        // The "init " prefix keeps the init code apart from integer results such as loginDone's.
        sdk.init(code -> results.add("init " + code));
    }

    private Object last() {
        return results.get(results.size() - 1);
    }

    /**
     * Joins everything ShadowLog has collected since the test began, or since the last clear, into
     * tag: msg lines, so a run of consecutive lines can be matched with contains or endsWith.
     */
    private String log() {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            text.append(item.tag).append(": ").append(item.msg).append('\n');
        }
        return text.toString();
    }

    /**
     * Until this runs, FacebookWrapper finds no file, reads an empty graph and answers FAILED.
     */
    private void graph() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "facebook_graph.json"))) {
            out.write(GRAPH.getBytes("UTF-8"));
        }
    }

    /** Puts a platform in place whose login and billing answer with the given statusCode. */
    private void platformAnswers(final String statusCode) throws Exception {
        // Looks up the adapter's private field by name; renaming game37SDK makes these tests throw
        // NoSuchFieldException.
        Field field = Sdk37games.class.getDeclaredField("game37SDK");
        field.setAccessible(true);
        // Only login and billing are overridden, and their answer map holds statusCode alone, with
        // no userId or sign.
        field.set(sdk, new Game37SDK() {
            @Override
            public void sqSDKRequestLogin(Activity activity, boolean auto, Game37Callback<Object> callback) {
                callback.callback(Collections.<String, Object>singletonMap("statusCode", statusCode));
            }

            @Override
            public void googlePlayInAppBilling(String sku, int type, String price, String server, String name,
                    String id, String level, String coins, String order, String extra, Game37Callback<Object> callback) {
                callback.callback(Collections.<String, Object>singletonMap("statusCode", statusCode));
            }
        });
    }

    @Test
    public void initStartsThePlatformAndReportsZero() {
        assertEquals("init 0", results.get(0));
        assertTrue(sdk.hasFeature("FEATURE_HAS_MANAGER") && sdk.hasFeature("FEATURE_HAS_FRIEND"));
        // Game37SDK.onCreate logs the Intent it receives, so this line shows that init passes an
        // intent on.
        assertTrue(log().contains("Game37SDK: onCreate Intent"));
        assertTrue(FacebookSdk.isInitialized());
    }

    @Test
    public void loginSetsTheSessionOfAGuest() {
        assertEquals("not_login", sdk.getLoginSession());
        assertEquals("", sdk.getLoginUid());
        sdk.login();
        assertEquals(0, last());
        assertTrue(sdk.getLoginUid().startsWith("guest_"));
        assertEquals(sdk.getPropStr("SESSION"), sdk.getLoginSession());
        // The login JSON carries the same timestamp that is stored in TIMESTAMP.
        assertTrue(sdk.getPropStr("SAUTH_JSON").contains(sdk.getPropStr("TIMESTAMP")));
        // An unbound guest is auth type 2, named guest.
        assertEquals(2, sdk.getAuthType());
        assertEquals("guest", sdk.getAuthTypeName());
        sdk.setPropStr("LOGIN_TYPE", "facebook");
        sdk.login();
        assertEquals("native", sdk.getAuthTypeName());
    }

    @Test
    public void loginTypeChoosesTheSignIn() {
        // Each LOGIN_TYPE, given by name or by number, picks the sign-in whose uid prefix is
        // listed. Game37SDK builds uids as the kind, an underscore and a random hex id. twitter
        // has no sign-in of its own and falls back to the guest login.
        String[][] cases = {{"facebook", "facebook_"}, {"4", "facebook_"}, {"google", "google_"}, {"5", "google_"},
            {"twitter", "guest_"}};
        for (String[] c : cases) {
            sdk.setPropStr("LOGIN_TYPE", c[0]);
            sdk.login();
            assertTrue(c[0], sdk.getLoginUid().startsWith(c[1]));
        }
        // An adapter that has never logged in also reports native.
        assertEquals("native", new Sdk37games(activity).getAuthTypeName());
    }

    @Test
    public void failedOrClosedLoginClearsTheSession() throws Exception {
        // This first login succeeds, so the assertions below show that a failure clears the
        // session it set.
        sdk.login();
        // statusCode "0" gives loginDone 10 and clears the session, UIN and SAUTH_JSON; the two
        // empty props concatenate to "".
        platformAnswers("0");
        sdk.login();
        assertEquals(10, last());
        assertEquals("not_login", sdk.getLoginSession());
        assertEquals("", sdk.getPropStr("UIN") + sdk.getPropStr("SAUTH_JSON"));
        // statusCode "10002" reports 1 instead of 10.
        platformAnswers("10002");
        sdk.login();
        assertEquals(1, last());
    }

    @Test
    public void guestBindBindsTheSignedInGuest() {
        sdk.login();
        sdk.guestBind();
        assertEquals(200, last());
        assertEquals(1, sdk.getAuthType());
        // A second adapter on the same activity still sees the bind, because Game37SDK keeps the
        // guest account id and its bound flag in the activity's SharedPreferences.
        Sdk37games again = new Sdk37games(activity);
        again.init(code -> { });
        again.login();
        assertEquals(1, again.getAuthType());
    }

    @Test
    public void guestBindWithoutLoginFails() {
        // Game37SDK answers the bind with a failure when nobody is signed in; the adapter reports
        // 201 and the session stays as it was before login.
        sdk.guestBind();
        assertEquals(201, last());
        assertEquals("not_login", sdk.getLoginSession());
        assertEquals("", sdk.getLoginUid());
    }

    @Test
    public void orderStatusFollowsTheBillingAnswer() throws Exception {
        OrderInfo order = new OrderInfo("gem", "o1", 6.0f, 60);
        // Game37SDK's own billing answers statusCode "0", which leaves the order at status 3; the
        // float 6.0f appears in the billing log as price=6.0.
        sdk.checkOrder(order);
        assertEquals(3, order.getOrderStatus());
        assertTrue(log().contains("price=6.0"));
        // statusCode "1" gives status 2, and the same OrderInfo object reaches checkOrderDone.
        platformAnswers("1");
        sdk.checkOrder(order);
        assertEquals(2, order.getOrderStatus());
        assertEquals(order, last());
    }

    @Test
    public void managerAndServerReport() {
        sdk.openManager();
        // Host id "12" is reported as 12 and "s12", which is not a number, as 0; the assertion
        // needs the two log lines to follow each other.
        sdk.setPropStr("USERINFO_HOSTID", "12");
        sdk.upLoadUserInfo();
        sdk.setPropStr("USERINFO_HOSTID", "s12");
        sdk.upLoadUserInfo();
        assertTrue(log().contains("sqSDKPresentFAQView"));
        assertTrue(log().contains("sqSDKReportServerCode 12\nGame37SDK: sqSDKReportServerCode 0\n"));
    }

    @Test
    public void lifecycleReachesThePlatformOnlyAfterInit() {
        // Clears the init lines left by setUp, so the log holds only the calls on fresh and then
        // on sdk.
        ShadowLog.clear();
        Sdk37games fresh = new Sdk37games(activity);
        // fresh was never initialised, so neither its lifecycle calls nor its activity result
        // reach Game37SDK or FacebookWrapper.
        fresh.sdkOnStart();
        fresh.sdkOnActivityResult(1, 2, null);
        assertFalse(log().contains("Game37SDK") || log().contains("FacebookWrapper"));
        sdk.sdkOnStart();
        sdk.sdkOnResume();
        sdk.sdkOnPause();
        sdk.sdkOnStop();
        sdk.sdkOnActivityResult(1, 2, null);
        // endsWith fixes the order: the four hooks, then the adapter's own line, then Game37SDK
        // and FacebookWrapper, each given requestCode 1, resultCode 2 and a null intent.
        assertTrue(log().endsWith("Game37SDK: onStart\nGame37SDK: onResume\nGame37SDK: onPause\nGame37SDK: onStop\n"
                + "UniSDK 37games: sdkOnActivityResult\nGame37SDK: onActivityResult 1 2 null\n"
                + "FacebookWrapper: onActivityResult 1 2 null\n"));
    }

    @Test
    public void myAccountComesFromTheFacebookProfile() throws Exception {
        sdk.queryMyAccount();
        assertNull(last());
        graph();
        sdk.queryMyAccount();
        AccountInfo me = (AccountInfo) last();
        // The file's fbid, name and picture become the account id, nickname and icon.
        assertEquals("100 Ann a.png", me.getAccountId() + " " + me.getNickname() + " " + me.getIcon());
        assertFalse(me.getStatusMessage().isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void friendListsComeFromFacebookAndAreEmptyOnFailure() throws Exception {
        sdk.queryAvailablesInvitees();
        sdk.queryFriendListInGame();
        // With no file both queries report empty lists, not null, as results 1 and 2.
        assertEquals(Arrays.asList(Collections.emptyList(), Collections.emptyList()), results.subList(1, 3));
        graph();
        sdk.queryAvailablesInvitees();
        AccountInfo invitee = ((List<AccountInfo>) last()).get(0);
        // An invitee's name becomes its nickname and its invite token its status message.
        assertEquals("Dee t1", invitee.getNickname() + " " + invitee.getStatusMessage());
        sdk.queryFriendListInGame();
        List<AccountInfo> friends = (List<AccountInfo>) last();
        // Friends keep the file's order, so index 1 is Cy with fbid 102.
        assertEquals("102 Cy", friends.get(1).getAccountId() + " " + friends.get(1).getNickname());
        assertEquals(2, friends.size());
    }

    @Test
    public void shareReportsTrueOnSuccess() throws Exception {
        ShareInfo info = new ShareInfo();
        sdk.share(info);
        graph();
        sdk.share(info);
        info.setType("TYPE_INVITE");
        info.setToUserList(Arrays.asList("t1"));
        sdk.share(info);
        info.setType("TYPE_ATTENTION");
        info.setToUserList(Arrays.asList("101"));
        sdk.share(info);
        // The first share, made before the file exists, reports false; the post, the invite to t1
        // and the gift to 101 each report true.
        assertEquals(Arrays.asList(false, true, true, true), results.subList(1, 5));
        // The gift's toUser is null because it was never set on this ShareInfo; only the list
        // carries 101.
        assertTrue(log().contains("FacebookWrapper: gift null [101]"));
    }

    @Test
    public void customEventsGoToTheTrackerByKeyOrType() throws Exception {
        // AppsFlyer is initialised here so that the af event reaches its log.
        AppsFlyerLib.getInstance().setDebugLog(true);
        AppsFlyerLib.getInstance().init("devKey", null, activity);
        // With the type set to Facebook, the two calls together log the exception exactly once.
        // split yields one more piece than there are matches: one match gives 2 pieces.
        sdk.setPropStr("37GAMES_TRACK_EVENT_TYPE", "Facebook");
        sdk.trackCustomEvent("bad", "{bad");
        sdk.trackCustomEvent("typed", "{}");
        assertEquals(1, log().split("trackCustomEvent Facebook Exception").length - 1);
        sdk.setPropStr("37GAMES_TRACK_EVENT_TYPE", "Google");
        // With the type set to Google, an af payload produces no AdWords conversion.
        sdk.trackCustomEvent("af_event", "{\"af\":{\"level\":3}}");
        assertFalse(log().contains("AdWordsConversion"));
        sdk.trackCustomEvent("google_event", "{\"google\":{\"convID\":\"9\",\"label\":\"l\"}}");
        // A google payload without a value reports an empty value, marked repeatable.
        assertTrue(log().contains("AdWordsConversion: conversion id=9 label=l value= repeatable=true\n"));
        sdk.setPropStr("37GAMES_TRACK_EVENT_TYPE", "");
        // With an empty type the fb key sends the event to Facebook, which logs the 3 as the
        // string "3".
        sdk.trackCustomEvent("fb_event", "{\"fb\":{\"level\":3}}");
        assertTrue(log().contains("\"_eventName\":\"fb_event\""));
        assertTrue(log().contains("\"level\":\"3\"}'"));
        // The AppsFlyer line may be logged from another thread, so the loop waits up to 100 × 50
        // ms, 5 seconds, for it before checking.
        for (int i = 0; i < 100 && !log().contains("\"eventName\":\"af_event\""); i++) {
            Thread.sleep(50);
        }
        // The af object's content appears in eventValue as an escaped JSON string.
        assertTrue(log().contains("\"eventValue\":\"{\\\"level\\\":\\\"3\\\"}\""));
    }

    @Test
    public void identity() {
        assertEquals("37games 1.2.1 1.2.1(7)", sdk.getChannel() + " " + sdk.getSDKVersion() + " " + sdk.getUniSDKVersion());
    }

    @Test
    public void eventsUtilLogsFacebookAndGoogleEvents() {
        EventsUtil events = EventsUtil.getInstance(activity);
        events.initFBEvents("USD", 0.99, "buy");
        Bundle bundle = new Bundle();
        bundle.putString("ad", "banner");
        events.customFBEvents("shown", bundle);
        events.initGoogleEvents("purchase", "0.99");
        String log = log();
        // initFBEvents logs a purchase with 0.99 as the value to sum and USD as the currency.
        assertTrue(log.contains("\"_eventName\":\"fb_mobile_purchase\""));
        assertTrue(log.contains("\"_valueToSum\":0.99,\"_inBackground\":\"1\",\"fb_currency\":\"USD\""));
        assertTrue(log.contains("\"_eventName\":\"shown\""));
        assertTrue(log.contains("\"ad\":\"banner\""));
        // initGoogleEvents reports a conversion with the label and value it is given.
        assertTrue(log.contains("AdWordsConversion: conversion id=000000000 label=purchase value=0.99"));
    }
}
