package com.cyvevel.makrovendas.util.printer;

/**
 * Falha na comunicação com a impressora.
 */
public class PrinterException extends Exception {

	public PrinterException(String message) {
		super(message);
	}

	public PrinterException(String message, Throwable cause) {
		super(message, cause);
	}
}
