// Stand-in for the card recognizer (a device's card camera, not served): the intent opens
// ScanCardActivity, where the card's number and expiry date are typed in place of the camera's
// reading; it answers RESULT_OK with a Card under "RESULT_PAYCARDS_CARD".
package cards.pay.paycardsrecognizer.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

object ScanCardIntent {
    const val RESULT_PAYCARDS_CARD = "RESULT_PAYCARDS_CARD"

    class Builder(private val context: Context?) {
        fun build(): Intent = Intent(context, ScanCardActivity::class.java)
    }
}

class ScanCardActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val number = EditText(this).apply { hint = "Card number" }
        val expiry = EditText(this).apply { hint = "MM/YY" }
        val done = Button(this).apply {
            text = "OK"
            setOnClickListener {
                val card = Card(number.text.toString(), expiry.text.toString())
                setResult(RESULT_OK, Intent().putExtra(ScanCardIntent.RESULT_PAYCARDS_CARD, card))
                finish()
            }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(number)
            addView(expiry)
            addView(done)
        })
    }
}
