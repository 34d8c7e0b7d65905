/*
 * Callbacks for a change of snapped page and for a default picked position.
 */
package com.briveto.qrpay.ui.main.adapter

interface OnSnapPositionChangeListener {
    fun onSnapPositionChange(position: Int)
    fun onDefaultPickedPosition(position: Int)
}
