/*
 * Decodes an image file downscaled by a power-of-two sample size so that it fits a target box, and
 * writes a Bitmap back to a file as JPEG.
 */
package com.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/** 图片压缩 */
public class CompressUtils {

	/** 按采样率解码图片，使其不超过 width x height */
	public static Bitmap compressBySize(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode reads only outWidth and outHeight and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Rounds up, so that the decoded size is what is compared: for 4000 px into 1000, sample 1
		// gives 4000 and 2 gives 2000, so the loop stops at 4 with 1000.
		while ((opts.outWidth + sample - 1) / sample > width
				|| (opts.outHeight + sample - 1) / sample > height) {
			sample *= 2;
		}
		opts.inSampleSize = sample;
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** 把图片以 JPEG 写回文件 */
	public static void saveFile(Bitmap bitmap, String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			// Quality 100 is the highest JPEG setting.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
	}
}
