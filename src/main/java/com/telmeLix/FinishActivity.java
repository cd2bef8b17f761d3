/*
 * Shows the finished picture and lets the user share it to other apps through ShareManager, save
 * it to the gallery on a background task, go back, or start over. Navigation and save/share
 * results pass through an interstitial gate: showInterstitial randomly decides whether to show an
 * ad, and if it does the caller sets one of the click flags and the ad's close callback runs the
 * deferred action. Saving requires the storage permission, so it flows from checkPermissionAndRun
 * through the permission result or the settings screen to saveAs and InitTask. The picture comes
 * from the static TelmeLix.finishBitmap, and taskExecute blocks share taps while a save is
 * running.
 */
package com.telmeLix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.SavePictureHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.helpers.faceSwap.FaceSwap;
import com.telmeLix.helpers.share.ShareManager;
import com.telmeLix.models.Constants;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Random;

public class FinishActivity extends Activity implements
        ShareManager.IShareTaskStatus {

    /**
     * Request code used both for the runtime permission request and for launching the app settings
     * screen. onRequestPermissionsResult and onActivityResult both match on it to resume saving.
     */
    static final int REQUEST_EXTERNAL_STORAGE_CODE = 102;
    /**
     * Static reference, set through setEditor, that newButton uses to stop and finish the editor.
     * Because it is static it outlives this activity instance until it is replaced.
     */
    static EditorActivity editorActivity;
    /**
     * Spinner that InitTask shows and rotates while a save runs. initView hides it at start.
     */
    public ImageView progressBar;
    ImageView finishImageView, mainOption1, mainOption2, mainOption3,
            mainOption4, mainOption5, mainOption6;
    RelativeLayout Container;
    Button buttonBack, buttonNew;
    /**
     * Copy of the most recently saved bitmap. saveImage recycles its own working bitmap but keeps
     * this copy, and onStop recycles it only when the activity is finishing.
     */
    Bitmap bitmapForShare;
    /**
     * Container for the banner. addBanner fills it with a loading indicator and the ad view.
     */
    RelativeLayout adView;
    AdView admobView;
    private InterstitialAd mInterstitialAd;
    /**
     * Each flag records which action is waiting for the interstitial to close. onAdClosed checks
     * back, new, save and share in that order, handles only the first one that is set, and clears
     * it.
     */
    private boolean clickBackActivity = false, clickNewButton = false, clickSaveButton = false, clickShareButton = false;

    /**
     * На нажатие
     */
    View.OnClickListener mainButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Taps are ignored while a save is running. ShareManager is re-initialised on every
            // tap so each share starts from the current TelmeLix.finishBitmap and the string
            // resources.
            if (taskExecute)
                return;

            ShareManager.getInstance().initShareManager(FinishActivity.this, TelmeLix.finishBitmap, getString(R.string.link), getString(R.string.message), getString(R.string.title));

            // Options 1 to 4 pass a fixed package name to target a single app. Option 5 saves to
            // the gallery behind the permission check instead of sharing. Option 6 calls
            // shareViaSocialNetworks with no package name.
            switch (v.getId()) {
                case R.id.mainOption1:
                    ShareManager.getInstance().shareViaSocialNetworks("com.google.android.apps.plus");
                    break;
                case R.id.mainOption2:
                    ShareManager.getInstance().shareViaSocialNetworks("com.facebook.katana");
                    break;
                case R.id.mainOption3:
                    ShareManager.getInstance().shareViaSocialNetworks("com.twitter.android");
                    break;
                case R.id.mainOption4:
                    ShareManager.getInstance().shareViaSocialNetworks("com.instagram.android");
                    break;
                case R.id.mainOption5:
                    checkPermissionAndRun();
                    break;
                case R.id.mainOption6:
                    ShareManager.getInstance().shareViaSocialNetworks();
                    break;
            }
        }
    };
    /**
     * On button click operations
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // For back, if an interstitial was chosen the finish is deferred to onAdClosed;
            // otherwise the activity finishes immediately. For new, a confirmation dialog is shown
            // first and its answer is handled by dialogClickListener.
            if (v.getId() == R.id.buttonBack) {
                if (showInterstitial(getResources().getInteger(R.integer.adMob_back_frequency))) {
                    clickBackActivity = true;
                } else
                    finish();
            } else if (v.getId() == R.id.buttonNew) {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(FinishActivity.this).setMessage(getString(R.string.CreateNewImageMessage)).setPositiveButton(getString(R.string.CreateNewImageYes), dialogClickListener).setNegativeButton(getString(R.string.CreateNewImageNo), dialogClickListener);

                alertDialog.show();
            }
        }
    };
    /**
     * Set in InitTask.onPreExecute. It is cleared in onPostExecute, in onCancelled, and in
     * onResume when the storage permission is held.
     */
    boolean taskExecute = false;
    public boolean backFromShare = true;
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // A positive answer starts over, either right away or after the interstitial closes. A
            // negative answer only dismisses the dialog.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    if (showInterstitial(getResources().getInteger(R.integer.adMob_new_button_frequency))) {
                        clickNewButton = true;
                    } else
                        newButton();

                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    // back button click
    @Override
    public void onBackPressed() {
        // The system back key follows the same deferral as the on-screen back button, using the
        // same frequency resource.
        if (showInterstitial(getResources().getInteger(R.integer.adMob_back_frequency))) {
            clickBackActivity = true;
        } else
            finish();
    }

    /**
     * OnCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The banner is set up before initView, and the interstitial is requested last. Until that
        // request completes, isLoaded is false, so showInterstitial returns false and every action
        // runs without an ad.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);

        adView = ( RelativeLayout ) findViewById(R.id.adView);
        addBanner();
        initView();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.adMob_finish));
        mInterstitialAd.setAdListener(new AdListener() {

            // Runs the deferred action. Save and share request a fresh ad because the activity
            // stays open, while back and new leave the screen and so do not reload.
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                if (clickBackActivity) {
                    clickBackActivity = false;
                    finish();
                } else if (clickNewButton) {
                    clickNewButton = false;
                    newButton();
                } else if (clickSaveButton) {
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    clickSaveButton = false;
                    // The saved toast appears only when the message resource is non-empty, which
                    // is the same check InitTask.onPostExecute makes when no ad is shown.
                    if (!getString(R.string.ImageSavedToGalleryMessage).equals("")) {
                        Toast.makeText(getApplicationContext(), getString(R.string.ImageSavedToGalleryMessage), Toast.LENGTH_SHORT).show();
                    }
                } else if (clickShareButton) {
                    mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    clickShareButton = false;
                }
            }
        });
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Returns true only when an ad is loaded and a random roll falls below percentage. The caller
     * must then store its action in a click flag, because the ad appears later. Example: with
     * percentage 25, nextInt(100) yields 0 to 99, and rolls 0 to 24 show the ad, which is 25 of
     * the 100 values. Percentage 0 never shows an ad, and 100 or more always does once an ad is
     * loaded.
     */
    private boolean showInterstitial(int percentage) {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            if (new Random().nextInt(100) < percentage) {
                // Lays a full-screen black notice over the content for 1300 ms before the ad
                // appears. The posted runnable removes the notice after calling show.
                final ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                final TextView loadingT = new TextView(this);
                loadingT.setLayoutParams(params);
                loadingT.setBackgroundColor(Color.BLACK);
                loadingT.setTextColor(Color.WHITE);
                loadingT.setText(getString(R.string.ad_break));
                loadingT.setGravity(Gravity.CENTER);
                loadingT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                rootView.addView(loadingT);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If the activity began finishing during the delay, the ad is not shown
                        // and the overlay is not removed.
                        if (!isFinishing()) {
                            mInterstitialAd.show();
                            rootView.removeView(loadingT);
                        }
                    }
                }, 1300);
                return true;
            }
        }
        return false;
    }

    public void addBanner() {
        // The banner is built only when the boolean resource is true, the container exists and the
        // banner unit id is non-empty. A spinner shows while the ad loads.
        if (getResources().getBoolean(R.bool.banner_finish))
            if (adView != null) {
                if (getString(R.string.adMob_banner).length() > 0) {
                    final AVLoadingIndicatorView progressBar = new AVLoadingIndicatorView(this);
                    progressBar.setIndicatorColor(Color.parseColor("#119BFA"));
                    progressBar.setIndicator("BallPulseIndicator");
                    adView.setBackgroundColor(Color.BLACK);
                    // Constants.BANNER_SIZE is static, so a height measured on an earlier banner
                    // load reserves space here before this ad arrives. The value 0 means no height
                    // has been measured yet.
                    if (Constants.BANNER_SIZE > 0) {
                        ViewGroup.LayoutParams params = adView.getLayoutParams();
                        params.height = Constants.BANNER_SIZE;
                        adView.setLayoutParams(params);
                    }
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ImageHelper.convertDpToPixel(30, this), (int) ImageHelper.convertDpToPixel(30, this));
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    adView.addView(progressBar, params);
                    adView.setPadding(0, (int) ImageHelper.convertDpToPixel(15, this), 0, (int) ImageHelper.convertDpToPixel(15, this));
                    admobView = new AdView(this);
                    admobView.setVisibility(View.INVISIBLE);
                    admobView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            // The listener removes itself on the first load so later refreshes do
                            // not repeat this setup. The container then switches to wrap content
                            // to fit the ad.
                            if (adView != null && admobView != null) {
                                admobView.setAdListener(null);

                                ViewGroup.LayoutParams params = adView.getLayoutParams();
                                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                adView.setLayoutParams(params);

                                // Measures once: after the next layout pass it stores the
                                // container height in Constants.BANNER_SIZE and removes the layout
                                // listener so it fires only once.
                                if (Constants.BANNER_SIZE == 0) {
                                    final ViewTreeObserver vto = adView.getViewTreeObserver();
                                    if (vto.isAlive()) {
                                        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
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
                                // The ad is revealed and the spinner removed after a delay. The
                                // delay is chosen when the runnable is posted, before the layout
                                // listener can run, so the first load waits 2000 ms and later
                                // loads with a known height wait 20 ms.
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
                        }

                        @Override
                        public void onAdClosed() {
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                        }

                        @Override
                        public void onAdLeftApplication() {
                        }

                        @Override
                        public void onAdOpened() {
                        }

                        @Override
                        public void onAdClicked() {
                        }
                    });

                    // Size and unit id are set before loadAd. The view is added invisible and
                    // becomes visible in onAdLoaded.
                    admobView.setAdSize(AdSize.SMART_BANNER);
                    admobView.setAdUnitId(getString(R.string.adMob_banner));
                    admobView.loadAd(new AdRequest.Builder().build());
                    adView.addView(admobView);
                }
            }

    }


    /**
     * Creates editor activity link
     *
     * @param editor Editor activity
     */
    public static void setEditor(EditorActivity editor) {
        // Stores the editor so newButton can close it when the user starts over.
        editorActivity = editor;
    }

    /**
     * View initialization
     */
    public void initView() {
      ((RelativeLayout) findViewById(R.id.rootLayout)).setBackgroundResource(getResources().getIdentifier("bg", "drawable", getPackageName()));
        // The root background is looked up at runtime by the drawable name "bg". The progress
        // spinner stays hidden until a save starts.
        progressBar = findViewById(R.id.progressBar);
        Container = findViewById(R.id.Container);
        progressBar.setVisibility(View.GONE);

        finishImageView = (ImageView) findViewById(R.id.finishImageView);

        // Displays the shared finished bitmap. saveImage falls back to this view's drawable when
        // TelmeLix.finishBitmap is null.
        finishImageView.setImageBitmap(TelmeLix.finishBitmap);

        buttonNew = findViewById(R.id.buttonNew);
        buttonBack = findViewById(R.id.buttonBack);

        buttonNew.setOnClickListener(buttonClickListener);
        buttonBack.setOnClickListener(buttonClickListener);

        mainOption1 = findViewById(R.id.mainOption1);
        mainOption2 = findViewById(R.id.mainOption2);
        mainOption3 = findViewById(R.id.mainOption3);
        mainOption4 = findViewById(R.id.mainOption4);
        mainOption5 = findViewById(R.id.mainOption5);
        mainOption6 = findViewById(R.id.mainOption6);

        // Indexes 1 to 6 map to the option fields through getImageViewByNumber. Each option must
        // exist in the layout, since a null view here throws.
        for (int i = 1; i <= 6; i++) {
            getImageViewByNumber(i).setOnClickListener(mainButtonClickListener);
        }
    }

    /**
     * Save image option
     */
    private void saveAs() {
        // Runs on the thread pool executor rather than the default serial executor, so the save
        // does not queue behind other AsyncTasks. The null params are never read by
        // doInBackground.
        new InitTask(R.id.mainOption5).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);// execute
        // save
        // image
    }

    /**
     * Check permission and launch saving operation
     */
    public void checkPermissionAndRun() {
        // Without the permission, saving waits for onRequestPermissionsResult. With it, saving
        // starts immediately.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
        } else {
            saveAs();
        }
    }

    /**
     * Permission check
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, such as from an interrupted request, is ignored. Only the first
        // entry is checked, because exactly one permission is requested.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                switch (requestCode) {
                    case REQUEST_EXTERNAL_STORAGE_CODE:
                        saveAs();
                        break;
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                switch (requestCode) {
                    case REQUEST_EXTERNAL_STORAGE_CODE:
                        // When a rationale should be shown, the user denied without blocking
                        // future prompts, so the app offers to ask again. Otherwise the system
                        // will not prompt again, so the user is sent to the app settings screen.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(getString(R.string.permission_denied));
                            builder.setMessage(getString(R.string.permission_storage_gallery));
                            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ActivityCompat.requestPermissions(FinishActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
                                }
                            });
                            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });
                            builder.show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(getString(R.string.permission_denied));
                            builder.setMessage(getString(R.string.permission_storage_gallery_settings));
                            builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    // Uses the same request code so onActivityResult re-checks the
                                    // permission on return and saves if it is now granted.
                                    startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE_CODE);
                                }
                            });
                            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            });
                            builder.show();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Closes the open editor activities and starts over
     */
    private void newButton() {
        // Stops and finishes the editor and every activity tracked by the TelmeLix singleton,
        // calling stopSelf before finish for each. An exception is caught and printed so exit
        // still runs.
        if (editorActivity != null) {// stop editor actvity
            editorActivity.stopSelf();
            editorActivity.finish();
        }
        try {
            if (TelmeLix.getInstance().mSwapFacesActivity != null) {
                TelmeLix.getInstance().mSwapFacesActivity.stopSelf();
                TelmeLix.getInstance().mSwapFacesActivity.finish();
            }
            if (TelmeLix.getInstance().mSelectFacesActivity != null) {
                TelmeLix.getInstance().mSelectFacesActivity.stopSelf();
                TelmeLix.getInstance().mSelectFacesActivity.finish();
            }
            if (TelmeLix.getInstance().mChoseCollageActivity != null) {
                TelmeLix.getInstance().mChoseCollageActivity.stopSelf();
                TelmeLix.getInstance().mChoseCollageActivity.finish();
            }
            if (TelmeLix.getInstance().mNewCollageGallery != null) {
                TelmeLix.getInstance().mNewCollageGallery.stopSelf();
                TelmeLix.getInstance().mNewCollageGallery.finish();
            }
            if (TelmeLix.getInstance().mBgdEraserGallery != null) {
                TelmeLix.getInstance().mBgdEraserGallery.stopSelf();
                TelmeLix.getInstance().mBgdEraserGallery.finish();
            }
            if (TelmeLix.getInstance().mNewGalleryEraserActivity != null) {
                TelmeLix.getInstance().mNewGalleryEraserActivity.stopSelf();
                TelmeLix.getInstance().mNewGalleryEraserActivity.finish();
            }
            if (TelmeLix.getInstance().mEraseBackgroundActivity != null) {
                TelmeLix.getInstance().mEraseBackgroundActivity.stopSelf();
                TelmeLix.getInstance().mEraseBackgroundActivity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        exit();
    }

    /**
     * Resets the shared defaults, opens StartActivity unless Resources.isMultiDerivats is set,
     * clears the stored bitmaps, and finishes this screen.
     */
    private void exit() {
        //clear all defaults
        TelmeLix.resetToDefaults();

        if (!Resources.isMultiDerivats) {
            startActivity(new Intent(this, StartActivity.class));

        }
        // clear all bitmaps
        TelmeLix.getInstance().clearAllBitmaps();
        // finish activity
        finish();
    }

    /**
     * Maps 1 to 6 to the option views; any other number returns null.
     */
    public ImageView getImageViewByNumber(int optionId) {
        switch (optionId) {
            case 1:
                return mainOption1;
            case 2:
                return mainOption2;
            case 3:
                return mainOption3;
            case 4:
                return mainOption4;
            case 5:
                return mainOption5;
            case 6:
                return mainOption6;
            default:
                return null;
        }
    }

    /**
     * Picture save operation
     */
    public boolean saveImage(boolean share) {
        // Called on InitTask's background thread. When TelmeLix.finishBitmap exists it saves a
        // mutable copy of it, so the recycle at the end leaves the shared bitmap intact. Otherwise
        // it uses the image view's bitmap, returning false when that is null or the drawable is
        // not a BitmapDrawable, since the cast failure is caught.
        Bitmap saveBitmap;
        if (TelmeLix.finishBitmap != null) {
            saveBitmap = TelmeLix.finishBitmap.copy(TelmeLix.finishBitmap.getConfig(), true);
        } else {
            try {
                saveBitmap = ((BitmapDrawable) finishImageView.getDrawable()).getBitmap();
                if (saveBitmap == null) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }
        // A share save uses the fixed name ".share". A gallery save uses the current time in
        // milliseconds, so each save gets a different name.
        String imageName = share ? ".share" : String.valueOf(System.currentTimeMillis());
        SavePictureHelper.INSTANCE.saveImage(this, imageName, getString(R.string.app_name), saveBitmap);
        // bitmapForShare keeps its own copy because the bitmap just saved is recycled on the next
        // line.
        bitmapForShare = saveBitmap.copy(saveBitmap.getConfig(), true);
        saveBitmap.recycle();
        return true;
    }

    /**
     * Destroy method
     */
    protected void onDestroy() {
        // Destroys the banner before the activity itself is torn down.
        if (admobView != null)
            admobView.destroy();
        super.onDestroy();
    }

    // on pause method
    @Override
    public void onPause() {
        // Flags the return from this screen in TelmeLix and pauses banner refreshes.
        TelmeLix.backFromFinish = true;
        if (admobView != null)
            admobView.pause();
        super.onPause();
    }

    @Override
    public void onShareTaskFinished(boolean success, String errorMessage) {
        // Every finished share may trigger an interstitial, whether or not it succeeded, since
        // both arguments are ignored. The share flag makes onAdClosed request a new ad.
        if (showInterstitial(getResources().getInteger(R.integer.adMob_share_frequency))) {
            clickShareButton = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request codes 8000 and 100 it sets backFromShare and turns off the FaceSwap tutorial
        // flag.
        if (requestCode == 8000 || requestCode == 100) {
            backFromShare = true;
            FaceSwap.getInstance().showTutorial = false;
        }
        // Return from the settings screen: saving proceeds only if the user granted the permission
        // there.
        if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                saveAs();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onResume() {
        super.onResume();
        if (admobView != null)
            admobView.resume();

        // Without the storage permission, onResume returns after resuming the banner, leaving
        // taskExecute and ShareManager unchanged.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        backFromShare = true;
        taskExecute = false;
        ShareManager.getInstance().onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The bitmap is recycled only when the activity is finishing. A stop caused by moving to
        // the background keeps it.
        if (isFinishing() && bitmapForShare != null) {
            bitmapForShare.recycle();
            bitmapForShare = null;
        }
    }

    /**
     * Background save task. onPreExecute runs on the main thread to block share taps and show the
     * spinner. doInBackground saves only for the gallery option id and returns true for any other
     * id. onPostExecute hides the spinner and shows either an ad or the saved toast.
     */
    public class InitTask extends AsyncTask<Boolean, Void, Boolean> {

        int id;

        public InitTask(int id) {
            this.id = id;
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            if (id == R.id.mainOption5) {
                return saveImage(false);
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            taskExecute = true;
            progressBar.setVisibility(View.VISIBLE);
            Animation rotateAnimation = AnimationUtils.loadAnimation(FinishActivity.this,
                    R.anim.rotate_picture);
            // The loaded animation repeats 20 times and then stops, but onPostExecute clears it
            // anyway once the save ends.
            rotateAnimation.setRepeatCount(20);
            progressBar.startAnimation(rotateAnimation);

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressBar.setVisibility(View.GONE);
            progressBar.clearAnimation();
            // A false result shows neither an ad nor a toast. When an ad is chosen, the toast
            // waits for onAdClosed through clickSaveButton; otherwise it appears immediately.
            if (result && showInterstitial(getResources().getInteger(R.integer.adMob_save_frequency))) {
                clickSaveButton = true;
            } else if (result) {
                if (!getString(R.string.ImageSavedToGalleryMessage).equals("")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.ImageSavedToGalleryMessage), Toast.LENGTH_SHORT).show();
                }
            }
            taskExecute = false;
        }

        @Override
        protected void onCancelled() {
            // Clearing taskExecute on cancellation lets the share options accept taps again.
            taskExecute = false;

            backFromShare = true;
        }
    }
}
