package com.mail.codec.encoding;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Quoted printable encoder stream.
 */
public class QuotedPrintableOutputStream extends FilterOutputStream {
	
	/** Hex character values. */
	private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
	
	/**
	 * The maximum line length (not including the CRLF).
	 */
	private int maxLineLength;
	
	/**
	 * The current length of the line being written.
	 */
	private int lineLength = 0;
	
	/**
	 * flag to indicate whether the last character was a space.
	 */
	private boolean pendingSpace = false;
	
	/**
	 * flag to indicate whether the last character was a carriage return.
	 */
	private boolean lastWasCR = false;
	
	
	/**
	 * QuotedPrintableOutputStream constructor.
	 *
	 * @param out		OutputStream which receives the encoded data
	 * @param maxLen	maximum number of bytes per line
	 */
	public QuotedPrintableOutputStream(OutputStream out, int maxLen) {
		super(out);
		maxLineLength = maxLen - 1; // one column is kept for the soft line break '='
	}
	
	/**
     * Write the CRLF characters to indicate a line break and reset the 
     * line length to zero.
     * 
     * @exception java.io.IOException thrown on I/O error
     */	
	private void writeLineBreak() throws java.io.IOException {
		out.write('\r');
		out.write('\n');
		lineLength = 0;
	}
	
	/**
     * Writes a byte in the QP encoding, inserting a soft line break
     * when the line would grow too long.
     * 
     * @param c		byte to encode
     * @param encode	true to write the byte as an =XX hex escape, false to write it as is
     * @exception java.io.IOException thrown on I/O error.
     */
	protected void writeByte(int c, boolean encode) throws java.io.IOException {
		if(!encode) {
			if(++lineLength > maxLineLength) {
				out.write('=');
				out.write('\r');
				out.write('\n');
				lineLength = 1;
			}
			out.write(c);
		} else {
			if((lineLength += 3) > maxLineLength) {
				out.write('=');
				out.write('\r');
				out.write('\n');
				lineLength = 3;
			}
			out.write('=');
			out.write(HEX_DIGITS[c >> 4]);
			out.write(HEX_DIGITS[c & 0xf]);
		}
	}
	
	/**
	 * Closes the underlying stream.
     * 
     * @exception IOException thrown on I/O error
	 */
	@Override
	public void close() throws java.io.IOException {
		out.close(); // we don't flush here, the onus is on the caller to flush
	}
	
	/**
	 * Writes a pending space, encoded as it ends the data so far, and flushes the stream it
	 * writes to.
     * 
     * @exception IOException thrown on I/O error
	 */
	@Override
	public void flush() throws java.io.IOException {
		if(pendingSpace) {
			writeByte(' ', true);
			pendingSpace = false;
		}
		out.flush();
	}
	
	/**
	 * Writes a character to the stream.
     * 
     * @param c		byte to write
	 */
	@Override
	public void write(int c) throws java.io.IOException {
		c &= 0xff;
		if(pendingSpace) {
			if(c == '\r' || c == '\n')
				writeByte(' ', true);
			else 
				writeByte(' ', false);
			pendingSpace = false;
		}
		
		if(c == '\r') {
			lastWasCR = true;
			writeLineBreak();
		} else {
			if(c == '\n') {
				if(!lastWasCR) {
					// a native line end was encoded
					writeLineBreak();
				} 
			} 
			else if(c == ' ')
				// Whether this space is trailing is not known yet. Save it
				// until the next character is read; if that is an end-of-line,
				// the space has to be encoded.
				pendingSpace = true;
				
			else if(c < 32 || c >= 127 || c == '=')
				// routine byte encoding for unsafe ASCII or '='
				writeByte(c, true);
			else 
				writeByte(c, false);
			
			lastWasCR = false;
		}
	}

	@Override
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		for(int i = 0; i < len; i++) {
			write(b[off + i]);
		}
	}
		
} // Quoted Printable Stream
