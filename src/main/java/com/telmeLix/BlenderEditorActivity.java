/*
 * Layers two images in the BlenderArea views blender1 and blender2 and blends them through a mask
 * that a BlenderController manages, with tool menus for choosing, swapping and filtering. onCreate
 * sets the layout and builds the mask-mode menu; firstInitWindow then sizes both areas to the
 * center container, creates the BlenderMasks and controller, loads the images and sends touches on
 * the mask view to the controller. The three option icons switch between mask mode and per-image
 * mode, and the static WHAT_IS_SELECTED records the current mode. Finishing draws blender1,
 * blender2 and workArea into one bitmap for FinishActivity.
 */
package com.telmeLix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telmeLix.galleries.BlenderGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.GPUImageGLSurfaceView;
import com.telmeLix.helpers.PreferencesManager;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.blender.BlenderArea;
import com.telmeLix.helpers.blender.BlenderController;
import com.telmeLix.helpers.blender.BlenderMasks;
import com.telmeLix.helpers.eraser.EraserController;
import com.telmeLix.models.Constants;

public class BlenderEditorActivity extends EditorActivity {

    public BlenderArea blender1;
    public BlenderArea blender2;
    ImageView blenderOption1, blenderOption2, blenderOption3;
    /**
     * Static, so it is shared across instances; it holds BLENDER_SELECT_BLENDER,
     * BLENDER_SELECT_FIRST_IMAGE or BLENDER_SELECT_SECOND_IMAGE and is rewritten by
     * populateBlender, populateBlenderOptions and firstInitWindow.
     */
    public static int WHAT_IS_SELECTED = TelmeLix.BLENDER_SELECT_BLENDER;
    /**
     * Both are reset to 38 in onCreate and later take the position passed to setImageWithFilter
     * for the image that was filtered.
     */
    public static int filterPositionFirst, filterPositionSecond;


    public static Uri URI_FIRST, URI_SECOND;
    public BlenderController blenderController;
    LinearLayout blenderLayout;

    /**
     * Touches on this view go to blenderController.onClickListener only in mask mode; the
     * per-image modes set its listener to null.
     */
    public RelativeLayout mask;

    OnClickListener blenderClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            populateBlenderOptions(v);

        }
    };
    /**
     * Set to true in changesInAspectRatio after the mask bitmap has been rebuilt at the
     * container's new size.
     */
    public boolean changeInAspect = false;

    ImageView tutorial;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned ahead of super.onCreate, so the value is already in place for whatever the base
        // onCreate does with it.
        displayLayout = R.layout.activity_blender_editor;
        super.onCreate(savedInstanceState);
        blender1 = findViewById(R.id.blender1);
        blender2 = findViewById(R.id.blender2);

        mask = findViewById(R.id.mask);

        // This runs before firstInitWindow creates blenderController, so the null guard in
        // populateBlender skips the touch-listener step here; blenderLayout and the option views
        // must already be bound by initView.
        populateBlender();

        filterPositionFirst = 38;
        filterPositionSecond = 38;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void firstInitWindow() {

        // The controller has to exist before loadImages and before its onClickListener is attached
        // to the mask below.
        initBlenderComponents();

        blender1.setEditorActivity(this);
        // Both areas take the container's layout width and height, the same values
        // initBlenderComponents passes to BlenderMasks.
        blender1.setWidth(centerContainer.getLayoutParams().width);
        blender1.setHeight(centerContainer.getLayoutParams().height);
        // BLENDER_NUMBER tells each area whether it holds the first or the second image.
        blender1.BLENDER_NUMBER = TelmeLix.BLENDER_SELECT_FIRST_IMAGE;

        blender2.setEditorActivity(this);
        blender2.setWidth(centerContainer.getLayoutParams().width);
        blender2.setHeight(centerContainer.getLayoutParams().height);
        // Only the second area gets the current background color.
        blender2.setBackgroundColor(TelmeLix.CURRENT_BACKGROUND);
        blender2.BLENDER_NUMBER = TelmeLix.BLENDER_SELECT_SECOND_IMAGE;

        blenderController.loadImages();

        mask.setOnTouchListener(blenderController.onClickListener);

        // Mask mode is forced again before the base window setup runs.
        WHAT_IS_SELECTED = TelmeLix.BLENDER_SELECT_BLENDER;
        super.firstInitWindow();
    }

    /**
     * Each call builds a new BlenderMasks and replaces the controller, which takes both areas and
     * this activity.
     */
    public void initBlenderComponents() {
        BlenderMasks blenderMasks = new BlenderMasks(centerContainer.getLayoutParams().width,
                centerContainer.getLayoutParams().height, this);
        blenderController = new BlenderController(getApplicationContext(), blenderMasks, blender1, blender2, this);
    }


    @Override
    public void initView() {

        // The tutorial overlay shows while the static flag is true; tapping it hides the overlay
        // and clears the flag, so it stays hidden until something sets the flag again.
        if (TelmeLix.DISPLAY_BLENDER_TUTORIAL) {
            tutorial = findViewById(R.id.tutorial);
            int resID = getResources().getIdentifier("blender_tutorial", "drawable", getPackageName());
            tutorial.setImageResource(resID);
            tutorial.setVisibility(View.VISIBLE);
            tutorial.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                    TelmeLix.DISPLAY_BLENDER_TUTORIAL = false;
                }
            });
        }

        blenderLayout = findViewById(R.id.blenderLayout);

        blenderOption1 = findViewById(R.id.blenderOption1);
        blenderOption1.setOnClickListener(blenderClickListener);

        blenderOption2 = findViewById(R.id.blenderOption2);
        blenderOption2.setOnClickListener(blenderClickListener);

        blenderOption3 = findViewById(R.id.blenderOption3);
        blenderOption3.setOnClickListener(blenderClickListener);

        // The back and finish buttons are bound after super.initView and routed to this class's
        // buttonClickListener.
        super.initView();
        buttonBack = (ImageButton) findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(buttonClickListener);
        buttonFinish = (ImageButton) findViewById(R.id.buttonFinish);
        buttonFinish.setOnClickListener(buttonClickListener);
    }

    @Override
    public void initStaticValues() {
        super.initStaticValues();
        // The current mask name comes from the "Blenderkey" preference and falls back to
        // "blender_1".
        TelmeLix.CURRENT_BLENDER = PreferencesManager.getInstance(getApplicationContext()).getStringValue(
                "Blenderkey",
                "blender_1");

    }

    /**
     * All three option icons are first reset to their unselected drawables, then the clicked one
     * is highlighted and tool slots 1 to 3 are reconfigured for that mode.
     */
    public void populateBlenderOptions(View v) {

        blenderOption1.setImageResource(getResources().getIdentifier("icon_blender_switch", "drawable", getPackageName()));

        blenderOption2.setImageResource(getResources().getIdentifier("icon_picture1_switch", "drawable", getPackageName()));

        blenderOption3.setImageResource(getResources().getIdentifier("icon_picture2_switch", "drawable", getPackageName()));

        switch (v.getId()) {

            case R.id.blenderOption1:
                // The dialog opens only on a second tap: tapping option 1 while already in mask
                // mode opens it, while tapping it from image mode only switches back.
                if (WHAT_IS_SELECTED == TelmeLix.BLENDER_SELECT_BLENDER)
                    openDialog(TelmeLix.BLENDER_CHOSE, false);

                blenderOption1.setImageResource(getResources().getIdentifier("icon_blender_switch_sel", "drawable", getPackageName()));

                getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("previous_btn", "drawable", getPackageName()));
                getImageViewByNumber(1, false).setTag(TelmeLix.BLENDER_PREVIOUS);
                getImageViewByNumber(1, false).setVisibility(View.VISIBLE);

                getImageViewByNumber(2, false).setImageResource(getResources().getIdentifier("next_btn", "drawable", getPackageName()));
                getImageViewByNumber(2, false).setTag(TelmeLix.BLENDER_NEXT);
                getImageViewByNumber(2, false).setVisibility(View.VISIBLE);

                getImageViewByNumber(3, false).setImageResource(getResources().getIdentifier("icon_edit", "drawable", getPackageName()));
                getImageViewByNumber(3, false).setTag(TelmeLix.BLENDER_CHOSE);
                getImageViewByNumber(3, false).setVisibility(View.VISIBLE);

                // Three visible slots (previous, next, edit) need a weight sum of 3; the image
                // modes show two and use 2.
                toolMenuLayout.setWeightSum(3f);

                WHAT_IS_SELECTED = TelmeLix.BLENDER_SELECT_BLENDER;
                notifyWhatIsSelectChange(WHAT_IS_SELECTED);
                // Guarded because the controller or its listener may not exist yet when this runs.
                if (mask != null && blenderController.onClickListener != null)
                    mask.setOnTouchListener(blenderController.onClickListener);
                break;
            case R.id.blenderOption2:

                blenderOption2.setImageResource(getResources().getIdentifier("icon_picture1_switch_sel", "drawable", getPackageName()));

                toolMenuLayout.setWeightSum(2f);

                getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("switch_icon", "drawable", getPackageName()));
                getImageViewByNumber(1, false).setTag(TelmeLix.BLENDER_CHANGE_IMAGES);
                getImageViewByNumber(1, false).setVisibility(View.VISIBLE);

                getImageViewByNumber(2, false).setImageResource(getResources().getIdentifier("icon_filter", "drawable", getPackageName()));
                getImageViewByNumber(2, false).setTag(TelmeLix.FILTER);
                getImageViewByNumber(2, false).setVisibility(View.VISIBLE);

                getImageViewByNumber(3, false).setVisibility(View.GONE);

                // selectBackground makes setImageWithFilter work on blender1; option 3 sets it to
                // false so blender2 is filtered.
                selectBackground = true;
                WHAT_IS_SELECTED = TelmeLix.BLENDER_SELECT_FIRST_IMAGE;
                notifyWhatIsSelectChange(WHAT_IS_SELECTED);
                TelmeLix.selectedUri = BlenderController.URI_FIRST;
                // Removing the listener stops touches from moving the mask while a single image is
                // being edited.
                mask.setOnTouchListener(null);
                break;
            case R.id.blenderOption3:
                blenderOption3.setImageResource(getResources().getIdentifier("icon_picture2_switch_sel", "drawable", getPackageName()));

                toolMenuLayout.setWeightSum(2f);

                getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("switch_icon", "drawable", getPackageName()));
                getImageViewByNumber(1, false).setTag(TelmeLix.BLENDER_CHANGE_IMAGES);
                getImageViewByNumber(1, false).setVisibility(View.VISIBLE);

                getImageViewByNumber(2, false).setImageResource(getResources().getIdentifier("icon_filter", "drawable", getPackageName()));
                getImageViewByNumber(2, false).setTag(TelmeLix.FILTER);
                getImageViewByNumber(2, false).setVisibility(View.VISIBLE);

                getImageViewByNumber(3, false).setVisibility(View.GONE);

                selectBackground = false;
                WHAT_IS_SELECTED = TelmeLix.BLENDER_SELECT_SECOND_IMAGE;
                notifyWhatIsSelectChange(WHAT_IS_SELECTED);
                TelmeLix.selectedUri = BlenderController.URI_SECOND;
                mask.setOnTouchListener(null);
                break;
            default:
                break;
        }

    }

    /**
     * Puts the screen back into mask mode; it is called from onCreate, selectSpecificType,
     * checkIfSpecificTypeIsSelect and clickedOnSomethingElse.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void populateBlender() {
        toolMenuLayout.setVisibility(View.VISIBLE);
        currentMainType = TelmeLix.BLENDER;
        changeMainType(currentMainType);
        // refreshAlloptions hides blenderLayout and every tool slot, so the layout and slots 1 to
        // 3 must be shown again after this call.
        refreshAlloptions(TelmeLix.BLENDER);

        blenderLayout.setVisibility(View.VISIBLE);

        blenderOption1.setImageResource(getResources().getIdentifier("icon_blender_switch_sel", "drawable", getPackageName()));

        blenderOption2.setImageResource(getResources().getIdentifier("icon_picture1_switch", "drawable", getPackageName()));

        blenderOption3.setImageResource(getResources().getIdentifier("icon_picture2_switch", "drawable", getPackageName()));

        WHAT_IS_SELECTED = TelmeLix.BLENDER_SELECT_BLENDER;
        notifyWhatIsSelectChange(WHAT_IS_SELECTED);
        blenderLayout.setPadding(20, 0, 0, 0);

        getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("previous_btn", "drawable", getPackageName()));
        getImageViewByNumber(1, false).setTag(TelmeLix.BLENDER_PREVIOUS);
        getImageViewByNumber(1, false).setVisibility(View.VISIBLE);

        getImageViewByNumber(2, false).setImageResource(getResources().getIdentifier("next_btn", "drawable", getPackageName()));
        getImageViewByNumber(2, false).setTag(TelmeLix.BLENDER_NEXT);
        getImageViewByNumber(2, false).setVisibility(View.VISIBLE);

        getImageViewByNumber(3, false).setImageResource(getResources().getIdentifier("icon_edit", "drawable", getPackageName()));
        getImageViewByNumber(3, false).setTag(TelmeLix.BLENDER_CHOSE);
        getImageViewByNumber(3, false).setVisibility(View.VISIBLE);

        toolMenuLayout.setWeightSum(3f);
        // On the first call from onCreate the controller is still null, so the listener is
        // attached later in firstInitWindow.
        if (blenderController != null && mask != null)
            mask.setOnTouchListener(blenderController.onClickListener);
    }

    @Override
    public void visibilityToGone() {
        blenderLayout.setVisibility(View.GONE);
    }

    @Override
    public void selectSpecificType() {

        populateBlender();
    }

    /**
     * Dispatches on the clicked tool's tag: the BLENDER footer button, image swap, previous or
     * next mask, or the mask chooser.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void clickedOnSomethingElse(View v, int objectTag) {

        ImageView clickedIcon = findViewById(v.getId());
        int resourceID;

        if (objectTag == TelmeLix.BLENDER) {

            refreshAlloptions(objectTag);

            toolMenuLayout.setWeightSum(6f);

            resourceID = getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName());

            clickedIcon.setBackgroundResource(resourceID);

            currentMainType = objectTag;

            changeMainType(currentMainType);

            // Equal types mean the BLENDER footer was tapped while it was already active, so the
            // chooser opens; populateBlender still runs afterwards.
            if (previousMainType == currentMainType) {
                openDialog(TelmeLix.BLENDER_CHOSE, false);
                populateBlenderOptions(findViewById(R.id.blenderOption1));
                mask.setOnTouchListener(blenderController.onClickListener);
            }
            populateBlender();
        } else if (objectTag == TelmeLix.BLENDER_CHANGE_IMAGES) {

            // changeImageInProgress keeps a second swap from starting while one is still running.
            if (blenderController != null && blenderController.changeImageInProgress == false)
                blenderController.changeImages();

        } else if (objectTag == TelmeLix.BLENDER_PREVIOUS) {

            if (blenderController != null) {
                // Index 0 is moved to 20 before the decrement so it wraps to 19; for example 0
                // becomes 19 and CURRENT_BLENDER becomes "blender_20", while 5 becomes 4 and gives
                // "blender_5".
                if (blenderController.blenderMasks.blenderType == 0) {

                    blenderController.blenderMasks.blenderType = 20;
                }
                // The outgoing mask name is saved before the index changes.
                TelmeLix.PREVIOUS_BLENDER = TelmeLix.CURRENT_BLENDER;
                blenderController
                        .changeBlenderMask(--blenderController.blenderMasks.blenderType);
                // Names are the index plus one, so index 0 maps to "blender_1", the preference
                // default.
                TelmeLix.CURRENT_BLENDER = "blender_" + (blenderController.blenderMasks.blenderType + 1);
                mask.setOnTouchListener(blenderController.onClickListener);
            }

        } else if (objectTag == TelmeLix.BLENDER_NEXT) {

            if (blenderController != null) {
                TelmeLix.PREVIOUS_BLENDER = TelmeLix.CURRENT_BLENDER;
                // The stored index is incremented and the argument is reduced modulo 20; for
                // example index 3 becomes 4, changeBlenderMask gets 4 and the name becomes
                // "blender_5".
                blenderController
                        .changeBlenderMask(++blenderController.blenderMasks.blenderType
                                % 20);
                TelmeLix.CURRENT_BLENDER = "blender_" + (blenderController.blenderMasks.blenderType + 1);
                mask.setOnTouchListener(blenderController.onClickListener);
            }

        } else if (objectTag == TelmeLix.BLENDER_CHOSE) {
            openDialog(TelmeLix.BLENDER_CHOSE, false);
            populateBlenderOptions(findViewById(R.id.blenderOption1));
        }

    }

    /**
     * After the base class resizes, a new blank ARGB_4444 mask is created at the container's new
     * size and the controller redraws. The positive-size check matters because Bitmap.createBitmap
     * throws on zero width or height.
     */
    @Override
    public void changesInAspectRatio() {
        super.changesInAspectRatio();

        if (blenderController != null && blenderController.blenderMasks != null && centerContainer != null && centerContainer.getLayoutParams() != null && centerContainer.getLayoutParams().width > 0 && centerContainer.getLayoutParams().height > 0) {
            blenderController.blenderMasks.width = centerContainer.getLayoutParams().width;
            blenderController.blenderMasks.height = centerContainer.getLayoutParams().height;
            blenderController.blenderMasks.mask = Bitmap.createBitmap(
                    blenderController.blenderMasks.width,
                    blenderController.blenderMasks.height,
                    Bitmap.Config.ARGB_4444);
            changeInAspect = true;
            blenderController.update();
        }
    }

    /**
     * Returns true, after rebuilding the mask-mode menu, only when Constants reports the blender
     * feature and BLENDER is the current main type.
     */
    @Override
    public boolean checkIfSpecificTypeIsSelect() {

        if (Constants.getInstance(getApplicationContext()).isBlender()
                && currentMainType == TelmeLix.BLENDER) {
            populateBlender();
            return true;

        }
        return false;
    }

    /**
     * Filters the last image of the area chosen by selectBackground. Each call starts from the
     * image's unfiltered nativeBitmap, so filters replace each other instead of stacking; the
     * result replaces b and the drawable, and the filter position is recorded.
     */
    @Override
    public void setImageWithFilter(Context context, GPUImageFilter filter,
                                   int filterPosition) {

        // A separate GPUImage with its own surface view does the filtering off screen.
        GPUImage convertScreenShot = new GPUImage(context);
        convertScreenShot.setGLSurfaceView(new GPUImageGLSurfaceView(context));

        BlenderArea.Img blenderImg = null;

        if (selectBackground)
            blenderImg = blender1.getLastImage();
        else
            blenderImg = blender2.getLastImage();

        if (blenderImg == null)
            return;

        Bitmap img = null;

        // On the first filter nativeBitmap is still null, so b is copied twice: once as the
        // working input and once kept as the original. The config check is needed because copy
        // requires a non-null config.
        if (blenderImg.nativeBitmap == null) {
            if (blenderImg.b != null && blenderImg.b.getConfig() != null) {
                img = blenderImg.b.copy(blenderImg.b.getConfig(), true);
                blenderImg.nativeBitmap = blenderImg.b.copy(blenderImg.b.getConfig(), true);
            }
        } else
            img = blenderImg.nativeBitmap.copy(blenderImg.nativeBitmap.getConfig(), true);


        if (img != null) {

            convertScreenShot.setImage(img);

            convertScreenShot.setFilter(filter);

            if (selectBackground) {

                BlenderArea.Img img1 = blender1.getLastImage();

                if (img1 != null) {
                    img1.b = convertScreenShot.getBitmapWithFilterApplied();
                    img1.drawable = new BitmapDrawable(getResources(), img1.b);
                    // Width and height are read back from the new drawable so the area sizes the
                    // image from the filtered bitmap.
                    img1.width = img1.drawable.getIntrinsicWidth();
                    img1.height = img1.drawable.getIntrinsicHeight();

                }

                blender1.invalidate();

                filterPositionFirst = filterPosition;

            } else {

                BlenderArea.Img img2 = blender2.getLastImage();

                if (img2 != null) {
                    img2.b = convertScreenShot.getBitmapWithFilterApplied();
                    img2.drawable = new BitmapDrawable(getResources(), img2.b);
                    img2.width = img2.drawable.getIntrinsicWidth();
                    img2.height = img2.drawable.getIntrinsicHeight();
                }

                blender2.invalidate();

                filterPositionSecond = filterPosition;

            }

        }

        // The working copy is recycled once the filtered result has been stored in the image.
        if (img != null)
            img.recycle();

        super.setImageWithFilter(context, filter, filterPosition);

    }

    /**
     * Hides blenderLayout, then for slots 0 to 6 clears each footer icon's background and hides
     * each tool slot. The footer icon whose Integer tag equals objectTag gets the selected
     * background.
     */
    @Override
    public void refreshAlloptions(int objectTag) {

        blenderLayout.setVisibility(View.GONE);

        int resourceID = 0;

        for (int i = 0; i <= 6; i++) {
            getImageViewByNumber(i, true).setBackgroundColor(Color.TRANSPARENT);
            getImageViewByNumber(i, false).setVisibility(View.GONE);
            getImageViewByNumber(i, false).setAlpha(255);
            if (getImageViewByNumber(i, true) != null && getImageViewByNumber(i, true).getTag() != null)
                if (objectTag == (Integer) getImageViewByNumber(i, true).getTag()) {
                    resourceID = getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName());
                    getImageViewByNumber(i, true).setBackgroundResource(resourceID);
                }
        }
    }

    /**
     * Opens the gallery with startNewActivity false, sets the add-images flag and allows two
     * selections; request code 1 is also used by openActivityOnFinish.
     */
    @Override
    public void openActivityToAddNewImage() {
        TelmeLix.WANT_TO_ADD_NEW_IMAGES = true;
        Intent intent = new Intent(BlenderEditorActivity.this, BlenderGallery.class);
        intent.putExtra("startNewActivity", false);
        NewMainActivity.CURRENT_MAX_SELECT = 2;
        startActivityForResult(intent, 1);
    }


    /**
     * Same gallery launch with startNewActivity true and without setting WANT_TO_ADD_NEW_IMAGES.
     */
    @Override
    public void openActivityOnFinish() {
        Intent intent = new Intent(BlenderEditorActivity.this, BlenderGallery.class);
        intent.putExtra("startNewActivity", true);
        NewMainActivity.CURRENT_MAX_SELECT = 2;
        startActivityForResult(intent,
                1);
    }

    /**
     * With the background eraser enabled and background choice 2 or 3, the container background is
     * cleared so it does not appear in the capture.
     */
    void openFinish() {
        if (Constants.getInstance(getApplicationContext()).isBackgroundEraser()
                && (EraserController.CURRENT_BGD_SELECTED == 2 || EraserController.CURRENT_BGD_SELECTED == 3))
            centerContainer.setBackgroundResource(0);

        // Uses the container's measured size, so it must be laid out with nonzero width and height
        // or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(
                centerContainer.getWidth(),
                centerContainer.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        // Drawn in order blender1, blender2, workArea at the origin, so each later layer is drawn
        // on top of the earlier ones.
        canvas.drawBitmap(loadBitmapFromView(blender1), 0, 0, new Paint());

        canvas.drawBitmap(loadBitmapFromView(blender2), 0, 0,
                new Paint());

        canvas.drawBitmap(loadBitmapFromView(workArea), 0, 0,
                new Paint());

        if (bitmap != null) {
            // The previous shared finish bitmap is recycled before it is replaced, then the local
            // bitmap is copied in and recycled.
            if (TelmeLix.finishBitmap != null) {
                TelmeLix.finishBitmap.recycle();
                TelmeLix.finishBitmap = null;
            }
            TelmeLix.finishBitmap = bitmap
                    .copy(bitmap.getConfig(), true);
            bitmap.recycle();
        }

        // FinishActivity is started and then given a reference to this editor.
        startActivity(new Intent(BlenderEditorActivity.this,
                FinishActivity.class));
        FinishActivity.setEditor(this);
    }

    /**
     * Runs the cleanup only while memoryClean is false: the controller is stopped first, then the
     * base class.
     */
    @Override
    protected void stopSelf() {
        if (!memoryClean) {
            if (blenderController != null)
                blenderController.onStop();
            super.stopSelf();
        }
    }

    /**
     * Back asks for confirmation through dialogClickListener with yesNoChooseMeaning set to 0.
     * Finish either opens the result at once or, when showInterstitial returns true, only sets
     * openFinishActivity and does not call openFinish here.
     */
    OnClickListener buttonClickListener = new OnClickListener() {

        @Override
        public void onClick(View clickedIcon) {

            if (clickedIcon.getId() == R.id.buttonBack) {
                yesNoChooseMeaning = 0;
                new AlertDialog.Builder(BlenderEditorActivity.this)
                        .setMessage(getString(R.string.GoBackFromEditorMessage))
                        .setPositiveButton(
                                getString(R.string.GoBackFromEditorYes),
                                dialogClickListener)
                        .setNegativeButton(
                                getString(R.string.GoBackFromEditorNo),
                                dialogClickListener).show();
            } else if (clickedIcon.getId() == R.id.buttonFinish) {
                if (showInterstitial(getResources().getInteger(
                        R.integer.adMob_finish_frequency))) {
                    openFinishActivity = true;
                } else
                    openFinish();
            }
        }
    };


}
