/*
 * Exercises the chat-start screen under Robolectric against a Python stub server started once for
 * the class. Each test builds a fresh ChatStart and optionally stores a session in the shared
 * preferences. It then types a term, presses Enter and polls with await until the reply has been
 * delivered on the main looper. Rows are read back by forcing a layout of the RecyclerView, and
 * chat opening is checked through the intents the activity starts.
 */
package com.evveza.androidmatkaa;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatStartTest {
    static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        // inheritIO sends the stub's output to the test console, so its errors appear in the test
        // log.
        server = new ProcessBuilder("python3", "stubs/server.py").inheritIO().start();
        // Up to 50 connection attempts 100 ms apart, about five seconds; it returns once the port
        // accepts, and if it never does the tests still run and fail on their requests.
        for (int i = 0; i < 50; i++) {
            try (Socket socket = new Socket("localhost", 8080)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    ChatStart start(boolean signedIn) {
        // setup finishes creation before the preferences are written, so signed-in searches pass
        // only if the screen reads the session when it sends a request.
        ChatStart activity = Robolectric.buildActivity(ChatStart.class).setup().get();
        if (signedIn) {
            // commit writes synchronously, so the values are stored before the next step.
            activity.getSharedPreferences(constant.prefs, Context.MODE_PRIVATE).edit()
                    .putString("session", "s1").putString("mobile", "0401111111").commit();
        }
        return activity;
    }

    void search(ChatStart activity, String term) {
        EditText search = activity.findViewById(R.id.search);
        search.setText(term);
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for at most 5000 ms. Each pass sleeps 20 ms so network threads can progress, then
        // idles the main looper so posted responses and UI updates run. On timeout it returns
        // silently and leaves the next assertion to fail.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** The rows on screen, each as "name|message". */
    static List<String> rows(ChatStart activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Robolectric does not lay views out by itself; without this 480 by 800 pass the list
        // would have no child rows to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> rows = new ArrayList<>();
        // Only attached children are read, so rows beyond the laid-out height would be missed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.name)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.message)).getText());
        }
        return rows;
    }

    @Test
    public void startsOnItsLayoutAndBackClosesIt() {
        ChatStart activity = start(false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchListsTheMatchingUsers() throws Exception {
        ChatStart activity = start(true);
        search(activity, "ANNA");
        // The dialog and the list show at once, before the reply arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recyclerView).getVisibility());
        await(() -> !activity.conversations.isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("Hanna Korhonen|Start chat", "Johanna Nieminen|Start chat"), rows(activity));
        // NetworkDispatcher is a Thread. If the live count is unchanged after a repeat search,
        // that search did not start another request queue.
        LongSupplier dispatchers = () -> Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        long before = dispatchers.getAsLong();
        search(activity, "ANNA");
        // Waits on the dialog, because the list is already filled from the first search.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, dispatchers.getAsLong());
    }

    @Test
    public void emptyBoxListsEveryOtherUser() throws Exception {
        ChatStart activity = start(true);
        search(activity, "");
        await(() -> !activity.conversations.isEmpty());
        assertEquals(3, rows(activity).size());
    }

    @Test
    public void messageAnswerIsToastedAndEmptiesTheList() throws Exception {
        ChatStart activity = start(true);
        search(activity, "anna");
        await(() -> !activity.conversations.isEmpty());
        // A term with no match must clear the earlier rows and show the reply's message as a
        // toast.
        search(activity, "nobody");
        await(() -> activity.conversations.isEmpty());
        assertEquals("No user found", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), rows(activity));
    }

    @Test
    public void failedRequestToastsAndHidesTheDialog() throws Exception {
        // With no session stored, the search is expected to end in the failure toast with the
        // dialog dismissed.
        ChatStart activity = start(false);
        search(activity, "anna");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    static Intent awaitChat(ChatStart activity) throws InterruptedException {
        // peek leaves the intent queued so the following get can return it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tappingARowOpensTheChatWithThatUser() throws Exception {
        ChatStart activity = start(true);
        search(activity, "mikko");
        await(() -> !activity.conversations.isEmpty());
        // Called only to lay out the list, so that a child row exists to click.
        rows(activity);
        ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        Intent chat = awaitChat(activity);
        assertEquals(ChatScreen.class.getName(), chat.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        String chatId = chat.getStringExtra("chat_id");
        ChatStart again = start(true);
        // A direct lookup by mobile from a fresh screen must give the same chat id as the tap, so
        // repeating it for one user yields one id.
        again.startingChat("0404444444");
        assertEquals(chatId, awaitChat(again).getStringExtra("chat_id"));
        // Replays the tap's intent to check that ChatScreen shows the id it was given.
        ChatScreen screen = Robolectric.buildActivity(ChatScreen.class, chat).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        assertEquals(chatId, ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void unknownMobileOpensNothing() throws Exception {
        ChatStart activity = start(true);
        activity.startingChat("0000000000");
        // With no match, the only visible effect is the dialog closing: nothing starts and the
        // screen stays open.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
