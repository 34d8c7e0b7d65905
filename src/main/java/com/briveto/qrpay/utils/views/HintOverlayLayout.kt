/*
 * Draws a full-screen faded overlay with one rectangle cleared out of it, places a hint pop-up
 * with a pointer arrow above or below that rectangle, and shows a row of step tabs. The
 * constructor builds the faded background and the close button. `initTabs` must run once to add
 * the tabs and record where they sit. `displayHint` then runs for each step: it swaps in the
 * pop-up, cuts out the new rectangle and, after layout, moves the tabs if the pop-up covers them.
 * Taps on the overlay or on any tab become a click on the overlay.
 */
package com.briveto.qrpay.utils.views

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.briveto.qrpay.R
import com.briveto.qrpay.utils.HintsHelper
import com.briveto.qrpay.utils.convertDpToPx
import kotlin.ranges.IntRange

class HintOverlayLayout @JvmOverloads constructor(
    context: Context
) : FrameLayout(context) {

    /**
     * Fills the whole view with the faded colour; `shapePaint` then erases the highlighted
     * rectangle from that fill.
     */
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val shapePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val layoutInflater = LayoutInflater.from(context)
    private val displayMetrics = DisplayMetrics()
    /**
     * Subtracted from the pop-up's side margin so the pop-up edge sits this far past the
     * rectangle's centre, where the inset pointer arrow is meant to land.
     */
    private val hintPointerPaddingPx = context.convertDpToPx(30f).toInt()
    private val additionalOffsetPx = context.convertDpToPx(20f).toInt()
    /**
     * Written only by `TransparentShapeView.setTransparentShape`; `displayHint` reads it for
     * margins, so the shape must be set before that maths runs.
     */
    private lateinit var transparentShape: Rect
    /**
     * Set only by `initTabs`; the deferred overlap check in `displayHint` returns early while they
     * are uninitialised.
     */
    private lateinit var tabLayoutParams: LayoutParams
    private lateinit var tabLayoutPosition: TabsPosition
    private val backgroundView: TransparentShapeView
    private val tabs: TabLayout
    val closeHintsButton: ImageView
    private val hintPopUp: View
    private val hintPopUpLayoutParams: LayoutParams

    init {
        // The context must be an Activity, otherwise this cast throws; the window, window manager
        // and Glide call all depend on it.
        val activity = context as Activity
        // Clears the highlighted area out of the faded background
        shapePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        // A software layer makes the CLEAR transfer mode erase pixels inside this view's own
        // layer, so the cut-out shows the screen beneath instead of an opaque patch.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        backgroundView = TransparentShapeView(context)
        // The tabs only act as a step indicator: they have no selection listeners and no
        // indicator, and they are selected from code in `displayHint`.
        tabs = TabLayout(context).apply {
            clearOnTabSelectedListeners()
            setSelectedTabIndicator(null)
            tabGravity = TabLayout.GRAVITY_CENTER
            setBackgroundColor(ResourcesCompat.getColor(resources, R.color.transparent, null))
            id = View.generateViewId()
        }
        closeHintsButton = AppCompatImageView(context).apply {
            val rect = Rect()
            val window = activity.window
            // The top of the visible display frame is below the status bar, so the button is
            // pushed down past it.
            window.decorView.getWindowVisibleDisplayFrame(rect)
            layoutParams = LayoutParams(
                context.convertDpToPx(32f).toInt(),
                context.convertDpToPx(32f).toInt()
            ).apply {
                // The top margin is that frame top plus 10 dp (half of the 20 dp offset), and the
                // end margin is 20 dp.
                setMargins(0, rect.top + additionalOffsetPx / 2, additionalOffsetPx, 0)
                gravity = Gravity.END
            }
            id = View.generateViewId()
            Glide.with(activity).load(R.drawable.ic_close).into(this)
        }

        val windowManager = activity.windowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        // The pop-up is two-thirds of the screen width; for example, 1080 px wide gives 720 px.
        hintPopUpLayoutParams = LayoutParams(
            (displayMetrics.widthPixels / 1.5).toInt(),
            LayoutParams.WRAP_CONTENT
        ).apply {
            setMargins(0, 0, 0, 0)
        }
        // The pop-up is inflated without a parent, so its layout params are set by hand and it is
        // only attached in `displayHint`.
        hintPopUp = layoutInflater.inflate(R.layout.layout_bill_hint, null).apply {
            layoutParams = hintPopUpLayoutParams
            id = View.generateViewId()
        }

        // Children added first are drawn first, so the faded background sits under the close
        // button, tabs and pop-up.
        addView(backgroundView)
        addView(closeHintsButton)
    }

    enum class TabsPosition {
        TOP, MIDDLE, BOTTOM
    }

    /**
     * Adds `size` tabs (none if `size` is under 1) and attaches the tab row. Calling it a second
     * time would add the same view again, which throws because the tabs already have a parent.
     */
    fun initTabs(size: Int, position: TabsPosition) {
        // The tab views live in the TabLayout's first child, a LinearLayout, and each newly added
        // tab is that strip's last child.
        val tabStrip = tabs.getChildAt(0) as LinearLayout
        for (i in 1..size) {
            tabs.addTab(tabs.newTab())
            tabStrip.getChildAt(tabStrip.childCount - 1)?.background =
                ResourcesCompat.getDrawable(resources, R.drawable.help_tab_progress, null)
            // Every tap on a tab goes to the overlay's `onTouchEvent` and is then consumed, so
            // tapping never changes the selected tab.
            tabStrip.getChildAt(tabStrip.childCount - 1)?.setOnTouchListener(object :
                View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    this@HintOverlayLayout.onTouchEvent(event)
                    return true
                }
            })
        }
        // The position and params are kept so the overlap check can restore the tabs to this place
        // later.
        tabLayoutPosition = position
        when (position) {
            TabsPosition.TOP -> {
                tabLayoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                    setMargins(0, context.convertDpToPx(100f).toInt(), 0, 0)
                }
                tabs.layoutParams = tabLayoutParams
            }
            TabsPosition.MIDDLE -> {
                tabLayoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.CENTER
                }
                tabs.layoutParams = tabLayoutParams
            }
            TabsPosition.BOTTOM -> {
                tabLayoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                    setMargins(0, 0, 0, context.convertDpToPx(100f).toInt())
                }
                tabs.layoutParams = tabLayoutParams
            }
        }
        addView(tabs)
    }

    /**
     * `position` is a tab index; if there is no tab at that index, `getTabAt` gives null and
     * nothing is selected.
     */
    fun displayHint(hintParams: HintsHelper.HintParams, position: Int) {
        // Removes the previous hint's pop-up, so adding it again at the end does not fail because
        // it already has a parent.
        removeView(hintPopUp)
        tabs.getTabAt(position)?.select()
        // This must come before the margin maths below, which reads the shape this call stores.
        backgroundView.setTransparentShape(hintParams.transparentShape)
        val text = hintPopUp.findViewById<AppCompatTextView>(R.id.billHintText)
        text.text = hintParams.text
        val rootView = (context as Activity).window.decorView
            .findViewById<ViewGroup>(android.R.id.content)
        val topMargin: Int
        val bottomMargin: Int
        // With the offset flag set, the margin is a fixed 20 dp. Otherwise it is the rectangle's
        // centre x, measured from the root's right edge for RIGHT. For example, left 100 and right
        // 300 give a centre of 200; with RIGHT and a root right edge of 1080, the margin is 880.
        val horizontalMargin =
            if (hintParams.isAdditionalOffsetRequired) additionalOffsetPx
            else if (hintParams.pointerPosition == HintsHelper.HintParams.PointerPosition.RIGHT) rootView.right - (transparentShape.left + transparentShape.right) / 2
            else (transparentShape.left + transparentShape.right) / 2
        val pointer: AppCompatImageView
        when (hintParams.position) {
            HintsHelper.HintParams.HintPosition.TOP -> {
                topMargin = 0
                // Gravity is BOTTOM, so this margin lifts the pop-up's bottom edge to the
                // rectangle's top; a root bottom of 2000 and a shape top of 1500 give 500.
                bottomMargin = rootView.bottom - transparentShape.top
                hintPopUpLayoutParams.gravity = Gravity.BOTTOM
                hintPopUp.findViewById<AppCompatImageView>(R.id.billHintTopPointer).visibility =
                    View.GONE
                hintPopUp.findViewById<AppCompatImageView>(R.id.billHintBottomPointer).visibility =
                    View.VISIBLE
                pointer = hintPopUp.findViewById<AppCompatImageView>(R.id.billHintBottomPointer)
            }
            HintsHelper.HintParams.HintPosition.BOTTOM -> {
                // Gravity is TOP, so the pop-up starts at the rectangle's bottom edge.
                topMargin = transparentShape.bottom
                bottomMargin = 0
                hintPopUpLayoutParams.gravity = Gravity.TOP
                hintPopUp.findViewById<AppCompatImageView>(R.id.billHintBottomPointer).visibility =
                    View.GONE
                hintPopUp.findViewById<AppCompatImageView>(R.id.billHintTopPointer).visibility =
                    View.VISIBLE
                pointer = hintPopUp.findViewById<AppCompatImageView>(R.id.billHintTopPointer)
            }
        }
        // The pointer arrow is 10 dp tall, and its gravity below matches the side the pop-up is
        // aligned to.
        val pointerLayoutParams =
            LayoutParams(LayoutParams.WRAP_CONTENT, context.convertDpToPx(10f).toInt())
        val leftMargin: Int
        val rightMargin: Int
        when (hintParams.pointerPosition) {
            HintsHelper.HintParams.PointerPosition.LEFT -> {
                leftMargin =
                    if (hintParams.isAdditionalOffsetRequired) horizontalMargin
                    else horizontalMargin - hintPointerPaddingPx
                rightMargin = 0
                // These lines OR the horizontal gravity into the vertical gravity set by the
                // previous `when`, so that block has to run first.
                hintPopUpLayoutParams.gravity = hintPopUpLayoutParams.gravity or Gravity.LEFT
                pointerLayoutParams.gravity = Gravity.LEFT
            }
            HintsHelper.HintParams.PointerPosition.CENTER -> {
                leftMargin = 0
                rightMargin = 0
                hintPopUpLayoutParams.gravity = hintPopUpLayoutParams.gravity or Gravity.CENTER
                pointerLayoutParams.gravity = Gravity.CENTER
            }
            HintsHelper.HintParams.PointerPosition.RIGHT -> {
                leftMargin = 0
                rightMargin =
                    if (hintParams.isAdditionalOffsetRequired) horizontalMargin
                    else horizontalMargin - hintPointerPaddingPx
                hintPopUpLayoutParams.gravity = hintPopUpLayoutParams.gravity or Gravity.RIGHT
                pointerLayoutParams.gravity = Gravity.RIGHT
            }
        }
        hintPopUpLayoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin)
        Log.d(TAG, "pop up layout params: ${hintPopUpLayoutParams.joinToString()}")

        pointer.layoutParams = pointerLayoutParams
        hintPopUp.layoutParams = hintPopUpLayoutParams

        // Once the pop up is measured, move the tabs away if they overlap it
        hintPopUp.post {
            if (!::tabLayoutPosition.isInitialized || !::tabLayoutParams.isInitialized) return@post
            Log.d(TAG, "checking tab layout")
            // This is the pop-up's vertical pixel span. For example, with TOP, a shape top of 1500
            // and a height of 300, the span is 1200..1500.
            val popUpRange: IntRange = when (hintParams.position) {
                HintsHelper.HintParams.HintPosition.TOP -> IntRange(
                    (hintParams.transparentShape.top - hintPopUp.height),
                    hintParams.transparentShape.top
                )
                HintsHelper.HintParams.HintPosition.BOTTOM -> IntRange(
                    hintParams.transparentShape.bottom,
                    hintParams.transparentShape.bottom + hintPopUp.height
                )
            }
            Log.d(TAG, "range: $popUpRange, pop up height: ${hintPopUp.height}")
            Log.d(TAG, "tab top margin: ${tabLayoutParams.topMargin}")
            Log.d(TAG, "tab bottom margin: ${tabLayoutParams.bottomMargin}")
            // The top margin is taken as the tabs' top y, and the bottom margin is turned into a y
            // from the root's bottom. MIDDLE tabs have no margins: they are centred in this layout.
            val tabsTop = if (tabLayoutPosition == TabsPosition.MIDDLE) (height - tabs.height) / 2 else tabLayoutParams.topMargin
            val tabsBottom = if (tabLayoutPosition == TabsPosition.MIDDLE) tabsTop + tabs.height else rootView.bottom - tabLayoutParams.bottomMargin
            if (!popUpRange.contains(tabsTop) && !popUpRange.contains(tabsBottom)) {
                Log.d(TAG, "tab not in range")
                removeView(tabs)
                // Puts back the params from `initTabs`, undoing a move made for an earlier hint.
                tabs.layoutParams = tabLayoutParams
                addView(tabs)
            } else {
                Log.d(TAG, "tab in range")
                removeView(tabs)
                // The new params use top gravity, so each top margin below is an absolute y from
                // the top of this layout.
                val newTabsLayoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                }
                when (tabLayoutPosition) {
                    // TOP and MIDDLE tabs move below the rectangle, and below the pop-up too when
                    // the pop-up is under it. For example, a shape bottom of 800, a 60 px offset
                    // and a 300 px pop-up give 1160.
                    TabsPosition.TOP, TabsPosition.MIDDLE -> {
                        if (hintParams.position == HintsHelper.HintParams.HintPosition.TOP)
                            newTabsLayoutParams.setMargins(
                                0,
                                hintParams.transparentShape.bottom + additionalOffsetPx,
                                0,
                                0
                            )
                        else newTabsLayoutParams.setMargins(
                            0,
                            hintParams.transparentShape.bottom + additionalOffsetPx + hintPopUp.height,
                            0,
                            0
                        )
                    }
                    // BOTTOM tabs move above the rectangle, and above the pop-up too when the
                    // pop-up sits on top.
                    TabsPosition.BOTTOM -> {
                        Log.d(TAG, "tabs position bottom")
                        if (hintParams.position == HintsHelper.HintParams.HintPosition.TOP) {
                            Log.d(TAG, "pop up position top")
                            newTabsLayoutParams.setMargins(
                                0,
                                hintParams.transparentShape.top - hintPopUp.height - additionalOffsetPx - tabs.height,
                                0,
                                0
                            )
                        } else {
                            Log.d(TAG, "pop up position bottom")
                            newTabsLayoutParams.setMargins(
                                0,
                                hintParams.transparentShape.top - additionalOffsetPx - tabs.height,
                                0,
                                0
                            )
                        }
                    }
                }
                tabs.layoutParams = newTabsLayoutParams
                addView(tabs)
            }
        }
        // Added last, the pop-up draws above the tabs and the background.
        addView(hintPopUp)
    }

    /**
     * ACTION_DOWN is consumed so the matching ACTION_UP arrives and fires `performClick`, which
     * runs any click listener set on the overlay. Other actions return false. A null event throws.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event!!.action) {
            MotionEvent.ACTION_DOWN -> return true
            MotionEvent.ACTION_UP -> performClick()
            else -> return false
        }
        return true
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    /**
     * An inner class so it can draw with the outer paints and store into the outer
     * `transparentShape`.
     */
    private inner class TransparentShapeView(context: Context) : View(context) {
        init {
            id = View.generateViewId()
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }

        fun setTransparentShape(shape: Rect) {
            transparentShape = shape
            // Schedules a redraw so the new cut-out appears on the next frame.
            postInvalidate()
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            // Each draw fills the whole canvas with the faded colour and then clears the
            // rectangle; before the first hint only the fill is drawn.
            backgroundPaint.color = ResourcesCompat.getColor(resources, R.color.colorBlackFaded, null)
            backgroundPaint.style = Paint.Style.FILL
            canvas?.drawPaint(backgroundPaint)
            if (!::transparentShape.isInitialized) return
            canvas?.drawRect(transparentShape, shapePaint)
        }
    }

    /**
     * Formats the four margins for the debug log in `displayHint`.
     */
    private fun LayoutParams.joinToString():String {
        return "top: $topMargin, bottom: $bottomMargin, left: $leftMargin, right: $rightMargin"
    }

    companion object {
        private const val TAG = "HintOverlayLayout"
    }
}
