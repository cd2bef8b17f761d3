/*
 * Shows a full-screen grid picker whose items depend on an integer type, and applies the tapped
 * item to the editor activity and to static fields of TelmeLix. The constructor stores the type
 * and a dismiss callback, onCreate builds the grid and adapter in init, and the first window focus
 * sizes the grid and starts InitTask, which loads items and thumbnails off the main thread and
 * hands them to the adapter, optionally with native ads spliced in. A pattern frame opens a nested
 * FRAME2 dialog that applies a color or texture and then dismisses its parent.
 */
package com.telmeLix.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.telmeLix.BlenderEditorActivity;
import com.telmeLix.CollageEditorActivity;
import com.telmeLix.ColorSplashActivity;
import com.telmeLix.EditorActivity;
import com.telmeLix.EraserEditorActivity;
import com.telmeLix.MirrorEditorActivity;
import com.telmeLix.PipEditorActivity;
import com.telmeLix.R;
import com.telmeLix.adapters.AdapterWithNative;
import com.telmeLix.adapters.DialogAdapter;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.Frame;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.PreferencesManager;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.helpers.eraser.EraserController;
import com.telmeLix.helpers.faceSwap.FaceSwap;
import com.telmeLix.models.Constants;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.ListIterator;

public class CustomDialog extends Dialog {
    /**
     * Static, so one value is shared by every dialog instance; init and the FRAME2 tab switch
     * overwrite it and the ad placement reads it, which is why a parent dialog resets it when its
     * nested dialog closes.
     */
    public static int numOfColumns = 4;
    DialogAdapter adapter;
    RecyclerView gridDialog;
    RelativeLayout head;
    public ImageView progressBar;
    ImageView cancelButton;
    ImageView backButton;
    ImageView paletteButton;
    ImageView patternButton;
    LinearLayout paletteLayout;
    LinearLayout patternLayout;
    Handler handler;
    Activity mContext;
    EditorActivity editorActivity;
    /**
     * The TelmeLix constant that selects the item source, the grid width and what a click does.
     */
    int type;
    /**
     * Guards the one-time grid sizing and first load in onWindowFocusChanged.
     */
    boolean isFirstLoad;
    /**
     * When true at creation, init shows the palette and pattern tabs if any frame_texture_
     * drawable exists, then clears it.
     */
    boolean enableBottomButtons;
    /**
     * Called unconditionally at the end of dismiss, so the constructor must receive a non-null
     * callback.
     */
    DialogInterface mDialogInterface;

    /**
     * Static, so it holds the position last tapped in any dialog instance.
     */
    static int lastPosition = -1;
    /**
     * Filled by listRaw together with names; the same index in both lists refers to the same
     * drawable.
     */
    public ArrayList<Integer> resources;
    public ArrayList<String> names;

    /**
     * True selects the color palette tab, false the texture tab; it is passed to the item loader
     * and decides whether a FRAME2 click sets a color or a texture.
     */
    boolean isPalleteSelected;
    /**
     * True from onPreExecute until a successful onPostExecute; tab clicks are ignored meanwhile.
     */
    public boolean inNewThread = false;
    InitTask initTask;
    LinearLayout bottomContainer;
    /**
     * Frame that a FRAME2 dialog edits and adds to the work area; supplied through
     * setSelectedFrame.
     */
    Frame selectedFrame;
    /**
     * Dialog that opened this one; a FRAME2 dialog dismisses it after applying a choice.
     */
    CustomDialog parentDialog;
    /**
     * Lets the anonymous click handler pass this dialog itself as the nested dialog's parent.
     */
    CustomDialog thisDialog;

    GridLayoutManager mGridLayoutManager;
    AdLoader adLoader;

    /**
     * Native ads received for the current load; cleared before each new ad request.
     */
    ArrayList<UnifiedNativeAd> nativeAds = new ArrayList<>();
    /**
     * Set by whichever of the three-second fallback or an ad failure first publishes the data, so
     * the other one then does nothing.
     */
    boolean dataAdded = false;

    /**
     * Marks a dialog as up globally at construction; dismiss clears that flag. The opening tab
     * follows the last FRAME2 choice, because a texture pick sets TelmeLix.IS_TEXTURE_SELECT and
     * this constructor starts on the palette only when it is false.
     */
    public CustomDialog(Activity context, EditorActivity editorActivity, int type, boolean enableAlphaLayout, DialogInterface dialogInterface) {
        super(context, R.style.Dialog);
        TelmeLix.isDialogUp = true;
        this.mContext = context;
        this.editorActivity = editorActivity;
        this.type = type;
        isFirstLoad = true;
        this.enableBottomButtons = enableAlphaLayout;
        parentDialog = null;
        thisDialog = this;
        selectedFrame = null;
        isPalleteSelected = !TelmeLix.IS_TEXTURE_SELECT;
        mDialogInterface = dialogInterface;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog);
        progressBar = findViewById(R.id.progressBar);
        // init builds the empty adapter and wires the buttons; no items are loaded until the
        // window first gains focus.
        init();
        darkSoftKey();
    }

    public void darkSoftKey() {
        // Low-profile mode dims the system bar icons while this dialog's window is shown.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // View heights are only measured after the window is laid out, so sizing happens on the
        // first focus change instead of in onCreate; later focus changes skip the block.
        if (isFirstLoad) {
            if (head != null) {
                // With a head 1000 px tall the grid's top margin becomes 92 px; the bottom margin
                // reserves room equal to the palette tab's height.
                int headSize = (int) (head.getHeight() * .0920f);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridDialog.getLayoutParams();
                params.setMargins(0, headSize, 0, paletteLayout.getHeight());
            } else {
                // Without a head view only bottom padding is added to keep the last row clear of
                // the tabs.
                gridDialog.setPadding(0, 0, 0, paletteLayout.getHeight());
            }


            (initTask = new InitTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            isFirstLoad = false;
        }

        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Native ad entries span the whole row while every other item takes one cell; positions past
     * the end of the adapter's data also get one cell.
     */
    private void setSpanSizeLookup() {
        if (mGridLayoutManager != null) {
            mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position < adapter.getData().size() && adapter.getData().get(position) instanceof UnifiedNativeAd)
                        return mGridLayoutManager.getSpanCount();
                    else {
                        return 1;
                    }
                }
            });
        }
    }

    /**
     * True at every (numOfColumns+1)th index: with 4 columns, indices 4, 9 and 14 qualify because
     * 5, 10 and 15 are all divisible by 5.
     */
    private boolean checkIfElementIsNative(int index, int numOfColumns) {

        if ((index + 1) % (numOfColumns + 1) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The layout manager and adapter are set first, with an empty item list that InitTask fills
     * later; the views and tabs are looked up afterwards.
     */
    private void init() {
        handler = new Handler();
        gridDialog = findViewById(R.id.dialogGridView);
        // Color-like grids use six columns and every other type four; the static numOfColumns is
        // kept equal to the span count because ad placement reads it, and a fresh span lookup is
        // attached to each new manager.
        if (type==TelmeLix.BACKGROUND || type==TelmeLix.COLOR || type==TelmeLix.DRAW_COLOR || type == TelmeLix.FRAME2) {
            mGridLayoutManager = new GridLayoutManager(getContext(), 6);
            setSpanSizeLookup();
            gridDialog.setLayoutManager(mGridLayoutManager);
            numOfColumns = 6;
        } else {
            mGridLayoutManager = new GridLayoutManager(getContext(), 4);
            setSpanSizeLookup();
            gridDialog.setLayoutManager(mGridLayoutManager);
            numOfColumns = 4;
        }


        // Colors, corner and stroke flags for native ad cells come from app resources so the ad
        // cell matches the pop-up styling.
        AdapterWithNative.NativeAdSettings nativeAdSettings = new AdapterWithNative.NativeAdSettings();
        nativeAdSettings.setBgdColor(ContextCompat.getColor(getContext(), R.color.nativePopUpBgdColor));
        nativeAdSettings.setTitleColor(ContextCompat.getColor(getContext(), R.color.nativePopUpTitleColor));
        nativeAdSettings.setCtaTextColor(ContextCompat.getColor(getContext(), R.color.nativePopUpCtaTextColor));
        nativeAdSettings.setCtaBgdColor(ContextCompat.getColor(getContext(), R.color.nativePopUpCtaBgdColor));


        nativeAdSettings.setRadius(getContext().getResources().getBoolean(R.bool.nativePopUpCtaRadius));
        nativeAdSettings.setStroke(getContext().getResources().getBoolean(R.bool.nativePopUpCtaStroke));
        nativeAdSettings.setCtaStrokeColor(ContextCompat.getColor(getContext(), R.color.nativePopUpCtaStrokeColor));


        // The click handler applies the tapped item according to type; unless a branch returns
        // early, it closes the dialog and reports the click as handled.
        adapter = new DialogAdapter(mContext, type, false, new ArrayList<>(),
                new DialogAdapter.CustomDialogInterface() {
                    @Override
                    public boolean onDialogClick(CustomGridInfo c, int position) {
                        lastPosition = position;
                        // A background color shows at once, is stored as a string preference, and
                        // in blender mode the mask is rebuilt by passing -1 and the mask's touch
                        // listener is reattached.
                        if (type == TelmeLix.BACKGROUND) {
                            EditorActivity.centerContainer.setBackgroundColor(c.color);
                            editorActivity.isBackgroundChanged = true;
                            TelmeLix.CURRENT_BACKGROUND = c.color;
                            PreferencesManager.getInstance(getContext()).setStringValue("BackGroundkey", String.valueOf(TelmeLix.CURRENT_BACKGROUND));
                            if (Constants.getInstance(mContext).isBlender()) {
                                if (editorActivity instanceof BlenderEditorActivity) {
                                    ((BlenderEditorActivity) editorActivity).blenderController.blenderMasks.changeMask(-1, ((BlenderEditorActivity) editorActivity).blenderController.currentScaleBlender);
                                    ((BlenderEditorActivity) editorActivity).blender2.setFinalMask(((BlenderEditorActivity) editorActivity).blenderController.changeBlender(-1, -1));
                                    ((BlenderEditorActivity) editorActivity).blender2.invalidate();
                                    ((BlenderEditorActivity) editorActivity).mask.setOnTouchListener(((BlenderEditorActivity) editorActivity).blenderController.onClickListener);
                                }
                            }
                        } else if (type == TelmeLix.ASPECT) {
                            // c.value must have the form "a:b"; with "4:5" the lookup tries
                            // icon_aspect_4_5_small and, since getIdentifier returns 0 for a
                            // missing name, falls back to icon_aspect_4_5.
                            editorActivity.setAspectRation(c.value);
                            TelmeLix.CURRENT_ASPECT = c.value;
                            String[] parts = c.value.split(":");
                            String part1 = parts[0];
                            String part2 = parts[1];
                            int resId = mContext.getResources().getIdentifier(
                                    "icon_aspect_" + part1 + "_" + part2 + "_small",
                                    "drawable",
                                    mContext.getPackageName());
                            if (resId == 0) {
                                resId = mContext.getResources().getIdentifier(
                                        "icon_aspect_" + part1 + "_" + part2,
                                        "drawable",
                                        mContext.getPackageName());
                            }

                            EditorActivity.currentImage.setImageResource(resId);
                        } else if (type == TelmeLix.BLENDER_CHOSE) {
                            // The previous blender name is saved before the mask changes; the mask
                            // index passed is redniBroj minus one.
                            TelmeLix.PREVIOUS_BLENDER = TelmeLix.CURRENT_BLENDER;
                            ((BlenderEditorActivity) editorActivity).blenderController.changeBlenderMask(c.redniBroj - 1);
                            TelmeLix.CURRENT_BLENDER = c.resourceName;
                        } else if (type == TelmeLix.MIRROR_CHOSE) {
                            // The previous mirror number is kept before the new one is stored and
                            // the mirror redrawn.
                            TelmeLix.PREVIOUS_MIRROR = TelmeLix.CURRENT_MIRROR;
                            TelmeLix.CURRENT_MIRROR = c.redniBroj;
                            ((MirrorEditorActivity) editorActivity).changeMirror();
                        } else if (type == TelmeLix.PIP_CHOSE) {
                            TelmeLix.CURRENT_PIP = c.redniBroj;
                            ((PipEditorActivity) editorActivity).changePip();
                        } else if (type == TelmeLix.FILTER) {

                            // For filters, objectValue holds the GPUImageFilter; the position
                            // travels with it, and InitTask later reads filterPosition back from
                            // the image to mark the current filter.
                            GPUImageFilter filter = (GPUImageFilter) c.objectValue;
                            editorActivity.setImageWithFilter(mContext, filter, position);
                            EditorActivity.workArea.selectLastImageByType(WorkAreaView.TYPE_PHOTO);
                        } else if (type == TelmeLix.ADD) {
                            // A decoded drawable is immutable, so a mutable copy goes to the
                            // editor and the decoded original is recycled at once.
                            int id = mContext.getResources().getIdentifier(c.resourceName, "drawable", mContext.getPackageName());
                            Bitmap stickerBitmap = BitmapFactory.decodeResource(mContext.getResources(), id);
                            editorActivity.addSticker(stickerBitmap.copy(stickerBitmap.getConfig(), true), c.resourceName);
                            TelmeLix.CURRENT_STICKER = c.resourceName;
                            stickerBitmap.recycle();
                        } else if (type == TelmeLix.EDIT) {
                            // Same decode, copy and recycle as for ADD, but it replaces the last
                            // sticker instead of adding one.
                            int id = mContext.getResources().getIdentifier(c.resourceName, "drawable", mContext.getPackageName());
                            Bitmap imageToPlace = BitmapFactory.decodeResource(mContext.getResources(), id);
                            EditorActivity.changeLastSticker(imageToPlace.copy(imageToPlace.getConfig(), true), c.resourceName);
                            TelmeLix.CURRENT_STICKER = c.resourceName;
                            imageToPlace.recycle();
                        } else if (type == TelmeLix.BRUSH) {
                            // The stroke width comes from c.value and must parse as an integer;
                            // the view numbered 1 gets the selected background and the one
                            // numbered 3 is cleared before drawing is switched on.
                            TelmeLix.CURRENT_BRUSH_STROKE = Integer.parseInt(c.value);
                            editorActivity.getImageViewByNumber(3, false).setBackgroundColor(0x00000000);
                            editorActivity.getImageViewByNumber(1, false).setBackgroundResource(mContext.getResources().getIdentifier("sub_footer_btn_selected", "drawable", mContext.getPackageName()));
                            EditorActivity.workArea.setDraw();
                        } else if (type == TelmeLix.ERASE) {
                            // Only the eraser width is stored before the work area switches to
                            // erasing.
                            TelmeLix.CURRENT_ERASE_STROKE = Integer.parseInt(c.value);
                            EditorActivity.workArea.setErase();
                        } else if (type == TelmeLix.SPLASH_DRAW) {
                            // Splash brush and eraser only store the stroke width; nothing else
                            // changes here.
                            TelmeLix.CURRENT_BRUSH_STROKE = Integer.parseInt(c.value);
                        } else if (type == TelmeLix.SPLASH_ERASE) {
                            TelmeLix.CURRENT_ERASE_STROKE = Integer.parseInt(c.value);
                        } else if (type == TelmeLix.DRAW_COLOR) {
                            // The color is stored as both current and selected draw color, then a
                            // swatch icon for toolOption2 is built in three passes: the mask, the
                            // color clipped to it, and the frame underneath.
                            TelmeLix.CURRENT_DRAW_COLOR = c.color;
                            TelmeLix.SELECTED_DRAW_COLOR = c.color;
                            editorActivity.getImageViewByNumber(3, false).setBackgroundColor(0x00000000);
                            editorActivity.getImageViewByNumber(1, false).setBackgroundResource(mContext.getResources().getIdentifier("sub_footer_btn_selected", "drawable", mContext.getPackageName()));

                            Bitmap pickedColorBitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
                            pickedColorBitmap.eraseColor(c.color);

                            Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), mContext.getResources().getIdentifier("icon_pick_color_mask", "drawable", mContext.getPackageName()));
                            // The result takes the mask's size, whatever the swatch size is.
                            Bitmap resultBmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_4444);

                            Canvas maskedCanvas = new Canvas(resultBmp);
                            Paint alfaPaint = new Paint();
                            alfaPaint.setAntiAlias(true);
                            alfaPaint.setFilterBitmap(true);
                            alfaPaint.setDither(false);
                            maskedCanvas.drawBitmap(bmp, new Matrix(), alfaPaint);

                            Matrix matrix = new Matrix();
                            // Stretches the 120 x 120 swatch over the mask; a 60 x 60 mask gives a
                            // factor of 0.5 on each axis.
                            matrix.postScale(bmp.getWidth() / (float) pickedColorBitmap.getWidth(),
                                    bmp.getHeight() / (float) pickedColorBitmap.getHeight());
                            // SRC_IN keeps the swatch color only where the mask already drawn has
                            // alpha, so the color takes the mask's shape.
                            alfaPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                            maskedCanvas.drawBitmap(pickedColorBitmap, matrix, alfaPaint);



                            matrix = new Matrix();
                            Bitmap frame = BitmapFactory.decodeResource(mContext.getResources(), mContext.getResources().getIdentifier("icon_pick_color", "drawable", mContext.getPackageName()));

                            // DST_OVER paints the frame behind pixels already present, so the
                            // colored shape stays on top.
                            alfaPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
                            maskedCanvas.drawBitmap(frame, matrix, alfaPaint);


                            editorActivity.toolOption2.setImageBitmap(resultBmp);


                            //pokreni olovku
                            EditorActivity.workArea.setDraw();
                            // The swatch and mask are only needed while resultBmp is built;
                            // resultBmp itself stays in use by toolOption2.
                            if (pickedColorBitmap != null) {
                                pickedColorBitmap.recycle();

                            }
                            if (bmp != null) {
                                bmp.recycle();
                            }
                        } else if (type == TelmeLix.FRAME) {

                            // Stored before any branch so a nested FRAME2 dialog can copy it into
                            // CURRENT_FRAME_RESOURCE.
                            TelmeLix.SELECTED_FRAME_RESOURCE = c.resource;
                            //provjeri da li je no frame, ako nije
                            if (c.resource == mContext.getResources().getIdentifier("no_frame", "drawable", mContext.getPackageName())) {
                                // The no_frame entry sets all three frame globals to -1, removes
                                // the frame and closes the dialog, skipping the shared dismiss at
                                // the end.
                                TelmeLix.CURRENT_FRAME_RESOURCE = -1;
                                TelmeLix.CURRENT_FRAME2_COLOR = -1;
                                TelmeLix.CURRENT_FRAME2_TEXTURE_RESOURCE = -1;
                                EditorActivity.workArea.removeFrame();
                                dismiss();
                                return true;
                            }
                            //provjeri dal je patern, ako je patern provjeri da li otvoren izbor odjednom
                            if (c.value != null && c.value.contains("frame_pattern_") && !TelmeLix.isDialogFrameUp) {
                                TelmeLix.isDialogFrameUp = true;
                                int redniBroj = c.redniBroj;
                                // With aspect "1:1" and redniBroj 3 the drawable name is
                                // frame_pattern_1_1_3; getIdentifier returns 0 when no such
                                // drawable exists.
                                int resId = mContext.getResources().getIdentifier(
                                        "frame_pattern_" + TelmeLix.CURRENT_ASPECT.split(":")[0] + "_" + TelmeLix.CURRENT_ASPECT.split(":")[1] + "_" + redniBroj,
                                        "drawable",
                                        mContext.getPackageName());
                                Frame frame = new Frame(resId, c.value, "frame_pattern_", TelmeLix.CURRENT_ASPECT, c.redniBroj, false, 0, 0);
                                TelmeLix.lastSelectedFrame = frame;
                                // The callback runs in this parent's context, so it resets the
                                // shared static column count to the parent's width, four for
                                // FRAME, after the nested grid changed it, and refreshes the
                                // parent's grid.
                                CustomDialog dialog = new CustomDialog(editorActivity, editorActivity, TelmeLix.FRAME2, true, new DialogInterface() {
                                    @Override
                                    public boolean onDismiss() {
                                        if (adapter != null) {

                                            if (type==TelmeLix.BACKGROUND || type==TelmeLix.COLOR || type==TelmeLix.DRAW_COLOR || type == TelmeLix.FRAME2) {

                                                numOfColumns = 6;
                                            } else {

                                                numOfColumns = 4;
                                            }
                                            adapter.notifyDataSetChanged();
                                        }
                                        return false;
                                    }
                                });
                                // Parent and frame are set before show, because the nested
                                // dialog's FRAME2 click uses both.
                                dialog.setParentDialog(thisDialog);
                                dialog.setSelectedFrame(frame);
                                dialog.show();

                                // The nested dialog fills the screen and runs with the fullscreen
                                // window flag.
                                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                // Returns before the final dismiss so this dialog stays open
                                // behind the nested one until that one closes it.
                                return true;
                            }
                            //Default postavi frame i frame boje na defaltno
                            TelmeLix.CURRENT_FRAME_RESOURCE = c.resource;
                            // Plain frames use the frame_default_ prefix with the same aspect and
                            // number scheme, and any earlier frame color or texture is reset to
                            // -1.
                            WorkAreaView.lookAtLastValues = false;
                            int redniBroj = c.redniBroj;
                            int resId = mContext.getResources().getIdentifier(
                                    "frame_default_" + TelmeLix.CURRENT_ASPECT.split(":")[0] + "_" + TelmeLix.CURRENT_ASPECT.split(":")[1] + "_" + redniBroj,
                                    "drawable",
                                    mContext.getPackageName());
                            Frame frame = new Frame(resId, c.value, "frame_default_", TelmeLix.CURRENT_ASPECT, c.redniBroj, false, 0, 0);
                            EditorActivity.workArea.addFrame(frame);
                            TelmeLix.CURRENT_FRAME2_COLOR = -1;
                            TelmeLix.CURRENT_FRAME2_TEXTURE_RESOURCE = -1;
                        } else if (type == TelmeLix.FRAME2) {
                            // Clicks are ignored while the grid is hidden during a tab reload, and
                            // false reports them as unhandled.
                            if (gridDialog.getVisibility() == View.GONE) {
                                return false;
                            }
                            // Copies the frame picked in the parent; selectedFrame must already be
                            // set through setSelectedFrame.
                            TelmeLix.CURRENT_FRAME_RESOURCE = TelmeLix.SELECTED_FRAME_RESOURCE;
                            TelmeLix.CURRENT_FRAME2_RESOURCE = c.resource;
                            WorkAreaView.lookAtLastValues = false;
                            selectedFrame.setIsPatern(true);
                            // The palette tab applies the cell color and clears the texture; the
                            // texture tab applies the cell resource as texture and clears the
                            // color; IS_TEXTURE_SELECT records the tab for the next dialog.
                            if (isPalleteSelected) {
                                selectedFrame.setColor(c.color);
                                selectedFrame.setTextureResource(0);
                                TelmeLix.CURRENT_FRAME2_COLOR = c.color;
                                TelmeLix.CURRENT_FRAME2_TEXTURE_RESOURCE = -1;
                                TelmeLix.IS_TEXTURE_SELECT = false;
                            } else {
                                selectedFrame.setTextureResource(c.resource);
                                TelmeLix.CURRENT_FRAME2_TEXTURE_RESOURCE = c.resource;
                                TelmeLix.CURRENT_FRAME2_COLOR = -1;
                                TelmeLix.IS_TEXTURE_SELECT = true;
                            }
                            EditorActivity.workArea.addFrame(selectedFrame);
                            // The parent FRAME dialog closes first, running its own dismiss
                            // callback, and then this dialog closes below.
                            parentDialog.dismiss();
                        }

                        dismiss(); //ovdje zatvaramo dialog
                        return true;
                    }
                }, nativeAdSettings, false);

        gridDialog.setAdapter(adapter);
        head = findViewById(R.id.head);
        bottomContainer = findViewById(R.id.bottomContainer);
        paletteLayout = findViewById(R.id.palleteLayout);
        // Each tab starts with its button drawable; the selected tab's background is cleared
        // during the tab setup below or on a tab click.
        paletteLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_left", "drawable", mContext.getPackageName()));
        patternLayout = findViewById(R.id.patternLayout);
        patternLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_right", "drawable", mContext.getPackageName()));
        paletteButton = findViewById(R.id.palleteButton);
        paletteButton.setBackgroundResource(mContext.getResources().getIdentifier("text_color_tab", "drawable", mContext.getPackageName()));
        paletteLayout.setOnClickListener(buttonClickListener);
        patternButton = findViewById(R.id.patternButton);
        patternButton.setBackgroundResource(mContext.getResources().getIdentifier("pattern_tab", "drawable", mContext.getPackageName()));
        patternLayout.setOnClickListener(buttonClickListener);
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(buttonClickListener);
        cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(buttonClickListener);

        // Tabs appear only when at least one frame_texture_ drawable exists; otherwise the bottom
        // bar is hidden and the flag cleared.
        if (enableBottomButtons) {

            listRaw("frame_texture_");
            if (resources.size() == 0) {
                bottomContainer.setVisibility(View.GONE);
                enableBottomButtons = false;
            } else {
                // The selected tab shows a transparent background while the other keeps its button
                // drawable.
                if (isPalleteSelected) {
                    paletteLayout.setBackgroundColor(0x00000000);
                    patternLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_right", "drawable", mContext.getPackageName()));
                } else {
                    patternLayout.setBackgroundColor(0x00000000);
                    paletteLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_left", "drawable", mContext.getPackageName()));
                }
                bottomContainer.setVisibility(View.VISIBLE);
                paletteButton.setVisibility(View.VISIBLE);
                patternButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                enableBottomButtons = false;


            }
        }
    }

    /**
     * Back and cancel both close the dialog; a tab click hides the grid, restyles both tabs, sets
     * isPalleteSelected and reloads the items through a new InitTask.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.backButton || v.getId() == R.id.cancelButton) {
                dismiss();
            } else if (v.getId() == R.id.palleteLayout) {

                // Ignored while a load is running, so only one InitTask loads at a time.
                if (!inNewThread) {
                    // Hiding the grid also blocks FRAME2 clicks until onPostExecute shows it
                    // again.
                    gridDialog.setVisibility(View.GONE);
                    paletteLayout.setBackgroundColor(0x00000000);
                    patternLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_right", "drawable", mContext.getPackageName()));
                    isPalleteSelected = true;
                    (initTask = new InitTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            } else if (v.getId() == R.id.patternLayout) {

                if (!inNewThread) {
                    gridDialog.setVisibility(View.GONE);
                    patternLayout.setBackgroundColor(0x00000000);
                    paletteLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_left", "drawable", mContext.getPackageName()));
                    isPalleteSelected = false;

                    (initTask = new InitTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    };

    /**
     * Rebuilds resources and names from scratch on each call by scanning every field of R.drawable
     * through reflection and keeping names that start with namePattern; the order follows
     * Class.getFields, which Java leaves unspecified, and no match leaves both lists empty.
     */
    public void listRaw(String namePattern) {
        //ovdje punimo frejme iz drawable-a za patern
        Field[] fields = R.drawable.class.getFields();
        resources = new ArrayList<Integer>();
        names = new ArrayList<String>();

        for (Field field : fields) {
            if (field.getName().startsWith(namePattern)) {
                fields[0].getGenericType().toString();
                int id = mContext.getResources().getIdentifier(field.getName(), "drawable", mContext.getPackageName());
                names.add(field.getName());
                resources.add(id);
            }
        }
    }

    /**
     * onPreExecute shows the spinner and sets the current filter and column count on the main
     * thread, doInBackground builds the item list and thumbnails, and onPostExecute hands both to
     * the adapter. When the task is cancelled, AsyncTask calls onCancelled instead of
     * onPostExecute.
     */
    public class InitTask extends AsyncTask<Boolean, Integer, Boolean> {
        /**
         * Thumbnails made in the background and handed to the adapter in onPostExecute.
         */
        ArrayList<Bitmap> bitmaps;
        /**
         * Small source image the thumbnails are rendered from; recycled in onPostExecute.
         */
        Bitmap scaledBitmap;
        GPUImage gpuImage;
        /**
         * Items for the grid; ads are inserted into this same list, which is passed to the adapter
         * as is.
         */
        ArrayList<Object> data = new ArrayList<>();

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

        }


        @Override
        protected void onPreExecute() {
            // Set here and cleared only after a successful load, so tab clicks are blocked
            // meanwhile.
            inNewThread = true;
            progressBar.setVisibility(View.VISIBLE);
            Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_picture);
            rotate.setRepeatCount(200);
            progressBar.startAnimation(rotate);

            // Mark the filter currently applied to the selected image
            try {
                // The adapter is told which filter position the selected image already has, read
                // from the source that matches the editor mode; any exception is printed and
                // leaves filterPosition unchanged.
                if (Constants.getInstance(mContext).isFreeEdit()) {
                    adapter.filterPosition = EditorActivity.workArea.getSelectedImage().filterPosition;

                } else if (Constants.getInstance(mContext).isCollage()) {
                    adapter.filterPosition = ((CollageEditorActivity) editorActivity).currCollage.getSelectedImage().filterPosition;

                } else if (Constants.getInstance(mContext).isBackgroundEraser()) {
                    adapter.filterPosition = ((EraserEditorActivity) editorActivity).eraserArea.getSelectedImage().filterPosition;

                } else if (Constants.getInstance(mContext).isPip()) {
                    if (EditorActivity.WHAT_IS_SELECTED == TelmeLix.PIP_BACKGROUND) {
                        adapter.filterPosition = ((PipEditorActivity) editorActivity).backgroundPip.getLastImage().filterPosition;
                    } else {
                        adapter.filterPosition = ((PipEditorActivity) editorActivity).pip.getLastImage().filterPosition;
                    }
                } else if (Constants.getInstance(mContext).isMirror()) {
                    adapter.filterPosition = MirrorEditorActivity.MIRROR_FILTER_POSITION;
                } else if (Constants.getInstance(mContext).isSplash()) {
                    adapter.filterPosition = ColorSplashActivity.SPLASH_FILTER_POSITION;
                } else if (Constants.getInstance(mContext).isBlender()) {
                    if (BlenderEditorActivity.WHAT_IS_SELECTED == TelmeLix.BLENDER_SELECT_FIRST_IMAGE) {
                        adapter.filterPosition = BlenderEditorActivity.filterPositionFirst;
                    } else {
                        adapter.filterPosition = BlenderEditorActivity.filterPositionSecond;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A FRAME2 dialog changes width with the tab, four columns for textures and six for
            // the palette, each time with a new layout manager and span lookup.
            if(type == TelmeLix.FRAME2){
                if (!isPalleteSelected) {
                    mGridLayoutManager = new GridLayoutManager(getContext(), 4);
                    setSpanSizeLookup();
                    gridDialog.setLayoutManager(mGridLayoutManager);
                    numOfColumns = 4;
                } else {
                    mGridLayoutManager = new GridLayoutManager(getContext(), 6);
                    setSpanSizeLookup();
                    gridDialog.setLayoutManager(mGridLayoutManager);
                    numOfColumns = 6;
                }
                }

            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // Resources here is the app's helper class, not android.content.res.Resources.
            final Resources resources = new Resources();
            if (data != null) {
                data.clear();
                data.addAll(resources.getSourcePhotos(type, mContext, isPalleteSelected));
            }

            // The thumbnail source is decoded at about 100 x 100 and rotated by its EXIF data; the
            // checks below can replace it.
            if (TelmeLix.selectedUri != null && !TelmeLix.selectedUri.equals("")) {
                scaledBitmap = ImageHelper.decodeSampledBitmapFromUri(getContext(), TelmeLix.selectedUri, 100, 100);
                scaledBitmap = ExifUtil.rotateBitmap(getContext(), TelmeLix.selectedUri, scaledBitmap);
            }
            // A face-swap result overrides the photo; the flag is cleared so later loads go back
            // to the URI.
            if (Constants.getInstance(getContext()).isFaceSwap() && TelmeLix.IS_IMG_FROM_SWAP) {
                // getResizedBitmap recycles its input, so a copy of the final image is passed and
                // the original stays usable.
                scaledBitmap = getResizedBitmap(FaceSwap.getInstance().finalImage.copy(FaceSwap.getInstance().finalImage.getConfig(), true), 100, 100);
                TelmeLix.IS_IMG_FROM_SWAP = false;
            }
            if (Constants.getInstance(getContext()).isBackgroundEraser()) {
                if (EraserController.CURRENT_SELECTED == 1) {
                    scaledBitmap = getResizedBitmap(EraserController.getMyInstance().erasedImage.copy(EraserController.getMyInstance().erasedImage.getConfig(), true), 100, 100);
                } else if (type == TelmeLix.FILTER) {
                    if (EraserController.CURRENT_SELECTED == 0 && EraserController.CURRENT_BGD_SELECTED == 3) {
                        scaledBitmap = ImageHelper.decodeSampledBitmapFromUri(getContext(), TelmeLix.allUris[0], 100, 100);
                    } else {
                        // In eraser mode, a filter dialog in any other selection state returns
                        // false, and onPostExecute then closes the dialog without showing items.
                        return false;
                    }
                }
            }
            // All thumbnails are rendered through one GPUImage built on the small source; only the
            // CustomGridInfo entries of data are passed on.
            gpuImage = new GPUImage(mContext);
            gpuImage.setImage(scaledBitmap);
            ArrayList<CustomGridInfo> customGridInfos = new ArrayList<CustomGridInfo>();

            int g = 0;
            for (; g < data.size(); g++) {

                if (data.get(g) instanceof CustomGridInfo) {
                    customGridInfos.add((CustomGridInfo) data.get(g));
                }

            }
            bitmaps = resources.populateBitmapArrayByTypeForAdapter(customGridInfos, type, gpuImage);


            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            // A false result means nothing is shown for this state, so the dialog closes.
            if (!aBoolean) {
                dismiss();
            } else {
                adapter.myType = type;
                adapter.isPalleteSelected = isPalleteSelected;
                try {
                    // If clearBitmapArray throws, the new list is not assigned and the exception
                    // is only printed.
                    adapter.clearBitmapArray();
                    adapter.bitmapArray = bitmaps;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The thumbnails are already rendered, so the source bitmap can be freed.
                if (scaledBitmap != null) {
                    scaledBitmap.recycle();
                }
                scaledBitmap = null;
                // Showing the grid and clearing inNewThread re-enable FRAME2 clicks and tab
                // switching.
                gridDialog.setVisibility(View.VISIBLE);
                inNewThread = false;


                // With native pop-up ads enabled, data is published by the ad callback, a failed
                // load, or a three-second fallback; otherwise it is published at once.
                boolean ad_native = mContext.getResources().getBoolean(R.bool.native_popup);
                if (ad_native) {
                    dataAdded = false;
                    // Runs after 3000 ms and publishes the data and stops the spinner unless
                    // dataAdded is already set.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!dataAdded) {
                                dataAdded = true;
                                adapter.setData(data);
                                adapter.notifyDataSetChanged();
                                progressBar.setVisibility(View.GONE);
                                progressBar.clearAnimation();
                            }
                        }
                    }, 3000);


                    nativeAds.clear();
                    // Requests up to five native ads; the loaded callback fires once per ad, and
                    // placement waits until the loader has stopped loading.
                    adLoader = new AdLoader.Builder(editorActivity, editorActivity.getString(R.string.adMob_native))
                            .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

                                @Override
                                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                    nativeAds.add(unifiedNativeAd);
                                    if (!adLoader.isLoading()) {
                                        // The first ad goes after three full rows, then one after
                                        // every six more rows. With 4 columns: position 12, then
                                        // numberOfPics reaches 25 at i = 37, then 62, giving 12
                                        // items, an ad, 24 items, an ad; each ad fills a whole row
                                        // through the span lookup.
                                        int sequ = 3 * numOfColumns;
                                        ArrayList<Integer> positions = new ArrayList<>();
                                        if (sequ < data.size()) {
                                            positions.add(sequ);
                                        }
                                        sequ++;

                                        /*
                                        FIRST BLOCK 3 (equals number of column) then 1 ad 6 (equals number of column) then ad
                                         */

                                        int numberOfPics = 1;
                                        for (int i = sequ; i < data.size(); i++) {
                                            if (numberOfPics % (6 * numOfColumns + 1) == 0) {
                                                positions.add(i);
                                            }
                                            numberOfPics++;
                                        }
                                        // Ads from an earlier load are removed before new ones are
                                        // inserted, and only as many positions are filled as ads
                                        // arrived; ascending inserts keep each later position
                                        // counted after the earlier ad.
                                        ListIterator<Object> iter = data.listIterator();
                                        while (iter.hasNext()) {
                                            if (iter.next() instanceof UnifiedNativeAd) {
                                                iter.remove();
                                            }
                                        }
                                        for (int i = 0; i < positions.size(); i++) {
                                            if (i < nativeAds.size()) {
                                                data.add(positions.get(i), nativeAds.get(i));

                                            }
                                        }
                                        adapter.setData(data);
                                        adapter.notifyDataSetChanged();
                                        progressBar.setVisibility(View.GONE);
                                        progressBar.clearAnimation();

                                    }
                                }


                            })
                            .withAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    super.onAdFailedToLoad(loadAdError);
                                    if (!dataAdded) {
                                        dataAdded = true;
                                        adapter.setData(data);
                                        adapter.notifyDataSetChanged();
                                        progressBar.setVisibility(View.GONE);
                                        progressBar.clearAnimation();
                                    }
                                }
                            })
                            .build();
                    adLoader.loadAds(new AdRequest.Builder().build(), 5);
                } else {
                    // Without ads the data is published directly and the spinner stopped.
                    adapter.setData(data);
                    adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    progressBar.clearAnimation();
                }

            }
        }

        @Override
        protected void onCancelled() {

            // Hides the spinner; the adapter keeps whatever data it had before.
            progressBar.setVisibility(View.GONE);
        }

        /**
         * Stretches bm to exactly newWidth x newHeight without keeping its aspect ratio: a 400 x
         * 200 image gets factors 0.25 and 0.5 and becomes 100 x 100. The input is recycled, so
         * callers pass a bitmap they no longer need.
         */
        public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
            int width = bm.getWidth();
            int height = bm.getHeight();

            float scaleWidth = (float) newWidth / width;
            float scaleHeight = (float) newHeight / height;
            Matrix matrix = new Matrix();
            // RESIZE THE BITMAP
            matrix.postScale(scaleWidth, scaleHeight);
            // "RECREATE" THE NEW BITMAP
            Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
            bm.recycle();
            return resizedBitmap;
        }
    }


    /**
     * Set on a nested FRAME2 dialog so its click can close the dialog that opened it.
     */
    public void setParentDialog(CustomDialog paternDialog) {
        this.parentDialog = paternDialog;
    }

    /**
     * A null frame becomes a new Frame; the aspect falls back to "1:1" when none is set, and the
     * name joins prefix, aspect parts and number, so prefix frame_pattern_, aspect "4:5" and
     * number 2 give frame_pattern_4_5_2.
     */
    public void setSelectedFrame(Frame selectedFrame) {
        if (selectedFrame == null) {
            selectedFrame = new Frame();
        }
        this.selectedFrame = selectedFrame;
        selectedFrame.setAspect(TelmeLix.CURRENT_ASPECT != null ? TelmeLix.CURRENT_ASPECT : "1:1");
        selectedFrame.setName(selectedFrame.getPrefix() + TelmeLix.CURRENT_ASPECT.split(":")[0] + "_" + TelmeLix.CURRENT_ASPECT.split(":")[1] + "_" + selectedFrame.getRedniBroj());

    }

    @Override
    public void dismiss() {
        if (initTask != null) {
            // cancel(false) lets doInBackground finish, but AsyncTask then skips onPostExecute, so
            // a late result cannot refill the grid.
            initTask.cancel(false);
        }
        TelmeLix.isDialogUp = false;
        TelmeLix.isDialogFrameUp = false;
        // Closing a sticker dialog with no stickers placed hands control to the mode's populate
        // method, or to solveMissingStickersTextOrPhotos when no mode matches.
        if (EditorActivity.currentMainType == TelmeLix.STICKERS) {

            if (TelmeLix.NUM_OF_STICKERS == 0 && editorActivity != null) {
                if (Constants.getInstance(mContext).isBlender() && editorActivity instanceof BlenderEditorActivity) {
                    ((BlenderEditorActivity) editorActivity).populateBlender();
                } else if (Constants.getInstance(mContext).isMirror() && editorActivity instanceof MirrorEditorActivity) {
                    ((MirrorEditorActivity) editorActivity).populateMirror();
                } else if (Constants.getInstance(mContext).isPip() && editorActivity instanceof PipEditorActivity) {
                    ((PipEditorActivity) editorActivity).populatePip();
                } else if (Constants.getInstance(mContext).isSplash() && editorActivity instanceof ColorSplashActivity) {
                    ((ColorSplashActivity) editorActivity).populateSplash();
                } else if (TelmeLix.NUM_OF_STICKERS == 0) {
                    editorActivity.solveMissingStickersTextOrPhotos();
                }

            }
        }
        // The adapter is detached before its bitmaps are recycled so the grid no longer draws
        // them; each slot is set to null after recycling.
        gridDialog.setAdapter(null);

        if (adapter.bitmapArray != null) {
            for (int g = 0; g < adapter.bitmapArray.size(); g++) {
                if (adapter.bitmapArray.get(g) != null) {
                    adapter.bitmapArray.get(g).recycle();
                    adapter.bitmapArray.set(g, null);

                }

            }
        }
        if (adapter != null) {
            adapter.clear();
        }

        // Brush and eraser dialogs, and any dialog closed in pip draw mode, reapply the tool that
        // workArea.eraser indicates and move the selected background to the matching button.
        if (type == TelmeLix.ERASE || type == TelmeLix.BRUSH) {
            if (EditorActivity.workArea.eraser) {
                EditorActivity.workArea.setErase();
                editorActivity.getImageViewByNumber(1, false).setBackgroundColor(0x00000000);
                editorActivity.getImageViewByNumber(3, false).setBackgroundResource(getContext().getResources().getIdentifier("sub_footer_btn_selected", "drawable", getContext().getPackageName()));
            } else {
                EditorActivity.workArea.setDraw();
                editorActivity.getImageViewByNumber(1, false).setBackgroundResource(getContext().getResources().getIdentifier("sub_footer_btn_selected", "drawable", getContext().getPackageName()));
                editorActivity.getImageViewByNumber(3, false).setBackgroundColor(0x00000000);

            }
        }
        if (Constants.getInstance(getContext()).isPip() && EditorActivity.currentMainType == TelmeLix.DRAW) {
            if (EditorActivity.workArea.eraser) {
                EditorActivity.workArea.setErase();
                editorActivity.getImageViewByNumber(1, false).setBackgroundColor(0x00000000);
                editorActivity.getImageViewByNumber(3, false).setBackgroundResource(getContext().getResources().getIdentifier("sub_footer_btn_selected", "drawable", getContext().getPackageName()));
            } else {
                EditorActivity.workArea.setDraw();
                editorActivity.getImageViewByNumber(1, false).setBackgroundResource(getContext().getResources().getIdentifier("sub_footer_btn_selected", "drawable", getContext().getPackageName()));
                editorActivity.getImageViewByNumber(3, false).setBackgroundColor(0x00000000);

            }
        }
        super.dismiss();

        // The callback runs after the window is gone; its return value is not read here.
        mDialogInterface.onDismiss();

    }

    /**
     * Callback fired at the end of every dismiss; a pattern frame's parent dialog uses it to
     * restore its column count after the nested dialog closes.
     */
    public interface DialogInterface {
        public boolean onDismiss();
    }


}
