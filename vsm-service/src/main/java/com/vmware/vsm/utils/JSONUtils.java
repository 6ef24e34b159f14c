/*
 * Builds JSON reply strings that always carry both a "result" and an "error" key, one of them
 * null, and parses a string into a JSONObject.
 */
package com.vmware.vsm.utils;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class JSONUtils {

	@SuppressWarnings("unchecked")
	public static String newError(String error) {
		JSONObject obj = new JSONObject();
		// The null value is kept as an explicit key; newError("bad") yields result null and error
		// "bad", with key order left to the underlying HashMap.
		obj.put("result", null);
		obj.put("error", error);
		return obj.toString();
	}

	@SuppressWarnings("unchecked")
	public static String newResult(JSONObject result) {
		JSONObject obj = new JSONObject();
		obj.put("error", null);
		obj.put("result", result);
		return obj.toString();
	}

    @SuppressWarnings("unchecked")
	public static String newResult(String result) {
		JSONObject obj = new JSONObject();
		obj.put("error", null);
		obj.put("result", result);
		return obj.toString();
	}
    
    /**
     * Returns null both for malformed text and for valid JSON whose top level is not an object,
     * such as "[1,2]" or "5".
     */
    public static JSONObject parseObject(String s) { 
    	JSONParser parser = new JSONParser();
    	Object obj = null;
    	try {
    		obj = parser.parse(s);
    	} catch (ParseException e) {
    		return null;
    	}
    	if (!(obj instanceof JSONObject)) {
    		return null;
    	}
    	return (JSONObject)obj;
    }

}
