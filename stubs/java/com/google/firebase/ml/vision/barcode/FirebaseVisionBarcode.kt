// Stand-in for the vision library's barcode result (not served): the decoded text and where the
// code lies in the upright frame.
package com.google.firebase.ml.vision.barcode

import android.graphics.Rect

class FirebaseVisionBarcode(val rawValue: String?, val boundingBox: Rect?)
