/*
 * Base editor activity: a subclass sets displayLayout, then calls super.onCreate, which reads the
 * picture URIs, finds the views, fills the main footer and, after the first real layout, sizes the
 * picture area to the current aspect and calls the firstInitWindow hook. A main footer click fills
 * the tool footer with buttons tagged by TelmeLix type constants, and a tool click acts on the
 * shared work area or opens a full-screen CustomDialog. The static views and TelmeLix fields are
 * state shared with dialogs and static helpers. On finish, an interstitial may show first, then a
 * snapshot of the picture area is handed to FinishActivity through TelmeLix.finishBitmap.
 */
package com.telmeLix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.telmeLix.customComponents.CustomDialog;
import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.PreferencesManager;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.eraser.EraserController;
import com.telmeLix.models.Constants;

import java.util.Random;

/**
 * Base of every editor: the picture area (centerContainer with the workArea on
 * top), the two footers and the tools CustomDialog serves.
 */
public class EditorActivity extends AppCompatActivity {

    /**
     * Layout resource that each subclass must set before calling super.onCreate, because onCreate
     * passes it straight to setContentView.
     */
    public int displayLayout;
    /**
     * These view fields are static so dialogs and static helpers such as changeLastSticker can
     * reach them; each onCreate overwrites them with the newest editor's views.
     */
    public static RelativeLayout centerContainer;
    public static WorkAreaView workArea;
    /**
     * The footer button clicked last; both click listeners set it.
     */
    public static ImageView currentImage;
    /**
     * Tag of the active footer section; -1 until a section is populated. refreshUndoRedo only acts
     * while it equals TelmeLix.DRAW.
     */
    public static int currentMainType;
    public static int WHAT_IS_SELECTED;
    public static String realAspectForColorSplash;
    public static boolean permissionToCloseTextOptions = false;

    public Uri[] allUris;
    public ImageView progressBar;
    public LinearLayout mainMenuLayout, toolMenuLayout;
    public ImageView toolOption2, toolOption4, toolOption5;
    /**
     * Seven slots per footer, matching the seven ids in initView. Tool slot 0 stays hidden because
     * every populate method fills tool slots from index 1.
     */
    ImageView[] mainOptions = new ImageView[7];
    ImageView[] toolOptions = new ImageView[7];
    public ImageButton buttonBack, buttonFinish;
    public DialogInterface.OnClickListener dialogClickListener;
    /**
     * Picks what the shared yes/no listener does on a positive answer: 0 leaves the editor and 1
     * wipes the drawing. It must be set just before askYesNo is called.
     */
    public int yesNoChooseMeaning;
    public int previousMainType;
    public float scale;
    public boolean selectBackground;
    /**
     * Set once setTexture places a texture; openFinish then keeps the container's background in
     * the snapshot.
     */
    public boolean isBackgroundChanged = false;
    /**
     * True while an interstitial started by the finish button is showing, so onAdClosed knows to
     * continue to openFinish.
     */
    public boolean openFinishActivity = false;
    /**
     * Makes stopSelf clear the work area only on its first call.
     */
    protected boolean memoryClean = false;
    // the text cursor's timer; text editing is off in this app, so it never runs
    public Handler customHandler;
    public Runnable updateTimerThread;

    private EditorChanges listener;
    private InterstitialAd mInterstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // displayLayout must already hold the subclass's layout at this point.
        setContentView(displayLayout);
        // The flag is static and can survive from a previous editor, so it is reset here;
        // openDialog opens nothing while it is true.
        TelmeLix.isDialogUp = false;
        currentMainType = -1;
        setScale();

        // URIs arrive as strings in the "all_uris_string" extra; without that extra the editor
        // uses the static TelmeLix.allUris instead.
        String[] uris = getIntent().getStringArrayExtra("all_uris_string");
        if (uris != null) {
            allUris = new Uri[uris.length];
            for (int i = 0; i < uris.length; i++) {
                allUris[i] = Uri.parse(uris[i]);
            }
        } else {
            allUris = TelmeLix.allUris;
        }

        // initView has to run first, because initFooters, setDialogClickListener's work area use
        // and startAnimationForProgress all rely on the views it looks up.
        initStaticValues();
        initView();
        initFooters();
        setDialogClickListener();
        startAnimationForProgress();

        // once the screen is measured, the picture area gets the current aspect
        final View parent = (View) centerContainer.getParent();
        parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Early layout passes can report a zero size, which would give a zero-sized
                // picture area, so the listener stays registered until a real size arrives.
                if (parent.getWidth() == 0 || parent.getHeight() == 0) return;
                // Removed before sizing so later passes, including the one requestLayout triggers,
                // never run firstInitWindow again.
                parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                sizeCenterContainer();
                centerContainer.setBackgroundColor(TelmeLix.CURRENT_BACKGROUND);
                firstInitWindow();
            }
        });

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.adMob_finish));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Only a close that follows the finish button's interstitial continues to
                // FinishActivity; the flag is cleared first so a later ad close does nothing.
                if (openFinishActivity) {
                    openFinishActivity = false;
                    openFinish();
                }
            }
        });
        // Loaded up front; until it is loaded, showInterstitial returns false and the finish
        // button opens FinishActivity at once.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void setScale() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Diagonal pixels divided by densityDpi gives approximate inches. For example, 1080x1920
        // at 480 dpi gives sqrt(1166400 + 3686400) ≈ 2202.9, then /480 ≈ 4.59 inches, so scale
        // stays at density; above 6 inches it is density × 1.5, above 9 it is density × 2.
        double screenInches = Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels) / dm.densityDpi;
        scale = dm.density;
        if (screenInches > 9) {
            scale = dm.density * 2;
        } else if (screenInches > 6) {
            scale = dm.density * 1.5f;
        }
    }

    public void initStaticValues() {
        // The aspect is kept as an "a:b" string; "1:1" is the default when none is set yet.
        if (TelmeLix.CURRENT_ASPECT == null) TelmeLix.CURRENT_ASPECT = "1:1";
        // The background colour is stored as its int value in string form under "BackGroundkey",
        // with white as the default; a stored string that is not an integer makes Integer.parseInt
        // throw NumberFormatException.
        TelmeLix.CURRENT_BACKGROUND = Integer.parseInt(PreferencesManager.getInstance(getApplicationContext()).getStringValue("BackGroundkey", String.valueOf(Color.WHITE)));
    }

    public void initView() {
        centerContainer = (RelativeLayout) findViewById(R.id.centerContainer);
        workArea = (WorkAreaView) findViewById(R.id.workArea);
        workArea.setEditorActivity(this);
        progressBar = (ImageView) findViewById(R.id.progressBar);
        mainMenuLayout = (LinearLayout) findViewById(R.id.mainMenuLayout);
        toolMenuLayout = (LinearLayout) findViewById(R.id.toolMenuLayout);
        int[] mainIds = {R.id.mainOption0, R.id.mainOption1, R.id.mainOption2, R.id.mainOption3, R.id.mainOption4, R.id.mainOption5, R.id.mainOption6};
        int[] toolIds = {R.id.toolOption0, R.id.toolOption1, R.id.toolOption2, R.id.toolOption3, R.id.toolOption4, R.id.toolOption5, R.id.toolOption6};
        // Every button in both footers starts hidden with the base listener attached; setOption
        // later reveals the buttons a section uses.
        for (int i = 0; i <= 6; i++) {
            mainOptions[i] = (ImageView) findViewById(mainIds[i]);
            mainOptions[i].setOnClickListener(mainClickListener);
            mainOptions[i].setVisibility(View.GONE);
            toolOptions[i] = (ImageView) findViewById(toolIds[i]);
            toolOptions[i].setOnClickListener(toolClickListener);
            toolOptions[i].setVisibility(View.GONE);
        }
        // Fixed handles: refreshUndoRedo writes the undo icon into tool slot 4 and the redo icon
        // into slot 5.
        toolOption2 = toolOptions[2];
        toolOption4 = toolOptions[4];
        toolOption5 = toolOptions[5];
        buttonBack = (ImageButton) findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(buttonClickListener);
        buttonFinish = (ImageButton) findViewById(R.id.buttonFinish);
        buttonFinish.setOnClickListener(buttonClickListener);
    }

    /** The running feature's own button, then format, stickers and draw. */
    public void initFooters() {
        Constants constants = Constants.getInstance(getApplicationContext());
        int i = 0;
        // Only the first feature that matches in this chain gets the first slot, so the chain
        // order decides when Constants reports more than one feature.
        if (constants.isBlender()) {
            setOption(mainOptions[i++], "icon_blender", TelmeLix.BLENDER);
        } else if (constants.isPip()) {
            setOption(mainOptions[i++], "icon_pip", TelmeLix.PIP);
        } else if (constants.isSplash()) {
            setOption(mainOptions[i++], "icon_color_splash", TelmeLix.SPLASH);
        } else if (constants.isMirror()) {
            setOption(mainOptions[i++], "icon_mirror", TelmeLix.MIRROR);
        } else {
            setOption(mainOptions[i++], "icon_photo", TelmeLix.PHOTO);
        }
        // The format button appears only when there is more than one format option.
        if (constants.formatCount > 1) {
            setOption(mainOptions[i++], "icon_format", TelmeLix.FORMAT);
        }
        if (constants.isStickers()) {
            setOption(mainOptions[i++], "icon_sticker", TelmeLix.STICKERS);
        }
        if (constants.isDraw()) {
            setOption(mainOptions[i++], "icon_draw", TelmeLix.DRAW);
        }
        // The weight sum is set to the number of buttons shown; for example, a photo, format and
        // draw button give a sum of 3.
        mainMenuLayout.setWeightSum(i);
    }

    // shows a footer button with its icon and tag
    void setOption(ImageView option, String icon, int tag) {
        // A null icon leaves the image unchanged; populateFormat and populateDraw pass null and
        // set the image themselves from resource ids. getIdentifier returns 0 for an unknown name.
        if (icon != null) option.setImageResource(getResources().getIdentifier(icon, "drawable", getPackageName()));
        option.setTag(tag);
        option.setVisibility(View.VISIBLE);
    }

    public void setDialogClickListener() {
        dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The negative button also reaches this listener, but it falls through and does
                // nothing.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    switch (yesNoChooseMeaning) {
                        case 0:
                            // Leaving the editor: the shared TelmeLix state is reset and the work
                            // area emptied before the activity finishes.
                            TelmeLix.isStartedFromEditor = false;
                            TelmeLix.resetToDefaults();
                            workArea.removeAllImages();
                            onActivityFinish();
                            finish();
                            break;
                        case 1:
                            // Wiping the drawing clears the drawing canvas and both the drawn and
                            // the undone stroke lists, so undo and redo have nothing left;
                            // refreshUndoRedo then shows their disabled icons.
                            if (workArea.mCanvas != null) workArea.mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            workArea.paths.clear();
                            workArea.paints.clear();
                            workArea.undonePaints.clear();
                            workArea.undonePaths.clear();
                            workArea.invalidate();
                            refreshUndoRedo();
                            break;
                    }
                }
            }
        };
    }

    /** The picture area at the current aspect, as large as its parent allows. */
    private void sizeCenterContainer() {
        View parent = (View) centerContainer.getParent();
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        int height = parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom();
        // Parses "a:b"; for example, "4:5" gives a = 4 and b = 5.
        String[] parts = TelmeLix.CURRENT_ASPECT.split(":");
        float a = Float.parseFloat(parts[0]);
        float b = Float.parseFloat(parts[1]);
        // Fits the largest a:b box into width x height. At 1080x1500 and 4:5, the height needed
        // for full width is 1080*5/4 = 1350 ≤ 1500, so height becomes 1350. At 9:16 it would be
        // 1920 > 1500, so width becomes (int)(1500*9/16) = 843.
        if (width * b / a > height) {
            width = (int) (height * a / b);
        } else {
            height = (int) (width * b / a);
        }
        centerContainer.getLayoutParams().width = width;
        centerContainer.getLayoutParams().height = height;
        centerContainer.requestLayout();
    }

    /**
     * Hook that runs once, after the first layout that has a real size; the picture area is
     * already sized and coloured by then.
     */
    public void firstInitWindow() {
        // each editor loads its pictures here
    }

    /**
     * Stores the ratio in shared state, resizes the picture area at once, then lets the subclass
     * react through changesInAspectRatio.
     */
    public void setAspectRation(String ratio) {
        TelmeLix.CURRENT_ASPECT = ratio;
        sizeCenterContainer();
        changesInAspectRatio();
    }

    public void changesInAspectRatio() {
        // the work area refits its photo and frame when its size changes
    }

    public void setTexture(int drawableId) {
        Bitmap texture = BitmapFactory.decodeResource(getResources(), drawableId);
        // A resource that cannot be decoded leaves the current background and isBackgroundChanged
        // unchanged.
        if (texture == null) return;
        BitmapDrawable background = new BitmapDrawable(getResources(), texture);
        background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        centerContainer.setBackground(background);
        // openFinish checks this flag before removing the container background for the snapshot.
        isBackgroundChanged = true;
    }

    // ---------------------------------------------------------------- footers

    View.OnClickListener mainClickListener = new View.OnClickListener() {
        // Routes a main footer click by the integer tag setOption stored on the button; untagged
        // buttons are ignored, and unhandled tags go to the clickedOnSomethingElse hook.
        @Override
        public void onClick(View v) {
            if (v.getTag() == null) return;
            int tag = (Integer) v.getTag();
            // Recorded before any branch can change currentMainType.
            previousMainType = currentMainType;
            currentImage = (ImageView) v;
            if (tag == TelmeLix.PHOTO) {
                clearSpecificLayout();
                populatePhotoFooter();
            } else if (tag == TelmeLix.FORMAT) {
                clearSpecificLayout();
                currentMainType = TelmeLix.FORMAT;
                changeMainType(currentMainType);
                populateFormat();
            } else if (tag == TelmeLix.STICKERS) {
                // The sticker and draw populate methods clear the layout and set currentMainType
                // themselves.
                populateStickerFooter();
            } else if (tag == TelmeLix.DRAW) {
                populateDraw();
            } else if (tag == TelmeLix.ASPECT || tag == TelmeLix.BACKGROUND || tag == TelmeLix.FRAME) {
                openDialog(tag, false);
            } else {
                clickedOnSomethingElse(v, tag);
            }
        }
    };

    View.OnClickListener toolClickListener = new View.OnClickListener() {
        // Tool clicks are routed by the tags the populate methods assign.
        @Override
        public void onClick(View v) {
            if (v.getTag() == null) return;
            int tag = (Integer) v.getTag();
            currentImage = (ImageView) v;
            if (tag == TelmeLix.FILTER) {
                openDialog(TelmeLix.FILTER, false);
            } else if (tag == TelmeLix.ASPECT || tag == TelmeLix.BACKGROUND || tag == TelmeLix.FRAME
                    || tag == TelmeLix.ADD || tag == TelmeLix.DRAW_COLOR) {
                openDialog(tag, false);
            } else if (tag == TelmeLix.BRUSH) {
                // The work area switches to drawing, or to erasing below, before that tool's
                // dialog opens.
                workArea.setDraw();
                openDialog(tag, false);
            } else if (tag == TelmeLix.ERASE) {
                workArea.setErase();
                openDialog(tag, false);
            } else if (tag == TelmeLix.EDIT) {
                // Edit opens only when a sticker exists; selectedSticker also selects the last
                // sticker when the current selection is not one.
                if (selectedSticker() != null) openDialog(TelmeLix.EDIT, false);
            } else if (tag == TelmeLix.FLIPX || tag == TelmeLix.FLIPY) {
                // In the sticker section the flip targets the selected sticker; in any other
                // section it targets the last photo, which selectLastImageByType also selects.
                flip(currentMainType == TelmeLix.STICKERS ? selectedSticker() : workArea.selectLastImageByType(WorkAreaView.TYPE_PHOTO), tag);
            } else if (tag == TelmeLix.TRASH) {
                WorkAreaView.Img sticker = selectedSticker();
                if (sticker != null) {
                    workArea.removeImage(sticker);
                    checkWhatToSelect(WorkAreaView.TYPE_STICKER);
                }
            } else if (tag == TelmeLix.UNDO) {
                workArea.onClickUndo();
                refreshUndoRedo();
            } else if (tag == TelmeLix.REDO) {
                workArea.onClickRedo();
                refreshUndoRedo();
            } else if (tag == TelmeLix.CLEAR) {
                // Asks only when there is something to clear, drawn or undone strokes; a yes is
                // handled under yesNoChooseMeaning 1.
                if (workArea.paths.size() > 0 || workArea.undonePaths.size() > 0) {
                    yesNoChooseMeaning = 1;
                    askYesNo(R.string.DeleteDrawMessage);
                }
            } else {
                clickedOnSomethingElse(v, tag);
            }
        }
    };

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.buttonBack) {
                onBackPressed();
            } else if (v.getId() == R.id.buttonFinish) {
                // Whether an ad shows is a random draw against the adMob_finish_frequency
                // percentage; when it shows, openFinish waits for onAdClosed.
                if (showInterstitial(getResources().getInteger(R.integer.adMob_finish_frequency))) {
                    openFinishActivity = true;
                } else {
                    openFinish();
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        yesNoChooseMeaning = 0;
        askYesNo(R.string.GoBackFromEditorMessage);
    }

    /**
     * Both buttons share dialogClickListener, which reads yesNoChooseMeaning at click time.
     */
    private void askYesNo(int message) {
        new AlertDialog.Builder(this)
                .setMessage(getString(message))
                .setPositiveButton(getString(R.string.GoBackFromEditorYes), dialogClickListener)
                .setNegativeButton(getString(R.string.GoBackFromEditorNo), dialogClickListener).show();
    }

    public ImageView getImageViewByNumber(int number, boolean mainFooter) {
        // number must be 0 to 6.
        return mainFooter ? mainOptions[number] : toolOptions[number];
    }

    /**
     * Searches the seven slots for a button whose tag equals the type and returns null if there is
     * none; a hidden button with that tag still matches.
     */
    public ImageView getImageViewByTypeInTag(int tag, boolean mainFooter) {
        for (int i = 0; i <= 6; i++) {
            ImageView option = getImageViewByNumber(i, mainFooter);
            if (option.getTag() != null && (Integer) option.getTag() == tag) return option;
        }
        return null;
    }

    /** Marks the main button with this tag; false if there is none. */
    public boolean selectMainOptionByType(int type) {
        ImageView option = getImageViewByTypeInTag(type, true);
        // Returns false without changing any highlight when no visible button carries that tag.
        if (option == null || option.getVisibility() != View.VISIBLE) return false;
        for (int i = 0; i <= 6; i++) {
            mainOptions[i].setBackgroundColor(Color.TRANSPARENT);
        }
        option.setBackgroundResource(getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName()));
        return true;
    }

    /** Hides the tools, with the base's listener back on them, and marks the main button with this tag. */
    public void refreshAlloptions(int tag) {
        // Each slot is also made fully opaque and unhighlighted, undoing the dimming
        // populateStickerFooter applies and any listener a subclass swapped in.
        for (int i = 0; i <= 6; i++) {
            toolOptions[i].setVisibility(View.GONE);
            toolOptions[i].setAlpha(1f);
            toolOptions[i].setBackgroundColor(Color.TRANSPARENT);
            toolOptions[i].setOnClickListener(toolClickListener);
        }
        selectMainOptionByType(tag);
    }

    /**
     * Returns false and makes the tool footer INVISIBLE, keeping its space, when the main footer
     * has no photo button; solveMissingStickersTextOrPhotos then falls back to selectSpecificType.
     */
    public boolean populatePhotoFooter() {
        previousMainType = currentMainType;
        toolMenuLayout.setVisibility(View.VISIBLE);
        if (getImageViewByTypeInTag(TelmeLix.PHOTO, true) != null) {
            refreshAlloptions(TelmeLix.PHOTO);
            currentMainType = TelmeLix.PHOTO;
            changeMainType(currentMainType);
            workArea.selectLastImageByType(WorkAreaView.TYPE_PHOTO);
            // Slots fill from 1: the filter, then the two flip buttons when flipping is on. The
            // weight sum is i - 1: 3 with flips (i ends at 4) and 1 without (i ends at 2).
            int i = 1;
            setOption(toolOptions[i++], "icon_filter", TelmeLix.FILTER);
            if (Constants.getInstance(getApplicationContext()).isFlip()) {
                setOption(toolOptions[i++], "icon_flip_y", TelmeLix.FLIPX);
                setOption(toolOptions[i++], "icon_flip_x", TelmeLix.FLIPY);
            }
            toolMenuLayout.setWeightSum(i - 1);
            return true;
        }
        toolMenuLayout.setVisibility(View.INVISIBLE);
        return false;
    }

    /**
     * Tool slot i+1 gets format entry i from Constants.formatResIDs, each entry a pair of an icon
     * id (first) and a tag (second); returns false when the list is empty.
     */
    public boolean populateFormat() {
        refreshAlloptions(TelmeLix.FORMAT);
        toolMenuLayout.setVisibility(View.VISIBLE);
        int count = Constants.formatResIDs.size();
        for (int i = 0; i < count; i++) {
            int tag = Constants.formatResIDs.get(i).second;
            setOption(toolOptions[i + 1], null, tag);
            // The aspect button shows the current ratio. For "4:5" it looks up
            // icon_aspect_4_5_small, then icon_aspect_4_5 when the small one is not found and
            // getIdentifier returns 0.
            if (tag == TelmeLix.ASPECT) {
                String[] parts = TelmeLix.CURRENT_ASPECT.split(":");
                int resId = getResources().getIdentifier("icon_aspect_" + parts[0] + "_" + parts[1] + "_small", "drawable", getPackageName());
                if (resId == 0) {
                    resId = getResources().getIdentifier("icon_aspect_" + parts[0] + "_" + parts[1], "drawable", getPackageName());
                }
                toolOptions[i + 1].setImageResource(resId);
            } else {
                toolOptions[i + 1].setImageResource(Constants.formatResIDs.get(i).first);
            }
        }
        toolMenuLayout.setWeightSum(count);
        return count > 0;
    }

    /** Add, edit, flip and remove stickers; with none yet, the sticker picker opens. */
    public void populateStickerFooter() {
        clearSpecificLayout();
        refreshAlloptions(TelmeLix.STICKERS);
        toolMenuLayout.setVisibility(View.VISIBLE);
        currentMainType = TelmeLix.STICKERS;
        changeMainType(currentMainType);
        // Slots fill from 1: add, edit, the optional flips, then trash. With flips i ends at 6 and
        // the weight sum is 5; without them i ends at 4 and the sum is 3.
        int i = 1;
        setOption(toolOptions[i++], "icon_add", TelmeLix.ADD);
        setOption(toolOptions[i++], "icon_edit", TelmeLix.EDIT);
        if (Constants.getInstance(getApplicationContext()).isFlip()) {
            setOption(toolOptions[i++], "icon_flip_y", TelmeLix.FLIPX);
            setOption(toolOptions[i++], "icon_flip_x", TelmeLix.FLIPY);
        }
        setOption(toolOptions[i++], "icon_trash", TelmeLix.TRASH);
        // Every tool after Add is dimmed to half alpha while there are no stickers for it to act
        // on.
        for (int j = 2; j < i; j++) {
            toolOptions[j].setAlpha(TelmeLix.NUM_OF_STICKERS > 0 ? 1f : 0.5f);
        }
        toolMenuLayout.setWeightSum(i - 1);
        // With no stickers the picker opens at once; otherwise selectedSticker makes sure a
        // sticker is selected.
        if (TelmeLix.NUM_OF_STICKERS == 0) {
            openDialog(TelmeLix.ADD, false);
        } else {
            selectedSticker();
        }
    }

    public void populateTextFooter() {
        // text editing is off in this app (Constants), there are no text tools
    }

    /** Brush, colour, eraser, undo, redo and trash (Constants.drawResIDs), drawing on the work area. */
    public void populateDraw() {
        clearSpecificLayout();
        refreshAlloptions(TelmeLix.DRAW);
        toolMenuLayout.setVisibility(View.VISIBLE);
        currentMainType = TelmeLix.DRAW;
        changeMainType(currentMainType);
        // Slot i+1 gets draw entry i, with the icon as first and the tag as second.
        // refreshUndoRedo counts on slot 1 for the brush, 3 for the eraser, 4 and 5 for undo and
        // redo, and the last filled slot for trash.
        for (int i = 0; i < Constants.drawResIDs.size(); i++) {
            setOption(toolOptions[i + 1], null, Constants.drawResIDs.get(i).second);
            toolOptions[i + 1].setImageResource(Constants.drawResIDs.get(i).first);
        }
        toolMenuLayout.setWeightSum(Constants.drawResIDs.size());
        // Called after currentMainType became DRAW, because refreshUndoRedo does nothing
        // otherwise.
        refreshUndoRedo();
    }

    /** The undo, redo and trash icons, and the brush or eraser marked, after the drawing changed. */
    public void refreshUndoRedo() {
        if (currentMainType != TelmeLix.DRAW) return;
        toolOption4.setImageResource(getResources().getIdentifier(workArea.paths.size() > 0 ? "icon_undo_button" : "icon_undo_button_disabled", "drawable", getPackageName()));
        toolOption5.setImageResource(getResources().getIdentifier(workArea.undonePaths.size() > 0 ? "icon_redo_button" : "icon_redo_button_disabled", "drawable", getPackageName()));
        // Trash sits at index drawResIDs.size(), the last slot populateDraw fills, since it fills
        // slots 1 through size.
        getImageViewByNumber(Constants.drawResIDs.size(), false).setImageResource(getResources().getIdentifier(
                workArea.paths.size() > 0 || workArea.undonePaths.size() > 0 ? "icon_trash" : "icon_trash_disabled", "drawable", getPackageName()));
        int selected = getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName());
        // The highlight follows workArea.eraser: slot 3 when erasing, slot 1 when drawing, and the
        // other slot is cleared.
        getImageViewByNumber(workArea.eraser ? 1 : 3, false).setBackgroundColor(Color.TRANSPARENT);
        getImageViewByNumber(workArea.eraser ? 3 : 1, false).setBackgroundResource(selected);
    }

    public void closeEditText() {
        // text editing is off in this app: no text field is ever open
    }

    /**
     * Hook chain for subclasses; in the base it ends in the empty visibilityToGone.
     */
    public void clearSpecificLayout() {
        visibilityToGone();
    }

    public void visibilityToGone() {
    }

    public void selectSpecificType() {
    }

    /**
     * Returns false in the base, so solveMissingStickersTextOrPhotos tries the photo footer first.
     */
    public boolean checkIfSpecificTypeIsSelect() {
        return false;
    }

    public void clickedOnSomethingElse(View v, int tag) {
    }

    /**
     * Runs with null after every CustomDialog dismissal; see openDialog.
     */
    public void refreshColorSplashIfExist(View v) {
    }

    /**
     * Runs with the dialog type after every CustomDialog dismissal.
     */
    protected void refreshPipIfExist(int type) {
    }

    public void openActivityToAddNewImage() {
    }

    public void openActivityOnFinish() {
    }

    /** After a work-area item went away: what is left gets its tools. */
    public void checkWhatToSelect(int newType) {
        // Decides on the sticker count alone: if stickers remain, the sticker tools are rebuilt.
        if (TelmeLix.NUM_OF_STICKERS > 0) {
            populateStickerFooter();
        } else {
            solveMissingStickersTextOrPhotos();
        }
    }

    /** With no stickers left in the sticker tools, go back to the photo or the feature's own tools. */
    public void solveMissingStickersTextOrPhotos() {
        // Returns early while the sticker section still has stickers. Otherwise a subclass's own
        // selection wins; failing that, the photo footer is tried, and if there is no photo
        // button, selectSpecificType runs.
        if (currentMainType == TelmeLix.STICKERS && TelmeLix.NUM_OF_STICKERS > 0) return;
        if (!checkIfSpecificTypeIsSelect() && !populatePhotoFooter()) {
            selectSpecificType();
        }
    }

    public void changeMainType(int type) {
        // Drawing is tied to the draw section through the static DRAW_MODE flag, so switching to
        // any other section turns it off.
        WorkAreaView.DRAW_MODE = type == TelmeLix.DRAW;
        if (listener != null) listener.onCurrentMainTypeChange(type);
    }

    public void notifyWhatIsSelectChange(int value) {
        if (listener != null) listener.onWhatIsSelectedChanges(value);
    }

    public void setListener(EditorChanges listener) {
        this.listener = listener;
    }

    // ---------------------------------------------------------------- tools

    /** CustomDialog full screen; one at a time. */
    public void openDialog(final int type, boolean enableAlphaLayout) {
        // While the shared TelmeLix.isDialogUp flag is set, no dialog opens.
        if (TelmeLix.isDialogUp) return;
        CustomDialog dialog = new CustomDialog(this, this, type, enableAlphaLayout, new CustomDialog.DialogInterface() {
            @Override
            public boolean onDismiss() {
                // After dismissal, subclasses refresh their PIP and colour splash views and the
                // system bars return to low profile.
                refreshPipIfExist(type);
                refreshColorSplashIfExist(null);
                darkSoftKey();
                return false;
            }
        });
        dialog.show();
        // Size and fullscreen flags are applied after show(), once the window exists, so the
        // dialog covers the whole screen.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** The filter on the work area's photo, from its unfiltered bitmap with its flips. */
    public void setImageWithFilter(Context context, GPUImageFilter filter, int position) {
        WorkAreaView.Img img = workArea.getSelectedImage();
        // Prefers the selected image when it is a photo, otherwise the last photo; nothing happens
        // when there is no photo.
        if (img == null || img.resourceType != WorkAreaView.TYPE_PHOTO) {
            img = workArea.getLastImageByType(WorkAreaView.TYPE_PHOTO);
        }
        if (img == null) return;
        // nativeBitmap keeps the unfiltered picture, made on the first filter, so each filter
        // starts from the original instead of stacking on the previous one.
        if (img.nativeBitmap == null) img.nativeBitmap = img.b.copy(img.b.getConfig(), true);
        Matrix matrix = new Matrix();
        // The unfiltered copy is saved before any flip, so the photo's flipX and flipY are applied
        // again here; a -1 scale mirrors that axis.
        matrix.preScale(img.flipX ? -1 : 1, img.flipY ? -1 : 1);
        Bitmap bitmap = Bitmap.createBitmap(img.nativeBitmap, 0, 0, img.nativeBitmap.getWidth(), img.nativeBitmap.getHeight(), matrix, true);
        GPUImage mGPUImage = new GPUImage(context);
        mGPUImage.setImage(bitmap);
        mGPUImage.setFilter(filter);
        Bitmap old = img.b;
        img.setBitmap(mGPUImage.getBitmapWithFilterApplied());
        img.filterPosition = position;
        // The old bitmap is recycled only if it was replaced. createBitmap may return its source,
        // so the temporary copy is recycled only when it is a different bitmap.
        if (old != null && old != img.b) old.recycle();
        if (bitmap != img.nativeBitmap) bitmap.recycle();
        workArea.invalidate();
    }

    /**
     * Returns the selected sticker, or else the last sticker, which then becomes selected; null
     * when there are no stickers.
     */
    private WorkAreaView.Img selectedSticker() {
        WorkAreaView.Img img = workArea.getSelectedImage();
        if (img == null || img.resourceType != WorkAreaView.TYPE_STICKER) {
            img = workArea.selectLastImageByType(WorkAreaView.TYPE_STICKER);
        }
        return img;
    }

    private void flip(WorkAreaView.Img img, int tag) {
        if (img == null) return;
        Matrix matrix = new Matrix();
        if (tag == TelmeLix.FLIPX) {
            matrix.preScale(-1, 1);
            img.flipX = !img.flipX;
        } else {
            matrix.preScale(1, -1);
            img.flipY = !img.flipY;
        }
        // For a photo, the unflipped picture is saved before the first flip so setImageWithFilter
        // can filter from it later.
        if (img.nativeBitmap == null && img.resourceType == WorkAreaView.TYPE_PHOTO) img.nativeBitmap = img.b.copy(img.b.getConfig(), true);
        Bitmap old = img.b;
        // Mirroring reverses the direction of rotation, so negating the angle makes the item on
        // screen the mirror image of what was shown.
        img.angle = -img.angle;
        img.setBitmap(Bitmap.createBitmap(old, 0, 0, old.getWidth(), old.getHeight(), matrix, true));
        old.recycle();
        workArea.invalidate();
    }

    public void addSticker(Bitmap sticker, String name) {
        workArea.addImage(sticker, WorkAreaView.TYPE_STICKER);
        workArea.selectLastImageByType(WorkAreaView.TYPE_STICKER);
        // The sticker tools are rebuilt only when that section is open.
        if (currentMainType == TelmeLix.STICKERS) populateStickerFooter();
    }

    /** The selected sticker takes another picture, in the same place. */
    public static void changeLastSticker(Bitmap sticker, String name) {
        WorkAreaView.Img img = workArea.getSelectedImage();
        if (img == null || img.resourceType != WorkAreaView.TYPE_STICKER) {
            img = workArea.getLastImageByType(WorkAreaView.TYPE_STICKER);
        }
        if (img == null) return;
        Bitmap old = img.b;
        // The new picture keeps the old on-screen length of the longer side. For example, an old
        // 200x100 sticker at scale 1.5 is 300 across, so a new 600x400 picture gets scale 300/600
        // = 0.5 on both axes.
        float size = Math.max(img.width * img.scaleX, img.height * img.scaleY);
        // Flips and the unfiltered copy belonged to the old picture, so they are reset.
        img.flipX = false;
        img.flipY = false;
        if (img.nativeBitmap != null) img.nativeBitmap.recycle();
        img.nativeBitmap = null;
        img.scaleX = size / Math.max(sticker.getWidth(), sticker.getHeight());
        img.scaleY = img.scaleX;
        img.setBitmap(sticker);
        if (old != null) old.recycle();
        workArea.invalidate();
    }

    public void startAnimationForProgress() {
        progressBar.setVisibility(View.VISIBLE);
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_picture);
        // Spins until clearAnimation is called on the progress view.
        rotate.setRepeatCount(Animation.INFINITE);
        progressBar.startAnimation(rotate);
    }

    public Bitmap loadBitmapFromView(View v) {
        // Captures the view as drawn now at its own size; the view must have been laid out,
        // because a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    public void darkSoftKey() {
        // Low-profile mode dims the system bars; it is applied again on resume and after each
        // dialog closes.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    @Override
    public void onResume() {
        super.onResume();
        darkSoftKey();
    }

    // ---------------------------------------------------------------- finish

    public boolean showInterstitial(int percentage) {
        // Shows the ad only when it is loaded and a draw from 0 to 99 falls below percentage; 30
        // shows on about 30% of finishes, 0 never, and 100 always when loaded.
        if (mInterstitialAd.isLoaded() && new Random().nextInt(100) < percentage) {
            mInterstitialAd.show();
            return true;
        }
        return false;
    }

    /** The picture with everything on it goes to FinishActivity. */
    void openFinish() {
        // For the background-eraser feature with no texture set and
        // EraserController.CURRENT_BGD_SELECTED at 2 or 3, the container background is removed so
        // the snapshot carries none.
        if (Constants.getInstance(getApplicationContext()).isBackgroundEraser() && !isBackgroundChanged
                && (EraserController.CURRENT_BGD_SELECTED == 2 || EraserController.CURRENT_BGD_SELECTED == 3))
            centerContainer.setBackgroundResource(0);
        Bitmap bitmap = loadBitmapFromView(centerContainer);
        // The previous finish picture is recycled before the static TelmeLix.finishBitmap takes
        // the new snapshot.
        if (TelmeLix.finishBitmap != null) {
            TelmeLix.finishBitmap.recycle();
        }
        TelmeLix.finishBitmap = bitmap;
        startActivity(new Intent(this, FinishActivity.class));
        // FinishActivity is handed a reference to this editor.
        FinishActivity.setEditor(this);
    }

    public void onActivityFinish() {
    }

    @Override
    protected void onStop() {
        // Only when the activity is really finishing, not merely hidden, is the work area freed.
        if (isFinishing()) {
            stopSelf();
        }
        super.onStop();
    }

    /** Frees this editor's work area. */
    protected void stopSelf() {
        // Only the first call clears the work area.
        if (!memoryClean) {
            ((WorkAreaView) findViewById(R.id.workArea)).clearWorkArea();
            memoryClean = true;
        }
    }

    /**
     * Callbacks for the object registered through setListener: changeMainType reports section
     * changes and notifyWhatIsSelectChange reports selection changes.
     */
    public interface EditorChanges {
        void onCurrentMainTypeChange(int currentMainType);

        void onImageChange(Bitmap newImage);

        void onWhatIsSelectedChanges(int value);
    }
}
