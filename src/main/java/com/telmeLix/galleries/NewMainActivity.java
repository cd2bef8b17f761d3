/*
 * Shows a grid of device images that the user can pick from, or fill by taking a camera photo,
 * then hands the picks on as MediaStore content URIs. onCreate checks storage permission, starts
 * native ad loading into the grid, shows a settings warning once and builds the views through init
 * and initGalleryView. The grid calls back through itemSelected, itemSingleClicked and the
 * progress methods, and each finishing path runs through jobDone. jobDone publishes the URIs in
 * TelmeLix.allUris and, when intent is set, as an extra on it. State is shared with other screens
 * through static flags in TelmeLix and Constants.
 */
package com.telmeLix.galleries;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.telmeLix.R;
import com.telmeLix.StartActivity;
import com.telmeLix.helpers.CameraHelper;
import com.telmeLix.helpers.GalleryHelper;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.models.Constants;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import me.gallery.PickConfig;
import me.gallery.adapter.ThumbPhotoAdapter;
import me.gallery.model.NativeSettings;
import me.gallery.views.CustomPickPhotoView;

public class NewMainActivity extends AppCompatActivity implements ThumbPhotoAdapter.IItemsListener, CustomPickPhotoView.IProgressSetter {
    /** max number of images that can be selected in the gallery */
    public static int CURRENT_MAX_SELECT = 10;
    /**
     * Layout resource for onCreate; the -1 set in the initializer block selects activity_new_main.
     */
    protected int contentView;
    Button btnCamera;
    Button btnGalleryOk;
    TextView privacyPolicyTextView;
    RelativeLayout adView;
    protected Intent intent;
    boolean isCMSReady;
    Activity activity;
    public ImageView progressBar;
    /**
     * Set by stopSelf so that releasing the grid runs at most once.
     */
    protected boolean memoryClean;
    Handler handler;
    public String pathFromShare;
    CameraHelper cameraHelper;
    GalleryHelper mGalleryHelper;
    AdView admobView;
    ImageView imgNoMedia;
    CustomPickPhotoView gridGallery;
    int numberOfSelectedImages;
    AdLoader adLoader;
    /**
     * Collects each native ad as it loads; the whole list is handed to the grid only once the
     * loader is idle.
     */
    ArrayList<UnifiedNativeAd> mUnifiedNativeAds = new ArrayList<>();

    {
        this.memoryClean = false;
        this.contentView = -1;
    }

    /**
     * Does nothing, so the OK button of the settings dialog only dismisses it.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without storage permission the activity finishes before any layout or helper is created,
        // so no later code in onCreate runs.
        if ( ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED) {
            finish();
            return;
        }

        // Requests up to 5 native ads. Each success adds to mUnifiedNativeAds, and the grid is
        // refreshed only when isLoading turns false. A failure also refreshes with whatever did
        // load, so the grid still gets a partial batch.
        if (getResources().getBoolean(R.bool.native_gallery)) {
            adLoader = new AdLoader.Builder(this, getString(R.string.adMob_native))
                    .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            // A native ad loaded successfully, check if the ad loader has finished loading
                            // and if so, insert the ads into the list.
                            mUnifiedNativeAds.add(unifiedNativeAd);
                            if (!adLoader.isLoading()) {
                                gridGallery.refreshNativeAds(mUnifiedNativeAds);
                            }
                        }
                    }).withAdListener(
                            new AdListener() {
                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                    if (!adLoader.isLoading()) {
                                        gridGallery.refreshNativeAds(mUnifiedNativeAds);
                                    }
                                }
                            }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
            adLoader.loadAds(new AdRequest.Builder().build(), 5);
        }

        // The configuration warning appears only when StartActivity is not alive and we are not
        // returning from face select; an empty string means there is nothing to report.
        if (!StartActivity.STILL_ALIVE && !TelmeLix.isBackFromFaceSelect){
            String str = new Resources().checkSettingsConfiguration(getApplicationContext());
            if (!str.equals("")){
                new AlertDialog.Builder(this)
                        .setMessage(str)
                        .setNeutralButton("OK", dialogClickListener)
                        .show();
            }
        }
        // Reset right after the check, so the skip applies to a single return only.
        TelmeLix.isBackFromFaceSelect = false;

        // Window features must be requested before content is set, which is why this comes before
        // setContentView.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        if (contentView != -1)
            setContentView(contentView);
        else
            setContentView(R.layout.activity_new_main);
        Intent currentIntent = getIntent();
        //by default to start next activity
        setStartNewActivity(currentIntent.getBooleanExtra("startNewActivity", true));
        // A shared image path that stopProgressBar preselects once the grid has finished its first
        // load.
        pathFromShare = currentIntent.getStringExtra("path_share");
        activity = this;
        numberOfSelectedImages = 0;

        init();
        if (!Resources.isMultiDerivats && !TelmeLix.LOADING_HIDE) {
        }

        privacyPolicyTextView = findViewById(R.id.privacyPolicyTextView);
        // ORs in the underline flag so that existing paint flags are kept.
        privacyPolicyTextView.setPaintFlags(privacyPolicyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyTextView.setTextColor(ContextCompat.getColor(this, R.color.privacyPolicyTextColor));
        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String privacyPolicyUrl = getString(R.string.privacyPolicyURL);
                // An empty URL leaves the link inert. Any exception from startActivity, such as no
                // app handling ACTION_VIEW, is swallowed.
                if (privacyPolicyUrl.length() > 0){
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl));
                        NewMainActivity.this.startActivity(intent);
                    }catch (Exception ignore){

                    }
                }
            }
        });
    }

    /**
     * Needs the banner flag, a found container and a non-empty unit ID. It shows a pulse spinner
     * centred in the black container with 15dp padding above and below. The AdView is added hidden
     * and is revealed only after its first load.
     */
    public void addBanner(){
        if (getResources().getBoolean(R.bool.banner_gallery) && adView != null && getString(R.string.adMob_banner).length() > 0) {

            final AVLoadingIndicatorView progressBar = new AVLoadingIndicatorView(this);
            progressBar.setIndicatorColor(Color.parseColor("#119BFA"));
            progressBar.setIndicator("BallPulseIndicator");
            adView.setBackgroundColor(Color.BLACK);
            // BANNER_SIZE is a static height measured on an earlier load; when it is known, the
            // container is fixed to it up front so it does not resize when the ad arrives.
            if (Constants.BANNER_SIZE > 0){
                ViewGroup.LayoutParams params = adView.getLayoutParams();
                params.height = Constants.BANNER_SIZE;
                adView.setLayoutParams(params);
            }
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)ImageHelper.convertDpToPixel(30, this), (int)ImageHelper.convertDpToPixel(30, this));
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            adView.addView(progressBar, lp);
            adView.setPadding(0, (int)ImageHelper.convertDpToPixel(15, this), 0, (int)ImageHelper.convertDpToPixel(15, this));

            admobView = new AdView(this);
            admobView.setVisibility(View.INVISIBLE);
            admobView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (adView == null || admobView == null)
                        return;

                    // Dropping the listener makes this block one-shot, so later ad loads do not
                    // rerun it.
                    admobView.setAdListener(null);

                    // WRAP_CONTENT lets the container take the loaded ad's own height.
                    ViewGroup.LayoutParams params = adView.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    adView.setLayoutParams(params);

                    // On the first ever load, the height is measured after the next layout pass
                    // and cached in BANNER_SIZE. The listener removes itself so it fires once.
                    if (Constants.BANNER_SIZE == 0){
                        final ViewTreeObserver observer = adView.getViewTreeObserver();
                        if (observer.isAlive()) {
                            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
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

                    // The delay is chosen when posted. If BANNER_SIZE is still 0 because nothing
                    // is cached yet, the wait is 2000 ms; otherwise it is 20 ms. The check on
                    // isFinishing stops the view being touched after the screen is closing.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && admobView != null && adView != null) {
                                admobView.setVisibility(View.VISIBLE);
                                adView.removeView(progressBar);
                            }
                        }
                    }, Constants.BANNER_SIZE == 0 ? 2000 : 20);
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
            admobView.setAdSize(AdSize.SMART_BANNER);
            admobView.setAdUnitId(getString(R.string.adMob_banner));
            AdRequest adRequest = new AdRequest.Builder().build();
            admobView.loadAd(adRequest);
            adView.addView(admobView);

        }
    }

    /**
     * onWindowFocusChanged fires on every focus change; firstIn limits banner setup and padding to
     * the first time, after the views have been laid out and have heights.
     */
    boolean firstIn = true;
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        if (this.firstIn) {
            adView = findViewById(R.id.adView);
            addBanner();
            // In blender mode the grid gets bottom padding equal to the info text's height so the
            // text does not cover the last row.
            if (Constants.getInstance(getApplicationContext()).isBlender())
                gridGallery.setPadding(0, 0, 0, findViewById(R.id.infoTextView).getHeight());
            this.firstIn = false;
        }
    }

    private void startAnimationOfProgress(){
        this.progressBar.setVisibility(View.VISIBLE);
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_picture);
        rotate.setRepeatCount(20);
        this.progressBar.startAnimation(rotate);
    }

    /**
     * Builds the gallery before the buttons. The background drawable is looked up by the name
     * "bg"; getIdentifier returns 0 if it is missing, and a resource of 0 clears the background.
     * Both buttons share mOkClickListener, which branches on view ID.
     */
    private void init() {
        cameraHelper = new CameraHelper(this);
        initGalleryView();
        this.findViewById(R.id.content).setBackgroundResource(getResources().getIdentifier("bg", "drawable", this.getPackageName()));

        isCMSReady = false;
        this.handler = new Handler();
        imgNoMedia = (ImageView)findViewById(R.id.imgNoMedia);

        btnGalleryOk = (Button) findViewById(R.id.btnGalleryOk);
        btnGalleryOk.setOnClickListener(mOkClickListener);
        btnCamera = (Button) findViewById(R.id.btnCamera);
        btnCamera.setOnClickListener(mOkClickListener);
        mGalleryHelper = new GalleryHelper();
    }

    private void initGalleryView() {
        progressBar = (ImageView) findViewById(R.id.progressBar);
        gridGallery = (CustomPickPhotoView) findViewById(R.id.gridGallery);
        if (gridGallery != null)
            gridGallery.setProgressSetter(this);
        // Drawables are resolved by name at runtime; a missing one yields ID 0.
        int no_picture_id = getResources().getIdentifier("no_picture", "drawable", getPackageName());
        int picture_thumb_selected_id = getResources().getIdentifier("picture_thumb_selected", "drawable", getPackageName());
        boolean isSinglePickMode = CURRENT_MAX_SELECT <= 1;
        gridGallery.setup(CustomPickPhotoView.TYPE.GALLERY_WITH_IMAGES, null,
                R.layout.custom_item_pickphoto_view,
                4,
                isSinglePickMode ? PickConfig.MODE_SINGLE_PICK : PickConfig.MODE_MULTIP_PICK,
                CURRENT_MAX_SELECT, true, no_picture_id, picture_thumb_selected_id, 0, 7, 2);
        // Colours and the CTA stroke and radius for native ad cells come from resources, so
        // theming needs no code change.
        NativeSettings nativeSettings = new NativeSettings(this);
        nativeSettings.setNativeBgdColor(ContextCompat.getColor(this, R.color.nativeGalleryBgdColor));
        nativeSettings.setNativeTitleColor(ContextCompat.getColor(this, R.color.nativeGalleryTitleColor));
        nativeSettings.setNativeCtaTextColor(ContextCompat.getColor(this, R.color.nativeGalleryCtaTextColor));
        nativeSettings.setNativeCtaBgdColor(ContextCompat.getColor(this, R.color.nativeGalleryCtaBgdColor));
        nativeSettings.setNativeCtaStroke(getResources().getBoolean(R.bool.nativeGalleryCtaStroke));
        nativeSettings.setNativeCtaStrokeColor(ContextCompat.getColor(this, R.color.nativeGalleryCtaStrokeColor));
        nativeSettings.setNativeCtaRadius(getResources().getBoolean(R.bool.nativeGalleryCtaRadius));
        gridGallery.setNativeSettings(nativeSettings);

    }

    /**
     * Hides and stops the spinner, then reloads every item of the grid.
     */
    public void refreshGallery(){
        this.progressBar.setVisibility(View.GONE);
        this.progressBar.clearAnimation();
        gridGallery.refreshAll();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1313 matches the request code passed to dispatchTakePictureIntent. isCameraOn is cleared
        // so the camera button works again. On success the spinner runs: a repeat count of 20
        // means 21 rotations. CameraHelper then processes the photo. On cancel the output file, if
        // any, is deleted.
        if (requestCode == 1313){

            TelmeLix.isCameraOn = false;
            if (resultCode == RESULT_OK) {
                this.progressBar.setVisibility(View.VISIBLE);
                Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_picture);
                rotate.setRepeatCount(20);
                this.progressBar.startAnimation(rotate);
                cameraHelper.handleBigCameraPhoto();
            } else if (resultCode == RESULT_CANCELED){
                if (cameraHelper.output != null)
                    cameraHelper.output.delete();
            }
        }
    }

    @Override
    protected void onPause() {
        // The ad is paused before super. newPath is cleared so that a later stopProgressBar does
        // not reselect it.
        if (admobView != null)
            admobView.pause();
        super.onPause();
        newPath = null;
    }

    @Override
    protected void onDestroy() {
        if (admobView != null)
            admobView.destroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Re-arms the free-edit single-photo auto-advance in itemSelected for each visit to the
        // screen.
        alreadySelected = false;
        super.onResume();
        if (admobView != null)
            admobView.resume();

        // Permission can be revoked while the screen is paused, so it is checked again here.
        if ( ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED) {
            finish();
            return;
        }

        if (TelmeLix.backFromEditor || TelmeLix.backFromFinish){
            TelmeLix.backFromEditor =false;
            TelmeLix.backFromFinish =false;

        }
    }

    /**
     * Marks the return to the caller and resets the selected count unless images are being added.
     * It finishes directly instead of calling super.
     */
    @Override
    public void onBackPressed() {
        TelmeLix.backFromMain = true;
        if (!TelmeLix.WANT_TO_ADD_NEW_IMAGES)
            TelmeLix.NUM_OF_SELECTED_IMAGES = 0;
        finish();
        return;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the camera bitmap across recreation; onRestoreInstanceState puts it back.
        Bitmap mImageBitmap = cameraHelper.mImageBitmap;
        outState.putParcelable("viewbitmap", mImageBitmap);
        boolean mImageVisibility = (cameraHelper.mImageBitmap != null);
        outState.putBoolean("imageviewvisibility", mImageVisibility);
        super.onSaveInstanceState(outState);

    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so cameraHelper has already been created by init.
        super.onRestoreInstanceState(savedInstanceState);
        Bitmap mImageBitmap = savedInstanceState.getParcelable("viewbitmap");
        cameraHelper.mImageBitmap = mImageBitmap;
    }

    public boolean isStartNewActivity() {
        return startNewActivity;
    }

    boolean startNewActivity = true;
    public void setStartNewActivity(boolean startNewActivity) {
        this.startNewActivity = startNewActivity;
    }

    /**
     * The OK button completes the selection. The camera flag blocks a second tap from launching
     * another capture until onActivityResult clears it.
     */
    View.OnClickListener mOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.btnGalleryOk){
                jobDone();
            }else if (v.getId() == R.id.btnCamera){

                if (TelmeLix.isCameraOn)
                    return;

                TelmeLix.isCameraOn = true;
                cameraHelper.dispatchTakePictureIntent(1313);
            }
        }
    };

    /**
     * Turns each selected MediaStore ID into a content URI, e.g. ID 42 becomes
     * EXTERNAL_CONTENT_URI with /42 appended. The URIs go to TelmeLix.allUris and, when intent is
     * non-null, to its extra as strings, followed by the result and an optional launch. An empty
     * selection gives empty arrays, and the activity always finishes.
     */
    protected void jobDone() {

        ArrayList<Integer> selected = gridGallery.getSelectedImagesIds();

        int length = selected.size();
        String[] allUriStrings =  new String[length];
        Uri[] allUris =  new Uri[selected.size()];
        for (int i=0; i<length;i++){
            allUris[i] = ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selected.get(i));
            allUriStrings[i] = allUris[i].toString();
        }
        TelmeLix.allUris = allUris;
        if (intent != null)
            intent.putExtra("all_uris_string", allUriStrings);

        //setting up result code and return Intent
        if (intent != null){
            setResult(RESULT_OK, intent);
            if (this.isStartNewActivity())
                startActivity(intent);
        }
        selected.clear();
        finish();
    }

    boolean alreadyClcked = false;
    boolean alreadySelected = false;
    @Override
    public void itemSelected(Object item) {
        if (Constants.getInstance(getApplicationContext()).isFreeEdit() && Constants.getInstance(getApplicationContext()).isSinglePhoto() && !alreadySelected){
            this.alreadySelected = true;
            jobDone();
        }
        if (CURRENT_MAX_SELECT != 1 && !Constants.getInstance(getApplicationContext()).isBlender()) {
            btnGalleryOk.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void itemDeselected(Object item) {
        if (gridGallery.getSelectedImages().size() == 0) {
            btnGalleryOk.setVisibility(View.GONE);
        }
    }

    @Override
    public void itemSingleClicked(Object item) {
        jobDone();
        findViewById(R.id.infoTextView).setVisibility(View.GONE);

    }

    @Override
    public void itemNumOverflow(Object item) {
        Toast.makeText(getApplicationContext(),
                getString(R.string.MoreThenXPhotosSelectedMessage),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void itemClick(Object item) {

    }

    @Override
    public void dataReady() {

    }

    @Override
    public void allSelected() {

    }

    @Override
    public void allSelectedFromResources() {

    }

    @Override
    public void allSelectedFromGallery() {

    }

    @Override
    public void startProgressBar() {
        this.progressBar.setVisibility(View.VISIBLE);
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_picture);
        rotate.setRepeatCount(20);
        this.progressBar.startAnimation(rotate);
    }

    @Override
    public void stopProgressBar() {
        this.progressBar.setVisibility(View.GONE);
        this.progressBar.clearAnimation();
        if (firstTime){
            firstTime = false;
            if (pathFromShare != null && !pathFromShare.equals(""))
                gridGallery.select(pathFromShare);

        }
        if (newPath != null && !newPath.equals(""))
            gridGallery.select(newPath);
    }
    boolean firstTime = true;
    public String newPath = null;

    @Override
    public void itemMaxReached(Object item) {

    }

    /**
     * Looks up the label through its resource ID labelRes. If the manifest label is not a
     * resource, this ID is 0 and getString throws Resources.NotFoundException.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return context.getString(stringId);
    }
    @Override
    protected void onStop() {
        if (isFinishing())
            stopSelf();
        super.onStop();
    }

    public void stopSelf(){
        // The memoryClean flag makes repeated calls no-ops.
        if (memoryClean)
            return;
        if (gridGallery != null)
            gridGallery.stop();
        if (this.progressBar != null)
            this.progressBar.clearAnimation();
        memoryClean = true;
    }
}
