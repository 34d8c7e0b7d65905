package com.briveto.qrpay.ui.scanner.barcodedetection

import android.util.Log
import com.briveto.qrpay.ui.scanner.camera.GraphicOverlay
import com.briveto.qrpay.ui.scanner.viewmodel.ScannerViewModel
import com.briveto.qrpay.ui.scanner.viewmodel.ScannerViewModel.WorkflowState
import com.briveto.qrpay.utils.Utils
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata
import java.nio.ByteBuffer

/**
 * Looks for a QR code in each camera frame and moves the scanner's workflow: Detecting while there
 * is none, Confirming while one is in sight outside the reticle, then Searching and Searched with
 * the first one inside it.
 */
class BarcodeProcessor(
    private val graphicOverlay: GraphicOverlay,
    private val workflowModel: ScannerViewModel
) {

    private val detector = FirebaseVision.getInstance().visionBarcodeDetector

    /**
     * Called on the camera's processing thread with an NV21 frame; results are handled on the
     * main thread.
     */
    fun process(data: ByteBuffer, width: Int, height: Int, rotation: Int) {
        val metadata = FirebaseVisionImageMetadata.Builder()
            .setWidth(width)
            .setHeight(height)
            .setFormat(FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21)
            .setRotation(rotation)
            .build()
        detector.detectInImage(FirebaseVisionImage.fromByteBuffer(data, metadata))
            .addOnSuccessListener { onSuccess(it) }
            .addOnFailureListener { Log.e(TAG, "Barcode detection failed", it) }
    }

    private fun onSuccess(results: List<FirebaseVisionBarcode>) {
        // Results that arrive once a code was taken or scanning stopped are dropped.
        val state = workflowModel.workflowState.value
        if (state != WorkflowState.Detecting && state != WorkflowState.Confirming) return

        val reticle = Utils.getBarcodeReticleBox(graphicOverlay)
        val barcode = results.firstOrNull { result ->
            result.boundingBox?.let {
                reticle.contains(graphicOverlay.translateX(it.exactCenterX()), graphicOverlay.translateY(it.exactCenterY()))
            } == true
        }
        when {
            barcode != null -> {
                workflowModel.setWorkflowState(WorkflowState.Searching)
                workflowModel.setWorkflowState(WorkflowState.Searched(barcode))
            }
            results.isNotEmpty() -> workflowModel.setWorkflowState(WorkflowState.Confirming)
            else -> workflowModel.setWorkflowState(WorkflowState.Detecting)
        }
    }

    fun stop() {
        detector.close()
    }

    companion object {
        private const val TAG = "BarcodeProcessor"
    }
}
