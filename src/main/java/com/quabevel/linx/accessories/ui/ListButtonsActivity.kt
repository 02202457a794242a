/*
 * Screen that lists the saved external buttons in a RecyclerView backed by ExternalButtonsAdapter.
 * The list is loaded again from PreferenceHelper on every resume. Key events are first offered to
 * Utils.onKeyPressed, and the platform handles any key that call does not consume.
 */
package com.quabevel.linx.accessories.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quabevel.classes.MyApplication
import com.quabevel.libs.SMisc
import com.quabevel.linx.R
import com.quabevel.linx.accessories.adapters.ExternalButtonsAdapter
import com.quabevel.linx.accessories.utils.PreferenceHelper
import com.quabevel.linx.accessories.utils.Utils

class ListButtonsActivity : AppCompatActivity() {
    private lateinit var externalButtonsAdapter: ExternalButtonsAdapter
    private lateinit var prefsHelper: PreferenceHelper


    /**
     * onCreate creates both lateinit fields before onResume runs, so the replaceButtons call in
     * onResume always finds them set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (SMisc.shouldFlipDisplay()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        setContentView(R.layout.activity_list_buttons)
        prefsHelper = PreferenceHelper.getInstance(MyApplication.getAppContext())
        Log.e("PREFS", "PREFS LOCATION : $prefsHelper")
        findViewById<ImageView>(R.id.button_close).setOnClickListener { finish() }
        initButtonsList()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is handed straight to the platform so Utils cannot consume it. Only key-down is
        // excluded this way, so a back key-up still goes to Utils.
        if (keyCode == KeyEvent.KEYCODE_BACK) 
            return super.onKeyDown(keyCode, event)

        // A true result means Utils handled the press, and the event stops here.
        val b = Utils.onKeyPressed(keyCode, this, true)
        if (b) return b

        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        val b = Utils.onKeyPressed(keyCode, this, false)
        if (b) return b

        return super.onKeyUp(keyCode, event)
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent?): Boolean {
        val b = Utils.onKeyPressed(keyCode, this, true)
        if (b) return b

        return super.onKeyLongPress(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume lets button changes saved while this screen was hidden show up
        // on return.
        externalButtonsAdapter.replaceButtons(prefsHelper.buttons)
    }

    private fun initButtonsList() {
        externalButtonsAdapter = ExternalButtonsAdapter(this)
        findViewById<RecyclerView>(R.id.recycler_buttons).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_buttons).adapter = externalButtonsAdapter
    }

}
