/*
 * Routes analytics events through a lazily created singleton that keeps the first Context it is
 * given. Purchases and custom events go to the Facebook App Events logger, and conversions go to
 * Google Ads. Every call after getInstance relies on that stored Context.
 */
package com.sylavik.sdk.utils;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;

public class EventsUtil {

    private static EventsUtil mEvents;
    private static Context mContext;

    private EventsUtil() {
    }

    public static EventsUtil getInstance(Context context) {
        if (mEvents == null) {
            synchronized (EventsUtil.class) {
                if (mEvents == null) {
                    // Only the first caller's context is kept, and contexts passed on later calls
                    // are ignored.
                    mContext = context;
                    mEvents = new EventsUtil();
                }
            }
        }
        return mEvents;
    }

    public void initFBEvents(String currency, double value, String event_code) {
        AppEventsLogger logger;
        //传入购买的价格
        logger = AppEventsLogger.newLogger(mContext);
        Bundle params = new Bundle();
        params.putString("fb_currency", currency);
        // The value is logged as the event's amount, and the currency travels as a parameter under
        // the "fb_currency" key.
        logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, value, params);
    }

    public void customFBEvents(String event, Bundle bundle) {
        // A new logger is built on each call, so no logger state is shared between events.
        AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
        // The bundle's contents become the event's parameters.
        logger.logEvent(event, bundle);
    }


    /**
     * 上报Google Ads转化事件
     *
     * @param event_label 转化事件标签
     * @param value       转化价值
     */
    public void initGoogleEvents(String event_label, String value) {
        // The final true argument marks the conversion as repeatable, so each call reports another
        // conversion.
        AdWordsConversionReporter.reportWithConversionId(
                //使用资源中配置的"Adwords_app_id"作为转化ID
                mContext.getApplicationContext(), mContext.getString(ResourceMan.getStringId(mContext, "Adwords_app_id")),
                event_label, value, true);
    }
}
