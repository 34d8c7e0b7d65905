package com.briveto.qrpay.utils

import android.os.Bundle

/**
 * A screen that takes the result of a screen it opened (the picked card of PickWalletCardFragment).
 */
interface NavigationResult {
    fun onNavigationResult(result: Bundle)
}
