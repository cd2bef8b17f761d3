package com.telmeLix.helpers;

import android.content.Context;
import android.opengl.GLSurfaceView;

// Handed to GPUImage by the editors and never shown: the filters run on the CPU (see gpuimage)
public class GPUImageGLSurfaceView extends GLSurfaceView {
    public GPUImageGLSurfaceView(Context context) {
        super(context);
    }
}
