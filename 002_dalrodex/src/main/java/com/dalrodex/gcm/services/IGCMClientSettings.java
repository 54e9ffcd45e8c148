package com.dalrodex.gcm.services;

import com.dalrodex.utils.http.IClient;

/**
 * Settings of the backend client for the push registration.
 */
public interface IGCMClientSettings extends IClient.IClientSetting {

    boolean isTestDevice();

}
