package com.quabevel.linx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quabevel.classes.TextMessage;
import com.quabevel.libs.AppParams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job 7: text messages and files with a contact, sent from the conversation screen and received from another client. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.AndroidTabHost.class, Host.AndroidTabSpec.class})
public class MessagesTest {

    final Host host = new Host();

    /** The texts of the rows a list shows, each read from the given text view of the row. */
    static List<String> texts(Host host, RecyclerView list, int textId) {
        // Runs the queued work and lets 20 ms pass so new rows are bound before they are read.
        // Only attached children are read, so rows scrolled out of view are missed.
        host.runUntil(() -> false, 0);
        host.passTime(20);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    // Fails with every shown text when none matches. The returned child has the same index as the
    // text because both come from the attached children.
    static View rowWithText(Host host, RecyclerView list, int textId, String text) {
        int i = texts(host, list, textId).indexOf(text);
        assertTrue(text + " in " + texts(host, list, textId), i >= 0);
        return list.getChildAt(i);
    }

    /** alice's stored message of the conversation with Bob that has this text. */
    static TextMessage stored(String text) {
        // Bob's private conversation is keyed by PRIVATE, a space and his asset id 2.
        List<TextMessage> messages = AppParams.messagesDictionary.get(AppParams.PRIVATE + " 2");
        // A conversation with no history yet reads as empty, and the method returns null. This
        // lets callers poll before the history arrives.
        for (TextMessage message : messages != null ? messages : new ArrayList<TextMessage>()) {
            if (text.equals(message.message)) {
                return message;
            }
        }
        return null;
    }

    @Test
    public void aMessageSentToBobIsAcknowledgedAndBobsReplyShowsInTheConversationThenAFileReachesHim() throws Exception {
        // the stand-in keeps earlier messages: this run's texts are told apart by a mark
        String mine = "Gate is open " + System.nanoTime(), reply = "On my way " + System.nanoTime();
        try (HubClient bob = new HubClient(2, 1002)) {
            MainActivity main = LoginTest.logInAsAlice(host);
            main.navigationView.getMenu().performIdentifierAction(R.id.nav_messaging, 0);
            host.runUntil(() -> false, 0);
            ViewGroup screen = (ViewGroup) MainScreenTest.shown(main).getView();

            // start a conversation with Bob from the contact picker (the menu's new conversation)
            shadowOf(main).getOptionsMenu().performIdentifierAction(Menu.FIRST, 0);
            host.runUntil(() -> false, 0);
            // The contact picker is found by its fragment tag, so the tag here must match the one
            // the app shows it with.
            DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("text_select_dialog");
            TabHost tabs = picker.getDialog().findViewById(R.id.tabHost);
            tabs.setCurrentTabByTag("1");
            RecyclerView users = picker.getDialog().findViewById(R.id.rvPrivate);
            rowWithText(host, users, R.id.contactName, "Bob").performClick();
            // the picker closes a moment later and the conversation's history is fetched
            host.passTime(600);
            // The send step needs the conversation to exist first, so the test waits for its key.
            assertTrue(host.runUntil(() -> AppParams.messagesDictionary.containsKey(AppParams.PRIVATE + " 2"), 10000));

            ((EditText) screen.findViewById(R.id.textMessage)).setText(mine);
            screen.findViewById(R.id.buttonSend).performClick();
            // the screen holds the last messages (first) and the conversation, each with its listMessages
            RecyclerView conversation = screen.getChildAt(1).findViewById(R.id.listMessages);
            // The message is stored as SENDING straight after the click, before any answer comes
            // back.
            assertEquals(TextMessage.Status.SENDING, stored(mine).status);

            // Bob's client gets it; the stand-in's own "sent" answer does not make it delivered
            assertTrue(host.runUntil(() -> !bob.sms.isEmpty(), 10000));
            JSONObject atBob = bob.sms.get(0);
            assertEquals(mine, atBob.getString("message_text"));
            assertEquals("1", atBob.getString("sender_asset_id"));
            host.runUntil(() -> false, 500);
            assertEquals(TextMessage.Status.SENDING, stored(mine).status);
            // Bob's client acknowledges it: alice sees it delivered
            bob.ack(atBob, "received");
            assertTrue(host.runUntil(() -> stored(mine).status == TextMessage.Status.SENT, 10000));

            // Bob answers: the open conversation shows it, without a notification, and alice's client acknowledges it
            bob.sendSms(1, reply);
            assertTrue(host.runUntil(() -> stored(reply) != null, 10000));
            List<String> shown = texts(host, conversation, R.id.tvMessage);
            // Only the last two rows are compared, because earlier runs' messages stay in the
            // history.
            assertEquals("[" + mine + ", " + reply + "]", shown.subList(shown.size() - 2, shown.size()).toString());
            assertTrue(MessagesUnreadTest.messageNotifications(main).isEmpty());
            assertTrue(host.runUntil(() -> bob.acks.stream().anyMatch(a -> "received".equals(a.optString("status"))), 10000));

            // back to the last messages: Bob's one row shows his answer
            main.onBackPressed();
            RecyclerView last = screen.getChildAt(0).findViewById(R.id.listMessages);
            List<String> names = texts(host, last, R.id.contactName);
            // Bob must have at most one row. If he has none, both sides are -1 and the next line's
            // get(-1) fails instead.
            assertEquals(names.indexOf("Bob"), names.lastIndexOf("Bob"));
            assertEquals(reply, texts(host, last, R.id.tvMessage).get(names.indexOf("Bob")));

            // alice sends Bob a file: the attach button opens the system's file picker, which returns it
            rowWithText(host, last, R.id.contactName, "Bob").performClick();
            File picked = new File(main.getCacheDir(), "gate.txt");
            // The nanoTime in the content means the later download can only match this run's
            // upload.
            Files.write(picked.toPath(), ("Gate photo " + System.nanoTime()).getBytes());
            screen.findViewById(R.id.buttonAdd).performClick();
            // The picker's intent is taken and answered with the file's Uri, as the system picker
            // would.
            Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            // it is uploaded over https to the stand-in, then sent to Bob as a message that names the stored file
            assertTrue(host.runUntil(() -> bob.sms.size() > 1, 30000));
            String file = bob.sms.get(1).getString("message_text");
            assertTrue(file, file.startsWith("file:files/file_"));
            try (InputStream stored = new URL("http://" + Host.SERVER + "/api/" + file.substring(5)).openStream()) {
                assertArrayEquals(Files.readAllBytes(picked.toPath()), stored.readAllBytes());
            }
        }
    }
}
