package com.telmeLix.galleries;

import android.content.Intent;

import com.telmeLix.BlenderEditorActivity;

public class BlenderGallery extends NewMainActivity {
    @Override
    protected void jobDone() {
        intent = new Intent(this, BlenderEditorActivity.class);
        super.jobDone();
    }

    @Override
    public void itemMaxReached(Object item) {
        // the gallery hides OK for blender: hand on once both photos are picked
        jobDone();
    }
}
