/*
 * Shows an information screen with two exits: the toolbar back arrow hides the soft keyboard and
 * pops the navigation back stack, and the add-card button moves forward to the add-card
 * destination through a navigation action.
 */
package com.briveto.qrpay.ui.wallet.masterpasas

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import com.briveto.qrpay.R
import com.briveto.qrpay.utils.hideKeyboard

class AboutMasterpassWalletFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_about_masterpass_wallet, container, false)
    }

    /**
     * Listeners are attached here rather than in onCreateView because requireView() only returns
     * the inflated layout once onCreateView has returned it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Toolbar>(R.id.masterpassWalletToolbar).setNavigationOnClickListener {
            requireContext().hideKeyboard()
            findNavController().popBackStack()
        }
        requireView().findViewById<MaterialButton>(R.id.masterpassAddCardAction).setOnClickListener {
            findNavController().navigate(R.id.action_aboutMasterpassWalletFragment_to_addMasterpassCardFragment)
        }
    }
}
