package com.briveto.qrpay.ui.payment.vending

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import com.briveto.qrpay.R

/**
 * Shown when a vending session is cancelled or times out: says the session is closed and leads
 * back to the main screen.
 */
class VendingCancelFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_vending_cancel, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MaterialButton>(R.id.vendingCancelAction).setOnClickListener {
            // Passing false keeps mainFragment on the stack and pops everything above it.
            findNavController().popBackStack(R.id.mainFragment, false)
        }
    }
}
