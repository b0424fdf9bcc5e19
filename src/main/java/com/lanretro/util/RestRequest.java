/*
 * Names four REST call kinds, each with a numeric type code string.
 */
package com.lanretro.util;

import java.util.HashMap;
import java.util.Map;

public enum RestRequest {
	SSO("0"),
	SPOC("1"),
	OXYGEN("2"),
	NKS("3")
	;
	
	private static final Map<String,RestRequest> restCallTypes = new HashMap<String,RestRequest>();
    /**
     * Lookups use constant names, for example "SSO", not codes like "0".
     */
    static 
    { 
    	for (RestRequest restCallType : RestRequest.values())
            restCallTypes.put(restCallType.toString(), restCallType);
    }
    
	private final String type;

	private RestRequest(String type) {
		this.type = type;
	}
	
	/**
	 * Unknown names return null.
	 */
	public static RestRequest getRestCallType(String restCallType)
    { 
        return restCallTypes.get(restCallType); 
    } 

	public String getType() {
		return type;
	}
	
}
