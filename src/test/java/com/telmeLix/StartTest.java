/*
 * Checks StartActivity in two ways. First, its loading screen goes away, and a feature button
 * starts that feature's gallery with its flag and static maximum set. Second, with storage
 * permission denied, a shared photo waits for the permission request; once it is granted, the
 * photo reaches the blender gallery as "path_share", and a later feature then opens with nothing
 * picked. Each test calls TestDevice.setUp itself, and the second borrows GalleryTest.grid and
 * FaceSwapTest.open to inspect the gallery.
 */
package com.telmeLix;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.telmeLix.galleries.BlenderGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.galleries.PipGallery;
import com.telmeLix.models.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startHidesLoadingThenFeatureOpensItsGallery() throws Exception {
        TestDevice.setUp();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // STILL_ALIVE is a static that the start screen has set to true by the time setup()
        // returns.
        assertTrue(StartActivity.STILL_ALIVE);
        View loading = start.findViewById(R.id.loadingScreen);
        // Polls up to 50 times, 50 ms apart, for at most about 2.5 seconds, and stops as soon as
        // the loading screen is no longer VISIBLE.
        for (int i = 0; i < 50 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(start.getMainLooper()).idle();
        }
        // Expects INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, loading.getVisibility());

        start.findViewById(R.id.btnPip).performClick();
        Intent gallery = shadowOf(start).getNextStartedActivity();
        assertEquals(PipGallery.class.getName(), gallery.getComponent().getClassName());
        assertTrue(Constants.getInstance(start).isPip());
        // The pip gallery takes a single photo.
        assertEquals(1, NewMainActivity.CURRENT_MAX_SELECT);
    }

    @Test
    public void sharedPhotoWaitsForTheStoragePermission() {
        TestDevice.setUp();
        // With the permission denied, the feature button has to ask for it instead of opening the
        // gallery.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Uri photo = TestDevice.addPhoto(TestDevice.stripes(40, 40, 0xffff0000));
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, photo);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, send).setup().get();

        start.findViewById(R.id.btnBlender).performClick();
        // Robolectric records a permission request as a started intent with
        // ACTION_REQUEST_PERMISSIONS.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(start).getNextStartedActivity().getAction());

        // Delivers the grant as the system would; the request code must be the one StartActivity
        // checks.
        start.onRequestPermissionsResult(StartActivity.REQUEST_EXTERNAL_STORAGE_CODE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent gallery = shadowOf(start).getNextStartedActivity();
        assertEquals(BlenderGallery.class.getName(), gallery.getComponent().getClassName());
        // The shared URI is passed to the gallery as a string under "path_share".
        assertEquals(photo.toString(), gallery.getStringExtra("path_share"));
        // The blender gallery takes two photos.
        assertEquals(2, NewMainActivity.CURRENT_MAX_SELECT);

        // the next feature from the start screen (as after New) opens its gallery with nothing picked
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start.findViewById(R.id.btnPip).performClick();
        Activity pip = FaceSwapTest.open(shadowOf(start).getNextStartedActivity());
        // The shared photo is not reused: the pip gallery opens empty and starts no editor.
        assertTrue(GalleryTest.grid(pip).getSelectedImagesIds().isEmpty());
        assertNull(shadowOf(pip).getNextStartedActivity());
    }
}
