/*
 * Finds the bounding box of the opaque part of a picture-in-picture mask bitmap. getMaskBorder
 * decodes the mask resource at a size derived from scale, keeps it in mask, and scans its alpha
 * column by column, writing left, top, right and bottom into leftUpRightTop, which it returns.
 */
package com.telmeLix.helpers.pip;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.telmeLix.helpers.ImageHelper;

public class PiPController {

	Context mContext;

	public int[] leftUpRightTop = new int[4];
	public int width;
	public int height;
	float scale;

	public Bitmap mask;

	public PiPController(Context context, int width, int height, float scale) {
		mContext = context;
		this.width = width;
		this.height = height;
		this.scale = scale;
	}

	public int[] getMaskBorder(int maskRid) {
		Resources resources = mContext.getResources();
		// The requested size is 125 times scale, rounded, so scale 1.5 gives 188 by 188; the scan
		// below uses the decoded bitmap's own dimensions.
		mask = ImageHelper.decodeSampledBitmapFromResource(
				resources,
				maskRid, (int) (125 * scale + 0.5f),
				(int) (125 * scale + 0.5f));

		int imageSizeWithMask_X = mask.getWidth();
		int imageSizeWithMask_Y = mask.getHeight();

		int up = height;
		int bottom = 0;
		boolean first_point_set = false;
		boolean empty_columns = true;
		boolean previous_column_empty = true;

		int pixels_mask[] = new int[imageSizeWithMask_X * imageSizeWithMask_Y];
		mask.getPixels(pixels_mask, 0, mask.getWidth(), 0, 0,
				mask.getWidth(), mask.getHeight());
		/* Looking for size of mask */
		for (int i = 0; i <= imageSizeWithMask_X; i++) { // the column past the last is empty too
			empty_columns = true;
			// The i bound stops the extra column from reading past the pixel array, so that column
			// always counts as empty.
			for (int j = 0; i < imageSizeWithMask_X && j < imageSizeWithMask_Y; j++) {
				if (Color.alpha(pixels_mask[j * imageSizeWithMask_X + i]) > 127) {
					if (!first_point_set) {
						leftUpRightTop[0] = i;
						first_point_set = true;

					}
					if (j < up)
						up = j;
					if (j > bottom)
						bottom = j;

					empty_columns = false;
				}
			}

			// Right is exclusive: opaque columns 2 to 5 give left 2 and right 6. Only the first
			// empty column after colour sets right, while up and bottom are rewritten at each
			// later empty column with the extremes seen so far.
			if (empty_columns && first_point_set) {
				leftUpRightTop[1] = up;

				/*
				 * if we have found columns without any color, so border of
				 * figure is already got
				 */
				/* was the previous column the last column with colors */
				if (!previous_column_empty)
					leftUpRightTop[2] = i;

				leftUpRightTop[3] = bottom;
			}
			previous_column_empty = empty_columns;
		}

		// With no opaque pixel, the array keeps its earlier values; the field itself is returned,
		// so callers share it.
		return leftUpRightTop;
	}

}
