/*
 * Keeps push bookkeeping: timestamps in a private shared-preferences file and a history of recent
 * campaign ids as a JSON list in a file on external storage. Timestamps are read and committed
 * directly. The history is reached only through open, which claims the repository for the calling
 * thread, spins until it holds an exclusive lock on the file, and returns a RepoModifier that
 * loads the list. The caller checks and stores ids through it and must call release to close the
 * file, drop the lock and let the next thread in.
 */
package com.dalrodex.gcm.services.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.dalrodex.gcm.services.IPushMsgReporisotry;
import com.dalrodex.utils.L;
import com.dalrodex.utils.tools.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.List;

public class FileSystemPushMsgRepo implements IPushMsgReporisotry {

    private static final String SHARED_PREFERENCE_NAME = "GCMPrefs";
    private static final String PROPERTY_LAST_NOTIFICATION_TIME = "last_notification_time";
    /**
     * Property for the first time the application was activated.
     */
    private static final String PROPERTY_ACTIVATION_TIME = "activation_time";
    private static final String PROPERTY_LAST_REGISTER_GCM_ERROR_TIME = "last_register_gcm_error_time";
    /**
     * Cap on stored ids; storeId drops the oldest entry once the list reaches it.
     */
    private static final int MAX_IDS_COUNT = 50;
    private Context mContext;
    /**
     * Thread that currently owns the history: set in open, cleared in release or when open fails.
     * Volatile so threads waiting in open see the change.
     */
    private volatile Thread mCurrentThread;
    private SharedPreferences mPreferences;

    public FileSystemPushMsgRepo(Context context) {
        mContext = context;
        // Private mode keeps these preferences visible only to this app.
        mPreferences = mContext.getSharedPreferences(
                SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void setLastDisplayedMsgDate(long lastDisplayedMsgDate) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong(PROPERTY_LAST_NOTIFICATION_TIME, lastDisplayedMsgDate);
        // commit writes synchronously, so the value is on disk when the setter returns.
        editor.commit();
    }

    @Override
    public long getLastDisplayedMsgDate() {
        // Long.MIN_VALUE when nothing was stored, so any real time compares as later.
        return mPreferences.getLong(PROPERTY_LAST_NOTIFICATION_TIME, Long.MIN_VALUE);
    }

    @Override
    public long getActivationTime() {
        // Long.MAX_VALUE means not yet set, so the first setActivationTime call always stores the
        // current time.
        return mPreferences.getLong(PROPERTY_ACTIVATION_TIME, Long.MAX_VALUE);
    }

    @Override
    public void setActivationTime(long lastActivatedMsgDate) {
        // The stored time only moves earlier: with 1000 stored, a clock of 900 replaces it and a
        // clock of 1100 keeps 1000.
        final long activationTime = getActivationTime();
        final long currentTime = System.currentTimeMillis();
        if(currentTime < activationTime) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putLong(PROPERTY_ACTIVATION_TIME, currentTime);
            editor.commit();
        }
    }

    @Override
    public long getLastRegisterGCMErrorTime() {
        // 0 when no failure has been recorded since the last registration.
        return mPreferences.getLong(PROPERTY_LAST_REGISTER_GCM_ERROR_TIME, 0);
    }

    @Override
    public void setLastRegisterGCMErrorTime(long lastRegisterGCMErrorTime) {
        // Stored as given, with a synchronous commit.
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong(PROPERTY_LAST_REGISTER_GCM_ERROR_TIME, lastRegisterGCMErrorTime);
        editor.commit();
    }

    @Override
    public IHistoryModifier open() throws IOException {
        // wait until the thread holding the repository releases it; one waiter takes it at a time
        synchronized (this) {
            while (mCurrentThread != null && mCurrentThread != Thread.currentThread()) ;
            // A thread that already owns the repository passes straight through when it calls open
            // again.
            mCurrentThread = Thread.currentThread();
        }
        File file = getStorageFile(mContext);
        FileLock lock = null;
        RandomAccessFile raf = null;
        IHistoryModifier result = null;
        try {
            // Mode "rw" creates the file if it is missing, so a first open starts with an empty
            // history.
            raf = new RandomAccessFile(file, "rw");
            FileChannel channel = raf.getChannel();
            // tryLock returns null while another process holds the lock and throws
            // OverlappingFileLockException when this process already holds one on the file; both
            // cases just loop and try again.
            while (lock == null) {
                try {
                    lock = channel.tryLock();
                } catch (OverlappingFileLockException e) {
                    // we just do nothing
                }
            }
            // The modifier takes over the lock, channel and file; from here only its release frees
            // them.
            result = new RepoModifier(lock, channel, raf);
            return result;
        } catch (FileNotFoundException e) {
            L.e("Push message file is missing - this should never happen");
            // Both failures are logged and rethrown, and the finally block still closes the file
            // and clears the owner.
            throw e;
        } catch (IOException e) {
            L.e("Could not write to push message repository");
            throw e;
        } finally {
            // on failure, close the file (which frees its lock) and free the repository
            if (result == null) {
                // Closing the RandomAccessFile also closes its channel and any lock held through
                // it.
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                        // nothing to do
                    }
                }
                mCurrentThread = null;
            }
        }
    }

    private static File getStorageFile(Context context) {
        // StorageUtils chooses the directory; only the file name is fixed here.
        File msgDirFile = StorageUtils.getExternalDirectory(context,
                "com.dalrodex.utils");
        return new File(msgDirFile, "msg_data");
    }

    /**
     * Holds the id list in memory, newest first, and rewrites the whole file on each store.
     */
    private class RepoModifier implements IHistoryModifier {

        private Gson mGson;
        private RandomAccessFile mRaf;

        private FileLock mFileLock;

        private FileChannel mChannel;

        /**
         * Starts empty so an empty file reads as no history.
         */
        private List<String> mIdList;

        public RepoModifier(FileLock lock, FileChannel channel, RandomAccessFile raf) throws IOException {
            mGson = new Gson();
            mIdList = new ArrayList<String>();
            mFileLock = lock;
            mChannel = channel;
            mRaf = raf;
            readFileContent();
        }

        private void readFileContent() throws IOException {
            if (mRaf.length() > 0) {
                byte[] buffer = new byte[(int) mRaf.length()];
                mRaf.seek(0);
                mRaf.readFully(buffer);
                // Decoded with the platform default charset, the same one storeId uses with
                // getBytes.
                String json = new String(buffer);
                L.d("the content of the repository file is %s. Lengh = %d", json, mRaf.length());
                try {
                    // A parse failure is logged and leaves the empty list, so the next storeId
                    // overwrites the file with just the new id.
                    mIdList = mGson.fromJson(json, new ArrayList<String>().getClass());
                } catch (Exception e) {
                    L.e(e, "Failed reading GCM history content");
                }
            }
        }

        @Override
        public boolean hasId(String campaignId) {
            // Linear search over at most MAX_IDS_COUNT entries using equals.
            return mIdList.indexOf(campaignId) != -1;
        }

        @Override
        public void storeId(String campaignId) throws IOException {
            L.d("Adding %s to the push history. Current history size = %d", campaignId, mIdList.size());
            // Copy taken before any change so a failed write can restore the list.
            ArrayList<String> snapshot = new ArrayList<String>(mIdList);
            // At the cap the last and oldest entry is removed before the new id goes to the front;
            // with 50 ids, index 49 is dropped and the add brings it back to 50. Duplicates are
            // not checked, so storing an id twice keeps two entries.
            if (mIdList.size() >= MAX_IDS_COUNT) {
                mIdList.remove(MAX_IDS_COUNT - 1);
            }
            mIdList.add(0, campaignId);
            L.d("Committing history list. Current size = %d", mIdList.size());
            try {
                String content = mGson.toJson(mIdList);
                // Writes from the start and then trims with setLength, so a shorter list leaves no
                // old bytes behind.
                mRaf.seek(0);
                byte[] buffer = content.getBytes();
                mRaf.write(buffer);
                mRaf.setLength(buffer.length);
                L.d("wrote %d bytes to the repository. Content = %s", buffer.length, content);
            }
            catch(IOException e) {
                // restore the list as it was before the change
                mIdList.clear();
                mIdList.addAll(snapshot);
                throw e;
            }
        }

        @Override
        public void release() {
            // Each step catches its own error and nulls its field, so one failed close does not
            // stop the rest.
            try {
                mRaf.close();
            } catch (Exception e) {
                // Nothing to do here
            } finally {
                mRaf = null;
            }
            try {
                mFileLock.release();
            } catch (Exception e) {
                // nothing to do
            } finally {
                mFileLock = null;
            }
            try {
                mChannel.close();
            } catch (Exception e) {
                // nothing to do
            } finally {
                mChannel = null;
            }
            try {
                mRaf.close();
            } catch (Exception e) {
                // nothing to do
            } finally {
                mRaf = null;
            }
            // Clearing the owner last lets a thread waiting in open claim the repository.
            mCurrentThread = null;

        }
    }

}
