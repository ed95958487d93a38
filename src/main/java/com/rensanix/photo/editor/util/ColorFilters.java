/*
 * Static helpers that each set a ColorMatrixColorFilter on the given ImageView and return that
 * same view, so calls can be chained. Every matrix is 4x5 row-major: each output channel is its
 * row dotted with (R, G, B, A, 1), clipped to 0–255. Setting a filter replaces whatever filter the
 * view had, so filters never stack, and only drawing changes, not the underlying bitmap. applyTint
 * alone builds its matrix from ColorMatrix operations via buildDesaturateMatrix; the rest use
 * literal arrays.
 */
package com.rensanix.photo.editor.util;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

public class ColorFilters
{
	/**
	 * Greys the image, then cuts blue to 80 percent of the grey level: white (255,255,255) becomes
	 * (255,255,204).
	 */
	private static ColorMatrix buildDesaturateMatrix()
	{
		ColorMatrix cm1 = new ColorMatrix();
		cm1.setSaturation(0f);
		
		ColorMatrix cm2 = new ColorMatrix();
		cm2.setScale(1.0f, 1.0f, 0.8f, 1.0f);
		// postConcat places cm2 after cm1, so greying happens first; reversed, the blue cut would
		// only weaken blue's 0.072 share of the grey instead of tinting the result.
		cm1.postConcat(cm2);
		
		return cm1;
	}

	// Original
	public static ImageView applyOriginal(ImageView imageView)
	{
		// @formatter:off
		float[] mat = new float[] 
					  {
						1f, 0.0f, 0.0f, 0.0f, 0.0f,
						0.0f, 1f, 0.0f, 0.0f, 0.0f,
						0.0f, 0.0f, 1f, 0.0f, 0.0f,
						0.0f, 0.0f, 0.0f, 1f, 0.0f
					  };
		// @formatter:on

		imageView.setColorFilter(new ColorMatrixColorFilter(mat));
		// Identity matrix: every channel passes unchanged, which swaps any earlier filter on the
		// view for a neutral one.
		return imageView;
	}

	// GrayScale
	public static ImageView applyGrayscale(ImageView imageView)
	{
		// @formatter:off
		float[] mat = new float[] 
					  {
						0.213f, 0.715f, 0.072f, 0.0f, 0.0f,
						0.213f, 0.715f, 0.072f, 0.0f, 0.0f,
						0.213f, 0.715f, 0.072f, 0.0f, 0.0f,
						0.0f, 0.0f, 0.0f, 1f, 0.0f
					  };
		// @formatter:on

		imageView.setColorFilter(new ColorMatrixColorFilter(mat));
		// Each colour channel becomes the same sum 0.213R + 0.715G + 0.072B, so pure green
		// (0,255,0) turns a grey of about 182.
		return imageView;
	}

	// Tint
	public static ImageView applyTint(ImageView imageView)
	{
		imageView.setColorFilter(new ColorMatrixColorFilter(buildDesaturateMatrix()));
		return imageView;
	}

	// Contrast
	public static ImageView applyContrast(ImageView imageView)
	{
		// @formatter:off
		float[] mat = new float[]
					  {
						3.2f, 0.0f, 0.0f, 0.0f, -255 * 1.1f,
						0.0f, 3.2f, 0.0f, 0.0f, -255 * 1.1f,
						0.0f, 0.0f, 3.2f, 0.0f, -255 * 1.1f,
						0.0f, 0.0f, 0.0f, 1f, 0.0f
					  };
		// @formatter:on

		imageView.setColorFilter(new ColorMatrixColorFilter(mat));
		// Scales by 3.2 and subtracts 280.5: mid grey 128 stays near 129, while inputs below about
		// 88 clip to 0 and above about 167 clip to 255.
		return imageView;
	}

	// Boost
	public static ImageView applyBoost(ImageView imageView)
	{
		// @formatter:off
		float[] mat = new float[]
					  {
						1.5f, 0.0f, 0.0f, 0.0f, -255 * 0.25f,
						0.0f, 1.5f, 0.0f, 0.0f, -255 * 0.25f,
						0.0f, 0.0f, 1.5f, 0.0f, -255 * 0.25f,
						0.0f, 0.0f, 0.0f, 1f, 0.0f
					  };
		// @formatter:on

		imageView.setColorFilter(new ColorMatrixColorFilter(mat));
		// Scales by 1.5 and subtracts 63.75, so 128 stays at 128.25 while inputs from about 43 to
		// 212 spread over the full 0 to 255.
		return imageView;
	}

	public static ImageView applyBloom(ImageView imageView)
	{
		// @formatter:off
		float[] mat = new float[]
				      {
						2, 0.0f, 0.0f, 0.0f, 0,
						0.0f, 2, 0.0f, 0.0f, 0,
						0.0f, 0.0f, 2, 0.0f, 0,
						0.0f, 0.0f, 0.0f, 0.5f, 0
				      };
		// @formatter:on

		imageView.setColorFilter(new ColorMatrixColorFilter(mat));
		// Doubles each colour channel and halves alpha, so an opaque pixel draws at alpha 127.5
		// and any channel above 127 clips to 255.
		return imageView;
	}

	// Vivid
	public static ImageView applyVivid(ImageView imageView)
	{
		// @formatter:off
		float[] mat = new float[]
				      {
						2f, 0.0f, 0.0f, 0.0f, 0.0f,
						0.0f, 2f, 0.0f, 0.0f, 0.0f,
						0.0f, 0.0f, 2f, 0.0f, 0.0f,
						0.0f, 0.0f, 0.0f, 1f, 0.0f,
						-0.1f, -0.1f, -0.1f, 0.0f, 1f
				      };
		// @formatter:on

		imageView.setColorFilter(new ColorMatrixColorFilter(mat));
		// Doubles each colour channel with no offset: 100 becomes 200, and 150 clips to 255.
		return imageView;
	}

	// Warm
	public static ImageView applyWarm(ImageView imageView)
	{
		// @formatter:off
		float[] mat = new float[]
				      {
						1f, 0.0f, 0.0f, 0.0f, -255 * (4 / 17f),
						0.0f, 1f, 0.0f, 0.0f, -255 * (4 / 17f),
						0.0f, 0.0f, 1f, 0.0f, -255 * (6 / 17f),
						0.0f, 0.0f, 0.0f, 1f, 0.0f
				      };
		// @formatter:on

		imageView.setColorFilter(new ColorMatrixColorFilter(mat));
		// Subtracts 60 from red and green and 90 from blue: (200,200,200) becomes (140,140,110).
		return imageView;
	}

	// WarmGrayScale
	public static ImageView applyWarmGray(ImageView imageView)
	{
		// @formatter:off
		float[] mat = new float[]
				      {
						1f, 0.0f, 0.0f, 0.0f, -255 * (4 / 17f),
						0.0f, 1f, 0.0f, 0.0f, -255 * (4 / 17f),
						0.0f, 0.0f, 1f, 0.0f, -255 * (6 / 17f),
						-0.213f, -0.715f, -0.072f, 0.0f, 255f
					  };
		// @formatter:on

		imageView.setColorFilter(new ColorMatrixColorFilter(mat));
		// Colour shifts match applyWarm, but alpha becomes 255 minus the grey sum, so white turns
		// fully transparent while black stays opaque.
		return imageView;
	}

	// Cool
	public static ImageView applyCool(ImageView imageView)
	{
		// @formatter:off
		float[] mat = new float[]
				      {
						1f, 0.0f, 0.0f, 0.0f, 0.0f,
						0.0f, 1f, 0.0f, 0.0f, 0.0f,
						0.0f, 0.0f, 1f, 0.0f, 90f,
						0.213f, 0.715f, 0.072f, 0.0f, 255f
				      };
		// @formatter:on

		imageView.setColorFilter(new ColorMatrixColorFilter(mat));
		// Adds 90 to blue; alpha is the grey sum plus 255, which never falls below 255, so every
		// pixel draws opaque.
		return imageView;
	}

	// Bright
	public static ImageView applyBright(ImageView imageView)
	{
		// @formatter:off
		float[] mat = new float[]
				      {
						11 / 8f, 0.0f, 0.0f, 0.0f, 0.0f,
						0.0f, 89 / 64f, 0.0f, 0.0f, 0.0f,
						0.0f, 0.0f, 149 / 128f, 0.0f, 0.0f,
						0.0f, 0.0f, 0.0f, 215 / 128f, 0.0f
				      };
		// @formatter:on

		imageView.setColorFilter(new ColorMatrixColorFilter(mat));
		// Gains only, no offsets: red times 1.375, green about 1.39, blue about 1.16; the alpha
		// gain of about 1.68 changes only translucent pixels, since opaque 255 clips back to 255.
		return imageView;
	}

	// Luminous
	public static ImageView applyLuminous(ImageView imageView)
	{
		// @formatter:off
		float[] mat = new float[]
				      {
						195 / 128f, 0.0f, 0.0f, 0.0f, 0.0f,
						0.0f, 77 / 64f, 0.0f, 0.0f, 0.0f,
						0.0f, 0.0f, 65 / 64f, 0.0f, 0.0f,
						0.0f, 0.0f, 0.0f, 82 / 64f, 0.0f
				      };
		// @formatter:on

		imageView.setColorFilter(new ColorMatrixColorFilter(mat));
		return imageView;
	}

	// Soft
	public static ImageView applySoft(ImageView imageView)
	{
		// @formatter:off
		float[] mat = new float[]
				      {
						133 / 128f, 0.0f, 0.0f, 0.0f, 0.0f,
						0.0f, 175 / 128f, 0.0f, 0.0f, 0.0f,
						0.0f, 0.0f, 192 / 128f, 0.0f, 0.0f,
						0.0f, 0.0f, 0.0f, 191 / 128f, 0.0f
				      };
		// @formatter:on

		imageView.setColorFilter(new ColorMatrixColorFilter(mat));
		return imageView;
	}

	// Glow
	public static ImageView applyGlow(ImageView imageView)
	{
		// @formatter:off
		float[] mat = new float[]
				      {
						200 / 128f, 0.0f, 0.0f, 0.0f, 0.0f,
						0.0f, 1.565625f, 0.0f, 0.0f, 0.0f,
						0.0f, 0.0f, 1f, 0.0f, 0.0f,
						0.0f, 0.0f, 0.0f, 195 / 128f, 0.0f
				      };
		// @formatter:on

		imageView.setColorFilter(new ColorMatrixColorFilter(mat));
		// Blue passes unchanged while red and green gain about 1.56, so a channel above about 163
		// clips to 255.
		return imageView;
	}

	// Fade
	public static ImageView applyFade(ImageView imageView)
	{
		// @formatter:off
		float[] mat = new float[]
				      {
						123 / 128f, 0.0f, 0.0f, 0.0f, 0.0f,
						0.0f, 207 / 128f, 0.0f, 0.0f, 0.0f,
						0.0f, 0.0f, 180 / 128f, 0.0f, 0.0f,
						0.0f, 0.0f, 0.0f, 103 / 128f, 0.0f
				      };
		// @formatter:on

		imageView.setColorFilter(new ColorMatrixColorFilter(mat));
		// Alpha times 103/128 brings opaque pixels down to about 205, so the image draws partly
		// see-through.
		return imageView;
	}

	// Cyan
	public static ImageView applyCyan(ImageView imageView)
	{
		// @formatter:off
		float[] mat = new float[]
				      {
						91 / 128f, 0.0f, 0.0f, 0.0f, 0.0f,
						0.0f, 172 / 128f, 0.0f, 0.0f, 0.0f,
						0.0f, 0.0f, 1.35625f, 0.0f, 0.0f,
						0.0f, 0.0f, 0.0f, 255 / 128f, 0.0f
				      };
		// @formatter:on

		imageView.setColorFilter(new ColorMatrixColorFilter(mat));
		// Red drops to 91/128 while green and blue are raised, shifting colours toward cyan.
		return imageView;
	}

	// Peach
	public static ImageView applyPeach(ImageView imageView)
	{
		// @formatter:off
		float[] mat = new float[]
				      {
						137 / 128f, 0.0f, 0.0f, 0.0f, 0.0f,
						0.0f, 160 / 128f, 0.0f, 0.0f, 0.0f,
						0.0f, 0.0f, 146 / 128f, 0.0f, 0.0f,
						0.0f, 0.0f, 0.0f, 181 / 128f, 0.0f
				      };
		// @formatter:on

		imageView.setColorFilter(new ColorMatrixColorFilter(mat));
		return imageView;
	}

	// Muted
	public static ImageView applyMuted(ImageView imageView)
	{
		// @formatter:off
		float[] mat = new float[]
				      {
						153 / 128f, 0.0f, 0.0f, 0.0f, 0.0f,
						0.0f, 86 / 128f, 0.0f, 0.0f, 0.0f,
						0.0f, 0.0f, 51 / 128f, 0.0f, 0.0f,
						0.0f, 0.0f, 0.0f, 93 / 128f, 0.0f
				      };
		// @formatter:on

		imageView.setColorFilter(new ColorMatrixColorFilter(mat));
		// Same colour gains as applyDusk; only alpha differs, 93/128 here, so opaque pixels fall
		// to about 185.
		return imageView;
	}

	// Dusk
	public static ImageView applyDusk(ImageView imageView)
	{
		// @formatter:off
		float[] mat = new float[]
				      {
						153 / 128f, 0.0f, 0.0f, 0.0f, 0.0f,
						0.0f, 86 / 128f, 0.0f, 0.0f, 0.0f,
						0.0f, 0.0f, 51 / 128f, 0.0f, 0.0f,
						0.0f, 0.0f, 0.0f, 239 / 128f, 0.0f
				      };
		// @formatter:on

		imageView.setColorFilter(new ColorMatrixColorFilter(mat));
		// Alpha times 239/128 clips opaque pixels back to 255, so unlike applyMuted only
		// translucent pixels change opacity.
		return imageView;
	}
}
