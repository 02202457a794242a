/*
 * Shows the user's tasks grouped by status, as a list of categories with an optional pie chart of
 * how many tasks are in each status. When the view is created it restores saved preferences, sizes
 * the chart and observes the activity-scoped TasksViewModel. Each task list it emits is sorted
 * into six status buckets; the chart slices and the category adapter are then built from those
 * buckets, so splitList must run before loadPieChartData and setupTaskCategoryList.
 * Pull-to-refresh and refreshTasks ask the view model to reload using taskFilter. Confirming a
 * move dialog sends a status update, and a task moved to in progress is passed to TasksFragment.
 */
package com.quabevel.linx.task_list

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.quabevel.adapters.TaskCategoryAdapter
import com.quabevel.interfaces.ITaskAdapterItem
import com.quabevel.linx.MainActivity
import com.quabevel.linx.R
import com.quabevel.models.Task
import com.quabevel.models.TaskFilter
import com.quabevel.models.TaskStatus
import com.quabevel.view_model.TasksViewModel
import java.util.Calendar

class TaskListFragment : Fragment(R.layout.task_list_fragment) {

    /**
     * Held by the fragment instance, not the view, so it outlives a recreated view; it stays null
     * until the first emission that has at least one categorised task.
     */
    private var mAdapter: TaskCategoryAdapter? = null
    /**
     * Assigned only when the adapter is first created; openDialog is reached only through this
     * interface, so it is set by the time the dialog uses it.
     */
    private lateinit var taskClickInterface: ITaskAdapterItem
    /**
     * Rebuilt on each emission. It holds the bucket lists themselves, not copies, so the next
     * splitList clears and refills what the adapter was given.
     */
    private lateinit var listOfCategories: ArrayList<ArrayList<Task>>
    private lateinit var viewModel: TasksViewModel
    /**
     * Duration of the chart animation in milliseconds; loadPieChartData sets it to 0, so only the
     * first load in this fragment instance animates.
     */
    private var animationTime = 1400

    /**
     * Per-status buckets, refilled in place by splitList on every emission.
     */
    private val unassignedTasks = ArrayList<Task>()
    private val assignedTasks = ArrayList<Task>()
    private val acknowledgedTask = ArrayList<Task>()
    private val inProgressTasks = ArrayList<Task>()
    private val blockedTasks = ArrayList<Task>()
    private val completeTasks = ArrayList<Task>()

    /**
     * Latest emitted list, kept so the chart switch listener can tell whether there is anything to
     * show.
     */
    private var allTasks = ArrayList<Task>()

    /**
     * Passed unchanged to the view model on every refresh; onViewCreated overwrites its
     * showUnassigned flag from preferences.
     */
    var taskFilter: TaskFilter

    /**
     * The date range ends one day after now and starts one month before that end, at the same time
     * of day; for example, on day 10 of a month it ends on day 11 and starts on day 11 of the
     * previous month.
     */
    init {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        val endDate = calendar.time
        calendar.add(Calendar.MONTH, -1)
        val startDate = calendar.time
        taskFilter = TaskFilter(-1, null, startDate, endDate, 0, 1, false)
    }

    /**
     * Back opens the navigation drawer from the start edge rather than leaving the screen.
     */
    fun onBackPressed() {
        (requireActivity() as MainActivity).drawer.openDrawer(Gravity.START)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Defaults to showing unassigned tasks when nothing has been saved yet.
        taskFilter.showUnassigned = requireContext().getSharedPreferences("task_list_unassigned_switch", Context.MODE_PRIVATE).getBoolean("showUnassigned", true)

        setChartHeight()
        initViewModel()
        addSwipeToRefresh()

        val pieChartPrefs = requireContext().getSharedPreferences("pie_chart_preferences", Context.MODE_PRIVATE)
        val pieChartEditor = pieChartPrefs.edit()

        // Brings the switch into line with the saved choice. performClick toggles it, and this
        // runs before the listener below is attached, so the sync neither writes preferences nor
        // changes chart visibility.
        val showChart = pieChartPrefs.getBoolean("displayPieChart", true)
        val switchValue = requireView().findViewById<SwitchCompat>(R.id.pie_chart_switch).isChecked
        if (showChart != switchValue) {
            requireView().findViewById<SwitchCompat>(R.id.pie_chart_switch).performClick()
        }

        // Saves every toggle. The chart is shown only when the switch is on and the last emission
        // had tasks, so turning it on with an empty list keeps the chart hidden.
        requireView().findViewById<SwitchCompat>(R.id.pie_chart_switch).setOnCheckedChangeListener { buttonView, isChecked ->
            pieChartEditor.putBoolean("displayPieChart", isChecked)
                .apply()

            if (isChecked && allTasks.size > 0) {
                requireView().findViewById<PieChart>(R.id.pie_chart).visibility = View.VISIBLE
            } else {
                requireView().findViewById<PieChart>(R.id.pie_chart).visibility = View.GONE
            }
        }
    }

    /**
     * Chart height is a fixed share of the physical screen height; for example, 2000 px gives 500
     * px.
     */
    private fun setChartHeight() {
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        val deviceHeight = displayMetrics.heightPixels
        requireView().findViewById<PieChart>(R.id.pie_chart).layoutParams.height = deviceHeight * 25 / 100 //set to 25% of screen height
    }

    private fun addSwipeToRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_pull_to_refresh).setOnRefreshListener {
            refreshTasks()
        }
    }

    fun refreshTasks () {
        viewModel.callTasks(taskFilter)
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(requireActivity()).get(TasksViewModel::class.java)
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed. On a
        // recreated view the LiveData delivers its latest value again, which repopulates the list
        // without a new request.
        viewModel.taskList.observe(viewLifecycleOwner) {
            allTasks = it
            setupPieChart()
            splitList(it)
            loadPieChartData()
            setupTaskCategoryList()
            // Stops the refresh spinner after every delivery, whether or not a swipe started it.
            requireView().findViewById<SwipeRefreshLayout>(R.id.srl_pull_to_refresh).isRefreshing = false
            displayPieChart(allTasks)
        }
    }

    /**
     * With tasks, the switch is shown and the empty message hidden, and the chart follows the
     * switch. With none, the switch is removed, the chart is hidden but keeps its space, and the
     * empty message is shown.
     */
    private fun displayPieChart(allTasks: ArrayList<Task>) {
        //if no task available do not display pie chart
        if (allTasks.size > 0) {
            requireView().findViewById<SwitchCompat>(R.id.pie_chart_switch).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_empty_message).visibility = View.INVISIBLE

            if (requireView().findViewById<SwitchCompat>(R.id.pie_chart_switch).isChecked) {
                requireView().findViewById<PieChart>(R.id.pie_chart).visibility = View.VISIBLE
            } else {
                requireView().findViewById<PieChart>(R.id.pie_chart).visibility = View.GONE
            }
        } else {
            requireView().findViewById<SwitchCompat>(R.id.pie_chart_switch).visibility = View.GONE
            requireView().findViewById<PieChart>(R.id.pie_chart).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.tv_empty_message).visibility = View.VISIBLE
        }
    }

    /**
     * Categories keep a fixed order: unassigned, assigned, acknowledged, in progress, blocked,
     * completed. Empty buckets are skipped, so the adapter never gets an empty category. If every
     * bucket is empty the list is only hidden, and the adapter keeps its previous data.
     */
    private fun setupTaskCategoryList() {
        listOfCategories = ArrayList()
        if (unassignedTasks.size > 0) {
            listOfCategories.add(unassignedTasks)
        }
        if (assignedTasks.size > 0) {
            listOfCategories.add(assignedTasks)
        }
        if (acknowledgedTask.size > 0) {
            listOfCategories.add(acknowledgedTask)
        }
        if (inProgressTasks.size > 0) {
            listOfCategories.add(inProgressTasks)
        }
        if (blockedTasks.size > 0) {
            listOfCategories.add(blockedTasks)
        }
        if (completeTasks.size > 0) {
            listOfCategories.add(completeTasks)
        }
        if (listOfCategories.size > 0) {
            requireView().findViewById<RecyclerView>(R.id.rv_category_list).visibility = View.VISIBLE
            // The adapter is created once and reused afterwards, so each later update only
            // replaces its data and attaches it to the list if the view was recreated.
            if (mAdapter != null) {
                mAdapter!!.setTaskList(listOfCategories)
                val categoryList = requireView().findViewById<RecyclerView>(R.id.rv_category_list)
                // A recreated view brings a new RecyclerView with no adapter, so the existing one
                // is attached again; the identity check skips the reassignment when it is already
                // attached.
                if (categoryList.adapter !== mAdapter) {
                    categoryList.adapter = mAdapter
                }
            } else {
                taskClickInterface = taskAdapterItemInterface()
                mAdapter = TaskCategoryAdapter(requireContext(), listOfCategories, taskClickInterface)
                requireView().findViewById<RecyclerView>(R.id.rv_category_list).adapter = mAdapter
            }
        } else {
            requireView().findViewById<RecyclerView>(R.id.rv_category_list).visibility = View.INVISIBLE
        }
    }

    /**
     * Connects adapter callbacks to this fragment. onProgressItemClick needs a TasksFragment
     * registered in the parent fragment manager under the task list title tag; if none is found,
     * the non-null cast throws.
     */
    private fun taskAdapterItemInterface(): ITaskAdapterItem {
        return object : ITaskAdapterItem {
            override fun moveTask(task: Task) {
                openDialog(task)

            }

            override fun onProgressItemClick(task: Task) {
                val tasksFragment = parentFragmentManager.findFragmentByTag(resources.getString(R.string.title_activity_task_list)) as TasksFragment
                tasksFragment.showTaskItem(task)
            }

        }
    }

    /**
     * Title and message come from the string resources of the task's current status, with the task
     * name appended to the title. In-progress and any other status ids fall to the last branch and
     * get an empty title and message.
     */
    private fun openDialog(task: Task) {
        val dialogTitle: String
        val dialogMessage: String
        if (task.task_status_id == TaskStatus.UNASSIGNED.status) {
            dialogTitle = resources.getString(TaskStatus.UNASSIGNED.moveTaskTitle) + " ${task.name}"
            dialogMessage = resources.getString(TaskStatus.UNASSIGNED.moveTaskMessage)
        } else if (task.task_status_id == TaskStatus.ASSIGNED.status) {
            dialogTitle = resources.getString(TaskStatus.ASSIGNED.moveTaskTitle) + " ${task.name}"
            dialogMessage = resources.getString(TaskStatus.ASSIGNED.moveTaskMessage)
        } else if (task.task_status_id == TaskStatus.ACKNOWLEDGED.status) {
            dialogTitle = resources.getString(TaskStatus.ACKNOWLEDGED.moveTaskTitle) + " ${task.name}"
            dialogMessage = resources.getString(TaskStatus.ACKNOWLEDGED.moveTaskMessage)
        } else if (task.task_status_id == TaskStatus.BLOCKED.status) {
            dialogTitle = resources.getString(TaskStatus.BLOCKED.moveTaskTitle) + " ${task.name}"
            dialogMessage = resources.getString(TaskStatus.BLOCKED.moveTaskMessage)
        } else if (task.task_status_id == TaskStatus.COMPLETED.status) {
            dialogTitle = resources.getString(TaskStatus.COMPLETED.moveTaskTitle) + " ${task.name}"
            dialogMessage = resources.getString(TaskStatus.COMPLETED.moveTaskMessage)
        } else {
            dialogTitle = ""
            dialogMessage = ""
        }
        val alertDialog = AlertDialog.Builder(requireContext())
        alertDialog.setTitle(dialogTitle)
        alertDialog.setMessage(dialogMessage)
        alertDialog.setPositiveButton(
            getString(R.string.yes)
        ) { dialog, which ->

            val nextTaskStatusId = task.getStatusForUpdate()
            viewModel.updateTaskStatus(task.id, nextTaskStatusId)
            task.task_status_id = nextTaskStatusId

            // Moving a task into in progress opens it through the same path as tapping an
            // in-progress item.
            if (nextTaskStatusId == TaskStatus.IN_PROGRESS.status) {
                this@TaskListFragment.taskClickInterface.onProgressItemClick(task)
            }

        }
        alertDialog.setNegativeButton(
            getString(R.string.no)
        ) { dialog, which ->
        }
        alertDialog.show()
    }

    /**
     * Clearing first keeps repeated emissions from piling up. A task whose status matches none of
     * the six cases is dropped from both the list and the chart. For example, statuses unassigned,
     * blocked and blocked give one unassigned task and two blocked.
     */
    private fun splitList(tasks: ArrayList<Task>) {
        unassignedTasks.clear()
        assignedTasks.clear()
        acknowledgedTask.clear()
        inProgressTasks.clear()
        blockedTasks.clear()
        completeTasks.clear()
        for (task in tasks) {
            when (task.task_status_id) {
                TaskStatus.UNASSIGNED.status -> unassignedTasks.add(task)
                TaskStatus.ASSIGNED.status -> assignedTasks.add(task)
                TaskStatus.ACKNOWLEDGED.status -> acknowledgedTask.add(task)
                TaskStatus.IN_PROGRESS.status -> inProgressTasks.add(task)
                TaskStatus.BLOCKED.status -> blockedTasks.add(task)
                TaskStatus.COMPLETED.status -> completeTasks.add(task)
            }
        }
    }

    /**
     * Applied on every emission; each call sets the same values, so repeating it has no further
     * effect.
     */
    private fun setupPieChart() {
        requireView().findViewById<PieChart>(R.id.pie_chart).isDrawHoleEnabled = true
        requireView().findViewById<PieChart>(R.id.pie_chart).setUsePercentValues(true)
        requireView().findViewById<PieChart>(R.id.pie_chart).setDrawEntryLabels(false)
        requireView().findViewById<PieChart>(R.id.pie_chart).centerText = getString(R.string.title_activity_task_list)
        requireView().findViewById<PieChart>(R.id.pie_chart).setCenterTextSize(10f)
        requireView().findViewById<PieChart>(R.id.pie_chart).description.isEnabled = false

        val l: Legend = requireView().findViewById<PieChart>(R.id.pie_chart).legend
        l.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
        l.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        l.orientation = Legend.LegendOrientation.VERTICAL
        l.setDrawInside(false)
        l.textColor = Color.BLACK
        l.isEnabled = true
    }

    /**
     * Every task in a bucket shares a status, so the first task gives the slice label and color.
     * Slice values are counts; with percent values on, the chart shows their shares, so 1
     * unassigned and 3 blocked show 25% and 75%.
     */
    private fun loadPieChartData() {
        // one slice per non-empty status category, with its status color
        val entries = ArrayList<PieEntry>()

        val colors = ArrayList<Int>()
        if (unassignedTasks.size != 0) {
            val pieEntry = PieEntry(unassignedTasks.size.toFloat(), unassignedTasks[0].getStatusText(requireContext()))
            entries.add(pieEntry)
            colors.add(unassignedTasks[0].getStatusColor(requireContext()))
        }
        if (assignedTasks.size != 0) {
            val pieEntry = PieEntry(assignedTasks.size.toFloat(), assignedTasks[0].getStatusText(requireContext()))
            entries.add(pieEntry)
            colors.add(assignedTasks[0].getStatusColor(requireContext()))
        }
        if (acknowledgedTask.size != 0) {
            val pieEntry = PieEntry(acknowledgedTask.size.toFloat(), acknowledgedTask[0].getStatusText(requireContext()))
            entries.add(pieEntry)
            colors.add(acknowledgedTask[0].getStatusColor(requireContext()))
        }
        if (inProgressTasks.size != 0) {
            val pieEntry = PieEntry(inProgressTasks.size.toFloat(), inProgressTasks[0].getStatusText(requireContext()))
            entries.add(pieEntry)
            colors.add(inProgressTasks[0].getStatusColor(requireContext()))
        }
        if (blockedTasks.size != 0) {
            val pieEntry = PieEntry(blockedTasks.size.toFloat(), blockedTasks[0].getStatusText(requireContext()))
            entries.add(pieEntry)
            colors.add(blockedTasks[0].getStatusColor(requireContext()))
        }
        if (completeTasks.size != 0) {
            val pieEntry = PieEntry(completeTasks.size.toFloat(), completeTasks[0].getStatusText(requireContext()))
            entries.add(pieEntry)
            colors.add(completeTasks[0].getStatusColor(requireContext()))
        }

        // Colors are added in the same order as entries, so each slice gets its own status color.
        val dataSet = PieDataSet(entries, "")
        dataSet.colors = colors

        val data = PieData(dataSet)
        data.setDrawValues(true)
        data.setValueFormatter(PercentFormatter(requireView().findViewById<PieChart>(R.id.pie_chart)))
        data.setValueTextSize(10f)
        data.setValueTypeface(Typeface.DEFAULT_BOLD)
        data.setValueTextColor(Color.WHITE)
        requireView().findViewById<PieChart>(R.id.pie_chart).data = data

        requireView().findViewById<PieChart>(R.id.pie_chart).invalidate()
        // Redraws with the new data and animates the vertical sweep over animationTime.
        requireView().findViewById<PieChart>(R.id.pie_chart).animateY(animationTime, Easing.EaseInOutQuad) //animates chart only once when task list fragment is displayed the first time

        animationTime = 0 //used to set animation time, when you switch between the task lists fragments.
    }

}
