/*
 * Shows a card's number in groups of four and asks for a three-digit CVV. newInstance passes the
 * card and a callback through the constructor. onCreate closes the dialog at once when the
 * callback is missing. onCreateDialog builds the dialog and wires the accept button, which checks
 * the input, hands it to the callback and then dismisses.
 */
package com.briveto.qrpay.ui.payment.services.transfer

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.service.responses.ItemTokenCard
import com.briveto.qrpay.utils.hideKeyboard
import com.briveto.qrpay.utils.showToast
import com.briveto.qrpay.utils.views.MaskWatcher

/**
 * Card and listener come from newInstance. A dialog that the system re-creates (after a rotation or
 * a process restore) has neither, its listener gone with the screen that showed it: it closes, and
 * the screen's pay button asks for the CVV again.
 */
class CvvEnterDialog(val card: ItemTokenCard? = null, val onCvvAcceptedListener: OnCvvAccepted? = null) : DialogFragment() {

    companion object {
        const val TAG = "CvvEnterDialog"

        fun newInstance(card: ItemTokenCard, onCvvAccepted: OnCvvAccepted): CvvEnterDialog {
            return CvvEnterDialog(card, onCvvAccepted)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turning off showsDialog stops the fragment building a dialog. dismissAllowingStateLoss
        // can still remove it after the state has been saved.
        if (onCvvAcceptedListener == null) {
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layoutInflater: LayoutInflater = requireActivity().layoutInflater
        val view: View = layoutInflater.inflate(R.layout.dialog_cvv_enter, null)

        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
            .setView(view)

        // The watcher is added before the number is set, so the card's number also passes through
        // the mask.
        view.findViewById<TextView>(R.id.tvPan).addTextChangedListener(MaskWatcher("#### #### #### ####"))
        view.findViewById<TextView>(R.id.tvPan).text = card?.pan


        view.findViewById<MaterialButton>(R.id.btnAccept).setOnClickListener {
            // Only exactly three characters pass. An empty field or "1234" shows the toast and
            // leaves the dialog open.
            if (view.findViewById<TextInputEditText>(R.id.edCardCvv).text.toString().isEmpty() ||
                view.findViewById<TextInputEditText>(R.id.edCardCvv).text.toString().length != 3
            ) {
                context?.showToast("Введіть коректний CVV код")
            } else {
                // The CVV reaches the callback before the keyboard is hidden and the dialog
                // closes.
                onCvvAcceptedListener?.onAccepted(view.findViewById<TextInputEditText>(R.id.edCardCvv).text.toString())
                context?.hideKeyboard()
                dismiss()
            }
        }

        return builder.create()
    }


    /**
     * As a fun interface, callers can pass a lambda to newInstance.
     */
    fun interface OnCvvAccepted {
        fun onAccepted(cvv: String)
    }

}
