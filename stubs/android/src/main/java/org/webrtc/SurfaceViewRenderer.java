/* Stand-in for org.webrtc.SurfaceViewRenderer (WebRTC Android library; the served build is native code that cannot load on the JVM): a plain SurfaceView; nothing is rendered. */
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {}

    public void setMirror(boolean mirror) {}

    public void setEnableHardwareScaler(boolean enabled) {}

    public void release() {}
}
