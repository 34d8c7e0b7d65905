// Stand-in for the on-device vision library's entry point (not served): hands out the barcode
// detector that the scanner uses.
package com.google.firebase.ml.vision

import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector

class FirebaseVision private constructor() {

    val visionBarcodeDetector: FirebaseVisionBarcodeDetector
        get() = FirebaseVisionBarcodeDetector()

    companion object {
        private val instance = FirebaseVision()

        @JvmStatic
        fun getInstance(): FirebaseVision = instance
    }
}
