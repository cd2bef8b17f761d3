/*
 * Shows a CollageBackgroundDialog as this activity's only content. When the dialog is dismissed,
 * the activity finishes with RESULT_OK if the dialog's isSelected flag is set and RESULT_CANCELED
 * otherwise.
 */
package com.telmeLix;

import android.app.Activity;
import android.os.Bundle;

import com.telmeLix.customComponents.CollageBackgroundDialog;
import com.telmeLix.helpers.appHelpers.TelmeLix;

/**
 * hosts the background dialog without an editor (background eraser's colour and pattern choice)
 */
public class DialogActivity extends Activity {

    private CollageBackgroundDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog type comes from the launching intent's "type" extra and falls back to
        // TelmeLix.COLLAGE_BACKGROUND when that extra is absent.
        dialog = new CollageBackgroundDialog(this, null, getIntent().getIntExtra("type", TelmeLix.COLLAGE_BACKGROUND), new CollageBackgroundDialog.DialogInterface() {
            @Override
            public boolean onDismiss() {
                setResult(dialog.isSelected ? RESULT_OK : RESULT_CANCELED);
                finish();
                return true;
            }
        });
        dialog.show();
    }
}
