/*
 * Screen for testing external buttons: each key press and release is rebroadcast with its key
 * code, and broadcasts for PTT press or release, emergency on or acknowledge, and undefined keys
 * come back through mReceiver to swap icons and labels. A key event is consumed only when prefs
 * holds a button for that key code. The receiver lives from onCreate to onDestroy, and
 * AppParams.IS_IN_CALIBRATION_RELATED_FRAGMENTS is set true on create and start and false on
 * pause, stop and destroy.
 */
package com.quabevel.linx.accessories.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.quabevel.libs.AppParams
import com.quabevel.libs.SDebug
import com.quabevel.libs.SMisc
import com.quabevel.linx.R
import com.quabevel.linx.accessories.models.ExternalButton
import com.quabevel.linx.accessories.utils.PreferenceHelper

/**
 * Also implements the recalibration dialog callback, whose returnToHome just closes this screen.
 */
class TestButtonsActivity : AppCompatActivity(), ReCalibrationAlertDialog.RecalibrateAlertInputs {
    private val logTag = "TestButtonsActivity"
    private lateinit var prefs: PreferenceHelper
    private var mySnackBar: Snackbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Landscape is forced only when shouldFlipDisplay is true; otherwise the declared
        // orientation applies.
        if (SMisc.shouldFlipDisplay()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        setContentView(R.layout.activity_test_buttons)

        SDebug.Error(logTag, "onCreateonke")


        AppParams.IS_IN_CALIBRATION_RELATED_FRAGMENTS = true

        // Idle images are set before the receiver is registered, so the first broadcast replaces a
        // known idle state.
        setListeners()
        registerReceivers()
        prefs = PreferenceHelper.getInstance(this)
    }


    // Keys mapped to an external button are consumed here instead of reaching the default handling
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Sent for every key, mapped or not, carrying the raw key code.
        SMisc.notifyBroadcast(getBaseContext(), "INTENT_KEY_UP", keyCode);
        // Short-circuits: a mapped key returns true without calling super, so default handling
        // such as volume or back never sees it.
        return (prefs.getButton(ExternalButton.keyCodeToString(keyCode)) != null) || super.onKeyUp(
            keyCode,
            event
        )
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Same rule as onKeyUp, applied to key presses.
        SMisc.notifyBroadcast(getBaseContext(), "INTENT_KEY_DOWN", keyCode);
        return (prefs.getButton(ExternalButton.keyCodeToString(keyCode)) != null) || super.onKeyDown(
            keyCode,
            event
        )
    }


    /**
     * One receiver handles all five actions; onDestroy must unregister it.
     */
    private fun registerReceivers() {
        val filter = IntentFilter("INTENT_EMERGENCY_ACK")
        filter.addAction("INTENT_EMERGENCY_ON")
        filter.addAction("INTENT_PTT_PRESS")
        filter.addAction("INTENT_PTT_RELEASE")
        filter.addAction("INTENT_KEY_NOT_DEFINED")
        registerReceiver(mReceiver, filter)
    }

    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or action is ignored without touching the views.
            val action = intent?.action ?: return
            Log.d(logTag, "onReceive - Action: $action")
            when (action) {
                "INTENT_PTT_PRESS" -> {
                    // The button extra is stored under a key equal to the action name itself; if
                    // it is missing, the label reads "Detected: null [null]".
                    val button = intent?.getParcelableExtra<ExternalButton>(action)
                    onPTTChanged(isPTT = true, button = button)
                }
                "INTENT_PTT_RELEASE" -> {
                    val button = intent?.getParcelableExtra<ExternalButton>(action)
                    onPTTChanged(isPTT = false, button = button)
                }
                "INTENT_EMERGENCY_ON" -> {
                    val button = intent?.getParcelableExtra<ExternalButton>(action)
                    onEmergencyChanged(isEmergency = true, button = button)
                }
                "INTENT_EMERGENCY_ACK" -> {
                    val button = intent?.getParcelableExtra<ExternalButton>(action)
                    onEmergencyChanged(isEmergency = false, button = button)
                }
                "INTENT_KEY_NOT_DEFINED" -> {
                    onNotDefined()
                }
            }
        }
    }

    /**
     * A press shows the in-progress icon and a release the idle one; the label shows the name and
     * trigger type in both cases.
     */
    private fun onPTTChanged(isPTT: Boolean, button: ExternalButton?) {
        findViewById<ImageView>(R.id.imagePtt)
            .setBackground(resources.getDrawable(if (isPTT) R.drawable.ptt_in_progress else R.drawable.ptt_idle))
        findViewById<TextView>(R.id.text_button_ptt)
            .setText("Detected: ${button?.name} [${button?.triggerType}]")

    }

    private fun setListeners() {
        findViewById<ImageView>(R.id.icBack).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.imagePtt).setBackground(resources.getDrawable(R.drawable.ptt_idle))
        findViewById<ImageView>(R.id.imageEmerg).setBackground(resources.getDrawable(R.drawable.r_emergency_idle))
        findViewById<LinearLayout>(R.id.layout_info).setBackground(resources.getDrawable(R.drawable.layout_test_white))
    }

    /**
     * Emergency on shows the active icon; an acknowledgement returns it to idle.
     */
    private fun onEmergencyChanged(isEmergency: Boolean, button: ExternalButton?) {
        findViewById<ImageView>(R.id.imageEmerg)
            .setBackground(resources.getDrawable(if (isEmergency) R.drawable.r_emergency else R.drawable.r_emergency_idle))
        findViewById<TextView>(R.id.text_button_emerg)
            .setText("Detected: ${button?.name} [${button?.triggerType}]")
    }

    private fun onNotDefined() {
        // One Snackbar is reused while its reference is kept, so repeated undefined keys do not
        // stack messages.
        if (mySnackBar == null) {
            mySnackBar = Snackbar.make(
                findViewById(R.id.myCoordinatorLayout), getString(R.string.not_defined),
                Snackbar.LENGTH_SHORT
            )
        }
        mySnackBar?.addCallback(object : Snackbar.Callback() {
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                // Only a timeout clears the reference; other dismiss events keep it for the next
                // call.
                if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {
                    mySnackBar = null
                }
            }

            override fun onShown(sb: Snackbar?) {}
        })
        // Showing is skipped while the message is visible, so a second undefined key does not
        // restart it.
        if (!mySnackBar!!.isShown) {
            mySnackBar?.show()
        }
    }

    override fun returnToHome() {
        finish()
    }

    override fun onDestroy() {
        SDebug.Error(logTag, "onDestroy")
        // Cleared before unregistering so the flag is false once the screen is gone.
        AppParams.IS_IN_CALIBRATION_RELATED_FRAGMENTS = false
        unregisterReceiver(mReceiver)
        super.onDestroy()
    }


    override fun onPause() {
        SDebug.Error(logTag, "onPause")
        AppParams.IS_IN_CALIBRATION_RELATED_FRAGMENTS = false
        super.onPause()
    }


    override fun onStop() {
        SDebug.Error(logTag, "onStop")
        AppParams.IS_IN_CALIBRATION_RELATED_FRAGMENTS = false
        super.onStop()
    }

    override fun onResume() {
        SDebug.Error(logTag, "onResume")
        super.onResume()
    }

    override fun onStart() {
        SDebug.Error(logTag, "onStart")
        // Restored on start because onPause and onStop cleared it.
        AppParams.IS_IN_CALIBRATION_RELATED_FRAGMENTS = true
        super.onStart()
    }

}
