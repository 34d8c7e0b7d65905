/*
 * Shows the tariffs screen from fragment_tariff. The toolbar's navigation button hides the
 * keyboard and pops the back stack. Tapping the offer card opens the text of the offer link view
 * as a URI through an ACTION_VIEW intent.
 */
package com.briveto.qrpay.ui.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.briveto.qrpay.R
import com.briveto.qrpay.utils.hideKeyboard

class TariffsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tariff, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Toolbar>(R.id.tariffsToolbar).setNavigationOnClickListener {
            hideKeyboard(requireContext())
            findNavController().popBackStack()
        }
        requireView().findViewById<CardView>(R.id.tariffsOfferCard).setOnClickListener {
            // The address is read from the displayed text at tap time, so whatever that view shows
            // becomes the target URI.
            val url = requireView().findViewById<AppCompatTextView>(R.id.tariffsOfferLink).text.toString()
            startActivity(Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
            })
        }
    }
}
