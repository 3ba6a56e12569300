/* Stand-in for the Google Analytics tracker: no analytics server is reached from here, so each hit goes
 * to the log. */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {
    private static final String TAG = "Analytics";
    private static GoogleAnalyticsTracker instance;
    private String accountId;

    public static GoogleAnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new GoogleAnalyticsTracker();
        }
        return instance;
    }

    /**
     * dispatchPeriod and context are ignored here.
     */
    public void startNewSession(String accountId, int dispatchPeriod, Context context) {
        this.accountId = accountId;
        Log.i(TAG, accountId + " new session");
    }

    public void trackPageView(String page) {
        Log.i(TAG, accountId + " page " + page);
    }

    public void trackEvent(String category, String action, String label, int value) {
        Log.i(TAG, accountId + " event " + category + "/" + action + "/" + label + "/" + value);
    }
}
