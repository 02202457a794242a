/*
 * Shows an incoming video call dialog with the caller's name, a seconds countdown and a pulsing
 * profile picture. The countdown lasts missed_call_timeout seconds, or 15 when that is 0, and when
 * it finishes it rejects the call with CONNECTION_TIMEOUT. onClick either opens the call or
 * rejects it with REJECT, and both branches cancel the countdown and dismiss the dialog. The
 * hosting activity must be a MainActivity.
 */
package com.quabevel.linx.video_call

import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import com.quabevel.libs.AppParams
import com.quabevel.linx.MainActivity
import com.quabevel.linx.R
import com.quabevel.linx.databinding.VideoCallPopupBinding
import com.quabevel.models.VideoCallModel
import com.quabevel.models.VideoReason

private const val TAG = "VideoCallPopup"

class VideoCallPopup(val activity: Activity,
                     context: Context,
                     val videoCallModel: VideoCallModel)
    : Dialog(context, R.style.AppTheme_CustomTheme) {

    private lateinit var binding: VideoCallPopupBinding
    private lateinit var countdown: CountDownTimer
    private var anim: ValueAnimator? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflate layout
        binding = VideoCallPopupBinding.inflate(layoutInflater)
        binding.context = this

        binding.name = videoCallModel.origin_asset_name
        binding.inVideoCall = AppParams.isInVideoCall

        setContentView(binding.root)

        // Example: a missed_call_timeout of 0 gives 15 s, so 15000 ms with a tick every 1000 ms; a
        // value of 30 gives 30000 ms.
        val timeoutSeconds = if (videoCallModel.missed_call_timeout == 0) 15 else videoCallModel.missed_call_timeout

        countdown = object : CountDownTimer(timeoutSeconds * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division floors, so a bit under 15000 ms remaining shows 14.
                binding.secondsLeft = (millisUntilFinished / 1000).toString()
            }

            override fun onFinish() {
                videoCallModel.answer = "rejected"
                (activity as MainActivity).sendResponseCallSignal(videoCallModel, VideoReason.CONNECTION_TIMEOUT.key)
                dismiss()
            }
        }.start()

        // Scales the picture from 1.0 to 1.2 over one second and back again, repeating until
        // onStop cancels it.
        val anim = ValueAnimator.ofFloat(1.0F, 1.2F)
        anim.duration = 1000
        anim.addUpdateListener { animation ->
            binding.profilePicture.scaleX = animation.animatedValue as Float
            binding.profilePicture.scaleY = animation.animatedValue as Float
        }

        anim.repeatCount = ValueAnimator.INFINITE
        anim.repeatMode = ValueAnimator.REVERSE
        anim.start()
        this.anim = anim
    }


    override fun onStart() {
        super.onStart()
        // Restarts the pulse when the dialog comes back after onStop cancelled it.
        anim?.let { if (!it.isStarted) it.start() }
    }


    override fun onStop() {
        super.onStop()
        anim?.cancel()
    }


    /**
     * Lets callers stop the timer without dismissing the dialog, so onFinish will not send a
     * timeout rejection.
     */
    fun cancelCountdown() {
        countdown.cancel()
    }


    fun onClick(isAccepted: Boolean) {
        Log.v(TAG, "video call accepted: $isAccepted")

        if (isAccepted) {
            countdown.cancel()
            videoCallModel.answer = "accepted"
            (activity as MainActivity).openVideoCall(videoCallModel)
        } else {
            countdown.cancel()
            videoCallModel.answer = "rejected"
            (activity as MainActivity).sendResponseCallSignal(videoCallModel, VideoReason.REJECT.key)
        }

        dismiss()
    }
}
