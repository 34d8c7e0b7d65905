package com.briveto.qrpay.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/**
 * Receives the SMS Retriever broadcast, takes the confirmation code out of the message and hands
 * it to the listener. A retriever that waited in vain reports onTimeout.
 */
class SMSCodeBroadcastReceiver : BroadcastReceiver() {

    interface SMSCodeListener {
        fun onCodeReceived(code: String)
        fun onTimeout()
    }

    private var smsCodeListener: SMSCodeListener? = null

    fun initSMSCodeListener(listener: SMSCodeListener) {
        smsCodeListener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != SmsRetriever.SMS_RETRIEVED_ACTION) return
        val extras = intent.extras ?: return
        val status = extras.get(SmsRetriever.EXTRA_STATUS) as? Status ?: return
        when (status.statusCode) {
            CommonStatusCodes.SUCCESS -> {
                val message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE) ?: return
                // The code is the first stand-alone group of 4 to 8 digits in the message
                CODE_REGEX.find(message)?.let { smsCodeListener?.onCodeReceived(it.value) }
            }
            CommonStatusCodes.TIMEOUT -> smsCodeListener?.onTimeout()
        }
    }

    companion object {
        private val CODE_REGEX = Regex("(?<!\\d)\\d{4,8}(?!\\d)")
    }
}
