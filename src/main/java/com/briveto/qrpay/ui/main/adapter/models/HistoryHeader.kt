package com.briveto.qrpay.ui.main.adapter.models

/**
 * A date (or placeholder) header row of the payment history.
 */
data class HistoryHeader(val header: String)
