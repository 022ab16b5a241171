package com.jalvedex.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.Adapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvedex.ui.ChatMessage;
import com.jalvedex.ui.FileUtils;
import com.jalvedex.ui.PapayaWebView;
import com.jalvedex.ui.PhotoSaver;
import com.jalvedex.ui.PictureBubbleView;
import com.jalvedex.ui.PictureDialog;
import com.jalvedex.ui.Session;
import com.jalvedex.ui.SocialConfig;
import com.jalvedex.ui.SocketConnection;
import com.jalvedex.ui.UserItem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * The online jobs against the social server's stand-in (stubs/SocialServer.java), which the test
 * command starts: log-in, a game over's score on the leaderboard page, the friends screen and chat.
 */
@RunWith(RobolectricTestRunner.class)
public class PPYSocialOnlineTest {
    /** The game's start: the social layer is set up and logs in. */
    private static void logIn() throws InterruptedException {
        // Session is one object for all tests. Clearing its key keeps a key left by an earlier
        // test from being reused at this log-in.
        Session.getInstance().setSessionKey(null);
        PPYSocial.initWithConfig(RuntimeEnvironment.getApplication(), () -> "test-key");
        await("log-in", () -> Session.getInstance().isConnected());
    }

    /** Runs the main looper until the condition holds, while the network answers arrive. */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Allows 30 s in all. Each round runs the main looper's tasks due within 100 ms of its
        // clock, then sleeps 50 ms of real time so the network threads can answer.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** Another user, logged in over HTTP by hand: [0, uid, sessionKey, lifetime, nickname, ...]. */
    private static JSONArray otherUser() throws Exception {
        // A random device id makes a new user on each call. The first element of the answer is
        // that user's array.
        URLConnection c = new URL(SocialConfig.WEB_SERVER_URL + "json_login?device=" + UUID.randomUUID()).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray(0);
        }
    }

    @Test
    public void logInConnectsSession() throws Exception {
        logIn();
        assertTrue(Session.getInstance().getUID() > 0);
    }

    @Test
    public void gameOverScoreShowsOnLeaderboardPage() throws Exception {
        logIn();
        // The score differs between runs, from 1000 to 100999, so an entry left by an earlier run
        // does not match.
        int score = 1000 + (int) (System.nanoTime() % 100000);
        PPYSocial.setScore(score);
        PPYSocial.showSocial(RuntimeEnvironment.getApplication(), 5);
        // Robolectric records the started activity instead of opening it, so the screen is built
        // here from that intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PPYSocialActivity screen = Robolectric.buildActivity(PPYSocialActivity.class, intent).setup().get();
        // Matched in the raw HTML handed to the page, not in anything drawn.
        String row = "<td>" + Session.getInstance().getNickname() + "</td><td>" + score + "</td>";
        await("leaderboard page", () -> pages(screen.getWindow().getDecorView()).contains(row));
    }

    @Test
    public void friendsScreenFillsFromLogIn() throws Exception {
        // The user exists before logIn, since the screen is expected to fill from what log-in
        // brings.
        String friend = otherUser().getString(4);
        logIn();
        PPYSocialFriendsActivity screen = Robolectric.buildActivity(PPYSocialFriendsActivity.class).setup().get();
        ExpandableListView list = find(screen.getWindow().getDecorView(), ExpandableListView.class);
        await("friend on screen", () -> {
            // every row the list would show, scrolled into view or not
            ExpandableListAdapter rows = list.getExpandableListAdapter();
            for (int group = 0; group < rows.getGroupCount(); group++) {
                for (int child = 0; child < rows.getChildrenCount(group); child++) {
                    // A null convert view makes every row build afresh.
                    if (find(rows.getChildView(group, child, false, null, list), TextView.class, friend) != null) return true;
                }
            }
            return false;
        });
    }

    /**
     * A page saved to the pictures that is no picture is told the save failed. Native graphics,
     * so that it decodes as on a device.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savingAPageThatIsNoPictureSaysItFailed() throws Exception {
        logIn();
        PhotoSaver saver = new PhotoSaver(RuntimeEnvironment.getApplication());
        List<Boolean> saved = new ArrayList<>();
        PhotoSaver.Delegate delegate = (photoUrl, baseUrl, tag, success) -> saved.add(success);
        saver.setDelegate(delegate);

        // The call answers 0 at once. The outcome arrives later through the delegate.
        assertEquals(0, saver.saveToPictures(SocialConfig.WEB_SERVER_URL + "static_leaderboard", null, "board"));

        await("save answer", () -> !saved.isEmpty());
        // Exactly one answer comes, and it reports a failure.
        assertEquals(Arrays.asList(false), saved);
    }

    /** In the picture picker, the cell of an icon that could not be fetched shows no other icon. */
    @Test
    public void pictureCellOfAMissingIconShowsNoOtherIcon() throws Exception {
        logIn();
        PPYSocial.showSocial(RuntimeEnvironment.getApplication(), 5);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<PPYSocialActivity> screen = Robolectric.buildActivity(PPYSocialActivity.class, intent).setup();
        try {
            PapayaWebView page = find(screen.get().getWindow().getDecorView(), PapayaWebView.class);
            String base = SocialConfig.WEB_SERVER_URL;

            // One icon can be fetched and the other cannot.
            page.getPapayaScript().picturesShow_("{\"icons\":[\"" + base + "appicon?id=1\",\"" + base + "nosuchicon.png\"]}");
            await("picture picker", () -> ShadowDialog.getLatestDialog() instanceof PictureDialog);
            GridView grid = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
            Adapter cells = grid.getAdapter();
            // A cell becomes an ImageButton only once its icon has answered.
            await("both icons answered", () -> cells.getView(0, null, grid) instanceof ImageButton
                    && cells.getView(1, null, grid) instanceof ImageButton);

            ImageButton first = (ImageButton) cells.getView(0, null, grid);
            assertNotNull(first.getDrawable());
            // The first cell's view is handed back as the convert view, so a reused view that
            // showed the first icon must not keep it.
            assertNull(((ImageButton) cells.getView(1, first, grid)).getDrawable());
        } finally {
            // the later tests open this screen anew
            screen.destroy();
        }
    }

    /**
     * A line the other user sends arrives as an incoming message; a line typed in the chat screen
     * with that user arrives at them and stands as the user's own message.
     */
    @Test
    public void chatLinesPassBetweenLoggedInUsers() throws Exception {
        JSONArray other = otherUser();
        logIn();
        int me = Session.getInstance().getUID();
        PPYSocialFriendsActivity friends = Robolectric.buildActivity(PPYSocialFriendsActivity.class).setup().get();
        // The timeout makes a missing answer fail the read after 30 s instead of hanging the test.
        try (Socket socket = new Socket(SocialConfig.DEFAULT_HOST, 1237)) {
            socket.setSoTimeout(30000);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            // Logs the other user in on the chat connection, with the uid and session key that
            // otherUser returned.
            send(out, 600, 9, 138, "other", "test-key", 0, "com.pelmerel", 0, "en", other.getInt(1), other.getString(2));
            // wait until this user's chat connection is up: [13, me] says so
            while (!receive(in).equals(Arrays.asList(13, me))) {
                // Lets this user's side run while waiting. Each receive blocks until a frame
                // comes.
                ShadowLooper.idleMainLooper();
            }
            // A line addressed to this user's uid.
            send(out, 6, -1, me, "hello from the other side");
            UserItem sender = Session.getInstance().friends.findByUID(other.getInt(1));
            await("incoming message", () -> {
                for (Object message : sender.messages) {
                    // The stored text carries the sender's name before ": ".
                    if (((ChatMessage) message).content.toString().endsWith(": hello from the other side")) return true;
                }
                return false;
            });

            ExpandableListView list = (ExpandableListView) friends.findViewById("friendlist");
            int child = Session.getInstance().friends.listUsers().indexOf(sender);
            // Clicking the sender's row in group 0 starts the chat screen, which is recorded as an
            // intent.
            list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child)), child);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            PPYSocialChatActivity chat = Robolectric.buildActivity(PPYSocialChatActivity.class, intent).setup().get();
            TextView input = (TextView) chat.findViewById("chatinput");
            input.setText("hi :)");
            // The line is sent as the keyboard's send key would send it.
            input.onEditorAction(EditorInfo.IME_ACTION_SEND);
            ArrayList cmd = receive(in);
            // Other frames are skipped until one whose first field is 3. Its next two fields
            // should be this user's uid and the line.
            while (!cmd.get(0).equals(3)) {
                cmd = receive(in);
            }
            assertEquals(Arrays.asList(me, "hi :)"), cmd.subList(1, 3));
            Adapter messages = ((ListView) chat.findViewById("messagelist")).getAdapter();
            // The newest message is the list's last row.
            View last = messages.getView(messages.getCount() - 1, null, null);
            assertEquals("Me: hi :)", ((PictureBubbleView) last).messageText.getText().toString());
        }
    }

    /** A chat connection connected again stays up: the first one's ending leaves the new one be. */
    @Test
    public void chatConnectionConnectedAgainStaysUp() throws Exception {
        // State changes are not watched here; only state() is checked.
        SocketConnection connection = new SocketConnection((oldState, newState) -> { });
        connection.connect(SocialConfig.DEFAULT_HOST, 1237);
        // Both connects are expected to leave state 2. It must still be 2 once the first thread
        // has had time to end.
        assertEquals(2, connection.state());
        Thread.sleep(500); // its network thread is at work

        connection.connect(SocialConfig.DEFAULT_HOST, 1237);
        assertEquals(2, connection.state());
        // the first network thread waits up to a second on its selector before it sees its end
        Thread.sleep(2500);
        assertEquals(2, connection.state());
        connection.close();
    }

    private static ArrayList receive(DataInputStream in) throws Exception {
        // Each frame is a 4-byte big-endian length, as readInt reads it, followed by that many
        // bytes for FileUtils.loads.
        byte[] frame = new byte[in.readInt()];
        in.readFully(frame);
        return (ArrayList) FileUtils.loads(frame);
    }

    private static void send(DataOutputStream out, Object... command) throws Exception {
        // Written the way receive reads it: the length first, then the body. The command is
        // wrapped in a plain ArrayList rather than passed as the fixed-size list Arrays.asList
        // gives.
        byte[] body = FileUtils.dumps(new ArrayList(Arrays.asList(command)));
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }

    /** The pages the web views of a screen were handed. */
    private static String pages(View view) {
        if (view instanceof WebView) {
            // Robolectric draws no pages. Its shadow keeps the data of the last
            // loadDataWithBaseURL, and a view never loaded that way counts as empty.
            ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
            return page == null ? "" : page.data;
        }
        StringBuilder all = new StringBuilder();
        // Searches depth first, in child order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(pages(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** The first view of the type in the tree, with the text if one is given. */
    private static <T extends View> T find(View view, Class<T> type, String... text) {
        // A text is only compared when one is given, and then the type must be a TextView.
        if (type.isInstance(view) && (text.length == 0 || text[0].contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }
}
