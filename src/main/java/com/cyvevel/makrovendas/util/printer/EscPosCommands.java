package com.cyvevel.makrovendas.util.printer;

/**
 * ESC/POS commands used by the thermal print.
 */
public class EscPosCommands {

	/** ESC ! 0 (font A, no emphasis) and ESC 2 (default line spacing). */
	public static final byte[] NORMAL_MODE = {0x1B, 0x21, 0x00, 0x1B, 0x32};

	/** ESC a 1 */
	public static final byte[] ALIGN_CENTER = {0x1B, 0x61, 0x01};

	/** ESC a 2 */
	public static final byte[] ALIGN_RIGHT = {0x1B, 0x61, 0x02};

	/** ESC ! 1 (font B) */
	public static final byte[] CONDENSED_FONT = {0x1B, 0x21, 0x01};

	/** ESC 3 n (line spacing of n dots) */
	public static final byte[] CONDENSED_LINE = {0x1B, 0x33, 0x18};
}
