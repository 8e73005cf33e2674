/*
 * Stand-in for Splunk MINT, a crash-reporting service that is not rebuilt here: starting a
 * session does nothing.
 */
package com.splunk.mint;

import android.app.Application;

public class Mint {

    public static void initAndStartSession(Application application, String apiKey) {
    }
}
