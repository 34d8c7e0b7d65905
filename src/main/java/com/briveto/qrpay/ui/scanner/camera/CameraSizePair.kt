package com.briveto.qrpay.ui.scanner.camera

import android.hardware.Camera
import android.util.Size

/**
 * A camera preview size and the picture size of the same aspect ratio (null when none matches).
 */
@Suppress("DEPRECATION")
class CameraSizePair(previewSize: Camera.Size, pictureSize: Camera.Size?) {
    val preview = Size(previewSize.width, previewSize.height)
    val picture = pictureSize?.let { Size(it.width, it.height) }
}
