package com.quabevel.linx.accessories.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.quabevel.linx.accessories.models.ExternalButton
import com.quabevel.linx.accessories.utils.PreferenceHelper
import com.quabevel.linx.databinding.DialogRemoveButttonBinding
import com.quabevel.linx.databinding.ItemListButtonBinding

/**
 * Lists the saved buttons, one item_list_button row each (name, then category and trigger type).
 * Tapping an accessory or hardware button asks through dialog_remove_buttton whether to remove it;
 * the on-screen buttons cannot be removed.
 */
class ExternalButtonsAdapter(private val context: Context) :
    RecyclerView.Adapter<ExternalButtonsAdapter.ButtonViewHolder>() {

    /**
     * Only replaceButtons changes this list, and it always refreshes the whole view.
     */
    private val buttons = ArrayList<ExternalButton>()

    class ButtonViewHolder(val binding: ItemListButtonBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ButtonViewHolder {
        return ButtonViewHolder(ItemListButtonBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ButtonViewHolder, position: Int) {
        val button = buttons[position]
        holder.binding.buttonName.text = button.name
        holder.binding.buttonTrigger.text = "${button.category} [${button.triggerType}]"
        holder.binding.buttonLayout.setOnClickListener {
            // Taps on the on-screen buttons are ignored, so they can never be removed.
            if (button.isExternal) showRemoveDialog(button)
        }
    }

    override fun getItemCount(): Int = buttons.size

    /** Replaces the whole list, e.g. with the buttons reloaded from the settings on resume. */
    fun replaceButtons(newButtons: List<ExternalButton>) {
        buttons.clear()
        buttons.addAll(newButtons)
        // The whole list may change, so no per-item notification is attempted.
        notifyDataSetChanged()
    }

    private fun showRemoveDialog(button: ExternalButton) {
        val dialogBinding = DialogRemoveButttonBinding.inflate(LayoutInflater.from(context))
        // The AppCompat AlertDialog needs a context with an AppCompat theme, so pass the activity,
        // not the application context.
        val dialog = AlertDialog.Builder(context).setView(dialogBinding.root).create()
        dialogBinding.removeNo.setOnClickListener { dialog.dismiss() }
        dialogBinding.removeYes.setOnClickListener {
            val prefs = PreferenceHelper.getInstance(context)
            // Buttons are identified by their press action (or release action when it has none).
            prefs.removeButton(if (button.pressAction.isNotEmpty()) button.pressAction else button.releaseAction)
            // The list is reloaded from the settings instead of dropping the item here, so the
            // screen shows what was actually stored.
            replaceButtons(prefs.buttons)
            dialog.dismiss()
        }
        dialog.show()
    }
}
