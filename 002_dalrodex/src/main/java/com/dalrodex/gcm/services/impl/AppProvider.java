/*
 * Answers package-manager and Play services questions for the push code: the package names of
 * installed apps, this app's version code, and whether Google Play services is usable on the
 * device.
 */
package com.dalrodex.gcm.services.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.dalrodex.gcm.services.IAppProvider;
import com.dalrodex.utils.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppProvider implements IAppProvider {

    private Context mContext;

    public AppProvider(Context context){
       mContext = context;
    }

    @Override
    public List<String> getInstalledApps() {
        // Starts as the shared immutable empty list, so when the package manager reports no apps
        // the caller gets a list that cannot be added to.
        List<String> appsList = Collections.emptyList();
        PackageManager pm = mContext.getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        // The new list is sized to the app count up front; only package names are kept and the
        // metadata is dropped.
        if (apps.size() > 0) {
            appsList = new ArrayList<String>(apps.size());
            for (ApplicationInfo applicationInfo : apps) {
                appsList.add(applicationInfo.packageName);
            }
        }
        return appsList;
    }

    @Override
    public int getAppVersion() {
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            L.e(e, "Error while getting the app version");
            // Failing to find this app's own package is logged and reported as version 1 rather
            // than thrown to the caller.
            return 1;
        }
    }

    /**
     * @return indicates whether devices supports google-play services
     */
    @Override
    public boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
        if (resultCode != ConnectionResult.SUCCESS) {
            // the google play services application is either missing, out of date,
            // or disabled - so we consider the device to not be compatible
            return false;
        }
        return true;
    }

}
