package com.telmeLix.helpers

import android.content.Context
import android.media.MediaScannerConnection
import java.io.File

// Has one saved file scanned, so that the device's photos show it (before Android 10)
class SingleMediaScanner(context: Context, file: File) {
    init {
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
    }
}
