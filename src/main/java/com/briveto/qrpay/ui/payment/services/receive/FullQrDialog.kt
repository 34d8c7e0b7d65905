package com.briveto.qrpay.ui.payment.services.receive

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.briveto.qrpay.R
import com.briveto.qrpay.utils.loadImage

/**
 * Bottom sheet that shows a bill's QR code large, read from the PNG file at the given path.
 */
class FullQrDialog : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.dialog_full_qr, container, false)

        arguments?.getString(QR_PATH)?.let { path ->
            requireContext().loadImage(path, rootView.findViewById<AppCompatImageView>(R.id.fullQrImage))
        }

        return rootView
    }

    override fun onStart() {
        super.onStart()
        // Opened fully, so the whole code is on screen and not cut at the sheet's peek height.
        (dialog as? BottomSheetDialog)?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    companion object {
        private const val QR_PATH = "QR_PATH"

        fun newInstance(path: String) = FullQrDialog().apply {
            arguments = bundleOf(QR_PATH to path)
        }
    }
}
