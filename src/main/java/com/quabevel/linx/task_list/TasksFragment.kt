/*
 * Hosts four child fragments (task list, filter, task item and comments) in one container and
 * switches between them by showing and hiding. Task categories are fetched first; once a non-empty
 * list arrives the children are added and a default task query is sent. Selecting a task stores it
 * in currentTask and requests its items, and the taskItems observer opens the item view only for
 * items of that task. The filter child calls back through ITaskList to apply a filter and return
 * to the list. The toolbar is hidden while the filter or item view is shown and restored unless
 * SMisc.shouldKeepToolbarHidden() says otherwise.
 */
package com.quabevel.linx.task_list

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.ViewModelProvider
import com.quabevel.interfaces.ITaskList
import com.quabevel.libs.SMisc
import com.quabevel.linx.R
import com.quabevel.models.Task
import com.quabevel.models.TaskCategoryResponse
import com.quabevel.models.TaskFilter
import com.quabevel.view_model.SettingsConstantsViewModel
import com.quabevel.view_model.TasksViewModel
import java.util.ArrayList
import java.util.Calendar

class TasksFragment : Fragment(R.layout.tasks_layout), ITaskList {

    /**
     * The children are created once with this fragment and reused: addFragments adds them a single
     * time, and later transactions only show or hide these same instances.
     */
    private val taskListFragment = TaskListFragment()
    /**
     * The filter gets this fragment as its ITaskList so it can call onFilterClick and
     * onFilterApplyClick.
     */
    private val taskFilterFragment = TasksFilter(taskListInterface = this)
    private val taskItemFragment = TaskItemFragment()
    private val commentsFragment = CommentsFragment()

    /**
     * Task whose items were last requested; null until showTaskItem runs, and used to drop
     * taskItems emissions that belong to another task.
     */
    private var currentTask: Task? = null

    private lateinit var settingsConstantsViewModel: SettingsConstantsViewModel
    private lateinit var taskViewModel: TasksViewModel

    companion object {
        const val TASK_LIST_FRAGMENT_TAG = "task_list_fragment"
        const val TASK_LIST_FILTER_FRAGMENT_TAG = "task_list_filter_fragment"
        const val TASK_ITEM_FRAGMENT_TAG = "task_item_fragment"
        const val COMMENTS_FRAGMENT_TAG = "comments_fragment"

        /**
         * Kept in the companion object, so it outlives view recreation and is shared by every
         * instance; onViewCreated skips the fetch while it is non-empty.
         */
        var settingsConstants = TaskCategoryResponse(ArrayList())
    }

    private lateinit var toast: Toast


    /**
     * The filter and item views hide the toolbar, so it is shown again when this fragment leaves
     * the screen.
     */
    override fun onPause() {
        if(!SMisc.shouldKeepToolbarHidden())
            (requireActivity() as AppCompatActivity).supportActionBar!!.show()
        super.onPause()
    }

    override fun onDestroy() {
        if(!SMisc.shouldKeepToolbarHidden())
            (requireActivity() as AppCompatActivity).supportActionBar!!.show()
        // Reset to empty so the next instance fetches the categories again instead of reusing
        // stale ones.
        settingsConstants = TaskCategoryResponse(ArrayList())
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)

        toast = Toast.makeText(requireContext(), resources.getString(R.string.no_items), Toast.LENGTH_SHORT)
        // Both view models are scoped to the activity, so their data survives this fragment's
        // recreation; they must be set here because setObserver in onViewCreated reads them.
        taskViewModel = ViewModelProvider(requireActivity()).get(TasksViewModel::class.java)
        settingsConstantsViewModel = ViewModelProvider(requireActivity()).get(SettingsConstantsViewModel::class.java)

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    // Observes changes to the ViewModel
    private fun setObserver() {
        // Observed with the view's lifecycle as owner, so callbacks stop once this fragment's
        // view is gone.
        settingsConstantsViewModel.settingsConstants.observe(viewLifecycleOwner) { response ->
            if (response.taskCategory.size > 0) {
                settingsConstants = response
                // The container lookup can return null if the inflated layout lacks that id, so
                // the visibility switch is skipped then.
                if(requireView().findViewById<FragmentContainerView>(R.id.fragment_container_view) != null) {
                    requireView().findViewById<ImageView>(R.id.iv_refresh).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_refresh).visibility = View.GONE
                    requireView().findViewById<FragmentContainerView>(R.id.fragment_container_view).visibility = View.VISIBLE
                }
                // Runs every time a non-empty category list arrives; the four child fragments are
                // added only once, while the task list is requested again on each emission.
                if (!taskListFragment.isAdded) addFragments()
                // Sends the default query on every non-empty emission, including the cached value
                // delivered when the observer is attached again.
                callTasksForTheFirstTime()
            } else {
                if(requireView().findViewById<FragmentContainerView>(R.id.fragment_container_view) != null) {
                    requireView().findViewById<FragmentContainerView>(R.id.fragment_container_view).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_refresh).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_refresh).visibility = View.VISIBLE
                }
            }
        }

        taskViewModel.taskItems.observe(viewLifecycleOwner, { taskItems ->
            // Nothing to show until a task has been selected
            if (currentTask == null) return@observe
            // The let block yields null only when currentTask is null, which was ruled out above,
            // so this skips when the list is empty or its first item's task_id differs. Example:
            // currentTask.id 7 and first task_id 5 skips silently; an empty list skips and shows
            // the toast. Only the first item is checked.
            if (currentTask?.let { taskItems.size == 0 || (it.id != taskItems[0].task_id) } != false) {
                if (taskItems.size == 0) toast.show()
                return@observe
            }

            // Sets task items on view
            (requireActivity() as AppCompatActivity).supportActionBar!!.hide()
            taskItemFragment.setData(currentTask!!, taskItems)
            // Uses the activity's fragment manager, the same one addFragments added the children
            // to.
            requireActivity().supportFragmentManager.beginTransaction().apply {
                hide(taskFilterFragment)
                hide(taskListFragment)
                show(taskItemFragment)
                commit()
            }

        })
    }

    private fun callTasksForTheFirstTime() {
        val calendar = Calendar.getInstance()
        // End is tomorrow and start is one month before tomorrow; calendar.time returns a new Date
        // each call, so moving the calendar back does not change endDate.
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        val endDate = calendar.time
        calendar.add(Calendar.MONTH, -1)
        val startDate = calendar.time

        // Get preference for displaying tasks with no assignee. Defaults to true
        val showUnassignedTasks =
            requireContext().getSharedPreferences("task_list_unassigned_switch", Context.MODE_PRIVATE)
                .getBoolean("showUnassigned", true)

        taskViewModel.callTasks(TaskFilter(-1, null, startDate, endDate, 1, 0, showUnassignedTasks))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both refresh views re-request the categories; each gets its own listener instance.
        requireView().findViewById<ImageView>(R.id.iv_refresh).setOnClickListener(callSettingsConstants())
        requireView().findViewById<TextView>(R.id.tv_refresh).setOnClickListener(callSettingsConstants())
        setObserver()

        // When categories are already cached, the observer gets the view model's current value
        // instead of a new request.
        if(settingsConstants.taskCategory.size == 0)
            settingsConstantsViewModel.getSettingsConstants()
    }

    private fun callSettingsConstants(): View.OnClickListener  {
        return View.OnClickListener {
            settingsConstantsViewModel.getSettingsConstants()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears items from other menus so only this fragment's menu shows.
        menu.clear()
        inflater.inflate(R.menu.menu_task_list, menu)
        // Tints the filter icon white over its own drawing.
        menu.findItem(R.id.actionFilter).icon.colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(Color.WHITE, BlendModeCompat.SRC_ATOP)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item opens the filters, whatever its id.
        showFilters()
        return super.onOptionsItemSelected(item)
    }

    private fun addFragments() {
        val fragTransaction = requireActivity().supportFragmentManager.beginTransaction()
        // Lets the fragment manager optimise the four adds and three hides as one operation.
        fragTransaction.setReorderingAllowed(true)
        fragTransaction.add(R.id.fragment_container_view, taskListFragment, TASK_LIST_FRAGMENT_TAG)
        fragTransaction.add(R.id.fragment_container_view, taskFilterFragment, TASK_LIST_FILTER_FRAGMENT_TAG)
        fragTransaction.add(R.id.fragment_container_view, taskItemFragment, TASK_ITEM_FRAGMENT_TAG)
        fragTransaction.add(R.id.fragment_container_view, commentsFragment, COMMENTS_FRAGMENT_TAG)


        // Hide unused fragments
        fragTransaction.hide(commentsFragment)
        fragTransaction.hide(taskFilterFragment)
        fragTransaction.hide(taskItemFragment)

        fragTransaction.commit()
    }

    private fun showFilters() {
        (requireActivity() as AppCompatActivity).supportActionBar!!.hide()

        val fragmentTaskList = requireActivity().supportFragmentManager.beginTransaction()
        // Hide taskList
        fragmentTaskList.hide(taskListFragment)
        fragmentTaskList.hide(taskItemFragment)

        // Show filters
        fragmentTaskList.show(taskFilterFragment)

        fragmentTaskList.commit()
    }

    /**
     * Returns from the filter or item view to the list, restoring the toolbar when allowed.
     */
    private fun showTaskList() {
        if(!SMisc.shouldKeepToolbarHidden())
            (requireActivity() as AppCompatActivity).supportActionBar!!.show()

        val fragmentTaskFilter = requireActivity().supportFragmentManager.beginTransaction()
        // Hide filters
        fragmentTaskFilter.hide(taskFilterFragment)
        fragmentTaskFilter.hide(taskItemFragment)

        // Show taskList
        fragmentTaskFilter.show(taskListFragment)

        fragmentTaskFilter.commit()
    }

    /**
     * Has no direct result: the items arrive through the taskItems observer, which checks them
     * against currentTask.
     */
    fun showTaskItem(task: Task) {
        // Request the items of the selected task
        currentTask = task
        taskViewModel.callTaskItems(task.id)
    }



    /**
     * Called by the filter child through ITaskList.
     */
    override fun onFilterClick() = showFilters()

    override fun onFilterApplyClick(taskFilter: TaskFilter) {
        // The list fragment keeps the filter in use, then the list is re-requested and shown.
        taskListFragment.taskFilter = taskFilter
        taskViewModel.callTasks(taskFilter)
        showTaskList()
    }

}
