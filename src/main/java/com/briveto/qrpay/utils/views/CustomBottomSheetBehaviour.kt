package com.briveto.qrpay.utils.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * A BottomSheetBehavior whose dragging the screen switches on and off (declared on the sheet in
 * the layout with app:layout_behavior).
 */
class CustomBottomSheetBehaviour<V : View>(context: Context, attrs: AttributeSet?) :
    BottomSheetBehavior<V>(context, attrs) {

    fun isDraggable(draggable: Boolean) {
        setDraggable(draggable)
    }
}
