package com.telmeLix.helpers

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import java.io.File

// Has one saved file scanned, so that the device's photos show it (before Android 10)
class SingleMediaScanner(context: Context, private val file: File) : MediaScannerConnection.MediaScannerConnectionClient {
    private val connection = MediaScannerConnection(context, this)

    init {
        connection.connect()
    }

    override fun onMediaScannerConnected() {
        connection.scanFile(file.absolutePath, null)
    }

    override fun onScanCompleted(path: String?, uri: Uri?) {
        connection.disconnect()
    }
}
