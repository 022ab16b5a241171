/*
 * Robolectric tests that open the social screens as the game does and check what they show and
 * hand to their pages. setUp swaps the AsyncTask executor for one that drops every task, so no
 * HTTP request ever runs and the server's answers are fed in by hand through initAndLogIn.
 * started() takes the intent the last call started, checks its target class and builds that
 * screen, keeping its controller in screens so tearDown can destroy it. tearDown then idles the
 * main looper past the delayed chat-connection drop, so that drop does not spill into the next
 * test.
 */
package com.jalvedex.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalvedex.ui.AvatarBarView;
import com.jalvedex.ui.ChatContact;
import com.jalvedex.ui.CheckableTextView;
import com.jalvedex.ui.ConnectionManager;
import com.jalvedex.ui.GroupHeaderView;
import com.jalvedex.ui.IconTextItemView;
import com.jalvedex.ui.LoadingOverlay;
import com.jalvedex.ui.MultiLineInputDialog;
import com.jalvedex.ui.OverlayToast;
import com.jalvedex.ui.PageHistory;
import com.jalvedex.ui.PapayaWebView;
import com.jalvedex.ui.Session;
import com.jalvedex.ui.SocialConfig;
import com.jalvedex.ui.SocialManager;
import com.jalvedex.ui.TabBarView;
import com.jalvedex.ui.WebBridge;
import com.jalvedex.ui.WebCache;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The social screens from their start, as the game opens them. Native graphics, so that the
 * pictures decode as they do on a device (nine-patches with their chunk).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PPYSocialScreensTest {
    private Application app;
    /**
     * Holds each controller made by started(), in order; a controller built with
     * Robolectric.buildActivity directly is not in it, so that test has to destroy its screen
     * itself.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        // Set anew before each test, since each test gets a fresh application.
        app = RuntimeEnvironment.getApplication();
        // HTTP requests stay in their tasks: nothing goes over the network in these tests.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
    }

    @After
    public void tearDown() {
        // Destroys each screen opened through started(), whether the test left it created, resumed
        // or already finishing.
        for (ActivityController<?> screen : screens) {
            screen.destroy();
        }
        // the chat connection is dropped three minutes after the last screen closed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
    }

    /** The game's start, then the log-in answer (me: ann, friends bob and cy). */
    private static void initAndLogIn() throws Exception {
        PPYSocial.initWithConfig(RuntimeEnvironment.getApplication(), () -> "test-key");
        // The two answers below go straight to the manager as if they came back from the server,
        // because the executor in setUp keeps the real requests from running.
        SocialManager manager = SocialManager.getInstance();
        // Shaped as the log-in answer parsed in the online test, [0, uid, sessionKey, lifetime,
        // nickname, ...]: uid 7, session key sk-7, lifetime 3600, nickname ann.
        manager.handleResponse(new JSONArray("[0,7,\"sk-7\",3600,\"ann\",0,3,0,\"best\"]"));
        // A list of uid and name pairs, 7 ann, 8 bob, 9 cy; the friends list test expects all
        // three as rows, ann included.
        manager.handleResponse(new JSONArray("[1,7,\"ann\",8,\"bob\",9,\"cy\"]"));
    }

    /** Creates the screen the last call started, with the intent it was started with. */
    private <T extends Activity> ActivityController<T> started(Class<T> type) {
        // Takes the next started intent off the shadow application's queue, so each call consumes
        // one start.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Comparing the class name makes the test fail here, rather than build a screen the call
        // did not start.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Only the controller is built; the caller picks the lifecycle steps, usually setup(), but
        // only create() in the last test.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        return screen;
    }

    /**
     * Depth-first search in tree order that returns the first view of the type, the starting view
     * included, or null when the tree has none; unlike the online test's find, it has no text
     * filter.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void globalScoresShowLoadingAndQueueTheLeaderboard() throws Exception {
        initAndLogIn();

        PPYSocial.showSocial(app, 5);
        PPYSocialActivity screen = started(PPYSocialActivity.class).setup().get();

        LoadingOverlay overlay = find(screen.getWindow().getDecorView(), LoadingOverlay.class);
        // The page's fetch is left queued by the executor from setUp and never runs, so the
        // loading overlay is still expected up.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // toast_bg is read through ResourceHelper as a compiled nine-patch, padding included
        Drawable background = overlay.getLoadingView().getBackground();
        assertTrue(background instanceof NinePatchDrawable);
        Rect padding = new Rect();
        background.getPadding(padding);
        // Padding of 8, 6, 8, 6 comes only from the nine-patch chunk, which is why the class runs
        // with native graphics.
        assertEquals(new Rect(8, 6, 8, 6), padding);
        // The leaderboard URL is the server base, static_leaderboard, then the default query
        // parameters after a question mark.
        assertTrue(SocialManager.getInstance().getWebCache()
                .existInQueue(new URL(SocialConfig.WEB_SERVER_URL + "static_leaderboard?" + SocialConfig.DEFAULT_QUERY_PARAMS)));
    }

    /** The global scores screen's page, as the game opens it. */
    private PapayaWebView globalScoresPage() throws Exception {
        initAndLogIn();
        PPYSocial.showSocial(app, 5);
        PPYSocialActivity screen = started(PPYSocialActivity.class).setup().get();
        return find(screen.getWindow().getDecorView(), PapayaWebView.class);
    }

    @Test
    public void returningToTheScreenKeepsThePageTheUserOpened() throws Exception {
        initAndLogIn();
        PPYSocial.showSocial(app, 5);
        ActivityController<PPYSocialActivity> screen = started(PPYSocialActivity.class).setup();

        // Opens a second page in the same controller, so it becomes the last entry in the
        // histories.
        screen.get().getWebViewController().openUrl("static_friends");
        // A pause and resume must not reopen the screen's first page; the last history entry must
        // still be static_friends.
        screen.pause().resume();

        PageHistory top = (PageHistory) screen.get().getWebViewController().getHistories().getLast();
        assertEquals(SocialConfig.WEB_SERVER_URL + "static_friends", top.getUri().toString());
    }

    @Test
    public void onlyTheServersPagesReachTheBridge() throws Exception {
        PapayaWebView view = globalScoresPage();
        URL own = new URL(SocialConfig.WEB_SERVER_URL + "static_home");

        // A page loaded from the server's own base gets the Papaya JavaScript interface.
        view.loadPapayaString("<a href=\"http://elsewhere.example/\">out</a>", own, false);
        assertNotNull(shadowOf(view).getJavascriptInterface("Papaya"));
        // a link the page follows by itself
        assertFalse(view.getMyWebViewClient().shouldOverrideUrlLoading(view, "http://elsewhere.example/"));
        assertNull(shadowOf(view).getJavascriptInterface("Papaya"));
        // Loading an own page again puts the interface back, so the removal is not permanent.
        view.loadPapayaString("<p>home</p>", own, false);
        assertNotNull(shadowOf(view).getJavascriptInterface("Papaya"));
        // a page fetched for the view from elsewhere, e.g. where a link redirected
        view.loadPapayaString("<p>elsewhere</p>", new URL("http://elsewhere.example/page"), false);
        assertNull(shadowOf(view).getJavascriptInterface("Papaya"));
    }

    @Test
    public void pageKeepsAValueUnderANewKey() throws Exception {
        WebBridge bridge = globalScoresPage().getPapayaScript();

        bridge.db_scope_key_value_("prefs", 1, "sort", "score");

        assertEquals("score", bridge.db_scope_key_("prefs", 1, "sort"));
    }

    @Test
    public void pageBarsReportTheirIdAndGoWhenDisposed() throws Exception {
        PapayaWebView view = globalScoresPage();
        WebBridge bridge = view.getPapayaScript();

        // The bar is created and shown through the bridge, but its view is added on the main
        // looper, hence the idle before looking for it.
        bridge.horibarCreate_json_x_y_w_h_("tabs", "{\"tabs\":[{\"text\":\"All\"},{\"text\":\"Friends\"}]}", 0, 0, 200, 30);
        bridge.horibarShow_("tabs");
        shadowOf(Looper.getMainLooper()).idle();
        // The first CheckableTextView in the tab bar is the first tab, All, so the page's callback
        // gets index 0.
        find(find(view, TabBarView.class), CheckableTextView.class).performClick();
        assertEquals("javascript:onHoribarTapped('tabs', 0)", shadowOf(view).getLastLoadedUrl());

        bridge.avatarBarCreate_json_x_y_w_h_("friends", "{}", 0, 40, 200, 60);
        bridge.avatarBarShow_("friends");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(view, AvatarBarView.class));
        // Disposing is also posted, so the idle is needed before the bar view is checked as gone.
        bridge.avatarBarDispose_("friends");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find(view, AvatarBarView.class));
    }

    @Test
    public void friendsListShowsTheGroupsAndTheirMembers() throws Exception {
        initAndLogIn();

        // showChat starts the friends screen through an intent, which started() then picks up.
        SocialManager.getInstance().showChat(app);
        PPYSocialFriendsActivity screen = started(PPYSocialFriendsActivity.class).setup().get();

        ExpandableListView list = (ExpandableListView) screen.findViewById("friendlist");
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            labels.add(((GroupHeaderView) adapter.getGroupView(i, false, null, list)).label.getText().toString());
        }
        // Each group label is its name and member count in brackets; the friends group counts 3
        // because ann is listed with bob and cy.
        assertEquals(Arrays.asList(Session.getInstance().friends.getName() + " (3)", "Chatroom (0)"), labels);
        // The friends group is expected expanded from the start, so its child rows are on screen.
        assertTrue(list.isGroupExpanded(0));
        List<String> members = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(0); i++) {
            members.add(((IconTextItemView) adapter.getChildView(0, i, false, null, list)).titleView.getText().toString());
        }
        assertEquals(Arrays.asList("ann", "bob", "cy"), members);
        // the item the list holds for a member's row is that member
        int bobRow = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
        assertEquals("bob", ((ChatContact) list.getItemAtPosition(bobRow)).getTitle());
    }

    /** The friends screen, counting the connection notices that reach it. */
    public static class WatchedFriendsActivity extends PPYSocialFriendsActivity {
        /**
         * Counts calls to onConnecting, kept after the screen is destroyed so the test can read
         * it.
         */
        int notices;

        @Override
        public void onConnecting() {
            notices++;
            super.onConnecting();
        }
    }

    @Test
    public void closedFriendsScreenGetsNoConnectionNotices() throws Exception {
        initAndLogIn();
        ActivityController<WatchedFriendsActivity> screen = Robolectric.buildActivity(WatchedFriendsActivity.class).setup();
        // Destroying first and then reading the count leaves out any notices the screen got while
        // it was open.
        screen.destroy();
        int notices = screen.get().notices;

        // A connection state change fired on the connection thread must not reach the destroyed
        // screen, so the count must stay as read.
        ConnectionManager.getInstance().getConnectionThread().onConnectionStateUpdated(0, 1);

        assertEquals(notices, screen.get().notices);
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void unreadBadgeTextFitsItsCircleOnADenseScreen() throws Exception {
        initAndLogIn();

        SocialManager.getInstance().showChat(app);
        PPYSocialFriendsActivity screen = started(PPYSocialFriendsActivity.class).setup().get();

        ExpandableListView list = (ExpandableListView) screen.findViewById("friendlist");
        // Row 1 of the friends group is bob's; its badge is the unread count bubble.
        TextView badge = ((IconTextItemView) list.getExpandableListAdapter().getChildView(0, 1, false, null, list)).badgeView;
        // The circle's size is the badge's layout height in pixels, which at hdpi differs from its
        // dp value.
        int circle = badge.getLayoutParams().height;
        assertTrue(badge.getLineHeight() + "px line in a " + circle + "px circle", badge.getLineHeight() <= circle);
    }

    @Test
    public void multiLineInputHandsThePageTheTypedBackslashes() throws Exception {
        PapayaWebView page = globalScoresPage();

        // The page asks for a dialog whose answer goes to its noted function with the id path.
        page.getPapayaScript().multipleLineInputShow_("{\"callback\":\"noted\",\"id\":\"path\"}");
        shadowOf(Looper.getMainLooper()).idle();
        MultiLineInputDialog dialog = (MultiLineInputDialog) ShadowDialog.getLatestDialog();
        // The Java literal holds the text C:\temp\new, with single backslashes.
        find(dialog.getWindow().getDecorView(), EditText.class).setText("C:\\temp\\new");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The expected JavaScript has each typed backslash doubled inside the quotes, so the
        // page's string decodes back to C:\temp\new.
        assertEquals("javascript:noted('path','C:\\\\temp\\\\new')", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void locationMenuItemSaysLbsIsNotEnabled() throws Exception {
        initAndLogIn();
        SocialManager.getInstance().showChat(app);
        PPYSocialFriendsActivity screen = started(PPYSocialFriendsActivity.class).setup().get();

        // addMenu adds its item to a RoboMenu and returns it; it is then handed to the screen's
        // menu handler as if selected.
        screen.onMenuItemSelected(0, OverlayToast.addMenu(new RoboMenu(screen), 1));

        assertEquals("LBS is not enabled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contentProviderServesTheWebCacheFiles() throws Exception {
        // Only init is needed here, no log-in, since the cache and its content URIs do not depend
        // on a session.
        PPYSocial.initWithConfig(app, () -> "test-key");
        WebCache cache = SocialManager.getInstance().getWebCache();
        String url = SocialConfig.WEB_SERVER_URL + "icon.png";
        cache.saveCacheWebFile(url, new byte[] { 1, 2, 3 });

        // The resolver reaches the saved bytes through the app's content provider at the URI the
        // cache gives for the URL.
        try (InputStream in = app.getContentResolver().openInputStream(Uri.parse(cache.cacheContentUri(url)))) {
            assertArrayEquals(new byte[] { 1, 2, 3 }, in.readAllBytes());
        }
    }

    @Test
    public void pageRewriteGoesOnPastAPlaceholderRightAfterAQuote() throws Exception {
        PPYSocial.initWithConfig(app, () -> "test-key");
        WebCache cache = SocialManager.getInstance().getWebCache();

        // The first placeholder ends in a quote that is followed at once by a second placeholder.
        String html = cache.createLocalRefHtml("<img src=\"papaya_cache_file://a.png\"papaya_cache_file://b.png\">",
                new URL(SocialConfig.WEB_SERVER_URL + "static_home"), true, true);

        // The first placeholder is turned into the server base plus a.png, while the text after
        // its quote, the second placeholder included, stays as it was.
        assertEquals("<img src=\"" + SocialConfig.WEB_SERVER_URL + "a.png\"papaya_cache_file://b.png\">", html);
    }

    /**
     * The @Config only gives this test a sandbox (class loader) of its own: a new process, in
     * which the game's start has not run.
     */
    @Test
    @Config(instrumentedPackages = "com.jalvedex.social")
    public void screenOpenedBeforeInitSaysSoAndCloses() {
        // No init has run in this sandbox, so the screen starts without a configured social layer.
        PPYSocial.showSocial(app, 5);
        // Only create() is run, since the screen is expected to finish from within onCreate.
        PPYSocialActivity screen = started(PPYSocialActivity.class).create().get();

        assertEquals("Gamenet Hub is not initialized", ShadowToast.getTextOfLatestToast());
        // Besides the toast, the screen must have called finish, so the user is not left on an
        // empty screen.
        assertTrue(screen.isFinishing());
    }
}
