/*
 * Sends warning messages to Android's log under a tag the caller supplies.
 */
package jp.co.gu3.purchasekit.services.googleplay.log;

import android.util.Log;

public class GooglePlayLogUtil {

    public static void logWarn(String tag, String message) {
        Log.w(tag, message);
    }
}
