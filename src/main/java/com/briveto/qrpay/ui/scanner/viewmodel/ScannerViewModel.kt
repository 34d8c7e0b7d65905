package com.briveto.qrpay.ui.scanner.viewmodel

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode
import javax.inject.Inject

/**
 * Holds the scanner's workflow state and whether the camera preview is running.
 */
class ScannerViewModel @Inject constructor() : ViewModel() {

    private val state = MutableLiveData<WorkflowState>()
    val workflowState: LiveData<WorkflowState>
        get() = state

    private var cameraLive = false

    fun isCameraLive() = cameraLive

    fun markCameraLive() {
        cameraLive = true
    }

    fun markCameraFrozen() {
        cameraLive = false
    }

    /**
     * Set at once on the main thread, posted from any other thread.
     */
    fun setWorkflowState(workflowState: WorkflowState) {
        if (Looper.myLooper() == Looper.getMainLooper()) state.value = workflowState
        else state.postValue(workflowState)
    }

    sealed class WorkflowState {
        /** Camera not scanning. */
        object NotStarted : WorkflowState()
        /** Scanning, no QR code in sight. */
        object Detecting : WorkflowState()
        /** A QR code is in sight but not yet inside the reticle. */
        object Confirming : WorkflowState()
        /** A QR code inside the reticle was read; the camera stops. */
        object Searching : WorkflowState()
        data class Searched(val barcode: FirebaseVisionBarcode?) : WorkflowState()
    }
}
