/*
 * Stand-in for Google Analytics (play-services-analytics-impl, which no registry here serves).
 * Analytics is a service that is not rebuilt: this gives the app a tracker that sends nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
