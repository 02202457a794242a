/*
 * Implements WebRTC's SdpObserver with all four callbacks empty, so the results of creating and
 * setting descriptions are ignored.
 */
package com.quabevel.linx.video_call

import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

class AppSdpObserver : SdpObserver {
    override fun onCreateSuccess(sessionDescription: SessionDescription?) {

    }

    override fun onCreateFailure(p0: String?) {

    }


    override fun onSetSuccess() {

    }

    override fun onSetFailure(p0: String?) {

    }
}
