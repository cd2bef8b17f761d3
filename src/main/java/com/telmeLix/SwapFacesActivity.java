/*
 * Shows the face-swap screen: once the window first gains focus it scales the container to the
 * FaceSwap singleton's background image, then places each face with its matching properties in
 * SwapFaceArea. The user can mirror the selected face, deal the faces to new positions, or capture
 * the area as a bitmap and open FaceSwapEditorActivity. Faces, properties and the captured image
 * live in the FaceSwap singleton, while static flags on TelmeLix, WorkAreaView and Constants carry
 * state to other screens. An optional AdMob banner loads behind a spinner, and the faces are
 * released once when the activity stops while finishing.
 */
package com.telmeLix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telmeLix.customComponents.DoubleTapRelativeLayout;
import com.telmeLix.customComponents.SwapFaceArea;
import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.faceSwap.FaceSwap;
import com.telmeLix.models.Constants;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Collections;

public class SwapFacesActivity extends Activity {

    ImageView back;
    ImageView flipX, flipY, shuffle, next;

    DoubleTapRelativeLayout container;
    SwapFaceArea swapFaceArea;
    RelativeLayout rootSwapFaces;
    AdView admobView;
    RelativeLayout adView;

    /**
     * Stays true until the first onWindowFocusChanged, so the background and faces are placed only
     * once even though focus changes many times.
     */
    boolean firstIn = true;
    /**
     * Blocks a second editor launch from repeated taps on next; onResume clears it so the button
     * works again after returning.
     */
    boolean alreadyClicked = false;
    LinearLayout footer;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_swap_faces);

        rootSwapFaces = (RelativeLayout) findViewById(R.id.rootSwapFaces);

        container = (DoubleTapRelativeLayout) findViewById(R.id.container);

        swapFaceArea = (SwapFaceArea) findViewById(R.id.swapFaceArea);
        swapFaceArea.setListener(container);

        // init looks up views from the inflated layout, so it must run after setContentView.
        init();

        adView = (RelativeLayout) findViewById(R.id.adView);

        addBanner();
    }

    public void addBanner() {
        // The banner is built only when the resource flag is on, the placeholder exists and the ad
        // unit id string is non-empty.
        if (getResources().getBoolean(R.bool.banner_swap_faces) && adView != null && getString(R.string.adMob_banner).length()>0) {
            final AVLoadingIndicatorView progressBar = new AVLoadingIndicatorView(this);
            progressBar.setIndicatorColor(Color.parseColor("#119BFA"));
            progressBar.setIndicator("BallPulseIndicator");

            adView.setBackgroundColor(Color.BLACK);

            // Constants.BANNER_SIZE is a static height measured on an earlier load; when it is
            // known, the placeholder takes that height before any ad arrives.
            if(Constants.BANNER_SIZE > 0) {
                ViewGroup.LayoutParams params = adView.getLayoutParams();
                params.height = Constants.BANNER_SIZE;
                adView.setLayoutParams(params);
            }

            RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams((int) ImageHelper.convertDpToPixel(30, this), (int) ImageHelper.convertDpToPixel(30, this));
            progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            adView.addView(progressBar, progressBarParams);
            adView.setPadding(0, (int) ImageHelper.convertDpToPixel(15, this), 0, (int) ImageHelper.convertDpToPixel(15, this));

            admobView = new AdView(this);

            // The ad stays invisible behind the spinner until the delayed runnable below reveals
            // it.
            admobView.setVisibility(View.INVISIBLE);

            admobView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLoaded() {
                    // The load callback can arrive after the views were cleared, so it bails out
                    // instead of touching nulls.
                    if (SwapFacesActivity.this.adView == null || admobView == null) {
                        return;
                    }

                    // Dropping the listener makes later ad refreshes skip this reveal logic.
                    admobView.setAdListener(null);

                    ViewGroup.LayoutParams params = adView.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    adView.setLayoutParams(params);

                    // On the first ever load the height is unknown, so it is read after the next
                    // layout pass and cached statically for later banners.
                    if(Constants.BANNER_SIZE == 0) {
                        final ViewTreeObserver viewTreeObserver = adView.getViewTreeObserver();
                        if (viewTreeObserver.isAlive()) {
                            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    if (SwapFacesActivity.this.adView == null) {
                                        return;
                                    }
                                    adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    Constants.BANNER_SIZE = SwapFacesActivity.this.adView.getHeight();
                                }
                            });
                        }
                    }

                    // The reveal waits 2000 ms when the height was just being measured and only 20
                    // ms when it was already cached.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }

                            if (admobView == null || adView == null) {
                                return;
                            }

                            admobView.setVisibility(View.VISIBLE);
                            adView.removeView(progressBar);
                        }

                    }, Constants.BANNER_SIZE == 0 ? 2000 : 20);
                }
            });


            admobView.setAdSize(AdSize.SMART_BANNER);
            admobView.setAdUnitId(this.getString(R.string.adMob_banner));

            AdRequest adRequest = new AdRequest.Builder().build();
            admobView.loadAd(adRequest);

            adView.addView(admobView);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (firstIn) {

            if (FaceSwap.getInstance().backgroundImage != null) {
                // Fits the image inside the area while keeping its aspect ratio; e.g. area
                // 1080x1500 and image 2000x1000 give min(0.54, 1.5) = 0.54, so the container
                // becomes 1080x540.
                float scale = Math.min(((float) swapFaceArea.getWidth()) / FaceSwap.getInstance().backgroundImage.getWidth(), ((float) swapFaceArea.getHeight()) / FaceSwap.getInstance().backgroundImage.getHeight());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (FaceSwap.getInstance().backgroundImage.getWidth() * scale), (int) (FaceSwap.getInstance().backgroundImage.getHeight() * scale));
                params.addRule(RelativeLayout.CENTER_IN_PARENT);

                container.setLayoutParams(params);
                BitmapDrawable background = new BitmapDrawable(getResources(), FaceSwap.getInstance().backgroundImage);

                swapFaceArea.setBackgroundDrawable(background);

                // allFaces and faceProperties are read by the same index, so both lists must have
                // at least as many entries as allFaces.
                for (int i = 0; i < FaceSwap.getInstance().allFaces.size(); i++) {
                    swapFaceArea.addImage(FaceSwap.getInstance().allFaces.get(i), FaceSwap.getInstance().faceProperties.get(i));
                }
            }

            container.invalidate();
            swapFaceArea.invalidate();
        }

        // Cleared even when there is no background image, so setup is never retried on later focus
        // changes.
        firstIn = false;
    }

    public void init() {

        back = (ImageView) findViewById(R.id.back);
        back.setImageResource(getResources().getIdentifier("back_btn", "drawable", getPackageName()));
        back.setOnClickListener(onClick);

        shuffle = (ImageView) findViewById(R.id.shuffle);
        // getIdentifier returns 0 when a drawable is absent, so the face_swap image is used if
        // face_shuffle is missing.
        int resId = getResources().getIdentifier("face_shuffle", "drawable", getPackageName());
        if (resId == 0) {
            resId = getResources().getIdentifier("face_swap", "drawable", getPackageName());
        }
        shuffle.setImageResource(resId);
        shuffle.setOnClickListener(onClick);

        // Shuffling is offered only with more than two faces.
        if (FaceSwap.getInstance().allFaces.size() <= 2) {
            shuffle.setVisibility(View.GONE);
        }

        flipX = (ImageView) findViewById(R.id.flipX);
        flipX.setImageResource(getResources().getIdentifier("icon_flip_y", "drawable", getPackageName()));
        flipX.setOnClickListener(onClick);

        flipY = (ImageView) findViewById(R.id.flipY);
        flipY.setImageResource(getResources().getIdentifier("icon_flip_x", "drawable", getPackageName()));
        flipY.setOnClickListener(onClick);

        next = (ImageView) findViewById(R.id.next);
        next.setImageResource(getResources().getIdentifier("save_and_continue", "drawable", getPackageName()));
        next.setOnClickListener(onClick);

        footer = (LinearLayout) findViewById(R.id.footer);
        footer.setBackgroundResource(getResources().getIdentifier("main_footer", "drawable", getPackageName()));

        // The tutorial overlay hides itself on tap; showing it also raises the zoom tutorial flag
        // in the singleton.
        if (FaceSwap.getInstance().showTutorial) {
            ImageView tutorial = (ImageView) findViewById(R.id.tutorial);
            tutorial.setImageResource(getResources().getIdentifier("tutorial_faces1", "drawable", getPackageName()));
            findViewById(R.id.tutorial).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                }
            });

            FaceSwap.getInstance().showZoomTutorial = true;
        }
    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.back:
                    // Sets the static flag before finishing so code that runs later can tell the
                    // user backed out of this screen.
                    TelmeLix.backFromSwapFaces = true;
                    finish();
                    break;
                case R.id.flipX:
                    swap(TelmeLix.FLIPX);
                    break;

                case R.id.flipY:
                    swap(TelmeLix.FLIPY);
                    break;

                case R.id.next:
                    // While zoomed, next only forwards to doubleTapped and does not advance; a
                    // later press is needed to continue.
                    if (swapFaceArea.isZoomed) {
                        swapFaceArea.doubleTapped();
                    } else if (!alreadyClicked) {
                        alreadyClicked = true;
                        Constants.getInstance(getApplicationContext()).setFreeEdit(true);

                        // The capture of the area, background and faces included, is put in the
                        // singleton for the editor to read; it can be null if the drawing cache
                        // fails.
                        FaceSwap.getInstance().finalImage = getViewBitmap(swapFaceArea);

                        Intent intent = new Intent(SwapFacesActivity.this, FaceSwapEditorActivity.class);
                        startActivity(intent);

                        // Stores this activity on the TelmeLix instance after starting the editor.
                        TelmeLix.getInstance().mSwapFacesActivity = SwapFacesActivity.this;
                    }
                    break;

                case R.id.shuffle:
                    {
                    // The faces are cleared, their properties reordered, and each face re-added by
                    // index, so face i now takes the properties that shuffleElements moved to slot
                    // i.
                    swapFaceArea.removeAllImages();
                    shuffleElements();

                    swapFaceArea.setEditorActivity(SwapFacesActivity.this);

                    shuffleFaces = true;
                    for (int i = 0; i < FaceSwap.getInstance().allFaces.size(); i++) {
                        swapFaceArea.addImage(FaceSwap.getInstance().allFaces.get(i), FaceSwap.getInstance().faceProperties.get(i));
                    }

                    shuffleFaces = false;
                    break;}

                default:
                    break;
            }
        }
    };

    /**
     * Public flag that is true only while the shuffled faces are being re-added.
     */
    public boolean shuffleFaces = false;

    /**
     * Repeats Collections.shuffle until no property's realPosition equals its new index, so every
     * face moves; e.g. realPositions [0,1,2] shuffled to [2,1,0] fail on index 1 and are shuffled
     * again, while [2,0,1] pass. Each failed attempt adds a recursive call.
     */
    private void shuffleElements() {
        Collections.shuffle(FaceSwap.getInstance().faceProperties);

        for (int i = 0; i < FaceSwap.getInstance().faceProperties.size(); i++) {
            if (FaceSwap.getInstance().faceProperties.get(i).realPosition == i) {
                shuffleElements();
                return;
            }
        }
    }

    /**
     * Mirrors the selected face in place of the old one; nothing happens when no face is selected.
     */
    private void swap(int flip) {
        try {
            if (swapFaceArea.isImageSelected() == true) {
                SwapFaceArea.Img selectedImage = swapFaceArea.getSelectedImage();

                String imgPath = selectedImage.path;

                Matrix matrix = new Matrix();

                if (flip == TelmeLix.FLIPX) {
                    // A scale of -1 on x mirrors left to right, and the flag is toggled so two
                    // flips cancel out.
                    matrix.preScale(-1, 1);
                    if (selectedImage.flipX)
                        selectedImage.flipX = false;
                    else
                        selectedImage.flipX = true;
                } else {
                    matrix.preScale(1, -1);
                    if (selectedImage.flipY)
                        selectedImage.flipY = false;
                    else
                        selectedImage.flipY = true;
                }

                // Raises the static WorkAreaView flag before the face is re-added.
                WorkAreaView.lookAtLastValues = true;

                // The unflipped bitmap is copied once, on the first flip only, and kept in
                // nativeBitmap.
                if (selectedImage.nativeBitmap == null)
                    selectedImage.nativeBitmap = selectedImage.b.copy(selectedImage.b.getConfig(), true);

                Bitmap b = selectedImage.b;
                b = b.copy(b.getConfig(), true);
                // The matrix flips a mutable copy, and the result replaces the image's bitmap.
                selectedImage.b = Bitmap.createBitmap(b, 0, 0, selectedImage.b.getWidth(), selectedImage.b.getHeight(), matrix, true);

                // The flipped face is added before the old one is removed, and selectLastImage
                // then picks the new last image so the selection stays on it.
                swapFaceArea.addImage(selectedImage.b.copy(selectedImage.b.getConfig(), true), selectedImage, selectedImage.characteristic);
                swapFaceArea.removeImage(selectedImage);
                swapFaceArea.invalidate();

                swapFaceArea.selectLastImage();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Renders the view through its drawing cache with a transparent background, copies the result,
     * and restores the view's cache settings; returns null if no cache could be built.
     */
    private Bitmap getViewBitmap(View v) {
        v.clearFocus();
        v.setPressed(false);
        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);
        // A cache built with a different background color is discarded so the rebuild uses
        // transparency.
        if (color != 0) {
            v.destroyDrawingCache();
        }

        v.buildDrawingCache();

        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {
            return null;
        }
        // destroyDrawingCache releases the cached bitmap, so an independent copy is returned.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }

    @Override
    public void onBackPressed() {
        // Matches the back button so both exits set the same flag.
        TelmeLix.backFromSwapFaces = true;
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        // Clearing it here re-enables next after the editor returns to this screen.
        alreadyClicked = false;
        super.onResume();

        if (admobView != null) {
            admobView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed before the activity so it releases its resources.
        if (admobView != null) {
            admobView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Faces are released only when the activity is finishing; while the editor merely covers
        // it, they stay loaded.
        if (isFinishing()) {
            stopSelf();
        }
        super.onStop();
    }

    /**
     * Marks that stopSelf has already released the images.
     */
    protected boolean memoryClean = false;

    /**
     * Runs its cleanup at most once: it unloads the area's images and clears the FaceSwap faces,
     * and later calls do nothing.
     */
    public void stopSelf() {
        if (!memoryClean) {
            if (swapFaceArea != null) {
                swapFaceArea.unloadImages();
            }
            FaceSwap.getInstance().clearAllFaces();
            memoryClean = true;
        }
    }

    @Override
    protected void onPause() {
        // The banner is paused with the activity and resumed in onResume.
        if (admobView != null) {
            admobView.pause();
        }
        super.onPause();
    }
}
