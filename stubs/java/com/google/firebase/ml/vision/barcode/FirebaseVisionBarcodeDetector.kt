// Stand-in for the vision library's barcode detector (not served): decodes QR codes from a
// camera frame's luminance plane with zxing core. The result task completes at once; its
// listeners run on the main thread.
package com.google.firebase.ml.vision.barcode

import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata
import com.google.zxing.BinaryBitmap
import com.google.zxing.ChecksumException
import com.google.zxing.FormatException
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.io.Closeable

class FirebaseVisionBarcodeDetector internal constructor() : Closeable {

    private val reader = QRCodeReader()

    fun detectInImage(image: FirebaseVisionImage): Task<List<FirebaseVisionBarcode>> =
        try {
            Tasks.forResult(decode(image))
        } catch (e: Exception) {
            Tasks.forException(e)
        }

    private fun decode(image: FirebaseVisionImage): List<FirebaseVisionBarcode> {
        val metadata = image.metadata
        val width = metadata.width
        val height = metadata.height
        // An NV21 frame starts with the full-size luminance plane, all zxing needs.
        val luminance = ByteArray(width * height)
        image.buffer.duplicate().apply { rewind() }.get(luminance)
        val source = PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false)
        val result = try {
            reader.decode(BinaryBitmap(HybridBinarizer(source)))
        } catch (e: NotFoundException) {
            return emptyList()
        } catch (e: ChecksumException) {
            return emptyList()
        } catch (e: FormatException) {
            return emptyList()
        } finally {
            reader.reset()
        }
        // The finder pattern centres, turned into the upright frame that the metadata's rotation
        // describes.
        val points = result.resultPoints.orEmpty().filterNotNull()
            .map { rotate(it.x.toInt(), it.y.toInt(), width, height, metadata.rotation) }
        val box = if (points.isEmpty()) null else Rect(
            points.minOf { it.first }, points.minOf { it.second },
            points.maxOf { it.first }, points.maxOf { it.second }
        )
        return listOf(FirebaseVisionBarcode(result.text, box))
    }

    private fun rotate(x: Int, y: Int, width: Int, height: Int, rotation: Int): Pair<Int, Int> =
        when (rotation) {
            FirebaseVisionImageMetadata.ROTATION_90 -> Pair(height - y, x)
            FirebaseVisionImageMetadata.ROTATION_180 -> Pair(width - x, height - y)
            FirebaseVisionImageMetadata.ROTATION_270 -> Pair(y, width - x)
            else -> Pair(x, y)
        }

    override fun close() {}
}
