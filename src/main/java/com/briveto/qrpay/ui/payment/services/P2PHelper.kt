/*
 * Records the card kinds picked by index for the sending side and the receiving side, and from
 * them works out the transfer direction. Each detect call stores the pick for its side and
 * recomputes transactionType. That value stays null until both sides hold a known kind.
 */
package com.briveto.qrpay.ui.payment.services

import android.util.Log

class P2PHelper {

    /**
     * Inside P2PHelper this nested type shadows the package-level CardType, so only Card and
     * TokenizeCard are used here.
     */
    sealed class CardType {
        object Card : CardType()
        object TokenizeCard : CardType()
    }

    private var sendType: CardType? = null
    private var recipientType: CardType? = null

    var transactionType: TransactionType? = null
        private set

    fun detectSendType(pickedType: Int) {
        Log.d("TransferFragment", "send type ${pickedType}")
        // Index 0 means Card and 1 means TokenizeCard; any other index keeps the previous pick but
        // still recomputes.
        when (pickedType) {
            0 -> sendType = CardType.Card
            1 -> sendType = CardType.TokenizeCard
        }
        detectTransactionType()
    }

    fun detectRecepientType(pickedType: Int) {
        Log.d("TransferFragment", "receiver type ${pickedType}")
        when (pickedType) {
            0 -> recipientType = CardType.Card
            1 -> recipientType = CardType.TokenizeCard
        }
        detectTransactionType()
    }

    private fun detectTransactionType() {
        // For example, send 1 then recipient 0 gives TokenToCard, while after only one pick the
        // result is null.
        transactionType = when (sendType) {

            CardType.Card -> when (recipientType) {
                CardType.Card -> TransactionType.CardToCard
                CardType.TokenizeCard -> TransactionType.CardToToken
                else -> null
            }

            CardType.TokenizeCard -> {
                when (recipientType) {
                    CardType.Card -> TransactionType.TokenToCard
                    CardType.TokenizeCard -> TransactionType.TokenToToken
                    else -> null
                }
            }

            else -> null
        }
    }

    sealed class TransactionType {
        object CardToCard : TransactionType()
        object TokenToCard : TransactionType()
        object CardToToken : TransactionType()
        object TokenToToken : TransactionType()
    }
}
