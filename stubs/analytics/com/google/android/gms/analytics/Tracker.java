/*
 * Stand-in for Google Analytics' Tracker: it sends no hit anywhere.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
