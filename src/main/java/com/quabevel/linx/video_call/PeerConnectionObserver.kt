/*
 * Gives PeerConnection.Observer a do-nothing implementation: every callback body is empty, and the
 * class is open so a subclass can override only the events it needs.
 */
package com.quabevel.linx.video_call

import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver

/**
 * VideoCallFragment passes a plain instance to RTCClient, so there every peer connection event,
 * including new ICE candidates and remote tracks, is dropped.
 */
open class PeerConnectionObserver : PeerConnection.Observer {
    override fun onSignalingChange(state: PeerConnection.SignalingState?) {

    }

    override fun onIceConnectionChange(iceConnectionState: PeerConnection.IceConnectionState?) {

    }

    override fun onIceConnectionReceivingChange(b: Boolean) {

    }

    override fun onIceGatheringChange(iceGatheringState: PeerConnection.IceGatheringState?) {

    }

    override fun onIceCandidate(iceCandidate: IceCandidate?) {

    }

    override fun onIceCandidatesRemoved(iceCandidates: Array<out IceCandidate>?) {

    }

    override fun onAddStream(mediaStream: MediaStream?) {

    }

    override fun onRemoveStream(mediaStream: MediaStream?) {

    }

    override fun onDataChannel(dataChannel: DataChannel?) {

    }

    override fun onRenegotiationNeeded() {

    }

    override fun onAddTrack(rtpReceiver: RtpReceiver?, arrayMedia: Array<out MediaStream>?) {

    }
}
