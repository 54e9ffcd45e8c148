package com.dalrodex.gcm.services;

/**
 * Receives one analytics line for each push outcome.
 */
public interface IAnalytics {

    public void logAnalytics(String logAnalyticsInfo);

}
