package com.dalrodex.utils;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Constructor;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

/**
 * Caches the device's default WebView user agent string for the whole process. setup() must run
 * with an Application context before the first get().
 */
public class UserAgentStringGetter {
	
	private static String mUserAgentString = null;
	private static Context mContext = null;
	private static final Object mSync = new Object();
	
	/**
	 * Sets up the class tool with necessary elements.
	 * @param context  a reference to the application context
	 */
	public static void setup(Context context) {
		// Once a value is cached, setup ignores its argument entirely, even a non-Application
		// context.
		if (mUserAgentString == null) {
			// Only an Application context is kept, so the static field does not hold on to an
			// Activity.
			if (context instanceof Application) {
				mContext = context;
			} else {
				throw new RuntimeException("Context must be an application context!");
			}
		}
	}
	
	/**
	 * Get the Default device's user agent string.
	 * @return the user agent string
	 */
	@SuppressWarnings("deprecation")
	public static String get() {
		// After a successful get(), mContext is cleared. This check then passes only because the
		// cached string is set.
		if (mUserAgentString == null && mContext == null) {
			throw new RuntimeException("Attempted to user UserAgentGetter.get() prior to running UserAgentGetter.setup()");
		}
		
		if (mUserAgentString == null) {
			
			synchronized (mSync) {
				
				if (mUserAgentString == null) {
					//Use the non-public WebSettings constructor through reflection.
		            try {
		                Constructor<WebSettings> constructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
		                constructor.setAccessible(true);
		                try {
		                    WebSettings settings = constructor.newInstance(mContext, null);
		                    mUserAgentString = settings.getUserAgentString();
		                } finally {
		                	//Restore the constructor's accessibility afterwards.
		                    constructor.setAccessible(false);
		                }
		            } catch (Exception e) {
		            	//Reflection failed, fall back to creating a WebView.
		                Handler handler = new Handler(mContext.getMainLooper());
		                // Two parties take part: the calling thread and the posted runnable. The
		                // caller blocks until the main thread has set mUserAgentString.
		                final CyclicBarrier cyclicBarrier = new CyclicBarrier(2);
		            	
		                //A WebView has to be created on the main thread
		                if(Looper.getMainLooper().getThread() != Thread.currentThread()){
		                	handler.post(new Runnable() {
				            	public void run() {
				            		try {
				                    	mUserAgentString = new WebView(mContext).getSettings().getUserAgentString();
				            		} finally {
					                    //Signal you're done, even when the WebView failed ...
					                    try {
											cyclicBarrier.await();
										} catch (InterruptedException e) {
											
										} catch (BrokenBarrierException e) {
											
										}
				            		}
				            	}
				            });
				            //Waiting for you to be done...
				            try {
								cyclicBarrier.await();
							} catch (InterruptedException e1) {
								// keep the caller's interrupt; the value stays null and get() can be retried
								Thread.currentThread().interrupt();
							} catch (BrokenBarrierException e1) {
								
							}
		                } else {
		                	//Already on the main thread.
		                	mUserAgentString = new WebView(mContext).getSettings().getUserAgentString();
		                }
		            }
				}
			}
			
			// Cleanup happens only after success, so a failed lookup keeps mContext and can be
			// retried.
			if (mUserAgentString != null) {
				//We don't want to hold onto the Context object
				//mUserAgentString is now the String value, so leave.
				mContext = null;
			}
		}
		return mUserAgentString;
	}
}
