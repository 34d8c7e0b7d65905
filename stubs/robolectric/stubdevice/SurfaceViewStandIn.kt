// Stand-in for the display's surface behind a SurfaceView under Robolectric, whose own shadow never
// creates one: once the view is attached to its window the surface exists, and the holder's
// callbacks hear surfaceCreated, as they do when a real window shows the view. It renders nothing.
package stubdevice

import android.view.SurfaceView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSurfaceView

@Implements(SurfaceView::class)
class SurfaceViewStandIn : ShadowSurfaceView() {

    @Implementation
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val holder = fakeSurfaceHolder
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
    }
}
