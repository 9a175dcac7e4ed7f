// Stand-in for CameraX's old CameraView (camera-view 1.0.0-alpha), which no registry here serves:
// a plain FrameLayout that binds to a LifecycleOwner and toggles between the back and front
// camera. It shows no preview.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleOwner;

public class CameraView extends FrameLayout {

    private LifecycleOwner lifecycleOwner;
    private boolean frontFacing = false;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Ties the camera to the owner's lifecycle; a later call replaces the owner. */
    public void bindToLifecycle(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    /** Switches between the back and the front camera. */
    public void toggleCamera() {
        frontFacing = !frontFacing;
    }
}
