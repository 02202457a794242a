/*
 * Drives the Tasks screen end to end under Robolectric: alice logs in, opens Tasks from the
 * drawer, applies a priority filter, steps the gate task through three status changes, completes
 * its one item and posts a comment. Each step waits through host.runUntil, either for the
 * TasksViewModel to publish a new list or for a row with given text to appear in the laid-out
 * views. The helpers find fragments by tag and rows by text. The test assigns main first, because
 * the fragment and row helpers read it.
 */
package com.quabevel.linx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.quabevel.libs.AppParams;
import com.quabevel.models.Task;
import com.quabevel.models.TaskStatus;
import com.quabevel.view_model.TasksViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Job 11: alice opens Tasks from the drawer, filters the list, moves the unassigned gate task on
 * to in progress, completes its item and comments on it (TasksFragment and its pages, over
 * TasksViewModel/TasksRepository/ApiService against the server stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    /**
     * Task name that task() and every row lookup search for; the filter step expects it to be the
     * only medium priority task.
     */
    static final String GATE_TASK = "Gate motor noise";

    final Host host = new Host();
    /**
     * Set at the start of the test; fragment() and row() dereference it.
     */
    MainActivity main;

    @Test
    public void aliceFiltersMovesCompletesAndComments() {
        main = LoginTest.logInAsAlice(host);
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_tasks, 0);
        TasksViewModel tasks = new ViewModelProvider(main).get(TasksViewModel.class);
        // Polling starts before the list fragment has a view; list() then yields null and row()
        // returns null for it, so the condition just stays false instead of throwing.
        assertTrue("the task list arrives", host.runUntil(() -> tasks.getTaskList().getValue() != null
                && row(list(), GATE_TASK) != null, 20000));

        // filter: medium priority only, "show unassigned" left on as the screen shows it
        shadowOf(main).clickMenuItem(R.id.actionFilter);
        host.runUntil(() -> false, 0);
        Fragment filter = fragment("task_list_filter_fragment");
        assertTrue(filter.isVisible());
        assertTrue(((CompoundButton) filter.requireView().findViewById(R.id.unassigned_switch)).isChecked());
        // Kept by reference so the wait below can tell when the view model has published a new
        // list.
        List<Task> before = tasks.getTaskList().getValue();
        filter.requireView().findViewById(R.id.btn_medium).performClick();
        filter.requireView().findViewById(R.id.tv_apply).performClick();
        // An identity comparison: any newly posted list ends the wait, even one with equal
        // contents.
        assertTrue(host.runUntil(() -> tasks.getTaskList().getValue() != before, 10000));
        assertTrue(fragment("task_list_fragment").isVisible());
        assertEquals("only the medium priority task is listed", 1, tasks.getTaskList().getValue().size());
        assertNotNull(row(list(), GATE_TASK));

        // move it on: unassigned -> assigned (to alice) -> acknowledged -> in progress, each confirmed
        assertEquals(TaskStatus.UNASSIGNED.getStatus(), task(tasks).getTask_status_id());
        // Each pass taps the row and confirms the dialog. The status is then expected to advance
        // exactly one step: UNASSIGNED to ASSIGNED, then ACKNOWLEDGED, then IN_PROGRESS.
        for (TaskStatus next : new TaskStatus[]{TaskStatus.ASSIGNED, TaskStatus.ACKNOWLEDGED, TaskStatus.IN_PROGRESS}) {
            // Captured before the tap so that the wait only ends on a reload caused by this step.
            List<Task> shown = tasks.getTaskList().getValue();
            row(list(), GATE_TASK).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue("the list is reloaded after the server took the change",
                    host.runUntil(() -> tasks.getTaskList().getValue() != shown, 10000));
            assertEquals(next.getStatus(), task(tasks).getTask_status_id());
            // Checked on every pass: the task stays assigned to alice from the first step on.
            assertEquals(AppParams.loggedUser.id, task(tasks).getAssigned_user_id());
        }

        // away to another screen and back: the started task opens again
        assertTrue(host.runUntil(() -> fragment("task_item_fragment").isVisible(), 10000));
        // The round trip through messaging makes the Tasks screen load its list again before the
        // task is reopened.
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_messaging, 0);
        host.runUntil(() -> false, 0);
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_tasks, 0);
        assertTrue(host.runUntil(() -> row(list(), GATE_TASK) != null, 10000));
        row(list(), GATE_TASK).performClick();

        // in progress: its items open; complete the one item
        Fragment items = fragment("task_item_fragment");
        assertTrue(host.runUntil(() -> items.isVisible() && row(items.requireView().findViewById(R.id.rv_list), "Inspect motor") != null, 10000));
        // with the server out of reach the item update fails, and the screen says so
        String address = AppParams.EXTERNAL_WEB_SERVER_ADDRESS;
        // Port 1 on the local host, so the item update cannot reach the server; the saved address
        // is put back as soon as the failure toast shows.
        AppParams.EXTERNAL_WEB_SERVER_ADDRESS = "127.0.0.1:1";
        row(items.requireView().findViewById(R.id.rv_list), "Inspect motor").findViewById(R.id.cl_parent).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_complete).performClick();
        String failed = main.getString(R.string.item_status_update_failed);
        assertTrue(host.runUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 10000));
        AppParams.EXTERNAL_WEB_SERVER_ADDRESS = address;
        // The item popup is opened anew for the retry, and its complete button must be enabled
        // again after the failed attempt.
        row(items.requireView().findViewById(R.id.rv_list), "Inspect motor").findViewById(R.id.cl_parent).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.findViewById(R.id.btn_complete).isEnabled());
        popup.findViewById(R.id.btn_complete).performClick();
        String updated = main.getString(R.string.item_status_successfully_updated);
        assertTrue(host.runUntil(() -> updated.equals(ShadowToast.getTextOfLatestToast()), 10000));
        // With one of the task's items now completed, the counter reads "1" followed by the
        // completed label.
        assertEquals("1 " + main.getString(R.string.completed),
                ((TextView) items.requireView().findViewById(R.id.tv_number_of_completed_tasks)).getText().toString());
        assertTrue("no open item left: the task can be completed", items.requireView().findViewById(R.id.btn_complete).isEnabled());
        // The open filter has nothing left to show, so the empty view becomes visible; the
        // completed filter then lists the item.
        items.requireView().findViewById(R.id.btn_open).performClick();
        assertEquals(View.VISIBLE, items.requireView().findViewById(R.id.tv_empty_list).getVisibility());
        items.requireView().findViewById(R.id.btn_completed).performClick();
        assertNotNull(row(items.requireView().findViewById(R.id.rv_list), "Inspect motor"));

        // comment on the task
        items.requireView().findViewById(R.id.iv_chat).performClick();
        Fragment comments = fragment("comments_fragment");
        host.runUntil(() -> false, 0);
        assertTrue(comments.isVisible());
        // The timestamp keeps the text unique, so a comment left by an earlier run cannot satisfy
        // the wait.
        String text = "Motor greased " + System.currentTimeMillis();
        ((EditText) comments.requireView().findViewById(R.id.et_write_comment)).setText(text);
        comments.requireView().findViewById(R.id.iv_send).performClick();
        assertTrue("the posted comment comes back in the task's comments",
                host.runUntil(() -> row(comments.requireView().findViewById(R.id.rv_comments), text) != null, 10000));
        // After sending, the input field is cleared.
        assertEquals("", ((EditText) comments.requireView().findViewById(R.id.et_write_comment)).getText().toString());
    }

    Fragment fragment(String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    RecyclerView list() {
        Fragment list = fragment("task_list_fragment");
        // Null while the list fragment is absent or its view is not yet created.
        return list == null || list.getView() == null ? null : list.getView().findViewById(R.id.rv_category_list);
    }

    /**
     * Unlike row(), this fails the test outright when the task is missing from the current list.
     */
    static Task task(TasksViewModel tasks) {
        for (Task t : tasks.getTaskList().getValue()) {
            if (t.getName().equals(GATE_TASK)) {
                return t;
            }
        }
        throw new AssertionError(GATE_TASK + " is not listed");
    }

    /** The row of a (possibly nested) list that shows the text, after the screen is laid out. */
    View row(RecyclerView list, String text) {
        if (list == null) {
            return null;
        }
        // Measures and lays out the whole window at a fixed 1080 by 1920 so the RecyclerViews
        // attach their rows. The pass runs twice so that views created during the first pass are
        // laid out as well.
        for (int pass = 0; pass < 2; pass++) {
            View decor = main.getWindow().getDecorView();
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
        }
        return find(list, text);
    }

    static View find(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // A row holding an rv_task_list is a category with nested task rows. The search goes
            // into that inner list and never matches the category row's own text.
            RecyclerView inner = child.findViewById(R.id.rv_task_list);
            if (inner != null) {
                View found = find(inner, text);
                if (found != null) {
                    return found;
                }
            } else if (shows(child, text)) {
                return child;
            }
        }
        return null;
    }

    static boolean shows(View view, String text) {
        // Exact, whole-text match, checked depth-first through the view tree; a TextView that only
        // contains the text as a substring does not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
