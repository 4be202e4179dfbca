/*
 * Drives the Sdk37games adapter once through each of its game-facing calls inside a Robolectric
 * activity, and prints every callback result with a ">>> " prefix next to the Android log. It
 * first configures Facebook and AppsFlyer and writes the facebook_graph.json file that
 * FacebookWrapper reads the profile and friend lists from. It then registers a listener,
 * initialises, logs in several ways, reports user info and an order, and runs the lifecycle hooks.
 * After that it queries and shares through Facebook, tracks custom events, and finally calls
 * EventsUtil directly. Each listener method prints as soon as the adapter reports, so the printed
 * results follow the order of the calls.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.netease.ntunisdk.base.AccountInfo;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.ShareInfo;
import com.sylavik.sdk.utils.EventsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/** The game's part: run with `mvn -q test -Dtest=Example`. It prints each result and the Android log. */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // Sends what ShadowLog collects, including the Log.i lines of Game37SDK and
        // FacebookWrapper, to standard output, so those lines print between the say lines in call
        // order.
        ShadowLog.stream = System.out;
        // Robolectric creates the activity and takes it through its start-up lifecycle; its files
        // dir holds the profile file and its SharedPreferences hold the platform's accounts.
        Activity activity = Robolectric.setupActivity(Activity.class);

        // The game's own settings.
        FacebookSdk.setApplicationId("1234567890");
        // Debug mode with the APP_EVENTS behavior lets the Facebook SDK write each logged app
        // event to the log, which is how the fb events further down become visible.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        AppsFlyerLib.getInstance().setDebugLog(true);
        // The conversion listener is null: AppsFlyer needs only the dev key and the context to log
        // the af event later.
        AppsFlyerLib.getInstance().init("exampleDevKey", null, activity);
        // FacebookWrapper reads the profile and both friend lists from this file on every call.
        // The invite tokens t1 and t2 and the friend id 101 used by the shares below come from it,
        // because an invite or gift succeeds only when every id it is given is listed here.
        try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "facebook_graph.json"))) {
            out.write(("{\"me\":{\"fbid\":\"100\",\"name\":\"Ann\",\"picture\":\"ann.png\"},"
                    + "\"friends\":[{\"fbid\":\"101\",\"name\":\"Bob\",\"picture\":\"bob.png\"},"
                    + "{\"fbid\":\"102\",\"name\":\"Cy\",\"picture\":\"cy.png\"}],"
                    + "\"invitable\":[{\"inviteToken\":\"t1\",\"name\":\"Dee\",\"picture\":\"dee.png\"},"
                    + "{\"inviteToken\":\"t2\",\"name\":\"Eve\",\"picture\":\"eve.png\"}]}").getBytes("UTF-8"));
        }

        final Sdk37games sdk = new Sdk37games(activity);
        sdk.setListener(new SdkBase.Listener() {
            public void loginDone(int code) {
                // The tests show that after a failed login UIN and SAUTH_JSON read empty, and that
                // SESSION equals getLoginSession.
                say("loginDone " + code + " UIN=" + sdk.getPropStr("UIN") + " SESSION=" + sdk.getPropStr("SESSION")
                        + " SAUTH_JSON=" + sdk.getPropStr("SAUTH_JSON"));
            }

            public void checkOrderDone(OrderInfo order) {
                say("checkOrderDone " + order.getOrderId() + " status " + order.getOrderStatus());
            }

            public void queryMyAccountFinished(AccountInfo account) {
                // The account is null when the file has no me entry; the null check keeps this
                // print from throwing in that case.
                say("my account " + (account == null ? null : account.getAccountId() + " " + account.getNickname()
                        + " " + account.getIcon()));
            }

            public void queryAvailablesInviteesFinished(List<AccountInfo> invitees) {
                say("invitable friends " + invitees.size() + " " + invitees);
            }

            public void queryFriendListInGameFinished(List<AccountInfo> friends) {
                say("friends in game " + friends.size() + " " + friends);
            }

            public void shareFinished(boolean success) {
                say("shareFinished " + success);
            }
        });

        sdk.init(new OnFinishInitListener() {
            public void finishInit(int code) {
                say("finishInit " + code + " manager=" + sdk.hasFeature("FEATURE_HAS_MANAGER")
                        + " friend=" + sdk.hasFeature("FEATURE_HAS_FRIEND"));
            }
        });
        // Before any login the session reads not_login and the uid is empty.
        say("before login: session=" + sdk.getLoginSession() + " uid='" + sdk.getLoginUid() + "'");
        // With LOGIN_TYPE unset this is the platform's guest login: it gives a guest_ uid, and
        // while the account is unbound the auth type is 2, guest.
        sdk.login();
        say("auth " + sdk.getAuthType() + " " + sdk.getAuthTypeName() + " session=" + sdk.getLoginSession()
                + " uid=" + sdk.getLoginUid());
        // Binds the guest that just signed in; the listener gets 200, and from then on this
        // device's guest logins report auth type 1.
        sdk.guestBind();
        // facebook, or 4, picks the Facebook sign-in (its auth type name reads native); google, or
        // 5, picks Google.
        sdk.setPropStr("LOGIN_TYPE", "facebook");
        sdk.login();
        sdk.setPropStr("LOGIN_TYPE", "twitter");
        say("LOGIN_TYPE twitter falls back to the platform's own login:");
        sdk.login();

        // USERINFO_HOSTID reaches the platform as the server code, 12 here; a host id that is not
        // a number is reported as 0.
        sdk.setPropStr("USERINFO_HOSTID", "12");
        sdk.setPropStr("USERINFO_NAME", "Hero");
        sdk.setPropStr("USERINFO_UID", "r1");
        sdk.setPropStr("USERINFO_GRADE", "30");
        sdk.upLoadUserInfo();
        // The platform's billing answers unpaid, so checkOrderDone reports order-1 with status 3,
        // and the price is logged as 6.0.
        sdk.checkOrder(new OrderInfo("gem_60", "order-1", 6.0f, 60));
        sdk.openManager();
        // These hooks reach Game37SDK only once the adapter has been initialised;
        // sdkOnActivityResult also reaches FacebookWrapper.
        sdk.sdkOnStart();
        sdk.sdkOnResume();
        sdk.sdkOnActivityResult(64206, Activity.RESULT_OK, null);
        sdk.sdkOnPause();
        sdk.sdkOnStop();

        sdk.queryMyAccount();
        sdk.queryAvailablesInvitees();
        sdk.queryFriendListInGame();
        ShareInfo share = new ShareInfo();
        share.setTitle("Come play");
        share.setText("Level 30!");
        share.setLink("https://example.invalid/game");
        // With no type set this is a post to the profile in the file, and it reports true because
        // the file has a me entry.
        sdk.share(share);
        // The invite reports true because both t1 and t2 are invitable tokens in the file; the
        // type and the list stay set on the same ShareInfo for the next share.
        share.setType("TYPE_INVITE");
        share.setToUserList(Arrays.asList("t1", "t2"));
        sdk.share(share);
        // An attention share goes out as a Facebook gift to 101, one of the in-game friends, and
        // reports true.
        share.setType("TYPE_ATTENTION");
        share.setToUser("101");
        share.setToUserList(Arrays.asList("101"));
        sdk.share(share);

        // With 37GAMES_TRACK_EVENT_TYPE unset, the top-level key chooses the tracker: af goes to
        // AppsFlyer, google to an AdWords conversion with that id, label and value, and fb to
        // Facebook app events.
        sdk.trackCustomEvent("level_up", "{\"af\":{\"level\":30}}");
        sdk.trackCustomEvent("level_up", "{\"google\":{\"convID\":\"987\",\"label\":\"lvl\",\"value\":\"1\"}}");
        sdk.trackCustomEvent("level_up", "{\"fb\":{\"level\":30}}");
        say("a JSON that does not parse tracks nothing:");
        sdk.trackCustomEvent("level_up", "{not json");
        // Prints 37games, 1.2.1 and 1.2.1(7).
        say("channel " + sdk.getChannel() + " sdk " + sdk.getSDKVersion() + " unisdk " + sdk.getUniSDKVersion());

        // Calls EventsUtil without the adapter: a Facebook purchase of 0.99 USD, a custom Facebook
        // event carrying the bundle, and a Google conversion with label purchase and value 0.99.
        EventsUtil events = EventsUtil.getInstance(activity);
        events.initFBEvents("USD", 0.99, "buy");
        Bundle params = new Bundle();
        params.putString("ad", "banner");
        events.customFBEvents("ad_shown", params);
        events.initGoogleEvents("purchase", "0.99");
    }

    /**
     * The >>> prefix sets results apart from the log lines printed to the same stream.
     */
    private static void say(String line) {
        System.out.println(">>> " + line);
    }
}
