package com.dalrodex.gcm.services;

import java.util.List;

/**
 * Device and package facts for the push code: installed package names, this app's version code,
 * and Play services availability.
 */
public interface IAppProvider {

    /**
     * Returns list of installed applications
     * @return
     */
    List<String> getInstalledApps();

    /**
     * Returns current application version
     * @return
     */
    int getAppVersion();

    /**
     * Check if there is google-play services instslled
     * @return
     */
    boolean checkPlayServices();

}
