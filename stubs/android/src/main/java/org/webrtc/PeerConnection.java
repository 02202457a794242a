/* Stand-in for org.webrtc.PeerConnection (WebRTC Android library; the served build is native code that cannot load on the JVM): the observer interface and the state types it
 * reports (states as named by the W3C WebRTC spec); keeps the descriptions and candidates it is given and negotiates no media. */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class PeerConnection {
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public static class IceServer {}

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    final List<IceCandidate> remoteCandidates = new ArrayList<>();

    PeerConnection() {}

    public SessionDescription getLocalDescription() { return localDescription; }

    public SessionDescription getRemoteDescription() { return remoteDescription; }

    public void setLocalDescription(SdpObserver observer, SessionDescription sdp) {
        localDescription = sdp;
        // The observer is called at once on the caller's thread; the library calls it later from
        // its signaling thread.
        observer.onSetSuccess();
    }

    public void setRemoteDescription(SdpObserver observer, SessionDescription sdp) {
        remoteDescription = sdp;
        observer.onSetSuccess();
    }

    /** Nothing is negotiated here: the answer carries the remote description's text unchanged. */
    public void createAnswer(SdpObserver observer, MediaConstraints constraints) {
        if (remoteDescription == null) {
            observer.onCreateFailure("no remote description");
        } else {
            observer.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, remoteDescription.description));
        }
    }

    public boolean addIceCandidate(IceCandidate candidate) { return remoteCandidates.add(candidate); }
}
