package com.dalrodex.utils.http.rest.exception;

/**
 * Marks an error of a REST call.
 */
public interface IRestError {
}
