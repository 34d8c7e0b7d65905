package com.briveto.qrpay.utils

import android.app.Activity
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random

/**
 * Reads a contactless payment card's number and expiry date over NFC (EMV over ISO-DEP: SELECT
 * PPSE, SELECT the first application, GET PROCESSING OPTIONS, READ RECORD of the files the card
 * lists). The callback is told on the main thread.
 */
class NFCCallbackHandler(private val callback: NFCCallback) : NfcAdapter.ReaderCallback {

    interface NFCCallback {
        /** cardNumber holds digits only; expiryDate is MM/YY. */
        fun onCardDataReceived(cardNumber: String, expiryDate: String)
        fun onError(error: Throwable)
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Reader mode lasts while the activity is in the foreground. Without an NFC adapter nothing
     * happens.
     */
    fun enableReaderMode(activity: Activity) {
        val adapter = NfcAdapter.getDefaultAdapter(activity) ?: return
        adapter.enableReaderMode(
            activity, this,
            NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK,
            null
        )
    }

    override fun onTagDiscovered(tag: Tag) {
        val isoDep = IsoDep.get(tag) ?: return
        try {
            isoDep.connect()
            isoDep.timeout = TIMEOUT_MS
            val card = readCard(isoDep)
            mainHandler.post { callback.onCardDataReceived(card.first, card.second) }
        } catch (e: Exception) {
            mainHandler.post { callback.onError(e) }
        } finally {
            try {
                isoDep.close()
            } catch (e: IOException) {
            }
        }
    }

    private fun readCard(isoDep: IsoDep): Pair<String, String> {
        val ppse = transceive(isoDep, select("2PAY.SYS.DDF01".toByteArray()))
        val aid = Tlv.find(ppse, 0x4F) ?: throw IOException("No payment application on the card")
        val fci = transceive(isoDep, select(aid))

        val pdolData = Tlv.find(fci, 0x9F38)?.let { buildPdolData(it) } ?: ByteArray(0)
        val gpo = transceive(
            isoDep,
            byteArrayOf(0x80.toByte(), 0xA8.toByte(), 0x00, 0x00, (pdolData.size + 2).toByte(), 0x83.toByte(), pdolData.size.toByte()) +
                pdolData + byteArrayOf(0x00)
        )
        cardData(gpo)?.let { return it }

        // AFL: four bytes per file: SFI, first record, last record, records for offline authentication
        val afl = Tlv.find(gpo, 0x94)
            ?: if (gpo.isNotEmpty() && gpo[0] == 0x80.toByte()) Tlv.find(gpo, 0x80)?.drop(2)?.toByteArray() else null
        val records = mutableListOf<ByteArray>()
        afl?.toList()?.chunked(4)?.filter { it.size == 4 }?.forEach { entry ->
            val sfi = (entry[0].toInt() and 0xFF) shr 3
            for (record in (entry[1].toInt() and 0xFF)..(entry[2].toInt() and 0xFF)) {
                val answer = try {
                    transceive(isoDep, byteArrayOf(0x00, 0xB2.toByte(), record.toByte(), ((sfi shl 3) or 0x04).toByte(), 0x00))
                } catch (e: IOException) {
                    continue
                }
                records += answer
                cardData(records.reduce { all, next -> all + next })?.let { return it }
            }
        }
        throw IOException("The card gave no number or expiry date")
    }

    /**
     * Number and expiry from tags 5A and 5F24, or else from track 2 equivalent data (57).
     */
    private fun cardData(data: ByteArray): Pair<String, String>? {
        val pan = Tlv.find(data, 0x5A)?.toHex()?.trimEnd('F')
        val expiry = Tlv.find(data, 0x5F24)?.toHex() // YYMMDD
        if (pan != null && expiry != null && expiry.length >= 4) {
            return pan to "${expiry.substring(2, 4)}/${expiry.substring(0, 2)}"
        }
        val track2 = Tlv.find(data, 0x57)?.toHex() ?: return null
        val separator = track2.indexOf('D')
        if (separator <= 0 || track2.length < separator + 5) return null
        val yymm = track2.substring(separator + 1, separator + 5)
        return track2.substring(0, separator) to "${yymm.substring(2, 4)}/${yymm.substring(0, 2)}"
    }

    /**
     * Terminal data that the card asks for in its PDOL; values not listed here are zeros.
     */
    private fun buildPdolData(pdol: ByteArray): ByteArray {
        val today = SimpleDateFormat("yyMMdd", Locale.US).format(Date())
        val known = mapOf(
            0x9F66 to byteArrayOf(0x36, 0x00, 0x40, 0x00), // terminal transaction qualifiers
            0x9F1A to byteArrayOf(0x08, 0x04), // terminal country code
            0x5F2A to byteArrayOf(0x09, 0x80.toByte()), // transaction currency code
            0x9A to today.chunked(2).map { ((it[0] - '0') * 16 + (it[1] - '0')).toByte() }.toByteArray(),
            0x9F37 to Random.nextBytes(4) // unpredictable number
        )
        val result = mutableListOf<Byte>()
        var i = 0
        while (i < pdol.size) {
            val (tag, tagEnd) = Tlv.readTag(pdol, i)
            val length = pdol[tagEnd].toInt() and 0xFF
            val value = known[tag] ?: ByteArray(0)
            result += value.copyOf(length).toList()
            i = tagEnd + 1
        }
        return result.toByteArray()
    }

    private fun select(name: ByteArray): ByteArray =
        byteArrayOf(0x00, 0xA4.toByte(), 0x04, 0x00, name.size.toByte()) + name + byteArrayOf(0x00)

    /**
     * Sends a command and gives back its answer without the status word, which must be 90 00.
     */
    private fun transceive(isoDep: IsoDep, command: ByteArray): ByteArray {
        val answer = isoDep.transceive(command)
        if (answer.size < 2 || answer[answer.size - 2] != 0x90.toByte() || answer[answer.size - 1] != 0x00.toByte()) {
            throw IOException("Card answered ${answer.takeLast(2).toByteArray().toHex()}")
        }
        return answer.copyOf(answer.size - 2)
    }

    private fun ByteArray.toHex(): String = joinToString("") { "%02X".format(it) }

    /**
     * BER-TLV as EMV cards use it.
     */
    private object Tlv {
        /** The tag number (all its bytes) and the index after it. */
        fun readTag(data: ByteArray, start: Int): Pair<Int, Int> {
            var i = start
            var tag = data[i].toInt() and 0xFF
            if ((tag and 0x1F) == 0x1F) {
                do {
                    i++
                    tag = (tag shl 8) or (data[i].toInt() and 0xFF)
                } while ((data[i].toInt() and 0x80) != 0)
            }
            return tag to i + 1
        }

        /** The value of the first tag found, searching constructed tags depth first. */
        fun find(data: ByteArray, wanted: Int): ByteArray? {
            var i = 0
            while (i < data.size) {
                // 00 and FF between objects are padding
                if (data[i] == 0x00.toByte() || data[i] == 0xFF.toByte()) {
                    i++
                    continue
                }
                val constructed = (data[i].toInt() and 0x20) != 0
                val (tag, tagEnd) = readTag(data, i)
                if (tagEnd >= data.size) return null
                var length = data[tagEnd].toInt() and 0xFF
                var valueStart = tagEnd + 1
                if (length > 0x80) {
                    val count = length and 0x7F
                    length = 0
                    for (k in 0 until count) length = (length shl 8) or (data[valueStart + k].toInt() and 0xFF)
                    valueStart += count
                }
                val valueEnd = minOf(valueStart + length, data.size)
                val value = data.copyOfRange(valueStart, valueEnd)
                if (tag == wanted) return value
                if (constructed) find(value, wanted)?.let { return it }
                i = valueEnd
            }
            return null
        }
    }

    companion object {
        private const val TIMEOUT_MS = 5000
    }
}
