/*
 * Shows tasks grouped into categories, one row per inner list, each with a header and a nested
 * list of that group's tasks. The header's status text comes from the first task of the group.
 * setTaskList replaces the outer list and redraws every row. taskAdapterItemInterface is handed
 * unchanged to each nested TasksAdapter.
 */
package com.quabevel.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quabevel.interfaces.ITaskAdapterItem
import com.quabevel.linx.R
import com.quabevel.models.Task
import java.util.ArrayList

class TaskCategoryAdapter(private val context: Context,
                          private var mTaskList: ArrayList<ArrayList<Task>>,
                          private val taskAdapterItemInterface: ITaskAdapterItem)
    : RecyclerView.Adapter<ListItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListItemViewHolder {
        val view: View =  LayoutInflater.from(parent.context).inflate(R.layout.task_category_item, parent, false)
        return ListItemViewHolder(view)
    }

    override fun onBindViewHolder(holderTask: ListItemViewHolder, position: Int) {
        populateList(holderTask, position)
    }

    override fun getItemCount(): Int {
        return mTaskList.size
    }

    private fun populateList(holder: ListItemViewHolder, position: Int) {
        // For a group of 3 tasks this reads "<status of first task> (3 <plural title>)". An empty
        // inner list would fail at index 0.
        holder.title.text = (mTaskList[position][0].getStatusText(context) + " (" + mTaskList[position].size + " " + computeTaskText(mTaskList[position]) + ")")
        setAdapter(holder, position)
    }

    /**
     * Only a size of exactly 1 uses the singular string. Both 0 and 2 or more use the plural
     * title.
     */
    private fun computeTaskText(list: ArrayList<Task>): String {
        return if (list.size == 1) {
            context.resources.getString(R.string.task)
        } else {
            context.resources.getString(R.string.title_activity_task_list)
        }

    }

    /**
     * A new TasksAdapter is built on every bind, so a reused holder always shows exactly the group
     * at this position.
     */
    private fun setAdapter(holder: ListItemViewHolder, position: Int) {
        val list: ArrayList<Task> = mTaskList[position]
        val adapter = TasksAdapter(context, list, taskAdapterItemInterface)
        holder.recyclerView.adapter = adapter
    }

    fun setTaskList(list: ArrayList<ArrayList<Task>>) {
        mTaskList = list
        notifyDataSetChanged()
    }
}
