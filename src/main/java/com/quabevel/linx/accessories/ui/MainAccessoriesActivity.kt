/*
 * Accessories hub screen. It opens the button add, list and test screens, picks a Bluetooth
 * accessory through DialogBluetooth, and shows the chosen device. onCreate seeds two default
 * on-screen buttons into PreferenceHelper when none are stored. onResume reads the saved accessory
 * address from the settings store and refreshes the device summary. The dialog's listener then
 * updates crtAddress and the summary, and broadcasts the selection. Key events go to
 * Utils.onKeyPressed before falling back to the platform.
 */
package com.quabevel.linx.accessories.ui

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.quabevel.classes.MyApplication
import com.quabevel.libs.SMisc
import com.quabevel.linx.R
import com.quabevel.linx.accessories.models.ExternalButton
import com.quabevel.linx.accessories.utils.PreferenceHelper
import com.quabevel.linx.accessories.utils.Utils
import com.quabevel.visual.dialogs.DialogBluetooth

class MainAccessoriesActivity : AppCompatActivity() {
    private val logTag = "MainAcivity"
    private lateinit var prefsHelper: PreferenceHelper
    private lateinit var context: Context
    /**
     * Address of the selected accessory. It is read in onResume, replaced by dialog picks, and
     * passed to the dialog as its starting value. An empty string means no device.
     */
    var crtAddress : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (SMisc.shouldFlipDisplay()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }

        setContentView(R.layout.activity_main_accessories)

        // Kept so the dialog listener lambda can send the broadcast with this activity.
        context = this
        prefsHelper = PreferenceHelper.getInstance(MyApplication.getAppContext())

        setListeners()

        initButtons()
    }

    override fun onResume() {
        super.onResume()
        // The !! throws if the settings lookup returns null even with the default given.
        crtAddress = com.quabevel.helpers.PreferenceHelper.getSettingValue("BT_ACCESSORY_ADDRESS", "")!!
        updateBluetoothDevice(Utils.getRemoteDevice(crtAddress))
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) 
            return super.onKeyDown(keyCode, event)

        Log.d(logTag, "onKeyDown - Event: \nkeyCode: ${event?.keyCode}\n Action: ${event?.action}\nLong press: ${event?.isLongPress}\nDown time: ${event?.downTime}")
        val b = Utils.onKeyPressed(keyCode, this, true)
        if (b) return b

        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // The headset hook key skips Utils only on release. onKeyDown excludes back instead, so
        // the two handlers filter different keys.
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) return super.onKeyUp(keyCode, event)

        Log.d(logTag, "onKeyUp - Event: \n + keyCode: ${event?.keyCode}\n Action: ${event?.action}\nLong press: ${event?.isLongPress}\nDown time: ${event?.downTime}")
        val b = Utils.onKeyPressed(keyCode, this, false)
        if (b) return b

        return super.onKeyUp(keyCode, event)
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent?): Boolean {
        val b = Utils.onKeyPressed(keyCode, this, true)
        if (b) return b

        return super.onKeyLongPress(keyCode, event)
    }

    private fun setListeners() {
        findViewById<ImageView>(R.id.toolbar_back_main).setOnClickListener { onBackPressed() }

        findViewById<LinearLayout>(R.id.layout_ptt).setOnClickListener {
            startActivity(Intent(this, AddNewButtonActivity::class.java))
        }

        findViewById<LinearLayout>(R.id.layout_emergency).setOnClickListener {
            startActivity(Intent(this, ListButtonsActivity::class.java))
        }

        findViewById<LinearLayout>(R.id.layout_test).setOnClickListener {
            startActivity(Intent(this, TestButtonsActivity::class.java))
        }

        findViewById<LinearLayout>(R.id.layout_bluetooth).setOnClickListener {
            val bundle: Bundle = Bundle()
            bundle.putString("address", crtAddress)

            val bluetooth = DialogBluetooth(bundle)
            // A null device sets crtAddress to an empty string and hides the summary. The selected
            // device is broadcast either way.
            bluetooth.setListener { device ->
                SMisc.notifyBroadcast(context, "INTENT_BLUETOOTH_SELECTED", device)
                crtAddress = device?.address ?: ""
                updateBluetoothDevice(device)
            }
            bluetooth.show(supportFragmentManager, "bluetooth")
            }
    }

    // Seed the default on-screen buttons when none are saved
    private fun initButtons() {
        // Only an absent or empty list is replaced, so saved buttons are never overwritten. The
        // seed order is PTT first, then SOS.
        if (prefsHelper.buttons == null || prefsHelper.buttons.size == 0) {
            val pttButton = ExternalButton("Screen PTT button", "sw_button",
                "Audio", "Push to talk", false,
                "soft_ptt", "soft_ptt")
            val sosButton =  ExternalButton("Screen SOS button", "sw_button",
                "Emergency", "Short Press", false,
                "soft_sos", "soft_sos")
            prefsHelper.buttons = arrayListOf(pttButton, sosButton)
        }
    }

    private fun updateBluetoothDevice(device: BluetoothDevice?) {
        // Hiding first means a null device clears a summary from an earlier pick. A device with a
        // null name shows "null" before its address in brackets.
        findViewById<TextView>(R.id.view_buttons_bluetooth_summary).visibility = View.GONE
        if (device != null) {
            findViewById<TextView>(R.id.view_buttons_bluetooth_summary).visibility = View.VISIBLE
            findViewById<TextView>(R.id.view_buttons_bluetooth_summary).text = device.name + " [" + device.address + "]"
        }
    }
}
