package com.briveto.qrpay.ui.bills

import android.graphics.BitmapFactory
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.briveto.qrpay.R
import com.briveto.qrpay.ui.AppRunner
import com.briveto.qrpay.ui.AppRunner.Companion.serverCall
import com.briveto.qrpay.ui.payment.services.billsList.BillDetailsFragment
import com.briveto.qrpay.ui.payment.services.receive.ReceiveFragment
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import stubserver.StubServer
import java.net.URL

/** Steps of the bill jobs on the app's screens, and calls to the stand-in server made outside the app. */
internal object BillSteps {

    /** Signs a new user up and marks the receive and bills screens' first-visit hints as seen. */
    fun AppRunner.newUser() {
        signUp()
        activity.getSharedPreferences("HINTS_PREFERENCES", 0).edit()
            .putBoolean("HINT_RECEIVE_SCREEN", true).putBoolean("HINT_BILLS_SCREEN", true).commit()
    }

    /** Lets real time pass on the main looper. */
    fun AppRunner.pause(millis: Long) {
        val end = System.currentTimeMillis() + millis
        waitFor("$millis ms") { System.currentTimeMillis() >= end }
    }

    /** The receive screen from the bottom navigation, its card list loaded. */
    fun AppRunner.openReceive(): ReceiveFragment {
        click(R.id.receive)
        val screen = waitForScreen<ReceiveFragment>()
        waitFor("the card list") { activity.findViewById<View>(R.id.edCardPan) != null && !view<View>(R.id.paymentLoader).isShown }
        pause(200)
        return screen
    }

    /** Types the amount and waits for the validated fee line. */
    fun AppRunner.typeAmount(amount: String) {
        type(R.id.edSumm, amount)
        waitFor("the fee of $amount") { view<View>(R.id.tvFee).visibility == View.VISIBLE }
    }

    /** A bill to a typed card number, made on the receive screen; ends on its details. */
    fun AppRunner.createBill(card: String, amount: String, comment: String): BillDetailsFragment {
        openReceive()
        type(R.id.edCardPan, card)
        type(R.id.edComment, comment)
        typeAmount(amount)
        click(R.id.btnPay)
        return waitForScreen()
    }

    /** The item view at the position of a recycler on the screen, laid out. */
    fun AppRunner.item(recycler: Int, position: Int): View {
        val list = view<RecyclerView>(recycler)
        list.scrollToPosition(position)
        idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The texts of the rows of the bills list. */
    fun AppRunner.rows(): List<List<String>> {
        val list = view<RecyclerView>(R.id.rvBills)
        return (0 until list.childCount).map { texts(list.getChildAt(it)) }
    }

    /** The text of the QR code in a PNG image, read back with zxing. */
    fun readQr(png: ByteArray): String {
        val bitmap = BitmapFactory.decodeByteArray(png, 0, png.size)
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // a whole image of one code: zxing's pure-code path reads it every time, its search for the
        // finder patterns misses about one code in fifty of these
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.PURE_BARCODE to true)).text
    }

    /** The session token that the stand-in server issued last (to the user just signed up). */
    fun session(): String = StubServer.log().last { it.contains("\"authToken\":\"") && !it.contains("\"authToken\":\"\"") }
        .substringAfter("\"authToken\":\"").substringBefore("\"")

    /** A call to the stand-in server with the app's auth block, as the app signs it. */
    fun call(path: String, vararg fields: Pair<String, Any?>): JsonObject {
        val body = JsonObject()
        fields.forEach { (key, value) ->
            when (value) {
                is JsonElement -> body.add(key, value)
                is Number -> body.addProperty(key, value)
                is Boolean -> body.addProperty(key, value)
                else -> body.addProperty(key, value?.toString())
            }
        }
        val reply = serverCall(path, body)
        check(reply["error"].asJsonObject["code"].asInt == 0) { "$path: $reply" }
        return reply
    }

    /** Opens a 3-D Secure page of the stand-in, as the payer's browser does. */
    fun visit(url: String) = URL(url).openStream().use { it.readBytes() }

    fun card(number: String) = JsonParser.parseString(
        """{"card_number":"$number","expiry_date":"12/30","cvv":"123"}""").asJsonObject

    /** Pays the bill of the link with a card, through its 3-D Secure page, as a payer does. */
    fun pay(session: String, link: String) {
        val token = link.substringAfterLast("/")
        val bill = call("billP2P/getByToken", "token" to token)
        val fields = JsonObject()
        listOf("receiver_card_number", "receiver_token_card_id").filter { bill[it]?.isJsonNull == false }
            .forEach { fields.add(it, bill[it]) }
        val reply = call("transaction/create", "authToken" to session, "service_id" to 59, "amount" to bill["amount"],
            "fields" to fields, "billing" to card("5555555555554444"), "p2pt" to token)
        visit(reply["url3ds"].asString)
    }
}
