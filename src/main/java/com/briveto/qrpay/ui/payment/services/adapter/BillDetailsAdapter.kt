/*
 * Shows two fixed cards for a single payment link, chosen by position: card 0 shows the link as
 * text with open, copy and share actions, and card 1 draws the link as a QR code image with
 * full-screen and share actions. Each bind sizes the card from the screen width, then toggles the
 * same set of views for the chosen card. The context is cast to Activity on every bind and to
 * FragmentActivity when the QR image is tapped, so the adapter must be built with such an
 * activity. The QR image is written to a file whose path feeds the preview, the dialog and the
 * share intent.
 */
package com.briveto.qrpay.ui.payment.services.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.service.responses.BillsListItem
import com.briveto.qrpay.ui.payment.services.receive.FullQrDialog
import com.briveto.qrpay.utils.views.UniversalViewHolder
import com.briveto.qrpay.utils.copyStringToClipboard
import com.briveto.qrpay.utils.loadImage
import com.briveto.qrpay.utils.showToast
import kotlinx.android.synthetic.main.item_bill_details_share.view.*
import net.glxn.qrgen.android.QRCode
import net.glxn.qrgen.core.image.ImageType

class BillDetailsAdapter(private val context: Context, val link: String) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    private var items: MutableList<BillsListItem> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = layoutInflater.inflate(R.layout.item_bill_details_share, parent, false)
        return UniversalViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        // The adapter's context, not the item view's one
        val context = this.context
        // The card is 70% of the screen width and 1.4 times that tall. For a 1080 px wide screen,
        // the width is 756.0 and the height is (1.4 × 756.0).toInt() = 1058. The width stays a
        // Double until it is set on the view.
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels * 0.7
        val height = (1.4 * width).toInt()

        with(itemView) {
            // The size is set again on every bind, so a recycled holder always gets the current
            // screen-based size.
            layoutParams.height = height
            layoutParams.width = width.toInt()
        }

        when (position) {
            0 -> {
                with(itemView) {
                    // Both branches set all six toggled views, because a holder bound for one
                    // position can later be rebound for the other one and would otherwise keep the
                    // old visibility.
                    itemBillDetailsQr.visibility = View.GONE
                    itemBillDetailsQrButtonShare.visibility = View.GONE

                    itemBillDetailsIcon.visibility = View.VISIBLE
                    itemBillDetailsLink.visibility = View.VISIBLE
                    itemBillDetailsLinkButtonCopy.visibility = View.VISIBLE
                    itemBillDetailsLinkButtonShare.visibility = View.VISIBLE

                    itemBillDetailsLink.text = link

                    itemBillDetailsTitle.text = context.getString(R.string.bill_details_item_link_title)
                    itemBillDetailsDescription.text = context.getString(R.string.bill_details_item_link_description)

                    itemBillDetailsLink.setOnClickListener {
                        // Opening uses the bare link, while copying and sharing append
                        // share_link_additional_text to it.
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                    }

                    itemBillDetailsLinkButtonCopy.setOnClickListener {
                        context.copyStringToClipboard("link", link + context.getString(R.string.share_link_additional_text))
                        context.showToast(context.getString(R.string.copied))
                    }

                    itemBillDetailsLinkButtonShare.setOnClickListener {
                        val intent = Intent(Intent.ACTION_SEND)
                        intent.type = "text/plain"
                        intent.putExtra(
                            Intent.EXTRA_TEXT,
                            link + context.getString(R.string.share_link_additional_text)
                        )
                        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_link)))
                    }


                }
            }
            1 -> {
                with(itemView) {
                    itemBillDetailsQr.visibility = View.VISIBLE
                    itemBillDetailsQrButtonShare.visibility = View.VISIBLE

                    itemBillDetailsIcon.visibility = View.GONE
                    itemBillDetailsLink.visibility = View.GONE
                    itemBillDetailsLinkButtonCopy.visibility = View.GONE
                    itemBillDetailsLinkButtonShare.visibility = View.GONE

                    itemBillDetailsTitle.text = context.getString(R.string.bill_details_item_qr_title)
                    itemBillDetailsDescription.text = context.getString(R.string.bill_details_item_qr_description)

                    // The QR code is generated again and written as a new 400×400 PNG on each bind
                    // of position 1. Each listener below captures this bind's file.
                    val file = QRCode.from(link).withSize(400, 400).to(ImageType.PNG).file()
                    context.loadImage(file.path, itemBillDetailsQr)


                    itemBillDetailsQr.setOnClickListener {
                        val modalBottomSheet = FullQrDialog.newInstance(file.path)
                        // The cast throws a ClassCastException if the adapter's context is not a
                        // FragmentActivity.
                        modalBottomSheet.show((context as FragmentActivity).supportFragmentManager, "FullQrDialog")
                    }

                    itemBillDetailsQrButtonShare.setOnClickListener {
                        // getUriForFile throws IllegalArgumentException when the file lies outside
                        // the paths configured for this provider authority. In that case the error
                        // is only logged and nothing is shared.
                        val uri: Uri? = try {
                            FileProvider.getUriForFile(context, "com.briveto.qrpay.fileprovider", file)
                        } catch (e: IllegalArgumentException) {
                            Log.e("File Selector", "The selected file can't be shared: $file")
                            null
                        }
                        if (uri != null) {
                            val intent = Intent()
                            intent.action = Intent.ACTION_SEND
                            intent.putExtra(Intent.EXTRA_STREAM, uri)
                            intent.type = "image/png"
                            // This flag lets the app picked in the chooser read the content URI
                            // without holding storage access of its own.
                            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_link)))
                        }
                    }

                }
            }
        }
    }

    /**
     * The count is fixed at 2 to match the two branches in onBindViewHolder, whatever the link is.
     */
    override fun getItemCount(): Int = 2


}
