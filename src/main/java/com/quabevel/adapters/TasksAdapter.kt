/*
 * Binds a list of Task objects to task cards in a RecyclerView. onBindViewHolder runs four steps
 * on each card: it sets the card width, tints the background by status, fills the text and
 * progress views, and attaches a click listener. The progress area shows one of three things: a
 * pie chart of item status counts built by setupPieChart and loadPieData, a black check icon, or
 * nothing. Clicks are passed to the ITaskAdapterItem callback, split by whether the task is in
 * progress.
 */
package com.quabevel.adapters

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.quabevel.interfaces.ITaskAdapterItem
import com.quabevel.linx.R
import com.quabevel.linx.task_list.TasksFragment
import com.quabevel.models.ItemStatus
import com.quabevel.models.ItemsCount
import com.quabevel.models.Task
import com.quabevel.models.TaskStatus

class TasksAdapter(private val context: Context, private var mTaskList: ArrayList<Task>,private val taskAdapterItemInterface: ITaskAdapterItem) :
    RecyclerView.Adapter<TaskViewHolder>() {

    /**
     * Duration in milliseconds passed to animateY each time a pie chart is loaded.
     */
    private var animationTime: Int = 1400

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val listItem = layoutInflater.inflate(R.layout.tasks_list_item, parent, false)

        return TaskViewHolder(listItem)
    }

    /**
     * The steps only read mTaskList[position] and set views, so their order does not matter; every
     * bind rewrites the width, colour, fields and listener of a recycled holder.
     */
    override fun onBindViewHolder(holderTask: TaskViewHolder, position: Int) {
        setItemWidth(holderTask)
        setColors(holderTask, position)
        populateFields(holderTask, mTaskList[position])
        setOnClickListeners(holderTask, mTaskList[position])
    }

    override fun getItemCount(): Int {
        return mTaskList.size
    }

    // With more than one task, each card takes 60% of the screen width
    private fun setItemWidth(holderTask: TaskViewHolder) {
        if (mTaskList.size != 1) {
            // These metrics are for the whole display, not the parent RecyclerView, so a 1080 px
            // wide screen gives cards 648 px wide whatever the list's own width.
            val displayMetrics = Resources.getSystem().displayMetrics
            val width = displayMetrics.widthPixels

            holderTask.item.layoutParams.width = width * 60 / 100
        }
    }

    private fun populateFields(holderTask: TaskViewHolder, task: Task) {
        holderTask.title.text = task.name
        holderTask.description.text = task.description
        // The category label is looked up by id through the shared settingsConstants on
        // TasksFragment.
        holderTask.category.text = TasksFragment.settingsConstants.getName(task.task_category_id)

        // The three branches are mutually exclusive, and each one sets the visibility of the image
        // view.
        if (task.shouldDisplayProgressPercent()) {
            // The chart is only set up and shown when there are counts; with no counts, progress
            // keeps whatever visibility the recycled holder last had.
            if (task.items_count != null && task.items_count.size > 0) {
                setupPieChart(holderTask.progress)
                loadPieData(task.items_count, holderTask.progress)
                holderTask.progress.visibility = View.VISIBLE
            }

            holderTask.progressIv.visibility = View.INVISIBLE
        } else if (task.shouldDisplayImage()) {
            holderTask.progress.visibility = View.INVISIBLE

            holderTask.progressIv.visibility = View.VISIBLE
            holderTask.progressIv.setImageResource(R.drawable.pers_check)
            // SRC_ATOP paints black over the drawable's opaque pixels and keeps its transparency,
            // so the icon becomes a black silhouette.
            holderTask.progressIv.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.BLACK, BlendModeCompat.SRC_ATOP)
        } else {
            holderTask.progress.visibility = View.INVISIBLE
            holderTask.progressIv.visibility = View.INVISIBLE
        }

        holderTask.priority.text = (task.getPriorityText(context))
    }

    private fun setupPieChart(pie_chart: PieChart) {
        pie_chart.isDrawHoleEnabled = true
        pie_chart.setDrawEntryLabels(false)
        pie_chart.description.isEnabled = false
        // loadPieData changes this to 8f whenever it gets a non-empty list.
        pie_chart.setCenterTextSize(10f)
        pie_chart.setCenterTextColor(Color.WHITE)
        pie_chart.setHoleColor(ContextCompat.getColor(context, R.color.task_item_card_view))

        val legend = pie_chart.legend
        legend.isEnabled = false
    }

    private fun loadPieData(items: ArrayList<ItemsCount>, pie_chart: PieChart) {
        val entries: ArrayList<PieEntry> = ArrayList()
        val colors: ArrayList<Int> = ArrayList()

        if (items.size > 0) {
            var countOK = 0
            var countNOK = 0
            var countOPEN = 0

            // Each status keeps only the last matching count, so a duplicate status id overwrites
            // the earlier one; unknown status ids are ignored.
            for (count in items) {
                val item_status_id = count.item_status_id

                if (item_status_id == ItemStatus.OPEN.status) {
                    countOPEN = count.count
                } else if (item_status_id == ItemStatus.OK.status) {
                    countOK = count.count
                } else if (item_status_id == ItemStatus.NOK.status) {
                    countNOK = count.count
                }
            }

            // Colours and entries are added in pairs, so colour i always belongs to slice i. A
            // zero count adds neither. For example, OK=3, NOK=0, OPEN=4 gives two slices, 3 then
            // 4, with the OK and OPEN colours.
            if (countOK > 0) {
                colors.add(ContextCompat.getColor(context, ItemStatus.OK.color))
                entries.add(PieEntry(countOK.toFloat()))
            }
            if (countNOK > 0) {
                colors.add(ContextCompat.getColor(context, ItemStatus.NOK.color))
                entries.add(PieEntry(countNOK.toFloat()))
            }
            if (countOPEN > 0) {
                colors.add(ContextCompat.getColor(context, ItemStatus.OPEN.color))
                entries.add(PieEntry(countOPEN.toFloat()))
            }

            // This is integer division, so the result is rounded down. For example, 3 OK out of 7
            // gives 42%. If all three counts are zero the percentage shows as 0.
            val total = countOPEN + countOK + countNOK
            val perc = if (total > 0) countOK * 100 / total else 0
            pie_chart.centerText = "$perc%"
            pie_chart.setCenterTextSize(8f)
        }

        val dataSet: PieDataSet = PieDataSet(entries, "")
        dataSet.colors = colors
        val data = PieData(dataSet)
        data.setDrawValues(false)

        data.setValueFormatter(PercentFormatter(pie_chart))

        pie_chart.data = data
        // The chart is redrawn with the new data, and animateY then grows the slices in over
        // animationTime.
        pie_chart.invalidate()

        pie_chart.animateY(animationTime, Easing.EaseInOutQuad)
    }

    private fun setOnClickListeners(holderTask: TaskViewHolder, task: Task) {
        holderTask.item.setOnClickListener {
            // The lambda holds the task bound at this position, so a click reports that Task
            // object even if the list changes later.
            if (task.task_status_id == TaskStatus.IN_PROGRESS.status) {
                taskAdapterItemInterface.onProgressItemClick(task)
            } else {
                taskAdapterItemInterface.moveTask(task)
            }
        }
    }

    private fun setColors(holderTask: TaskViewHolder, position: Int) {
        setItemColor(holderTask, mTaskList[position])
    }

    private fun setItemColor(holder: TaskViewHolder, task: Task) {
        val color = task.getStatusColor(context)
        // Only the status colour's RGB is kept. Its alpha is replaced by 30 of 255 (about 12%),
        // which gives a faint tint of the status colour.
        holder.item.setCardBackgroundColor(Color.argb(30, Color.red(color), Color.green(color), Color.blue(color)))
    }
}
