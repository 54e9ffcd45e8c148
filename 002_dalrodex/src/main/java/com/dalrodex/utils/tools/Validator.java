/*
 * Static input checks that throw InvalidData with a matching id on bad input: a URL must fully
 * match Android's WEB_URL pattern, and an id or IMSI must be non-null and non-empty.
 */
package com.dalrodex.utils.tools;

import android.util.Patterns;

import com.dalrodex.utils.http.rest.exception.InvalidData;

public final class Validator {
	
    private Validator() {}
    
    public static void validateURL(CharSequence target) throws InvalidData {
    	if (!Patterns.WEB_URL.matcher(target).matches()) {
            throw InvalidData.createError(InvalidData.ERROR_URL);
        }
    }
	
    public static void validateId(CharSequence id) throws InvalidData {
    	// Only null or zero length fails here, so a string of spaces passes.
    	if ((id == null) || (id.length() == 0)) {
            throw InvalidData.createError(InvalidData.ERROR_ID);
        }
    }
    
    public static void validateIMSI(CharSequence imsi) throws InvalidData {
    	if ((imsi == null) || (imsi.length() == 0)) {
            throw InvalidData.createError(InvalidData.ERROR_IMSI);
        }
    }
}
