package com.dalrodex.gcm.services;

import com.dalrodex.utils.gcm.data.Message;

/**
 * The push flow as the app and Android drive it: startup registration, a received message and a
 * tapped notification.
 */
public interface IPushManager {

    public void onStartup();

    public void onMsgReceived(Message message);

    public void onNotificationClicked(Message message);

}
