/*
 * Gallery screen that sends the selected MediaStore images to EraseBackgroundActivity. onCreate
 * hides the info text and removes the grid padding, and onResume clears any earlier selection.
 * jobDone turns the selected ids into image URIs and passes them on both through the static
 * TelmeLix.allUris and an "all_uris_string" intent extra.
 */
package com.telmeLix.galleries;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.telmeLix.EraseBackgroundActivity;
import com.telmeLix.R;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;

public class BgdEraserGallery extends NewMainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.infoTextView).setVisibility(View.GONE);
        this.gridGallery.setPadding(0,0,0,0);
    }

    @Override
    protected void jobDone() {
        TelmeLix.getInstance().mBgdEraserGallery = this;
        intent = new Intent(this, EraseBackgroundActivity.class);
        // Each id becomes a content URI by appending it to the external images URI, e.g. id 42
        // gives EXTERNAL_CONTENT_URI/42. The result is always set, but the editor is started only
        // when isStartNewActivity() returns true.
        ArrayList<Integer> allSelectedIds = gridGallery.getSelectedImagesIds();
        String []allUriStrings = new String[allSelectedIds.size()];
        Uri []allUris = new Uri[allSelectedIds.size()];
        for (int i = 0; i < allUris.length; i++) {
            allUris[i] = ContentUris.withAppendedId( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, allSelectedIds.get(i));
            allUriStrings[i] = allUris[i].toString();
        }
        TelmeLix.allUris = allUris;
        intent.putExtra("all_uris_string", allUriStrings);
        setResult(RESULT_OK, intent);
        if (isStartNewActivity()) {
            startActivity(intent);
        }
    }

    @Override
    public void itemDeselected(Object item) {
        super.itemDeselected((String)item);
    }

    @Override
    public void onResume() {
        super.onResume();
        gridGallery.deselectAll();
    }
}
