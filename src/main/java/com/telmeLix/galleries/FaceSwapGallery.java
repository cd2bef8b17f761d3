/*
 * Gallery for face swap: the info text is hidden once the base screen is created. On finishing,
 * the next screen is set to SelectFacesActivity before the inherited jobDone runs.
 */
package com.telmeLix.galleries;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telmeLix.SelectFacesActivity;
import com.telmeLix.R;

public class FaceSwapGallery extends NewMainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.infoTextView).setVisibility(View.GONE);
    }

    @Override
    protected void jobDone() {
        intent = new Intent(this, SelectFacesActivity.class);
        super.jobDone();
    }
}
