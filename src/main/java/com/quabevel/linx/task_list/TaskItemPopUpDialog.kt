/*
 * Shows a dialog where the user completes, reports or cancels one or more task items, with an
 * optional camera image attached. onCreate fills the title and subtitle from the items, routes
 * every button click to onClick, and adjusts the buttons. With no items, the complete button is
 * hidden and the report button reads as "mark as blocked". A pending QR scan or an item already
 * marked OK disables completion. The typed description and the attached image path are held in
 * fields and handed to the ITaskItemAdapter callbacks on complete or report. Images come back
 * through onFileReady or receiveImage.
 */
package com.quabevel.linx.task_list

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import com.quabevel.interfaces.IFilePick
import com.quabevel.interfaces.ITaskItemAdapter
import com.quabevel.libs.AppParams
import com.quabevel.linx.R
import com.quabevel.models.ItemStatus
import com.quabevel.models.Task
import com.quabevel.models.TaskItem

class TaskItemPopUpDialog(
    val activity: Activity,
    context: Context,
    val fragmentManager: FragmentManager,
    val task: Task,
    val items: ArrayList<TaskItem>,
    val mTaskItemAdapterInterface: ITaskItemAdapter,
    var alertDialog: AlertDialog,
    var passedQrScanning: Boolean
) : Dialog(context, R.style.AppTheme_CustomTheme), View.OnClickListener, IFilePick {

    /**
     * Preview bitmap for the attached image, set and cleared together with mediaPath in
     * handleUploadImage and opened by tapping tv_image_path.
     */
    private var uploadedBtm: Bitmap? = null
    /**
     * Mirrors et_description through the text watcher and must be non-empty before a report is
     * sent.
     */
    private var descriptionText: String = ""
    /**
     * Path of the attached image passed to both callbacks, reset to an empty string when the image
     * is removed.
     */
    private var mediaPath: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.task_item_pop_up)
        populateFields(items)

        findViewById<Button>(R.id.btn_cancel).setOnClickListener(this)
        findViewById<Button>(R.id.btn_complete).setOnClickListener(this)
        findViewById<Button>(R.id.btn_report).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_attach_file).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_remove_image).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_image_path).setOnClickListener(this)
        setDescriptionChangeListener()

        // Only the first item's qr_code is checked, and only when items exist and passedQrScanning
        // is false.
        if (items.size == 0) {
            findViewById<ImageView>(R.id.qr_image).visibility = View.INVISIBLE
            findViewById<Button>(R.id.btn_complete).visibility = View.GONE
            findViewById<Button>(R.id.btn_report).text = activity.resources.getString(R.string.mark_as_blocked)
        } else if (items[0].qr_code != null && !passedQrScanning) {
            findViewById<ImageView>(R.id.qr_image).visibility = View.VISIBLE
            makeCompleteButtonDisabled()
            findViewById<TextView>(R.id.require_qr_message).text = context.resources.getString(R.string.scan_qr_code_to_complete_this_item)
            findViewById<TextView>(R.id.require_qr_message).visibility = View.VISIBLE
        }

        // This check runs after the QR branch, so for a first item that has a QR code and OK
        // status, the message text ends up as "already marked as completed".
        if (items.size > 0 && items[0].item_status_id == ItemStatus.OK.status) {
            makeCompleteButtonDisabled()
            findViewById<TextView>(R.id.require_qr_message).visibility = View.VISIBLE
            findViewById<TextView>(R.id.require_qr_message).text = context.resources.getString(R.string.already_marked_as_completed)
        }
    }

    /**
     * Greys out the complete button as well as disabling it, because a disabled button alone keeps
     * its color.
     */
    private fun makeCompleteButtonDisabled() {
        findViewById<Button>(R.id.btn_complete).isEnabled = false
        // From API 23 the theme-aware getColor overload is used; older versions fall back to the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            findViewById<Button>(R.id.btn_complete).setBackgroundColor(context.resources.getColor(R.color.custom_gray, context.theme))
        } else {
            findViewById<Button>(R.id.btn_complete).setBackgroundColor(context.resources.getColor(R.color.custom_gray))
        }
    }

    private fun setDescriptionChangeListener() {
        findViewById<EditText>(R.id.et_description).addTextChangedListener(object : TextWatcher {
            // Only recolors the report button as a cue; it stays clickable, and onClick enforces
            // the non-empty rule.
            override fun afterTextChanged(s: Editable?) {
                descriptionText = s.toString()
                if (s!!.isNotEmpty()) {
                    findViewById<Button>(R.id.btn_report).setBackgroundColor(ContextCompat.getColor(context, ItemStatus.NOK.color))
                } else {
                    findViewById<Button>(R.id.btn_report).setBackgroundColor(ContextCompat.getColor(context, R.color.custom_gray))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    /**
     * The title depends on the count: one item shows its name, zero shows the complete-task string
     * plus the task name, and more shows a generic string.
     */
    private fun populateFields(items: ArrayList<TaskItem>) {

        if (items.size == 1) findViewById<TextView>(R.id.tv_title).text = items[0].name
        else if (items.size == 0) findViewById<TextView>(R.id.tv_title).text = context.resources.getString(R.string.complete_task) + " " + task.name
        else findViewById<TextView>(R.id.tv_title).text =
            context.resources.getString(R.string.complete_selected_items)

        findViewById<TextView>(R.id.tv_subtitle).text = computeDetailsMessage(items)

    }

    /**
     * Appends each item's details plus a newline, then trims the last newline; details "A" and "B"
     * give "A\nB\n", which becomes "A\nB".
     */
    private fun computeDetailsMessage(items: ArrayList<TaskItem>): CharSequence {

        var details = ""
        for (item in items) {
            details += item.details + "\n"
        }
        // drop the trailing newline
        if (details != "") {
            details = details.substring(0, details.length - 1)
        }
        return details
    }

    override fun onClick(v: View) {

        when (v.id) {
            R.id.btn_complete -> {
                hideKeyboard(v)
                mTaskItemAdapterInterface.onItemCompleted(
                    items,
                    descriptionText,
                    mediaPath
                )
                dismiss()
            }
            R.id.btn_report -> {
                // Without a description, the mandatory message is shown and the dialog stays open.
                if (descriptionText.isNotEmpty()) {
                    hideKeyboard(v)
                    mTaskItemAdapterInterface.onItemReported(
                        items,
                        descriptionText,
                        mediaPath
                    )
                    dismiss()
                } else
                    findViewById<TextView>(R.id.tv_mandatory_message).visibility = View.VISIBLE
            }
            R.id.btn_cancel -> {
                hideKeyboard(v)
                dismiss()
            }
            R.id.iv_attach_file -> {
                // Passes this dialog as the IFilePick, so the chosen image arrives through
                // onFileReady.
                AppParams.checkPermissionsAndOpenCamera(activity, context,  fragmentManager, true, this, alertDialog)
            }
            R.id.iv_remove_image -> {
                // Clears both the path and the bitmap, then hides the path label and remove icon.
                handleUploadImage(displayImage = false, file = "", btm = null)
            }
            R.id.tv_image_path -> {
                AppParams.showImage(uploadedBtm!!, context)
            }
            else -> {
            }
        }
    }

    private fun hideKeyboard(view: View) {
        // Uses the clicked view's window token so the keyboard closes before the dialog is
        // dismissed.
        val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }


    private fun handleUploadImage(displayImage: Boolean, file: String, btm: Bitmap?) {
        mediaPath = file
        uploadedBtm = btm
        if (displayImage) {
            // Shows only the last path segment; "/storage/pics/img.jpg" displays "img.jpg", and a
            // path with no slash shows the whole string.
            val pathParts = file.split("/")
            findViewById<ImageView>(R.id.iv_remove_image).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_image_path).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_image_path).text =
                pathParts[pathParts.size - 1]
        } else {
            // INVISIBLE keeps the views' layout space, so the dialog does not resize when the
            // image is removed.
            findViewById<TextView>(R.id.tv_image_path).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.iv_remove_image).visibility = View.INVISIBLE
        }
    }

    /**
     * Public entry that behaves the same as onFileReady, for callers that deliver the image
     * directly.
     */
    fun receiveImage(filePath: String, btm: Bitmap) {
        handleUploadImage(true, filePath, btm)
    }

    override fun onFileReady(filePath: String, btm: Bitmap) {
        handleUploadImage(true, filePath, btm)

    }
}
