/*
 * Draws a circle split into three gradient-filled wedges (bottom, left and right), paints an
 * inflated icon-and-title view inside each, and sends a tap on a wedge to the listener set for it.
 * onLayout or setViewParams fixes the oval and a small inner equilateral triangle whose vertices
 * are the wedges' apexes. onDraw then builds each wedge path from that state, draws the wedge and
 * its content, and stores the filled path as that wedge's click region. onTouchEvent reads those
 * regions, so a wedge responds only after it has been drawn at least once. A wedge is drawn only
 * once its paint has a shader, which the matching set…Content call assigns in a posted message.
 */
package com.briveto.qrpay.utils.views

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.briveto.qrpay.R

import kotlin.math.cos
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

@Suppress("DEPRECATION")
class SegmentedCircleButton : View {

    companion object {
        private const val TAG = "SegmentedCircleButton"
        /**
         * Trims each wedge's arc at both ends, so with sweepAngle 120 each arc spans 114° and
         * neighbouring wedges are separated by a 6° gap. It also sets the 6° spacing used to size
         * the inner triangle.
         */
        private const val angleDiff = 3.0f
        private const val sweepAngle = 240.0f / 2.0f
    }

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val bottomPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val leftPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rightPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    //region segment sections
    private enum class StartAngles(val angle: Float) {
        // Canvas angles start at 3 o'clock and grow clockwise because y points down. So the bottom
        // wedge covers 30° to 150°, the left 150° to 270°, and the right 270° to 390°, which ends
        // back at 30°.
        BottomButton(30.0f),
        LeftButton(150.0f),
        RightButton(270.0f)
    }
    //endregion

    private val oval = RectF(0.0f, 0.0f, 0.0f, 0.0f)

    /**
     * Side of the square the oval is fitted into before the 1/8 inset. The gradients use half of
     * it, which reaches past the drawn arc, whose radius is 3/8 of it.
     */
    private var circleWidth = 0
    private var viewHeight = 0

    /**
     * Circumradius of the inner triangle. calculateInnerTriangleCoords writes it as a side effect,
     * and drawSegment uses it to pull the content boxes' outer edges inwards.
     */
    private var centerPointOffset = 0f
    private var triangleCoords: TriangleCoords? = null

    /**
     * Each region stays empty until its wedge is drawn; an empty Region contains no point, so taps
     * before then fire nothing.
     */
    private val bottomClickRegion = Region()
    private val leftClickRegion = Region()
    private val rightClickRegion = Region()

    private val bottomView: View
    private val leftView: View
    private val rightView: View

    private var bottomButtonAction: (() -> Unit)? = null
    private var rightButtonAction: (() -> Unit)? = null
    private var leftButtonAction: (() -> Unit)? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

        backgroundPaint.color = Color.BLACK
        backgroundPaint.style = Paint.Style.FILL

        bottomPaint.style = Paint.Style.FILL
        leftPaint.style = Paint.Style.FILL
        rightPaint.style = Paint.Style.FILL

        // The three views come from the same layout, so each has its own segmentIcon and
        // segmentTitle. They are not children of this view; drawSegment measures, lays out and
        // draws them by hand.
        bottomView = layoutInflater.inflate(R.layout.layout_segment_button_content, null)
        bottomView.layoutParams = FrameLayout.LayoutParams(convertDpToPx(context, 80f).toInt(), FrameLayout.LayoutParams.WRAP_CONTENT)
        leftView = layoutInflater.inflate(R.layout.layout_segment_button_content, null)
        leftView.layoutParams = FrameLayout.LayoutParams(convertDpToPx(context, 80f).toInt(), FrameLayout.LayoutParams.WRAP_CONTENT)
        rightView = layoutInflater.inflate(R.layout.layout_segment_button_content, null)
        rightView.layoutParams = FrameLayout.LayoutParams(convertDpToPx(context, 80f).toInt(), FrameLayout.LayoutParams.WRAP_CONTENT)
    }


    /**
     * Measuring component
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        circleWidth = min(this.width, this.height)
        viewHeight = this.height

        oval.left = (this.width / 2 - (circleWidth / 2)).toFloat()
        oval.right = (this.width / 2 + (circleWidth / 2)).toFloat()

        oval.top = (viewHeight / 2 - (circleWidth / 2)).toFloat()
        oval.bottom = (viewHeight / 2 + (circleWidth / 2)).toFloat()

        // The circle fits the smaller side. For example, an 800×1000 view gives circleWidth 800
        // and oval (0,100,800,900); insetting by 100 on every side gives (100,200,700,800), with
        // radius 300 and centre (400,500).
        oval.inset(circleWidth / 8f, circleWidth / 8f)

        //TODO: Triangle calc
        val trianglePointsAngle1 = 0.0;
        // Two points on the oval 6° apart; the chord between them becomes the triangle side. With
        // radius 300, a = 2·300·sin 3° ≈ 31.4 and h ≈ 18.1, so the apexes sit about 18 px from the
        // centre.
        val trianglePointsAngle2 = angleDiff * 2.0;

        triangleCoords = calculateInnerTriangleCoords(
            oval.centerX(),
            oval.centerY(),
            (oval.width() / 2.0f * cos(Math.toRadians(trianglePointsAngle1))).toFloat() + oval.centerX(),
            (oval.width() / 2.0f * sin(Math.toRadians(trianglePointsAngle1))).toFloat() + oval.centerY(),
            (oval.width() / 2.0f * cos(Math.toRadians(trianglePointsAngle2))).toFloat() + oval.centerX(),
            oval.width() / 2.0f * sin(Math.toRadians(trianglePointsAngle2)).toFloat() + oval.centerY()
        )
    }

    /**
     * Places the oval from outside sizes rather than the view's own. It is centred horizontally on
     * the window's visible display frame and vertically at viewHeight/2, moved down by the theme's
     * action bar height (0 if the theme has none). The next onLayout recomputes circleWidth,
     * viewHeight, the oval and the triangle from the view's size and replaces these values.
     */
    fun setViewParams(viewHeight: Int, circleWidth: Int) {
        this.viewHeight = viewHeight
        this.circleWidth = circleWidth

        val tv = TypedValue()
        val actionBarHeight = if (context.theme.resolveAttribute(android.R.attr.actionBarSize, tv, true))
            TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
        else
            0

        val rectangle = Rect()
        // The context must be an Activity, or this cast throws ClassCastException.
        val window = (context as Activity).window
        window.decorView.getWindowVisibleDisplayFrame(rectangle);

        oval.left =  (rectangle.width() / 2 - (circleWidth / 2)).toFloat()
        oval.right = (rectangle.width() / 2 + (circleWidth / 2)).toFloat()

        oval.top = (viewHeight / 2 - (circleWidth / 2) + actionBarHeight).toFloat()
        oval.bottom = (viewHeight / 2 + (circleWidth / 2) + actionBarHeight).toFloat()

        oval.inset(this.circleWidth / 8f, this.circleWidth / 8f)

        //TODO: Triangle calc
        val trianglePointsAngle1 = 0.0;
        val trianglePointsAngle2 = angleDiff * 2.0;

        triangleCoords = calculateInnerTriangleCoords(
            oval.centerX(),
            oval.centerY(),
            (oval.width() / 2.0f * cos(Math.toRadians(trianglePointsAngle1))).toFloat() + oval.centerX(),
            (oval.width() / 2.0f * sin(Math.toRadians(trianglePointsAngle1))).toFloat() + oval.centerY(),
            (oval.width() / 2.0f * cos(Math.toRadians(trianglePointsAngle2))).toFloat() + oval.centerX(),
            oval.width() / 2.0f * sin(Math.toRadians(trianglePointsAngle2)).toFloat() + oval.centerY()
        )

        // Requests a redraw so onDraw rebuilds the wedges and click regions from the new oval.
        postInvalidate()
    }

    /**
     * The action runs on ACTION_DOWN inside the wedge's click region; setting a new one replaces
     * the previous one.
     */
    fun setBottomButtonClickListener(action: () -> Unit) {
        bottomButtonAction = action
    }

    fun setLeftButtonClickListener(action: () -> Unit) {
        leftButtonAction = action
    }

    fun setRightButtonClickListener(action: () -> Unit) {
        rightButtonAction = action
    }

    /**
     * The gradient needs at least two colours, and colorPositionsList must be as long as
     * colorList, or LinearGradient throws IllegalArgumentException. Until the posted shader is
     * set, the bottom wedge is neither drawn nor clickable.
     */
    fun setBottomButtonContent(
        icon: Drawable?,
        text: String,
        colorList: List<Int>,
        colorPositionsList: List<Float>
    ) {
        bottomView.findViewById<AppCompatImageView>(R.id.segmentIcon).setImageDrawable(icon)
        bottomView.findViewById<AppCompatTextView>(R.id.segmentTitle).setText(text)

        // Built in a posted message, so the gradient uses width, height and circleWidth as they
        // stand when the message runs, not at call time. The canvas is the view's own, so the
        // centre is half its size, whatever its position in the parent.
        post {
            Log.d(
                TAG,
                "left: $left, right: $right, top: $top, bottom: $bottom"
            )
            // Vertical gradient from the view's centre down by half of circleWidth. With CLAMP,
            // points above the centre take the first colour and points past the end take the last.
            bottomPaint.shader = LinearGradient(
                (width / 2).toFloat(),
                (height / 2).toFloat(),
                (width / 2).toFloat(),
                (height / 2 + circleWidth / 2).toFloat(),
                colorList.toIntArray(),
                colorPositionsList.toFloatArray(),
                Shader.TileMode.CLAMP
            )
            postInvalidate()
        }
    }

    fun setLeftButtonContent(
        icon: Drawable?,
        text: String,
        colorList: List<Int>,
        colorPositionsList: List<Float>
    ) {
        leftView.findViewById<AppCompatImageView>(R.id.segmentIcon).setImageDrawable(icon)
        leftView.findViewById<AppCompatTextView>(R.id.segmentTitle).setText(text)

        post {
            // Unlike the bottom wedge, this gradient spans the full circleWidth from top to
            // bottom, and REPEAT restarts it past either end.
            leftPaint.shader = LinearGradient(
                (width / 2).toFloat(),
                (height / 2 - circleWidth / 2).toFloat(),
                (width / 2).toFloat(),
                (height / 2 + circleWidth / 2).toFloat(),
                colorList.toIntArray(),
                colorPositionsList.toFloatArray(),
                Shader.TileMode.REPEAT
            )
            postInvalidate()
        }
    }

    fun setRightButtonContent(
        icon: Drawable?,
        text: String,
        colorList: List<Int>,
        colorPositionsList: List<Float>
    ) {
        rightView.findViewById<AppCompatImageView>(R.id.segmentIcon).setImageDrawable(icon)
        rightView.findViewById<AppCompatTextView>(R.id.segmentTitle).setText(text)

        post {
            // Same geometry and tile mode as the left wedge, so the two differ only in the colours
            // and positions passed in.
            rightPaint.shader = LinearGradient(
                (width / 2).toFloat(),
                (height / 2 - circleWidth / 2).toFloat(),
                (width / 2).toFloat(),
                (height / 2 + circleWidth / 2).toFloat(),
                colorList.toIntArray(),
                colorPositionsList.toFloatArray(),
                Shader.TileMode.REPEAT
            )
            postInvalidate()
        }
    }

    /**
     * Builds one wedge from its triangle apex and start angle, fills it, paints contentView
     * centred in an 80 dp square inside it, and replaces clickRegion with the filled area. It does
     * nothing while paint has no shader, so the region keeps its last value, which is empty before
     * the first draw.
     */
    private fun drawSegment(
        canvas: Canvas?,
        startAngles: StartAngles,
        linesStartPoint: PointF,
        paint: Paint,
        contentView: View,
        clickRegion: Region
    ) {
        if (paint.shader != null) {
            val segmentPath = Path()

            val startAngle = Math.toRadians(startAngles.angle.toDouble())
            val endAngle = Math.toRadians(startAngles.angle.toDouble() + sweepAngle)

            segmentPath.moveTo(
                linesStartPoint.x,
                linesStartPoint.y
            )

            // These values are offsets from the oval's centre along the radius at the wedge's
            // start and end angles; the content box below adds centerX and centerY to them. For
            // the bottom wedge with radius 300, start is (259.8, 150) and end is (−259.8, 150).
            val lineStartX =
                oval.width() / 2 * cos(startAngle)
            val lineStartY =
                oval.width() / 2 * sin(startAngle)

            segmentPath.lineTo(
                lineStartX.toFloat(),
                lineStartY.toFloat()
            )

            segmentPath.moveTo(
                linesStartPoint.x,
                linesStartPoint.y
            )

            val lineEndX =
                oval.width() / 2 * cos(endAngle)
            val lineEndY =
                oval.width() / 2 * sin(endAngle)

            segmentPath.lineTo(
                lineEndX.toFloat(),
                lineEndY.toFloat()
            )

            // This contour is the one that gives the fill its area. arcTo without forceMoveTo
            // joins the apex to the arc start with a straight line, and filling closes the arc end
            // back to the apex. The result is a wedge from the apex over 114° of arc.
            segmentPath.moveTo(
                linesStartPoint.x,
                linesStartPoint.y
            )

            segmentPath.arcTo(
                oval,
                startAngles.angle + angleDiff,
                sweepAngle - angleDiff * 2
            )

            canvas?.drawPath(segmentPath, paint)

            // A box between the apex and the arc, worked out per wedge; the content is centred on
            // it. For the bottom wedge with centre (400,500), r 300 and h 18.1, it is left 140.2,
            // top 518.1, right 659.8 and bottom 518.1+300−18.1 = 800, centred at (400, 659.1).
            val contentRect = when (startAngles) {
                StartAngles.BottomButton -> {
                    RectF(
                        oval.centerX() + lineEndX.toFloat(),
                        linesStartPoint.y,
                        oval.centerX() + lineStartX.toFloat(),
                        (linesStartPoint.y + oval.width() / 2) - (centerPointOffset)
                    )
                }
                StartAngles.LeftButton -> {
                    RectF(
                        linesStartPoint.x - oval.width() / 2 + (centerPointOffset),
                        linesStartPoint.y - oval.width() / 2 + (centerPointOffset),
                        linesStartPoint.x,
                        oval.centerY() + lineStartY.toFloat()
                    )
                }
                StartAngles.RightButton -> {
                    RectF(
                        linesStartPoint.x,
                        linesStartPoint.y - oval.width() / 2 + (centerPointOffset),
                        linesStartPoint.x + oval.width() / 2 - (centerPointOffset),
                        oval.centerY() + lineEndY.toFloat()
                    )
                }
            }

            // A square 80 dp wide around the box centre, for example 160 px at density 2.
            val destRect = RectF(
                contentRect.centerX() - convertDpToPx(context, 40f),
                contentRect.centerY() - convertDpToPx(context, 40f),
                contentRect.centerX() + convertDpToPx(context, 40f),
                contentRect.centerY() + convertDpToPx(context, 40f)
            )

            // Measure specs with EXACTLY force the content to this square whatever its own layout
            // params say.
            contentView.measure(
                MeasureSpec.makeMeasureSpec(destRect.width().toInt(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(destRect.height().toInt(), MeasureSpec.EXACTLY)
            )

            // The content is laid out at its own origin and drawn on a translated canvas, since no
            // parent positions it. save and restore keep the translation from carrying into the
            // later wedges.
            contentView.layout(
                0,
                0,
                destRect.width().toInt(),
                destRect.height().toInt()
            )

            canvas?.save()
            canvas?.translate(destRect.left, destRect.top)
            contentView.draw(canvas)
            canvas?.restore()

            val rect = Rect()

            oval.roundOut(rect)

            // setPath turns the filled wedge into a pixel region clipped to the oval's bounds,
            // rounded out to whole pixels, so hits are limited to those bounds.
            clickRegion.setPath(segmentPath, Region(rect))
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Fills the whole canvas black, over anything drawn by super.onDraw, before the wedges are
        // drawn.
        canvas?.drawPaint(backgroundPaint)

        // Only the black fill shows until onLayout or setViewParams has produced triangleCoords.
        // Wedges are drawn bottom, left, right, so a later one paints over an earlier one where
        // they overlap.
        triangleCoords?.let {
            drawSegment(
                canvas,
                StartAngles.BottomButton,
                it.bottomPoint,
                bottomPaint,
                bottomView,
                bottomClickRegion
            )
            drawSegment(
                canvas,
                StartAngles.LeftButton,
                it.leftPoint,
                leftPaint,
                leftView,
                leftClickRegion
            )
            drawSegment(
                canvas,
                StartAngles.RightButton,
                it.rightPoint,
                rightPaint,
                rightView,
                rightClickRegion
            )
        }
    }

    /**
     * performClick runs for every event, whatever its action. Only ACTION_DOWN is tested against
     * the regions, and each region is checked on its own, so a point inside two overlapping
     * regions fires both actions. The return value is whatever super.onTouchEvent gives.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        performClick()

        event?.let {
            if (it.action == MotionEvent.ACTION_DOWN) {
                val point = Point()
                // Coordinates are cut to whole pixels because Region.contains takes ints.
                point.x = it.x.toInt()
                point.y = it.y.toInt()

                if (bottomClickRegion.contains(point.x, point.y)) {
                    bottomButtonAction?.invoke()
                }

                if (leftClickRegion.contains(point.x, point.y)) {
                    leftButtonAction?.invoke()
                }

                if (rightClickRegion.contains(point.x, point.y)) {
                    rightButtonAction?.invoke()
                }
            }
        }

        return super.onTouchEvent(event)
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    /**
     * Apexes of the three wedges: bottomPoint lies straight below the oval centre, and the other
     * two lie above it, to the left and right.
     */
    private class TriangleCoords(
        val bottomPoint: PointF,
        val leftPoint: PointF,
        val rightPoint: PointF
    )

    /**
     * Takes the distance between the two given points as side a of an equilateral triangle centred
     * on (centerX, centerY), with one vertex straight down. Its circumradius is h = √3·a/3. Each
     * vertex is h from the centre; for (±a/2, −h/2) the distance is √(a²/4 + h²/4) = √(a²/3) = h.
     */
    private fun calculateInnerTriangleCoords(
        centerX: Float,
        centerY: Float,
        firstAnglePointX: Float,
        firstAnglePointY: Float,
        secondAnglePointX: Float,
        secondAnglePointY: Float
    ): TriangleCoords {
        // Find the side length of the triangle
        val a =
            sqrt((firstAnglePointX - secondAnglePointX).pow(2) + (firstAnglePointY - secondAnglePointY).pow(2))

        // Find the circumradius of the equilateral triangle
        val h = sqrt(3.0f) * a / 3

        centerPointOffset = h

        // Find the coordinates of the three points on the inner circle
        val x1 = centerX
        val y1 = centerY + h
        val point1 = PointF(x1, y1)

        val x2 = centerX - a / 2
        val y2 = centerY - h / 2
        val point2 = PointF(x2, y2)

        val x3 = centerX + a / 2
        val y3 = centerY - h / 2
        val point3 = PointF(x3, y3)

        return TriangleCoords(point1, point2, point3)
    }

    /**
     * Scales by display density; for example, 40 dp becomes 120 px at density 3.
     */
    private fun convertDpToPx(context: Context, dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.resources.displayMetrics
        )
    }
}
