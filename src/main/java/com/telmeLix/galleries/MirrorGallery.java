/*
 * Gallery for the mirror editor: the info text is hidden once the base screen is created. On
 * finishing, the next screen is set to MirrorEditorActivity before the inherited jobDone runs.
 */
package com.telmeLix.galleries;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telmeLix.MirrorEditorActivity;
import com.telmeLix.R;

public class MirrorGallery extends NewMainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.infoTextView).setVisibility(View.GONE);
    }

    @Override
    protected void jobDone() {
        intent = new Intent(this, MirrorEditorActivity.class);
        super.jobDone();
    }
}
