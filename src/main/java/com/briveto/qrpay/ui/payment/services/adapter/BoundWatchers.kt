package com.briveto.qrpay.ui.payment.services.adapter

import android.text.TextWatcher
import android.widget.TextView

/**
 * A recycled row's field keeps the watchers that earlier binds added. The adapters keep them in
 * the field's tag: each bind first removes them, then adds its own through addBoundWatcher, so
 * they neither pile up nor write into the item that the row showed before.
 */
internal fun TextView.removeBoundWatchers() {
    (tag as? MutableList<*>)?.forEach { removeTextChangedListener(it as TextWatcher) }
    tag = mutableListOf<TextWatcher>()
}

internal fun TextView.addBoundWatcher(watcher: TextWatcher) {
    addTextChangedListener(watcher)
    @Suppress("UNCHECKED_CAST")
    (tag as MutableList<TextWatcher>).add(watcher)
}
