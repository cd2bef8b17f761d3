/*
 * Launch screen with one button per feature. A tap records the feature in the shared Constants and
 * picks the activity to open. Unless that activity is the collage chooser, storage write
 * permission must be granted before startFeature opens it. When the permission is requested,
 * onRequestPermissionsResult completes the start with the activity chosen in onClick. A photo
 * shared through ACTION_SEND is kept as pathShare and handed to the first feature started. The
 * loading screen shows until its onHide callback sets a shared flag.
 */
package com.telmeLix;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telmeLix.galleries.BgdEraserGallery;
import com.telmeLix.galleries.BlenderGallery;
import com.telmeLix.galleries.ColorSplashGallery;
import com.telmeLix.galleries.FaceSwapGallery;
import com.telmeLix.galleries.MirrorGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.galleries.PipGallery;
import com.telmeLix.helpers.LoadingScreen;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.models.Constants;

/**
 * the launcher: the loading screen, then the menu of features
 */
public class StartActivity extends AppCompatActivity implements View.OnClickListener, LoadingScreen.LoadingScreenInterface {

    /**
     * True from onCreate until onDestroy.
     */
    public static boolean STILL_ALIVE = false;

    static final int REQUEST_EXTERNAL_STORAGE_CODE = 102;

    /**
     * Set by onClick and read by startFeature, including after the permission dialog returns.
     */
    Class<?> activityToStart;
    String pathShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        STILL_ALIVE = true;

        Intent intent = getIntent();
        // Only a send action carrying a stream extra counts, and the extra's string form is what
        // gets passed on.
        Object shared = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (Intent.ACTION_SEND.equals(intent.getAction()) && shared != null)
            pathShare = shared.toString();

        int[] buttons = {R.id.btnCollage, R.id.btnBlender, R.id.btnPip, R.id.btnSplash, R.id.btnMirror, R.id.btnFaceSwap, R.id.btnEraser};
        for (int id : buttons)
            findViewById(id).setOnClickListener(this);

        View loadingView = findViewById(R.id.loadingScreen);
        // Once onHide has set LOADING_HIDE, later creations of this screen skip the loading
        // screen.
        if (TelmeLix.LOADING_HIDE) {
            loadingView.setVisibility(View.INVISIBLE);
        } else {
            new LoadingScreen(this, loadingView).setLoadingScreenInterface(this);
        }
    }

    @Override
    public void onHide() {
        TelmeLix.LOADING_HIDE = true;
    }

    @Override
    public void onClick(View v) {
        Constants constants = Constants.getInstance(this);
        // Reset to one on every tap; only the blender raises it to two.
        NewMainActivity.CURRENT_MAX_SELECT = 1;
        switch (v.getId()) {
            case R.id.btnCollage:
                constants.setCollage(true);
                activityToStart = ChoseCollageActivity.class;
                break;
            case R.id.btnBlender:
                constants.setBlender(true);
                NewMainActivity.CURRENT_MAX_SELECT = 2;
                activityToStart = BlenderGallery.class;
                break;
            case R.id.btnPip:
                constants.setPip(true);
                activityToStart = PipGallery.class;
                break;
            case R.id.btnSplash:
                constants.setSplash(true);
                activityToStart = ColorSplashGallery.class;
                break;
            case R.id.btnMirror:
                constants.setMirror(true);
                activityToStart = MirrorGallery.class;
                break;
            case R.id.btnFaceSwap:
                constants.setFaceSwap(true);
                activityToStart = FaceSwapGallery.class;
                break;
            case R.id.btnEraser:
                constants.setBackgroundEraser(true);
                activityToStart = BgdEraserGallery.class;
                break;
        }

        // the collage chooser asks for storage itself
        if (activityToStart == ChoseCollageActivity.class
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startFeature();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
        }
    }

    private void startFeature() {
        Intent i = new Intent(this, activityToStart);
        // Marks the target as started from this screen.
        i.putExtra("startNewActivity", true);
        if (pathShare != null)
            i.putExtra("path_share", pathShare);
        // Cleared after one use, so the shared photo goes only to the first feature started.
        pathShare = null;
        startActivity(i);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes and an empty result array, as from an interrupted request, are
        // ignored without a toast.
        if (requestCode != REQUEST_EXTERNAL_STORAGE_CODE || grantResults.length == 0)
            return;
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            startFeature();
        else
            Toast.makeText(this, getString(R.string.permission_storage_gallery), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        STILL_ALIVE = false;
        super.onDestroy();
    }
}
