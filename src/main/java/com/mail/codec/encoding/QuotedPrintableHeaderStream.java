package com.mail.codec.encoding;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Quoted printable encoder for MIME header text.
 * <p>
 * Spaces are written as '_', and control characters, non-ASCII bytes and
 * the characters of the selected set are written as =XX hex escapes.
 * </p>
 */
public class QuotedPrintableHeaderStream extends QuotedPrintableOutputStream {
    
    /** Special characters which must be quoted in MIME headers. */
    private static String specialChars = "=_?"
    + '"'
    + '#' + '$' + '%' + '&' + '\'' + '(' + ')' + ','
    + '.' + ':' + ';' + '<' + '>' + '@' + '['
    + '\\' + ']' + '^' + '`' + '{' + '|' + '}' + '~';
    
    /** Minimal set of characters which must be quoted in MIME headers. */
    private static String minimalChars = "=_?";
    
    /** The characters that must be encoded.*/
    private String quotedChars; 
    
    /**
     * QuotedPrintableHeaderStream constructor.
     * 
     * @param out		OutputStream to receive encoded data
     * @param quoteAllSpecials	whether the full set of special characters is encoded
     */
    public QuotedPrintableHeaderStream(OutputStream out, boolean quoteAllSpecials) {
		super(out, Integer.MAX_VALUE);
		quotedChars = quoteAllSpecials ? specialChars : minimalChars;
    }
    
    /**
     * Calculates the encoded length of byte array(s) being encoded.
     * 
     * @param bytes		Array of bytes to encode
     * @param quoteAllSpecials	whether the full set of special characters is encoded
     * @return length of encoded data
     */
    public static int encodedLength(byte[] bytes, boolean quoteAllSpecials) {
		String quotedChars = quoteAllSpecials ? specialChars : minimalChars;
		int total = 0;
	
		for(int i = 0; i < bytes.length; i++) {
			int c = bytes[i] & 0xff;
			if(c < 32 || c >= 127 || quotedChars.indexOf(c) >= 0)
		    	total += 3;
			else
		    	total++;
		}
		return total;
    }
    
    /**
     * @param c byte to encode
     * @exception java.io.IOException thrown on I/O error
     */
    @Override
    public void write(int c) throws java.io.IOException {
		c &= 0xff;
	
		if(c == ' ')
	    	writeByte('_', false);
		else if(c < 32 || c >= 127 || quotedChars.indexOf(c) >= 0)
	    	writeByte(c, true);
		else
	    	writeByte(c, false);
    }
	    
    }
// QuotedPrintableHeaderStream
