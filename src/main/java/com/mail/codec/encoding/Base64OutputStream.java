package com.mail.codec.encoding;

import java.io.OutputStream;

/**
 * BASE64 encoder stream.
 */
public class Base64OutputStream extends com.sun.mail.util.BASE64EncoderStream {
    
    /**
     * Base64OutputStream constructor.
     * 
     * @param out		the Java OutputStream which receives the encoded data
     */
    public Base64OutputStream(OutputStream out) {
		super(out, Integer.MAX_VALUE);
    }
    
    /**
     * Returns the length needed to encode the given data.
     * 
     * @param bytes		the data to encode
     * @return the number of bytes needed for the encoded data
     */
    public static int encodedLength(byte[] bytes) {
		return (4 * ((bytes.length + 2) / 3));
    }
		    
} // Base64OutputStream
