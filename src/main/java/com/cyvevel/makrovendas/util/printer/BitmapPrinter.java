package com.cyvevel.makrovendas.util.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Converts a bitmap to an ESC/POS raster bit image (GS v 0).
 */
public class BitmapPrinter {

	/** Printer resolution in dots per millimetre (203 dpi). */
	private static final float DOTS_PER_MM = 8.0F;

	/**
	 * The bitmap is scaled down to fit the printable width of paper paperWidthMm wide (a 4 mm
	 * margin on each side) and reduced to black and white.
	 */
	public static byte[] toPrinterBytes(Bitmap bitmap, float paperWidthMm) {
		int maxWidth = (int) ((paperWidthMm - 8.0F) * DOTS_PER_MM);
		if (bitmap.getWidth() > maxWidth) {
			int height = bitmap.getHeight() * maxWidth / bitmap.getWidth();
			bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, Math.max(height, 1), true);
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int bytesPerLine = (width + 7) / 8;

		byte[] data = new byte[8 + bytesPerLine * height];
		data[0] = 0x1D;
		data[1] = 0x76;
		data[2] = 0x30;
		data[3] = 0x00;
		data[4] = (byte) (bytesPerLine & 0xFF);
		data[5] = (byte) ((bytesPerLine >> 8) & 0xFF);
		data[6] = (byte) (height & 0xFF);
		data[7] = (byte) ((height >> 8) & 0xFF);

		int index = 8;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int pixel = bitmap.getPixel(x, y);
				int luminance = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
				// Transparent pixels are paper, not ink.
				if (Color.alpha(pixel) > 127 && luminance < 128) {
					data[index + x / 8] |= (byte) (0x80 >> (x % 8));
				}
			}
			index += bytesPerLine;
		}
		return data;
	}
}
