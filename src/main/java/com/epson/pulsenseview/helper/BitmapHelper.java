/*
 * Combines a source and a mask bitmap of equal size pixel by pixel into a new ARGB_8888 bitmap.
 * Both methods return null if either input is null or the sizes differ. They differ only in what
 * replaces pixels whose mask value is not maskColor: transparent in maskBitmap, the mask pixel
 * itself in frameBitmap.
 */
package com.epson.pulsenseview.helper;

import android.graphics.Bitmap;

import com.epson.pulsenseview.utility.LogUtils;

public class BitmapHelper {

	/*
	 * マスク済みBitmapを生成する。
	 * maskの画素がmaskColorと一致する位置だけsrcの画素を残し、それ以外は透明にする。
	 */
	public static Bitmap maskBitmap(Bitmap src, Bitmap mask, int maskColor) {
		if (src == null || mask == null) {
			LogUtils.d("maskBitmap:null2");
			return null;
		}

		int src_width = src.getWidth();
		int src_height = src.getHeight();
		int mask_width = mask.getWidth();
		int mask_height = mask.getHeight();

		LogUtils.d("maskBitmap:src_width = " + src_width);
		LogUtils.d("maskBitmap:src_height = " + src_height);
		LogUtils.d("maskBitmap:mask_width = " + mask_width);
		LogUtils.d("maskBitmap:mask_height = " + mask_height);

		int width = src.getWidth();
		int height = src.getHeight();

		if (width != mask.getWidth() || height != mask.getHeight()) {
			LogUtils.d("maskBitmap:null");
			return null;
		}

		// Three buffers of width*height ints each, so memory grows with image area, e.g. 1000x1000
		// needs about 12 MB in total.
		int[] pix = new int[width*height];
		int[] pix_mask = new int[width*height];
		int[] pix_dst = new int[width*height];

		// A stride equal to width packs rows back to back, so index i is row i / width, column i %
		// width.
		src.getPixels(pix, 0, width, 0, 0, width, height);
		mask.getPixels(pix_mask, 0, width, 0, 0, width, height);

		for (int i = 0; i < pix.length; i++) {
			// The match is on the full ARGB int including alpha, so a mask pixel differing only in
			// alpha is not a match.
			if(pix_mask[i] == maskColor){
				pix_dst[i] = pix[i];
			}else{
				// 0 is fully transparent in ARGB_8888.
				pix_dst[i] = 0;
			}

		}

		return Bitmap.createBitmap(pix_dst, width, height, Bitmap.Config.ARGB_8888);
	}

	/*
	 * 枠付きBitmapを生成する。
	 * maskの画素がmaskColorと一致する位置はsrcの画素、それ以外はmaskの画素にする。
	 */
	public static Bitmap frameBitmap(Bitmap src, Bitmap mask, int maskColor) {
		if (src == null || mask == null) {
			LogUtils.d("maskBitmap:null2");
			return null;
		}

		int src_width = src.getWidth();
		int src_height = src.getHeight();
		int mask_width = mask.getWidth();
		int mask_height = mask.getHeight();

		LogUtils.d("maskBitmap:src_width = " + src_width);
		LogUtils.d("maskBitmap:src_height = " + src_height);
		LogUtils.d("maskBitmap:mask_width = " + mask_width);
		LogUtils.d("maskBitmap:mask_height = " + mask_height);

		int width = src.getWidth();
		int height = src.getHeight();

		if (width != mask.getWidth() || height != mask.getHeight()) {
			LogUtils.d("maskBitmap:null");
			return null;
		}

		int[] pix = new int[width*height];
		int[] pix_mask = new int[width*height];
		int[] pix_dst = new int[width*height];

		src.getPixels(pix, 0, width, 0, 0, width, height);
		mask.getPixels(pix_mask, 0, width, 0, 0, width, height);

		for (int i = 0; i < pix.length; i++) {
			if(pix_mask[i] != maskColor){
				pix_dst[i] = pix_mask[i];
			}else{
				pix_dst[i] = pix[i];
			}

		}

		return Bitmap.createBitmap(pix_dst, width, height, Bitmap.Config.ARGB_8888);
	}

}
