/*
 * Logs in, opens the task list and waits for the view model's first list. It then opens the filter
 * fragment from the menu, picks all tasks sorted by priority ascending, applies them, and waits
 * for a new list instance. A refresh through TaskListFragment.refreshTasks must then give another
 * list whose task names come in the same order. names turns tasks into their names for that
 * comparison.
 */
package com.quabevel.linx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.quabevel.linx.task_list.TaskListFragment;
import com.quabevel.models.Task;
import com.quabevel.view_model.TasksViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 11, the sort rule under the task list: a list sorted by priority keeps its order when it is
 * reloaded with the same filter (pull to refresh, or after a status change).
 */
@RunWith(RobolectricTestRunner.class)
public class TasksSortTest {

    final Host host = new Host();

    @Test
    public void aPrioritySortedListKeepsItsOrderOnRefresh() {
        MainActivity main = LoginTest.logInAsAlice(host);
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_tasks, 0);
        TasksViewModel tasks = new ViewModelProvider(main).get(TasksViewModel.class);
        assertTrue(host.runUntil(() -> tasks.getTaskList().getValue() != null, 20000));

        shadowOf(main).clickMenuItem(R.id.actionFilter);
        host.runUntil(() -> false, 0);
        Fragment filter = main.getSupportFragmentManager().findFragmentByTag("task_list_filter_fragment");
        filter.requireView().findViewById(R.id.btn_all).performClick();
        filter.requireView().findViewById(R.id.btn_priority).performClick();
        filter.requireView().findViewById(R.id.btn_ascending).performClick();
        // The current list is kept so the wait below ends only on a different instance. The check
        // is by reference, so any new list ends it, even one with equal contents.
        List<Task> before = tasks.getTaskList().getValue();
        filter.requireView().findViewById(R.id.tv_apply).performClick();
        assertTrue(host.runUntil(() -> tasks.getTaskList().getValue() != before, 10000));
        List<String> applied = names(tasks.getTaskList().getValue());
        // At least two names are needed for the order comparison after the refresh to mean
        // anything.
        assertTrue("both tasks are listed: " + applied, applied.size() >= 2);

        // pull to refresh reloads with the applied filter
        List<Task> shown = tasks.getTaskList().getValue();
        ((TaskListFragment) main.getSupportFragmentManager().findFragmentByTag("task_list_fragment")).refreshTasks();
        assertTrue(host.runUntil(() -> tasks.getTaskList().getValue() != shown, 10000));
        // Comparing names checks the order without relying on how Task defines equality.
        assertEquals(applied, names(tasks.getTaskList().getValue()));
    }

    static List<String> names(List<Task> tasks) {
        List<String> names = new ArrayList<>();
        for (Task task : tasks) {
            names.add(task.getName());
        }
        return names;
    }
}
