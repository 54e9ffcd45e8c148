/*
 * Loads dalrodex.properties from the classpath on the first call to getInstance and gives the
 * values of google_sender_id, gcm_api_url and game_api_key from it. A key the file lacks gives
 * null.
 */
package com.dalrodex.playscapeapp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The library's settings, read once from the file dalrodex.properties that ships with it.
 */
public final class DalrodexConfig {

    private static final String SETTINGS_FILE = "/dalrodex.properties";

    private static DalrodexConfig sInstance;

    private final Properties mSettings = new Properties();

    private DalrodexConfig() {
        // The leading slash makes the name absolute on the classpath, not relative to this class's
        // package.
        InputStream in = DalrodexConfig.class.getResourceAsStream(SETTINGS_FILE);
        try {
            try {
                mSettings.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A read failure becomes an unchecked exception, so getInstance fails instead of
            // holding empty settings.
            throw new IllegalStateException("Unable to read " + SETTINGS_FILE, e);
        }
    }

    public static synchronized DalrodexConfig getInstance() {
        if (sInstance == null) {
            sInstance = new DalrodexConfig();
        }
        return sInstance;
    }

    public String getGoogleSenderId() {
        return mSettings.getProperty("google_sender_id");
    }

    public String getGCMAPIurl() {
        return mSettings.getProperty("gcm_api_url");
    }

    public String getGameApiKey() {
        return mSettings.getProperty("game_api_key");
    }
}
