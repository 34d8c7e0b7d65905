// Stand-in for a contactless payment card held to the phone under Robolectric. The card answers
// the ISO 7816-4 / EMV commands it is sent, by their bytes: SELECT of the payment directory
// (2PAY.SYS.DDF01) and of its application, GET PROCESSING OPTIONS (checked against its PDOL) and
// READ RECORD, from its own number and expiry date kept in BER-TLV records. Its Tag has the
// ISO-DEP technology; IsoDep.transceive on that Tag reaches the card (IsoDepStandIn, the shadow
// of android.nfc.tech.IsoDep). holdTo hands the Tag to the reader-mode callback that the activity
// enabled through NfcAdapter, on a thread of its own as the NFC service does.
package stubdevice

import android.app.Activity
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.os.Bundle
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowIsoDep
import org.robolectric.shadows.ShadowNfcAdapter
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.IOException
import java.time.YearMonth
import java.util.Collections
import java.util.WeakHashMap
import kotlin.concurrent.thread

class PaymentCardStandIn(private val number: String, private val expiry: YearMonth) {

    private val aid = if (number.startsWith("4")) hex("A0000000031010") else hex("A0000000041010")
    private val label = if (number.startsWith("4")) "VISA" else "MASTERCARD"
    /** Terminal data the card asks for: qualifiers, amount, country, currency, date, unpredictable number. */
    private val pdol = hex("9F6604" + "9F0206" + "9F1A02" + "5F2A02" + "9A03" + "9F3704")
    private val pdolLength = 4 + 6 + 2 + 2 + 3 + 4
    private var selected = false

    /** Records by short file identifier and number, as the AFL of GET PROCESSING OPTIONS lists them. */
    private val records: Map<Pair<Int, Int>, ByteArray> by lazy {
        val yymm = "%02d%02d".format(expiry.year % 100, expiry.monthValue)
        val track2 = (number + "D" + yymm + "201" + "0000000000").let { if (it.length % 2 == 1) it + "F" else it }
        val pan = if (number.length % 2 == 1) number + "F" else number
        mapOf(
            (1 to 1) to tlv(0x70, tlv(0x57, hex(track2)) + tlv(0x5F20, "CARDHOLDER/VALUED".toByteArray())),
            (2 to 1) to tlv(0x70,
                tlv(0x5A, hex(pan)) + tlv(0x5F24, hex(yymm + "%02d".format(expiry.atEndOfMonth().dayOfMonth))) +
                    tlv(0x5F25, hex("200101")) + tlv(0x5F28, hex("0804")) + tlv(0x5F34, hex("01")))
        )
    }

    /** The card's Tag: its UID and the ISO-DEP technology (TagTechnology.ISO_DEP = 3). */
    val tag: Tag = ReflectionHelpers.callStaticMethod<Tag>(
        Tag::class.java, "createMockTag",
        ClassParameter.from(ByteArray::class.java, hex("04A1B2C3D4E5F6")),
        ClassParameter.from(IntArray::class.java, intArrayOf(3)),
        ClassParameter.from(Array<Bundle>::class.java, arrayOf(Bundle())),
        ClassParameter.from(Long::class.javaPrimitiveType, 0L)
    ).also { cards[it] = this }

    /** Holds the card to the phone: the reader-mode callback, if one is enabled, gets its Tag. */
    fun holdTo(activity: Activity) {
        val adapter = NfcAdapter.getDefaultAdapter(activity) ?: throw IllegalStateException("the phone has no NFC")
        val reader = Shadow.extract<ShadowNfcAdapter>(adapter)
        if (reader.isInReaderMode) thread { reader.dispatchTagDiscovered(tag) }.join()
    }

    /** The card's answer to one command APDU, status word included. */
    fun answer(command: ByteArray): ByteArray {
        if (command.size < 4) return sw(0x6700)
        val cla = command[0].toInt() and 0xFF
        val ins = command[1].toInt() and 0xFF
        val p1 = command[2].toInt() and 0xFF
        val p2 = command[3].toInt() and 0xFF
        val data = if (command.size > 5) command.copyOfRange(5, minOf(command.size, 5 + (command[4].toInt() and 0xFF))) else ByteArray(0)
        return when {
            cla == 0x00 && ins == 0xA4 && p1 == 0x04 -> select(data)
            cla == 0x80 && ins == 0xA8 && p1 == 0 && p2 == 0 -> processingOptions(data)
            cla == 0x00 && ins == 0xB2 && (p2 and 0x07) == 0x04 ->
                records[(p2 shr 3) to p1]?.let { it + sw(0x9000) } ?: sw(0x6A83)
            cla != 0x00 && cla != 0x80 -> sw(0x6E00)
            else -> sw(0x6D00)
        }
    }

    private fun select(name: ByteArray): ByteArray {
        selected = false
        return when {
            name.contentEquals("2PAY.SYS.DDF01".toByteArray()) -> tlv(0x6F,
                tlv(0x84, name) + tlv(0xA5, tlv(0xBF0C,
                    tlv(0x61, tlv(0x4F, aid) + tlv(0x50, label.toByteArray()) + tlv(0x87, hex("01")))))) + sw(0x9000)
            name.contentEquals(aid) -> {
                selected = true
                tlv(0x6F, tlv(0x84, aid) + tlv(0xA5, tlv(0x50, label.toByteArray()) + tlv(0x9F38, pdol))) + sw(0x9000)
            }
            else -> sw(0x6A82)
        }
    }

    /** Format 2 answer: AIP and the AFL (SFI 1 record 1, SFI 2 record 1). */
    private fun processingOptions(data: ByteArray): ByteArray = when {
        !selected -> sw(0x6985)
        data.size != pdolLength + 2 || data[0] != 0x83.toByte() || (data[1].toInt() and 0xFF) != pdolLength -> sw(0x6700)
        else -> tlv(0x77, tlv(0x82, hex("2000")) + tlv(0x94, hex("08010100" + "10010101"))) + sw(0x9000)
    }

    companion object {
        private val cards: MutableMap<Tag, PaymentCardStandIn> = Collections.synchronizedMap(WeakHashMap())

        fun of(tag: Tag?): PaymentCardStandIn? = tag?.let { cards[it] }

        private fun sw(word: Int) = byteArrayOf((word shr 8).toByte(), word.toByte())

        private fun hex(text: String) = text.chunked(2).map { it.toInt(16).toByte() }.toByteArray()

        private fun tlv(tag: Int, value: ByteArray): ByteArray {
            val tagBytes = if (tag > 0xFF) byteArrayOf((tag shr 8).toByte(), tag.toByte()) else byteArrayOf(tag.toByte())
            val length = if (value.size < 0x80) byteArrayOf(value.size.toByte()) else byteArrayOf(0x81.toByte(), value.size.toByte())
            return tagBytes + length + value
        }
    }
}

/** IsoDep of a Tag: transceive reaches the card that the Tag belongs to; a Tag of no card is gone. */
@Implements(IsoDep::class)
class IsoDepStandIn : ShadowIsoDep() {

    @RealObject
    private lateinit var isoDep: IsoDep

    @Implementation
    override fun transceive(data: ByteArray): ByteArray {
        if (!isoDep.isConnected) throw IOException("Not connected")
        val card = PaymentCardStandIn.of(isoDep.tag) ?: throw IOException("Tag was lost.")
        return card.answer(data)
    }
}
