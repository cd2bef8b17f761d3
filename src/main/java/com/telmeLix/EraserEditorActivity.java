/*
 * Runs an editor screen that places an erased photo over a chosen background and lets the user
 * switch between the back and front layers, filter the photo and send either layer back for
 * editing. The background type comes from the static EraserController.CURRENT_BGD_SELECTED: 0 is a
 * solid colour, 1 is a tiled texture, 2 is an empty background, and 3 uses a picked image that
 * sits in eraserArea beneath the erased photo. firstInitWindow builds the first scene and then the
 * photo footer. The edit button launches either a gallery or the erase screen. Their results
 * return through onActivityResult, and through onResume with the EraserController.BACK_FROM_EDIT
 * flag. State is shared through static fields on EraserController, EraserArea and TelmeLix rather
 * than passed between methods.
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
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.galleries.NewGalleryEraserActivity;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.GPUImageGLSurfaceView;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.eraser.EraserArea;
import com.telmeLix.helpers.eraser.EraserController;
import com.telmeLix.models.Constants;

public class EraserEditorActivity extends EditorActivity {

    /**
     * Bound in initView. Every method below uses it without a null check, except stopSelf.
     */
    public EraserArea eraserArea;
    /**
     * Filter list position that goes with lastFilter. It is passed back to setImageWithFilter when
     * onResume reapplies the filter.
     */
    int lastPosition;
    /**
     * Static, so it outlives a single instance of the activity. It holds the last filter applied
     * to the erased (last) image, so the filter can be reapplied after that image's bitmap is
     * replaced.
     */
    static GPUImageFilter lastFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout id is stored before super.onCreate runs, so any use of displayLayout during
        // the inherited creation sees this screen's layout.
        displayLayout = R.layout.activity_eraser_editor;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();

        eraserArea = (EraserArea) findViewById(R.id.eraserArea);
        // Gives the area a back reference to this activity.
        eraserArea.setEditorActivity(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void firstInitWindow() {
        super.firstInitWindow();
        // Hands the area the width and height taken from the container's layout params.
        eraserArea.setCenterContainerHeight(centerContainer.getLayoutParams().height);
        eraserArea.setCenterContainerWidth(centerContainer.getLayoutParams().width);

        // Type 2 only sets the empty background here. Types 0 and 1 are handled in the next branch
        // and type 3 further down.
        if (EraserController.CURRENT_BGD_SELECTED == 2)
            centerContainer.setBackgroundResource(getResources().getIdentifier("empty_background", "drawable", getPackageName()));

        if (EraserController.CURRENT_BGD_SELECTED == 0) {
            centerContainer.setBackgroundColor(EraserController.CURRENT_BACKGROUND);
            // Only the colour case copies the value into TelmeLix.CURRENT_BACKGROUND.
            TelmeLix.CURRENT_BACKGROUND = EraserController.CURRENT_BACKGROUND;
        } else if (EraserController.CURRENT_BGD_SELECTED == 1) {
            // Decodes the texture resource and tiles it to the container size with
            // makeBitmapFromTexture.
            Bitmap texture = BitmapFactory.decodeResource(getResources(), EraserController.CURRENT_ERASER_TEXTURE);
            Bitmap bgd = makeBitmapFromTexture(texture, centerContainer.getLayoutParams().width,
                    centerContainer.getLayoutParams().height);
            centerContainer.setBackgroundDrawable(new BitmapDrawable(bgd));
        }

        // For an image background, the background URI is added before the erased image, so images
        // holds the background first and the erased photo after it. onActivityResult restores the
        // same order.
        if (EraserController.CURRENT_BGD_SELECTED == 3) {
            EraserArea.firstInit = true;
            centerContainer.setBackgroundResource(getResources().getIdentifier("empty_background", "drawable", getPackageName()));
            EraserArea.lookAtLastValues = false;

            // The background image is skipped when no first URI is stored or it equals the empty
            // string. The erased image is still added.
            if (TelmeLix.allUris[0] != null && !TelmeLix.allUris[0].equals("")) {
                eraserArea.addImage(TelmeLix.allUris[0], 1, null);
            }
            eraserArea.addImage(EraserController.getMyInstance().erasedImage, 1, null);
            EraserArea.Img lastImage = null;
            try {
                // Index 0 is the background image when one was added, otherwise the erased image.
                // Its centre, scale and angle are copied into EraserArea's static last values and
                // it becomes the selected image. If images is empty, get(0) throws and the empty
                // catch leaves the selection unset.
                lastImage = eraserArea.images.get(0);
                eraserArea.currentImageId = lastImage.id;
                if (lastImage.uri != null) {
                    TelmeLix.selectedUri = lastImage.uri;
                }
                EraserArea.lastX = lastImage.getCenterX();
                EraserArea.lastY = lastImage.getCenterY();
                EraserArea.lastScaleX = lastImage.getScaleX();
                EraserArea.lastScaleY = lastImage.getScaleY();
                EraserArea.lastAngle = lastImage.getAngle();
                EraserArea.isImageSelected = true;
            } catch (Exception e) {
            }
        } else {
            // For the other background types, only the erased image is added, and only if the
            // controller holds one.
            if (EraserController.getMyInstance().erasedImage != null) {
                EraserArea.lookAtLastValues = false;
                eraserArea.addImage(EraserController.getMyInstance().erasedImage, 1, null);
            }
        }
        // Setup is finished at this point, so the progress indicator is hidden before the photo
        // tools are built.
        progressBar.setVisibility(View.GONE);
        progressBar.clearAnimation();
        populatePhotoFooter();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void initFooters() {
        // imageViewNumer is the next free slot in the main menu. Slot 0 is taken by the photo
        // option when the background eraser is enabled; otherwise formats start at slot 0.
        // itemCount counts every button made visible.
        int imageViewNumer = 1;
        int itemCount = 0;

        if (Constants.getInstance(getApplicationContext()).isBackgroundEraser()) {
            getImageViewByNumber(0, true).setImageResource(getResources().getIdentifier("icon_background_eraser", "drawable", this.getPackageName()));
            getImageViewByNumber(0, true).setTag(TelmeLix.PHOTO);
            getImageViewByNumber(0, true).setVisibility(View.VISIBLE);
            itemCount = 1;
        } else {
            imageViewNumer = 0;
        }

        // When stickers, text and draw are all enabled, the formats collapse into one FORMAT
        // button if at least two of background, frame and non-empty aspects are on. Example:
        // background and frame on with no aspects gives mainOptionLengt 2, so a single FORMAT icon
        // is shown. With only one of them on, each format gets its own slot.
        if (Constants.getInstance(getApplicationContext()).isStickers() && Constants.getInstance(getApplicationContext()).isText()
                && Constants.getInstance(getApplicationContext()).isDraw()) {
            int mainOptionLengt = 0;
            if (Constants.getInstance(getApplicationContext()).isBackground()) {
                mainOptionLengt++;
            }
            if (Constants.getInstance(getApplicationContext()).isFrame()) {
                mainOptionLengt++;
            }
            if (Constants.getInstance(getApplicationContext()).getAspects() != null && Constants.getInstance(getApplicationContext()).getAspects().size() > 0) {
                mainOptionLengt++;
            }
            if (mainOptionLengt >= 2) {
                itemCount++;
                getImageViewByNumber(imageViewNumer, true).setImageResource(getResources().getIdentifier("icon_format", "drawable", this.getPackageName()));
                getImageViewByNumber(imageViewNumer, true).setTag(TelmeLix.FORMAT);
                getImageViewByNumber(imageViewNumer, true).setVisibility(View.VISIBLE);
                imageViewNumer++;
            } else {
                // Both i and imageViewNumer advance together, so each format in formatResIDs
                // (first is a drawable id, second is a type tag) takes the next consecutive slot.
                for (int i = 0; i < Constants.getInstance(getApplicationContext()).formatCount; i++, imageViewNumer++) {
                    itemCount++;
                    // The aspect icon is named from CURRENT_ASPECT: "16:9" gives
                    // "icon_aspect_16_9_small", falling back to "icon_aspect_16_9" when
                    // getIdentifier returns 0. An aspect string without ':' makes parts[1] throw
                    // ArrayIndexOutOfBoundsException.
                    if (Constants.formatResIDs.get(i).second == TelmeLix.ASPECT) {
                        String currentAS = TelmeLix.CURRENT_ASPECT;
                        String[] parts = currentAS.split(":");
                        String part1 = parts[0];
                        String part2 = parts[1];
                        String fileName = part1 + "_" + part2;
                        String uri = "icon_aspect_" + fileName + "_small";
                        int imageResource = getResources().getIdentifier(uri, "drawable", getPackageName());
                        if (imageResource == 0) {
                            uri = "icon_aspect_" + fileName;
                            imageResource = getResources().getIdentifier(uri, "drawable", getPackageName());
                        }
                        getImageViewByNumber(imageViewNumer, true).setImageResource(imageResource);
                    } else {
                        getImageViewByNumber(imageViewNumer, true).setImageResource(Constants.formatResIDs.get(i).first);
                    }
                    getImageViewByNumber(imageViewNumer, true).setTag(Constants.formatResIDs.get(i).second);
                    getImageViewByNumber(imageViewNumer, true).setVisibility(View.VISIBLE);
                    getImageViewByNumber(imageViewNumer, true).setAlpha(1f);
                }
            }
        } else {
            // Same per-format layout as above, used when stickers, text and draw are not all
            // enabled.
            for (int i = 0; i < Constants.getInstance(getApplicationContext()).formatCount; i++, imageViewNumer++) {
                itemCount++;
                if (Constants.formatResIDs.get(i).second == TelmeLix.ASPECT) {
                    String currentAS = TelmeLix.CURRENT_ASPECT;
                    String[] parts = currentAS.split(":");
                    String part1 = parts[0];
                    String part2 = parts[1];
                    String fileName = part1 + "_" + part2;
                    String uri = "icon_aspect_" + fileName + "_small";
                    int imageResource = getResources().getIdentifier(uri, "drawable", getPackageName());
                    if (imageResource == 0) {
                        uri = "icon_aspect_" + fileName;
                        imageResource = getResources().getIdentifier(uri, "drawable", getPackageName());
                    }
                    getImageViewByNumber(imageViewNumer, true).setImageResource(imageResource);
                } else {
                    getImageViewByNumber(imageViewNumer, true).setImageResource(Constants.formatResIDs.get(i).first);
                }
                getImageViewByNumber(imageViewNumer, true).setTag(Constants.formatResIDs.get(i).second);
                getImageViewByNumber(imageViewNumer, true).setVisibility(View.VISIBLE);
                getImageViewByNumber(imageViewNumer, true).setAlpha(1f);
            }
        }
        // Optional buttons follow in a fixed order: stickers, text, draw. Draw comes last, so the
        // slot counter is not advanced after it.
        if (Constants.getInstance(getApplicationContext()).isStickers()) {
            itemCount++;
            getImageViewByNumber(imageViewNumer, true).setImageResource(getResources().getIdentifier("icon_sticker", "drawable", this.getPackageName()));
            getImageViewByNumber(imageViewNumer, true).setTag(TelmeLix.STICKERS);
            getImageViewByNumber(imageViewNumer, true).setVisibility(View.VISIBLE);
            imageViewNumer++;
        }
        if (Constants.getInstance(getApplicationContext()).isText()) {
            itemCount++;
            getImageViewByNumber(imageViewNumer, true).setImageResource(getResources().getIdentifier("icon_text", "drawable", this.getPackageName()));
            getImageViewByNumber(imageViewNumer, true).setTag(TelmeLix.TEXT);
            getImageViewByNumber(imageViewNumer, true).setVisibility(View.VISIBLE);
            imageViewNumer++;
        }
        if (Constants.getInstance(getApplicationContext()).isDraw()) {
            itemCount++;
            getImageViewByNumber(imageViewNumer, true).setImageResource(getResources().getIdentifier("icon_draw", "drawable", this.getPackageName()));
            getImageViewByNumber(imageViewNumer, true).setTag(TelmeLix.DRAW);
            getImageViewByNumber(imageViewNumer, true).setVisibility(View.VISIBLE);
        }
        // The weight sum equals the number of buttons made visible above.
        mainMenuLayout.setWeightSum(itemCount);
    }

    @Override
    public boolean populatePhotoFooter() {
        // Records the outgoing main type before the switch to PHOTO.
        previousMainType = currentMainType;
        closeEditText();
        toolMenuLayout.setVisibility(View.VISIBLE);

        // The tool row is filled only when selectMainOptionByType accepts PHOTO. Otherwise slots
        // 1–6 are hidden, the row is made invisible and false is returned.
        if (selectMainOptionByType(TelmeLix.PHOTO)) {
            // All six tool slots are hidden first. Only slots 1–4 are filled below, while the
            // weight sum stays 6.
            for (int i = 1; i <= 6; i++) {
                getImageViewByNumber(i, false).setVisibility(View.GONE);
            }
            currentMainType = TelmeLix.PHOTO;

            changeMainType(currentMainType);

            toolMenuLayout.setWeightSum(6);

            // Each layer icon shows its selected variant according to
            // EraserController.CURRENT_SELECTED: 0 is the back layer (slot 1), 1 is the front
            // layer (slot 2).
            if (EraserController.CURRENT_SELECTED == 0) {
                getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("icon_eraser_back_sel", "drawable",
                        this.getPackageName()));
            } else {
                getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("icon_eraser_back", "drawable",
                        this.getPackageName()));
            }

            getImageViewByNumber(1, false).setTag(TelmeLix.ERASER_FIRST);
            getImageViewByNumber(1, false).setVisibility(View.VISIBLE);
            getImageViewByNumber(1, false).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectFirst();

                }
            });

            if (EraserController.CURRENT_SELECTED == 1) {
                getImageViewByNumber(2, false).setImageResource(getResources().getIdentifier("icon_eraser_front_sel", "drawable",
                        this.getPackageName()));
            } else {
                getImageViewByNumber(2, false).setImageResource(getResources().getIdentifier("icon_eraser_front", "drawable",
                        this.getPackageName()));
            }

            getImageViewByNumber(2, false).setTag(TelmeLix.ERASER_SECOND);
            getImageViewByNumber(2, false).setVisibility(View.VISIBLE);
            getImageViewByNumber(2, false).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectSecond();

                }
            });


            getImageViewByNumber(3, false).setImageResource(getResources().getIdentifier("icon_filter", "drawable", this.getPackageName()));
            getImageViewByNumber(3, false).setTag(TelmeLix.FILTER);
            getImageViewByNumber(3, false).setVisibility(View.VISIBLE);
            getImageViewByNumber(3, false).setOnClickListener(onFilterClickListener);

            // The filter button's alpha doubles as its enabled state. It is dimmed to 0.5 only
            // when the back layer is selected and the background is not an image (type 3).
            // onFilterClickListener ignores clicks at that alpha.
            if (EraserController.CURRENT_SELECTED == 0) {
                if (EraserController.CURRENT_BGD_SELECTED == 3) {
                    getImageViewByNumber(3, false).setAlpha(1f);
                } else {
                    getImageViewByNumber(3, false).setAlpha(0.5f);
                }
            } else {
                getImageViewByNumber(3, false).setAlpha(1f);
            }

            getImageViewByNumber(4, false).setImageResource(getResources().getIdentifier("icon_edit", "drawable",
                    this.getPackageName()));
            getImageViewByNumber(4, false).setTag(TelmeLix.EDIT);
            getImageViewByNumber(4, false).setVisibility(View.VISIBLE);
            getImageViewByNumber(4, false).setOnClickListener(onEditClickListener);

            return true;
        } else {
            for (int i = 1; i <= 6; i++) {
                getImageViewByNumber(i, false).setVisibility(View.GONE);
            }
            toolMenuLayout.setVisibility(View.INVISIBLE);

            return false;
        }
    }

    View.OnClickListener onFilterClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // A button at exactly 0.5 fails the > test, so a dimmed button does nothing. An image
            // must also be selected.
            if (view.getAlpha() > 0.5f && eraserArea.isImageSelected()) {
                openDialog(TelmeLix.FILTER, false);
            }
        }
    };

    View.OnClickListener onEditClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The flag is raised before launching either editor and cleared in onActivityResult
            // whatever the result.
            EraserController.CLICKED_ON_EDIT = true;
            // With the back layer selected, the gallery is opened to choose a new background
            // (request ERASER_FIRST). Otherwise the erase screen is opened for the front photo
            // (ERASER_SECOND) and brought forward if it already exists in the task.
            if (EraserController.CURRENT_SELECTED == 0) {
                Intent intent = new Intent(EraserEditorActivity.this, NewGalleryEraserActivity.class);
                startActivityForResult(intent, TelmeLix.ERASER_FIRST);
            } else {
                Intent intent = new Intent(EraserEditorActivity.this, EraseBackgroundActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, TelmeLix.ERASER_SECOND);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful ERASER_FIRST result changes the scene. Every other result just clears
        // CLICKED_ON_EDIT below.
        if (requestCode == TelmeLix.ERASER_FIRST && resultCode == RESULT_OK) {
            // when two images are present, remove the first one
            if (eraserArea.images.size() == 2) {
                eraserArea.removeImage(eraserArea.images.get(0));
            }

            switch (EraserController.CURRENT_BGD_SELECTED) {
                case 0:
                    centerContainer.setBackgroundColor(EraserController.CURRENT_BACKGROUND);
                    break;
                case 1:
                    // Types 1–3 set isBackgroundChanged false, while type 0 leaves it unchanged.
                    // onResume uses it to restore the empty background for types 2 and 3.
                    isBackgroundChanged = false;
                    Bitmap texture = BitmapFactory.decodeResource(getResources(), EraserController.CURRENT_ERASER_TEXTURE);
                    Bitmap bgd = makeBitmapFromTexture(texture, centerContainer.getLayoutParams().width,
                            centerContainer.getLayoutParams().height);
                    centerContainer.setBackgroundDrawable(new BitmapDrawable(bgd));
                    break;
                case 2:
                    isBackgroundChanged = false;
                    centerContainer.setBackgroundResource(getResources().getIdentifier("empty_background", "drawable",
                            this.getPackageName()));
                    break;

                case 3:
                    isBackgroundChanged = false;
                    // Reads the picked URIs from the result extras, so data must be non-null here.
                    // The inherited allUris is replaced only when the extra is present; otherwise
                    // its earlier value is used.
                    String[] uris = data.getStringArrayExtra("all_uris_string");
                    if (uris != null) {
                        allUris = new Uri[uris.length];
                        for (int i = 0; i < uris.length; i++) {
                            allUris[i] = Uri.parse(uris[i]);
                        }
                    }

                    if (allUris != null && allUris.length > 0) {
                        centerContainer.setBackgroundResource(getResources().getIdentifier("empty_background", "drawable",
                                this.getPackageName()));
                        EraserArea.lookAtLastValues = false;

                        eraserArea.addImage(allUris[0], 1, null);

                        // Moves the entry at index 0 to the end. With the erased image at index 0
                        // and the new background after it, [erased, bg] becomes [bg, erased], the
                        // same order firstInitWindow builds, so getLastImage still returns the
                        // erased photo.
                        EraserArea.Img lastImage = eraserArea.images.get(0);
                        eraserArea.images.remove(0);
                        eraserArea.images.add(lastImage);
                    }
                    break;

                default:
                    break;
            }
        }
        // Cleared after every result, including cancelled and unrelated requests.
        EraserController.CLICKED_ON_EDIT = false;

    }

    /**
     * Select first option
     *
     */
    public void selectFirst() {
        // Highlights the back-layer icon, unhighlights the front one and selects layer 0. The
        // filter button is enabled only when the background is an image.
        getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("icon_eraser_back_sel", "drawable",
                this.getPackageName()));
        getImageViewByNumber(2, false).setImageResource(getResources().getIdentifier("icon_eraser_front", "drawable",
                this.getPackageName()));
        EraserController.CURRENT_SELECTED = 0;
        if (EraserController.CURRENT_BGD_SELECTED == 3) {
            getImageViewByNumber(3, false).setAlpha(1f);
        } else {
            getImageViewByNumber(3, false).setAlpha(0.5f);
        }
    }

    /**
     * Select second option
     *
     */
    public void selectSecond() {
        // Selects the front layer, always enables the filter button and selects the last image, so
        // the filter dialog acts on the erased photo.
        getImageViewByNumber(2, false).setImageResource(getResources().getIdentifier("icon_eraser_front_sel", "drawable",
                this.getPackageName()));
        getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("icon_eraser_back", "drawable",
                this.getPackageName()));
        EraserController.CURRENT_SELECTED = 1;
        getImageViewByNumber(3, false).setAlpha(1f);
        eraserArea.selectLastImage();
    }

    @Override
    public void setDialogClickListener() {
        // The positive button's meaning depends on yesNoChooseMeaning. 0 resets global state,
        // removes all images and finishes the screen. 1 clears the drawing layer and its undo/redo
        // history. Any other value, or a negative answer, does nothing.
        dialogClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    switch (yesNoChooseMeaning) {
                        case 0:
                            TelmeLix.isStartedFromEditor = false;
                            TelmeLix.resetToDefaults();
                            workArea.removeAllImages();
                            onActivityFinish();
                            EraserEditorActivity.this.finish();
                            break;
                        case 1:
                            // CLEAR mode sets every canvas pixel to transparent, wiping all
                            // strokes drawn so far.
                            workArea.mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            workArea.paths.clear();
                            workArea.paints.clear();
                            workArea.undonePaints.clear();
                            workArea.undonePaths.clear();
                            toolOption4.setImageResource(getResources().getIdentifier("icon_undo_button_disabled", "drawable", getPackageName()));
                            toolOption5.setImageResource(getResources().getIdentifier("icon_redo_button_disabled", "drawable", getPackageName()));
                            workArea.setDraw();
                            workArea.invalidate();
                            // The trash icon sits in the slot numbered by the size of drawResIDs.
                            // It is shown disabled once both the path list and the undone-path
                            // list are empty.
                            if (workArea.undonePaths.size() == 0 && workArea.paths.size() == 0)
                                getImageViewByNumber(Constants.drawResIDs.size(), false).setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
                            workArea.setDraw();

                            // Re-highlights the active draw tool: slot 1 while drawing, slot 3
                            // while the eraser is on.
                            if (!workArea.eraser) {
                                getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
                                getImageViewByNumber(1, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                            } else {
                                getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
                                getImageViewByNumber(3, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        };
    }

    /**
     * Tiles orig over a canvas the size of the container. countX is width / textureWidth + 1, and
     * the tile is scaled to width / countX, so countX tiles span the width. Example: a 1080x1920
     * container and a 256x256 texture give countX 5 and countY 8. The tile becomes 216x240, and
     * 5×216 = 1080, 8×240 = 1920. When the division leaves a remainder, the leftover right and
     * bottom pixels stay transparent. A zero-size texture makes the integer division throw.
     */
    public Bitmap makeBitmapFromTexture(Bitmap orig, float centerContainerWidth, float centerContainerHeight) {
        Bitmap bitmap;
        int countX = (int) centerContainerWidth / orig.getWidth() + 1;
        int countY = (int) centerContainerHeight / orig.getHeight() + 1;
        // The cast applies to the width before the integer division. Scaling uses no filtering.
        Bitmap cropedBitmap = Bitmap.createScaledBitmap(orig, (int) centerContainerWidth / countX, (int) centerContainerHeight
                / countY, false);
        bitmap = Bitmap.createBitmap((int) centerContainerWidth, (int) centerContainerHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        for (int i = 0; i < countX; i++) {
            for (int j = 0; j < countY; j++) {
                // Tile (i, j) is drawn at (i × tileWidth, j × tileHeight).
                c.drawBitmap(cropedBitmap, cropedBitmap.getWidth() * i, cropedBitmap.getHeight() * j, null);
            }
        }
        return bitmap;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        super.onResume();

        // While isBackgroundChanged is false, types 2 and 3 get the empty background back on every
        // resume.
        if (!isBackgroundChanged) {
            if (EraserController.CURRENT_BGD_SELECTED == 2 || EraserController.CURRENT_BGD_SELECTED == 3) {
                centerContainer.setBackgroundResource(getResources().getIdentifier("empty_background", "drawable", getPackageName()));
            }
        }
        // After the erase screen returns, the controller's erasedImage replaces the last image's
        // bitmap. nativeBitmap gets a fresh mutable copy as the unfiltered source and the drawable
        // is rebuilt. The flag is cleared so this runs once per return. It expects at least one
        // image in the area.
        if (EraserController.BACK_FROM_EDIT) {
            EraserArea.Img lastImage = eraserArea.getLastImage();
            lastImage.b = EraserController.getMyInstance().erasedImage;
            lastImage.nativeBitmap = lastImage.b.copy(lastImage.b.getConfig(), true);
            lastImage.drawable = new BitmapDrawable(getResources(), lastImage.b);
            EraserController.BACK_FROM_EDIT = false;

            // setImageWithFilter acts on the selected image, so the last image is selected first.
            // The stored filter and position are then reapplied to the new bitmap.
            if (lastFilter != null) {
                eraserArea.selectLastImage();
                setImageWithFilter(getApplicationContext(), lastFilter, lastPosition);
            }
            // Switches the window back to fullscreen.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            // Hide the keyboard only when some view currently has focus
            View view = getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            // When customHandler exists, the pending updateTimerThread callbacks are removed and
            // workArea's last image of type 4 is dropped.
            if (customHandler != null) {
                customHandler.removeCallbacks(updateTimerThread);
                workArea.removeLastImageByType(4);
            }
        }

    }

    @Override
    public void setImageWithFilter(Context context, GPUImageFilter filter, final int position) {
        // Does nothing unless an image is selected and its resourceType is 1.
        if (eraserArea.isImageSelected()) {
            if (eraserArea.getSelectedImage() == null || eraserArea.getSelectedImage().resourceType != 1)
                return;

            EraserArea.Img photoImg = eraserArea.getSelectedImage();
            Bitmap erasedBitmap = null;

            // nativeBitmap keeps the unfiltered pixels. The first call snapshots b into it, and
            // later calls start from a copy of it. Filters therefore never stack: applying A and
            // then B gives B on the original, not B on A.
            if (photoImg.nativeBitmap == null) {
                erasedBitmap = photoImg.b.copy(photoImg.b.getConfig(), true);
                photoImg.nativeBitmap = photoImg.b.copy(photoImg.b.getConfig(), true);
            } else {
                erasedBitmap = photoImg.nativeBitmap.copy(photoImg.nativeBitmap.getConfig(), true);
            }

            Matrix flip = new Matrix();
            Matrix matrix = new Matrix();

            // Mirrors the working copy according to the image's flip flags before it is filtered.
            if (photoImg.isFlipX()) {
                flip.preScale(-1, 1);
                erasedBitmap = Bitmap.createBitmap(erasedBitmap, 0, 0, erasedBitmap.getWidth(), erasedBitmap.getHeight(), flip, true);
            }

            if (photoImg.isFlipY()) {
                matrix.preScale(1, -1);
                erasedBitmap = Bitmap.createBitmap(erasedBitmap, 0, 0, erasedBitmap.getWidth(), erasedBitmap.getHeight(), matrix, true);
            }

            WorkAreaView.lookAtLastValues = true;

            // A new GPUImage with its own surface view filters the working copy. The result
            // becomes b, filterPosition records the chosen list item and the drawable is rebuilt
            // from b.
            GPUImage mGPUImage = new GPUImage(context);
            mGPUImage.setGLSurfaceView(new GPUImageGLSurfaceView(context));
            mGPUImage.setImage(erasedBitmap);
            mGPUImage.setFilter(filter);
            photoImg.b = mGPUImage.getBitmapWithFilterApplied();
            photoImg.filterPosition = position;
            photoImg.drawable = new BitmapDrawable(getResources(), photoImg.b);

            // The filter is remembered only for the last (erased) image, so onResume can reapply
            // it after a re-edit replaces that bitmap.
            if (photoImg == eraserArea.getLastImage()) {
                lastFilter = filter;
                lastPosition = position;
            }
            eraserArea.invalidate();
            // Recycles the working copy only; nativeBitmap stays available for the next filter.
            erasedBitmap.recycle();
        }
    }

    @Override
    protected void stopSelf() {
        // memoryClean ensures the images are removed at most once. A null eraserArea is skipped
        // but still marks the cleanup as done.
        if (!memoryClean) {
            if (eraserArea != null)
                eraserArea.removeAllImages();

            memoryClean = true;
        }
    }
}
