/*
 * Empty open base shared by card and token payment requests.
 */
package com.briveto.qrpay.data.network.models.vending.requests

open class VendingPaymentRequest()
