/*
 * Supplies device identifiers: subscriber id, Android id, advertising id, and a random UUID kept
 * in a settings file on external storage. getDeviceUDID tries to read that file first and only
 * generates and writes a new UUID when no saved value comes back, so later calls return the same
 * id as long as the file stays readable. The other ids are delegated to helpers or to the secure
 * settings.
 */
package com.dalrodex.gcm.services.impl;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import com.dalrodex.analytics.AdvertiserIdGetter;
import com.dalrodex.gcm.services.IClientDataProvider;
import com.dalrodex.utils.AndroidUtils;
import com.dalrodex.utils.L;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.UUID;

public class ClientDataProvider implements IClientDataProvider {

    private Context mContext;

    public ClientDataProvider(Context context) {
        mContext = context;
    }

    @Override
    public String getIMSI() {
        return AndroidUtils.getSubscriberId(mContext);
    }

    @Override
    public String getAndroidID() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public String getDeviceUDID() {
        String udid = null;
        File sdCard = Environment.getExternalStorageDirectory();
        // Fixed folder under the external storage root, outside the app's private directory.
        File dir = new File(sdCard.getAbsolutePath() + "/com/apps/dalrodex");
        File savedSettingsFile = new File(dir, "settings");

        udid = getSavedUDID(dir, savedSettingsFile);
        // Null here covers a missing directory, a missing file, an unreadable file and an empty
        // file; each leads to a new id.
        if (udid == null) {
            udid = generateAndStoreUDID(dir, savedSettingsFile);
        }
        return udid;
    }

    /**
     * Generates a new UDID and store it in the file
     *
     * @param directory
     * @param file
     * @return
     */
    private String generateAndStoreUDID(File directory, File file) {
        // directory might not exist, so lets create it
        directory.mkdirs();
        // Random version-4 UUID in its 36-character hyphenated text form.
        String udid = UUID.randomUUID().toString();
        PrintWriter outWriter = null;
        try {
            outWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file))));
            // Written without a line terminator; getSavedUDID reads it back as a single line.
            outWriter.print(udid);
        } catch (IOException e) {
            // The file could not be opened, so nothing is saved and the next call will try to
            // generate and store again.
            udid = "<value_could_not_be_set>";
            L.e(e, "could not write udid to file - using a temporary value");
        } finally {
            if (outWriter != null) {
                try {
                    // Closing flushes the buffered writer; the id only reaches the file at this
                    // point.
                    outWriter.close();
                } catch (Exception e) {
                    L.e(e, "could not outWriter");
                }
            }
        }
        return udid;
    }

    /**
     * Checks for an existing, saved distinguished id.
     *
     * @param directory
     * @param file
     */
    private String getSavedUDID(File directory, File file) {
        BufferedReader bufferedReader = null;
        String savedUDID = null;

        // With no directory there is nothing to read, so null comes back without opening the file.
        if (directory.exists()) {
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                String line;
                // Every line is read and the last one kept, so a file holding "a" then "b" yields
                // "b".
                while ((line = bufferedReader.readLine()) != null) {
                    savedUDID = line;
                }
            } catch (FileNotFoundException e) {
                savedUDID = null;
                L.w("directory exist but file does not");
            } catch (IOException e1) {
                // On a read error any line read before the failure is kept and returned.
                L.w("file exists but cannot be read");
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (Exception e) {
                        L.e(e, "could not close bufferred reader");
                    }
                }
            }
        } else {
            savedUDID = null;
        }
        return savedUDID;
    }

    @Override
    public String getAdvertisingID() {
        return AdvertiserIdGetter.getAdvertiserId(mContext);
    }
}
