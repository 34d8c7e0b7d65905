/*
 * Shows the first PIN-entry screen of registration. Once four digits are typed, it sends the PIN
 * and the phone number from its own arguments to the confirmation screen. The back arrow returns
 * to the previous screen.
 */
package com.briveto.qrpay.ui.login.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.briveto.qrpay.R
import com.briveto.qrpay.utils.views.passcode.PassCodeView

class PinCreateFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pin, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Popping the back stack discards this screen, so any digits typed here are lost.
        requireView().findViewById<Toolbar>(R.id.pinToolbar).setNavigationOnClickListener {
            findNavController().popBackStack()
        }

        requireView().findViewById<AppCompatTextView>(R.id.pinTitle).text =
            getString(R.string.pin_create)

        // The colour is resolved against a fresh, empty theme from resources.newTheme(), so no
        // attributes of the activity's theme take part.
        requireView().findViewById<PassCodeView>(R.id.pinPassCode).setKeyTextColor(
            ResourcesCompat.getColor(
                resources,
                R.color.colorTextWhite,
                resources.newTheme()
            )
        )

        requireView().findViewById<PassCodeView>(R.id.pinPassCode)
            .setOnTextChangeListener(object : PassCodeView.TextChangeListener {
                override fun onTextChanged(text: String) {
                    // The listener fires on every change, so only the text that reaches four
                    // characters navigates: "123" does nothing, while "1234" moves on.
                    if (text.length == 4) {
                        // Navigate only while this screen is still the current destination
                        if (findNavController().currentDestination?.id == R.id.pinCreateFragment)
                            // The phone number is copied from this fragment's arguments and is
                            // null if none was passed in.
                            findNavController().navigate(
                                R.id.action_pinCreateFragment_to_pinConfirmFragment,
                                bundleOf(
                                    "ENTERED_PIN" to text,
                                    "PHONE_NUMBER" to arguments?.getString("PHONE_NUMBER")
                                )
                            )
                    }

                }
            })
    }

}
