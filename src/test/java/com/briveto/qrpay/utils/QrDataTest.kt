/*
 * Checks how Utils.parseQrData sorts scanned text into QrType values: vCard and Wi-Fi payloads,
 * several kinds of payment link, plain links and raw text. The rules are tried in order and the
 * first match wins, so a link that matches a payment rule is not reported as a plain Link.
 */
package com.briveto.qrpay.utils

import com.briveto.qrpay.utils.Utils.QrType
import org.junit.Assert.assertEquals
import org.junit.Test

class QrDataTest {

    /**
     * parseQrData returns a pair. Most checks look only at its type; the second member is checked
     * once, at the end.
     */
    private fun typeOf(data: String) = Utils.parseQrData(data).first

    @Test
    fun scannedTextIsSortedByKind() {
        assertEquals(QrType.VCard, typeOf("BEGIN:VCARD\nVERSION:3.0\nFN:Ann\nEND:VCARD"))
        assertEquals(QrType.WiFi, typeOf("WIFI:S:Home;T:WPA;P:secret;;"))
        assertEquals(QrType.QrPay, typeOf("https://vending.merchant-three.example/start/17"))
        assertEquals(QrType.P2P, typeOf("https://pay.merchant-one.example/to-card/abc123"))
        assertEquals(QrType.Link, typeOf("https://example.org/page"))
        assertEquals(QrType.Raw, typeOf("just some text"))
    }

    @Test
    fun paymentLinksWinOverPlainLinksInOrder() {
        assertEquals(QrType.Touchcard, typeOf("https://pay.merchant-one.example/pay/water?account=1"))
        assertEquals(QrType.Touchcard, typeOf("https://newpay.merchant-two.example/pay/gas"))
        // a to-card link that also holds "/pay/" is a service payment, the first rule that matches
        assertEquals(QrType.Touchcard, typeOf("https://pay.merchant-one.example/to-card/pay/1"))
        // the vending rule needs "start" in the link
        assertEquals(QrType.Link, typeOf("https://vending.merchant-three.example/session/17"))
        // For a Wi-Fi code, the second member is the scanned text handed back unchanged.
        assertEquals("WIFI:S:Home;;", Utils.parseQrData("WIFI:S:Home;;").second)
    }
}
