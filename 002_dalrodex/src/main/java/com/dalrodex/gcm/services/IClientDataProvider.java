package com.dalrodex.gcm.services;

/**
 * Sources of device identifiers. IMSI and Android ID may be null; the UDID is persisted, so repeat
 * calls return the same value.
 */
public interface IClientDataProvider {

    /**
     * @return the subscriber id if available. null if not
     */
    public String getIMSI();

    /**
     * @return the android id string (Settings.Secure.ANDROID_ID)
     * will be null if there is no id
     */
    public String getAndroidID();

    /**
     * @return the designated UDID of this device. This
     * value will be saved in a file so it is only created once.
     */
    public String getDeviceUDID();

    /**
     * @return the advertising ID of this device
     */
    public String getAdvertisingID();

}
