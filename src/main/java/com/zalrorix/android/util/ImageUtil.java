/*
 * Bitmap helpers; the file decoder shrinks an image by powers of two until it fits a maximum size.
 */
package com.zalrorix.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片工具类
 */
public class ImageUtil {

	public static int getBitmapByteCount(Bitmap bitmap) {
		return bitmap.getByteCount();
	}

	/**
	 * 方法说明：按不超过maxWidth、maxHeight的大小解码图片文件，无法解码时返回null
	 */
	public static Bitmap getBitmapFromMedia(Context context, String path,
			int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		// Example: 4000×3000 with a 1000×1000 limit tries 1, then 2, then 4, where 1000×750 fits,
		// so the bitmap decodes at a quarter of each side.
		while (options.outWidth / sampleSize > maxWidth
				|| options.outHeight / sampleSize > maxHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
