/*
 * Runs the app under Robolectric as a new user who creates a bill, then checks both pages of the
 * bill's share list. The link page must put the same text, the bill's link plus a fixed suffix, on
 * the clipboard and into the ACTION_SEND intent that its share button starts. The QR page's image
 * opens in a full-screen dialog, closes with back, and is then shared as a PNG through a content
 * URI. The file behind that URI, in the cache directory, must decode to the bare link.
 */
package com.briveto.qrpay.ui.bills

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.briveto.qrpay.R
import com.briveto.qrpay.ui.AppRunner
import com.briveto.qrpay.ui.bills.BillSteps.createBill
import com.briveto.qrpay.ui.bills.BillSteps.item
import com.briveto.qrpay.ui.bills.BillSteps.newUser
import com.briveto.qrpay.ui.bills.BillSteps.readQr
import com.briveto.qrpay.ui.payment.services.billsList.BillDetailsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** Job 2: sharing a new bill by its link and by its QR code. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareBillTest {

    @Test
    fun linkIsCopiedAndSharedAndQrReadsBackShownAndShared() {
        val app = AppRunner()
        app.newUser()
        app.createBill("4111111111111111", "100", "for lunch")
        val link = app.view<TextView>(R.id.itemBillDetailsLink).text.toString()
        assertTrue(link, link.startsWith("https://pay.merchant-one.example/to-card/"))
        val shared = "$link - pay this bill by the link"

        // Position 0 of the share list is the link page and position 1 the QR page; the buttons
        // are looked up inside that page's view only.
        val linkPage = app.item(R.id.billDetailsShareRecycler, 0)
        linkPage.findViewById<View>(R.id.itemBillDetailsLinkButtonCopy).performClick()
        val clipboard = app.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(shared, clipboard.primaryClip!!.getItemAt(0).text.toString())
        linkPage.findViewById<View>(R.id.itemBillDetailsLinkButtonShare).performClick()
        // Robolectric records the started intent instead of launching it. The send intent sits
        // inside its EXTRA_INTENT extra, as with a chooser, so the checks read that inner intent.
        val text = shadowOf(app.activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, text.action)
        assertEquals(shared, text.getStringExtra(Intent.EXTRA_TEXT))

        val qrPage = app.item(R.id.billDetailsShareRecycler, 1)
        // The QR drawable is set some time after the page is bound, so the test polls for it
        // rather than asserting at once.
        app.waitFor("the QR image") { qrPage.findViewById<ImageView>(R.id.itemBillDetailsQr).drawable != null }
        app.savePicture("bill-share-qr")
        qrPage.findViewById<View>(R.id.itemBillDetailsQr).performClick()
        // Lets the dialog's fragment transaction run, so the tag lookup below can find the
        // fragment.
        app.idle()
        val full = app.activity.supportFragmentManager.findFragmentByTag("FullQrDialog") as DialogFragment
        app.waitFor("the full QR image") { full.requireView().findViewById<ImageView>(R.id.fullQrImage).drawable != null }
        // The dialog draws in its own window, so the picture is taken of that window's decor view
        // and not of the activity's.
        app.savePicture("bill-share-qr-full", full.dialog!!.window!!.decorView)
        full.dialog!!.onBackPressed()
        app.idle()
        assertNull(app.activity.supportFragmentManager.findFragmentByTag("FullQrDialog"))
        assertTrue(app.screen is BillDetailsFragment)

        qrPage.findViewById<View>(R.id.itemBillDetailsQrButtonShare).performClick()
        val image = shadowOf(app.activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", image.type)
        // The mask keeps only the read-grant bit, so other flags on the intent cannot change the
        // result.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, image.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val uri = image.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.briveto.qrpay.fileprovider", uri.authority)
        // The FileProvider reports the shared file's DISPLAY_NAME, and the file is then read from
        // the cache directory under that name.
        val name = app.activity.contentResolver.query(uri, null, null, null, null)!!.use {
            it.moveToFirst()
            it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME))
        }
        // The QR must hold the link alone, without the suffix that the text share adds.
        assertEquals(link, readQr(File(app.activity.cacheDir, name).readBytes()))
    }
}
