/*
 * Builds and moves ARGB_4444 mask bitmaps, painted in the current background colour, that cover
 * part of a view for twenty blend patterns numbered 0 to 19. changeMask recycles the previous
 * bitmap and records the pattern in blenderType. It then calls one setMask method, which draws
 * into the shared mask, canvas and path fields, and afterwards it stores that pattern's drag
 * bounds (minX..maxY) and scale bounds. setMatrixTranslation clamps a drag position to those
 * bounds, writes a translation into the caller's Matrix and raises isOverscrole at a bound, while
 * the drawing methods raise isOverscale at a scale bound. Soft edges come from gradients running
 * from the background colour at alpha 0 to the same colour at alpha 255, and onStop releases the
 * bitmap and paints as the final call.
 */
package com.telmeLix.helpers.blender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader.TileMode;

import com.telmeLix.UIApplication;
import com.telmeLix.helpers.appHelpers.TelmeLix;

/**
 * Only one mask exists at a time: every setMask call replaces mask, canvas and path in the shared
 * fields, and changeMask and onStop are the only methods that recycle the previous bitmap.
 */
public class BlenderMasks {

	/**
	 * Used only by setMaskHorVer; it is replaced with a fresh Paint after each draw so that a
	 * gradient shader set there does not carry over to the next draw.
	 */
	Paint paint;
	/**
	 * Current mask bitmap, replaced by every setMask call. It is null after changeMask when the
	 * type has no case or the size check fails.
	 */
	public Bitmap mask;
	public int width, height;
	/**
	 * Copies of the constructor size that the repeating patterns use to derive their cell size
	 * step, while width and height set the bitmap size.
	 */
	public int widthForStep, heightForStep;
	/**
	 * Set by setMatrixTranslation whenever the clamped position sits on a bound; changeMask resets
	 * it to false when a new type is chosen.
	 */
	public boolean isOverscrole = false;
	/**
	 * Raised to true by setPomeraj and the pattern methods when the scale reaches minScale or
	 * maxScale; nothing in this class sets it back to false.
	 */
	public boolean isOverscale = false;
	/**
	 * Pattern index 0..19 that both changeMask and setMatrixTranslation switch on.
	 */
	public int blenderType = 0;
	Paint maskPaint;
	Canvas canvas;
	Path path;
	/**
	 * Gradient length in pixels for the soft edge of the horizontal, vertical, diagonal and
	 * anti-diagonal masks, computed by setPomeraj; 0 means a hard edge.
	 */
	public float pomeraj = 0;
	/**
	 * Number of pattern cells along an axis, from integer division of the enlarged bitmap size by
	 * step.
	 */
	float borderI, borderJ;
	/**
	 * Cell size in pixels of the repeating patterns; lastStep keeps the romboid step after that
	 * pattern is drawn.
	 */
	int step, lastStep;
	/**
	 * Drag bounds for setMatrixTranslation, assigned per type in changeMask. A type that assigns
	 * only the X bounds leaves the Y bounds from an earlier type in place.
	 */
	public float minX, maxX, minY, maxY;
	public float minScale, maxScale;
	public float lastScale;
	float lastX;

	Context mContext;



	/**
	 * Scale of the last horizontal, vertical, diagonal or anti-diagonal draw; changeMask resets it
	 * to 1 on a type change.
	 */
	public float previousScale = 1;
	LinearGradient shader;

	RadialGradient radialGradient;

	/**
	 * Stores the size, prepares the background paint and builds a plain full-size mask. It then
	 * calls changeMask(0, 1), which recycles that bitmap and redraws it as type 0 at scale 1 with
	 * type 0's bounds. The -1 passed to setMaskHorVer is clamped to 1 in setPomeraj, so pomeraj is
	 * 0 and the first draw has no gradient.
	 */
	public BlenderMasks(int width, int height, Context context) {

		widthForStep = width;
		this.width = width;
		heightForStep = height;
		this.height = height;
		mContext = context;


		paint = new Paint();
		paint.setColor(TelmeLix.CURRENT_BACKGROUND);

		paint.setAlpha(255);

		lastX = widthForStep;

		setMaskHorVer(-1);

		lastScale = 1;

		changeMask(0, 1);

	}

	/**
	 * promjena načina miješanja
	 */
	public void changeMask(int type, float scale) {
		// The old bitmap is recycled before redrawing, so any reference a caller still holds to it
		// must not be drawn afterwards.
		if (mask != null && !mask.isRecycled()) {
			mask.recycle();
			mask = null;
		}
		// Type -1 redraws the current pattern at a new scale and keeps pomeraj and the overscroll
		// state; any other value switches pattern and resets the offset, the scales and
		// isOverscrole.
		if (type == -1) {
			type = blenderType;
		} else {
			blenderType = type;
			previousScale = 1;
			pomeraj = 0;
			lastScale = 1;
			isOverscrole = false;
		}

		// Each case draws first and assigns bounds afterwards, so a draw method's isOverscale test
		// compares against the bounds left by the previous type. The bounds are chosen so that the
		// translation in setMatrixTranslation keeps the enlarged bitmap over the view.
		switch (type) {

			case 0: // horizontal
				setMaskHorVer(scale);

				minX = 0;
				maxX = width;

				minScale = 1f;
				maxScale = 2f;

				break;

			case 1: // vertical
				setMaskHorVer(scale);

				minY = 0;
				maxY = height;

				minScale = 1f;
				maxScale = 2f;

				break;

			case 2: // diagonal
				setMaskDiagonal(scale);

				// Diagonal X runs from (-width)/2 to 3*width/2, so width 1000 gives -500..1500.
				// setMatrixTranslation subtracts width/2, so the 2*width bitmap shifts by
				// -1000..1000.
				minX = -width / 2;
				maxX = width * 3 / 2;

				minScale = 1f;
				maxScale = 2f;

				break;

			case 3: // anti-diagonal
				setMaskAntiDiagonal(scale);

				minX = -width / 2;
				maxX = width * 3 / 2;

				minScale = 1f;
				maxScale = 2f;

				break;

			case 4: // romboids
				setMaskRomboids(scale);

				// For the tile patterns drawn at three times the view size, X runs -width..width
				// and Y -height..height. setMatrixTranslation maps these to shifts of -2*width..0
				// and -2*height..0, so the bitmap always spans the view.
				minX = -width;
				maxX = width;
				minY = -height;
				maxY = height;

				minScale = 0.4f;
				maxScale = 2f;

				break;

			case 5: // chess table
				setMaskChessTable(scale);

				minX = -width;
				maxX = width;
				minY = -height;
				maxY = height;

				minScale = 0.4f;
				maxScale = 2f;

				break;

			case 6: // triangles
				setMaskTriangles(scale);

				minX = -width;
				maxX = width;
				minY = -height;
				maxY = height;

				minScale = 0.4f;
				maxScale = 2f;

				break;

			case 7: // circles
				setMaskCircles(scale);

				// Circles use 0..width and 0..height because the circle centre, drawn at (width,
				// height) in a 2x bitmap, ends up exactly at the dragged point after the shift.
				minX = 0;
				maxX = width;
				minY = 0;
				maxY = height;

				minScale = 0.4f;
				maxScale = 1.8f;

				break;

			case 8: // zebra diagonal
				setMaskZebraDiagonal(scale);

				minX = -width;
				maxX = width;
				minY = -height;
				maxY = height;

				minScale = 0.4f;
				maxScale = 2f;

				break;

			case 9: // zebra anti-diagonal
				setMaskZebraAntiDiagonal(scale);

				minX = -width;
				maxX = width;
				minY = -height;
				maxY = height;

				minScale = 0.4f;
				maxScale = 2f;

				break;

			case 10: // horizontal lines
				setMaskLinesHor(scale);

				minX = -width;
				maxX = width;
				minY = -height;
				maxY = height;

				minScale = 0.4f;
				maxScale = 2f;

				break;

			case 11: // vertical lines
				setMaskLinesVer(scale);

				minX = -width;
				maxX = width;
				minY = -height;
				maxY = height;

				minScale = 0.4f;
				maxScale = 2f;

				break;

			case 12: // vertical rectangles
				setMaskRectVert(scale);

				minX = -width;
				maxX = width;
				minY = 0;
				maxY = height;

				minScale = 0.4f;
				maxScale = 2f;

				break;

			case 13: // horizontal rectangles
				setMaskRectHor(scale);

				minX = 0;
				maxX = width;
				// Horizontal rectangles start Y at height/2, so their 3*height bitmap shifts by
				// -height/2..0 vertically.
				minY = height / 2;
				maxY = height;

				minScale = 0.4f;
				maxScale = 2f;

				break;

			case 14: // vertical line
				setMaskLineVert(scale);

				minX = -width / 2;
				maxX = width * 3 / 2;

				minScale = 0.4f;
				maxScale = 2f;

				break;

			case 15: // horizontal line
				setMaskLineHor(scale);

				minY = -height / 2;
				maxY = height * 3 / 2;

				minScale = 0.4f;
				maxScale = 2f;

				break;

			case 16: // romb
				setMaskRomb(scale);

				minX = -width / 2;
				maxX = width * 3 / 2;
				minY = -height / 2;
				maxY = height * 3 / 2;

				minScale = 0.4f;
				maxScale = 2f;

				break;

			case 17: // circle
				setMaskCircle(scale);

				minX = -width / 2;
				maxX = width * 3 / 2;
				minY = -height / 2;
				maxY = height * 3 / 2;

				minScale = 0.4f;
				maxScale = 2f;

				break;

			case 18: // square
				setMaskSqare(scale);

				minX = -width / 2;
				maxX = width * 3 / 2;
				minY = -height / 2;
				maxY = height * 3 / 2;

				minScale = 0.4f;
				maxScale = 2f;

				break;

			case 19: // opacity
				setMaskOpacity(scale);

				minX = -width / 2;
				maxX = width * 3 / 2;
				minY = -height / 2;
				maxY = height * 3 / 2;

				// Opacity has no drag; its scale range 0.5..1.5 matches the alpha ramp in
				// setMaskOpacity.
				minScale = 0.5f;
				maxScale = 1.5f;

				break;


			// An unknown type leaves mask null and the bounds unchanged.
			default:
				break;
		}

		// Recorded for -1 redraws as well, and it overwrites the reset to 1 made above on a type
		// change.
		lastScale = scale;
	}

	/**
	 * postavlja translaciju maske prema tipu miješanja i označava prekoračenje granica
	 */
	public Matrix setMatrixTranslation(float X, float Y, Matrix matrix) {
		// Clamps the drag point to the current type's bounds, writes a fresh translation
		// (setTranslate discards whatever the matrix held) and returns the same Matrix. For type 0
		// with width 1000, X = 1200 clamps to 1000, the mask moves 1000 px right, and isOverscrole
		// becomes true because X equals maxX.
		switch (blenderType) {


			case 0: // horizontal
				if (X < minX)
					X = minX;
				else if (X > maxX)
					X = maxX;
				matrix.setTranslate(X, 0);

				// The flag uses <= and >= on the already clamped value, so it is true on the bound
				// itself as well as beyond it.
				isOverscrole = X <= minX || X >= maxX;
				break;
			case 1: // vertical
				if (Y < minY)
					Y = minY;
				else if (Y > maxY)
					Y = maxY;
				matrix.setTranslate(0, Y);

				isOverscrole = Y <= minY || Y >= maxY;
				break;
			case 2: // diagonal
				if (X < minX)
					X = minX;
				else if (X > maxX)
					X = maxX;
				// The diagonal mask is 2*width wide with its edge starting at x 0. Subtracting
				// width/2 maps the X range -width/2..3*width/2 onto offsets -width..width.
				matrix.setTranslate(X - width / 2, 0);

				isOverscrole = X <= minX || X >= maxX;
				break;
			case 3: // anti-diagonal
				if (X < minX)
					X = minX;
				else if (X > maxX)
					X = maxX;
				matrix.setTranslate(X - width / 2, 0);

				isOverscrole = X <= minX || X >= maxX;
				break;
			case 4: // romboids
				if (X < minX)
					X = minX;
				else if (X > maxX)
					X = maxX;
				if (Y < minY)
					Y = minY;
				else if (Y > maxY)
					Y = maxY;
				// X - width and Y - height map -width..width to -2*width..0, so a 3*width by
				// 3*height tile always covers the view. With width 600, X = 0 gives offset -600
				// and shows the middle third.
				matrix.setTranslate(X - width, -height + Y);

				isOverscrole = X <= minX || X >= maxX || Y <= minY || Y >= maxY;
				break;
			case 5: // chess table
				if (X < minX)
					X = minX;
				else if (X > maxX)
					X = maxX;
				if (Y < minY)
					Y = minY;
				else if (Y > maxY)
					Y = maxY;
				matrix.setTranslate(X - width, -height + Y);

				isOverscrole = X <= minX || X >= maxX || Y <= minY || Y >= maxY;
				break;
			case 6: // triangles
				if (X < minX)
					X = minX;
				else if (X > maxX)
					X = maxX;
				if (Y < minY)
					Y = minY;
				else if (Y > maxY)
					Y = maxY;
				matrix.setTranslate(X - width, -height + Y);

				isOverscrole = X <= minX || X >= maxX || Y <= minY || Y >= maxY;
				break;
			case 7: // circles
				if (X < minX)
					X = minX;
				else if (X > maxX)
					X = maxX;
				if (Y < minY)
					Y = minY;
				else if (Y > maxY)
					Y = maxY;
				// With X in 0..width the offset is X - width, so the circle centre drawn at
				// (width, height) lands at (X, Y) in view coordinates.
				matrix.setTranslate(X - width, -height + Y);

				isOverscrole = X <= minX || X >= maxX || Y <= minY || Y >= maxY;
				break;
			case 8: // zebra diagonal
				if (X < minX)
					X = minX;
				else if (X > maxX)
					X = maxX;
				// Zebra stripes move only along X; the vertical offset stays 0 because the bitmap
				// has the view's height.
				matrix.setTranslate(X - width, 0);

				isOverscrole = X <= minX || X >= maxX;
				break;
			case 9: // zebra anti-diagonal
				if (X < minX)
					X = minX;
				else if (X > maxX)
					X = maxX;
				matrix.setTranslate(X - width, 0);

				isOverscrole = X <= minX || X >= maxX;
				break;
			case 10: // horizontal lines
				if (Y < minY)
					Y = minY;
				else if (Y > maxY)
					Y = maxY;
				// Horizontal lines move only vertically, across a 3*height bitmap.
				matrix.setTranslate(0, -height + Y);

				isOverscrole = Y <= minY || Y >= maxY;
				break;
			case 11: // vertical lines
				if (X < minX)
					X = minX;
				else if (X > maxX)
					X = maxX;
				matrix.setTranslate(X - width, 0);

				isOverscrole = X <= minX || X >= maxX;
				break;
			case 12: // vertical rectangles
				if (X < minX)
					X = minX;
				else if (X > maxX)
					X = maxX;
				if (Y < minY)
					Y = minY;
				else if (Y > maxY)
					Y = maxY;
				// For vertical rectangles, Y in 0..height gives an offset of -height..0 over a
				// 2*height bitmap.
				matrix.setTranslate(X - width, -height + Y);

				isOverscrole = X <= minX || X >= maxX || Y <= minY || Y >= maxY;
				break;
			case 13: // horizontal rectangles
				if (X < minX)
					X = minX;
				else if (X > maxX)
					X = maxX;
				if (Y < minY)
					Y = minY;
				else if (Y > maxY)
					Y = maxY;
				// Y starts at height/2, so the vertical offset is -height/2..0.
				matrix.setTranslate(X - width, -height + Y);

				isOverscrole = X <= minX || X >= maxX || Y <= minY || Y >= maxY;
				break;
			case 14: // vertical line
				if (X < minX)
					X = minX;
				else if (X > maxX)
					X = maxX;
				// The single-line and centred masks are view-sized; subtracting half the size
				// centres the drawn shape on the dragged point.
				matrix.setTranslate(X - width / 2, 0);

				isOverscrole = X <= minX || X >= maxX;
				break;
			case 15: // horizontal line
				if (Y < minY)
					Y = minY;
				else if (Y > maxY)
					Y = maxY;
				matrix.setTranslate(0, Y - height / 2);

				isOverscrole = Y <= minY || Y >= maxY;
				break;
			case 16: // romb
				if (X < minX)
					X = minX;
				else if (X > maxX)
					X = maxX;
				if (Y < minY)
					Y = minY;
				else if (Y > maxY)
					Y = maxY;
				matrix.setTranslate(X - width / 2, Y - height / 2);

				isOverscrole = X <= minX || X >= maxX || Y <= minY || Y >= maxY;
				break;
			case 17: // circle
				if (X < minX)
					X = minX;
				else if (X > maxX)
					X = maxX;
				if (Y < minY)
					Y = minY;
				else if (Y > maxY)
					Y = maxY;
				matrix.setTranslate(X - width / 2, Y - height / 2);

				isOverscrole = X <= minX || X >= maxX || Y <= minY || Y >= maxY;
				break;
			case 18: // square
				if (X < minX)
					X = minX;
				else if (X > maxX)
					X = maxX;
				if (Y < minY)
					Y = minY;
				else if (Y > maxY)
					Y = maxY;
				matrix.setTranslate(X - width / 2, Y - height / 2);

				isOverscrole = X <= minX || X >= maxX || Y <= minY || Y >= maxY;
				break;
			case 19: // opacity
				// Opacity covers the whole view and never moves; isOverscrole keeps its previous
				// value.
				matrix.setTranslate(0, 0);
				break;

		}
		return matrix;
	}

	/**
	 * Clamps scale to 1..2 whatever the type's own scale range, flags isOverscale at minScale or
	 * maxScale, and returns the gradient length as half the width times the amount above 1. With
	 * width 1000 at scale 1.5 that is 500 * 0.5 = 250 px, while scale 1 gives 0, which callers
	 * treat as no gradient. width / 2 is integer division, so width 1001 also gives 500.
	 */
	public float setPomeraj(float scale) {
		// postavim granicnike scale vrijednosti
		if (scale > 2)
			scale = 2;
		else if (scale < 1)
			scale = 1;

		if (scale <= minScale || scale >= maxScale)
			isOverscale = true;

		return width / 2 * (scale - 1);
	}

	/**
	 * crta standardnu masku, horizontalnu ili vertikalnu
	 */
	public void setMaskHorVer(float scale) {

		// A zero dimension falls back to half the screen size from UIApplication. A negative
		// dimension matches no branch and leaves mask as it was, which is null when called from
		// the constructor or changeMask.
		if (width > 0 && height > 0) {
			mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		} else if (width == 0 && height == 0) {
			mask = Bitmap.createBitmap((int) (UIApplication.WIDTH / 2f), (int) (UIApplication.HEIGHT / 2f), Bitmap.Config.ARGB_4444);
		} else if (width == 0) {
			mask = Bitmap.createBitmap((int) (UIApplication.WIDTH / 2f), height, Bitmap.Config.ARGB_4444);
		} else if (height == 0) {
			mask = Bitmap.createBitmap(width, (int) (UIApplication.HEIGHT / 2f), Bitmap.Config.ARGB_4444);
		}
		if (mask == null)
			return;
		canvas = new Canvas(mask);


		pomeraj = setPomeraj(scale);

		paint.setColor(TelmeLix.CURRENT_BACKGROUND);

		paint.setAlpha(255);
		// Only types 0 and 1 get a gradient; otherwise the rectangle is solid. The gradient runs
		// from alpha 0 at the left or top edge to full alpha at pomeraj px and is clamped opaque
		// beyond. Masking with 0x00ffffff gives alpha 0, and subtracting 0x01000000 borrows into
		// the top byte, giving alpha 0xFF with the same RGB: 0x00123456 becomes 0xFF123456.
		if (blenderType == 0 && scale != 1 && pomeraj != 0) {
			shader = new LinearGradient(0, height / 2, pomeraj, height / 2, TelmeLix.CURRENT_BACKGROUND & 0x00ffffff, (TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 0x01000000,
					TileMode.CLAMP);
			paint.setShader(shader);
		} else if (blenderType == 1 && scale != 1 && pomeraj != 0) {
			shader = new LinearGradient(width / 2, 0, width / 2, pomeraj, TelmeLix.CURRENT_BACKGROUND & 0x00ffffff, (TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 0x01000000,
					TileMode.CLAMP);
			paint.setShader(shader);
		}

		canvas.drawRect(0, 0, width, height, paint);

		// A new Paint drops the shader, so the next call starts with a solid fill.
		paint = new Paint();
		paint.setColor(TelmeLix.CURRENT_BACKGROUND);

		paint.setAlpha(255);

		previousScale = scale;

	}

	public void setMaskDiagonal(float scale) {
		// Draws into a 2*width bitmap the quadrilateral (0,0), (width,height), (2*width,height),
		// (2*width,0). Everything to the right of the line from the top-left corner to (width,
		// height) is covered.
		if (width > 0 && height > 0) {


			mask = Bitmap.createBitmap(width * 2, height, Bitmap.Config.ARGB_4444);
			canvas = new Canvas(mask);
			maskPaint = new Paint();
			maskPaint.setColor(TelmeLix.CURRENT_BACKGROUND);

			maskPaint.setAlpha(255);

			maskPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			maskPaint.setStyle(Style.FILL_AND_STROKE);

			pomeraj = setPomeraj(scale);
			if (pomeraj != 0) {
				// The gradient starts at the diagonal's midpoint (width/2, height/2) and runs
				// along (pomeraj, -pomeraj*width/height). This direction is perpendicular to the
				// edge direction (width, height), since pomeraj*width -
				// pomeraj*width/height*height = 0, so the fade is measured straight out from the
				// edge.
				shader = new LinearGradient(width / 2, height / 2, width / 2 + pomeraj, height / 2 - pomeraj * width / height, TelmeLix.CURRENT_BACKGROUND & 0x00ffffff,
						(TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 0x01000000, TileMode.CLAMP);
				maskPaint.setShader(shader);
			}

			path = new Path();
			path.moveTo(0, 0);
			path.lineTo(width, height);
			path.lineTo(width * 2, height);
			path.lineTo(width * 2, 0);
			path.lineTo(0, 0);

			canvas.drawPath(path, maskPaint);

			previousScale = scale;
		}
	}

	public void setMaskAntiDiagonal(float scale) {
		if (width > 0 && height > 0) {

			mask = Bitmap.createBitmap(width * 2, height, Bitmap.Config.ARGB_4444);
			canvas = new Canvas(mask);
			maskPaint = new Paint();
			maskPaint.setColor(TelmeLix.CURRENT_BACKGROUND);

			maskPaint.setAlpha(255);

			maskPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			maskPaint.setStyle(Style.FILL_AND_STROKE);

			pomeraj = setPomeraj(scale);
			if (pomeraj != 0) {
				// Direction (pomeraj, pomeraj*width/height) is perpendicular to the edge direction
				// (width, -height), and it again starts at the edge's midpoint.
				shader = new LinearGradient(width / 2, height / 2, width / 2 + pomeraj, height / 2 + pomeraj * width / height, TelmeLix.CURRENT_BACKGROUND & 0x00ffffff,
						(TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 0x01000000, TileMode.CLAMP);
				maskPaint.setShader(shader);
			}

			path = new Path();

			// The filled side lies right of the line from the bottom-left corner to (width, 0).
			path.moveTo(0, height);
			path.lineTo(width, 0);
			path.lineTo(width * 2, 0);
			path.lineTo(width * 2, height);
			path.lineTo(0, height);

			canvas.drawPath(path, maskPaint);

			previousScale = scale;
		}
	}

	public void setMaskRomboids(float scale) {
		if (width > 0 && height > 0) {

			mask = Bitmap.createBitmap(width * 3, height * 3, Bitmap.Config.ARGB_4444);
			canvas = new Canvas(mask);
			maskPaint = new Paint();
			maskPaint.setColor(TelmeLix.CURRENT_BACKGROUND);

			maskPaint.setAlpha(255);

			maskPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			maskPaint.setStyle(Style.FILL_AND_STROKE);

			// postavim granicnike scale vrijednosti
			double stepScale = scale;
			if (scale > 2)
				stepScale = 2;
			else if (scale < 0.4)
				stepScale = 0.4;

			// The cell size is a third of widthForStep times the clamped scale, truncated to int.
			// Width 900 at scale 1 gives step 300 and borderI = 2700 / 300 = 9 cells per row. Step
			// must be at least 1, because a zero step makes the integer division below throw
			// ArithmeticException.
			step = (int) (widthForStep * stepScale / 3);

			// Tested on the raw scale rather than the clamped stepScale.
			if (scale <= minScale || scale >= maxScale)
				isOverscale = true;

			path = new Path();
			borderI = width * 3 / step;
			borderJ = height * 3 / step;
			for (int i = 0; i < borderI; i++) {
				for (int j = 0; j < borderJ; j++) {

					// Each diamond joins the midpoints of its cell's four edges, so neighbouring
					// diamonds touch at their corners.
					path.moveTo(step * i + step / 2, step * j);
					path.lineTo(step * i, step * j + step / 2);
					path.lineTo(step * i + step / 2, step * j + step);
					path.lineTo(step * i + step, step * j + step / 2);
					path.lineTo(step * i + step / 2, step * j);

					canvas.drawPath(path, maskPaint);
					// reset empties the path, so each drawPath draws only the current cell instead
					// of every earlier diamond again.
					path.reset();
				}
			}
			lastStep = step;
		}
	}

	public void setMaskChessTable(float scale) {
		if (width > 0 && height > 0) {

			mask = Bitmap.createBitmap(width * 3, height * 3, Bitmap.Config.ARGB_4444);
			canvas = new Canvas(mask);
			maskPaint = new Paint();
			maskPaint.setColor(TelmeLix.CURRENT_BACKGROUND);

			maskPaint.setAlpha(255);

			maskPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			maskPaint.setStyle(Style.FILL_AND_STROKE);

			// postavim granicnike scale vrijednosti
			double stepScale = scale;
			if (scale > 2)
				stepScale = 2;
			else if (scale < 0.4)
				stepScale = 0.4;

			step = (int) (widthForStep * stepScale / 3);

			if (scale <= minScale || scale >= maxScale)
				isOverscale = true;

			path = new Path();
			borderI = width * 3 / step;
			borderJ = height * 3 / step;
			boolean firstColor = true;
			for (int i = 0; i < borderI; i++) {
				// firstColor starts false in even columns and true in odd ones, and each inner
				// iteration flips it, so cell (i, j) is filled exactly when i + j is odd. Column 0
				// fills rows 1, 3, 5 and so on; column 1 fills rows 0, 2, 4 and so on.
				if (i % 2 == 1)
					firstColor = true;
				else
					firstColor = false;
				for (int j = 0; j < borderJ; j++) {
					if (!firstColor) {
						firstColor = true;
						continue;
					}
					firstColor = false;
					path.moveTo(step * i, step * j);
					path.lineTo(step * i, step * j + step);
					path.lineTo(step * i + step, step * j + step);
					path.lineTo(step * i + step, step * j);
					path.lineTo(step * i, step * j);

					canvas.drawPath(path, maskPaint);
					path.reset();
				}
			}
		}
	}

	public void setMaskTriangles(float scale) {
		if (width > 0 && height > 0) {

			mask = Bitmap.createBitmap(width * 3, height * 3, Bitmap.Config.ARGB_4444);
			canvas = new Canvas(mask);
			maskPaint = new Paint();
			maskPaint.setColor(TelmeLix.CURRENT_BACKGROUND);

			maskPaint.setAlpha(255);

			maskPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			maskPaint.setStyle(Style.FILL_AND_STROKE);

			// postavim granicnike scale vrijednosti
			double stepScale = scale;
			if (scale > 2)
				stepScale = 2;
			else if (scale < 0.4)
				stepScale = 0.4;

			step = (int) (widthForStep * stepScale / 3);

			if (scale <= minScale || scale >= maxScale)
				isOverscale = true;
			// mid shifts alternate rows by half a cell, starting with the first row shifted.
			int mid = step / 2;

			path = new Path();
			borderI = width * 3 / step;
			borderJ = height * 3 / step;
			for (int j = 0; j < borderJ; j++) {
				// One extra column covers the half-cell gap that the shifted rows leave at the
				// right edge.
				for (int i = 0; i < borderI + 1; i++) {

					// Upward triangle with its apex at the top of the cell and a base one step
					// wide centred under it, so adjacent triangles share base corners.
					path.moveTo(step * i + mid, step * j);
					path.lineTo(step * i - step / 2 + mid, step * j + step);
					path.lineTo(step * i + step / 2 + mid, step * j + step);
					path.lineTo(step * i + mid, step * j);

					canvas.drawPath(path, maskPaint);
					path.reset();
				}
				if (mid == 0)
					mid = step / 2;
				else
					mid = 0;
			}
		}
	}

	public Bitmap setMaskCircles(float scale) {
		if (width > 0 && height > 0) {
			// A 2x bitmap centred at (width, height), so the centre can be dragged anywhere in the
			// view.
			mask = Bitmap.createBitmap(width * 2, height * 2, Bitmap.Config.ARGB_4444);
			canvas = new Canvas(mask);
			maskPaint = new Paint();
			maskPaint.setColor(TelmeLix.CURRENT_BACKGROUND);

			maskPaint.setAlpha(255);

			maskPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			maskPaint.setStrokeJoin(Join.ROUND);
			maskPaint.setStrokeCap(Cap.ROUND);

			// postavim granicnike scale vrijednosti
			double stepScale = scale;
			if (scale > 1.8f)
				stepScale = 1.8f;
			else if (scale < 0.4)
				stepScale = 0.4;

			// Step is a fifth of widthForStep at the clamped scale (0.4..1.8). Width 1000 at scale
			// 1 gives step 200, a filled disc reaching radius 150, and strokes 100 wide at radii
			// 300, 500 and so on. The filled rings therefore span 250..350, 450..550 and so on,
			// with 100 px gaps, and borderI = 2000 / 200 = 10 rings.
			step = (int) (widthForStep * stepScale / 5);

			if (scale <= minScale || scale >= maxScale)
				isOverscale = true;

			maskPaint.setStrokeWidth(step / 2);
			borderI = width * 2 / step;

			maskPaint.setStyle(Style.FILL_AND_STROKE);
			canvas.drawCircle(width, height, step / 2, maskPaint);

			maskPaint.setStyle(Style.STROKE);
			for (int i = 0; i < borderI; i++) {
				canvas.drawCircle(width, height, i * step + step / 2, maskPaint);
			}
			// Also returns the bitmap. When the size is not positive it returns null and mask
			// keeps its previous value, which is null after changeMask.
			return mask;
		}
		return null;
	}

	public void setMaskZebraDiagonal(float scale) {
		if (width > 0 && height > 0) {

			mask = Bitmap.createBitmap(width * 3, height, Bitmap.Config.ARGB_4444);
			canvas = new Canvas(mask);
			maskPaint = new Paint();
			maskPaint.setColor(TelmeLix.CURRENT_BACKGROUND);

			maskPaint.setAlpha(255);

			maskPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			maskPaint.setStyle(Style.FILL_AND_STROKE);

			// postavim granicnike scale vrijednosti
			double stepScale = scale;
			if (scale > 2)
				stepScale = 2;
			else if (scale < 0.4)
				stepScale = 0.4;

			step = (int) (widthForStep * stepScale / 3);

			if (scale <= minScale || scale >= maxScale)
				isOverscale = true;

			path = new Path();
			borderI = width * 3 / step;
			// Each stripe is a parallelogram half a step wide, slanting right by width over the
			// full height. Starting at -borderI/3 lets stripes that begin left of the bitmap still
			// cover its lower-left part; width 900 at scale 1 gives step 300 and i running from -3
			// to 8.
			for (int i = (int) (-borderI / 3f); i < borderI; i++) {

				path.moveTo(step * i, 0);
				path.lineTo(step * i + width, height);
				path.lineTo(step * i + width + step / 2, height);
				path.lineTo(step * i + step / 2, 0);

				canvas.drawPath(path, maskPaint);
				path.reset();
			}
		}
	}

	public void setMaskZebraAntiDiagonal(float scale) {
		if (width > 0 && height > 0) {

			mask = Bitmap.createBitmap(width * 3, height, Bitmap.Config.ARGB_4444);
			canvas = new Canvas(mask);
			maskPaint = new Paint();
			maskPaint.setColor(TelmeLix.CURRENT_BACKGROUND);

			maskPaint.setAlpha(255);

			maskPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			maskPaint.setStyle(Style.FILL_AND_STROKE);

			// postavim granicnike scale vrijednosti
			double stepScale = scale;
			if (scale > 2)
				stepScale = 2;
			else if (scale < 0.4)
				stepScale = 0.4;

			step = (int) (widthForStep * stepScale / 3);

			if (scale <= minScale || scale >= maxScale)
				isOverscale = true;

			path = new Path();
			borderI = width * 3 / step;
			// These stripes slant left, so the loop runs a third past borderI (to i < 12 for step
			// 300 and width 900) to fill the lower-right part.
			for (int i = 0; i < borderI + borderI / 3f; i++) {

				path.moveTo(step * i, 0);
				path.lineTo(step * i - width, height);
				path.lineTo(step * i - width + step / 2, height);
				path.lineTo(step * i + step / 2, 0);

				canvas.drawPath(path, maskPaint);
				path.reset();
			}
		}
	}

	public void setMaskLinesHor(float scale) {
		if (width > 0 && height > 0) {
			mask = Bitmap.createBitmap(width, height * 3, Bitmap.Config.ARGB_4444);
			canvas = new Canvas(mask);
			maskPaint = new Paint();
			maskPaint.setColor(TelmeLix.CURRENT_BACKGROUND);

			maskPaint.setAlpha(255);

			maskPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			maskPaint.setStyle(Style.FILL_AND_STROKE);

			// postavim granicnike scale vrijednosti
			double stepScale = scale;
			if (scale > 2)
				stepScale = 2;
			else if (scale < 0.4)
				stepScale = 0.4;

			step = (int) (widthForStep * stepScale / 3);

			if (scale <= minScale || scale >= maxScale)
				isOverscale = true;

			path = new Path();
			// Bands half a step tall repeat every step down the 3*height bitmap; borderI counts
			// them along the height, but step still comes from widthForStep.
			borderI = height * 3 / step;
			for (int i = 0; i < borderI; i++) {

				path.moveTo(0, step * i);
				path.lineTo(0, step * i + step / 2);
				path.lineTo(width, step * i + step / 2);
				path.lineTo(width, step * i);
				path.lineTo(0, step * i);

				canvas.drawPath(path, maskPaint);
				path.reset();
			}
		}
	}

	public void setMaskLinesVer(float scale) {
		if (width > 0 && height > 0) {
			mask = Bitmap.createBitmap(width * 3, height, Bitmap.Config.ARGB_4444);
			canvas = new Canvas(mask);
			maskPaint = new Paint();
			maskPaint.setColor(TelmeLix.CURRENT_BACKGROUND);

			maskPaint.setAlpha(255);

			maskPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			maskPaint.setStyle(Style.FILL_AND_STROKE);

			// postavim granicnike scale vrijednosti
			double stepScale = scale;
			if (scale > 2)
				stepScale = 2;
			else if (scale < 0.4)
				stepScale = 0.4;

			step = (int) (widthForStep * stepScale / 3);

			if (scale <= minScale || scale >= maxScale)
				isOverscale = true;

			path = new Path();
			// The same bands drawn as vertical strips across a 3*width bitmap.
			borderI = width * 3 / step;
			for (int i = 0; i < borderI; i++) {

				path.moveTo(step * i, 0);
				path.lineTo(step * i, height);
				path.lineTo(step * i + step / 2, height);
				path.lineTo(step * i + step / 2, 0);
				path.lineTo(step * i, 0);

				canvas.drawPath(path, maskPaint);
				path.reset();
			}
		}
	}

	public void setMaskRectVert(float scale) {
		if (width > 0 && height > 0) {

			mask = Bitmap.createBitmap(width * 3, height * 2, Bitmap.Config.ARGB_4444);
			canvas = new Canvas(mask);
			maskPaint = new Paint();
			maskPaint.setColor(TelmeLix.CURRENT_BACKGROUND);

			maskPaint.setAlpha(255);

			maskPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			maskPaint.setStyle(Style.FILL_AND_STROKE);

			path = new Path();

			// postavim granicnike scale vrijednosti
			double stepScale = scale;
			if (scale > 2)
				stepScale = 2;
			else if (scale < 0.4)
				stepScale = 0.4;

			// Step here is a sixth of heightForStep, so height 1200 at scale 1 gives 200.
			step = (int) (heightForStep * stepScale / 6);

			if (scale <= minScale || scale >= maxScale)
				isOverscale = true;

			borderI = width * 3 / step;
			int i, skip = 1;

			for (i = 0; i < borderI; i++) {
				int offset;
				// skip alternates the column offset between height and 0, so the columns fill the
				// lower and upper halves of the 2*height bitmap in turn, starting with the lower
				// half.
				if (skip != 0) {
					offset = height;
					skip = 0;
				} else {
					offset = 0;
					skip = 1;
				}

				path.moveTo(step * i, offset);
				path.lineTo(step * i, height + offset);
				path.lineTo(step * i + step, height + offset);
				path.lineTo(step * i + step, offset);
				path.lineTo(step * i, offset);

				canvas.drawPath(path, maskPaint);
				path.reset();
			}
		}
	}

	public void setMaskRectHor(float scale) {
		if (width > 0 && height > 0) {

			mask = Bitmap.createBitmap(width * 2, height * 3, Bitmap.Config.ARGB_4444);
			canvas = new Canvas(mask);
			maskPaint = new Paint();
			maskPaint.setColor(TelmeLix.CURRENT_BACKGROUND);

			maskPaint.setAlpha(255);

			maskPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			maskPaint.setStyle(Style.FILL_AND_STROKE);

			path = new Path();

			// postavim granicnike scale vrijednosti
			double stepScale = scale;
			if (scale > 2)
				stepScale = 2;
			else if (scale < 0.4)
				stepScale = 0.4;

			step = (int) (heightForStep * stepScale / 6);

			if (scale <= minScale || scale >= maxScale)
				isOverscale = true;

			borderI = height * 3 / step;
			int i, skip = 1;

			for (i = 0; i < borderI; i++) {
				int offset;
				// Rows alternate between the right half (offset width) and the left half of the
				// 2*width bitmap, starting with the right half.
				if (skip != 0) {
					offset = width;
					skip = 0;
				} else {
					offset = 0;
					skip = 1;
				}

				path.moveTo(offset, step * i);
				path.lineTo(offset, step * i + step);
				path.lineTo(width + offset, step * i + step);
				path.lineTo(width + offset, step * i);
				path.lineTo(offset, step * i);

				canvas.drawPath(path, maskPaint);
				path.reset();
			}
		}
	}

	public void setMaskLineVert(float scale) {
		if (width > 0 && height > 0) {
			// View-sized bitmap. Scale is used unclamped, so the band is width/2*scale wide and
			// centred at width/2.
			mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
			canvas = new Canvas(mask);
			maskPaint = new Paint();
			maskPaint.setColor(TelmeLix.CURRENT_BACKGROUND);

			maskPaint.setAlpha(255);

			maskPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

			if (scale <= minScale || scale >= maxScale)
				isOverscale = true;

			// The left half fades in from its outer edge at width/2 - width/4*scale to full alpha
			// at width/2 - width/8*scale, clamped opaque inward. Width 800 at scale 1 gives a band
			// of 200..600, fading over 200..300 and, mirrored, over 500..600. width/4 is integer
			// division done before the multiply.
			shader = new LinearGradient(width / 2 - width / 4 * scale, height / 2, width / 2 - width / 8 * scale, height / 2, (TelmeLix.CURRENT_BACKGROUND & 0x00ffffff),
					(TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 0x01000000, TileMode.CLAMP);
			maskPaint.setShader(shader);

			maskPaint.setStyle(Style.FILL_AND_STROKE);

			path = new Path();
			path.moveTo(width / 2 - width / 4 * scale, 0);
			path.lineTo(width / 2 - width / 4 * scale, height);
			path.lineTo(width / 2, height);
			path.lineTo(width / 2, 0);

			canvas.drawPath(path, maskPaint);

			// The second gradient mirrors the first for the right half.
			shader = new LinearGradient(width / 2 + width / 4 * scale, height / 2, width / 2 + width / 8 * scale, height / 2, (TelmeLix.CURRENT_BACKGROUND & 0x00ffffff),
					(TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 0x01000000, TileMode.CLAMP);
			maskPaint.setShader(shader);

			path.reset();
			path.moveTo((width / 2), 0);
			path.lineTo((width / 2), height);
			path.lineTo(width / 2 + width / 4 * scale, height);
			path.lineTo(width / 2 + width / 4 * scale, 0);

			canvas.drawPath(path, maskPaint);
		}
	}

	public void setMaskLineHor(float scale) {
		if (width > 0 && height > 0) {
			mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
			canvas = new Canvas(mask);
			maskPaint = new Paint();
			maskPaint.setColor(TelmeLix.CURRENT_BACKGROUND);

			maskPaint.setAlpha(255);

			maskPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

			maskPaint.setStyle(Style.FILL_AND_STROKE);

			if (scale <= minScale || scale >= maxScale)
				isOverscale = true;

			// The same construction rotated: a horizontal band height/2*scale tall, fading in at
			// its top and bottom edges.
			shader = new LinearGradient(width / 2, height / 2 - height / 4 * scale, width / 2, height / 2 - height / 8 * scale, (TelmeLix.CURRENT_BACKGROUND & 0x00ffffff),
					(TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 0x01000000, TileMode.CLAMP);
			maskPaint.setShader(shader);

			maskPaint.setStyle(Style.FILL_AND_STROKE);

			path = new Path();
			path.moveTo(0, height / 2 - height / 4 * scale);
			path.lineTo(width, height / 2 - height / 4 * scale);
			path.lineTo(width, height / 2);
			path.lineTo(0, height / 2);

			canvas.drawPath(path, maskPaint);

			shader = new LinearGradient(width / 2, height / 2 + height / 4 * scale, width / 2, height / 2 + height / 8 * scale, (TelmeLix.CURRENT_BACKGROUND & 0x00ffffff),
					(TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 0x01000000, TileMode.CLAMP);
			maskPaint.setShader(shader);

			path.reset();
			path.moveTo(0, height / 2);
			path.lineTo(width, height / 2);
			path.lineTo(width, height / 2 + height / 4 * scale);
			path.lineTo(0, height / 2 + height / 4 * scale);

			canvas.drawPath(path, maskPaint);
		}
	}

	public void setMaskRomb(float scale) {
		if (width > 0 && height > 0) {
			mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
			canvas = new Canvas(mask);
			maskPaint = new Paint();

			maskPaint.setColor(TelmeLix.CURRENT_BACKGROUND);

			maskPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			maskPaint.setStyle(Style.FILL_AND_STROKE);
			maskPaint.setAlpha(255);

			// Scale is clamped to 0..2; the diamond's half-diagonals are width/4*scale and
			// height/4*scale.
			if (scale > 2)
				scale = 2;
			else if (scale < 0)
				scale = 0;

			if (scale <= minScale || scale >= maxScale)
				isOverscale = true;

			// Each quarter triangle gets a gradient from the midpoint of its outer edge (offset
			// width/8*scale and height/8*scale from the centre) to halfway toward the centre. Each
			// edge therefore fades in while the interior stays opaque.
			shader = new LinearGradient(width / 2 - width / 8 * scale, height / 2 - height / 8 * scale, width / 2 - width / 16 * scale, height / 2 - height / 16 * scale,
					(TelmeLix.CURRENT_BACKGROUND & 0x00ffffff), (TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 0x01000000, TileMode.CLAMP);
			maskPaint.setShader(shader);

			path = new Path();
			// Upper-left quarter; the following triangles are lower-left, lower-right and
			// upper-right, each sharing the centre vertex.
			path.moveTo(width / 2, height / 2 - height / 4 * scale);
			path.lineTo(width / 2 - width / 4 * scale, height / 2);
			path.lineTo(width / 2, height / 2);

			canvas.drawPath(path, maskPaint);

			path.reset();

			shader = new LinearGradient(width / 2 - width / 8 * scale, height / 2 + height / 8 * scale, width / 2 - width / 16 * scale, height / 2 + height / 16 * scale,
					(TelmeLix.CURRENT_BACKGROUND & 0x00ffffff), (TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 0x01000000, TileMode.CLAMP);
			maskPaint.setShader(shader);

			path.moveTo(width / 2 - width / 4 * scale, height / 2);
			path.lineTo(width / 2, height / 2 + height / 4 * scale);
			path.lineTo(width / 2, height / 2);

			canvas.drawPath(path, maskPaint);

			path.reset();

			shader = new LinearGradient(width / 2 + width / 8 * scale, height / 2 + height / 8 * scale, width / 2 + width / 16 * scale, height / 2 + height / 16 * scale,
					(TelmeLix.CURRENT_BACKGROUND & 0x00ffffff), (TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 0x01000000, TileMode.CLAMP);
			maskPaint.setShader(shader);

			path.moveTo(width / 2, height / 2 + height / 4 * scale);
			path.lineTo(width / 2 + width / 4 * scale, height / 2);
			path.lineTo(width / 2, height / 2);

			canvas.drawPath(path, maskPaint);

			path.reset();

			shader = new LinearGradient(width / 2 + width / 8 * scale, height / 2 - height / 8 * scale, width / 2 + width / 16 * scale, height / 2 - height / 16 * scale,
					(TelmeLix.CURRENT_BACKGROUND & 0x00ffffff), (TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 0x01000000, TileMode.CLAMP);
			maskPaint.setShader(shader);

			path.moveTo(width / 2 + width / 4 * scale, height / 2);
			path.lineTo(width / 2, height / 2 - height / 4 * scale);
			path.lineTo(width / 2, height / 2);

			canvas.drawPath(path, maskPaint);

			path.reset();
		}
	}

	public void setMaskCircle(float scale) {
		if (width > 0 && height > 0) {
			mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
			canvas = new Canvas(mask);
			maskPaint = new Paint();
			maskPaint.setColor(TelmeLix.CURRENT_BACKGROUND);

			maskPaint.setAlpha(255);

			if (scale > 2)
				scale = 2;
			else if (scale < 0)
				scale = 0;

			if (scale <= minScale || scale >= maxScale)
				isOverscale = true;

			// The gradient radius is min(width, height)/2*scale. The stops keep full alpha from
			// the centre to half that radius, fade to alpha 0 at the full radius, and MIRROR
			// repeats them beyond it. The disc drawn has radius width/4*scale: with width 800,
			// height 1200 and scale 1 the gradient radius is 400 and the disc radius 200, the end
			// of the opaque span.
			radialGradient = new RadialGradient(width / 2, height / 2, Math.min(width, height) / 2 * scale, new int[] { (TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 0x01000000,
					(TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 0x01000000, TelmeLix.CURRENT_BACKGROUND & 0x00ffffff }, new float[] { 0, 0.5f, 1 }, TileMode.MIRROR);
			maskPaint.setShader(radialGradient);
			maskPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			maskPaint.setStyle(Style.FILL_AND_STROKE);

			canvas.drawCircle(width / 2, height / 2, width / 4 * scale, maskPaint);
		}
	}

	public void setMaskSqare(float scale) {
		if (width > 0 && height > 0) {

			mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
			canvas = new Canvas(mask);
			maskPaint = new Paint();
			maskPaint.setColor(TelmeLix.CURRENT_BACKGROUND);

			maskPaint.setAlpha(255);

			if (scale > 2)
				scale = 2;
			else if (scale < 0)
				scale = 0;

			if (scale <= minScale || scale >= maxScale)
				isOverscale = true;

			// Four triangles, one from each edge to the centre, form a rectangle width/2*scale by
			// height/2*scale. Each triangle gets a gradient across its own edge that fades in over
			// an eighth of width or height times scale.
			shader = new LinearGradient(width / 2 - width / 4 * scale, height / 2, width / 2 - width / 8 * scale, height / 2, (TelmeLix.CURRENT_BACKGROUND & 0x00ffffff),
					(TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 0x01000000, TileMode.CLAMP);
			maskPaint.setShader(shader);

			path = new Path();
			path.moveTo(width / 2 - width / 4 * scale, height / 2 - height / 4 * scale);
			path.lineTo(width / 2 - width / 4 * scale, height / 2 + height / 4 * scale);
			path.lineTo(width / 2, height / 2);

			canvas.drawPath(path, maskPaint);

			path.reset();

			shader = new LinearGradient(width / 2, height / 2 + height / 4 * scale, width / 2, height / 2 + height / 8 * scale, (TelmeLix.CURRENT_BACKGROUND & 0x00ffffff),
					(TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 0x01000000, TileMode.CLAMP);
			maskPaint.setShader(shader);

			path.moveTo(width / 2 - width / 4 * scale, height / 2 + height / 4 * scale);
			path.lineTo(width / 2 + width / 4 * scale, height / 2 + height / 4 * scale);
			path.lineTo(width / 2, height / 2);

			canvas.drawPath(path, maskPaint);

			path.reset();

			shader = new LinearGradient(width / 2 + width / 4 * scale, height / 2, width / 2 + width / 8 * scale, height / 2, (TelmeLix.CURRENT_BACKGROUND & 0x00ffffff),
					(TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 0x01000000, TileMode.CLAMP);
			maskPaint.setShader(shader);

			path.moveTo(width / 2 + width / 4 * scale, height / 2 + height / 4 * scale);
			path.lineTo(width / 2 + width / 4 * scale, height / 2 - height / 4 * scale);
			path.lineTo(width / 2, height / 2);

			canvas.drawPath(path, maskPaint);

			path.reset();

			shader = new LinearGradient(width / 2, height / 2 - height / 4 * scale, width / 2, height / 2 - height / 8 * scale, (TelmeLix.CURRENT_BACKGROUND & 0x00ffffff),
					(TelmeLix.CURRENT_BACKGROUND & 0x00ffffff) - 0x01000000, TileMode.CLAMP);
			maskPaint.setShader(shader);

			path.moveTo(width / 2 + width / 4 * scale, height / 2 - height / 4 * scale);
			path.lineTo(width / 2 - width / 4 * scale, height / 2 - height / 4 * scale);
			path.lineTo(width / 2, height / 2);

			canvas.drawPath(path, maskPaint);

			path.reset();

		}
	}

	public void setMaskOpacity(float scale) {
		if (width > 0 && height > 0) {

			mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
			canvas = new Canvas(mask);
			maskPaint = new Paint();
			maskPaint.setColor(TelmeLix.CURRENT_BACKGROUND);

			// Alpha ramps linearly with scale: it is 0 below 0.5, (int)(0.5*255) = 127 at 1.0, and
			// 255 at 1.5 and above.
			maskPaint.setAlpha(scale > 1.5 ? 255 : (int) ((scale < 0.5 ? 0 : (scale - 0.5)) * 255));

			if (scale <= minScale || scale >= maxScale)
				isOverscale = true;

			maskPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			maskPaint.setStyle(Style.FILL_AND_STROKE);

			canvas.drawRect(0, 0, width, height, maskPaint);
		}
	}

	public void onStop() {
		// After this, paint is null, so any path into setMaskHorVer throws NullPointerException;
		// the other setMask methods create their own Paint.
		if (mask != null) {
			mask.recycle();
			mask = null;
		}
		paint = null;
		path = null;
		maskPaint = null;
	}
}
