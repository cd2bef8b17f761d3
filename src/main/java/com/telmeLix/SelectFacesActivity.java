/*
 * Lets the user place face shapes over the first chosen photo, then hands the cropped faces to the
 * swap screen. onCreate decodes a downsampled bitmap of the first URI from the intent. The first
 * onWindowFocusChanged rotates it by EXIF data, fits the container to it and gives it to FaceArea.
 * The click listener adds or removes shapes; with two or more, getAllCroppedFaces masks the photo
 * per shape, stores crops and FaceProperties in the FaceSwap singleton, reorders them so faces
 * move to other slots, and SwapFacesActivity starts. stopSelf frees the bitmaps once, when the
 * activity is finishing.
 */
package com.telmeLix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telmeLix.customComponents.DoubleTapRelativeLayout;
import com.telmeLix.customComponents.FaceArea;
import com.telmeLix.galleries.FaceSwapGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.faceSwap.FaceProperties;
import com.telmeLix.helpers.faceSwap.FaceSwap;
import com.telmeLix.models.Constants;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Collections;

public class SelectFacesActivity extends Activity {
	public ImageView back, next, addFace, deleteFace;

	LinearLayout footer;
	DoubleTapRelativeLayout container;
	Bitmap bitmap;
	FaceArea faceArea;
	/**
	 * Layout setup waits for the first window focus because the container only has a measured size
	 * after layout; this flag keeps it from running again.
	 */
	boolean firstIn = true;
	FaceArea.Img image;
	/**
	 * Density-based factor from setScale, used to size the decoded photo.
	 */
	float scale;
	public Uri[] allUris;
	/**
	 * With SRC_ATOP the photo drawn after a mask keeps the mask's alpha, so photo pixels appear
	 * only where the mask is opaque.
	 */
	Xfermode srcAtop = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
	Xfermode dstAtop = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);

	Canvas canvas;
	Paint paint;
	Matrix matrix2;
	RelativeLayout adView;
	AdView admobView;
	/**
	 * Stops a fast second press of next from starting SwapFacesActivity twice; onResume clears it.
	 */
	boolean alreadyClicked = false;
	/**
	 * The "at least two faces" toast is shown on the first short press only, because the flag is
	 * cleared whether or not the toast appeared.
	 */
	boolean showToast = true;

	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				TelmeLix.isStartedFromEditor = false;
				TelmeLix.resetToDefaults();
				Intent intent = new Intent(SelectFacesActivity.this, FaceSwapGallery.class);
				intent.putExtra("startNewActivity", true);
				NewMainActivity.CURRENT_MAX_SELECT = 1;
				TelmeLix.isBackFromFaceSelect = true;
				startActivity(intent);
				finish();
				break;
			case R.id.next:
				// While FaceArea is zoomed, next is routed to doubleTapped instead of proceeding,
				// so a further press is needed to continue.
				if(faceArea.isZoomed){
					faceArea.doubleTapped();
				}else{
					if (faceArea.getNumOfImages() >= 2) {
						if(!alreadyClicked){
						alreadyClicked = true;
						getAllCroppedFaces();
						intent = new Intent(SelectFacesActivity.this, SwapFacesActivity.class);
						startActivity(intent);
						// Stores this activity in the app singleton so later screens can reach it.
						TelmeLix.getInstance().mSelectFacesActivity = SelectFacesActivity.this; 
							
						}
						
					} else {
						if(showToast)
					Toast.makeText(SelectFacesActivity.this, getString(R.string.min2FacesMessage),
						Toast.LENGTH_SHORT).show();
						showToast = false;
					}
				}

				break;
				
			case R.id.addFace:
				// The new shape uses the drawable named "face_select", looked up by name at
				// runtime.
				faceArea.addImage(
						BitmapFactory.decodeResource(
								getResources(),
								getResources().getIdentifier(
										"face_select",
										"drawable",
										getPackageName())), null);
						// Next is drawn fully opaque (255) with two or more shapes and half
						// transparent (127) otherwise, matching the check in the next handler.
						if (faceArea.getNumOfImages() >= 2)
							next.setAlpha(255);
						else
							next.setAlpha(127);
						break;
			case R.id.deleteFace:
				faceArea.removeSelected();
				faceArea.invalidate();
				if (faceArea.getNumOfImages() >= 2)
					next.setAlpha(255);
				else
					next.setAlpha(127);
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_faces);
		adView = (RelativeLayout) findViewById(R.id.adView);
		addBanner();
		setScale();
		init();
		String[] split = getIntent().getStringArrayExtra(
				"all_uris_string");

		// Without the extra, allUris and bitmap stay null.
		if (split != null) {
			allUris = new Uri[split.length];
			for (int i = 0; i < split.length; i++) {
				allUris[i] = Uri.parse(split[i]);
			}

			// Only the first URI is decoded, at a target of 125 * scale pixels rounded, e.g. scale
			// 3 gives 375.
			bitmap = ImageHelper.decodeSampledBitmapFromUri(SelectFacesActivity.this,
					allUris[0], (int) (125 * scale + 0.5f),
					(int) (125 * scale + 0.5f));

		}

	}

	public void addBanner() {
		// The banner is built only when enabled in resources, the container exists and an ad unit
		// id is set.
		if (getResources().getBoolean(R.bool.banner_select_faces)
				&& adView != null
				&& getString(R.string.adMob_banner).length() > 0) {
			final AVLoadingIndicatorView progressBar = new AVLoadingIndicatorView(this);
			progressBar.setIndicatorColor(Color.parseColor("#119BFA"));
			progressBar.setIndicator("BallPulseIndicator");
			
			adView.setBackgroundColor(Color.BLACK);
			// A height cached from an earlier load pre-sizes the container so the screen does not
			// jump when the ad arrives.
			if(Constants.BANNER_SIZE > 0){
				ViewGroup.LayoutParams lp = adView.getLayoutParams();
				lp.height = Constants.BANNER_SIZE;
				adView.setLayoutParams(lp);
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(ImageHelper.convertDpToPixel(30, this)), (int)(ImageHelper.convertDpToPixel(30, this)));
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			adView.addView(progressBar, params);
			adView.setPadding(0, (int)(ImageHelper.convertDpToPixel(15, this)), 0, (int)(ImageHelper.convertDpToPixel(15, this)));
			admobView = new AdView(this);
			admobView.setVisibility(View.INVISIBLE);
			admobView.setAdListener(new AdListener() {

				@Override
				public void onAdClicked() {
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
				}

				@Override
				public void onAdLeftApplication() {
				}

				@Override
				public void onAdOpened() {
				}

				@Override
				public void onAdClosed() {
				}

				@Override
				public void onAdLoaded() {
					if (adView != null && admobView != null) {
						// The listener is dropped so this setup runs for the first loaded ad only.
						admobView.setAdListener(null);
						ViewGroup.LayoutParams lp = adView.getLayoutParams();
						lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						adView.setLayoutParams(lp);
						// When no height is cached yet, the first laid-out height is stored in
						// BANNER_SIZE; the layout listener removes itself so it stores once.
						if (Constants.BANNER_SIZE == 0) {
							ViewTreeObserver vto = adView.getViewTreeObserver();
							if (vto.isAlive()) {
								vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
									@Override
									public void onGlobalLayout() {
										if (adView != null) {
											adView.getViewTreeObserver()
													.removeOnGlobalLayoutListener(
															this);

											Constants.BANNER_SIZE = adView
													.getHeight();
										}
									}
								});
							}
						}
						Handler handler = new Handler();
						// The ad is revealed and the spinner removed after 2000 ms when no height
						// was cached, or 20 ms otherwise, and skipped if the activity is
						// finishing.
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								if(!isFinishing() && admobView != null && adView != null){
									admobView.setVisibility(View.VISIBLE);
									adView.removeView(progressBar);}
								
							}
						}, Constants.BANNER_SIZE == 0 ? 2000 : 20);
						
					}
				}
			});
			admobView.setAdSize(AdSize.SMART_BANNER);
			admobView.setAdUnitId(getString(R.string.adMob_banner));
			AdRequest adRequest = new AdRequest.Builder().build();
			admobView.loadAd(adRequest);
			adView.addView(admobView);
			
			
		}
	}

	/**
	 * Estimates the diagonal in inches from pixels and dpi, and enlarges the density factor on
	 * large screens. Example: 1080x1920 at 480 dpi gives about 2203 / 480 ≈ 4.6 inches, so scale
	 * stays at the density 3; 1600x2560 at 320 dpi gives about 9.4 inches, so density 2 becomes 4.
	 */
	public void setScale() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		double x = 0;
		double y = 0;

		int widthPixels = dm.widthPixels;
		int heightPixels = dm.heightPixels;

		x = widthPixels * widthPixels;
		y = heightPixels * heightPixels;
		double diag = Math.sqrt(x + y);
		double di = dm.densityDpi;

		double screenInches = diag / di;

		scale = dm.density;

		if (screenInches > 9)
			scale *= 2;
		else if (screenInches > 6) {
			scale *= 1.5;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean focus) {
		if (firstIn) {
			bitmap = ExifUtil.rotateBitmap(getApplicationContext(), allUris[0],
					bitmap);
			

			// A failed decode or rotation ends the screen with an error toast.
			if (bitmap == null) {
				Toast.makeText(this, getString(R.string.error_photos),
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			
			// This local scale fits the photo inside the container keeping its aspect. Example:
			// container 1080x1500, photo 375x500 gives min(2.88, 3.0) = 2.88, so the container
			// becomes 1080x1440.
			float scale = (float) container.getWidth() / bitmap.getWidth();
			float scale1 = (float) container.getHeight() / bitmap.getHeight();
			scale = Math.min(scale, scale1);
			
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(bitmap.getWidth() * scale), (int)(bitmap.getHeight() * scale));
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			container.setLayoutParams(layoutParams);
			faceArea.invalidate();
			container.invalidate();
			faceArea.setBitmap(bitmap);
			BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
			faceArea.setBackgroundDrawable(d);
			super.onWindowFocusChanged(focus);
		}
		firstIn = false;
	}

	public void init() {
		container = (DoubleTapRelativeLayout) findViewById(R.id.container);
		faceArea = (FaceArea) findViewById(R.id.faceArea);
		faceArea.setListener(container);
		back = (ImageView) findViewById(R.id.back);
		back.setImageResource(getResources().getIdentifier("back_btn",
				"drawable", getPackageName()));
		back.setOnClickListener(onClick);
		next = (ImageView) findViewById(R.id.next);

		next.setImageResource(getResources().getIdentifier("save_and_continue",
				"drawable", getPackageName()));

		next.setOnClickListener(onClick);
		addFace = (ImageView) findViewById(R.id.addFace);
		addFace.setImageResource(getResources().getIdentifier("icon_add",
				"drawable", getPackageName()));
		addFace.setOnClickListener(onClick);

		deleteFace = (ImageView) findViewById(R.id.deleteFace);
		deleteFace.setImageResource(getResources().getIdentifier("icon_trash",
				"drawable", getPackageName()));
		deleteFace.setOnClickListener(onClick);

		footer = (LinearLayout) findViewById(R.id.footer);
		footer.setBackgroundResource(getResources().getIdentifier(
				"main_footer", "drawable", getPackageName()));
		
		
		
		if(FaceSwap.getInstance().showTutorial){
			((ImageView)findViewById(R.id.tutorial)).setImageResource(getResources().getIdentifier("tutorial_faces1",
					"drawable", getPackageName()));
			
			findViewById(R.id.tutorial).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					v.setVisibility(View.GONE);
				}
			});
			
			FaceSwap.getInstance().showZoomTutorial = true;
		}
	}

	/**
	 * Draws the whole bitmap from the top-left corner, scaled to fit the canvas keeping its
	 * aspect, and returns that factor.
	 */
	public double drawBitmap(Canvas canvas, Paint pPaint) {
		double xAspectRatio = canvas.getWidth();
		xAspectRatio /= bitmap.getWidth();
		double yAspectRatio = canvas.getHeight();
		yAspectRatio /= bitmap.getHeight();
		double aspectRatio = Math.min(xAspectRatio, yAspectRatio);

		int newBitmapWidth = (int) (aspectRatio * bitmap.getWidth());
		int newBitmapHeight = (int) (aspectRatio * bitmap.getHeight());

		Rect rectangle = new Rect(0, 0, newBitmapWidth, newBitmapHeight);
		canvas.drawBitmap(bitmap, null, rectangle, pPaint);

		return aspectRatio;
	}

	/**
	 * Working bitmaps shared by the crop loop and the cleanup methods; getAllCroppedFaces and
	 * stopSelf null them after recycling.
	 */
	Bitmap mask = null;
	Bitmap pomBM = null;
	Bitmap maskForBackgroundOfNextScreen = null;

	public void getAllCroppedFaces() {
		 FaceSwap.getInstance().allFaces.clear();
		 FaceSwap.getInstance().faceProperties.clear();
		 
		 int numberOfFaces = faceArea.getNumOfImages();
		 Log.i("TAG", "Broj lica je " + numberOfFaces);
		 
		 for(int i=0;i<numberOfFaces;i++){
			 
			 // Each iteration fetches the mask for shape i and builds a same-sized ARGB_4444
			 // canvas from it.
			 mask = faceArea.getBitmapMaskForImg(i);
			 
			 pomBM = Bitmap
						.createBitmap(mask.getWidth(),
								mask.getHeight(),
								Bitmap.Config.ARGB_4444);

				canvas = new Canvas(pomBM);

				paint = new Paint();
				matrix2 = new Matrix();
				paint.setFilterBitmap(true);
				paint.setDither(false);

				// The mask is drawn first so its alpha becomes the destination; the photo drawn
				// next with SRC_ATOP is clipped to it.
				canvas.drawBitmap(mask, matrix2, paint);

				paint.setXfermode(this.srcAtop);

				drawBitmap(canvas, this.paint);
				
				// cropOnlyFace gets a mutable copy because pomBM is recycled right after.
				Bitmap croppedFace = faceArea.cropOnlyFace(pomBM.copy(
						pomBM.getConfig(), true), i);
				mask.recycle();
				pomBM.recycle();
				
				// Shapes that yield no crop are skipped, so realPosition is the index in allFaces,
				// not the loop index i.
				if(croppedFace == null)
					continue;
				
				FaceSwap.getInstance().allFaces.add(croppedFace);
				image = faceArea.getImage(i);
				
				FaceProperties face = new FaceProperties(
						image.getWidth(), image.getHeight(), image.getCenterX(),
						image.getCenterY(),image.getScaleX(), image.getScaleY(),
						image.getAngle(), image.getMinX(), image.getMaxX(),
						image.getMinY(), image.getMaxY(), FaceSwap.getInstance().allFaces.size() - 1
						);
				FaceSwap.getInstance().faceProperties.add(face);
		 }
		
		 // Two faces are swapped directly, which always moves both; three or more go to the random
		 // reshuffle.
		 if(FaceSwap.getInstance().faceProperties.size() == 2){
			 Collections.swap(FaceSwap.getInstance().faceProperties, 0, 1);
		 }else if (FaceSwap.getInstance().faceProperties.size() > 2){
			 shuffleElements();
		 }
		 
		 FaceSwap.getInstance().backgroundImage = bitmap;
		 if (mask != null) {
				mask.recycle();
				mask = null;
			}

			if (pomBM != null) {
				pomBM.recycle();
				pomBM = null;
			}
	}
	
	
	// Reshuffles until no face is left at its original position
	private void shuffleElements() {
		Collections.shuffle(FaceSwap.getInstance().faceProperties);
		
		for (int i = 0; i < FaceSwap.getInstance().faceProperties.size(); i++) {
			
				if(FaceSwap.getInstance().faceProperties.get(i).realPosition == i){
					shuffleElements();
				break;
				}
			
		}
	}

	/**
	 * Reads the mask field, so it needs mask to hold a live bitmap when called. With DST_ATOP the
	 * mask stays on top where the photo is drawn, and pixels outside the photo's fitted rectangle
	 * end up transparent.
	 */
	public void setBackgroundBitmapFornextScreen() {
		if (maskForBackgroundOfNextScreen == null) {
			maskForBackgroundOfNextScreen = Bitmap.createBitmap(mask.getWidth(),
					mask.getHeight(), Bitmap.Config.ARGB_4444);
		}

		Canvas tempCanvas = new Canvas(maskForBackgroundOfNextScreen);

		Paint tempPaint = new Paint();
		Matrix matrix2 = new Matrix();
		tempPaint.setFilterBitmap(true);
		tempPaint.setDither(false);

		tempCanvas.drawBitmap(mask, matrix2, tempPaint);

		tempPaint.setXfermode(dstAtop);

		drawBitmap(tempCanvas, tempPaint);
	}

	/**
	 * Same steps as the back button, so both routes reset state and reopen the gallery.
	 */
	@Override
	public void onBackPressed() {
		TelmeLix.isStartedFromEditor = false;
		TelmeLix.resetToDefaults();
		Intent intent = new Intent(this, FaceSwapGallery.class);
		intent.putExtra("startNewActivity", true);
		NewMainActivity.CURRENT_MAX_SELECT = 1;
		TelmeLix.isBackFromFaceSelect = true;
		startActivity(intent);
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		// Re-enables next after returning from the swap screen.
		alreadyClicked = false;
		//If we have result from another activity (Swap Faces Activity)
		if(TelmeLix.backFromSwapFaces){
			TelmeLix.backFromSwapFaces = false;
		}
		super.onResume();
		
			if (admobView != null)
				admobView.resume();

	}

	@Override
	protected void onDestroy() {
		if (admobView != null)
			admobView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Cleanup runs only when finishing, not when the swap screen merely covers this one, since
		// that screen reads the faces stored in FaceSwap.
		if (isFinishing()) {
			stopSelf();
		}
		super.onStop();
	}

	protected boolean memoryClean = false;

	public void stopSelf() {
		// The memoryClean flag makes stopSelf run its cleanup only once, however often it is
		// called.
		if (!memoryClean) {
			if (faceArea != null)
				faceArea.unloadImages();
			
			FaceSwap.getInstance().clearAllFaces();
			
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}

			if (mask != null) {
				mask.recycle();
				mask = null;
			}

			if (pomBM != null) {
				pomBM.recycle();
				pomBM = null;
			}

			if (maskForBackgroundOfNextScreen != null) {
				maskForBackgroundOfNextScreen.recycle();
				maskForBackgroundOfNextScreen = null;
			}

			memoryClean = true;
		}
	}

	@Override
	protected void onPause() {
			if (admobView != null) {
				admobView.pause();
			}
		super.onPause();
	}
}
