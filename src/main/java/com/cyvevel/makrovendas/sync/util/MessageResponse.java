package com.cyvevel.makrovendas.sync.util;

/**
 * Holds one response text; getMessage returns the public field unchanged, so it is null until set.
 */
public class MessageResponse {
	
    @com.a.a.a.b(a = "msg")
    public String message;

	public String getMessage() {
		return message;
	}

}
