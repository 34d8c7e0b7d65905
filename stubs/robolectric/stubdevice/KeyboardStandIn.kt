// Stand-in for the soft keyboard under Robolectric, whose input method manager only notes whether
// it was asked to show: shown (showSoftInput, as a tap on a text field asks), it covers the bottom
// KEYBOARD_DP of the screen, so the window's visible display frame (View.getWindowVisibleDisplayFrame,
// which Robolectric takes from Display.getRectSize) is that much shorter and the window lays out
// again; hidden (hideSoftInputFromWindow), the frame is whole again and the window lays out again.
package stubdevice

import android.graphics.Rect
import android.os.IBinder
import android.os.ResultReceiver
import android.view.Display
import android.view.View
import android.view.inputmethod.InputMethodManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowInputMethodManager
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import java.lang.ref.WeakReference

@Implements(InputMethodManager::class)
class KeyboardStandIn : ShadowInputMethodManager() {

    @Implementation
    override fun showSoftInput(view: View, flags: Int, resultReceiver: ResultReceiver?): Boolean {
        val shown = super.showSoftInput(view, flags, resultReceiver)
        window = WeakReference(view.rootView)
        view.rootView.requestLayout()
        return shown
    }

    @Implementation
    override fun hideSoftInputFromWindow(windowToken: IBinder?, flags: Int, resultReceiver: ResultReceiver?): Boolean {
        val hidden = super.hideSoftInputFromWindow(windowToken, flags, resultReceiver)
        window?.get()?.requestLayout()
        return hidden
    }

    companion object {
        /** The keyboard's height. */
        const val KEYBOARD_DP = 260

        /** The window that the keyboard last showed over. */
        private var window: WeakReference<View>? = null

        fun isShown(): Boolean {
            val manager = RuntimeEnvironment.getApplication().getSystemService(InputMethodManager::class.java)
            return Shadow.extract<ShadowInputMethodManager>(manager).isSoftInputVisible
        }
    }
}

/** The display's part of the keyboard stand-in: the area that the keyboard leaves visible. */
@Implements(Display::class)
class KeyboardFrameStandIn : ShadowDisplay() {

    @RealObject
    private lateinit var display: Display

    @Implementation
    fun getRectSize(outSize: Rect) {
        reflector(DisplayReflector::class.java, display).getRectSize(outSize)
        if (KeyboardStandIn.isShown()) {
            val density = RuntimeEnvironment.getApplication().resources.displayMetrics.density
            outSize.bottom -= (KeyboardStandIn.KEYBOARD_DP * density).toInt()
        }
    }

    @ForType(Display::class)
    interface DisplayReflector {
        @Direct
        fun getRectSize(outSize: Rect)
    }
}
