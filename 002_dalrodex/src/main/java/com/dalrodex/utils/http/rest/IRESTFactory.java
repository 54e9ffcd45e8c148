package com.dalrodex.utils.http.rest;

import android.os.Looper;

import com.dalrodex.utils.http.IResponseHandler;

/**
 * Makes the REST manager that sends commands and hands results to the response handler on the
 * given looper.
 */
public interface IRESTFactory<T> {

	IRESTManager<T> createRESTmanager(Looper looper, IResponseHandler responseHandler);

}
