/*
 * Runs the color-splash editor screen on top of EditorActivity. It loads the first picked image at
 * reduced size and makes a grayscale copy of it with GPUImage. It hands the color bitmap, the gray
 * copy and a blank off-screen canvas to the ScratchView. populateSplash fills footer slots 1 to 5
 * with draw, erase, filter, undo and redo buttons, and clickedOnSomethingElse routes each click by
 * its tag. State is shared through static fields on TelmeLix and EditorActivity (brush widths,
 * aspect, selected uri, tutorial flag), and the bitmaps are released in onActivityFinish and
 * stopSelf.
 */
package com.telmeLix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.telmeLix.customComponents.ScratchView;
import com.telmeLix.galleries.ColorSplashGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.gpuimage.GPUImageGrayscaleFilter;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.GPUImageGLSurfaceView;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.models.Constants;

public class ColorSplashActivity extends EditorActivity {
    ScratchView scratchArea;
    ImageView tutorial;

    /**
     * Static, so it outlives this activity: onCreate sets it to 38 and setImageWithFilter
     * overwrites it with the position of the filter the user picked.
     */
    public static int SPLASH_FILTER_POSITION;

    Bitmap startBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before calling super.onCreate, so displayLayout already holds this layout when
        // the parent's onCreate runs.
        displayLayout = R.layout.activity_color_splash;
        super.onCreate(savedInstanceState);
        // populateSplash reads scratchArea.paths and scratchArea.undonePaths, so scratchArea must
        // already have been assigned by initView before this call.
        populateSplash();
        SPLASH_FILTER_POSITION = 38;
    }

    @Override
    public void initView() {
        // The tutorial overlay appears only while the static flag is true; tapping it hides it and
        // clears the flag, so later openings in the same process skip it.
        if (TelmeLix.DISPLAY_COLOR_SPLASH_TUTORIAL) {
            tutorial = (ImageView) findViewById(R.id.tutorial);
            // The drawable is looked up by name at runtime; getIdentifier returns 0 when no
            // resource of that name exists.
            int resId = getResources().getIdentifier("color_splash_tutorial", "drawable", getPackageName());
            tutorial.setImageResource(resId);
            tutorial.setVisibility(View.VISIBLE);
            tutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                    TelmeLix.DISPLAY_COLOR_SPLASH_TUTORIAL = false;
                }
            });
        }
        // scratchArea is assigned before super.initView so it is in place for the parent's setup
        // and for populateSplash.
        scratchArea = (ScratchView) findViewById(R.id.scratchArea);
        super.initView();
    }

    @Override
    public void firstInitWindow() {
        // The requested size converts 125 units by the display scale, rounding to the nearest
        // pixel, e.g. scale 2.0 gives (int)(250.5) = 250 for both width and height.
        startBitmap = ImageHelper.decodeSampledBitmapFromUri(this, allUris[0], (int) (125 * scale + 0.5f), (int) (125 * scale + 0.5f));
        startBitmap = ExifUtil.rotateBitmap(getApplicationContext(), allUris[0], startBitmap);

        // Checked after the EXIF rotation; on a failed load the user sees a toast and the activity
        // finishes, and the return keeps the null bitmap from being used below.
        if (startBitmap == null) {
            Toast.makeText(this, getString(R.string.error_photos), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Records the decoded proportions before rescaling, e.g. a 250x188 bitmap gives "250:188";
        // the next line stretches to the container's size, so this string is where the real
        // proportion is kept.
        EditorActivity.realAspectForColorSplash = startBitmap.getWidth() + ":" + startBitmap.getHeight();

        // Resized to exactly the container's layout width and height so the color image, the gray
        // copy and the canvas bitmap all share one pixel size.
        startBitmap = Bitmap.createScaledBitmap(startBitmap, centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height, true);
        GPUImage iv = new GPUImage(this);
        iv.setGLSurfaceView(new GPUImageGLSurfaceView(this));
        iv.setImage(startBitmap);
        // Renders a grayscale copy of the same scaled bitmap; it is stored as tmpBitmap beside the
        // color startBitmap on the ScratchView.
        iv.setFilter(new GPUImageGrayscaleFilter());
        scratchArea.tmpBitmap = iv.getBitmapWithFilterApplied();
        // A blank ARGB_4444 bitmap of the color image's size, wrapped by the canvas c, gives the
        // ScratchView an off-screen surface to draw on.
        scratchArea.bmpForCanvas = Bitmap.createBitmap(startBitmap.getWidth(), startBitmap.getHeight(), Bitmap.Config.ARGB_4444);
        scratchArea.c = new Canvas(scratchArea.bmpForCanvas);
        scratchArea.startBitmap = startBitmap;
        scratchArea.setScratchWidth(TelmeLix.CURRENT_BRUSH_STROKE);
        progressBar.setVisibility(View.GONE);
        progressBar.clearAnimation();
        // Applies the recorded aspect to the view, mirrors it into the shared CURRENT_ASPECT, then
        // redraws with the current brush width.
        if(EditorActivity.realAspectForColorSplash != null && !EditorActivity.realAspectForColorSplash.equals("")) {
            setAspectRation(EditorActivity.realAspectForColorSplash);
            TelmeLix.CURRENT_ASPECT = EditorActivity.realAspectForColorSplash;
            refreshColorSplashIfExist(null);
        }
    }

    /**
     * Rebuilds the footer for splash mode: selects the main splash button, sets main type and
     * selection to SPLASH, then fills slots 1 to 5 with icons and tags that clickedOnSomethingElse
     * matches on.
     */
    public void populateSplash() {
        refreshAlloptions(TelmeLix.SPLASH);

        getImageViewByNumber(0, true).setBackgroundResource(getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName()));

        toolMenuLayout.setVisibility(View.VISIBLE);
        currentMainType = TelmeLix.SPLASH;
        changeMainType(currentMainType);

        WHAT_IS_SELECTED = TelmeLix.SPLASH;
        notifyWhatIsSelectChange(WHAT_IS_SELECTED);

        getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("icon_draw", "drawable", getPackageName()));
        getImageViewByNumber(1, false).setTag(TelmeLix.SPLASH_DRAW);
        getImageViewByNumber(1, false).setVisibility(View.VISIBLE);

        getImageViewByNumber(2, false).setImageResource(getResources().getIdentifier("icon_eraser", "drawable", getPackageName()));
        getImageViewByNumber(2, false).setTag(TelmeLix.SPLASH_ERASE);
        getImageViewByNumber(2, false).setVisibility(View.VISIBLE);
        selectDrawOrErase();

        getImageViewByNumber(3, false).setImageResource(getResources().getIdentifier("icon_filter", "drawable", getPackageName()));
        getImageViewByNumber(3, false).setTag(TelmeLix.SPLASH_FILTER);
        getImageViewByNumber(3, false).setVisibility(View.VISIBLE);

        // Undo shows as enabled only while there are drawn paths, and redo only while there are
        // undone paths; an empty list gives the disabled icon.
        if (scratchArea.paths.size() > 0) {
            getImageViewByNumber(4, false).setImageResource(getResources().getIdentifier("icon_undo_button", "drawable", getPackageName()));
        } else {
            getImageViewByNumber(4, false).setImageResource(getResources().getIdentifier("icon_undo_button_disabled", "drawable", getPackageName()));
        }
        getImageViewByNumber(4, false).setTag(TelmeLix.SPLASH_UNDO);
        getImageViewByNumber(4, false).setVisibility(View.VISIBLE);

        if (scratchArea.undonePaths.size() > 0) {
            getImageViewByNumber(5, false).setImageResource(getResources().getIdentifier("icon_redo_button", "drawable", getPackageName()));
        } else {
            getImageViewByNumber(5, false).setImageResource(getResources().getIdentifier("icon_redo_button_disabled", "drawable", getPackageName()));
        }
        getImageViewByNumber(5, false).setTag(TelmeLix.SPLASH_REDO);
        getImageViewByNumber(5, false).setVisibility(View.VISIBLE);
        // Exactly one of the draw and erase buttons ends up highlighted: draw when the view is not
        // in eraser mode, erase otherwise.
        if (scratchArea!= null && !scratchArea.eraser) {
            getImageViewByNumber(2, false).setBackgroundColor(android.graphics.Color.TRANSPARENT);
            getImageViewByNumber(1, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
        } else {
            getImageViewByNumber(1, false).setBackgroundColor(android.graphics.Color.TRANSPARENT);
            getImageViewByNumber(2, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
        }
    }

    @Override
    public void checkWhatToSelect(int newType) {
        // Outside splash mode the parent's selection logic runs unchanged.
        if (Constants.getInstance(getApplicationContext()).isSplash()) {
            try {
                // Reads the type of the last image in the work area; any exception in this block
                // lands in the catch below, which falls back to the same footer reset.
                int currentType = workArea.images.get(workArea.getNumOfImages() - 1).resourceType;
                if (currentMainType == TelmeLix.SPLASH) {
                    // Resets all seven slots, 0 through 6: hides each sub-row button, clears the
                    // backgrounds in both rows and restores full opacity (255) before the splash
                    // buttons are rebuilt.
                    for (int i = 0; i <= 6; i++) {
                        getImageViewByNumber(i, false).setVisibility(View.GONE);
                        getImageViewByNumber(i, true).setBackgroundColor(android.graphics.Color.TRANSPARENT);
                        getImageViewByNumber(i, false).setBackgroundColor(android.graphics.Color.TRANSPARENT);
                        getImageViewByNumber(i, false).setAlpha(255);
                    }
                    populateSplash();
                } else if (currentMainType == TelmeLix.DRAW) {
                    populateDraw();
                } else if (currentType == 2 && newType != 2) {
                    workArea.selectLastImageByType(2);
                    populateTextFooter();
                } else if (currentType == 0 && newType != 0) {
                    workArea.selectLastImageByType(0);
                    populateStickerFooter();
                } else {
                    for (int i = 0; i <= 6; i++) {
                        getImageViewByNumber(i, false).setVisibility(View.GONE);
                        getImageViewByNumber(i, true).setBackgroundColor(android.graphics.Color.TRANSPARENT);
                        getImageViewByNumber(i, false).setBackgroundColor(android.graphics.Color.TRANSPARENT);
                        getImageViewByNumber(i, false).setAlpha(255);
                    }
                    populateSplash();
                }
            } catch (Exception e) {
                e.printStackTrace();
                for (int i = 0; i <= 6; i++) {
                    getImageViewByNumber(i, false).setVisibility(View.GONE);
                    getImageViewByNumber(i, true).setBackgroundColor(android.graphics.Color.TRANSPARENT);
                    getImageViewByNumber(i, false).setBackgroundColor(android.graphics.Color.TRANSPARENT);
                    getImageViewByNumber(i, false).setAlpha(255);
                }
                populateSplash();
            }
        } else {
            super.checkWhatToSelect(newType);
        }
    }

    @Override
    public void selectSpecificType() {
        // Same seven-slot reset as in checkWhatToSelect, always followed by the splash footer.
        for (int i = 0; i <= 6; i++) {
            getImageViewByNumber(i, false).setVisibility(View.GONE);
            getImageViewByNumber(i, true).setBackgroundColor(android.graphics.Color.TRANSPARENT);
            getImageViewByNumber(i, false).setBackgroundColor(android.graphics.Color.TRANSPARENT);
            getImageViewByNumber(i, false).setAlpha(255);
        }
        populateSplash();
    }

    @Override
    public void clickedOnSomethingElse(View v, int tag) {
        // Clears the draw button's highlight unless the main mode is DRAW or SPLASH, where the
        // draw or erase choice stays visible.
        if (currentMainType != TelmeLix.DRAW && currentMainType != TelmeLix.SPLASH) {
            getImageViewByNumber(1, false).setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }

        // In splash mode the erase highlight is kept only while the view is in eraser mode.
        if (currentMainType == TelmeLix.SPLASH) {
            if (scratchArea == null || !scratchArea.eraser) {
                getImageViewByNumber(2, false).setBackgroundColor(android.graphics.Color.TRANSPARENT);
            }
        } else {
            getImageViewByNumber(2, false).setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }
        // Looks up the clicked view again by its id so its background and icon can be changed.
        ImageView clickedImage = (ImageView) findViewById(v.getId());
        if (tag == TelmeLix.SPLASH) {
            refreshAlloptions(tag);
            // Six weight units in the footer row before the splash buttons are rebuilt.
            toolMenuLayout.setWeightSum(6);
            clickedImage.setBackgroundResource(getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName()));
            currentMainType = tag;
            changeMainType(currentMainType);
            populateSplash();
        } else if (tag == TelmeLix.SPLASH_DRAW) {
            // Switches the view to drawing, moves the highlight from erase to draw, and opens the
            // draw dialog.
            scratchArea.setDraw();
            clickedImage.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
            getImageViewByNumber(2, false).setBackgroundColor(android.graphics.Color.TRANSPARENT);
            openDialog(TelmeLix.SPLASH_DRAW, false);
        } else if (tag == TelmeLix.SPLASH_ERASE) {
            scratchArea.setErase();
            clickedImage.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
            getImageViewByNumber(1, false).setBackgroundColor(android.graphics.Color.TRANSPARENT);
            openDialog(TelmeLix.SPLASH_ERASE, false);
        } else if (tag == TelmeLix.SPLASH_FILTER) {
            // The filter dialog works on the first image, published through the shared
            // selectedUri.
            TelmeLix.selectedUri = allUris[0];
            openDialog(TelmeLix.FILTER, false);
        } else if (tag == TelmeLix.SPLASH_UNDO) {
            // After one undo the buttons are refreshed. Example: with one drawn path, undo leaves
            // paths at 0 and undonePaths at 1, so undo turns grey and redo turns active.
            scratchArea.onClickUndo();
            if (scratchArea.paths.size() == 0) {
                clickedImage.setImageResource(getResources().getIdentifier("icon_undo_button_disabled", "drawable", getPackageName()));
            }
            if (scratchArea.undonePaths.size() > 0) {
                getImageViewByTypeInTag(TelmeLix.SPLASH_REDO, false).setImageResource(getResources().getIdentifier("icon_redo_button", "drawable", getPackageName()));
            }
            selectDrawOrErase();
        } else if (tag == TelmeLix.SPLASH_REDO) {
            // Mirror of undo. Example: with one undone path, redo leaves undonePaths at 0 and
            // paths at 1, so redo turns grey and undo turns active.
            scratchArea.onClickRedo();
            if (scratchArea.undonePaths.size() == 0) {
                clickedImage.setImageResource(getResources().getIdentifier("icon_redo_button_disabled", "drawable", getPackageName()));
            }
            if (scratchArea.paths.size() > 0) {
                getImageViewByTypeInTag(TelmeLix.SPLASH_UNDO, false).setImageResource(getResources().getIdentifier("icon_undo_button", "drawable", getPackageName()));
            }
            selectDrawOrErase();
        } else {
            // Any other tag only forces a full redraw of the scratch view.
            scratchArea.drawAll = true;
            scratchArea.invalidate();
        }
    }

    @Override
    public void refreshColorSplashIfExist(View v) {
        // Width follows the current mode: the brush stroke while drawing, the erase stroke while
        // erasing.
        scratchArea.drawAll = true;
        if (!scratchArea.eraser) {
            scratchArea.setScratchWidth(TelmeLix.CURRENT_BRUSH_STROKE);
        } else {
            scratchArea.setScratchWidth(TelmeLix.CURRENT_ERASE_STROKE);
        }
        // The draw or erase highlight is restored only when splash is the main mode.
        if (currentMainType == TelmeLix.SPLASH) {
            selectDrawOrErase();
        }
        scratchArea.invalidate();
    }

    @Override
    public void setImageWithFilter(Context context, GPUImageFilter filter, final int position) {
        // Each filter starts again from the activity's own unfiltered startBitmap, scaled to the
        // view's current size, so choosing one filter after another never stacks their effects.
        scratchArea.firstSizeChanged = true;
        GPUImage iv = new GPUImage(context);
        iv.setGLSurfaceView(new GPUImageGLSurfaceView(context));
        iv.setImage(Bitmap.createScaledBitmap(startBitmap, scratchArea.startBitmap.getWidth(), scratchArea.startBitmap.getHeight(), true));
        iv.setFilter(filter);
        // Only the view's color bitmap is replaced; the grayscale tmpBitmap and the drawn paths
        // stay as they were.
        scratchArea.startBitmap = iv.getBitmapWithFilterApplied();
        scratchArea.drawAll = true;
        scratchArea.invalidate();
        SPLASH_FILTER_POSITION = position;
        selectDrawOrErase();
    }

    /**
     * Sets the highlight on the button for the current mode; it does not clear the other button,
     * so callers clear it where needed.
     */
    private void selectDrawOrErase(){
        if (scratchArea.eraser) {
            getImageViewByNumber(2, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
        } else {
            getImageViewByNumber(1, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
        }
    }

    @Override
    public boolean checkIfSpecificTypeIsSelect() {
        // Rebuilds the splash footer and reports true only when the app is in splash mode and
        // splash is the main type; otherwise it returns false and changes nothing.
        if (Constants.getInstance(getApplicationContext()).isSplash()) {
            if (currentMainType == TelmeLix.SPLASH) {
                populateSplash();
                return true;
            }
        }
        return false;
    }

    @Override
    public void setAspectRation(String ratio) {
        // Flagged before the parent applies the ratio, so the view handles its next size change as
        // a first one.
        scratchArea.firstSizeChanged = true;
        super.setAspectRation(ratio);
    }

    @Override
    public void onActivityFinish() {
        // Each bitmap is recycled only if present, and all references, path lists and paint lists
        // are then cleared, so nothing from this session remains on the view.
        if (scratchArea.tmpBitmap != null) {
            scratchArea.tmpBitmap.recycle();
        }
        if (scratchArea.startBitmap != null) {
            scratchArea.startBitmap.recycle();
        }
        if (scratchArea.mFillCache != null) {
            scratchArea.mFillCache.recycle();
        }
        if (startBitmap != null) {
            startBitmap.recycle();
        }
        startBitmap = null;
        scratchArea.mFillCache = null;
        scratchArea.startBitmap = null;
        scratchArea.tmpBitmap = null;
        scratchArea.paths.clear();
        scratchArea.undonePaths.clear();
        scratchArea.undonePaints.clear();
        scratchArea.paints.clear();
        scratchArea.c = null;
        scratchArea.mFillCanvas = null;
    }

    @Override
    public void openActivityToAddNewImage() {
        // Opens the single-image gallery to add an image; CURRENT_MAX_SELECT of 1 limits the pick
        // to one, and the result comes back under request code 1.
        TelmeLix.WANT_TO_ADD_NEW_IMAGES = true;
        Intent intent = new Intent(this, ColorSplashGallery.class);
        intent.putExtra("startNewActivity", false);
        NewMainActivity.CURRENT_MAX_SELECT = 1;
        startActivityForResult(intent, 1);
    }

    @Override
    public void openActivityOnFinish() {
        // Opens the same gallery with startNewActivity set to true, without waiting for a result.
        Intent intent = new Intent(this, ColorSplashGallery.class);
        intent.putExtra("startNewActivity", true);
        NewMainActivity.CURRENT_MAX_SELECT = 1;
        startActivity(intent);
    }

    @Override
    protected void stopSelf() {
        // Runs only while memoryClean is false: it stops the view, recycles and drops the
        // activity's bitmap, then lets the parent finish its cleanup.
        if (!memoryClean) {
            if (scratchArea != null) {
                scratchArea.onStop();
            }

            if (startBitmap != null) {
                startBitmap.recycle();
                startBitmap = null;
            }
            super.stopSelf();
        }
    }
}
