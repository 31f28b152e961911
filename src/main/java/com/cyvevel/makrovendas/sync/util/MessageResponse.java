/*
 * Holds a JSON reply whose "msg" field Gson maps into message.
 */
package com.cyvevel.makrovendas.sync.util;

public class MessageResponse {
	
    @com.google.gson.annotations.SerializedName("msg")
    public String message;

	public String getMessage() {
		return message;
	}

}
