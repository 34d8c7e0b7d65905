package com.briveto.qrpay.ui.main.adapter.models

import androidx.annotation.DrawableRes

/**
 * A notice row of the payment history, e.g. the placeholder shown while there are no payments.
 */
data class HistoryNotification(val title: String, val description: String, @DrawableRes val iconId: Int?)
