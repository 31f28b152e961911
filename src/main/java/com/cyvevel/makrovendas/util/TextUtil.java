package com.cyvevel.makrovendas.util;

import java.text.Normalizer;

public class TextUtil {

	/** Strips accents, for printers that have no code page for them. */
	public static String normalize(String texto) {
		if (texto == null) return "";
		return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{Mn}", "");
	}
}
