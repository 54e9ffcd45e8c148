package com.dalrodex.gcm.services;

import java.io.IOException;

/**
 * Stores the history of handled message ids and several timestamps used to schedule pushes.
 */
public interface IPushMsgReporisotry {

    /**
     * Handle returned by open(). release() must be called, or other threads stay blocked in
     * open().
     */
    public interface IHistoryModifier {

        public boolean hasId(String id) throws IOException;

        public void storeId(String id) throws IOException;

        public void release() throws IOException;
    }

    /**
     * Blocks until no other thread holds the repository.
     */
    public IHistoryModifier open() throws IOException;

    public void setLastDisplayedMsgDate(long lastDisplayedMsgDate);

    public long getLastDisplayedMsgDate();

    /**
     * Returns the first time the application was activated.
     *
     * @return
     */
    public long getActivationTime();

    /**
     * Sets the first time the application was activated.
     */
    public void setActivationTime(long lastActivatedMsgDate);

    /**
     * Returns the time when the register on GCM server failed.
     * @return
     */
    public long getLastRegisterGCMErrorTime();

    /**
     * Sets the last time when the register on GCM server was failed.
     */
    public void setLastRegisterGCMErrorTime(long lastRegisterGCMErrorTime);

}
