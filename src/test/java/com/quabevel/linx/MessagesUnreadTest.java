/*
 * Checks what happens on Alice's side when another client's messages arrive. Each conversation's
 * row in the last-messages list gains an unread count, and one notification collects the lines.
 * Opening the conversation clears the count, and tapping a later notification opens that
 * conversation. lastMessages turns the list into text such as "Hi (2)", unread reads the number
 * back, and messageNotifications keeps only the message notifications. Expected counts are worked
 * out from the rows read before sending, so unread messages left from earlier sessions do not
 * break the checks.
 */
package com.quabevel.linx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Job 7's rules for received messages: while the list of last messages is shown, each
 * conversation (a contact's, a group's) keeps one row with its unread count and a notification
 * is posted; opening the conversation clears the count, and tapping the notification opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesUnreadTest {

    final Host host = new Host();

    /** The rows of the last messages, in order: name to "text (unread count, or - for none)". */
    static Map<String, String> lastMessages(Host host, RecyclerView list) {
        // Pending work is run and a little time is let pass before reading, so that adapter
        // updates have reached the list's child views.
        host.runUntil(() -> false, 0);
        host.passTime(20);
        // A LinkedHashMap keeps the on-screen row order, which the test checks with subList(0, 2).
        Map<String, String> rows = new LinkedHashMap<>();
        // Only child views that exist are read, so a row scrolled out of the laid-out area is
        // missing from the map.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView count = row.findViewById(R.id.countUnreadMessages);
            // If two rows carry the same name, the later row's value replaces the earlier one but
            // keeps the earlier position. A row with a hidden count view yields "text (-)".
            rows.put(((TextView) row.findViewById(R.id.contactName)).getText().toString(),
                    ((TextView) row.findViewById(R.id.tvMessage)).getText() + " ("
                            + (count.getVisibility() == View.VISIBLE ? count.getText() : "-") + ")");
        }
        return rows;
    }

    /** The posted message notifications (the service's own notification has no ticker). */
    static List<Notification> messageNotifications(Context context) {
        List<Notification> messages = new ArrayList<>();
        for (Notification posted : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Filtering on the ticker drops the service's ongoing notification, so the result
            // holds only message notifications.
            if (posted.tickerText != null) {
                messages.add(posted);
            }
        }
        return messages;
    }

    /**
     * Example: "Hi (12)" gives "12" and so 12, and "Hi (-)" gives 0. A null row, for a
     * conversation not yet listed, also gives 0. lastIndexOf makes a '(' inside the message text
     * harmless.
     */
    static int unread(String row) {
        String count = row == null ? "-" : row.substring(row.lastIndexOf('(') + 1, row.length() - 1);
        return count.equals("-") ? 0 : Integer.parseInt(count);
    }

    @Test
    public void receivedMessagesCountAsUnreadPerConversationUntilItIsOpened() throws Exception {
        // the stand-in keeps earlier messages: this run's texts are told apart by a mark
        String first = "First " + System.nanoTime(), second = "Second " + System.nanoTime(), toGroup = "Group " + System.nanoTime();
        try (HubClient bob = new HubClient(2, 1002)) {
            MainActivity main = LoginTest.logInAsAlice(host);
            main.navigationView.getMenu().performIdentifierAction(R.id.nav_messaging, 0);
            host.runUntil(() -> false, 0);
            ViewGroup screen = (ViewGroup) MainScreenTest.shown(main).getView();
            RecyclerView last = screen.getChildAt(0).findViewById(R.id.listMessages);
            // Baseline rows, so the expected counts below add to whatever was unread already.
            Map<String, String> before = lastMessages(host, last);

            bob.sendSms(1, first);
            bob.sendSms(1, second);
            // Example: if Bob's row read "x (3)" before, the expected row is the second text with
            // "(5)".
            String bobsRow = second + " (" + (unread(before.get("Bob")) + 2) + ")";
            // The wait's result is not asserted here; the exact comparison at 409 reports the
            // failure if the row never matched.
            host.runUntil(() -> bobsRow.equals(lastMessages(host, last).get("Bob")), 10000);
            // The message goes to group 12, and the wait below expects it under the Maintenance
            // row.
            bob.sendGroupSms(12, toGroup);
            String groupRow = toGroup + " (" + (unread(before.get("Maintenance")) + 1) + ")";
            host.runUntil(() -> groupRow.equals(lastMessages(host, last).get("Maintenance")), 10000);
            Map<String, String> rows = lastMessages(host, last);
            // The conversation that got the newest message is expected first.
            assertEquals("[Maintenance, Bob]", new ArrayList<>(rows.keySet()).subList(0, 2).toString());
            assertEquals(bobsRow, rows.get("Bob"));
            assertEquals(groupRow, rows.get("Maintenance"));
            List<Notification> posted = messageNotifications(main);
            // All three messages share one notification: the ticker shows only the newest line,
            // while the text lines hold all three in order.
            assertEquals(1, posted.size());
            assertEquals("Maintenance: " + toGroup, posted.get(0).tickerText.toString());
            assertEquals("[Bob: " + first + ", Bob: " + second + ", Bob @ Maintenance: " + toGroup + "]",
                    Arrays.toString(posted.get(0).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));

            // Bob's row opens his conversation, with both messages; back on the list it has no unread count
            last.getChildAt(1).performClick();
            // In the messaging screen, the open conversation is the second child, with the last
            // messages as the first.
            RecyclerView conversation = screen.getChildAt(1).findViewById(R.id.listMessages);
            host.runUntil(() -> MessagesTest.texts(host, conversation, R.id.tvMessage).contains(second), 10000);
            List<String> shown = MessagesTest.texts(host, conversation, R.id.tvMessage);
            assertEquals("[" + first + ", " + second + "]", shown.subList(shown.size() - 2, shown.size()).toString());
            main.onBackPressed();
            // Opening Bob's conversation cleared its unread count, so the count view is hidden.
            assertEquals(second + " (-)", lastMessages(host, last).get("Bob"));

            // on the Calls screen alice taps the notification of Bob's next message: his conversation opens
            String third = "Third " + System.nanoTime();
            main.navigationView.getMenu().performIdentifierAction(R.id.nav_calls, 0);
            bob.sendSms(1, third);
            assertTrue(host.runUntil(() -> messageNotifications(main).size() == 1
                    && ("Bob: " + third).equals(messageNotifications(main).get(0).tickerText.toString()), 10000));
            // The saved intent is the one wrapped in the notification's PendingIntent. Robolectric
            // starts no activity on its own, so the intent is fed to NotificationActivity and its
            // forwarded intent is handed to onNewIntent by hand.
            Intent tap = shadowOf(messageNotifications(main).get(0).contentIntent).getSavedIntent();
            NotificationActivity notification = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
            main.onNewIntent(shadowOf(notification).getNextStartedActivity());
            // Lets time pass so the screen switch triggered by the new intent takes effect before
            // the shown fragment is read.
            host.passTime(200);
            ViewGroup opened = (ViewGroup) MainScreenTest.shown(main).getView();
            RecyclerView withBob = opened.getChildAt(1).findViewById(R.id.listMessages);
            assertTrue(host.runUntil(() -> MessagesTest.texts(host, withBob, R.id.tvMessage).contains(third), 10000));
            // The conversation pane must be visible, not just filled, and the action bar names
            // Bob.
            assertEquals(View.VISIBLE, opened.getChildAt(1).getVisibility());
            assertEquals("Bob", main.getSupportActionBar().getSubtitle());
        }
    }
}
