package com.telmeLix;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.faceSwap.FaceSwap;

/**
 * Free edit of the swapped faces: the picture made in SwapFacesActivity is the
 * work area's photo, with the base's tools.
 */
public class FaceSwapEditorActivity extends EditorActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        displayLayout = R.layout.activity_face_swap_editor;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void firstInitWindow() {
        Bitmap finalImage = FaceSwap.getInstance().finalImage;
        if (finalImage != null) {
            workArea.addImage(finalImage.copy(Bitmap.Config.ARGB_8888, true), WorkAreaView.TYPE_PHOTO);
        }
        progressBar.setVisibility(View.GONE);
        progressBar.clearAnimation();
        populatePhotoFooter();
    }

    @Override
    public void openDialog(int type, boolean enableAlphaLayout) {
        // the filter thumbnails show the swapped picture
        if (type == TelmeLix.FILTER) TelmeLix.IS_IMG_FROM_SWAP = true;
        super.openDialog(type, enableAlphaLayout);
    }
}
