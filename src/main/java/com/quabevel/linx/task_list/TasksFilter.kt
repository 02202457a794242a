package com.quabevel.linx.task_list

import android.app.DatePickerDialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.quabevel.interfaces.ITaskList
import com.quabevel.linx.R
import com.quabevel.models.TaskFilter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class TasksFilter(private val taskListInterface: ITaskList) : Fragment(R.layout.tasks_filter_layout),
    AdapterView.OnItemSelectedListener {

    private val priorityTag = "priority"
    private val sortTag = "sort"
    private val orderTag = "order"
    private val startDateTag = "start_date"
    private val endDateTag = "end_date"

    private var spinnerSelectionPos = 0
    private val sdf = SimpleDateFormat("MMMM dd yyyy") // default date format (e.g. January 01 2023)

    // initialize filter object and set up default values
    private var taskFilter =
        Calendar.getInstance().let { calendar ->
            calendar.add(Calendar.DAY_OF_MONTH, 1) // add +1 day to current day
            val endDate =
                calendar.time // current Calendar object contains date that is tomorrow's date
            calendar.add(Calendar.MONTH, -1) // subtract -1 month from current day
            val startDate =
                calendar.time  // current Calendar object contains date that is one month before tomorrow's date
            TaskFilter(priority = -1, order = 0, sortBy = 1, showUnassigned = false, startDate = startDate, endDate = endDate, category = null)
        }

    // this is to keep track of filter values
    private var auxFilter = taskFilter.copy()

    private lateinit var unassignedSP: SharedPreferences

    /**
     * Hides the action bar again when returning to this fragment, since switching apps brings it
     * back.
     */
    override fun onPause() {
        // Whenever we switch programs and come back it hides the action bar
        if (isVisible)
            (requireActivity() as AppCompatActivity).supportActionBar!!.hide()
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        unassignedSP = requireContext().getSharedPreferences("task_list_unassigned_switch", Context.MODE_PRIVATE)

        setOnClickListener()

        setSpinner()

        setDateText()

        // Listeners must be attached before the default buttons are clicked, or those clicks would
        // do nothing.
        setDefaultFilters()

        setUnassignedSwitch()
    }

    private fun setUnassignedSwitch()
    {
        // The stored switch state defaults to true when nothing was saved; performClick is used
        // instead of setChecked so the switch toggles through its normal click path.
        if (unassignedSP.getBoolean("showUnassigned", true) != requireView().findViewById<SwitchCompat>(R.id.unassigned_switch).isChecked)
            requireView().findViewById<SwitchCompat>(R.id.unassigned_switch).performClick()

        // The listener is attached only after syncing, so the initial sync does not write into
        // auxFilter; the applied filter is then taken from the synced switch.
        requireView().findViewById<SwitchCompat>(R.id.unassigned_switch).setOnCheckedChangeListener { buttonView, isChecked -> auxFilter.showUnassigned = isChecked }
        taskFilter.showUnassigned = requireView().findViewById<SwitchCompat>(R.id.unassigned_switch).isChecked
        auxFilter.showUnassigned = taskFilter.showUnassigned
    }

    private fun setSpinner() {
        if(TasksFragment.settingsConstants.taskCategory.size > 0) {
            // activates spinners on condition if there are any existing categories
            requireView().findViewById<TextView>(R.id.tv_category).visibility = View.VISIBLE
            requireView().findViewById<Spinner>(R.id.category_value).visibility = View.VISIBLE

            // set up categories spinner
            val categories = ArrayList(listOf(resources.getString(R.string.all)))
            TasksFragment.settingsConstants.taskCategory.forEach { category -> categories.add(category.name) }
            val adapter = ArrayAdapter(
                requireContext(),
                android.R.layout.simple_spinner_item,
                categories
            )
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            requireView().findViewById<Spinner>(R.id.category_value).adapter = adapter
            requireView().findViewById<Spinner>(R.id.category_value).onItemSelectedListener = this
        }
        else {
            // disables the spinners if there are no categories
            requireView().findViewById<TextView>(R.id.tv_category).visibility = View.GONE
            requireView().findViewById<Spinner>(R.id.category_value).visibility = View.GONE
        }
    }

    /**
     * Leaving the screen discards unapplied edits and re-sends the last applied filter, exactly as
     * the clear button does.
     */
    fun onBackPressed() {
        // Whenever you press back button it will reset filter
        requireView().findViewById<TextView>(R.id.tv_clear).performClick()
    }

    /**
     * Clicking each default button both highlights it and stores its tag in auxFilter, so these
     * must agree with the initial taskFilter values.
     */
    private fun setDefaultFilters() {
        // set up default filter values
        requireView().findViewById<Button>(R.id.btn_all).performClick()
        requireView().findViewById<Button>(R.id.btn_name).performClick()

        requireView().findViewById<Button>(R.id.btn_descending)
            .performClick()
    }

    /**
     * Labels show today and one month back, while the filter itself ends at tomorrow; only the
     * text differs, the stored dates are unchanged.
     */
    private fun setDateText() {

        // set up default date
        Calendar.getInstance().let { calendar ->
            requireView().findViewById<TextView>(R.id.tv_end_date_value).text = sdf.format(calendar.time)
            calendar.add(Calendar.MONTH, -1)
            requireView().findViewById<TextView>(R.id.tv_start_date_value).text = sdf.format(calendar.time)
        }
    }

    private fun onClickListener(type: String): View.OnClickListener {

        return View.OnClickListener {

            when (type) {
                priorityTag -> {
                    clearPriorityFocus()
                    // The button's view tag doubles as the filter value, so each tag must parse as
                    // an Int or this throws; focusCurrentFilter later finds the button by the same
                    // tag string.
                    auxFilter.priority = it.tag.toString().toInt()
                }
                sortTag -> {
                    clearSortByFocus()
                    auxFilter.sortBy = it.tag.toString().toInt()
                }
                orderTag -> {
                    clearOrderFocus()
                    auxFilter.order = it.tag.toString().toInt()
                }
                startDateTag -> {
                    openDialog(it as TextView, true)
                }
                endDateTag -> {
                    openDialog(it as TextView, false)
                }
            }

            // Date labels open a picker instead of becoming the selected option, so only priority,
            // sort and order views get the focus colour and the Button cast.
            if (type != startDateTag && type != endDateTag) {
                it.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.filter_button_focus))
                (it as Button).setTextColor(Color.WHITE)
            }
        }
    }

    private fun openDialog(textView: TextView, isStartDate: Boolean) {

        val date: Date = if (isStartDate) {
            auxFilter.startDate
        } else {
            auxFilter.endDate
        }

        Calendar.getInstance().let { dialogCalendar ->

            dialogCalendar.time = date // set the Date from auxFilter object to date object in Calendar, so we can display the date

            val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, day ->

                dialogCalendar[year, month] = day // set the date using OnDateSetListener
                val newDate = sdf.format(dialogCalendar.time) // set the correct date format
                textView.text = newDate

                if (isStartDate) {

                    auxFilter.startDate = dialogCalendar.time // set the date where user selected/edited the date

                    // if start date is the same or bigger from the end date, update the the end date
                    if (dialogCalendar.timeInMillis >= auxFilter.endDate.time) {
                        dialogCalendar.add(
                            Calendar.DAY_OF_MONTH,
                            1
                        )  // add +1 to current day, so the date of Calendar is start date +1 day
                        auxFilter.endDate =
                            dialogCalendar.time  // update the endDate object with new date
                        requireView().findViewById<TextView>(R.id.tv_end_date_value).text = sdf.format(dialogCalendar.time) // update endDate text view
                    }

                } else {
                    auxFilter.endDate = dialogCalendar.time // set the date where user selected/edited the date if he selected the end date
                }

            }

            val datePickerDialog = DatePickerDialog(
                requireActivity(),
                android.R.style.Theme_Holo_Light_Dialog_MinWidth, dateSetListener,
                // set DatePickerDialog to point to the currently selected date
                dialogCalendar.get(Calendar.YEAR),
                dialogCalendar.get(Calendar.MONTH),
                dialogCalendar.get(Calendar.DAY_OF_MONTH)
            )

            if (!isStartDate) {

                // The end date cannot be picked before the current start, which together with the
                // check above keeps start no later than end.
                datePickerDialog.datePicker.minDate = auxFilter.startDate.time // set up minimum date in DatePickerDialog

            }

            datePickerDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            datePickerDialog.show()

        }

    }

    private fun setOnClickListener() {

        // on click listener for clear
        requireView().findViewById<TextView>(R.id.tv_clear).setOnClickListener {
            resetFilters()
            // resetFilters clicks buttons that write into auxFilter, so auxFilter is recopied from
            // taskFilter afterwards to throw those writes away and discard unapplied edits.
            auxFilter = taskFilter.copy()
            taskListInterface.onFilterApplyClick(taskFilter)
        }

        // on click listener for apply
        requireView().findViewById<TextView>(R.id.tv_apply).setOnClickListener {
            // The spinner position is remembered so clearing can restore the category last
            // applied, not the one merely selected.
            spinnerSelectionPos = requireView().findViewById<Spinner>(R.id.category_value).selectedItemPosition
            taskFilter = auxFilter.copy() // save the filter model object to taskFilter object
            taskListInterface.onFilterApplyClick(taskFilter)

            // Only applied switch states persist, so a switch toggled and then abandoned is not
            // remembered next time.
            unassignedSP.edit().putBoolean("showUnassigned", requireView().findViewById<SwitchCompat>(R.id.unassigned_switch).isChecked).apply()
        }

        // priority buttons on click listeners
        requireView().findViewById<Button>(R.id.btn_highest)
            .setOnClickListener(onClickListener(priorityTag))
        requireView().findViewById<Button>(R.id.btn_high)
            .setOnClickListener(onClickListener(priorityTag))
        requireView().findViewById<Button>(R.id.btn_medium)
            .setOnClickListener(onClickListener(priorityTag))
        requireView().findViewById<Button>(R.id.btn_low)
            .setOnClickListener(onClickListener(priorityTag))
        requireView().findViewById<Button>(R.id.btn_all)
            .setOnClickListener(onClickListener(priorityTag))

        // sort buttons on click listeners
        requireView().findViewById<Button>(R.id.btn_name)
            .setOnClickListener(onClickListener(sortTag))
        requireView().findViewById<Button>(R.id.btn_priority)
            .setOnClickListener(onClickListener(sortTag))
        requireView().findViewById<Button>(R.id.btn_date)
            .setOnClickListener(onClickListener(sortTag))

        // order buttons on click listeners
        requireView().findViewById<Button>(R.id.btn_ascending)
            .setOnClickListener(onClickListener(orderTag))
        requireView().findViewById<Button>(R.id.btn_descending)
            .setOnClickListener(onClickListener(orderTag))

        // text view onClickListener for when user wants to change the date
        requireView().findViewById<TextView>(R.id.tv_start_date_value)
            .setOnClickListener(onClickListener(startDateTag))
        requireView().findViewById<TextView>(R.id.tv_end_date_value)
            .setOnClickListener(onClickListener(endDateTag))

    }

    private fun resetFilters() {

        // clear priority selection
        clearPriorityFocus()

        // clear sort selection
        clearSortByFocus()

        // clear order selection
        clearOrderFocus()

        // parent views of priority, sort and order
        val clPriority = requireView().findViewById<ConstraintLayout>(R.id.cl_priority)
        val clSort = requireView().findViewById<ConstraintLayout>(R.id.cl_sort)
        val clOrder = requireView().findViewById<ConstraintLayout>(R.id.cl_order)

        // select the views matching the last applied priority, sort and order
        focusCurrentFilter(clPriority, taskFilter.priority)
        focusCurrentFilter(clSort, taskFilter.sortBy)
        focusCurrentFilter(clOrder, taskFilter.order)

        // reset the dates to the last applied ones
        requireView().findViewById<TextView>(R.id.tv_start_date_value).text = sdf.format(taskFilter.startDate)
        requireView().findViewById<TextView>(R.id.tv_end_date_value).text = sdf.format(taskFilter.endDate)

        // reset the category spinner
        requireView().findViewById<Spinner>(R.id.category_value).setSelection(spinnerSelectionPos)

        // Restores the switch to the last applied value, which is only saved on apply; the change
        // listener updates auxFilter, and the clear handler then overwrites that copy.
        if (unassignedSP.getBoolean("showUnassigned", true) != requireView().findViewById<SwitchCompat>(R.id.unassigned_switch).isChecked)
            requireView().findViewById<SwitchCompat>(R.id.unassigned_switch).performClick()
    }

    private fun focusCurrentFilter(parentView: ConstraintLayout, tag: Int) {
        // Clicking the matched button repaints its focus and writes the value back into auxFilter,
        // so a stored value with no matching tag in the layout makes findViewWithTag return null
        // and crash here.
        parentView.findViewWithTag<Button>(tag.toString())
            .performClick()
    }

    private fun clearPriorityFocus() {
        requireView().findViewById<Button>(R.id.btn_highest).setBackgroundResource(0)
        requireView().findViewById<Button>(R.id.btn_highest).setTextColor(Color.BLACK)

        requireView().findViewById<Button>(R.id.btn_high).setBackgroundResource(0)
        requireView().findViewById<Button>(R.id.btn_high).setTextColor(Color.BLACK)

        requireView().findViewById<Button>(R.id.btn_medium).setBackgroundResource(0)
        requireView().findViewById<Button>(R.id.btn_medium).setTextColor(Color.BLACK)

        requireView().findViewById<Button>(R.id.btn_low).setBackgroundResource(0)
        requireView().findViewById<Button>(R.id.btn_low).setTextColor(Color.BLACK)

        requireView().findViewById<Button>(R.id.btn_all).setBackgroundResource(0)
        requireView().findViewById<Button>(R.id.btn_all).setTextColor(Color.BLACK)
    }

    private fun clearSortByFocus() {
        requireView().findViewById<Button>(R.id.btn_name).setBackgroundResource(0)
        requireView().findViewById<Button>(R.id.btn_name).setTextColor(Color.BLACK)

        requireView().findViewById<Button>(R.id.btn_priority).setBackgroundResource(0)
        requireView().findViewById<Button>(R.id.btn_priority).setTextColor(Color.BLACK)

        requireView().findViewById<Button>(R.id.btn_date).setBackgroundResource(0)
        requireView().findViewById<Button>(R.id.btn_date).setTextColor(Color.BLACK)
    }

    private fun clearOrderFocus() {
        requireView().findViewById<Button>(R.id.btn_ascending).setBackgroundResource(0)
        requireView().findViewById<Button>(R.id.btn_ascending).setTextColor(Color.BLACK)

        requireView().findViewById<Button>(R.id.btn_descending).setBackgroundResource(0)
        requireView().findViewById<Button>(R.id.btn_descending).setTextColor(Color.BLACK)
    }


    override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
        // Position 0 is the "All" entry added ahead of the categories; choosing it clears the
        // category filter.
        if (parent.getItemAtPosition(pos) == resources.getString(R.string.all)) // if the user chose all categories
            auxFilter.category = null
        else
            auxFilter.category =
                TasksFragment.settingsConstants.getID(parent.getItemAtPosition(pos).toString())
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

}
