/*
 * Holds a single header string for a payment row and compares by value.
 */
package com.briveto.qrpay.ui.main.adapter.models

data class PaymentHeader(val header: String)
