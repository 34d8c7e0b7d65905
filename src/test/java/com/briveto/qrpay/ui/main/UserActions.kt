package com.briveto.qrpay.ui.main

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.briveto.qrpay.ui.AppRunner
import com.briveto.qrpay.ui.AppRunner.Companion.serverCall
import com.google.gson.JsonParser
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowView
import org.robolectric.util.ReflectionHelpers
import java.io.File

/** What a user does with a finger, and what happens on the stand-in server outside the app. */
object UserActions {

    /** Drags a finger across the view from one point to another (view coordinates), then lifts it. */
    fun AppRunner.drag(view: View, fromX: Float, fromY: Float, toX: Float, toY: Float, steps: Int = 10, hold: Boolean = false) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val root = activity.window.decorView
        val start = SystemClock.uptimeMillis()
        fun send(action: Int, x: Float, y: Float, time: Long) {
            val event = MotionEvent.obtain(start, time, action, at[0] + x, at[1] + y, 0)
            root.dispatchTouchEvent(event)
            event.recycle()
        }
        send(MotionEvent.ACTION_DOWN, fromX, fromY, start)
        for (i in 1..steps) {
            send(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / steps, fromY + (toY - fromY) * i / steps, start + i * 10L)
        }
        // held still before lifting, the finger flings nothing
        val end = start + steps * 10L + if (hold) 500 else 0
        if (hold) send(MotionEvent.ACTION_MOVE, toX, toY, end)
        send(MotionEvent.ACTION_UP, toX, toY, end + 10)
        idle()
    }

    /**
     * Pulls the screen down from near its top, as to refresh it. The spinner's view animation moves
     * on only as the screen is drawn, so the screen is drawn at each step while it settles, as the
     * display would (Robolectric otherwise runs view animations without their views).
     */
    fun AppRunner.pullDown(view: View) {
        ShadowView.setUseRealViewAnimations(true)
        try {
            drag(view, view.width / 2f, view.height * 0.1f, view.width / 2f, view.height * 0.9f)
            val root = activity.window.decorView
            val frame = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            repeat(20) {
                ReflectionHelpers.setField(ReflectionHelpers.getField<Any>(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis())
                root.draw(Canvas(frame))
                idle()
            }
        } finally {
            ShadowView.setUseRealViewAnimations(false)
        }
    }

    /** Saves a picture of the screen with the dialogs and sheets that show over it, as a user sees it. */
    fun AppRunner.saveScreen(name: String): File {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { dialog ->
            val window = dialog.window!!.decorView
            canvas.save()
            canvas.translate((root.width - window.width) / 2f, (root.height - window.height) / 2f)
            window.draw(canvas)
            canvas.restore()
        }
        return File("target/$name.png").also { file -> file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }

    /** A swipe across the middle of the view, a quick flick or a slow drag: to the left shows what comes next. */
    fun AppRunner.swipeLeft(view: View, flick: Boolean = true) =
        drag(view, view.width * 0.9f, view.height / 2f, view.width * 0.1f, view.height / 2f, steps = 4, hold = !flick)

    /** A tap at the view's centre. */
    fun AppRunner.tap(view: View) = drag(view, view.width / 2f, view.height / 2f, view.width / 2f, view.height / 2f, steps = 1)

    /** The session token that the app keeps for its signed-in user. */
    fun AppRunner.sessionToken(): String =
        activity.getSharedPreferences("QR_PAY_PREFERENCES", Context.MODE_PRIVATE).getString("AUTH_TOKEN", "")!!

    /** Pays a home internet bill from a card, the way any of the user's devices would; it shows in the history. */
    fun payInternet(token: String, amount: Int = 1500) {
        val body = JsonParser.parseString(
            """{"authToken":"$token","lang":"uk","service_id":"102","point":"2","amount":"$amount",
               "fields":{"account":"1234567"},
               "billing":{"card_number":"4111111111111111","expiry_date":"12/30","cvv":"123"}}"""
        ).asJsonObject
        val reply = serverCall("transaction/create", body)
        check(reply["error"].asJsonObject["code"].asInt == 0) { "payment refused: $reply" }
    }
}
