/*
 * Drives the singleton Session through SocialManager by building a DownloadTask, giving it answer
 * bytes and running its end step directly, so no network is used. A delegate registered in setUp
 * records each score or session notice in events, and tests compare that list. Session and
 * SocialManager outlive a test, so setUp clears the session key and tearDown unregisters the
 * delegate.
 */
package com.jalvedex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.jalvedex.social.PPYLocalScore;
import com.jalvedex.social.PPYSocial;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Server answers reach the session through SocialManager, as the program joins them: the answer
 * of a finished dispatchable request is handed on command by command.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialManagerTest {
    /**
     * Notices in the order the delegate got them; JUnit builds a new test object, and so a new
     * list, for each test.
     */
    private final List<String> events = new ArrayList<>();
    private final PPYSocial.Delegate delegate = new PPYSocial.Delegate() {
        @Override
        public void onScoreUpdated() {
            events.add("score");
        }

        @Override
        public void onSessionUpdated() {
            events.add("session");
        }
    };

    @Before
    public void setUp() {
        PPYSocial.initWithConfig(RuntimeEnvironment.getApplication(), () -> "test-key");
        SocialManager.getInstance().addDelegate(delegate);
        // The session outlives a single test, so a key left by an earlier test is cleared first.
        Session.getInstance().setSessionKey(null);
    }

    @After
    public void tearDown() {
        // Without this, delegates of finished tests stay registered on the singleton and keep
        // receiving notices.
        SocialManager.getInstance().removeDelegate(delegate);
    }

    /** What DownloadTask leaves when a request's answer has arrived, then its end on the main thread. */
    private static void finish(UrlRequest request, String answer) {
        DownloadTask task = new DownloadTask(request, SocialManager.getInstance().getWebCache());
        task.setData(answer.getBytes(StandardCharsets.UTF_8));
        task.onPostExecute(200);
    }

    private static UrlRequest dispatchable(String path) throws Exception {
        UrlRequest request = new UrlRequest(new URL(SocialConfig.WEB_SERVER_URL + path), false);
        // Marking the request dispatchable routes its answer to the command-by-command handling.
        request.setDispatchable(true);
        return request;
    }

    @Test
    public void loginAnswerConnectsSessionAndFillsFriends() {
        // The first command yields UID 7, key "sk-7" and nickname "ann"; the second lists UID and
        // nickname pairs, 7 "ann" and 8 "bob", giving two friends.
        finish(new LoginRequest(), "[[0,7,\"sk-7\",3600,\"ann\",0,3,0,\"best\"],[1,7,\"ann\",8,\"bob\"]]");

        Session session = Session.getInstance();
        assertTrue(session.isConnected());
        assertEquals(7, session.getUID());
        assertEquals("sk-7", session.getSessionKey());
        assertEquals("ann", session.getNickname());
        assertEquals(2, session.friends.size());
        assertEquals("bob", session.friends.findByUID(8).getNickname());
        assertEquals(Arrays.asList("session"), events);
    }

    @Test
    public void scoresCommandUpdatesSessionAndTellsDelegates() throws Exception {
        // The session already holds a key when the score answer arrives, as a logged-in session
        // would.
        Session.getInstance().setSessionKey("sk");

        // Command 4 carries name and value pairs: "best" becomes 90 and "time" becomes 12, with
        // one score notice.
        finish(dispatchable("json_updatescore?update=1&value=90"), "[[4,[\"best\",90,\"time\",12]]]");

        assertEquals(90, Session.getInstance().getScore("best"));
        assertEquals(12, Session.getInstance().getScore("time"));
        assertEquals(Arrays.asList("score"), events);
    }

    @Test
    public void setScoreRecordsLocallyAndQueuesUpdate() throws Exception {
        Session.getInstance().setSessionKey("sk");

        // setScore must both store the score in the local database and queue the matching update
        // URL in the web cache, e.g. value=1234.
        PPYSocial.setScore(1234);

        List scores = SocialManager.getInstance().getScoreDatabase().listScores();
        assertEquals(1, scores.size());
        assertEquals(1234, ((PPYLocalScore) scores.get(0)).score);
        assertTrue(SocialManager.getInstance().getWebCache()
                .existInQueue(new URL(SocialConfig.WEB_SERVER_URL + "json_updatescore?update=1&value=1234")));
    }

    @Test
    public void unknownCommandChangesNothing() throws Exception {
        Session session = Session.getInstance();
        // Login first sets a known state: UID 5, key "sk-5", nickname "cy", one friend and a
        // "best" score of 3.
        finish(new LoginRequest(), "[[0,5,\"sk-5\",3600,\"cy\",0,3,0,\"best\"],[1,5,\"cy\"],[4,[\"best\",3]]]");
        events.clear();
        // Notices and logs from the login are dropped, so only the unknown command's effects are
        // checked.
        ShadowLog.clear();

        finish(dispatchable("json_postnewsfeed?message=hi"), "[[42,9,\"x\",[1,2]]]");

        assertEquals(5, session.getUID());
        assertEquals("sk-5", session.getSessionKey());
        assertEquals("cy", session.getNickname());
        assertEquals(1, session.friends.size());
        assertEquals(3, session.getScore("best"));
        assertTrue(events.isEmpty());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PPYSocial")) {
            // No log under the PPYSocial tag may be at ERROR level or above; the log message is
            // the failure text.
            assertFalse(item.msg, item.type >= Log.ERROR);
        }
    }

    @Test
    public void friendNamedTwiceInTheListGetsItsUpdatesShown() {
        // Friend 8 "bob" is listed twice, yet the friends must hold only two users, 7 and 8.
        finish(new LoginRequest(), "[[0,7,\"sk-7\",3600,\"ann\",0,3,0,\"best\"],[1,7,\"ann\",8,\"bob\",8,\"bob\"]]");
        Session session = Session.getInstance();

        session.friends.updateMiniblog(8, "gone fishing", 0);

        assertEquals(2, session.friends.size());
        // Index 1 is the entry for user 8 that the list shows, and it must carry the new subtitle.
        UserItem shown = (UserItem) session.friends.listUsers().get(1);
        assertEquals(8, shown.userId);
        assertEquals("gone fishing", shown.getSubtitle());
    }

    @Test
    public void friendWithoutNicknameSortsBeforeNamedOnes() {
        finish(new LoginRequest(), "[[0,7,\"sk-7\",3600,\"ann\",0,3,0,\"best\"],[1,7,\"ann\",8,\"bob\"]]");
        Session session = Session.getInstance();
        // A user with a null nickname and one named "dan" join "ann" and "bob" before resorting.
        session.friends.add(new UserItem(9, null));
        session.friends.add(new UserItem(10, "dan"));

        session.friends.resort();

        List<Integer> order = new ArrayList<>();
        for (Object user : session.friends.listUsers()) {
            order.add(((UserItem) user).userId);
        }
        // Expected order: 7 stays first, the unnamed 9 comes next, then 8 "bob" and 10 "dan".
        assertEquals(Arrays.asList(7, 9, 8, 10), order);
    }

    @Test
    public void titleMessageShowsItsTitle() throws Exception {
        finish(dispatchable("json_postnewsfeed?message=hi"),
                "[[5,\"Weekly cup\",\"\",\"You are in the final\",\"\",5000,\"bottom\",100]]");

        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> shown = ((ShadowWindowManagerImpl) shadowOf(windows)).getViews();
        // The card is the first child of the last view added to the window manager.
        MessageCardView card = (MessageCardView) ((ViewGroup) shown.get(shown.size() - 1)).getChildAt(0);
        assertEquals("Weekly cup", card.getTitleView().getText().toString());
        assertEquals("You are in the final", card.getTextView().getText().toString());
    }
}
