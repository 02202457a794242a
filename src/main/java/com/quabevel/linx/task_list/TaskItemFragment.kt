/*
 * Shows one task's checklist items: two info boxes, a pie chart of item statuses, a filterable
 * item list, and a popup for completing or reporting items. setData stores the task and items and
 * calls filterList, which redraws the boxes, the chart and the adapter for the current filter.
 * Item actions from the adapter and popup go to TasksViewModel or CommentsViewModel. Observers on
 * their LiveData show a toast with the result, and a successful item update writes the returned
 * statuses back into items and calls setData again. The checkpoint button swaps the item view for
 * a QR scanner, and navigation hides this fragment and shows a sibling found by tag.
 */
package com.quabevel.linx.task_list

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.budiyev.android.codescanner.AutoFocusMode
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.DecodeCallback
import com.budiyev.android.codescanner.ErrorCallback
import com.budiyev.android.codescanner.ScanMode
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.quabevel.adapters.TaskItemAdapter
import com.quabevel.interfaces.ITaskItemAdapter
import com.quabevel.libs.AppParams
import com.quabevel.libs.SMisc
import com.quabevel.linx.R
import com.quabevel.linx.databinding.TaskItemLayoutBinding
import com.quabevel.models.ItemStatus
import com.quabevel.models.ItemsResponse
import com.quabevel.models.TaskEventModel
import com.quabevel.models.TaskItem
import com.quabevel.models.TaskStatus
import com.quabevel.models.Task
import com.quabevel.modules.PermissionsModule
import com.quabevel.view_model.CommentsViewModel
import com.quabevel.view_model.TasksViewModel
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip

class TaskItemFragment : Fragment(), ITaskItemAdapter, View.OnClickListener {

    /**
     * Assigned only in setData; reading it earlier throws, which is why filterList and
     * updateWithStatus check isInitialized.
     */
    private lateinit var task: Task
    /**
     * Holds the same list object passed to setData, so updateWithStatus changes statuses in place
     * on the caller's items.
     */
    private var items: ArrayList<TaskItem> = ArrayList()
    /**
     * The subset of items matching currentFilter; it is what the adapter shows and what decides
     * the empty message and the multi-select button.
     */
    private var filteredItems: ArrayList<TaskItem> = ArrayList()

    private var _binding: TaskItemLayoutBinding? = null

    private lateinit var taskViewModel: TasksViewModel
    private lateinit var commentsViewModel: CommentsViewModel

    /**
     * The most recent popup opened by onItemClick; imagePathReceived forwards to it, so a popup
     * must have been opened first.
     */
    private var popupDialog: TaskItemPopUpDialog? = null

    //Adapter
    private var mAdapter: TaskItemAdapter? = null

    /**
     * Filter value passed to the item filter helper. The btnAll click in onViewCreated replaces -1
     * with the Int parsed from that button's tag.
     */
    private var currentFilter = -1;
    /**
     * Chart animation length in milliseconds. loadPieData resets it to 0 after its first call, so
     * only the first chart draw uses 1400.
     */
    private var animationTime = 1400

    /**
     * Multi-select state; only changeMultiselection changes it, and both back navigation and
     * filter clicks turn it off.
     */
    private var isMultiselection = false

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    /**
     * Cleared when a comment post succeeds.
     */
    private var mediaPath = ""

    /**
     * The active scanner; onPause releases it and sets it to null, so onResume restarts a preview
     * only while the scanner is still open.
     */
    private var codeScanner: CodeScanner? = null
    /**
     * Keeps the created CodeScanner so initCodeScanner reuses it for the same scanner view after
     * codeScanner has been nulled.
     */
    private var codeScannerAux: CodeScanner? = null
    /**
     * A new dialog is created for each popup and handed to it; onHiddenChanged dismisses it
     * together with the popup.
     */
    private var alertDialog: AlertDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        _binding = TaskItemLayoutBinding.inflate(inflater, container, false)
        val root: View = binding.root
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so this TasksViewModel instance is shared with other fragments
        // of the same activity.
        taskViewModel = ViewModelProvider(requireActivity()).get(TasksViewModel::class.java)

        // Built directly rather than through a provider, so each view creation gets a fresh
        // CommentsViewModel. observeChanges needs both view models assigned first.
        commentsViewModel = CommentsViewModel()

        observeChanges()

        setupPieChart()
        setOnClickListener()

        // The click runs onClick's filter branch, which highlights All and sets currentFilter from
        // its tag. Without a task yet, filterList only hides the multi-select button. This must
        // come after setOnClickListener, or the click would do nothing.
        binding.btnAll.performClick()
    }


    /**
     * The click listener reads task.description when it fires. setData calls this each time, and
     * each call replaces the previous listener on ivDescription.
     */
    private fun setupToolTip() {

        binding.ivDescription.setOnClickListener {


            val tooltip = SimpleTooltip.Builder(requireContext())
                .anchorView(binding.ivDescription)
                .text(task.description)
                .gravity(Gravity.BOTTOM)
                .animated(true)
                .transparentOverlay(false)
                .build()
            tooltip.show()
        }
    }

    private fun observeChanges() {
        // The item update observer is bound to the view's lifecycle, as its view model is shared
        // with later instances; the others are bound to the activity lifecycle. All can fire while
        // this fragment is hidden; they still touch binding and requireContext.
        taskViewModel.taskItemUpdate.observe(viewLifecycleOwner, Observer { response ->
            if (response.success) {

                Toast.makeText(
                    requireContext(),
                    resources.getString(R.string.item_status_successfully_updated),
                    Toast.LENGTH_SHORT
                ).show()

                // Copies the returned statuses into items and redraws the whole view through
                // setData.
                updateWithStatus(response.data.items)

            } else {
                Toast.makeText(
                    requireContext(),
                    resources.getString(R.string.item_status_update_failed),
                    Toast.LENGTH_SHORT
                ).show()
            }
        })

        commentsViewModel.commentResponse.observe(requireActivity(), Observer { response ->
            if (response.success) {
                mediaPath = ""
                Toast.makeText(
                    requireContext(), resources.getString(R.string.comment_posted), Toast.LENGTH_SHORT
                ).show()

                // After a successful comment, the task is set to BLOCKED and the view goes back
                // through ivBack, which also leaves multi-select.
                taskViewModel.updateTaskStatus(task.id, TaskStatus.BLOCKED.status)

                binding.ivBack.performClick()

            } else {
                Toast.makeText(
                    requireContext(), resources.getString(R.string.comment_post_failed), Toast.LENGTH_SHORT
                ).show()
            }
        })

        // The upload result decides what follows: the uploaded file's name is sent either as a
        // task comment or with an item status update.
        commentsViewModel.postMedia.observe(requireActivity(), Observer { media ->

            val mediaResponse = media.mediaResponse!!

            if (mediaResponse.success) {

                // The extension is the text after the last dot of the thumb name, appended to
                // data.name; for example thumb "a_t.jpg" and name "a" give "a.jpg".
                val thumbNameParts = mediaResponse.data.thumb.split(".")

                // The incident flag picks NOK over OK for the items named in the upload.
                val  status = if (media.is_incident) ItemStatus.NOK.status else ItemStatus.OK.status

                  // With no item ids, the media goes to the task's comment thread instead of
                  // updating item statuses.
                  if (media.item_ids.size == 0){
                  commentsViewModel.postTaskComment(media.text,task.id,null,true,mediaResponse.data.name+"."+thumbNameParts[(thumbNameParts.size)-1])
                  }else{
                  taskViewModel.updateTaskItemStatus(media.task_id,media.item_ids,status,media.text,mediaResponse.data.name+"."+thumbNameParts[(thumbNameParts.size)-1])
                  }


            } else {
                Toast.makeText(
                    requireContext(), resources.getString(R.string.media_post_failed), Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    /**
     * onClick dispatches on each view's tag, not its id. Any tag not matched there falls through
     * to the filter branch and must parse as an Int.
     */
    private fun setOnClickListener() {
        binding.btnCompleted.setOnClickListener(this)
        binding.btnBlocked.setOnClickListener(this)
        binding.btnOpen.setOnClickListener(this)
        binding.btnAll.setOnClickListener(this)
        binding.btnSelectMultiple.setOnClickListener(this)
        binding.btnComplete.setOnClickListener(this)
        binding.btnMarkAsBlocked.setOnClickListener(this)
        binding.ivBack.setOnClickListener(this)
        binding.ivChat.setOnClickListener(this)
        binding.ivCheckpoint.setOnClickListener(this)
    }

    /**
     * Writes to binding, so it must be called while the view exists. task is stored before
     * filterList runs because filterList reads it.
     */
    fun setData(task: Task, itemList: ArrayList<TaskItem>) {
        this.items = itemList
        this.task = task

        filterList()

        handleCompleteTaskButtonVisibility(items)

        setupToolTip()
    }

    /**
     * The complete-task button is enabled only when no item is OPEN; an empty list leaves it
     * enabled with the OK color.
     */
    private fun handleCompleteTaskButtonVisibility(items: ArrayList<TaskItem>) {

        var anyIsOpen = false
        items.forEach { item ->
            if (item.item_status_id == ItemStatus.OPEN.status) {
                anyIsOpen = true
            }
        }
        if(anyIsOpen){
            binding.btnComplete.isEnabled = false
            binding.btnComplete.backgroundTintList =
                ContextCompat.getColorStateList(requireContext(), ItemStatus.OPEN.color)
        }else{
            binding.btnComplete.isEnabled = true
            binding.btnComplete.backgroundTintList =
                ContextCompat.getColorStateList(requireContext(), ItemStatus.OK.color)
        }

    }

    private fun filterList() {

        // With no items the info boxes, chart and list are cleared, the empty-list message is
        // shown and the multi-select button is hidden.
        if (items.size > 0) {
            updateUI(task, items)

            loadPieData(items)

            // The filter helper is called on the first item, so this branch needs a non-empty
            // list.
            filteredItems = items[0].filter(items, currentFilter)

            // The adapter is reused once created, so switching filters only swaps its data.
            setAdapter(filteredItems)

            if (filteredItems.size == 0) {
                binding.tvEmptyList.visibility = View.VISIBLE
                binding.rvList.visibility = View.GONE
            } else {
                binding.tvEmptyList.visibility = View.GONE
                binding.rvList.visibility = View.VISIBLE
            }

            // Multi-select is offered only when at least two items pass the filter.
            if (filteredItems.size > 1) {
                binding.btnSelectMultiple.visibility = View.VISIBLE
            } else {
                binding.btnSelectMultiple.visibility = View.GONE
            }
        } else {
            // The first filter click in onViewCreated comes before setData, with no task yet.
            if (this::task.isInitialized) {
                updateUI(task, items)

                loadPieData(items)
                // loadPieData does not set the center text for an empty list, so the previous
                // percentage is cleared here.
                binding.pieChart.centerText = ""

                filteredItems = ArrayList()

                setAdapter(filteredItems)

                binding.tvEmptyList.visibility = View.VISIBLE
                binding.rvList.visibility = View.GONE
            }

            binding.btnSelectMultiple.visibility = View.GONE
        }
    }

    private fun updateUI(task: Task, items: ArrayList<TaskItem>) {
        updateLeftInfoBox(items)
        updateRightInfoBox(task)
    }

    private fun updateRightInfoBox(task: Task) {
        binding.tvTitle.text = task.name
        binding.tvAssignedBy.text = resources.getString(R.string.assigned_by) + " " +
                task.owner_asset_name
        // The category label comes from TasksFragment's shared settings lookup, keyed by
        // task_category_id.
        binding.tvDescription.text = TasksFragment.settingsConstants.getName(task.task_category_id)
        binding.tvPriority.text = task.getPriorityText(requireContext())
        binding.tvPriority.setTextColor(task.getPriorityColor(requireContext()))
    }

    /**
     * Counts OK and NOK items through the first item's helper, and a zero count hides its line.
     * For example, 5 items with 2 OK and 0 NOK show "5 total" and "2 completed", and the incidents
     * line is hidden.
     */
    private fun updateLeftInfoBox(items: ArrayList<TaskItem>) {
        binding.tvNumberOfTasks.text = items.size.toString() + " " + resources.getString(R.string.total)

        var ok = 0
        var nok = 0

        if(items.size > 0) {
            val item = items[0]
            ok = item.getNumberOfItems(items, item.okStatus)
            nok = item.getNumberOfItems(items, item.notOkStatus)
        }

        if (ok > 0) {
            binding.tvNumberOfCompletedTasks.visibility = View.VISIBLE
            binding.tvNumberOfCompletedTasks.text = ok.toString() + " " + requireContext().resources.getString(R.string.completed)
        } else {
            binding.tvNumberOfCompletedTasks.visibility = View.GONE
        }

        if (nok > 0) {
            binding.tvNumberOfIncidents.visibility = View.VISIBLE
            binding.tvNumberOfIncidents.text = nok.toString() + " " + requireContext().resources.getString(R.string.incidents)
        } else {
            binding.tvNumberOfIncidents.visibility = View.GONE
        }

    }

    /**
     * The first call creates the adapter and attaches it to rvList. Later calls only pass new data
     * to the same adapter.
     */
    private fun setAdapter(items: ArrayList<TaskItem>) {
        if (mAdapter == null) {
            mAdapter = TaskItemAdapter(items, this)
            binding.rvList.adapter = mAdapter
        } else {
            mAdapter!!.setData(items)
        }
    }

    /**
     * Sets the chart's fixed look once; loadPieData later supplies the data and the center text.
     */
    private fun setupPieChart() {
        binding.pieChart.isDrawHoleEnabled = true
        binding.pieChart.setDrawEntryLabels(false)
        binding.pieChart.description.isEnabled = false
        binding.pieChart.setCenterTextSize(10f)
        binding.pieChart.setCenterTextColor(Color.WHITE)
        binding.pieChart.setHoleColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.task_item_card_view
            )
        )
        binding.pieChart.legend.isEnabled = false
    }

    /**
     * Slices are added in the order completed, blocked, open, and a color is added with each
     * slice. Empty groups are skipped, so slices and colors stay paired.
     */
    private fun loadPieData(items: ArrayList<TaskItem>) {

        var entries: ArrayList<PieEntry> = ArrayList()

        var colors: ArrayList<Int> = ArrayList()
        if(items.size > 0) {
            val item = items[0]

            var openItems: ArrayList<TaskItem> = item.filter(items, item.openStatus)
            var completedItems: ArrayList<TaskItem> = item.filter(items, item.okStatus)
            var blockedItems: ArrayList<TaskItem> = item.filter(items, item.notOkStatus)

            if (completedItems.size > 0) {
                colors.add(ContextCompat.getColor(requireContext(), item.okColor))
                entries.add(PieEntry(completedItems.size.toFloat()))
            }

            if (blockedItems.size > 0) {
                colors.add(ContextCompat.getColor(requireContext(), item.notOkColor))
                entries.add(PieEntry(blockedItems.size.toFloat()))
            }
            if (openItems.size > 0) {
                colors.add(ContextCompat.getColor(requireContext(), item.openColor))
                entries.add(PieEntry(openItems.size.toFloat()))
            }

            // Integer division truncates; for example, 3 completed out of 8 gives 300 / 8 = 37,
            // shown as "37%".
            val progress = (completedItems.size * 100 / items.size)
            binding.pieChart.centerText = progress.toString() + "%"
        }

        val dataSet = PieDataSet(entries, "")
        dataSet.colors = colors

        val data = PieData(dataSet)
        data.setDrawValues(false)
        data.setValueFormatter(PercentFormatter(binding.pieChart));

        binding.pieChart.data = data
        binding.pieChart.invalidate()

        // The first call animates for animationTime milliseconds; the next line sets it to 0 for
        // all later redraws.
        binding.pieChart.animateY(animationTime, Easing.EaseInOutQuad)

        animationTime = 0
    }

    /**
     * Shows the support action bar unless SMisc asks to keep it hidden, then swaps this fragment
     * for the one tagged task_list_fragment. commitAllowingStateLoss lets the swap run even after
     * the activity state has been saved.
     */
    private fun onBackClick() {
        if (!SMisc.shouldKeepToolbarHidden()) {
            (requireActivity() as AppCompatActivity).supportActionBar!!.show()
        }

        val taskListFragment =
            requireActivity().supportFragmentManager.findFragmentByTag("task_list_fragment") as TaskListFragment?
        requireActivity().supportFragmentManager.beginTransaction().hide(this)
            .show(taskListFragment!!).commitAllowingStateLoss()
    }

    /**
     * Resets all four filter buttons to no background and black text, so that only the clicked one
     * is highlighted afterwards.
     */
    private fun clearFilterFocus() {
        binding.btnCompleted.setBackgroundResource(0)
        binding.btnCompleted.setTextColor(Color.BLACK)

        binding.btnBlocked.setBackgroundResource(0)
        binding.btnBlocked.setTextColor(Color.BLACK)

        binding.btnOpen.setBackgroundResource(0)
        binding.btnOpen.setTextColor(Color.BLACK)

        binding.btnAll.setBackgroundResource(0)
        binding.btnAll.setTextColor(Color.BLACK)
    }

    /**
     * Opens a popup for the given items, sized from the display; for example, 1080x1920 pixels
     * gives 864x1152. passedQrScanning is true only when checkItemsQR opens it.
     */
    override fun onItemClick(items: ArrayList<TaskItem>, passedQrScanning: Boolean) {


        val dm = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(dm)

        // Set popUp the width and height
        val width = (dm.widthPixels * 0.8).toInt()
        val height = (dm.heightPixels * 0.6).toInt()


        alertDialog = AppParams.createAlertDialog(requireContext())

        popupDialog = TaskItemPopUpDialog(
            requireActivity(),
            requireContext(),
            requireActivity().supportFragmentManager,
            task,
            items,
            this,
            alertDialog!!,
            passedQrScanning
        )

        popupDialog!!.window!!.setLayout(width, height)
        // The popup can be closed with back or an outside tap.
        popupDialog!!.setCancelable(true);

        // Displaying the popUp
        popupDialog!!.show()
    }

    /**
     * When this fragment is hidden, the popup and its alert dialog are dismissed so they do not
     * stay over the fragment shown next.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            if(popupDialog != null){
                popupDialog!!.dismiss()
            }

            if(alertDialog != null){
                alertDialog!!.dismiss()
            }
        }
    }

    /**
     * Forwards a captured image to the open popup.
     */
    fun imagePathReceived(path: String, btm: Bitmap) {
        popupDialog!!.receiveImage(path,btm)
    }

    /**
     * With media, the photo is uploaded first with the incident flag off, and the postMedia
     * observer then sends the status update with the uploaded name. Without media, the items are
     * marked OK at once.
     */
    override fun onItemCompleted(
        list: java.util.ArrayList<TaskItem>,
        comment_text: String,
        media_path: String
    ) {

        var idsList: ArrayList<Long> = ArrayList<Long>()

        list.forEach { item ->
             idsList.add(item.id)
        }

        if(media_path != ""){
            //Send the comment and wait for response
            commentsViewModel.uploadPhoto(comment_text,
                task.id,
                idsList,
                false,
                media_path)
        }else {


            taskViewModel.updateTaskItemStatus(
                task.id,
                getIdsList(list),
                ItemStatus.OK.status,
                comment_text,
                media_path
            )
        }

    }

    /**
     * Same flow as onItemCompleted, but with the incident flag on and NOK status. An empty list
     * with no media becomes a plain comment.
     */
    override fun onItemReported(
        list: java.util.ArrayList<TaskItem>,
        comment_text: String,
        media_path: String
    ) {

        var idsList: ArrayList<Long> = ArrayList<Long>()

        list.forEach { item ->
            idsList.add(item.id)
        }


        if(media_path != ""){
            //Send the comment and wait for response
            commentsViewModel.uploadPhoto(comment_text,
                task.id,
                idsList,
                true,
                media_path)
        }else{

            // When just a comment is added and no item is selected for the checklist, we must add a comment in the thread
            if(list.size == 0){
                commentsViewModel.postTaskComment(comment_text, task.id, null, true,media_path)
            }else{
                taskViewModel.updateTaskItemStatus(
                    task.id,
                    getIdsList(list),
                    ItemStatus.NOK.status,
                    comment_text,
                    media_path
                )
            }

        }

    }

    /**
     * Collects item ids in list order, duplicates kept.
     */
    private fun getIdsList(list: java.util.ArrayList<TaskItem>): ArrayList<Long> {
        var idsList: ArrayList<Long> = ArrayList<Long>()
        list.forEach { item ->
            idsList.add(item.id)
        }
        return idsList
    }

    /**
     * Matches response entries to items by id, comparing every pair. Items missing from the
     * response keep their status, and response ids with no matching item are ignored.
     */
    private fun updateWithStatus(list: ArrayList<ItemsResponse>) {
        items.forEach { item ->
            list.forEach { itemResponse ->
                if(item.id == itemResponse.id){
                    item.item_status_id = itemResponse.item_status_id
                }
            }
        }

        // Rerunning setData refreshes the filter, the chart, the complete button and the tooltip
        // from the changed statuses.
        if(this::task.isInitialized){
            setData(task,items)
        }
    }

    /**
     * Reads task.id, so setData must have been called before an event arrives.
     */
    fun handleTaskEvent(taskEventModel: TaskEventModel) {

        // An event for the shown task closes the popup and leaves this view
        if (taskEventModel.id == task.id){
                if(popupDialog != null){
                    popupDialog!!.cancel()
                }
                binding.ivBack.performClick()
        }
    }
    /**
     * Replaces the item view with the scanner view and its message. It uses the back camera, all
     * formats and continuous scanning, so decoding repeats until the preview stops. Both callbacks
     * switch to the UI thread before touching views or toasts. Tapping the scanner view restarts
     * the preview.
     */
    private fun initCodeScanner() {
        binding.itemView.visibility = View.INVISIBLE
        binding.csvScanner.visibility = View.VISIBLE
        binding.qrMessage.visibility = View.VISIBLE

        if(codeScannerAux == null) {
            codeScannerAux = CodeScanner(requireActivity(), binding.csvScanner)
        }

        if(codeScanner == null) {
            codeScanner = codeScannerAux
        }

        codeScanner!!.camera = CodeScanner.CAMERA_BACK // or CAMERA_FRONT or specific camera id
        codeScanner!!.formats = CodeScanner.ALL_FORMATS

        codeScanner!!.autoFocusMode = AutoFocusMode.SAFE // or CONTINUOUS
        codeScanner!!.scanMode = ScanMode.CONTINUOUS // or SINGLE or PREVIEW
        codeScanner!!.isAutoFocusEnabled = true // Whether to enable auto focus or not
        codeScanner!!.isFlashEnabled = false // Whether to enable flash or not

        codeScanner!!.decodeCallback = DecodeCallback {
            requireActivity().runOnUiThread {
                checkItemsQR(it.text)
            }
        }
        codeScanner!!.errorCallback = ErrorCallback { // or ErrorCallback.SUPPRESS
            requireActivity().runOnUiThread {
                Toast.makeText(requireContext(), it.message, Toast.LENGTH_SHORT).show()
            }
        }

        binding.csvScanner.setOnClickListener {
            codeScanner!!.startPreview()
        }
    }

    /**
     * Acts on the first item whose qr_code matches. An item already OK gets a toast, and any other
     * item opens the popup in QR mode. Either way onBackPressed then closes the scanner. With no
     * match, scanning goes on.
     */
    private fun checkItemsQR(qrCode: String) {
        var found = false
        for (item in items) {
            if (item.qr_code == qrCode) {
                found = true

                if(item.item_status_id == ItemStatus.OK.status){
                    Toast.makeText(
                        requireContext(), resources.getString(R.string.already_marked_as_completed), Toast.LENGTH_SHORT
                    ).show()
                }else{
                    onItemClick(arrayListOf(item),true)
                }
                onBackPressed()
                break
            }

        }
        if (found == false) {
            Toast.makeText(requireContext(), "Cannot find item matching the scanned QR", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Asks for the camera permission only when it is not granted. The checkpoint click starts the
     * scanner right after this, without waiting for the answer.
     */
    private fun setupPermissions() {
        val permission = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA)
        if (permission != PackageManager.PERMISSION_GRANTED) {
            makeRequest()
        }
    }

    private fun makeRequest() {
        // REQUEST_CAMERA identifies this camera request in the activity's permission result.
        ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.CAMERA), PermissionsModule.REQUEST_CAMERA)
    }

    /**
     * With the item view showing, this acts like the back arrow. Otherwise the scanner is open, so
     * it stops and releases the scanner and restores the item view.
     */
    fun onBackPressed() {
        if (binding.itemView.visibility== View.VISIBLE) {
                    binding.ivBack.performClick()
                } else {
                    codeScanner!!.stopPreview()
                    codeScanner!!.releaseResources()

                    binding.csvScanner.visibility = View.GONE
                    binding.qrMessage.visibility = View.GONE
                    binding.itemView.visibility = View.VISIBLE
                }
    }


    /**
     * Closes any open scanner and restores the item view, then releases the scanner and nulls
     * codeScanner. codeScannerAux still holds the instance for the next initCodeScanner. The
     * action bar is hidden only while this fragment is visible.
     */
    override fun onPause() {
        if (binding.itemView.visibility != View.VISIBLE) {
            binding.csvScanner.visibility = View.GONE
            binding.qrMessage.visibility = View.GONE
            binding.itemView.visibility = View.VISIBLE
        }

        codeScanner?.let {
            it.stopPreview()
            it.releaseResources()
            codeScanner = null
        }
        if(isVisible) {
            val toolbar = (requireActivity() as AppCompatActivity).supportActionBar!!
            toolbar.hide()
        }

        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Does nothing when onPause has already released the scanner.
        codeScanner?.startPreview()
    }

    /**
     * Dispatches on tag strings. Back leaves multi-select without opening a popup. Complete sets
     * the task COMPLETED and goes back. Mark-as-blocked opens the popup with no items, so a report
     * from it becomes a comment. Chat loads the comments fragment with this task and items.
     * Checkpoint opens the scanner unless a video call is running. Any other tag is a filter
     * button.
     */
    override fun onClick(view: View) {

        when(view.tag){
            "iv_back"->{
                onBackClick()
                if(isMultiselection){
                    changeMultiselection(binding.btnSelectMultiple,isMultiselection,false)
                }
            }

            "btn_select_multiple" -> {
                changeMultiselection(view as Button,isMultiselection,true)
            }
            "btn_complete" ->{

                taskViewModel.updateTaskStatus(task.id,TaskStatus.COMPLETED.status)

                binding.ivBack.performClick()
            }
            "btn_mark_as_blocked"->{
                onItemClick(ArrayList(),false)
            }

            "chat"->{

                   val commentsFragment = requireActivity().supportFragmentManager
                       .findFragmentByTag("comments_fragment") as CommentsFragment?
                   commentsFragment!!.getTaskCommentsAndItems(task,items);
                   requireActivity().supportFragmentManager.beginTransaction().hide(this).show(commentsFragment).commit()

            }
            "checkpoint"->{

                if (!AppParams.isInVideoCall.value!!) {
                    setupPermissions()
                    initCodeScanner()
                    codeScanner!!.startPreview()
                }else{
                    Toast.makeText(requireContext(), resources.getString(R.string.qr_toast_while_on_video_call), Toast.LENGTH_SHORT).show()
                }
            }
            else -> {

                if(isMultiselection){
                    changeMultiselection(binding.btnSelectMultiple,isMultiselection,false)
                }

                clearFilterFocus()

                view.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.filter_button_focus
                    )
                )
                (view as Button).setTextColor(Color.WHITE)

                // The filter button's tag string is parsed as the Int filter value.
                currentFilter = view.tag.toString().toInt()
                filterList()

            }
        }
    }

    /**
     * Leaving multi-select with performClick true, and with at least one item selected, opens the
     * popup for the selected items. The selection is read before the adapter leaves multi-select
     * mode.
     */
    private fun changeMultiselection(view : Button, multiselection : Boolean, performClick : Boolean) {
        if (multiselection) {
            isMultiselection = false
            view.text = resources.getString(R.string.select_multiple_items)
            val selectedList = mAdapter!!.selectedItems
            mAdapter!!.setMultiselection(false)
            if (selectedList.size > 0 && performClick) {
                onItemClick(selectedList, false)
            }
        } else {
            isMultiselection = true
            view.text = resources.getString(R.string.cyrn_done)
            mAdapter!!.setMultiselection(true)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // After this, the binding getter throws until onCreateView inflates a new view.
        _binding = null
    }
}
