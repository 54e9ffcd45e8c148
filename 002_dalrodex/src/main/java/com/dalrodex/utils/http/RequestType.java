package com.dalrodex.utils.http;

import com.android.volley.Request;
import com.dalrodex.utils.http.rest.data.response.APIParsingModule;
import com.dalrodex.utils.http.rest.data.response.GCMRegister;
import com.dalrodex.utils.http.rest.data.response.Response;
import com.dalrodex.utils.tools.MetadataAdapterTool;

/**
 * Request types, which API have.
 */
public enum RequestType {	
	 /**
	  * The path expects exactly one id, so generatePath("42") yields "user/42".
	  */
	 PostGCMRegister				(Request.Method.PUT, "user/%s", GCMRegister.PARSER)
	;	
	 public final int methodType;
	 public final APIParsingModule<? extends Response> parsingModule;
	 private final String resourcePath;
	 private final int  mCountNeededPathIds;
	
	 /**
	  * Return type request by its ordinal. It's faster than <code> valueOf(String value)</code>. 
	  * Please use ordinal field of request for it.  
	  * @param ordinal Type of request which you want to obtain.  
	  * @return RequestType by their number.
	  */
	 public static RequestType valueOf(int ordinal) {
		 // There is no bounds check, so an ordinal outside 0..values().length - 1 throws
		 // ArrayIndexOutOfBoundsException.
		 return values()[ordinal];
	 }
	 
	private RequestType(int methodType, String resourcePath, APIParsingModule<? extends Response> parserModule) {
		this.methodType = methodType;
		this.resourcePath = resourcePath;
		this.parsingModule = parserModule;
		// Every '%' is counted, so a literal "%%" in a path would count as two required ids.
		mCountNeededPathIds = MetadataAdapterTool.countOccurrencesOf(resourcePath, '%');
	}
	
	/**
	 * Generate resource path with given parameters.
	 * 
	 * @param pathIds Ids for resource.
	 * @return generated string.
	 */
	public String generatePath(Object... pathIds) {
		// A null varargs array counts as zero ids. Any count other than the number of '%' in the
		// path throws.
		int countPathIds = pathIds == null ? 0 : pathIds.length;		
		if (countPathIds != mCountNeededPathIds) {
			throw new IllegalArgumentException("You should set pathIds");
		}

		return mCountNeededPathIds == 0 ? resourcePath : String.format(
				resourcePath, pathIds);
	}
}
