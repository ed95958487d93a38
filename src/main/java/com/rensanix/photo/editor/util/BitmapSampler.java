package com.rensanix.photo.editor.util;

import android.graphics.BitmapFactory;

public class BitmapSampler
{
	/**
	 * Needs outWidth and outHeight already filled in, and positive requested sizes. For example,
	 * 4000x3000 into 1000x1000 picks ratio 3, and 12,000,000/9 stays under 2,000,000.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Calculate ratios of height and width to requested height and width
		int heightRatio = 0;
		int widthRatio = 0;

		// The smaller ratio keeps one side at or above the requested size. The loop below caps the
		// pixel count at twice the requested area.
		if (height > reqHeight || width > reqWidth)
		{
			heightRatio = Math.round(((float) height / (float) reqHeight));
			widthRatio = Math.round(((float) width / (float) reqWidth));

			// Choose the smallest ratio as inSampleSize value
			if (heightRatio < widthRatio)
			{
				inSampleSize = heightRatio;
			}
			else
			{
				inSampleSize = widthRatio;
			}
		}

		// set MAX_SIZE for size of final image (2 times the requested area)
		int MAX_SIZE = 2 * reqHeight * reqWidth;

		// increase inSampleSize until the image is small enough
		while (((float) (height * width) / (inSampleSize * inSampleSize)) > MAX_SIZE)
			++inSampleSize;

		return inSampleSize;
	}
}
