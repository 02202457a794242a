package com.quabevel.linx.video_call

import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * The answering side of a call, on a peer connection with no ICE servers. The answer is created
 * from the set-remote callback and set as the local description from the create callback, so
 * getSdp holds it only once those callbacks have run.
 */
class RTCClient(peerConnectionFactory: PeerConnectionFactory, observer: PeerConnection.Observer) {

    /**
     * createPeerConnection returns null when it fails; throwing here fails the constructor at
     * once, so the methods below use peerConnection without null checks.
     */
    private val peerConnection: PeerConnection =
        peerConnectionFactory.createPeerConnection(emptyList<PeerConnection.IceServer>(), observer)
            ?: throw IllegalStateException("createPeerConnection failed")

    /**
     * Throws while no remote description has been set; VideoCallFragment uses that as its test.
     */
    fun getRemoteSDP(): SessionDescription {
        return peerConnection.remoteDescription ?: throw IllegalStateException("no remote description")
    }

    fun getSdp(): SessionDescription {
        return peerConnection.localDescription ?: throw IllegalStateException("no local description")
    }

    fun onRemoteSessionReceived(sessionDescription: SessionDescription) {
        // An answer can only be created once the remote offer is applied, so answer() runs from
        // the set-success callback and not right after this call.
        peerConnection.setRemoteDescription(object : SdpObserver by AppSdpObserver() {
            override fun onSetSuccess() {
                answer()
            }
        }, sessionDescription)
    }

    fun addIceCandidate(iceCandidate: IceCandidate) {
        peerConnection.addIceCandidate(iceCandidate)
    }

    private fun answer() {
        peerConnection.createAnswer(object : SdpObserver by AppSdpObserver() {
            override fun onCreateSuccess(sessionDescription: SessionDescription?) {
                // getSdp keeps throwing until this set completes, even though the answer already
                // exists.
                peerConnection.setLocalDescription(AppSdpObserver(), sessionDescription)
            }
        }, MediaConstraints())
    }
}
