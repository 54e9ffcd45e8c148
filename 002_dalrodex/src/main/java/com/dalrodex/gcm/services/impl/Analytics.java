/*
 * Forwards each analytics string unchanged to the remote logger obtained from its factory.
 */
package com.dalrodex.gcm.services.impl;

import com.mominis.logger.RemoteLogger;
import com.dalrodex.gcm.services.IAnalytics;

public class Analytics implements IAnalytics {

    @Override
    public void logAnalytics(String logAnalyticsInfo) {
        RemoteLogger.getFactory().getRemoteLogger().logAnalytics(logAnalyticsInfo);
    }

}
