/*
 * Runs the background-eraser screen. It loads the first image URI passed in the intent, scales it
 * to fit the eraser view the first time the window gains focus, and hands the bitmaps to
 * EraserView. The view reports touches, finished strokes and finished fills back through the
 * EraseInterface callbacks, and those callbacks push entries onto an undo list held here. The undo
 * and redo buttons pop an entry, call the EraserView undo or redo method that matches its type,
 * and move the entry to the other list. Footer buttons switch the view's tool flags, two seek bars
 * set stroke width and touch offset through static fields on TelmeLix, and an optional ad banner
 * is loaded in onCreate. Leaving the screen depends on the static EraserController.CLICKED_ON_EDIT
 * flag, which the back button, the next button and the system back press all reset to false.
 */
package com.telmeLix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telmeLix.galleries.NewGalleryEraserActivity;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.eraser.EraserController;
import com.telmeLix.helpers.eraser.EraserView;
import com.telmeLix.models.Constants;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

/**
 * Implements EraserView.EraseInterface so the view can report touch start, finished strokes and
 * completed fills, which feed the undo and redo lists below.
 */
public class EraseBackgroundActivity extends Activity implements EraserView.EraseInterface {

    private ImageView eraserBackground;
    private EraserView eraserView;
    Bitmap startBitmap;

    private ImageView back;
    private ImageView next;

    private LinearLayout seekBarsContainer;
    private LinearLayout seekBarWidth;
    private ImageView widthTextView;
    private SeekBar widthSeekBar;
    private LinearLayout seekBarOffset;
    private ImageView offsetTextView;
    private SeekBar offsetSeekBar;

    private LinearLayout footer;
    private ImageView erase;
    private ImageView reverseErase;
    private ImageView floodFill;
    private ImageView colorFill;

    private RelativeLayout adView;

    /**
     * Base decode size in pixels, multiplied by scale in onWindowFocusChanged; at scale 3.0 the
     * requested size is (int)(125*3+0.5) = 375 for both width and height.
     */
    private static final int MAX_SIZE = 125;

    /**
     * Public and static, so every instance shares it; setScale overwrites it with a tenth of the
     * screen width minus 10, e.g. 1080 px wide gives 98.
     */
    public static int MARGIN = 100;
    /**
     * Stays 0 until setScale runs, so decoding must wait for it; with scale 0 the requested size
     * would be (int)(0+0.5) = 0.
     */
    public float scale = 0;
    public Uri[] allUris;

    /**
     * Makes sure scaling and image setup run only on the first focus change, the first point at
     * which eraserView has a measured width and height.
     */
    boolean firstInit = true;

    private ImageView undo;
    private ImageView redo;

    private void findViews() {
        adView = findViewById(R.id.adView);
        eraserBackground = findViewById(R.id.eraserBackground);
        eraserView = findViewById(R.id.eraserView);
        back = findViewById(R.id.back);

        next = findViewById(R.id.next);

        seekBarsContainer = findViewById(R.id.seekBarsContainer);

        seekBarWidth = findViewById(R.id.seekBarWidth);
        widthTextView = findViewById(R.id.widthTextView);
        widthSeekBar = findViewById(R.id.widthSeekBar);

        seekBarOffset = findViewById(R.id.seekBarOffset);
        offsetTextView = findViewById(R.id.offsetTextView);
        offsetSeekBar = findViewById(R.id.offsetSeekBar);

        footer = findViewById(R.id.footer);
        erase = findViewById(R.id.erase);
        reverseErase = findViewById(R.id.reverseErase);
        floodFill = findViewById(R.id.floodFill);
        colorFill = findViewById(R.id.colorFill);

        undo = findViewById(R.id.undo);
        redo = findViewById(R.id.redo);
    }

    /**
     * Resolves every icon by name at runtime with getIdentifier, so each drawable name used here
     * must exist in the app package; it also wires both click listeners to their buttons.
     */
    private void initDrawables() {
        erase.setImageResource(getResources().getIdentifier("icon_bg_eraser", "drawable", getPackageName()));
        erase.setOnClickListener(mOnClickListener);
        reverseErase.setImageResource(getResources().getIdentifier("icon_undo_eraser", "drawable", getPackageName()));
        reverseErase.setOnClickListener(mOnClickListener);
        floodFill.setImageResource(getResources().getIdentifier("icon_select_area", "drawable", getPackageName()));
        floodFill.setOnClickListener(mOnClickListener);
        colorFill.setImageResource(getResources().getIdentifier("icon_select_color", "drawable", getPackageName()));
        colorFill.setOnClickListener(mOnClickListener);

        undo.setImageResource(getResources().getIdentifier("icon_undo_button", "drawable", getPackageName()));
        undo.setOnClickListener(mOnClickListener);
        redo.setImageResource(getResources().getIdentifier("icon_redo_button", "drawable", getPackageName()));
        redo.setOnClickListener(mOnClickListener);

        // Undo and redo start dimmed because both history lists are empty when the screen opens.
        redo.setAlpha(0.5f);
        undo.setAlpha(0.5f);

        eraserBackground.setImageResource(getResources().getIdentifier("empty_background", "drawable", getPackageName()));

        widthTextView.setImageResource(getResources().getIdentifier("width", "drawable", getPackageName()));
        offsetTextView.setImageResource(getResources().getIdentifier("offset", "drawable", getPackageName()));

        back.setImageResource(getResources().getIdentifier("back_btn", "drawable", getPackageName()));
        next.setImageResource(getResources().getIdentifier("next_btn", "drawable", getPackageName()));
        next.setOnClickListener(clickListener);
        back.setOnClickListener(clickListener);
    }

    /**
     * Handles the top back and next buttons; footer tools and undo/redo go through
     * mOnClickListener instead.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.back:
                    // When the screen was not opened from the editor, back simply finishes.
                    // Otherwise the activity registers itself on the TelmeLix singleton, brings
                    // EraserEditorActivity forward with REORDER_TO_FRONT rather than creating a
                    // new instance, and sets BACK_FROM_EDIT.
                    if (!EraserController.CLICKED_ON_EDIT) {
                        finish();
                    } else {
                        TelmeLix.getInstance().mEraseBackgroundActivity = EraseBackgroundActivity.this;
                        Intent i = new Intent(EraseBackgroundActivity.this, EraserEditorActivity.class);
                        setResult(Activity.RESULT_OK, i);
                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(i);
                        EraserController.BACK_FROM_EDIT = true;
                    }
                    EraserController.CLICKED_ON_EDIT = false;
                    break;
                case R.id.next:
                    // Brush circles are turned off before the capture; getViewBitmap redraws the
                    // view into its drawing cache, so the captured image follows this flag.
                    eraserView.enableDrawCircles = false;
                    eraserView.invalidate();

                    // The erased result is stored on the EraserController singleton, where the
                    // next screen can read it.
                    EraserController.getMyInstance().erasedImage = getViewBitmap(eraserView);
                    // Sets the gallery's static selection limit to 1 before it is launched.
                    NewMainActivity.CURRENT_MAX_SELECT = 1;
                    Intent intentEraser = new Intent(EraseBackgroundActivity.this, NewGalleryEraserActivity.class);

                    // The same CLICKED_ON_EDIT split as the back button: a fresh flow goes on to
                    // the gallery, while an edit flow returns to the already existing editor.
                    if (!EraserController.CLICKED_ON_EDIT) {
                        TelmeLix.getInstance().mEraseBackgroundActivity = EraseBackgroundActivity.this;
                        startActivity(intentEraser);
                    } else {
                        TelmeLix.getInstance().mEraseBackgroundActivity = EraseBackgroundActivity.this;
                        Intent i = new Intent(EraseBackgroundActivity.this, EraserEditorActivity.class);
                        setResult(Activity.RESULT_OK, i);
                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(i);
                        EraserController.BACK_FROM_EDIT = true;
                    }

                    EraserController.CLICKED_ON_EDIT = false;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        if (!EraserController.CLICKED_ON_EDIT) {
            super.onBackPressed();
        } else {
            TelmeLix.getInstance().mEraseBackgroundActivity = EraseBackgroundActivity.this;
            Intent i = new Intent(EraseBackgroundActivity.this, EraserEditorActivity.class);
            setResult(Activity.RESULT_OK, i);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
            EraserController.BACK_FROM_EDIT = true;
        }
        EraserController.CLICKED_ON_EDIT = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erase_background);
        // findViews must run before anything that touches views; initDrawables and setSeekBars
        // both assume the fields are filled.
        findViews();

        adView = findViewById(R.id.adView);
        addBanner();
        // Gives the eraser view a reference to this activity before any touch can reach it.
        eraserView.setMyInstance(this);
        initDrawables();
        setSeekBars();

        // URIs arrive as strings under "all_uris_string" and are parsed here; if the extra is
        // absent, allUris stays null and onWindowFocusChanged tries the same parse again.
        String[] allUrisString = getIntent().getStringArrayExtra("all_uris_string");
        if (allUrisString != null) {
            allUris = new Uri[allUrisString.length];
            for (int i = 0; i < allUrisString.length; i++) {
                allUris[i] = Uri.parse(allUrisString[i]);
            }
        }
    }

    private AdView admobView;

    /**
     * Runs only when the banner_erase_background flag is true and the ad unit string is non-empty.
     * A centered loading indicator sits in the container while the AdView loads invisibly, and the
     * ad is revealed only after onAdLoaded.
     */
    public void addBanner() {
        final boolean showBanner = getResources().getBoolean(R.bool.banner_erase_background);

        if (showBanner) {
            if (adView != null && getString(R.string.adMob_banner).length() > 0) {
                final AVLoadingIndicatorView progressBar = new AVLoadingIndicatorView(this);
                progressBar.setIndicatorColor(Color.parseColor("#119BFA"));
                progressBar.setIndicator("BallPulseIndicator");
                adView.setBackgroundColor(Color.BLACK);

                // When an earlier screen has already measured the banner, the container gets that
                // height at once so the layout does not jump when the ad arrives.
                if (Constants.BANNER_SIZE > 0) {
                    ViewGroup.LayoutParams lp1 = adView.getLayoutParams();
                    lp1.height = Constants.BANNER_SIZE;
                    adView.setLayoutParams(lp1);
                }

                RelativeLayout.LayoutParams layoutP = new RelativeLayout.LayoutParams(
                        (int) ImageHelper.convertDpToPixel(30, this),
                        (int) ImageHelper.convertDpToPixel(30, this));
                layoutP.addRule(RelativeLayout.CENTER_IN_PARENT);
                adView.addView(progressBar, layoutP);

                // Applies 15 dp of padding above and below the banner inside the container.
                adView.setPadding(0, (int) ImageHelper.convertDpToPixel(15, EraseBackgroundActivity.this), 0, (int) ImageHelper.convertDpToPixel(15, EraseBackgroundActivity.this));

                admobView = new AdView(this);
                admobView.setVisibility(View.INVISIBLE);
                admobView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // The listener is cleared on the first successful load so later refreshes
                        // do not repeat the reveal, and the container switches to wrap content.
                        if (adView != null && admobView != null) {
                            admobView.setAdListener(null);

                            ViewGroup.LayoutParams lp1 = adView.getLayoutParams();
                            lp1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            adView.setLayoutParams(lp1);

                            // On the first load anywhere in the app, the container height is
                            // measured after the next layout pass and stored in the static
                            // Constants.BANNER_SIZE for later screens.
                            if (Constants.BANNER_SIZE == 0) {
                                ViewTreeObserver vto = adView.getViewTreeObserver();
                                if (vto.isAlive()) {
                                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @SuppressWarnings("deprecation")
                                        @Override
                                        public void onGlobalLayout() {
                                            if (adView != null) {
                                                adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                                Constants.BANNER_SIZE = adView.getHeight();
                                            }
                                        }
                                    });
                                }
                            }

                            // The reveal waits 2000 ms when the height was still being measured
                            // and 20 ms when it was already known; the isFinishing check avoids
                            // touching views of an activity that is closing.
                            new Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            if (!isFinishing() && admobView != null && adView != null) {
                                                admobView.setVisibility(View.VISIBLE);
                                                adView.removeView(progressBar);
                                            }
                                        }
                                    },
                                    Constants.BANNER_SIZE == 0 ? 2000 : 20);
                        }
                    }

                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onAdClosed() {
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
                });
                // Smart banner size, with the ad unit taken from the same string resource checked
                // above.
                AdSize adSize = AdSize.SMART_BANNER;
                admobView.setAdSize(adSize);
                admobView.setAdUnitId(getString(R.string.adMob_banner));

                // Initiate a generic request to load it with an ad
                AdRequest adRequest = new AdRequest.Builder().build();
                admobView.loadAd(adRequest);
                adView.addView(admobView);
            }
        }
    }

    /**
     * Derives the screen diagonal in inches to pick a scale. For 1080x1920 at 480 dpi, the
     * diagonal is about 2202.9 px, or 4.59 in, so scale stays at density 3.0. For 1600x2560 at 320
     * dpi, the diagonal is about 3018.9 px, or 9.43 in, so scale becomes 2.0*2 = 4.0.
     */
    public void setScale() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        double diagonalPixels = Math.sqrt(metrics.widthPixels * metrics.widthPixels
                + metrics.heightPixels * metrics.heightPixels);
        double diagonalInches = diagonalPixels / metrics.densityDpi;
        scale = metrics.density;
        if (diagonalInches > 9) {
            scale *= 2;
        } else if (diagonalInches > 6) {
            scale *= 1.5;
        }
        MARGIN = metrics.widthPixels / 10 - 10;
    }

    /**
     * Makes sure stopSelf releases memory at most once.
     */
    protected boolean memoryClean = false;

    @Override
    protected void onStop() {
        // Cleanup runs only when the activity is finishing, so a stopped screen that stays in the
        // back stack keeps its bitmaps.
        if (this.isFinishing()) {
            stopSelf();
        }
        super.onStop();
    }

    protected void stopSelf() {
        if (!memoryClean) {
            // eraserView.startBitmap points to this same object, so after the recycle the view's
            // onStop is called as well.
            if (startBitmap != null) {
                startBitmap.recycle();
                startBitmap = null;
                startBitmap = null;
            }
            if (eraserView != null)
                eraserView.onStop();
            memoryClean = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // admobView is null whenever the banner was not created, so each lifecycle forward checks
        // for it first.
        if (admobView != null)
            admobView.resume();
    }

    @Override
    protected void onPause() {
        if (admobView != null)
            admobView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (admobView != null)
            admobView.destroy();

        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The first focus change is used because view sizes are 0 until layout; the work below
        // needs eraserView.getWidth and getHeight.
        if (firstInit) {
            setScale();
            firstInit = false;

            if (allUris == null) {
                String[] allUrisString = getIntent().getStringArrayExtra("all_uris_string");
                if (allUrisString != null) {
                    allUris = new Uri[allUrisString.length];
                    for (int i = 0; i < allUrisString.length; i++) {
                        allUris[i] = Uri.parse(allUrisString[i]);
                    }
                }
            }

            // Only the first URI is edited, even when several are passed.
            Uri imageUri = allUris[0];

            // Decodes with sampling toward MAX_SIZE*scale pixels, then applies the EXIF rotation
            // of the same URI; either step returning null skips all setup.
            startBitmap = ImageHelper.decodeSampledBitmapFromUri(this, imageUri,
                    (int) (MAX_SIZE * scale + 0.5f),
                    (int) (MAX_SIZE * scale + 0.5f));
            if (startBitmap != null) {
                startBitmap = ExifUtil.rotateBitmap(getApplicationContext(), allUris[0], startBitmap);
                if (startBitmap != null) {
                    int startBitmapWidth = startBitmap.getWidth();
                    int startBitmapHeight = startBitmap.getHeight();

                    int viewHeight = eraserView.getHeight();
                    int viewWidth = eraserView.getWidth();

                    float ratioW;
                    float ratioH;

                    // Fits the bitmap inside the view while keeping its aspect ratio. For a
                    // 400x300 bitmap (ratio 1.33) in a 1080x1500 view (0.72), the bitmap is
                    // relatively wider, so both ratios become 1080/400 = 2.7.
                    if (startBitmapWidth / (float) startBitmapHeight > viewWidth / (float) viewHeight) {
                        ratioW = viewWidth / (float) startBitmapWidth;
                        ratioH = ratioW;
                    } else {
                        ratioH = viewHeight / (float) startBitmapHeight;
                        ratioW = ratioH;
                    }

                    // Compound assignment on int truncates the float product: 400*2.7 = 1080 and
                    // 300*2.7 = 810.
                    startBitmapWidth *= ratioW;
                    startBitmapHeight *= ratioH;

                    startBitmap = Bitmap.createScaledBitmap(startBitmap, startBitmapWidth, startBitmapHeight, true);
                    // The eraser view and the background image beneath it get the same centered
                    // size, so they line up exactly with the scaled bitmap.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(startBitmapWidth, startBitmapHeight);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);

                    eraserView.setLayoutParams(lp);
                    eraserBackground.setLayoutParams(lp);

                    // The view receives a mutable copy, an ARGB_4444 bitmap of the same size
                    // wrapped in a new Canvas, the original as startBitmap, and an ARGB_8888
                    // bitmap cleared to transparent; all of them share the scaled dimensions.
                    eraserView.tmpBitmap = startBitmap.copy(startBitmap.getConfig(), true);
                    eraserView.bmpForCanvas = Bitmap.createBitmap(startBitmap.getWidth(), startBitmap.getHeight(), Bitmap.Config.ARGB_4444);
                    eraserView.c = new Canvas(eraserView.bmpForCanvas);
                    eraserView.startBitmap = startBitmap;
                    eraserView.setScratchWidth(TelmeLix.CURRENT_BGD_ERASE_STROKE);
                    eraserView.colorFlood = Bitmap.createBitmap(startBitmap.getWidth(), startBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    eraserView.colorFlood.eraseColor(Color.TRANSPARENT);

                    // Triggers a full redraw with the current stroke width now that the bitmaps
                    // are in place.
                    refreshEraserIfExist(null);

                    // Erase is shown as the initial tool by highlighting its button.
                    erase.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected",
                            "drawable", getPackageName()));
                    reverseErase.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }

    /**
     * Sets drawAll, reapplies the static stroke width from TelmeLix and invalidates so the view
     * redraws everything.
     */
    public void refreshEraserIfExist(View view) {
        eraserView.drawAll = true;

        if (!eraserView.eraser) {
            eraserView.setScratchWidth(TelmeLix.CURRENT_BGD_ERASE_STROKE);
        } else {
            eraserView.setScratchWidth(TelmeLix.CURRENT_BGD_ERASE_STROKE);
        }
        selectDrawOrErase();
        eraserView.invalidate();
    }

    /**
     * Tool selection highlights the tapped button and clears the others. Erase and reverse erase
     * call setDraw or setErase and turn brush circles back on, while the two fill tools set
     * exactly one fill flag and hide the circles.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.erase:
                    eraserView.setDraw();
                    erase.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected",
                            "drawable", getPackageName()));
                    reverseErase.setBackgroundColor(Color.TRANSPARENT);
                    floodFill.setBackgroundColor(Color.TRANSPARENT);
                    colorFill.setBackgroundColor(Color.TRANSPARENT);
                    eraserView.floodFill = false;
                    eraserView.colorFill = false;
                    eraserView.enableDrawCircles = true;
                    break;
                case R.id.reverseErase:
                    eraserView.setErase();
                    reverseErase.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected",
                            "drawable", getPackageName()));
                    erase.setBackgroundColor(Color.TRANSPARENT);
                    floodFill.setBackgroundColor(Color.TRANSPARENT);
                    colorFill.setBackgroundColor(Color.TRANSPARENT);
                    eraserView.floodFill = false;
                    eraserView.colorFill = false;
                    eraserView.enableDrawCircles = true;
                    break;
                case R.id.floodFill:
                    eraserView.floodFill = true;
                    eraserView.colorFill = false;
                    floodFill.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected",
                            "drawable", getPackageName()));
                    erase.setBackgroundColor(Color.TRANSPARENT);
                    reverseErase.setBackgroundColor(Color.TRANSPARENT);
                    colorFill.setBackgroundColor(Color.TRANSPARENT);
                    eraserView.enableDrawCircles = false;
                    break;
                case R.id.colorFill:
                    eraserView.floodFill = false;
                    eraserView.colorFill = true;
                    colorFill.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected",
                            "drawable", getPackageName()));
                    erase.setBackgroundColor(Color.TRANSPARENT);
                    reverseErase.setBackgroundColor(Color.TRANSPARENT);
                    floodFill.setBackgroundColor(Color.TRANSPARENT);
                    eraserView.enableDrawCircles = false;
                    break;
                case R.id.undo:
                    // Pops the newest entry, calls the EraserView undo that matches its type,
                    // pushes the entry onto redo and dims undo when the list empties. Example:
                    // after a stroke and a flood fill the list is [PATH, FLOOD]; undo pops FLOOD,
                    // calls requestUndoFloodFill and leaves redo as [FLOOD].
                    if (undoComponents.size() > 0) {
                        UndoRedoComponent undoEraserComponent = undoComponents.remove(undoComponents.size() - 1);

                        switch (undoEraserComponent.type) {
                            case UndoRedoComponent.PATH:
                                eraserView.onClickUndo();
                                break;
                            case UndoRedoComponent.FLOOD:
                                eraserView.requestUndoFloodFill();
                                break;
                            case UndoRedoComponent.COLOR:
                                eraserView.requestUndoColorFill();
                                break;
                            default:
                                break;
                        }

                        redoComponents.add(undoEraserComponent);
                        redo.setAlpha(1.0f);

                        if (undoComponents.size() == 0) {
                            undo.setAlpha(0.5f);
                        }
                    }
                    break;
                case R.id.redo:
                    // Mirror of undo: pops from redo, replays through the matching EraserView redo
                    // method and pushes the entry back onto undo.
                    if (redoComponents.size() > 0) {
                        UndoRedoComponent redoEraserComponent = redoComponents.remove(redoComponents.size() - 1);

                        switch (redoEraserComponent.type) {
                            case UndoRedoComponent.PATH:
                                eraserView.onClickRedo();
                                break;
                            case UndoRedoComponent.FLOOD:
                                eraserView.requestRedoFloodFill();
                                break;
                            case UndoRedoComponent.COLOR:
                                eraserView.requestRedoColorFill();
                                break;
                            default:
                                break;
                        }
                        undoComponents.add(redoEraserComponent);

                        undo.setAlpha(1.0f);

                        if (redoComponents.size() == 0) {
                            redo.setAlpha(0.5f);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Width progress 0..100 is used directly as the stroke width; the offset bar is centered so
     * that its middle means no offset.
     */
    private void setSeekBars() {
        widthSeekBar.setMax(100);
        offsetSeekBar.setMax(100);
        // The progress is set before the listener is attached, so this initial value does not fire
        // onProgressChanged.
        offsetSeekBar.setProgress(offsetSeekBar.getMax() / 2);

        widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The width is written to the static TelmeLix field, which is also what
                // refreshEraserIfExist and the first image setup read.
                TelmeLix.CURRENT_BGD_ERASE_STROKE = progress;
                eraserView.setScratchWidth(TelmeLix.CURRENT_BGD_ERASE_STROKE);

                eraserView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Offset is (progress - 50) * 4 * eraserView.scale, using integer getMax()/2 = 50.
                // At scale 3.0, progress 75 gives 25*4*3 = 300 and progress 0 gives -600.
                TelmeLix.BGD_ERASER_OFFSET = (int) ((offsetSeekBar.getProgress() - offsetSeekBar.getMax() / 2) * 4 * eraserView.scale);
                eraserView.OFFSET = TelmeLix.BGD_ERASER_OFFSET;
                eraserView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void selectDrawOrErase() {

    }

    /**
     * Adds getLeft up the parent chain until the parent is the root view, giving the left edge
     * relative to that root; getRelativeTop does the same with getTop.
     */
    private int getRelativeLeft(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getLeft();
        else
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }

    private int getRelativeTop(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }

    /**
     * Entries record only the kind of operation; the actual restore is delegated to the EraserView
     * method chosen by type.
     */
    public ArrayList<UndoRedoComponent> undoComponents = new ArrayList<>();
    public ArrayList<UndoRedoComponent> redoComponents = new ArrayList<>();

    @Override
    public void touchStart(float x, float y) {
        redoComponents.clear();
    }

    @Override
    public void touchUp() {
        undoComponents.add(new UndoRedoComponent(UndoRedoComponent.PATH));
        undo.setAlpha(1.0f);
        redoComponents.clear();
        redo.setAlpha(0.5f);
    }

    @Override
    public void successFlood(boolean canceled) {
        if (!canceled) {
            undoComponents.add(new UndoRedoComponent(UndoRedoComponent.FLOOD));
            undo.setAlpha(1.0f);
            redoComponents.clear();
            redo.setAlpha(0.5f);
        }
    }

    @Override
    public void successColorFill(boolean canceled) {
        if (!canceled) {
            undoComponents.add(new UndoRedoComponent(UndoRedoComponent.COLOR));
            undo.setAlpha(1.0f);
            redoComponents.clear();
            redo.setAlpha(0.5f);
        }
    }

    /**
     * Temporarily enables the drawing cache with a transparent background, copies the cached
     * image, then restores the view's previous cache settings.
     */
    private Bitmap getViewBitmap(View view) {
        Bitmap bitmap;

        view.clearFocus();
        view.setPressed(false);

        boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);

        // Reset the drawing cache background color to fully transparent
        // for the duration of this operation
        int color = view.getDrawingCacheBackgroundColor();
        view.setDrawingCacheBackgroundColor(0);

        // A cache built with a non-zero background color is discarded so the rebuild uses the
        // transparent color set above.
        if (color != 0) {
            view.destroyDrawingCache();
        }
        view.buildDrawingCache();
        Bitmap cacheBitmap = view.getDrawingCache();
        if (cacheBitmap == null) {
            return null;
        }

        // The bitmap is copied so the result survives the destroyDrawingCache call below.
        bitmap = Bitmap.createBitmap(cacheBitmap);

        // Restore the view
        view.destroyDrawingCache();
        view.setWillNotCacheDrawing(willNotCache);
        view.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }

    /**
     * Holds only an operation type, PATH, FLOOD or COLOR, used by the undo and redo buttons to
     * choose which EraserView method to call.
     */
    public class UndoRedoComponent {
        public static final int PATH = 0;
        public static final int FLOOD = 1;
        public static final int COLOR = 2;

        public int type;

        public UndoRedoComponent(int type) {
            this.type = type;
        }
    }
}
