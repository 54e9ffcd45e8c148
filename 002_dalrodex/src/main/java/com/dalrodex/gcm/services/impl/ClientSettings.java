package com.dalrodex.gcm.services.impl;

import android.content.Context;

import com.dalrodex.gcm.services.IGCMClientSettings;
import com.dalrodex.playscapeapp.DalrodexConfig;

/**
 * Values are read once from DalrodexConfig at construction, so later config changes are not seen.
 * The context is unused, and isTestDevice is always false.
 */
public final class ClientSettings implements IGCMClientSettings {

    private String mAPIUrl;
    private String mAPIKey;
    private boolean mIsTestDevice;

    @SuppressWarnings("UnusedParameters")
    public ClientSettings(Context context) {
        this.mIsTestDevice = false;
        this.mAPIUrl = DalrodexConfig.getInstance().getGCMAPIurl();
        this.mAPIKey = DalrodexConfig.getInstance().getGameApiKey();
    }

    @Override
    public final String getWebServerUrl() {
        return mAPIUrl;
    }

    @Override
    public final String getApiKey() {
        return mAPIKey;
    }

    @Override
    public boolean isTestDevice() {
        return mIsTestDevice;
    }
}
