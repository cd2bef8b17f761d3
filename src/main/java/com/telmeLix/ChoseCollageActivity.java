/*
 * Shows a four-column grid of collage layouts taken from every drawable whose name starts with
 * "collages_". When the user picks one, it records the choice in shared state and opens the
 * collage gallery once storage-write permission is granted. onCreate must fill the resources and
 * names lists with listRaw before it builds the adapter, which receives that list. A tap saves the
 * target class in activityToStart, then checkPermissionAndRun either launches it or asks for
 * permission. The permission result and settings-return callbacks later finish that same launch
 * through startActivity2. An optional banner ad loads into a container view and follows the
 * activity's pause, resume and destroy.
 */
package com.telmeLix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telmeLix.adapters.ChoseCollageAdapter;
import com.telmeLix.galleries.NewCollageGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.models.Constants;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Implements the adapter's listener so that onClick(int) receives the drawable id of the tapped
 * collage.
 */
public class ChoseCollageActivity extends Activity implements ChoseCollageAdapter.ChooseCollageAdapterListener {

    private RecyclerView collageGridView;
    /**
     * resources and names are parallel lists: index i in one matches index i in the other. listRaw
     * rebuilds both, and stopSelf empties both.
     */
    public ArrayList<Integer> resources;
    public ArrayList<String> names;
    /**
     * adView is only the container layout; the ad itself is admobView, which addBanner creates and
     * adds inside it.
     */
    private RelativeLayout adView;
    private AdView admobView;

    ChoseCollageAdapter mCollageAdapter;

    private ImageView back;
    TextView privacyPolicyTextView;

    private void findViews() {
        adView = findViewById(R.id.adView);
        back = findViewById(R.id.back);
        collageGridView = findViewById(R.id.collageGridView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chose_collage);

        findViews();

        // addBanner reads adView, so findViews has to run before this call.
        addBanner();

        privacyPolicyTextView = findViewById(R.id.privacyPolicyTextView);
        // OR-ing with the current flags adds the underline and keeps every flag already set.
        privacyPolicyTextView.setPaintFlags(privacyPolicyTextView.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyTextView.setTextColor(ContextCompat.getColor(this, R.color.privacyPolicyTextColor));
        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String privacyPolicyURL = ChoseCollageActivity.this.getString(R.string.privacyPolicyURL);
                // An empty URL string resource turns the link off. Any exception from
                // startActivity, such as when no app handles the link, is caught and ignored, so
                // the tap simply does nothing.
                if (privacyPolicyURL.length() > 0) {
                    try {
                        Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(privacyPolicyURL));
                        startActivity(viewIntent);
                    } catch (Exception e) {
                    }
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        // Finds the back icon by name at runtime; getIdentifier returns 0 when no drawable with
        // that name exists.
        int resId = getResources().getIdentifier("back_btn", "drawable", getPackageName());
        back.setImageResource(resId);

        // The back button stays visible only when Resources.isMultiDerivats is true.
        if (!Resources.isMultiDerivats) {
            back.setVisibility(View.GONE);
        }

        // Has to run before the adapter is built, because the adapter is given the resources list
        // that this call creates.
        listRaw("collages_");

        int numColumns = 4;

        mCollageAdapter = new ChoseCollageAdapter(getApplicationContext(), resources);
        mCollageAdapter.setMyListener(this);
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), numColumns);
        collageGridView.setLayoutManager(layoutManager);
        collageGridView.setAdapter(mCollageAdapter);

        // An empty returned message means the configuration check passed and no dialog is shown.
        String configMessage = new Resources().checkSettingsConfiguration(getApplicationContext());
        if (!configMessage.equals("")) {
            new AlertDialog.Builder(this)
                    .setMessage(configMessage)
                    .setNeutralButton("OK", dialogClickListener)
                    .show();
        }


    }

    /**
     * A no-op listener; the dialog still closes when its OK button is pressed, so the button just
     * dismisses it.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {

        }
    };

    private void addBanner() {

        // Does nothing unless the boolean resource turns the banner on for this screen.
        boolean isBannerEnabled = getResources().getBoolean(R.bool.banner_choose_collage);
        if (!isBannerEnabled)
            return;

        // Needs both the container and a non-empty ad unit id string; without either, no banner is
        // added.
        if (adView != null && getString(R.string.adMob_banner).length() > 0) {

            final AVLoadingIndicatorView progressBar = new AVLoadingIndicatorView(this);
            progressBar.setIndicatorColor(Color.parseColor("#119BFA"));
            progressBar.setIndicator("BallPulseIndicator");

            adView.setBackgroundColor(Color.BLACK);

            // BANNER_SIZE is a static height cached from an earlier load. When it is above 0, that
            // height is reserved at once; 0 means no height has been measured yet.
            if (Constants.BANNER_SIZE > 0) {
                ViewGroup.LayoutParams params = adView.getLayoutParams();
                params.height = Constants.BANNER_SIZE;
                adView.setLayoutParams(params);
            }

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ImageHelper.convertDpToPixel(30f, this), (int) ImageHelper.convertDpToPixel(30f, this));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            adView.addView(progressBar, params);
            // Adds 15dp of padding above and below the container, converted to pixels for this
            // display.
            adView.setPadding(0, (int) ImageHelper.convertDpToPixel(15f, this), 0, (int) ImageHelper.convertDpToPixel(15f, this));
            admobView = new AdView(this);
            // The ad stays invisible while it loads, so only the progress indicator shows in the
            // container.
            admobView.setVisibility(View.INVISIBLE);

            admobView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    if (adView != null && admobView != null) {


                        // Clearing the listener means this block runs only for the first
                        // successful load, not for later loads into the same view.
                        admobView.setAdListener(null);
                        ViewGroup.LayoutParams params = adView.getLayoutParams();
                        // Lets the container take the real height of the loaded ad instead of any
                        // reserved height.
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        adView.setLayoutParams(params);

                        // On the first load, waits for the next layout pass and stores the
                        // container's measured height in BANNER_SIZE. The listener removes itself,
                        // so the height is recorded once.
                        if (Constants.BANNER_SIZE == 0) {
                            ViewTreeObserver vto = adView.getViewTreeObserver();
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

                        // The delay is picked when this line runs, before the layout listener
                        // above has fired. So when no height is cached yet the delay is 2000 ms,
                        // and with a cached height it is 20 ms.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Skips the swap if the activity is already closing by the time
                                // the delay ends.
                                if (ChoseCollageActivity.this.isFinishing()) {
                                    return;
                                }

                                if (admobView != null && adView != null) {
                                    admobView.setVisibility(View.VISIBLE);
                                    adView.removeView(progressBar);
                                }
                            }
                        }, Constants.BANNER_SIZE == 0 ? 2000 : 20);

                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();

                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();

                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();

                }
            });
            // The ad unit id comes from the same string resource that was checked as non-empty
            // above.
            admobView.setAdSize(AdSize.SMART_BANNER);
            admobView.setAdUnitId(getString(R.string.adMob_banner));

            AdRequest adRequest = new AdRequest.Builder().build();
            admobView.loadAd(adRequest);
            adView.addView(admobView);

        }
    }

    // Collects ids and names of all drawables whose names start with the given prefix
    public void listRaw(String startWord) {
        // Reflection over the public static fields of R.drawable gives the name of every drawable
        // in the app. Java does not promise any order for getFields, so the grid order follows
        // whatever order these come back in.
        Field[] fields = R.drawable.class.getFields();

        // Both lists are always replaced with new ones; clearing the old ones first also empties
        // any earlier reference to them.
        if (resources != null)
            resources.clear();
        resources = new ArrayList<>();
        if (names != null)
            names.clear();
        names = new ArrayList<>();

        for (Field f : fields) {
            // Example: with the prefix "collages_", a field named "collages_2" is kept and
            // "back_btn" is skipped.
            if (!f.getName().startsWith(startWord))
                continue;

            // Looks up the id by name through the package resources instead of reading the field's
            // value.
            int id = this.getResources().getIdentifier(f.getName(), "drawable", this.getPackageName());
            names.add(f.getName());
            resources.add(id);
        }
    }

    /**
     * Kept as a field so the permission callbacks can finish the same launch after the request
     * returns.
     */
    Class<?> activityToStart;

    @Override
    public void onClick(int
                                id) {

        // Stores the chosen drawable id on the shared instance, which is where the chosen collage
        // is kept once this screen launches the next one.
        TelmeLix.getInstance().CURRENT_COLLAGE = id;

        // Sets the maximum number of images the gallery lets the user select to 4 for a collage.
        NewMainActivity.CURRENT_MAX_SELECT = 4;

        activityToStart = NewCollageGallery.class;

        checkPermissionAndRun();
    }

    /**
     * One request code serves both the permission request and the app-settings screen, so both
     * callbacks below react to it.
     */
    static final int REQUEST_EXTERNAL_STORAGE_CODE = 102;

    public void checkPermissionAndRun() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // When the permission is missing, this method only asks for it; the launch continues later
        // in onRequestPermissionsResult.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_EXTERNAL_STORAGE_CODE);
        } else {
            startActivity2(activityToStart);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array, as when the request is interrupted, leaves things as they are and
        // starts nothing.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                switch (requestCode) {
                    case REQUEST_EXTERNAL_STORAGE_CODE:
                        startActivity2(activityToStart);
                        break;
                }

            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                switch (requestCode) {
                    case REQUEST_EXTERNAL_STORAGE_CODE:
                        // If the rationale check is true, the user can still be asked again, so
                        // "yes" repeats the request. If it is false, the request cannot be shown
                        // again, so the dialog instead opens this app's settings page.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                            alertDialog.setTitle(getString(R.string.permission_denied));
                            alertDialog.setMessage(getString(R.string.permission_storage_gallery));
                            alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(ChoseCollageActivity.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            REQUEST_EXTERNAL_STORAGE_CODE);
                                }

                            });
                            alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                            alertDialog.show();


                        } else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                            alertDialog.setTitle(getString(R.string.permission_denied));
                            alertDialog.setMessage(getString(R.string.permission_storage_gallery_settings));
                            alertDialog.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", ChoseCollageActivity.this.getPackageName(), null);
                                    intent.setData(uri);
                                    // Started for a result with the same code, so onActivityResult
                                    // checks the permission again when the user comes back.
                                    startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE_CODE);
                                }

                            });
                            alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                            alertDialog.show();
                        }

                }
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After returning from settings, the gallery starts only if the permission is now granted;
        // otherwise nothing happens.
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE_CODE:
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    startActivity2(activityToStart);
                }
                break;
        }
    }

    /**
     * Marks the intent with "startNewActivity" set to true and passes on "path_share" from this
     * activity's own intent when it is present.
     */
    private void startActivity2(Class<?> targetClass) {
        Intent i = new Intent(this, targetClass);
        i.putExtra("startNewActivity", true);

        String pathShare = getIntent().getStringExtra("path_share");
        if (pathShare != null)
            i.putExtra("path_share", pathShare);

        // Stores this activity on the shared instance before the next screen starts.
        TelmeLix.getInstance().mChoseCollageActivity = this;
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        // Sets static flags before closing. LOADING_HIDE is reset only when
        // Resources.isMultiDerivats is false.
        TelmeLix.backFromMain = true;
        if (!Resources.isMultiDerivats)
            TelmeLix.LOADING_HIDE = false;

        finish();
    }

    @Override
    protected void onStop() {
        // Frees the lists only when the activity is really closing, not when it is just hidden
        // behind the gallery.
        if (isFinishing()) {
            stopSelf();
        }
        super.onStop();
    }

    /**
     * Guards stopSelf so the lists are cleared at most once.
     */
    protected boolean memoryClean = false;

    public void stopSelf() {

        if (memoryClean)
            return;
        if (resources != null)
            resources.clear();
        if (names != null)
            names.clear();
        memoryClean = true;
    }


    @Override
    protected void onDestroy() {
        // Releases the ad view if a banner was created; admobView stays null when the banner is
        // off.
        if (admobView != null)
            admobView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pauses the ad before the activity pauses; onResume resumes it only after super.onResume.
        if (admobView != null) {
            admobView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (admobView != null)
            admobView.resume();
    }
}//end class
