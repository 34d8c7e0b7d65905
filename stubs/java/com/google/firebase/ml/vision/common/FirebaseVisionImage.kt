// Stand-in for the vision library's image (not served): a camera frame's bytes and their layout.
package com.google.firebase.ml.vision.common

import java.nio.ByteBuffer

class FirebaseVisionImage private constructor(
    internal val buffer: ByteBuffer,
    internal val metadata: FirebaseVisionImageMetadata
) {
    companion object {
        @JvmStatic
        fun fromByteBuffer(buffer: ByteBuffer, metadata: FirebaseVisionImageMetadata) =
            FirebaseVisionImage(buffer, metadata)
    }
}
