/*
 * Shows a dialog with a grid of background choices: solid colours in the palette tab or texture
 * images in the pattern tab. The choice goes either to the editor activity or, when no editor is
 * given, to the eraser's static background settings. After the first window focus, an InitTask
 * loads the grid items off the main thread and builds preview bitmaps for textures. It can also
 * fetch native ads and place them between rows before showing the grid. The inNewThread flag
 * blocks tab switching while a load is running, and dismiss() recycles the preview bitmaps before
 * the caller's callback is told.
 */
package com.telmeLix.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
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
import com.telmeLix.CollageEditorActivity;
import com.telmeLix.EditorActivity;
import com.telmeLix.R;
import com.telmeLix.adapters.AdapterWithNative;
import com.telmeLix.adapters.CollageDialogAdapter;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.helpers.PreferencesManager;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.helpers.eraser.EraserController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.ListIterator;

public class CollageBackgroundDialog extends Dialog {
    /**
     * Set once the grid has been filled after an ad request, so the three-second fallback and the
     * ad-failure listener fill it only once.
     */
    boolean dataAdded;
    AdLoader adLoader;
    /**
     * Native ads gathered for the current load; cleared before each new ad request.
     */
    ArrayList<UnifiedNativeAd> nativeAds;
    /**
     * Drawable ids found by listRaw, kept index for index with names.
     */
    public ArrayList<Integer> resources;
    public ArrayList<String> names;
    /**
     * Texture preview bitmaps built in the background and handed to the adapter, which dismiss()
     * recycles.
     */
    ArrayList<Bitmap> bitmaps;
    private RecyclerView gridDialog;
    private CollageDialogAdapter adapter;
    private ImageView backButton, cancelButton, paletteButton, patternButton;
    private RelativeLayout head;
    private LinearLayout bottomContainer, paletteLayout, patternLayout;
    public ImageView progressBar;
    private Activity mContext;
    private int type;
    CollageDialogAdapter.CollageDialogInterface mCollageDialogInterface;
    /**
     * True while the colour palette tab is shown, false for the texture tab; it decides the column
     * count, what data is loaded and how a click is applied.
     */
    private boolean isPalleteSelected;
    private boolean enableBottomButtons;
    /**
     * Makes the margin setup and first data load in onWindowFocusChanged run only once.
     */
    private boolean isFirstLoad;
    private EditorActivity editorActivity;
    /**
     * Set on any grid click, before the dialog closes.
     */
    public boolean isSelected;
    /**
     * True from an InitTask's onPreExecute until its grid is shown; tab clicks are ignored while
     * it is set.
     */
    public boolean inNewThread;
    private DialogInterface mDialogInterface;
    GridLayoutManager mGridLayoutManager;

    /**
     * The context doubles as the ad loader and resource source; editorActivity may be null, which
     * sends clicks to EraserController instead of an editor.
     */
    public CollageBackgroundDialog(Activity context, EditorActivity editorActivity, int type, DialogInterface mDialogInterface) {
        super(context, R.style.AppCombatDialog);

        // Applies a clicked cell and always closes the dialog: colours in palette mode, texture
        // resource ids otherwise.
        mCollageDialogInterface = new CollageDialogAdapter.CollageDialogInterface() {
            @Override
            public boolean onCollageClick(CustomGridInfo info, int pos) {
                isSelected = true;
                if (isPalleteSelected) {
                    if (CollageBackgroundDialog.this.editorActivity != null) {
                        // Colour path for an editor: paints the centre container, stores the
                        // colour in the shared static and persists it as a string preference, then
                        // lets a collage editor rebuild its frame.
                        EditorActivity.centerContainer.setBackgroundColor(info.color);

                        CollageBackgroundDialog.this.editorActivity.isBackgroundChanged = true;

                        TelmeLix.CURRENT_BACKGROUND = info.color;

                        PreferencesManager.getInstance(getContext()).setStringValue("BackGroundkey", String.valueOf(TelmeLix.CURRENT_BACKGROUND));

                        if (CollageBackgroundDialog.this.editorActivity instanceof CollageEditorActivity) {
                            ((CollageEditorActivity) CollageBackgroundDialog.this.editorActivity).makeFrame();
                        }

                        TelmeLix.IS_COLLAGE_TEXTURE_SELECT = false;
                    } else {
                        // Without an editor, 0 marks a colour background and 1 a texture; the
                        // constructor reads this back to pick the opening tab.
                        EraserController.CURRENT_BGD_SELECTED = 0;
                        EraserController.CURRENT_BACKGROUND = info.color;
                    }
                } else {
                    if (CollageBackgroundDialog.this.editorActivity != null) {
                        // A collage editor rebuilds its frame from the texture, while other
                        // editors apply it as a texture directly.
                        if (CollageBackgroundDialog.this.editorActivity instanceof CollageEditorActivity) {
                            ((CollageEditorActivity) CollageBackgroundDialog.this.editorActivity).makeFrame(info.resource);
                        } else {
                            CollageBackgroundDialog.this.editorActivity.setTexture(info.resource);
                        }
                        TelmeLix.CURRENT_COLLAGE_TEXTURE = info.resource;

                        TelmeLix.IS_COLLAGE_TEXTURE_SELECT = true;
                    } else {
                        EraserController.CURRENT_BGD_SELECTED = 1;
                        EraserController.CURRENT_ERASER_TEXTURE = info.resource;
                    }
                }
                dismiss();
                return true;
            }
        };
        this.inNewThread = false;
        this.nativeAds = new ArrayList();
        this.dataAdded = false;
        TelmeLix.isDialogUp = true;
        this.mContext = context;
        this.editorActivity = editorActivity;
        this.type = type;
        this.isFirstLoad = true;
        this.enableBottomButtons = true;
        // An editor always opens on the texture tab; the eraser opens on palette unless its last
        // choice was a texture, marked by 1.
        if (editorActivity != null) {
            this.isPalleteSelected = false;
        } else {
            this.isPalleteSelected = EraserController.CURRENT_BGD_SELECTED != 1;
        }
        this.mDialogInterface = mDialogInterface;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be inflated before init() looks them up.
        setContentView(R.layout.custom_dialog);
        this.progressBar = findViewById(R.id.progressBar);
        init();
        darkSoftKey();
    }

    private void darkSoftKey() {
        if (getWindow() != null) {
            // Dims the system bars while the dialog is shown.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on the first focus change only, after the views have a laid-out height. It offsets
        // the grid below the header by 9.2% of the header height, so a 500 px header gives 46 px.
        // The bottom offset is the tab bar's height, so the last row clears it. Then it starts the
        // first load.
        if (this.isFirstLoad) {
            if (this.head != null) {
                ((RelativeLayout.LayoutParams) this.gridDialog.getLayoutParams()).setMargins(0, (int) (((float) this.head.getHeight()) * 0.092f), 0, this.paletteLayout.getHeight());
            } else {
                this.gridDialog.setPadding(0, 0, 0, this.paletteLayout.getHeight());
            }
            new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[0]);
            this.isFirstLoad = false;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    private void setSpanSizeLookup() {
        // Native ad items take a whole row; every other item, and any position past the data,
        // takes one column.
        if (this.mGridLayoutManager != null) {
            this.mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                public int getSpanSize(int position) {
                    return (position >= CollageBackgroundDialog.this.adapter.getData().size() || !(CollageBackgroundDialog.this.adapter.getData().get(position) instanceof UnifiedNativeAd)) ? 1 : CollageBackgroundDialog.this.mGridLayoutManager.getSpanCount();
                }
            });
        }
    }

    /**
     * True when i + 1 is a multiple of j + 1; for example i = 4, j = 4 gives 5 % 5 == 0.
     */
    private boolean checkIfElementIsNative(int i, int j) {
        return (i + 1) % (j + 1) == 0;
    }

    private void init() {
        this.gridDialog = findViewById(R.id.dialogGridView);
        // Colours use 6 columns and textures 4; CustomDialog.numOfColumns keeps the same count,
        // and ad placement later reads it.
        if (this.isPalleteSelected) {
            this.mGridLayoutManager = new GridLayoutManager(getContext(), 6);
            setSpanSizeLookup();
            this.gridDialog.setLayoutManager(this.mGridLayoutManager);
            CustomDialog.numOfColumns = 6;
        } else {
            this.mGridLayoutManager = new GridLayoutManager(getContext(), 4);
            setSpanSizeLookup();
            this.gridDialog.setLayoutManager(this.mGridLayoutManager);
            CustomDialog.numOfColumns = 4;
        }
        AdapterWithNative.NativeAdSettings nativeAdSettings = new AdapterWithNative.NativeAdSettings();
        nativeAdSettings.setBgdColor(ContextCompat.getColor(this.mContext, R.color.nativePopUpBgdColor));
        nativeAdSettings.setTitleColor(ContextCompat.getColor(this.mContext, R.color.nativePopUpTitleColor));
        nativeAdSettings.setCtaTextColor(ContextCompat.getColor(this.mContext, R.color.nativePopUpCtaTextColor));
        nativeAdSettings.setCtaBgdColor(ContextCompat.getColor(this.mContext, R.color.nativePopUpCtaBgdColor));
        nativeAdSettings.setRadius(this.mContext.getResources().getBoolean(R.bool.nativePopUpCtaRadius));
        nativeAdSettings.setStroke(this.mContext.getResources().getBoolean(R.bool.nativePopUpCtaStroke));
        nativeAdSettings.setCtaStrokeColor(ContextCompat.getColor(this.mContext, R.color.nativePopUpCtaStrokeColor));
        // The adapter starts empty; InitTask supplies its data and bitmaps.
        this.adapter = new CollageDialogAdapter(this.mContext, this.type, true, new ArrayList(), this.mCollageDialogInterface, nativeAdSettings, false);
        this.gridDialog.setAdapter(this.adapter);
        this.head = (RelativeLayout) findViewById(R.id.head);
        this.bottomContainer = (LinearLayout) findViewById(R.id.bottomContainer);
        this.paletteLayout = (LinearLayout) findViewById(R.id.palleteLayout);
        this.paletteLayout.setBackgroundResource(this.mContext.getResources().getIdentifier("pop_up_btn_left", "drawable", this.mContext.getPackageName()));
        this.patternLayout = (LinearLayout) findViewById(R.id.patternLayout);
        this.patternLayout.setBackgroundResource(this.mContext.getResources().getIdentifier("pop_up_btn_right", "drawable", this.mContext.getPackageName()));
        this.paletteButton = (ImageView) findViewById(R.id.palleteButton);
        this.paletteButton.setBackgroundResource(this.mContext.getResources().getIdentifier("text_color_tab", "drawable", this.mContext.getPackageName()));
        this.paletteLayout.setOnClickListener(this.buttonClickListener);
        this.patternButton = (ImageView) findViewById(R.id.patternButton);
        this.patternButton.setBackgroundResource(this.mContext.getResources().getIdentifier("pattern_tab", "drawable", this.mContext.getPackageName()));
        this.patternLayout.setOnClickListener(this.buttonClickListener);
        this.backButton = (ImageView) this.head.findViewById(R.id.backButton);
        this.backButton.setOnClickListener(this.buttonClickListener);
        this.cancelButton = (ImageView) this.head.findViewById(R.id.cancelButton);
        this.cancelButton.setOnClickListener(this.buttonClickListener);
        // The tab bar appears only if some drawable name starts with frame_texture_; otherwise it
        // is hidden and the dialog stays in its opening mode. The active tab gets a transparent
        // background, while the other keeps its button drawable.
        if (this.enableBottomButtons) {
            listRaw("frame_texture_");
            if (this.resources.size() == 0) {
                this.bottomContainer.setVisibility(View.GONE);
            } else {
                if (this.isPalleteSelected) {
                    this.paletteLayout.setBackgroundColor(0);
                    this.patternLayout.setBackgroundResource(this.mContext.getResources().getIdentifier("pop_up_btn_right", "drawable", this.mContext.getPackageName()));
                } else {
                    this.patternLayout.setBackgroundColor(0);
                    this.paletteLayout.setBackgroundResource(this.mContext.getResources().getIdentifier("pop_up_btn_left", "drawable", this.mContext.getPackageName()));
                }
                this.bottomContainer.setVisibility(View.VISIBLE);
                this.paletteButton.setVisibility(View.VISIBLE);
                this.patternButton.setVisibility(View.VISIBLE);
                this.backButton.setVisibility(View.VISIBLE);
                this.enableBottomButtons = false;
            }
            this.enableBottomButtons = false;
        }
    }

    /**
     * Uses reflection over R.drawable to find every drawable whose name starts with str, and
     * stores each name with its id at the same index. Both lists are replaced on each call, so an
     * unmatched prefix leaves them empty.
     */
    public void listRaw(String str) {
        Field[] fields = R.drawable.class.getFields();
        this.resources = new ArrayList();
        this.names = new ArrayList();
        for (Field field : fields) {
            if (field.getName().startsWith(str)) {
                fields[0].getGenericType().toString();
                int identifier = this.mContext.getResources().getIdentifier(field.getName(), "drawable", this.mContext.getPackageName());
                this.names.add(field.getName());
                this.resources.add(Integer.valueOf(identifier));
            }
        }
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Back and cancel both close the dialog. The two tab clicks restyle the tabs, switch
            // mode and reload, but only when no load is running.
            if (v.getId() == R.id.backButton || v.getId() == R.id.cancelButton) {
                CollageBackgroundDialog.this.dismiss();
            } else if (v.getId() == R.id.palleteLayout) {
                if (!CollageBackgroundDialog.this.inNewThread) {
                    CollageBackgroundDialog.this.gridDialog.setVisibility(View.GONE);
                    CollageBackgroundDialog.this.paletteLayout.setBackgroundColor(0);
                    CollageBackgroundDialog.this.patternLayout.setBackgroundResource(CollageBackgroundDialog.this.mContext.getResources().getIdentifier("pop_up_btn_right", "drawable", CollageBackgroundDialog.this.mContext.getPackageName()));
                    CollageBackgroundDialog.this.isPalleteSelected = true;
                    new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[0]);
                }
            } else if (v.getId() == R.id.patternLayout && !CollageBackgroundDialog.this.inNewThread) {
                CollageBackgroundDialog.this.gridDialog.setVisibility(View.GONE);
                CollageBackgroundDialog.this.patternLayout.setBackgroundColor(0);
                CollageBackgroundDialog.this.paletteLayout.setBackgroundResource(CollageBackgroundDialog.this.mContext.getResources().getIdentifier("pop_up_btn_left", "drawable", CollageBackgroundDialog.this.mContext.getPackageName()));
                CollageBackgroundDialog.this.isPalleteSelected = false;
                new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[0]);
            }
        }
    };

    /**
     * Loads grid items for the current mode off the main thread, then fills the adapter and may
     * insert native ads. Each tab switch creates a new task.
     */
    public class InitTask extends AsyncTask<Boolean, Integer, Boolean> {
        /**
         * Mixed list of CustomGridInfo items and, after ads load, UnifiedNativeAd entries.
         */
        ArrayList<Object> data;
        GPUImage gpuImage;
        Bitmap scaledBitmap;

        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        public InitTask() {
            this.data = new ArrayList();
        }

        protected void onPreExecute() {
            // Raising inNewThread here blocks further tab clicks until one of the completion paths
            // lowers it.
            CollageBackgroundDialog.this.inNewThread = true;
            // INVISIBLE rather than GONE keeps the grid's layout space while the spinner shows.
            CollageBackgroundDialog.this.gridDialog.setVisibility(View.INVISIBLE);
            CollageBackgroundDialog.this.progressBar.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(CollageBackgroundDialog.this.getContext(), R.anim.rotate_picture);
            // Repeats the spinner 200 times; every completion path clears it early.
            animation.setRepeatCount(200);
            CollageBackgroundDialog.this.progressBar.startAnimation(animation);
            // A new layout manager is built because the mode may have changed since the last load;
            // the span lookup is set again for it.
            if (!CollageBackgroundDialog.this.isPalleteSelected) {
                CollageBackgroundDialog.this.mGridLayoutManager = new GridLayoutManager(CollageBackgroundDialog.this.getContext(), 4);
                CollageBackgroundDialog.this.setSpanSizeLookup();
                CollageBackgroundDialog.this.gridDialog.setLayoutManager(CollageBackgroundDialog.this.mGridLayoutManager);
                CustomDialog.numOfColumns = 4;
            } else {
                CollageBackgroundDialog.this.mGridLayoutManager = new GridLayoutManager(CollageBackgroundDialog.this.getContext(), 6);
                CollageBackgroundDialog.this.setSpanSizeLookup();
                CollageBackgroundDialog.this.gridDialog.setLayoutManager(CollageBackgroundDialog.this.mGridLayoutManager);
                CustomDialog.numOfColumns = 6;
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            // Fetches the items for this dialog's type and mode, then, for textures only, builds
            // preview bitmaps from the CustomGridInfo entries.
            Resources resources = new Resources();
            if (this.data != null) {
                this.data.clear();
                this.data.addAll(resources.getSourcePhotos(CollageBackgroundDialog.this.type, CollageBackgroundDialog.this.getContext(), CollageBackgroundDialog.this.isPalleteSelected));
            }
            if (!CollageBackgroundDialog.this.isPalleteSelected) {
                ArrayList<CustomGridInfo> sourcePhotos = new ArrayList();
                for (int i = 0; i < this.data.size(); i++) {
                    if (this.data.get(i) instanceof CustomGridInfo) {
                        sourcePhotos.add((CustomGridInfo) this.data.get(i));
                    }
                }
                CollageBackgroundDialog.this.bitmaps = resources.populateBitmapArrayByTypeForAdapter(sourcePhotos, CollageBackgroundDialog.this.type, this.gpuImage);
            }
            return true;
        }

        protected void onPostExecute(Boolean aBoolean) {
            // Frees this task's scaled bitmap if one was set, then hands mode, type, bitmaps and
            // data to the adapter.
            if (this.scaledBitmap != null) {
                this.scaledBitmap.recycle();
            }
            this.scaledBitmap = null;
            CollageBackgroundDialog.this.adapter.myType = CollageBackgroundDialog.this.type;
            CollageBackgroundDialog.this.adapter.isPalleteSelected = CollageBackgroundDialog.this.isPalleteSelected;
            try {
                CollageBackgroundDialog.this.adapter.clearBitmapArray();
                CollageBackgroundDialog.this.adapter.bitmapArray = CollageBackgroundDialog.this.bitmaps;
                CollageBackgroundDialog.this.adapter.setData(this.data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            CollageBackgroundDialog.this.gridDialog.setAdapter(CollageBackgroundDialog.this.adapter);
            CollageBackgroundDialog.this.gridDialog.invalidate();
            // When the native_popup flag is on, the grid is held back until ads load, fail, or
            // three seconds pass. Otherwise it is shown at once.
            if (CollageBackgroundDialog.this.mContext.getResources().getBoolean(R.bool.native_popup)) {
                CollageBackgroundDialog.this.dataAdded = false;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Fallback after three seconds: shows the data without ads unless the
                        // failure listener has already done so.
                        if (CollageBackgroundDialog.this.dataAdded) { 
                            return;
                        }
                        CollageBackgroundDialog.this.dataAdded = true;
                        CollageBackgroundDialog.this.adapter.setData(InitTask.this.data);
                        CollageBackgroundDialog.this.adapter.notifyDataSetChanged();
                        CollageBackgroundDialog.this.progressBar.setVisibility(View.GONE);
                        CollageBackgroundDialog.this.progressBar.clearAnimation();
                        CollageBackgroundDialog.this.gridDialog.setVisibility(View.VISIBLE);
                        CollageBackgroundDialog.this.inNewThread = false;
                    }
                }, 3000);
                CollageBackgroundDialog.this.nativeAds.clear();
                // Requests up to 5 native ads; each loaded ad is collected, and placement runs
                // only once the loader reports it is no longer loading.
                CollageBackgroundDialog.this.adLoader = new AdLoader.Builder(CollageBackgroundDialog.this.mContext, CollageBackgroundDialog.this.mContext.getString(R.string.adMob_native)).forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        CollageBackgroundDialog.this.nativeAds.add(unifiedNativeAd);
                        if (!CollageBackgroundDialog.this.adLoader.isLoading()) {
                            // first ad after three rows, then one every (columns * 6 + 1) items
                            int itemsNeedToBeHiddenBeforeFirstAd = CustomDialog.numOfColumns * 3;
                            ArrayList integers = new ArrayList();
                            // No ad is placed if the list is no longer than the first three rows.
                            if (itemsNeedToBeHiddenBeforeFirstAd < InitTask.this.data.size()) {
                                integers.add(Integer.valueOf(itemsNeedToBeHiddenBeforeFirstAd));
                            }
                            int counter = itemsNeedToBeHiddenBeforeFirstAd + 1;
                            int j = 1;
                            while (counter < InitTask.this.data.size()) {
                                if (j % ((CustomDialog.numOfColumns * 6) + 1) == 0) {
                                    integers.add(Integer.valueOf(counter));
                                }
                                counter++;
                                j++;
                            }
                            // Ads from an earlier placement are removed before new ones are
                            // inserted, so ads never pile up.
                            ListIterator<Object> objectListIterator = InitTask.this.data.listIterator();
                            while (objectListIterator.hasNext()) {
                                if (objectListIterator.next() instanceof UnifiedNativeAd) {
                                    objectListIterator.remove();
                                }
                            }
                            // Slots are filled in ascending order, one ad each, while ads last;
                            // extra slots stay empty.
                            for (int i = 0; i < integers.size(); i++) {
                                if (i < CollageBackgroundDialog.this.nativeAds.size()) {
                                    InitTask.this.data.add(((Integer) integers.get(i)).intValue(), CollageBackgroundDialog.this.nativeAds.get(i));
                                }
                            }
                            CollageBackgroundDialog.this.adapter.setData(InitTask.this.data);
                            CollageBackgroundDialog.this.adapter.notifyDataSetChanged();
                            // Like every completion path, this hides the spinner, shows the grid
                            // and lowers inNewThread so the tabs work again.
                            CollageBackgroundDialog.this.progressBar.setVisibility(View.GONE);
                            CollageBackgroundDialog.this.progressBar.clearAnimation();
                            CollageBackgroundDialog.this.gridDialog.setVisibility(View.VISIBLE);
                            CollageBackgroundDialog.this.inNewThread = false;
                        }
                    }
                }).withAdListener(new AdListener() {
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // On a failed ad load the plain data is shown, unless the fallback has
                        // already shown it.
                        if (!CollageBackgroundDialog.this.dataAdded) {
                            CollageBackgroundDialog.this.dataAdded = true;
                            CollageBackgroundDialog.this.adapter.setData(InitTask.this.data);
                            CollageBackgroundDialog.this.adapter.notifyDataSetChanged();
                            CollageBackgroundDialog.this.progressBar.setVisibility(View.GONE);
                            CollageBackgroundDialog.this.progressBar.clearAnimation();
                            CollageBackgroundDialog.this.gridDialog.setVisibility(View.VISIBLE);
                            CollageBackgroundDialog.this.inNewThread = false;
                        }
                    }
                }).build();
                CollageBackgroundDialog.this.adLoader.loadAds(new AdRequest.Builder().build(), 5);
            } else {
                CollageBackgroundDialog.this.adapter.setData(this.data);
                CollageBackgroundDialog.this.adapter.notifyDataSetChanged();
                CollageBackgroundDialog.this.progressBar.setVisibility(View.GONE);
                CollageBackgroundDialog.this.progressBar.clearAnimation();
                CollageBackgroundDialog.this.gridDialog.setVisibility(View.VISIBLE);
                CollageBackgroundDialog.this.inNewThread = false;
            }
        }

        protected void onCancelled() {
            // A cancelled task only hides the spinner; it leaves inNewThread and the grid as they
            // are.
            CollageBackgroundDialog.this.progressBar.setVisibility(View.GONE);
        }
    }

    public void dismiss() {
        // Clears the shared dialog flags first. If an editor is in sticker mode with no stickers,
        // it asks the editor to resolve the missing content.
        TelmeLix.isDialogUp = false;
        TelmeLix.isDialogFrameUp = false;
        if (this.editorActivity != null && EditorActivity.currentMainType == TelmeLix.STICKERS && TelmeLix.NUM_OF_STICKERS == 0 && TelmeLix.NUM_OF_STICKERS == 0) {
            this.editorActivity.solveMissingStickersTextOrPhotos();
        }
        // The adapter is detached before its bitmaps are recycled, so the grid no longer draws
        // them; each slot is nulled after recycling.
        this.gridDialog.setAdapter(null);
        if (this.adapter.bitmapArray != null) {
            for (int i = 0; i < this.adapter.bitmapArray.size(); i++) {
                if (this.adapter.bitmapArray.get(i) != null) {
                    this.adapter.bitmapArray.get(i).recycle();
                    this.adapter.bitmapArray.set(i, null);
                }
            }
        }
        if (this.adapter != null) {
            this.adapter.clear();
        }
        // The caller's callback runs only after the dialog itself has been dismissed.
        super.dismiss();
        this.mDialogInterface.onDismiss();
    }

    /**
     * Callback told after the dialog closes; this class ignores the returned boolean.
     */
    public interface DialogInterface {
        boolean onDismiss();
    }
}
