package com.dalrodex.gcm.services;

import com.dalrodex.utils.gcm.data.Message;

/**
 * Actions a push message can trigger: open the market, launch another app by package name, open a
 * URL, or post a notification.
 */
public interface IAndroidServiceProvider {

    /**
     * Open the market link from the message
     *
     * @param message
     */
    public void openMarket(Message message);

    /**
     * Open the external android application
     *
     * @param packageName
     */
    public void openApp(String packageName);

    /**
     * Open the external url link
     *
     * @param url
     */
    public void openURL(String url);

    /**
     * Sends the message notification
     *
     * @param message
     */
    public void sendNotification(Message message);

}
