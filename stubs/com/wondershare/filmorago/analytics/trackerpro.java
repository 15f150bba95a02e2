/*
 * Stand-in for the analytics service: it logs each event through Logger and sends nothing.
 */
package com.wondershare.filmorago.analytics;

import com.wondershare.utils.log.Logger;

public class trackerpro {

    public static void trackEvent(String category, String action) {
        Logger.info("trackerpro", category + "/" + action);
    }
}
