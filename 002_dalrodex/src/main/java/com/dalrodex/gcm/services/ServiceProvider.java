/*
 * Builds one process-wide push manager and hands it out. init wires it to a file-backed message
 * repository, the configured sender id, device data, client settings, app and Android helpers and
 * analytics; getInstance then returns that object, so init has to run before any lookup.
 */
package com.dalrodex.gcm.services;

import android.content.Context;

import com.dalrodex.gcm.services.impl.Analytics;
import com.dalrodex.gcm.services.impl.AndroidServiceProvider;
import com.dalrodex.gcm.services.impl.AppProvider;
import com.dalrodex.gcm.services.impl.ClientDataProvider;
import com.dalrodex.gcm.services.impl.ClientSettings;
import com.dalrodex.gcm.services.impl.FileSystemPushMsgRepo;
import com.dalrodex.gcm.services.impl.PushManager;
import com.dalrodex.playscapeapp.DalrodexConfig;

public class ServiceProvider {

    /**
     * Only IPushManager.class is served; any other class, or a lookup before init, gives null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getInstance(Class<T> clazz) {
        if (clazz == IPushManager.class) {
            return (T) sInstance;
        }
        return null;
    }

    public static void init(Context context) {
        // Each call replaces the shared instance with a fresh one built from this context.
        sInstance = new PushManager(context,
                new FileSystemPushMsgRepo(context),
                DalrodexConfig.getInstance().getGoogleSenderId(),
                new ClientDataProvider(context),
                new ClientSettings(context),
                new AppProvider(context),
                new AndroidServiceProvider(context),
                new Analytics());
    }

    private static IPushManager sInstance;

}
