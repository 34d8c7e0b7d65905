/*
 * Renders a form of service fields, one text input for each field of type "text", and writes what
 * the user types back into the same ServiceField objects. setData keeps the caller's list by
 * reference. Each bind restores a field's enteredData and attaches a watcher that updates
 * enteredData and isDataCorrect. getEnteredData returns that same list for the caller to read.
 * Fields of any other type get an empty View and are not bound.
 */
package com.briveto.qrpay.ui.payment.services.adapter

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.briveto.qrpay.R
import com.briveto.qrpay.data.network.models.service.responses.ServiceField
import com.briveto.qrpay.utils.views.DecimalDigitsInputFilter
import com.briveto.qrpay.utils.views.MaskWatcher
import com.briveto.qrpay.utils.views.UniversalViewHolder
import kotlinx.android.synthetic.main.item_service.view.*

class ServicesDataAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private companion object {
        const val SERVICE_TEXT = 0
    }

    private val layoutInflater = LayoutInflater.from(context)
    // This is the same list instance given to setData, and edits go into its elements.
    private var items = listOf<ServiceField>()
    fun setData(data: List<ServiceField>) {
        items = data
        notifyDataSetChanged()
    }

    fun getEnteredData() = items

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        // Only "text" maps to a real layout; any other type gives -1.
        return when (items[position].type) {
            "text" -> SERVICE_TEXT
            else -> -1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            SERVICE_TEXT -> {
                val view = layoutInflater.inflate(R.layout.item_service, parent, false)
                UniversalViewHolder(view)
            }
            else -> {
                val view = View(context)
                UniversalViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (items[position].type) {
            "text" -> {
                val item = items[position]
                // Compiled once per bind. A null or blank pattern means no pattern check, and an
                // invalid pattern throws here during binding.
                val regex = if (item.regex.isNullOrBlank()) null else Regex(item.regex)
                with(holder.itemView) {
                    // Runs before setText so that watchers left by the row's previous field cannot
                    // write this field's restored text into that other field.
                    itemServiceText.removeBoundWatchers()
                    itemServiceTextLayout.hint = item.name
                    // The amount field takes decimal numeric input limited by
                    // DecimalDigitsInputFilter(5, 2). Every other field is plain text with its
                    // filters cleared, so a recycled amount row does not keep them.
                    if (item.slug == "amount") {
                        itemServiceText.inputType =
                            InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER
                        itemServiceText.filters = arrayOf(DecimalDigitsInputFilter(5, 2))
                    } else {
                        itemServiceText.inputType = InputType.TYPE_CLASS_TEXT
                        itemServiceText.filters = arrayOf()
                    }
                    item.mask?.let {
                        itemServiceText.addBoundWatcher(MaskWatcher(it))
                        if (it.contains("+38")) {

                        }
                    }
                    // The stored text (or none, which clears the recycled row) is restored before
                    // this bind's watcher is attached, so restoring it is not recorded again
                    // through that watcher.
                    itemServiceText.setText(item.enteredData)
                    itemServiceText.addBoundWatcher(object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int,
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int,
                        ) {
                        }

                        override fun afterTextChanged(s: Editable?) {
                            // item is captured per bind, so every edit goes to the field currently
                            // shown in this row.
                            item.enteredData = s.toString()
                            // Optional fields are valid even when empty, while required ones need
                            // at least one character; a required field holding "" gives false.
                            item.isDataCorrect = if (!item.isRequired) {
                                true
                            } else {
                                s?.length ?: 0 > 0
                            }
                            // When a pattern exists, its full-string match replaces the result
                            // above. A required "12a" checked against \d+ becomes false, and an
                            // optional empty value checked against \d+ also becomes false.
                            regex?.let {
                                item.isDataCorrect = it.matches(s.toString())
                            }
                        }
                    })
                }
            }
        }
    }
}
