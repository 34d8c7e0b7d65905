/*
 * Pairs a QR type from Utils with the data string it carries.
 */
package com.briveto.qrpay.ui.main.adapter.models

import com.briveto.qrpay.utils.Utils

data class QrData(val type: Utils.QrType, val data: String)
