package com.dalrodex.gcm.services;

/**
 * Registers the device for GCM once and exposes the resulting id.
 */
public interface IGCMInitializer {

    /**
     * Reports the registration outcome: a new GCM id on success, or an error flag on failure.
     */
    public interface IGCMDelegate {

        public void onNewGCMRegistration(String gcmId);

        public void onErrorRegistration(boolean errorFlag);
    }

    /**
     * A one time method that tries to register for GCM functionality.
     * Successful registration would be notified on the delegate
     */
    public void registerIfNeeded();

    /**
     * Return the GCM Id if exists
     *
     * @return GCM identifier
     */
    public String getGCMId();

    /**
     * Setting the GCM client delegate
     *
     * @param delegate
     */
    public void setGCMDelegate(IGCMDelegate delegate);

}
