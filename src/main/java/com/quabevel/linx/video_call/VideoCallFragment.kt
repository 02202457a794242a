/*
 * Runs the sending side of a video call. Once the view exists, it opens a Socket.IO connection to
 * the logged-in account's video server and asks it to create a room for the call's id. It then
 * loads the returned RTP capabilities into a mediasoup Device and requests a send transport.
 * Inside that transport's acknowledgement it builds the WebRTC factory, camera capturer, local
 * preview and audio and video tracks, produces both tracks and signals the answer through
 * MainActivity. Socket errors and failed room or transport setup reject the call, a disconnect
 * ends it, and onDestroyView releases the media objects and the socket.
 */
package com.quabevel.linx.video_call

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment

import com.quabevel.libs.AppParams
import com.quabevel.linx.MainActivity
import com.quabevel.linx.R
import com.quabevel.linx.databinding.VideoCallLayoutBinding
import com.quabevel.models.VideoCallModel
import com.quabevel.models.VideoReason

import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter

import org.json.JSONObject
import org.mediasoup.droid.Device
import org.mediasoup.droid.Logger
import org.mediasoup.droid.MediasoupClient
import org.mediasoup.droid.Producer
import org.mediasoup.droid.SendTransport
import org.mediasoup.droid.Transport
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraEnumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnectionFactory
import org.webrtc.SessionDescription
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoDecoderFactory
import org.webrtc.VideoEncoderFactory
import org.webrtc.VideoSource
import org.webrtc.VideoTrack
import org.webrtc.audio.AudioDeviceModule
import org.webrtc.audio.JavaAudioDeviceModule

/**
 * File-private, so it does not clash with the TAG of the same name in VideoCallPopup.kt; the
 * logging below passes literal tags instead.
 */
private const val TAG = "VideoCallFragment"

/**
 * The model's video_call_id is sent with createRoom and createWebRtcTransport, used as the video
 * track id and returned from onProduce, and origin_asset_name is shown in the layout.
 */
class VideoCallFragment(val videoCallModel: VideoCallModel) : Fragment() {

    /**
     * One EGL context shared by the encoder and decoder factories, the capture
     * SurfaceTextureHelper and the preview renderer, so all of them work on the same GL context.
     */
    private val mEglBase = EglBase.create()

    private lateinit var binding : VideoCallLayoutBinding
    private lateinit var mSocket: Socket
    private lateinit var mMediasoupDevice: Device

    private lateinit var mPeerConnectionFactory: PeerConnectionFactory
    /**
     * Whether the user wants the camera on; starts true, is flipped by the send-video button and
     * is read by onResume, so a camera the user switched off stays off after a resume.
     */
    private var isCapturing: Boolean = true
    /**
     * Set only in createCamCapture, which runs inside the transport acknowledgement, so every use
     * outside that path checks isInitialized first.
     */
    private lateinit var mCamCapture: CameraVideoCapturer
    private lateinit var mVideoSource: VideoSource
    private lateinit var mAudioSource: AudioSource
    private lateinit var mLocalVideoTrack: VideoTrack
    private lateinit var mLocalAudioTrack: AudioTrack

    /**
     * Holds the audio Producer returned by produce; the video Producer is not kept.
     */
    private lateinit var mic: Producer

    /**
     * The capturer is created asynchronously after the server answers, so it may not exist yet on
     * a resume and the guard skips it; otherwise capture restarts at 640x480 and 30 fps after
     * onPause stopped it.
     */
    override fun onResume() {
        super.onResume()
        if(isCapturing){
            if (::mCamCapture.isInitialized) {
                mCamCapture.startCapture(640, 480, 30)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stays raised for the fragment's lifetime and is cleared in onDestroyView; VideoCallPopup
        // binds this same value into its layout.
        AppParams.isInVideoCall.value = true
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        binding = VideoCallLayoutBinding.inflate(layoutInflater)

        binding.name = videoCallModel.origin_asset_name
        binding.context = this

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        AppParams.isInVideoCall.value = false

        // All teardown sits in one try block; lateinit fields never set because the call failed
        // early are skipped, so the remaining releases still run.
        try {

            // The audio track is disabled and disposed before the audio device module and the
            // factory that created it are released.
            if (::mLocalAudioTrack.isInitialized) {
                mLocalAudioTrack.setEnabled(false)
                mLocalAudioTrack.dispose()
            }
            if (::adm.isInitialized) adm.release()

            // mSocket and mMediasoupDevice are assigned in startVideo, which onViewCreated calls,
            // so they carry no isInitialized guard.
            mSocket.close()
            mMediasoupDevice.dispose()
            if (::mPeerConnectionFactory.isInitialized) mPeerConnectionFactory.dispose()
            if (::mCamCapture.isInitialized) mCamCapture.dispose()
            if (::mVideoSource.isInitialized) mVideoSource.dispose()
            if (::mAudioSource.isInitialized) mAudioSource.dispose()
            binding.svrVideoRender.release()

        }catch (e: Exception){
            Log.v("VideoCallFragment", "error closing socket in onDestroyView: " + e.message)
        }
    }

    /**
     * Capture stops before the superclass pause; isCapturing is left as it is, so onResume can
     * tell whether to restart.
     */
    override fun onPause() {
        if (::mCamCapture.isInitialized) {
            mCamCapture.stopCapture()
        }
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The native mediasoup client is initialised before startVideo creates the Device that
        // depends on it.
        MediasoupClient.initialize(requireContext())

        binding.endCall.setOnClickListener{
            endCall(VideoReason.USER_END_CALL.key)
        }

        binding.ivSwitchCamera.setOnClickListener {
            // No completion handler is passed, so the outcome of the switch is not reported.
            if (::mCamCapture.isInitialized) mCamCapture.switchCamera(null)
        }

        binding.ivBurger.setOnClickListener {
            // The host activity must be MainActivity; any other host makes this cast throw
            // ClassCastException.
            var mainActivity = requireActivity() as MainActivity
            mainActivity.drawer.openDrawer(GravityCompat.START)
        }

        binding.ivSendVideo.setOnClickListener {
            // Without a capturer there is nothing to toggle, so isCapturing and the icon stay
            // unchanged.
            if (!::mCamCapture.isInitialized) return@setOnClickListener
            // Stopping only halts the camera; the video track and its producer stay in place, so
            // turning video back on just restarts capture at the same 640x480 and 30 fps.
            if(isCapturing){
                mCamCapture.stopCapture()
                binding.ivSendVideo.setImageResource(R.drawable.ic_baseline_videocam_off_24)
            }else{

                mCamCapture!!.startCapture(640, 480, 30)
                binding.ivSendVideo.setImageResource(R.drawable.ic_baseline_videocam_24)
            }
            isCapturing = !isCapturing
        }

        startVideo()
    }

    /**
     * Sends the end signal with the given reason to MainActivity; when the fragment is no longer
     * attached the signal is dropped, because requireActivity would throw.
     */
    private fun endCall(reason: String){
        Log.v("VideoCallFragment","endCall()")
        if(isAdded) {
            var mainActivity = requireActivity() as MainActivity
            mainActivity.sendEndVideoCallSignal(videoCallModel, reason)
        }
    }

    /**
     * Marks the model as rejected before signalling, so MainActivity receives that answer together
     * with VIDEO_CONNECTION_ERROR; every setup failure in this class ends up here.
     */
    private fun rejectCall(){
        Log.v("VideoCallFragment","rejectCall()")
        videoCallModel.answer = "rejected"
        if(isAdded) {
            var mainActivity = requireActivity() as MainActivity
            mainActivity.sendResponseCallSignal(videoCallModel, VideoReason.VIDEO_CONNECTION_ERROR.key)
        }
    }

    /**
     * Registered for both connect error and connect timeout, so either one rejects the call with a
     * connection error.
     */
    private val onConnectError = Emitter.Listener {
        Log.d("VideoCallFragment", "Error connecting...")
        rejectCall()
    }

    /**
     * Starts the server handshake: createRoom carries the call id, and its acknowledgement
     * supplies the RTP capabilities that the Device must load before a transport can be created.
     */
    private val onConnect = Emitter.Listener {
        Log.d("VideoCallFragment", "connected...")

        var data = JSONObject()
        data.put("callId", videoCallModel.video_call_id)


        mSocket.emit("createRoom", data, Ack {
            try{
                // The first acknowledgement argument must be a JSON object with rtpCapabilities;
                // an empty argument list, another type or a missing key throws into the catch and
                // rejects the call.
                val result = (it[0] as JSONObject).get("rtpCapabilities").toString()
                mMediasoupDevice.load(result)
                createWebRtcTransport()
            }catch (e: Exception){
                Log.v("VideoCallFragment", "createRoom error: " + e.message)
                if(isAdded) {
                    // The rejection is posted to the UI thread because the acknowledgement runs on
                    // the socket's thread.
                    requireActivity().runOnUiThread(Runnable {
                        rejectCall()
                    })
                }
            }
        })

    }

    /**
     * A disconnect ends the call with CONNECTION_LOST; this is posted to the UI thread and happens
     * only while the fragment is still attached.
     */
    private val onDisconnect = Emitter.Listener {
        Log.d("VideoCallFragment", "onDisconnect")

        if(isAdded) {
            requireActivity().runOnUiThread(Runnable {
                endCall(VideoReason.CONNECTION_LOST.key)
            })
        }
    }

    /**
     * The acknowledgement does all media setup in order: transport, factory and video track,
     * preview, video producer, audio track, audio producer, then the answer signal; a throw at any
     * step skips the rest and rejects the call.
     */
    private fun createWebRtcTransport(){

        val obj = JSONObject()
        // The request marks this client as sender; this fragment only ever creates a send
        // transport.
        obj.put("sender", true)
        obj.put("callId", videoCallModel.video_call_id)

        mSocket.emit("createWebRtcTransport", obj, Ack {
            try{

                // The first argument is turned into a string and reparsed, so params must be
                // present or JSONException is thrown; the individual fields are read with
                // optString, so missing ones do not throw here and are passed on as they are.
                val socketResponse = it[0].toString()

                val transportInfo = JSONObject(socketResponse).getJSONObject("params")

                var id = transportInfo.optString("id")
                val iceParameters = transportInfo.optString("iceParameters")
                val iceCandidates = transportInfo.optString("iceCandidates")
                val dtlsParameters = transportInfo.optString("dtlsParameters")
                transportInfo.optString("sctpParameters")

                // sendTransportListener answers the transport's onConnect and onProduce requests
                // by forwarding DTLS and RTP parameters to the server.
                val mSendTransport = mMediasoupDevice.createSendTransport(
                    sendTransportListener,
                    id,
                    iceParameters,
                    iceCandidates,
                    dtlsParameters,
                )

                binding.svrVideoRender.setMirror(true)
                // Builds the peer connection factory, picks and starts the camera and creates the
                // video source as side effects, so mPeerConnectionFactory exists only from here
                // on; createAudioTrack below depends on this order.
                mLocalVideoTrack = createVideoTrack(videoCallModel.video_call_id)

                // Renderer setup is posted to the UI thread and uses the same mEglBase context as
                // the capture pipeline.
                requireActivity().runOnUiThread(Runnable {
                    binding.svrVideoRender.setEnableHardwareScaler(true)
                    binding.svrVideoRender.init(mEglBase.eglBaseContext, null)
                })
                // The preview renderer is a sink of the same track that is sent to the server.
                mLocalVideoTrack.addSink(binding.svrVideoRender)
                mLocalVideoTrack.setEnabled(true)


                // Video is produced with null encodings and codec options, and the returned
                // Producer is not stored.
                mSendTransport.produce(
                    object : Producer.Listener {
                        override fun onTransportClose(producer: Producer) {
                            Logger.e("VideoCallFragment","onTransportClose(), camProducer")
                        }
                    },
                    mLocalVideoTrack,
                    null,
                    null)

                // The audio track is created, enabled and produced on the transport.
                mLocalAudioTrack = createAudioTrack("audio")
                mLocalAudioTrack.setEnabled(true)
                // Each produce call goes through sendTransportListener.onProduce, which emits
                // transport-produce for this audio track as it did for video.
                mic = mSendTransport.produce(
                    object : Producer.Listener {
                        override fun onTransportClose(producer: Producer) {
                            Logger.e("VideoCallFragment","onTransportClose(), micProducer")
                        }
                    },
                    mLocalAudioTrack,
                    null,
                    null)

                // Reached only after both producers exist; the answer goes to MainActivity with an
                // empty reason.
                var mainActivity = requireActivity() as MainActivity
                mainActivity.sendResponseCallSignal(videoCallModel, "")

            }catch (e: Exception){
                Log.v("VideoCallFragment", "createWebRtcTransport error: " + e.message)
                if(isAdded) {
                    requireActivity().runOnUiThread(Runnable {
                        rejectCall()
                    })
                }
            }
        })
    }

    /**
     * Bridges the mediasoup send transport to the signalling socket; each handler emits its event
     * without an acknowledgement and never waits for the server's reply.
     */
    private val sendTransportListener: SendTransport.Listener =
        object : SendTransport.Listener {
            private val listenerTAG = "VideoCallFragment_SendTrans"

            override fun onProduce(
                transport: Transport,
                kind: String,
                rtpParameters: String,
                appData: String
            ): String {

                // rtpParameters is reparsed so the server receives nested JSON, while appData
                // stays a string; the returned string is handed back to the client as the producer
                // id, and here it is the call id for both audio and video.
                var data = JSONObject()
                data.put("kind", kind)
                data.put("rtpParameters", JSONObject(rtpParameters))
                data.put("appData", appData)

                mSocket.emit("transport-produce", data)
                return videoCallModel.video_call_id
            }

            override fun onConnect(transport: Transport, dtlsParameters: String) {
                val data = JSONObject()
                data.put("dtlsParameters", JSONObject(dtlsParameters))

                mSocket.emit("transport-connect",data)
                Logger.d("${listenerTAG}_send", "onConnect()")
                Log.v("${listenerTAG}_send", "onConnect()")
            }

            // Only logs; transport states such as failed or disconnected neither end nor reject
            // the call.
            override fun onConnectionStateChange(
                transport: Transport,
                connectionState: String
            ) {
                Logger.d(listenerTAG, "onConnectionStateChange: $connectionState")
                Log.v(listenerTAG, "onConnectionStateChange: $connectionState")
            }

        }

    private fun createVideoTrack(id: String): VideoTrack {
        createVideoSource()
        return mPeerConnectionFactory.createVideoTrack(id, mVideoSource)
    }

    /**
     * Needs mPeerConnectionFactory, which only createVideoTrack builds, so calling this first
     * throws UninitializedPropertyAccessException.
     */
    private fun createAudioTrack(id: String): AudioTrack {
        createAudioSource()
        return mPeerConnectionFactory.createAudioTrack(id, mAudioSource)
    }

    /**
     * Order matters: the factory and capturer must exist before the source is created, and
     * initialize must run before startCapture; the source is created with isScreencast set to
     * false.
     */
    private fun createVideoSource(){
        createPeerConnectionFactory()
        createCamCapture()
        mVideoSource = mPeerConnectionFactory.createVideoSource(false)
        // Camera frames arrive on a dedicated capture thread whose texture comes from the shared
        // EGL context, and are passed to the source's capturerObserver.
        val surfaceTextureHelper = SurfaceTextureHelper.create(
            "CaptureThread", mEglBase.getEglBaseContext()
        )

        // If createCamCapture found no usable camera, mCamCapture is still unset here and this
        // throws, which the transport acknowledgement turns into a rejected call.
        mCamCapture.initialize(
            surfaceTextureHelper,
            binding.svrVideoRender.getContext(),
            mVideoSource.capturerObserver
        )
        mCamCapture.startCapture(640, 480, 30)
    }

    private fun createAudioSource(){
        // Default MediaConstraints, so no audio options are set on the source.
        mAudioSource = mPeerConnectionFactory.createAudioSource(MediaConstraints())
    }

    /**
     * Picks the first front-facing camera in enumeration order; a back camera is used only when it
     * is the only device. Examples: [back, front] picks front, [back] picks back, and [back, back]
     * picks none, leaving mCamCapture unset.
     */
    private fun createCamCapture(){
        val enumerator: CameraEnumerator = Camera2Enumerator(requireContext())

        val deviceNames: Array<String> = enumerator.getDeviceNames()
        Log.v("VideoCallFragment", "deviceNames.size = " + deviceNames.size)
        for (deviceName in deviceNames) {
            var name: String? = null
            if (enumerator.isFrontFacing(deviceName)) {
                name = deviceName
            } else {
                // Select first back device.(if not front and only one device)
                if (deviceNames.size == 1) {
                    name = deviceName //back
                } else {
                    continue
                }
            }

            if (!TextUtils.isEmpty(name)) {
                // The events handler only logs; camera errors, freezes or disconnects do not
                // affect the call.
                mCamCapture = enumerator.createCapturer(name, object :
                    CameraVideoCapturer.CameraEventsHandler {
                    override fun onCameraError(errorDescription: String) {
                        Logger.e("VideoCallFragment","onCameraError, $errorDescription")
                    }

                    override fun onCameraDisconnected() {
                        Logger.w("VideoCallFragment","onCameraDisconnected")
                    }

                    override fun onCameraFreezed(errorDescription: String) {
                        Logger.w("VideoCallFragment","onCameraFreezed, $errorDescription")
                    }

                    override fun onCameraOpening(cameraName: String) {
                        Logger.d("VideoCallFragment","onCameraOpening, $cameraName")
                    }

                    override fun onFirstFrameAvailable() {
                        Logger.d("VideoCallFragment","onFirstFrameAvailable")
                    }

                    override fun onCameraClosed() {
                        Logger.d("VideoCallFragment","onCameraClosed")
                    }

                })
                break
            }
        }
    }

    /**
     * Builds the factory with the shared EGL context for video coding and a Java audio device
     * module kept in adm for release in onDestroyView, then creates rtcClient on this same
     * factory.
     */
    private fun createPeerConnectionFactory(){
        Logger.d("VideoCallFragment","createPeerConnectionFactory()")
        Log.v("VideoCallFragment","createPeerConnectionFactory()")
        val peerConnectionFactoryBuilder = PeerConnectionFactory.builder()
        peerConnectionFactoryBuilder.setOptions(null)

        // The two flags enable the Intel VP8 encoder and H.264 High profile.
        val encoderFactory: VideoEncoderFactory = DefaultVideoEncoderFactory(
            mEglBase.eglBaseContext,
            true,
            true
        )
        val decoderFactory: VideoDecoderFactory =
            DefaultVideoDecoderFactory(mEglBase.eglBaseContext)

        // Uses the application context so the audio module does not hold on to the fragment's
        // context.
        val context = requireContext().applicationContext

        adm = createJavaAudioDevice(context)

        mPeerConnectionFactory = peerConnectionFactoryBuilder
            .setAudioDeviceModule(adm)
            .setVideoEncoderFactory(encoderFactory)
            .setVideoDecoderFactory(decoderFactory)
            .createPeerConnectionFactory()
        // The observer passed here is the empty base class.
        rtcClient = RTCClient(mPeerConnectionFactory, PeerConnectionObserver())
    }

    /**
     * Set in createPeerConnectionFactory and released in onDestroyView after the audio track has
     * been disposed.
     */
    private lateinit var adm: AudioDeviceModule

    /**
     * The record and playback error callbacks only log, so audio device errors do not end the
     * call.
     */
    private fun createJavaAudioDevice(appContext: Context): AudioDeviceModule {
        Logger.d("VideoCallFragment","createJavaAudioDevice()")
        // Set audio record error callbacks.
        val audioRecordErrorCallback = object : JavaAudioDeviceModule.AudioRecordErrorCallback {
            override fun onWebRtcAudioRecordInitError(errorMessage: String) {
                Logger.e("VideoCallFragment","onWebRtcAudioRecordInitError: $errorMessage")
            }

            override fun onWebRtcAudioRecordStartError(
                errorCode: JavaAudioDeviceModule.AudioRecordStartErrorCode,
                errorMessage: String
            ) {
                Logger.e("VideoCallFragment","onWebRtcAudioRecordStartError: $errorCode. $errorMessage")
            }

            override fun onWebRtcAudioRecordError(errorMessage: String) {
                Logger.e("VideoCallFragment","onWebRtcAudioRecordError: $errorMessage")
            }
        }
        val audioTrackErrorCallback = object : JavaAudioDeviceModule.AudioTrackErrorCallback {
            override fun onWebRtcAudioTrackInitError(errorMessage: String) {
                Log.e("VideoCallFragment", "onWebRtcAudioTrackInitError: $errorMessage")
            }

            override fun onWebRtcAudioTrackStartError(
                errorCode: JavaAudioDeviceModule.AudioTrackStartErrorCode,
                errorMessage: String
            ) {
                Log.e(
                    "VideoCallFragment",
                    "onWebRtcAudioTrackStartError: $errorCode. $errorMessage"
                )
            }

            override fun onWebRtcAudioTrackError(errorMessage: String) {
                Log.e("VideoCallFragment", "onWebRtcAudioTrackError: $errorMessage")
            }
        }

        return JavaAudioDeviceModule.builder(appContext)
            .setAudioRecordErrorCallback(audioRecordErrorCallback)
            .setAudioTrackErrorCallback(audioTrackErrorCallback)
            .createAudioDeviceModule()
    }

    /**
     * Exists only after createPeerConnectionFactory has run inside the transport acknowledgement;
     * setRemoteDescription and addCandidate both need it.
     */
    private lateinit var rtcClient: RTCClient

    /**
     * Expects JSON with type and sdp, where type is a canonical form such as offer or answer. The
     * description is applied only when rtcClient.getRemoteSDP() throws; if that call returns, the
     * incoming description is dropped and nothing is sent.
     */
    fun setRemoteDescription(sdp: String) {
        val offerObj = JSONObject(sdp)

        val sd = SessionDescription(
            SessionDescription.Type.fromCanonicalForm(offerObj.getString("type")), offerObj.getString(
                "sdp"
            )
        )

        try{
            rtcClient.getRemoteSDP()
        }catch (e: Exception){
            rtcClient.onRemoteSessionReceived(sd)

            // Whatever rtcClient.getSdp() then returns is sent through MainActivity as type plus
            // sdp JSON, the same shape this method reads.
            val sdp2 = rtcClient.getSdp()

            val data = JSONObject()
            data.put("type", sdp2.type.canonicalForm())
            data.put("sdp", sdp2.description)

            var mainActivity = requireActivity() as MainActivity
            mainActivity.sendVideoCallOffer(videoCallModel, data)
        }
    }

    /**
     * Expects JSON with sdpMid, sdpMLineIndex and candidate; a missing key makes getString or
     * getInt throw JSONException to the caller, and rtcClient must already be set.
     */
    fun addCandidate(candidate: String) {
        Log.v("addCandidate", candidate)
        val iceCandidateObj = JSONObject(candidate)

        val iceCandidate = IceCandidate(
            iceCandidateObj.getString("sdpMid"),
            iceCandidateObj.getInt("sdpMLineIndex"),
            iceCandidateObj.getString("candidate")
        )
        rtcClient.addIceCandidate(iceCandidate)
    }

    /**
     * The chronometer counts from the moment the view opens, not from connection. The Device is
     * created before any event can load it, and the listeners are registered before connect, so no
     * event is missed.
     */
    private fun startVideo(){

        binding.chronometer.base = SystemClock.elapsedRealtime()
        binding.chronometer.start()

        val url = AppParams.loggedUser.account.video_server
        mSocket = IO.socket(url)

        //mediasoup
        mMediasoupDevice = Device()
        //end mediasoup


        mSocket.on(Socket.EVENT_CONNECT, onConnect)
        mSocket.on(Socket.EVENT_DISCONNECT, onDisconnect)
        mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError)
        mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError)
        mSocket.connect()

    }
}
