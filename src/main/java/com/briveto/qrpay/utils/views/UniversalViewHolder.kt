package com.briveto.qrpay.utils.views

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A holder for any row: the adapters bind through itemView themselves.
 */
class UniversalViewHolder(view: View) : RecyclerView.ViewHolder(view)
