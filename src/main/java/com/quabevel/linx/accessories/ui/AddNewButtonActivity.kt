package com.quabevel.linx.accessories.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.quabevel.classes.MyApplication
import com.quabevel.libs.AppParams
import com.quabevel.libs.SMisc
import com.quabevel.linx.R
import com.quabevel.linx.accessories.models.ExternalButton
import com.quabevel.linx.accessories.utils.PreferenceHelper

/**
 * Adds an external (hardware) button: the user presses the key to bind, names it and picks its
 * category and trigger type. The button is saved by key code through PreferenceHelper, so
 * BackgroundService finds it with getButton(keyCode).
 */
class AddNewButtonActivity : AppCompatActivity() {
    private lateinit var prefsHelper: PreferenceHelper
    /**
     * Null until a key other than back is pressed. saveButton refuses to save while it is null.
     */
    private var detectedKeyCode: Int? = null

    // Categories and trigger types as BackgroundService compares them
    private val categories = arrayListOf("Audio", "Emergency", "Selector", "Group Changing")
    private val triggerTypes = mapOf(
        "Audio" to arrayListOf("Push to talk", "Toggle"),
        "Emergency" to arrayListOf("Short Press", "Long Press"),
        // Selector tells short from long presses by itself, group changing acts on any press
        "Selector" to arrayListOf("Short Press"),
        "Group Changing" to arrayListOf("Short Press")
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (SMisc.shouldFlipDisplay()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        setContentView(R.layout.activity_add_new_button)
        prefsHelper = PreferenceHelper.getInstance(MyApplication.getAppContext())

        findViewById<ImageView>(R.id.add_button_back).setOnClickListener { finish() }
        findViewById<Button>(R.id.button_save).setOnClickListener { saveButton() }

        val categoryAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, categories)
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.spinner_category).adapter = categoryAdapter
        findViewById<Spinner>(R.id.spinner_category).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // getValue throws for a category that has no entry in triggerTypes, so every name in
            // categories needs one there. A new adapter also resets the trigger type to the first
            // entry of the new list.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The trigger types offered depend on the category
                val triggerAdapter = ArrayAdapter(this@AddNewButtonActivity, R.layout.item_trigger_type,
                    R.id.trigger_type, triggerTypes.getValue(categories[position]))
                triggerAdapter.setDropDownViewResource(R.layout.item_trigger_dropdown)
                findViewById<Spinner>(R.id.spinner_trigger_type).adapter = triggerAdapter
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    // While this screen is shown, presses of already defined buttons must not start a PTT or an
    // emergency.
    override fun onResume() {
        super.onResume()
        AppParams.IS_IN_CALIBRATION_RELATED_FRAGMENTS = true
    }

    override fun onPause() {
        // Cleared as soon as the screen loses focus, so defined buttons act normally again outside
        // this screen.
        AppParams.IS_IN_CALIBRATION_RELATED_FRAGMENTS = false
        super.onPause()
    }

    // Any key but back is taken as the button to define
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return super.onKeyDown(keyCode, event)

        // The last key pressed wins: pressing another key before saving replaces it.
        detectedKeyCode = keyCode
        // This lookup only warns. Saving the same key again is still refused, because addButton
        // returns false.
        val existing = prefsHelper.getButton(ExternalButton.keyCodeToString(keyCode))
        findViewById<TextView>(R.id.text_detected_key).text =
            "Detected: ${KeyEvent.keyCodeToString(keyCode)} [$keyCode]" +
                    if (existing != null) " - already defined as ${existing.name}" else ""
        return true
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return super.onKeyUp(keyCode, event)
        // The release of the captured key is consumed too, like its press, so neither reaches
        // default handling.
        return true
    }

    private fun saveButton() {
        val name = findViewById<EditText>(R.id.edit_button_name).text.toString().trim()
        val keyCode = detectedKeyCode
        val category = findViewById<Spinner>(R.id.spinner_category).selectedItem as String?
        val triggerType = findViewById<Spinner>(R.id.spinner_trigger_type).selectedItem as String?
        val error = when {
            name.isEmpty() -> "Enter a name for the button"
            keyCode == null -> "Press the button to add"
            category == null || triggerType == null -> "Choose the category and trigger type"
            // Only the name is checked here. A key code that is already bound is caught by
            // addButton returning false.
            prefsHelper.buttonNameExists(name) -> "A button with this name already exists"
            else -> null
        }
        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
            return
        }

        // Hardware keys are matched by key code, so it is also the press and release action.
        val keyCodeText = ExternalButton.keyCodeToString(keyCode)
        val button = ExternalButton(name, "external_button", category, triggerType, true, keyCodeText, keyCodeText)
        button.keyCode = keyCodeText
        // Cannot throw: the null key code case returned with a toast above.
        button.setKeyCodeValue(keyCode!!)
        if (prefsHelper.addButton(button)) {
            Toast.makeText(this, "Button saved", Toast.LENGTH_SHORT).show()
            finish()
        } else {
            Toast.makeText(this, "This button is already defined", Toast.LENGTH_SHORT).show()
        }
    }
}
