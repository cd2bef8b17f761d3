/*
 * Background picker for the eraser editor that adds three custom tiles to the photo grid: no
 * background, color and pattern. Each choice stores a code in
 * EraserController.CURRENT_BGD_SELECTED; jobDone stores 3 for gallery photos. The screen then
 * either starts EraserEditorActivity or, when EraserController.CLICKED_ON_EDIT is set, only sets
 * RESULT_OK. The color and pattern choices first go through DialogActivity and continue in
 * onActivityResult when it returns RESULT_OK.
 */
package com.telmeLix.galleries;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.telmeLix.DialogActivity;
import com.telmeLix.EraserEditorActivity;
import com.telmeLix.R;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.eraser.EraserController;

import java.util.ArrayList;

import me.gallery.adapter.ThumbPhotoAdapter;

public class NewGalleryEraserActivity extends NewMainActivity implements ThumbPhotoAdapter.ICustomComponentListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (findViewById(R.id.infoTextView) != null)
            findViewById(R.id.infoTextView).setVisibility(View.GONE);



        // Resource ids are looked up by drawable name. Their order matches the case labels in
        // onCustomComponentClicked: 0 is no background, 1 is color and 2 is pattern.
        ArrayList<Object> newObjects = new ArrayList<Object>();
        newObjects.add(getResources().getIdentifier("no_bgd", "drawable", getPackageName()));
        newObjects.add(getResources().getIdentifier("color_bgd", "drawable", getPackageName()));
        newObjects.add(getResources().getIdentifier("patterns_bgd", "drawable", getPackageName()));
        this.gridGallery.insertCustomElements(newObjects);


        this.gridGallery.setPadding(0,0,0,0);
    }

    @Override
    protected void jobDone() {
        TelmeLix.getInstance().mNewGalleryEraserActivity = this;
        intent = new Intent(this, EraserEditorActivity.class );
        ArrayList<Integer> allSelectedIds = gridGallery.getSelectedImagesIds();
        String []allUriStrings = new String[allSelectedIds.size()];
        Uri []allUris = new Uri[allSelectedIds.size()];
        for (int i = 0; i < allUris.length; i++) {
            allUris[i] = ContentUris.withAppendedId( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, allSelectedIds.get(i));
            allUriStrings[i] = allUris[i].toString();
        }
        TelmeLix.allUris = allUris;



        // Code 3 marks the gallery-photo choice. The editor is started only when CLICKED_ON_EDIT
        // is false, and this screen finishes in either case.
        EraserController.CURRENT_BGD_SELECTED = 3;
        intent.putExtra("all_uris_string", allUriStrings);
        setResult(RESULT_OK, intent);
        if (!EraserController.CLICKED_ON_EDIT)
            startActivity(intent);
        finish();

    }

    @Override
    public void onCustomComponentClicked(int index) {
        switch (index) {
            case 0:
                // press on no bgd from adapter
                EraserController.CURRENT_BGD_SELECTED = 2;
                // The no-background choice copies EraserController.CURRENT_BACKGROUND into
                // TelmeLix.CURRENT_BACKGROUND and needs no dialog.
                TelmeLix.CURRENT_BACKGROUND = EraserController.CURRENT_BACKGROUND;
                if (!EraserController.CLICKED_ON_EDIT) {
                    Intent colorIntent = new Intent(this, EraserEditorActivity.class);
                    startActivity(colorIntent);
                } else {
                    setResult(RESULT_OK);
                }
                finish();
                break;
            case 1:
                // press on color from adapter
                EraserController.CURRENT_BGD_SELECTED = 0;
                openDialog();
                break;
            case 2:
                // press on pattern from adapter
                EraserController.CURRENT_BGD_SELECTED = 1;
                openDialog();
                break;
        }
    }

    private void openDialog(){
        Intent customIntent = new Intent(this, DialogActivity.class);
        customIntent.putExtra("type", TelmeLix.COLLAGE_BACKGROUND);
        // Request code 123 ties this launch to the check in onActivityResult; DialogActivity is
        // opened with the collage-background type.
        startActivityForResult(customIntent, 123);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with another request code, or a dialog that doesn't return RESULT_OK, leave this
        // screen open so the user can pick again.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            if (!EraserController.CLICKED_ON_EDIT) {
                Intent colorIntent = new Intent(this, EraserEditorActivity.class);
                startActivity(colorIntent);
            } else {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the grid each time the screen comes back, so earlier picks don't carry over.
        gridGallery.deselectAll();
    }
}
