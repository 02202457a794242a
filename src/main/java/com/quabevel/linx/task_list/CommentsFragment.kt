/*
 * Shows the comments of one task and posts new ones, optionally with one attached image.
 * getTaskCommentsAndItems stores the task and its items and asks CommentsViewModel for comments.
 * Three LiveData observers then drive the screen: the comment list fills the adapter; a finished
 * media upload triggers the actual comment post; a comment response resets the input and reloads
 * the list. The attachment lives in mediaPath and uploadedBtm, and only handleUploadImage writes
 * them. Leaving the screen hides this fragment and shows another one, found by its tag, in the
 * activity's fragment manager.
 */
package com.quabevel.linx.task_list

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView

import com.quabevel.adapters.CommentsAdapter
import com.quabevel.interfaces.IFilePick
import com.quabevel.libs.AppParams
import com.quabevel.libs.SMisc
import com.quabevel.linx.R
import com.quabevel.models.Task
import com.quabevel.models.TaskEventModel
import com.quabevel.models.TaskItem
import com.quabevel.view_model.CommentsViewModel

class CommentsFragment : Fragment(R.layout.comments_layout), View.OnClickListener,IFilePick{
    private var taskId: Long = 0
    /**
     * Only getTaskCommentsAndItems sets this. The comments observer and handleTaskEvent read it,
     * so either one running before that call throws UninitializedPropertyAccessException.
     */
    private lateinit var task: Task
    private var alertDialog: AlertDialog? = null
    private lateinit var mAdapter: CommentsAdapter
    private lateinit var commentsViewModel: CommentsViewModel
    /**
     * Empty means no image is attached; iv_send uses this to choose between a plain post and an
     * upload followed by a post.
     */
    private var mediaPath: String = ""
    /**
     * Bitmap shown when tv_image_path is tapped; it is set and cleared together with mediaPath.
     */
    private var uploadedBtm: Bitmap?=null
    private var items=ArrayList<TaskItem>()


    override fun onPause() {
        // The action bar is hidden only when this fragment is the one on screen.
        if (isVisible) {
            (requireActivity() as AppCompatActivity).supportActionBar!!.hide()
        }
        super.onPause()
    }

    fun onBackPressed(){
        // Back goes through the iv_back click, so system back and the toolbar arrow share the same
        // clearing and navigation.
        requireView().findViewById<ImageView>(R.id.iv_back).performClick()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A new instance is built each time the view is created, so anything it holds lasts only
        // as long as this view.
        commentsViewModel = CommentsViewModel()
        // The superclass inflates R.layout.comments_layout, which is passed to the constructor.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onClickListener()
        // The adapter must exist before observeChanges, because the comments observer calls
        // mAdapter.
        setAdapter()
        setOnTextChangeListener()
        observeChanges()
    }

    private fun setOnTextChangeListener() {
        requireView().findViewById<EditText>(R.id.et_write_comment)
            .addTextChangedListener(object : TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                // This only tints the send icon, colorText when empty and qosGood otherwise; it
                // does not stop an empty comment from being sent.
                override fun afterTextChanged(s: Editable?) {
                    if (s.toString() == "")
                        requireView().findViewById<ImageView>(R.id.iv_send).
                        setColorFilter(
                            ContextCompat.getColor(requireContext(), R.color.colorText),
                            PorterDuff.Mode.MULTIPLY
                        )
                    else
                        requireView().findViewById<ImageView>(R.id.iv_send).
                        setColorFilter(
                            ContextCompat.getColor(requireContext(), R.color.qosGood),
                            PorterDuff.Mode.MULTIPLY
                        )
                }

            })
    }

    /**
     * Must be called after onViewCreated, because it uses requireView and relies on the observers
     * already being attached.
     */
    fun getTaskCommentsAndItems(task: Task, items: ArrayList<TaskItem>) {
        this.task = task
        this.items = items
        taskId = task.id
        requireView().findViewById<TextView>(R.id.tv_subtitle).text = task.name
        commentsViewModel.getTaskComments(taskId)
    }

    private fun observeChanges() {
        // The activity is the lifecycle owner, so these observers keep receiving updates while
        // this fragment is hidden.
        commentsViewModel.taskComments.observe(requireActivity()) {
            // Each new comment list clears the attachment, including the reload that follows a
            // successful post.
            handleUploadImage(false, "",null)
            if (it.size == 0)
                requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
            else
                requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
            mAdapter.setCommentsItemsAndTask(it,items,task)
            requireView().findViewById<RecyclerView>(R.id.rv_comments).scrollToPosition(0)
        }
        commentsViewModel.postMedia.observe(requireActivity()) {
            if (it.mediaResponse!!.success) {
                // Only the thumb's last dot-separated part is kept as the extension. For example,
                // name "abc" and thumb "abc_t.jpg" give "abc.jpg". A thumb with no dot is used
                // whole.
                val thumbNameParts = it.mediaResponse.data.thumb.split(".")
                // Second step of an image comment: the server's file name is attached to the text
                // and task id that came back with the upload.
                commentsViewModel.postTaskComment(
                    it.text,
                    it.task_id,
                    null,
                    false,
                    it.mediaResponse.data.name + "." + thumbNameParts[thumbNameParts.size - 1]
                )
            }
            else
                Toast.makeText(requireContext(), resources.getString(R.string.media_post_failed),Toast.LENGTH_SHORT).show()
        }
        commentsViewModel.commentResponse.observe(requireActivity()) {
            // On success the attachment and text are reset. Reloading then fires the taskComments
            // observer, which refreshes the list and scrolls to the top.
            if (it.success) {
                mediaPath = ""
                handleUploadImage(false, "",null)
                requireView().findViewById<EditText>(R.id.et_write_comment).setText("")
                commentsViewModel.getTaskComments(taskId)
                Toast.makeText(requireContext(), resources.getString(R.string.comment_posted),Toast.LENGTH_SHORT)
                    .show()
            } else
                Toast.makeText(requireContext(), resources.getString(R.string.comment_post_failed),Toast.LENGTH_SHORT)
                    .show()
        }
    }

    private fun setAdapter() {
        mAdapter =
            CommentsAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rv_comments).adapter =
            mAdapter
    }

    private fun onClickListener() {
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_send).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_add_file).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_remove_image).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_image_path).setOnClickListener(this)
    }
    private fun clearImageAndKeyboard(view: View) {
        handleUploadImage(false, "",null)
        hideKeyboard(view)
        //clear the comment input
        requireView().findViewById<EditText>(R.id.et_write_comment).setText("")
    }

    /**
     * Hide and show are used instead of replace, so the target fragment must already be added.
     * commitAllowingStateLoss lets this run after the state is saved, but the change may be lost
     * if the activity is restored.
     */
    private fun changeFragment(fragment: Fragment) {
        val fragmentManager = requireActivity().supportFragmentManager
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        transaction.hide(this)
        transaction.show(fragment)
        transaction.commitAllowingStateLoss()
    }

    override fun onClick(view: View) {
        when(view.id){
            R.id.tv_image_path->{
                // tv_image_path is visible only after handleUploadImage(true, ...), which both
                // callers pass a non-null bitmap.
                AppParams.showImage(uploadedBtm!!, requireContext())
            }
            R.id.iv_back -> {
                clearImageAndKeyboard(view)
                // The fragment tagged "task_item_fragment" must exist; if it is null or another
                // type, the cast throws.
                val fragmentName =requireActivity().supportFragmentManager.findFragmentByTag("task_item_fragment")
                changeFragment(fragmentName as TaskItemFragment)
            }
            R.id.iv_send -> {
                hideKeyboard(view)
                // With no attachment the comment goes out at once. Otherwise uploadPhoto runs
                // first, and the postMedia observer sends the comment when the upload finishes.
                if (mediaPath == "")
                    commentsViewModel.postTaskComment(
                        requireView().findViewById<EditText>(
                            R.id.et_write_comment
                        ).text.toString(), taskId, null, false,""
                    )
                else
                    commentsViewModel.uploadPhoto(
                        requireView().findViewById<EditText>(
                            R.id.et_write_comment
                        ).text.toString(),
                        taskId,
                        ArrayList(),
                        false,
                        mediaPath
                    )
            }
            R.id.iv_add_file -> {
                // A new dialog is made on every tap and kept so that onHiddenChanged can dismiss
                // it.
                alertDialog = AppParams.createAlertDialog(requireContext())
                AppParams.checkPermissionsAndOpenCamera(
                    requireActivity(),
                    requireContext(),
                    requireActivity().supportFragmentManager,
                    false,
                    this, alertDialog!!
                )
            }
            R.id.iv_remove_image ->
                handleUploadImage(false,"",null)
        }
    }

    private fun hideKeyboard(view: View) {
        val inm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // A flags value of 0 hides the keyboard whether it was shown implicitly or explicitly.
        inm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Does the same as onFileReady, for callers that do not use the IFilePick interface.
     */
    fun imagePathReceived(path:String,btm: Bitmap){
        handleUploadImage(true, path,btm)
    }

    /**
     * Always overwrites both attachment fields, so (false, "", null) detaches the image. For the
     * path "/sdcard/DCIM/img.jpg" the label shows "img.jpg". INVISIBLE keeps the row's space in
     * the layout.
     */
    private fun handleUploadImage(shouldDisplay: Boolean,path: String,btm: Bitmap?){
        mediaPath=path
        uploadedBtm=btm
        if (shouldDisplay){
            val imageName =path.split("/")
            requireView().findViewById<ImageView>(R.id.iv_remove_image).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_image_path).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_image_path).text = imageName[imageName.size - 1]
        }
        else {
            requireView().findViewById<TextView>(R.id.tv_image_path).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.iv_remove_image).visibility = View.INVISIBLE
        }
    }

    fun handleTaskEvent(taskEventModel: TaskEventModel) {
        // Only acts on events for the task now shown, and needs task to have been set.
        if (taskEventModel.id==task.id){
            //We should clear the text in edit text before we go to the list
            val view=requireView().findViewById<ImageView>(R.id.iv_back)
            clearImageAndKeyboard(view)
            // The action bar is shown again when going to the task list, unless SMisc says it
            // should stay hidden.
            if (!SMisc.shouldKeepToolbarHidden())
                (requireActivity() as AppCompatActivity).supportActionBar!!.show()
            val fragmentName =requireActivity().supportFragmentManager.findFragmentByTag("task_list_fragment")
            changeFragment(fragmentName as TaskListFragment)
        }
    }

    override fun onFileReady(filePath: String,btm: Bitmap) {
        handleUploadImage(true,filePath,btm)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden)
            // A permission or camera dialog left open would otherwise stay over whichever fragment
            // is shown next.
            alertDialog?.dismiss()
    }
}
