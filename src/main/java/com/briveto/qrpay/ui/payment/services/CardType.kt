/*
 * A closed set of three card kinds, each one a singleton object.
 */
package com.briveto.qrpay.ui.payment.services

sealed class CardType{
    object Card : CardType()
    object TokenizedCard: CardType()
    object MasterpassCard: CardType()
}
