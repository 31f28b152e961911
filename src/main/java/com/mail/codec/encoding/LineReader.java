package com.mail.codec.encoding;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Stream reader which returns text line-by-line.
 * <p>
 * This is a stream reader which provides an additional service over
 * standard stream readers - returning text line-by-line. A line is
 * defined as a sequence of characters delimited by CRLF, CR or LF.
 * Whichever combination of these is found, the stream reader decodes
 * them transparently to the client.
 * </p>
 * 
 */
public class LineReader extends FilterInputStream {
    
    /** Internal read-line buffer */
    private char[] buffer = null;
    
    /**
     * Constructs a LineReader.
     * 
     * @param in			Java Filter Stream
     */
    public LineReader(InputStream in) {
		super(in);
    }
    
    /**
     * Reads a line of text.
     * <p>
     * The definition of a 'line' is a sequence of 0 or more characters
     * delimited by CRLF, CR or LF; whichever is found first.
     * </p>
     *
     * @return a line of text, or null at the end of the stream
     * @exception IOException thrown on I/O error
     */
    public String readLine() throws IOException {
		InputStream in = this.in;
		char[] buffer = this.buffer;
		
		if(buffer == null) {
			buffer = new char[128];
			this.buffer = buffer;
		}
		int room = buffer.length;
		int offset = 0;
		int c;
		
		while((c = in.read()) != -1 && c != '\n') {
	    	if(c == '\r') {
				// Got CR; check for following LF
				int next = in.read();
				if(next == '\r')
					next = in.read();
				if(next == '\n')
					break;
				// Not a LF, so the line ended with a bare CR; push the
				// character back for the next read
				if(next != -1) {
					if(!(in instanceof PushbackInputStream)) {
						in = new PushbackInputStream(in);
						this.in = in;
					}
					((PushbackInputStream)in).unread(next); // Pretend we never got this
				}
				break;
			}
			// Verify that we have room for what we read
			if(--room < 0) {
				buffer = new char[offset + 128];
				room = buffer.length - offset - 1;
				System.arraycopy(this.buffer, 0, buffer, 0, offset);
				this.buffer = buffer;
			}

			buffer[offset++] = (char)c;
    	}
    	if(c == -1 && offset == 0) {
			return null;
		}
		return String.copyValueOf(buffer, 0, offset);
    }
	    
} // LineReader
