/*
 * Collage editor screen built on EditorActivity, which places one CollageArea per mask bitmap held
 * in NewCollageGallery.bitmaps. firstInitWindow builds the frame preview, measures each mask's
 * border with CollageController, and scales that border into container pixels to size, crop and
 * place each area. The footer builders wire the photo sub-menu (filter, replace, flip) and the
 * background/frame options. Filter, flip and replace all act on the selected image of currCollage,
 * which is the last area created. A filtered or flipped image keeps its unfiltered pixels in
 * nativeBitmap, and stopSelf frees the areas and frame bitmaps once, guarded by memoryClean.
 */
package com.telmeLix;

import android.content.Context;
import android.content.DialogInterface;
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.telmeLix.customComponents.CollageBackgroundDialog;
import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.galleries.MirrorGallery;
import com.telmeLix.galleries.NewCollageGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.GPUImageGLSurfaceView;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.collage.CollageArea;
import com.telmeLix.helpers.collage.CollageController;
import com.telmeLix.helpers.collage.CollageHelper;
import com.telmeLix.models.Constants;

import java.util.ArrayList;
import java.util.Collections;

public class CollageEditorActivity extends EditorActivity
{

    /**
     * One border per mask bitmap, stored in the same index order as NewCollageGallery.bitmaps; its
     * coordinates are multiplied by scale wherever they are turned into view pixels.
     */
    ArrayList<Rect> borders;
    /**
     * Target of the filter, flip and image-replace actions; firstInitWindow leaves it pointing at
     * the last area it adds.
     */
    public CollageArea currCollage;
    RelativeLayout framePreview;
    /**
     * Every area added to collagesContainer, kept so stopSelf can clear each one.
     */
    ArrayList<CollageArea> mCollageAreas;
    RelativeLayout collagesContainer;
    /**
     * Working bitmaps for firstInitWindow; each is reassigned on every pass of its loop and
     * recycled after the loop ends.
     */
    Bitmap mask;
    Bitmap realMask;
    Bitmap onlyBlack;
    /**
     * frame holds the collage template scaled to the container, and framee is the bitmap shown as
     * the frame preview background.
     */
    Bitmap frame;
    Bitmap framee;
    /**
     * Converts mask coordinates to container pixels: a 1080-wide container with
     * CollageHelper.maskHeight 540 gives 2.0, so a border starting at x=100 is placed at x=200.
     */
    float scale;
    /**
     * DST_IN keeps the destination only where the drawn source has alpha, so drawing the frame
     * onto a filled bitmap cuts that fill to the frame's opaque shape.
     */
    private PorterDuffXfermode mPorterDuffXferMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    CollageBackgroundDialog collageDialog;
    public void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate so the value is already set while the parent's onCreate
        // runs.
        displayLayout = R.layout.activity_collage_editor;
        super.onCreate(savedInstanceState);
        TelmeLix.CURRENT_ASPECT = "1:1";
    }

    @Override
    public void initView()
    {
        super.initView();

    }

    @Override
    public void firstInitWindow()
    {
        // Depends on centerContainer already having layout params with a width. Both the frame and
        // every area are sized from this ratio of container width to mask height.
        scale = (float) centerContainer.getLayoutParams().width / (float) CollageHelper.maskHeight;
        mCollageAreas = new ArrayList<>();
        collagesContainer = (RelativeLayout) findViewById(R.id.collagesContainer);
        framePreview = (RelativeLayout) findViewById(R.id.framePreview);
        // Runs after framePreview is looked up, because makeFrame only sets the preview background
        // when framePreview is non-null.
        makeFrame();
        CollageController mCollage = new CollageController(getApplicationContext());
        borders = new ArrayList<>();
        // With no mask bitmaps nothing is built: no areas, the progress bar stays visible and the
        // photo footer is not populated.
        if (NewCollageGallery.bitmaps != null)
        {
            // All borders are measured in a first pass, before any per-area bitmap is allocated in
            // the second pass.
            for (int i = 0; i < NewCollageGallery.bitmaps.size(); i++)
            {
                Rect r = mCollage.getMaskBorder(NewCollageGallery.bitmaps.get(i));
                borders.add(r);
            }
            for (int i = 0; i < NewCollageGallery.bitmaps.size(); i++)
            {
                Rect r = borders.get(i);
                try
                {
                    // Sized to the scaled border, e.g. a border 100..300 wide at scale 2 gives 400
                    // px. A border that scales to zero width or height makes createBitmap throw,
                    // and that area is skipped.
                    mask = Bitmap.createBitmap((int) ((r.right - r.left) * scale), (int) ((r.bottom - r.top) * scale), Bitmap.Config.ARGB_4444);
                } catch (Exception e)
                {
                    continue;
                }

                // The whole mask is scaled to the container so that the scaled border coordinates
                // line up with its pixels for the crop below.
                realMask = Bitmap.createScaledBitmap(NewCollageGallery.bitmaps.get(i), centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height, true);
                // Cuts out the part of the scaled mask under this area, starting at the truncated
                // scaled border origin and matching the area's size; it becomes the area's final
                // mask.
                onlyBlack = Bitmap.createBitmap(realMask, (int) (r.left * scale), (int) (r.top * scale), mask.getWidth(), mask.getHeight());

                // Only the width and height of this black bitmap are used afterwards, to size the
                // layout params and the area.
                mask.eraseColor(Color.BLACK);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mask.getWidth(), mask.getHeight());
                CollageArea collage = new CollageArea(getApplicationContext());
                collage.setEditorActivity(this);
                collage.setLayoutParams(params);
                collage.setWidth(mask.getWidth());
                collage.setHeight(mask.getHeight());
                collage.setFinalMask(onlyBlack);
                // A {1, 1} grid, so each area is initialized as a single cell.
                int[] rowsCels = {1, 1};
                // firstInit is true only for the duration of init and is reset right after.
                collage.firstInit = true;
                ArrayList<Uri> uris = new ArrayList<>();
                // The image URI at index i goes to the area built from mask i. When allUris is
                // null, the area is initialized with an empty list.
                if (allUris != null) {
                    uris.add(allUris[i]);
                }
                collage.init(uris, rowsCels);
                collage.firstInit = false;
                collage.setEditorActivity(this);
                // Translation puts the area's top-left at the scaled border origin inside
                // collagesContainer.
                collage.setTranslationX(r.left * scale);
                collage.setTranslationY(r.top * scale);

                collagesContainer.addView(collage);
                mCollageAreas.add(collage);
                currCollage = collage;

            }
            if (mask != null)
            {
                mask.recycle();
                mask = null;
            }
            if (realMask != null)
            {
                realMask.recycle();
                realMask = null;
            }
            if (onlyBlack != null)
            {
                onlyBlack.recycle();
                onlyBlack = null;
            }
            // Loading is done once every area exists, so the progress indicator is hidden and its
            // animation stopped.
            progressBar.setVisibility(View.GONE);
            progressBar.clearAnimation();

            populatePhotoFooter();
        }
    }

    /**
     * Decodes the current collage template, scales it to the container, fills framee with
     * CURRENT_BACKGROUND, and draws the template with DST_IN. The background colour survives only
     * where the template is opaque. If the decode fails or the container has no layout params,
     * nothing changes.
     */
    public void makeFrame()
    {
        frame = BitmapFactory.decodeResource(getResources(), TelmeLix.getInstance().CURRENT_COLLAGE);
        if (frame != null && centerContainer != null && centerContainer.getLayoutParams() != null)
        {
            frame = Bitmap.createScaledBitmap(frame, centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height, true);
            if (frame != null)
            {
                framee = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_4444);
                if (framee != null)
                {
                    framee.eraseColor(TelmeLix.CURRENT_BACKGROUND);

                    Canvas c = new Canvas(framee);

                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setFilterBitmap(true);
                    paint.setXfermode(mPorterDuffXferMode);
                    c.drawBitmap(frame, 0, 0, paint);
                    if (framePreview != null)
                    {
                        framePreview.setBackgroundDrawable(new BitmapDrawable(framee));
                    }
                }
            }
        }
    }

    /**
     * Same masking as makeFrame(), but fills the frame with the drawable id tiled across the
     * container instead of a flat colour. Unlike makeFrame(), it does not check for null.
     */
    public void makeFrame(int id)
    {
        frame = BitmapFactory.decodeResource(getResources(), TelmeLix.getInstance().CURRENT_COLLAGE);
        frame = Bitmap.createScaledBitmap(frame, centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height, true);
        framee = BitmapFactory.decodeResource(getResources(), id);
        framee = makeBitmapFromTexture(framee, frame.getWidth(), frame.getHeight());
        // setBackground exists from API 16, so older devices fall back to setBackgroundDrawable.
        if (Build.VERSION.SDK_INT > 15)
        {
            // The container gets an unmasked copy because framee is masked in place by the DST_IN
            // draw below; without the copy, the container would show the masked result too.
            centerContainer.setBackground(new BitmapDrawable(framee.copy(framee.getConfig(), true)));
        } else
        {
            centerContainer.setBackgroundDrawable(new BitmapDrawable(framee.copy(framee.getConfig(), true)));
        }
        Canvas c = new Canvas(framee);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        paint.setDither(false);
        paint.setXfermode(mPorterDuffXferMode);
        c.drawBitmap(frame, 0, 0, paint);
        framePreview.setBackgroundDrawable(new BitmapDrawable(framee));
    }

    /**
     * This method is used to set a Listener on the yes/no dialog, which either
     * leaves the editor or erases the drawing
     */
    public void setDialogClickListener()
    {
        // Only the positive button acts; yesNoChooseMeaning picks between leaving the editor (0)
        // and wiping the drawing (1).
        dialogClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Positive Button (YES)
                if (which == DialogInterface.BUTTON_POSITIVE)
                {
                    switch (yesNoChooseMeaning)
                    {
                        // 0 = 'Go to Main Screen' ;
                        // 1 = 'Delete Draw'
                        case 0:
                            // CleanMemory
                            TelmeLix.isStartedFromEditor = false;
                            // Global editor state and the work area's images are reset before
                            // onActivityFinish releases resources and the activity finishes.
                            TelmeLix.resetToDefaults();
                            workArea.removeAllImages();
                            /**
                             * Destroy all available resources ,before finishing
                             * the activity
                             */
                            onActivityFinish();
                            finish();
                            break;
                        case 1:
                            // CLEAR mode makes every canvas pixel transparent. The path and paint
                            // lists, including the undone ones, are then emptied so undo and redo
                            // have nothing left, which is why both buttons switch to disabled
                            // icons.
                            workArea.mCanvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
                            workArea.paths.clear();
                            workArea.paints.clear();
                            workArea.undonePaints.clear();
                            workArea.undonePaths.clear();
                            toolOption4.setImageResource(getResources().getIdentifier("icon_undo_button_disabled", "drawable", getPackageName()));
                            toolOption5.setImageResource(getResources().getIdentifier("icon_redo_button_disabled", "drawable", getPackageName()));
                            workArea.setDraw();
                            workArea.invalidate();
                            // Both lists were just emptied, so this branch runs and the option at
                            // index Constants.drawResIDs.size() gets the disabled trash icon.
                            if (workArea.undonePaths.size() == 0 && workArea.paths.size() == 0)
                            {
                                getImageViewByNumber(Constants.drawResIDs.size(), false).setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
                            }
                            workArea.setDraw();
                            // The selection highlight goes on option 1 when the eraser is off and
                            // on option 3 when it is on, and the other option's background is
                            // cleared.
                            if (!workArea.eraser)
                            {
                                getImageViewByNumber(3,false).setBackgroundColor(Color.TRANSPARENT);
                                getImageViewByNumber(1,false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                            } else
                            {
                                getImageViewByNumber(1,false).setBackgroundColor(Color.TRANSPARENT);
                                getImageViewByNumber(3,false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                            }
                            break;
                    }
                }
            }
        };
    }

    /**
     * Method that sets up the buttons of the main footer menu, based on the
     * features enabled in Constants.
     */

    public void initFooters()
    {
        // count is the number of visible main buttons and becomes the layout's weight sum; i is
        // the next free main slot.
        int count = 0;
        int i = 0;
        if (Constants.getInstance(getApplicationContext()).isCollage())
        {
            count++;
            getImageViewByNumber(i, true).setImageResource(getResources().getIdentifier("icon_collage", "drawable", getPackageName()));
            getImageViewByNumber(i, true).setTag(TelmeLix.PHOTO);
            getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
            i++;
        }
        // If any of stickers, text or draw is off, background and frame get separate buttons. If
        // all three are on, enabling both background and frame merges them into one FORMAT button,
        // which populateFormat expands. Example: collage, stickers, text, draw, background and
        // frame all on gives photo, format, stickers, text and draw, so count is 5.
        if (!Constants.getInstance(getApplicationContext()).isStickers() || !Constants.getInstance(getApplicationContext()).isText() || !Constants.getInstance(getApplicationContext()).isDraw())
        {
            if (Constants.getInstance(getApplicationContext()).isBackground())
            {
                count++;
                getImageViewByNumber(i, true).setImageResource(getResources().getIdentifier("icon_bgd", "drawable", getPackageName()));
                getImageViewByNumber(i, true).setTag(TelmeLix.COLLAGE_BACKGROUND);
                getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
                getImageViewByNumber(i, true).setOnClickListener(onCollageBgd);
                i++;
            }
            if (Constants.getInstance(getApplicationContext()).isFrame())
            {
                count++;
                getImageViewByNumber(i, true).setImageResource(getResources().getIdentifier("icon_frame", "drawable", getPackageName()));
                getImageViewByNumber(i, true).setTag(TelmeLix.FRAME);
                getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
                i++;
            }
        } else
        {
            if (Constants.getInstance(getApplicationContext()).isBackground() && Constants.getInstance(getApplicationContext()).isFrame())
            {
                count++;
                getImageViewByNumber(i, true).setImageResource(getResources().getIdentifier("icon_format", "drawable", getPackageName()));
                getImageViewByNumber(i, true).setTag(TelmeLix.FORMAT);
                getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
                i++;
            } else
            {
                if (Constants.getInstance(getApplicationContext()).isBackground())
                {
                    count++;
                    getImageViewByNumber(i, true).setImageResource(getResources().getIdentifier("icon_bgd", "drawable", getPackageName()));
                    getImageViewByNumber(i, true).setTag(TelmeLix.COLLAGE_BACKGROUND);
                    getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
                    getImageViewByNumber(i, true).setOnClickListener(onCollageBgd);
                    i++;
                }
                if (Constants.getInstance(getApplicationContext()).isFrame())
                {
                    count++;
                    getImageViewByNumber(i, true).setImageResource(getResources().getIdentifier("icon_frame", "drawable", getPackageName()));
                    getImageViewByNumber(i, true).setTag(TelmeLix.FRAME);
                    getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
                    i++;
                }
            }
        }

        if (Constants.getInstance(getApplicationContext()).isStickers())
        {
            count++;
            getImageViewByNumber(i, true).setImageResource(getResources().getIdentifier("icon_sticker", "drawable", getPackageName()));
            getImageViewByNumber(i, true).setTag(TelmeLix.STICKERS);
            getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
            i++;
        }
        if (Constants.getInstance(getApplicationContext()).isText())
        {
            count++;
            getImageViewByNumber(i, true).setImageResource(getResources().getIdentifier("icon_text", "drawable", getPackageName()));
            getImageViewByNumber(i, true).setTag(TelmeLix.TEXT);
            getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
            i++;
        }
        // Draw is the last possible slot, so i is not advanced after it.
        if (Constants.getInstance(getApplicationContext()).isDraw())
        {
            count++;
            getImageViewByNumber(i, true).setImageResource(getResources().getIdentifier("icon_draw", "drawable", getPackageName()));
            getImageViewByNumber(i, true).setTag(TelmeLix.DRAW);
            getImageViewByNumber(i, true).setVisibility(View.VISIBLE);
        }
        mainMenuLayout.setWeightSum(count);
    }

    /**
     * Returns true and shows the photo sub-menu when PHOTO can be selected. Slots 1–2 hold filter
     * and replace-image, and slots 3–4 hold the flips when enabled. The weight sum stays 6 however
     * many slots are visible.
     */
    public boolean populatePhotoFooter()
    {
        previousMainType = currentMainType;
        closeEditText();
        toolMenuLayout.setVisibility(View.VISIBLE);
        if (selectMainOptionByType(TelmeLix.PHOTO))
        {
            // All six sub-menu slots are hidden first so buttons left over from the previous main
            // option do not remain visible.
            for (int i = 1; i <= 6; i++)
            {
                getImageViewByNumber(i, false).setVisibility(View.GONE);
            }
            currentMainType = TelmeLix.PHOTO;
            changeMainType(currentMainType);
            toolMenuLayout.setWeightSum(6);
            int i = 1;
            int count = Constants.getInstance(getApplicationContext()).photoCount;
            getImageViewByNumber(i, false).setImageResource(getResources().getIdentifier("icon_filter", "drawable", getPackageName()));
            getImageViewByNumber(i, false).setTag(TelmeLix.FILTER);
            getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
            getImageViewByNumber(i, false).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // With nothing selected, the last photo is selected first; the filter dialog
                    // opens only if the selection is a photo.
                    if (currCollage.isImageSelected())
                    {
                        if (currCollage.getSelectedImage().resourceType == CollageArea.TYPE_PHOTO)
                        {
                            openDialog(TelmeLix.FILTER, false);
                        }
                    } else
                    {
                        currCollage.selectLastImageByType(CollageArea.TYPE_PHOTO);
                        if (currCollage.getSelectedImage().resourceType == CollageArea.TYPE_PHOTO)
                        {
                            openDialog(TelmeLix.FILTER, false);
                        }
                    }
                }
            });
            i++;
            getImageViewByNumber(i, false).setImageResource(getResources().getIdentifier("icon_edit", "drawable", getPackageName()));
            getImageViewByNumber(i, false).setTag(TelmeLix.EDIT);
            getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
            getImageViewByNumber(i, false).setOnClickListener(editImageClickListener);
            if (Constants.getInstance(getApplicationContext()).isFlip())
            {
                i++;
                // flipClick decides the axis from the tag, not the icon: this slot carries FLIPX
                // and mirrors left-to-right.
                getImageViewByNumber(i, false).setImageResource(getResources().getIdentifier("icon_flip_y", "drawable", getPackageName()));
                getImageViewByNumber(i, false).setTag(TelmeLix.FLIPX);
                getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                getImageViewByNumber(i, false).setOnClickListener(flipClick);
                i++;
                getImageViewByNumber(i, false).setImageResource(getResources().getIdentifier("icon_flip_x", "drawable", getPackageName()));
                getImageViewByNumber(i, false).setTag(TelmeLix.FLIPY);
                getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                getImageViewByNumber(i, false).setOnClickListener(flipClick);
            }
            return true;
        } else
        {
            for (int i = 1; i <= 6; i++)
            {
                getImageViewByNumber(i, false).setVisibility(View.GONE);
            }
        }

        // Reached only when PHOTO could not be selected, so the sub-menu row is hidden as well as
        // emptied.
        toolMenuLayout.setVisibility(View.INVISIBLE);
        return false;
    }

    /**
     * Shows background in slot 1 and frame in slot 2, each only if enabled, and only when
     * Constants.formatResIDs has more than one entry; otherwise returns false with the menu row
     * left visible.
     */
    public boolean populateFormat()
    {
        refreshAlloptions(TelmeLix.FORMAT);
        toolMenuLayout.setVisibility(View.VISIBLE);
        if (Constants.formatResIDs.size() > 1)
        {
            previousMainType = currentMainType;
            if (Constants.getInstance(getApplicationContext()).isBackground())
            {
                getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("icon_bgd", "drawable", getPackageName()));
                getImageViewByNumber(1, false).setTag(TelmeLix.COLLAGE_BACKGROUND);
                getImageViewByNumber(1, false).setVisibility(View.VISIBLE);
                getImageViewByNumber(1, false).setOnClickListener(onCollageBgd);
            }
            if (Constants.getInstance(getApplicationContext()).isFrame())
            {
                getImageViewByNumber(2, false).setImageResource(getResources().getIdentifier("icon_frame", "drawable", getPackageName()));
                getImageViewByNumber(2, false).setTag(TelmeLix.FRAME);
                getImageViewByNumber(2, false).setVisibility(View.VISIBLE);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 1 comes from editImageClickListener, so this handles the replacement picked
        // in the gallery.
        switch (requestCode)
        {
            case 1:
                // The add-images flag is cleared whether the pick succeeded or was cancelled.
                TelmeLix.WANT_TO_ADD_NEW_IMAGES = false;
                if (resultCode == RESULT_OK)
                {
                    Uri[] uris = TelmeLix.allUris;
                    ArrayList<Uri> uriss = new ArrayList<>();
                    // The area's last image is removed, and the picked URIs from TelmeLix.allUris
                    // are loaded in its place as a single-cell init.
                    currCollage.removeLastImage();
                    startAnimationForProgress();
                    Collections.addAll(uriss, uris);
                    currCollage.firstInit = true;
                    currCollage.init(uriss, new int[]{1, 1});
                    // The sub-menu slots are hidden so the footer is rebuilt from the new state
                    // after the reload.
                    for (int j = 1; j <= 6; j++)
                    {
                        getImageViewByNumber(j, false).setVisibility(View.GONE);
                    }
                    solveMissingStickersTextOrPhotos();
                    currCollage.selectLastImageByType(CollageArea.TYPE_PHOTO);
                }
                break;

        }
    }

    /**
     * Applies the GPU filter to the selected photo of currCollage. It always starts from the
     * unfiltered nativeBitmap, so choosing a second filter replaces the first instead of stacking
     * on it.
     */
    @Override
    public void setImageWithFilter(Context mContext, GPUImageFilter filter, int i)
    {
        if (currCollage.isImageSelected())
        {
            if (currCollage.getSelectedImage().resourceType == CollageArea.TYPE_PHOTO)
            {
                Bitmap newBitmap = null;
                CollageArea.Img img = currCollage.getSelectedImage();
                // On the first filter, the current pixels are saved as nativeBitmap. flipClick
                // saves nativeBitmap before its first flip, so the saved copy is unflipped.
                if (img.nativeBitmap == null)
                {
                    newBitmap = img.b.copy(img.b.getConfig(), true);
                    img.nativeBitmap = img.b.copy(img.b.getConfig(), true);
                } else
                {
                    newBitmap = img.nativeBitmap.copy(img.nativeBitmap.getConfig(), true);
                }
                Matrix flipHorizontalMatrix = new Matrix();
                // The base is unflipped, so the image's current flip flags are applied again
                // before filtering to keep its visible orientation.
                if (img.isFlipX())
                {
                    flipHorizontalMatrix.preScale(-1, 1);

                    newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), flipHorizontalMatrix, true);
                }
                if (img.isFlipY())
                {
                    Matrix flipVerticalMatrix = new Matrix();
                    flipVerticalMatrix.preScale(1, -1);
                    newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), flipVerticalMatrix, true);
                }
                WorkAreaView.lookAtLastValues = true;
                GPUImage mGpuImage = new GPUImage(mContext);
                mGpuImage.setGLSurfaceView(new GPUImageGLSurfaceView(mContext));
                mGpuImage.setImage(newBitmap);
                mGpuImage.setFilter(filter);
                // The filtered result replaces b, and the drawable is rebuilt from it so the area
                // draws the new pixels. filterPosition records which filter index was chosen.
                img.b = mGpuImage.getBitmapWithFilterApplied();
                img.filterPosition = i;
                img.drawable = new BitmapDrawable(getResources(), img.b);
                currCollage.invalidate();
                // The working copy is released once the filtered bitmap has been read back.
                newBitmap.recycle();
            }
        }
    }

    /**
     * Returns an ARGB_8888 bitmap of the given size tiled with the texture. The texture is scaled
     * so a whole number of tiles fits: width 1080 with a 400-px texture gives 1080/400+1 = 3 tiles
     * of 360 px, drawn at 0, 360 and 720. A texture wider than the target gives one tile stretched
     * to the full width.
     */
    public Bitmap makeBitmapFromTexture(Bitmap texture, float widthh, float heightt)
    {
        int width = (int) widthh;
        int height = (int) heightt;
        Bitmap retVal;               // the return value

        int numberWide = width / texture.getWidth() + 1;
        int numberHigh = height / texture.getHeight() + 1;

        // No filtering is used when scaling the tile.
        Bitmap bigtexture = Bitmap.createScaledBitmap(texture, width / numberWide, height / numberHigh, false);

        retVal = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // tile the scaled texture over the whole bitmap
        Canvas bigCanvas = new Canvas(retVal);
        for (int x = 0; x < numberWide; x += 1)
        {
            for (int y = 0; y < numberHigh; y += 1)
            {
                bigCanvas.drawBitmap(bigtexture, x * bigtexture.getWidth(), y * bigtexture.getHeight(), null);
            }
        }

        return retVal;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Opens the collage background dialog full screen (-1 is MATCH_PARENT for both sides). When
     * the dialog's own dismiss callback runs, it refreshes any colour splash. It also turns draw
     * mode back on and restores the pen/eraser highlight if the current option is DRAW_COLOR.
     */
    View.OnClickListener onCollageBgd = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            CollageBackgroundDialog.DialogInterface dialogInterface = new CollageBackgroundDialog.DialogInterface()
            {
                @Override
                public boolean onDismiss()
                {
                    refreshColorSplashIfExist(null);
                    // The tag is cast to int, so it must hold an Integer when present.
                    if (Constants.getInstance(getApplicationContext()).isCollage() && currentImage != null && currentImage.getTag() != null && (int) currentImage.getTag() == TelmeLix.DRAW_COLOR)
                    {
                        WorkAreaView.DRAW_MODE = true;
                        if (!workArea.eraser)
                        {
                            getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
                            getImageViewByNumber(1, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                        } else
                        {
                            getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
                            getImageViewByNumber(3, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                        }
                    }
                    return false;
                }
            };
            collageDialog = new CollageBackgroundDialog(CollageEditorActivity.this, CollageEditorActivity.this, TelmeLix.COLLAGE_BACKGROUND, dialogInterface);
            collageDialog.show();
            collageDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    // The soft keys are darkened again when the dialog closes, as well as right
                    // after it opens.
                    darkSoftKey();
                }
            });
            collageDialog.getWindow().setLayout(-1, -1);
            collageDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            darkSoftKey();
        }
    };

    /**
     * Runs its cleanup once: memoryClean stops a second call from clearing areas or recycling the
     * frame bitmaps again.
     */
    @Override
    protected void stopSelf()
    {
        if (!memoryClean)
        {
            if (mCollageAreas != null)
            {
                for (int i = 0; i < mCollageAreas.size(); i++)
                {
                    if (mCollageAreas.get(i) != null)
                    {
                        mCollageAreas.get(i).clearWorkArea();
                    }
                }
            }
            if (frame != null)
            {
                frame.recycle();
                frame = null;
            }
            if (framee != null)
            {
                framee.recycle();
                framee = null;
            }
            memoryClean = true;
        }
    }

    /**
     * Click listener that is set to open the Gallery, to pick a replacement
     * image
     */
    View.OnClickListener editImageClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            TelmeLix.WANT_TO_ADD_NEW_IMAGES = true;
            Intent i = new Intent(CollageEditorActivity.this, MirrorGallery.class);
            i.putExtra("startNewActivity", false);
            NewMainActivity.CURRENT_MAX_SELECT = 1;
            startActivityForResult(i, 1);
        }
    };

    /**
     * Click listener that is set to flip the selected image of the collage
     */
    View.OnClickListener flipClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                if (currCollage.isImageSelected())
                {
                    int type = (int) v.getTag();
                    CollageArea.Img img = currCollage.getSelectedImage();
                    Matrix flipHorizontalMatrix = new Matrix();
                    if (type == TelmeLix.FLIPX)
                    {
                        flipHorizontalMatrix.preScale(-1, 1);
                        if (img.flipX)
                        {
                            img.flipX = false;
                        } else
                        {
                            img.flipX = true;
                        }
                    } else
                    {
                        flipHorizontalMatrix.preScale(1, -1);
                        if (img.flipY)
                        {
                            img.flipY = false;
                        } else
                        {
                            img.flipY = true;
                        }
                    }
                    // Mirroring reverses the sense of rotation, so the angle is negated. For
                    // example, 30° becomes -30°, and WorkAreaView.lastAngle is set to that same
                    // -30.
                    WorkAreaView.lastAngle = -img.angle;
                    WorkAreaView.lookAtLastValues = true;
                    // The unflipped pixels are saved before the first flip; setImageWithFilter
                    // later rebuilds from them and applies the flip flags again.
                    if (img.nativeBitmap == null)
                    {
                        img.nativeBitmap = img.b.copy(img.b.getConfig(), true);
                    }
                    // The flip works on a copy of b; the result becomes the new b, and the
                    // drawable is rebuilt so the area shows it.
                    img.b = Bitmap.createBitmap(img.b.copy(img.b.getConfig(), true), 0, 0, img.b.getWidth(), img.b.getHeight(), flipHorizontalMatrix, true);

                    img.drawable = new BitmapDrawable(getResources(), img.b);
                    img.angle = -img.angle;
                    currCollage.invalidate();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };
}
