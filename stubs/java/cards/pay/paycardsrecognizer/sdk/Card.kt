// Stand-in for the card recognizer's result (the recognizer library is not served): only the
// members that the app reads.
package cards.pay.paycardsrecognizer.sdk

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Card(val cardNumber: String?, val expirationDate: String?) : Parcelable
