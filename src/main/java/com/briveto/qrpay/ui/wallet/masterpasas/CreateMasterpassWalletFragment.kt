/*
 * Shows the wallet creation screen, which holds no state of its own and only routes the user: the
 * toolbar back arrow hides the keyboard and pops the back stack, the main button goes to the
 * add-card screen and the help text opens the about screen.
 */
package com.briveto.qrpay.ui.wallet.masterpasas

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import com.briveto.qrpay.R
import com.briveto.qrpay.utils.hideKeyboard
import dagger.android.support.DaggerFragment

/**
 * Extends DaggerFragment, so injection runs when it attaches, although this class declares no
 * injected fields.
 */
class CreateMasterpassWalletFragment : DaggerFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_masterpass_create_wallet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Toolbar>(R.id.masterpassCreateToolbar).setNavigationOnClickListener {
            requireContext().hideKeyboard()
            findNavController().popBackStack()
        }
        requireView().findViewById<AppCompatButton>(R.id.masterpassCreateAction).setOnClickListener {
            findNavController().navigate(R.id.action_createMasterpassWalletFragment_to_addMasterpassCardFragment)
        }
        // The help link is a plain text view that this listener makes clickable.
        requireView().findViewById<AppCompatTextView>(R.id.masterpassCreateHelp).setOnClickListener {
            findNavController().navigate(R.id.action_createMasterpassWalletFragment_to_aboutMasterpassWalletFragment)
        }
    }
}
