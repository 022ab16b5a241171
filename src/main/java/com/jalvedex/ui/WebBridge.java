/*
 * Exposes a flat set of methods that let callers drive native Android views, dialogs, ajax
 * requests, key-value and SQL databases, history and session data for one PapayaWebView, and it
 * reports bar taps back to the page as script through callJS. Many view calls wrap their work in a
 * Runnable handed to UiHelper, and calls that need an answer go through callInUIThread, which
 * returns a fallback value on null or failure. Floating views are tracked in two ways. Per-id maps
 * hold the horibars, menus, avatar bars and indicators built by the json create methods, while
 * addView, findView and removeView route other views to a registry chosen by id prefix.
 * clearSessionState tears all of this down, and close also drops the web view.
 */
package com.jalvedex.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.jalvedex.social.PPYLocalScore;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TabBarView.Delegate so that bars built here report taps to barButtonClicked.
 */
public class WebBridge implements TabBarView.Delegate {
    /**
     * The page this bridge serves, set by the constructor or setWebView and nulled by close. Many
     * methods dereference it without a null check.
     */
    private PapayaWebView webView;
    /**
     * Starts, cancels and holds ajax requests by caller-chosen id. Both ajaxClear and
     * clearSessionState dispose it.
     */
    private AjaxRequestManager ajaxHelper;
    /**
     * Every "___" id passed to addView, kept so that clearSessionState can ask the application
     * registry to drop this bridge's non-persistent views. removeView does not take ids out of
     * this set.
     */
    private HashSet viewIds = new HashSet();
    /**
     * Registry for ids without the "___" prefix, owned by this bridge and disposed in
     * clearSessionState.
     */
    private ViewRegistry nativeViews;
    /**
     * Scope-1 in-memory databases keyed by id. These are the only databases this bridge opens and
     * later closes itself.
     */
    private HashMap databases = new HashMap();
    /**
     * Bars built by horibarCreate_json_x_y_w_h_, keyed by view id. This map is separate from the
     * registries, so findView never sees these bars.
     */
    private HashMap horibars = new HashMap();
    /**
     * Menus, avatar bars and progress indicators each live in their own map keyed by view id.
     * Their create methods fill these maps and clearSessionState empties them.
     */
    private HashMap menus = new HashMap();
    private HashMap avatarBars = new HashMap();
    private HashMap indicators = new HashMap();
    /**
     * Created lazily by progressDlgShow_msg_ and reused for later shows. progressDlgHide only
     * dismisses it and keeps the instance.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Raw request JSON set by setRequestJson. requestQuery substitutes "{}" when this is null or
     * empty.
     */
    private String requestJson = null;

    private WebBridge() {}

    /**
     * Creates the ajax manager bound to this bridge and an empty registry for native views.
     */
    public WebBridge(PapayaWebView webView) {
        this.webView = webView;
        this.ajaxHelper = new AjaxRequestManager(this);
        this.nativeViews = new ViewRegistry();
    }
    
    // Ids starting with "___c" belong to the controller's helper, "___a" to the application-wide helper
    private void addView(int type, String viewId, Object view) {
        // Ids with the "___" prefix go to a shared registry picked by their fourth character, and
        // all other ids go to this bridge's own registry. The id is recorded in viewIds before
        // that character is checked. A bare "___" id is only warned about.
        if (viewId.startsWith("___")) {
            if (viewId.length() > 3) {
                viewIds.add(viewId);
                char ch = viewId.charAt(3);
                if (ch == 'c') {
                    this.webView.getController().getViewRegistry().addView(type, viewId, view);
                } else if (ch == 'a') {
                    SocialManager.getInstance().getViewRegistry().addView(type, viewId, view);
                }
            } else {
                ButtonDialog.Builder.debugWarn("invalid ___ viewId %s", viewId);
            }
        } else {
            nativeViews.addView(type, viewId, view);
        }
    }
    
    /**
     * Runs the callable through UiHelper.callInHandlerThread and returns defaultValue if that
     * yields null or throws. Because every caller passes a non-null default, their Integer or
     * String casts never unbox null; for example, avatarBarSelectedIndex_ gets -1 when the call
     * fails.
     */
    private static Object callInUIThread(Callable callable, Object defaultValue) {
        Object result;
        try {
            result = UiHelper.callInHandlerThread(callable, defaultValue);
            if (result == null) {
                result = defaultValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = defaultValue;
        }
        return result;
    }
    
    /**
     * Maps a parent code to a container: 0 is the web view itself, and 1 through 6 all give the
     * web view's parent. Any other code, or a parent that is not a ViewGroup, gives null.
     */
    private ViewGroup findParent(int parentType) {
        ViewGroup ret = null;
        try {
            switch (parentType) {
            case 0:
                ret = this.webView;
                break;
                
            case 1:
                ret = (ViewGroup) this.webView.getParent();
                break;
                
            case 2:
                ret = (ViewGroup) this.webView.getParent();
                break;
                
            case 3:
                ret = (ViewGroup) this.webView.getParent();
                break;
                
            case 4:
                ret = (ViewGroup) this.webView.getParent();
                break;
                
            case 5:
                ret = (ViewGroup) this.webView.getParent();
                break;
                
            case 6:
                ret = (ViewGroup) this.webView.getParent();
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Resolves ids the same way addView stores them. A bare "___" id yields null without a
     * warning. For ids without the prefix, type 10 always yields the web view itself without a
     * registry lookup.
     */
    private Object findView(int viewType, String viewId) {
        Object ret = null;
        if (viewId.startsWith("___")) {
            if (viewId.length() > 3) {
                char ch = viewId.charAt(3);
                if (ch == 'c') {
                    ret = this.webView.getController().getViewRegistry().findView(viewType, viewId);
                } else if (ch == 'a') {
                    ret = SocialManager.getInstance().getViewRegistry().findView(viewType, viewId);
                } else {
                    ButtonDialog.Builder.debugWarn("invalid ___ viewId %s", viewId);
                }
            }
        } else {
            if (viewType == 10)
                return webView;
            ret = nativeViews.findView(viewType, viewId);
        }
        return ret;
    }

    /**
     * Falls back to the literal "emulator" when Settings.Secure has no ANDROID_ID or an empty one,
     * so callers always get a non-empty string.
     */
    public static String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null || id.length() == 0 ? "emulator" : id;
    }

    /**
     * True when the device id fell back to "emulator" or when Build.MODEL is one of the two SDK
     * model names checked here.
     */
    public static boolean isEmulator(Context context) {
        return getDeviceID(context).equals("emulator") || "sdk".equals(Build.MODEL) || "google_sdk".equals(Build.MODEL);
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            // A null context falls back to the application context held by SocialManager. The
            // result is false when even that is missing.
            Context appContext = context == null ? SocialManager.getInstance().getApplicationContext() : context;
            if (appContext == null) {
                return false;
            }
            ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            NetworkInfo info = manager.getActiveNetworkInfo();
            // No active network, or one that reports not connected, gives false.
            return info != null && info.isConnected();
        } catch (Exception e) {
            // Assume the network is reachable when its state can't be read
            ButtonDialog.Builder.debugWarn("Failed to check network status: " + e);
            return true;
        }
    }
    
    public final String DUID() {
        return SocialManager.getInstance().getDUID();
    }
    
    public final void acceptChallenge_(final int wager) {
        runInUIThread(new Runnable(){
            @Override
            public final void run() {
                // getWebActivity returns null when the web view or its controller is gone, and the
                // dialog is constructed with whatever it returns.
                new ChallengeAcceptDialog(getWebActivity()).acceptChallenge(wager);
            }
        });
    }

    public final void activityViewCreate_style_position_(final String viewId, final int activityStyle, final int position) {
        runInUIThread(new Runnable(){
            @Override
            public final void run() {
                // Creation happens only once per id. If the id is already registered for type 4, a
                // second call with a new style or position changes nothing.
                if (findView(4, viewId) == null) {
                    LoadingOverlay view = new LoadingOverlay(webView.getActivity(), activityStyle, position);
                    addView(4, viewId, view);
                }
            }
        });
    }
    
    public final void addOverlay(final double latitude, final double longitude) {
        UiHelper.runInHandlerThread(new Runnable(){
            @Override
            public final void run() {
                // Coordinates are multiplied by one million and truncated toward zero, so latitude
                // 37.1234567 becomes 37123456. Values beyond about ±2147.48 clamp to the int
                // limits under Java's narrowing rules.
                webView.getController().addOverlay((int)(latitude * 1e6), (int)(longitude * 1e6));
            }
        });
    }
    
    public final void ajaxCancel_(String ajaxId) {
        this.ajaxHelper.cancelRequest(ajaxId);
    }
    
    public final void ajaxClear() {
        // Disposes every request at once, as clearSessionState also does.
        this.ajaxHelper.dispose();
    }
    
    public final void ajaxFinished_(String ajaxId) {
    }
    
    public final String ajaxGet_convert_(String ajaxId, int convert) {
        // Takes the content stored for the id, which is null when there is none. A positive
        // convert rewrites the HTML through the web cache using the current page URL and sid
        // setting, as convertHtml_ does.
        String ret = this.ajaxHelper.newRemoveContent(ajaxId);
        if (ret != null) {
            if (convert > 0) {
                ret = SocialManager.getInstance().getWebCache().createLocalRefHtml(ret, this.webView.getPapayaURL(), true, this.webView.isRequireSid());
            }
        }
        return ret;
    }
    
    public final void ajaxStart_url_callback_(String ajaxId, String url, int callback) {
        // Starts the request with no database storage: db and key are null, and scope and life are
        // 0. Any positive callback flag becomes true.
        this.ajaxHelper.startRequest(ajaxId, url, callback > 0, null, 0, null, 0);
    }
    
    public final void ajaxStart_url_callback_db_scope_key_life_(String ajaxId, String url, int callback, String db, int scope, String key, int life) {
        this.ajaxHelper.startRequest(ajaxId, url, callback > 0, db, scope, key, life);
    }
    
    public final void alertShow_(final String json) {
        UiHelper.post(new Runnable(){
            @Override
            public final void run() {
                // Builds a new dialog for every call, configures it from the parsed JSON and shows
                // it. Nothing keeps a reference to the dialog.
                AlertDialogView view = new AlertDialogView(webView.getActivity());
                view.setWebView(webView);
                view.refreshWithCtx(PhotoSaver.parseJsonObject(json));
                view.show();
            }
        });
    }
    
    public final void animateTo(final double latitude, final double longitude) {
        UiHelper.runInHandlerThread(new Runnable(){
            @Override
            public final void run() {
                webView.getController().animateTo((int)(latitude * 1e6), (int)(longitude * 1e6));
            }
        });
    }
    
    public final void avatarBarCreate_json_x_y_w_h_(final String viewId, final String json, final int x, final int y, final int width, final int height) {
        UiHelper.post(new Runnable(){
            @Override
            public final void run() {
                // Reuses the bar already stored under this id and only moves it to the new frame,
                // so repeated calls refresh one bar instead of stacking copies. The bar is not
                // attached here; avatarBarShow_ adds it to the web view.
                AvatarBarView avatarBarView = (AvatarBarView)avatarBars.get(viewId);
                if (avatarBarView == null) {
                    avatarBarView = new AvatarBarView(webView.getActivity());
                    avatarBarView.setLayoutParams(UiHelper.rawAbsoluteLayoutParams(avatarBarView.getContext(), x, y, width, height));
                    avatarBarView.setWebView(webView);
                    avatarBars.put(viewId, avatarBarView);
                } else {
                    avatarBarView.setLayoutParams(UiHelper.rawAbsoluteLayoutParams(avatarBarView.getContext(), x, y, width, height));
                }
                // Content is refreshed on every call, for both new and reused bars, with the
                // current page URL passed along.
                avatarBarView.refreshWithCtx(PhotoSaver.parseJsonObject(json), webView.getPapayaURL());
            }
        });
    }
    
    public final void avatarBarCreate_x_y_w_h_(String viewId, int x, int y, int width, int height) {
        ButtonDialog.Builder.warnIncomplete();
    }
    
    public final void avatarBarDispose_(final String viewId) {
        UiHelper.post(new Runnable(){
            @Override
            public final void run() {
                // The bar is removed from the map first, so a later show or reload for this id
                // finds nothing. clearResources then releases what the bar holds, which
                // avatarBarHide_ does not do.
                AvatarBarView avatarBarView = (AvatarBarView)avatarBars.remove(viewId);
                if (avatarBarView != null) {
                    UiHelper.removeFromSuperView(avatarBarView);
                    avatarBarView.clearResources();
                }
            }
        });
    }
    
    public final void avatarBarHide_(final String viewId) {
        UiHelper.post(new Runnable(){
            @Override
            public final void run() {
                // Only detaches the bar. It stays in the map and can be shown again or reloaded.
                UiHelper.removeFromSuperView(avatarBars.get(viewId));
            }
        });
    }
    
    public final void avatarBarReload_json_(final String viewId, final String json) {
        UiHelper.post(new Runnable(){
            @Override
            public final void run() {
                AvatarBarView avatarBarView = (AvatarBarView)avatarBars.get(viewId);
                if (avatarBarView != null) {
                    avatarBarView.refreshWithCtx(PhotoSaver.parseJsonObject(json), webView.getPapayaURL());
                }
            }
        });
    }
    
    public final int avatarBarSelectedIndex_(final String viewId) {
        return (Integer)callInUIThread(new Callable(){
            @Override
            public final Object call() {
                // -1 means there is no bar under this id, and it is also the fallback if the call
                // fails.
                int ret = -1;
                AvatarBarView avatarBarView = (AvatarBarView)avatarBars.get(viewId);
                if (avatarBarView != null)
                    ret = avatarBarView.getSelectedIndex();
                return ret;
            }
        }, -1);
    }
    
    public final void avatarBarSet_index_selected_(final String viewId, final int index, final int selected) {
        UiHelper.runInHandlerThread(new Runnable(){
            @Override
            public final void run() {
                AvatarBarView avatarBarView = (AvatarBarView)avatarBars.get(viewId);
                if (avatarBarView != null) {
                    // Any positive selected flag selects the button, and zero or a negative value
                    // deselects it.
                    avatarBarView.selectButton(index, selected > 0);
                }
            }
        });
    }
    
    public final void avatarBarSet_scroll_animated_(final String viewId, final int index, final int animated) {
        UiHelper.runInHandlerThread(new Runnable(){
            @Override
            public final void run() {
                AvatarBarView avatarBarView = (AvatarBarView)avatarBars.get(viewId);
                if (avatarBarView != null) {
                    avatarBarView.scrollToItem(index, animated > 0);
                }
            }
        });
    }
    
    public final void avatarBarSet_x_y_w_h_(final String viewId, final int x, final int y, final int width, final int height) {
        UiHelper.post(new Runnable(){
            @Override
            public final void run() {
                AvatarBarView avatarBarView = (AvatarBarView)avatarBars.get(viewId);
                if (avatarBarView != null) {
                    avatarBarView.setLayoutParams(UiHelper.rawAbsoluteLayoutParams(avatarBarView.getContext(), x, y, width, height));
                }
            }
        });
    }
    
    public final void avatarBarShow_(final String viewId) {
        UiHelper.post(new Runnable(){
            @Override
            public final void run() {
                AvatarBarView avatarBarView = (AvatarBarView)avatarBars.get(viewId);
                // Unlike horibarShow_ and menuShow_, the stored bar is passed on without checking
                // whether it exists or already has a parent.
                UiHelper.addView(webView, avatarBarView);
            }
        });
    }
    
    public final int avatarBarVisible_(final String viewId) {
        return (Integer)callInUIThread(new Callable(){
            @Override
            public final Object call() {
                int ret = 0;
                AvatarBarView avatarBarView = (AvatarBarView)avatarBars.get(viewId);
                if (avatarBarView != null) {
                    ViewParent parent = avatarBarView.getParent();
                    // 1 when the bar is attached to any parent, and 0 when it is detached or
                    // unknown.
                    ret = parent != null ? 1 : 0;
                }
                return ret;
            }
        }, 0);
    }
    
    @Override
    public final void barButtonClicked(TabBarView bar, int index, final JSONObject tab) {
        // A non-empty "action" string in the tapped tab's JSON is run as script. Otherwise the
        // page is told which bar and index were tapped; for example, bar "top" at index 2 becomes
        // onHoribarTapped('top', 2).
        String action = PhotoSaver.getJsonString(tab, "action");
        if (action != null && action.length() > 0) {
            webView.callJS(action);
        } else {
            webView.callJSFunc("onHoribarTapped('%s', %d)", bar.getViewId(), index);
        }
    }
    
    public final String cachePath_(String uri) {
        String ret;
        try {
            ret = uri;
            if (!ret.startsWith("file:///android_asset/") && !ret.startsWith("file:///android_asset/")) {
                String absoluteUri = PhotoSaver.createURL(ret, this.webView.getPapayaURL()).toString();
                ret = SocialManager.getInstance().getWebCache().cacheOrBundleContentUri(absoluteUri, ret);
                if (ret == null)
                    ret = uri;
            }
        } catch (Exception e) {
            ButtonDialog.Builder.debugWarn("Failed to find cache path for %s", uri);
            ret = uri;
        }
        return ret;
    }
    
    public final String cacheUri_(String uri) {
        // Gives the same result as cachePath_ for every input.
        return cachePath_(uri);
    }
    
    public final int canStartGPS() {
        return this.webView.getController().canStartGPS() ? 1 : 0;
    }
    
    public final void clearBrowserHistory() {
    }
    
    public final void clearSessionState() {
        // Resets everything this bridge created while keeping the bridge usable; unlike close, the
        // web view stays set.
        this.ajaxHelper.dispose();
        try {
            // The controller may already be gone, so this step is guarded and its failures are
            // only logged, letting the rest of the cleanup run.
            if (this.webView != null && this.webView.getController() != null) {
                this.webView.getController().getViewRegistry().removeNonPersistFromSuperview();
            }
        } catch(Exception e) {
            ButtonDialog.Builder.debugWarn(e.toString());
        }
        // Only ids this bridge registered are passed, so non-persistent views that others put in
        // the application registry stay. The set must be used here before it is cleared.
        SocialManager.getInstance().getViewRegistry().removeNonPersistentFromSuperviewInSet(this.viewIds);
        this.viewIds.clear();
        this.nativeViews.dispose();
        // Only scope-1 memory databases live in this map, so only those are closed. Databases from
        // the controller or DatabaseManager are left open.
        for (Iterator<DatabaseWrapper> iterator = this.databases.values().iterator(); iterator.hasNext();) {
            iterator.next().close();
        }
        this.databases.clear();
        for (Iterator<TabBarView> iterator = this.horibars.values().iterator(); iterator.hasNext();) {
            UiHelper.removeFromSuperView(iterator.next());
        }
        this.horibars.clear();
        for (Iterator<MenuListView> iterator = this.menus.values().iterator(); iterator.hasNext();) {
            UiHelper.removeFromSuperView(iterator.next());
        }
        this.menus.clear();
        // Avatar bars also release their resources, matching avatarBarDispose_. The other floating
        // views are only detached.
        for (Iterator<AvatarBarView> iterator = this.avatarBars.values().iterator(); iterator.hasNext();) {
            AvatarBarView view = iterator.next();
            UiHelper.removeFromSuperView(view);
            view.clearResources();
        }
        this.avatarBars.clear();
        for (Iterator<ProgressBar> iterator = this.indicators.values().iterator(); iterator.hasNext();) {
            UiHelper.removeFromSuperView(iterator.next());
        }
        this.indicators.clear();
    }
    
    public final void close() {
        // After this, any method that uses webView without a null check needs setWebView to have
        // been called again.
        this.clearSessionState();
        this.webView = null;
    }
    
    public final String convertHtml_(String html) {
        String ret = html;
        if (ret != null) {
            // Null input returns null without touching the cache.
            ret = SocialManager.getInstance().getWebCache().createLocalRefHtml(html, this.webView.getPapayaURL(), true, this.webView.isRequireSid());
        }
        return ret;
    }
    
    public final void d_(String key) {
    }
    
    public final void datePickerShow_(final String json) {
        UiHelper.post(new Runnable(){
            @Override
            public final void run() {
                DatePickerHandler datePickerHandler = new DatePickerHandler(webView, PhotoSaver.parseJsonObject(json));
                datePickerHandler.getDialog().show();
            }
        });
    }
    
    /**
     * Scope picks the owner of the database. 0 is rejected with a warning, 1 is an in-memory
     * database kept per id in this bridge until clearSessionState, 2 comes from the current
     * controller and is null without one, and every other value, negatives included, goes to
     * DatabaseManager. A null result is logged as an error but still returned.
     */
    protected final DatabaseWrapper openDatabase(String id, int scope) {
        DatabaseWrapper dbWrapper = null;
        switch (scope) {
        case 0:
            ButtonDialog.Builder.warn("Never use Scope_Undefined");
            break;
        case 1:
            // Repeated scope-1 opens for one id share a single database, so data written by one
            // call is readable by the next.
            dbWrapper = (DatabaseWrapper)this.databases.get(id);
            if (dbWrapper == null) {
                dbWrapper = DatabaseWrapper.openMemoryDatabase();
                dbWrapper.setDbId(id);
                dbWrapper.setScope(scope);
                this.databases.put(id, dbWrapper);
            }
            break;
        case 2:
            if ((this.webView != null) && (this.webView.getController() != null)) {
                dbWrapper = this.webView.getController().openDatabase(id);
            }
            break;
        default:
            dbWrapper = DatabaseManager.getInstance().openDatabase(id, scope);
            break;
        }
        if (dbWrapper == null)
            ButtonDialog.Builder.error("Can't find db %s, %d", id, scope);
        return dbWrapper;
    }
    
    public final int db_scope_(String dbId, int scope) {
        // Opening has side effects: for scope 1, this check alone creates and keeps an empty
        // memory database.
        DatabaseWrapper wrapper = this.openDatabase(dbId, scope);
        return (wrapper != null) ? 1 : 0;
    }
    
    public final String db_scope_key_(String dbId, int scope, String key) {
        String ret = null;
        DatabaseWrapper wrapper = this.openDatabase(dbId, scope);
        if (wrapper != null) {
            // Null when the database cannot be opened.
            ret = wrapper.newKV(key);
        }
        return ret;
    }
    
    public final void db_scope_key_value_(String dbId, int scope, String key, String value) {
        DatabaseWrapper wrapper = this.openDatabase(dbId, scope);
        if (wrapper != null) {
            wrapper.kvSave(key, value);
        }
    }
    
    public final void db_scope_key_value_life_(String dbId, int scope, String key, String value, int duration) {
        DatabaseWrapper wrapper = this.openDatabase(dbId, scope);
        if (wrapper != null) {
            wrapper.kvSave(key, value, duration);
        }
    }
    
    public final String db_scope_query_arguments_(String dbId, int scope, String sql, String json) {
        DatabaseWrapper wrapper = this.openDatabase(dbId, scope);
        String ret = null;
        if (wrapper != null) {
            // Query arguments come from a JSON array string and are passed in order. Each result
            // row becomes a JSON array, so two rows of id and name give [[1,"a"],[2,"b"]]. No rows
            // give "[]", and a database that cannot be opened gives null.
            Object[] args = PhotoSaver.parseJsonAsArray(json);
            Object[][] result = wrapper.newQueryResult(sql, args);
            JSONArray rowsJson = new JSONArray();
            for (int i = 0; i < result.length; i++) {
                JSONArray rowJson = new JSONArray();
                // The row is added before it is filled. JSONArray keeps the reference, so the
                // later puts still show up in the output.
                rowsJson.put(rowJson);
                Object[] row = result[i];
                for (int j = 0; j < row.length; j++) {
                    rowJson.put(row[j]);
                }
            }
            ret = rowsJson.toString();
        }
        return ret;
    }
    
    public final int db_scope_update_arguments_(String dbId, int scope, String sql, String json) {
        DatabaseWrapper wrapper = this.openDatabase(dbId, scope);
        if (wrapper != null) {
            Object[] args = PhotoSaver.parseJsonAsArray(json);
            // 1 when the update reports success, and 0 on failure or when the database cannot be
            // opened.
            return wrapper.update(sql, args) ? 1 : 0;
        }
        return 0;
    }

    public final void exchangeChipsViewCreate_papayas_(String viewId, int papayas) {
        ButtonDialog.Builder.warnIncomplete();
    }
    
    public final void exchangeChipsViewSet_papayas_(String viewId, int papayas) {
        ButtonDialog.Builder.warnIncomplete();
    }
    
    public final String getCurrentPos() {
        String ret = null;
        try {
            // Any failure, including a missing web view or controller, is swallowed and yields
            // null.
            ret = this.webView.getController().getCurrentPos();
        } catch (Exception e) {
        }
        return ret;
    }
    
    public final String getRequestJson() {
        return this.requestJson;
    }
    
    public final Activity getWebActivity() {
        Activity ret = null;
        if (this.webView != null && this.webView.getController() != null) {
            // Null whenever the web view or its controller is missing. uploadCamera and
            // uploadLocal check for that before starting an activity.
            ret = this.webView.getController().getActivityContext();
        }
        return ret;
    }
    
    public final PapayaWebView getWebView() {
        return this.webView;
    }
    
    public final String histories() {
        return (String)callInUIThread(new Callable(){
            @Override
            public final Object call() {
                JSONArray ret = new JSONArray();
                // Each history entry contributes its URI string, or an empty string when it has
                // none, keeping one element per entry in the controller's order.
                List histories = webView.getController().getHistories();
                for (Iterator iterator = histories.iterator(); iterator.hasNext();) {
                    PageHistory history = (PageHistory)iterator.next();
                    if (history.getUri() != null)
                        ret.put(history.getUri().toString());
                    else
                        ret.put("");
                }
                return ret.toString();
            }
        }, "[]");
    }
    
    public final void historyClear_(final int index) {
        runInUIThread(new Runnable(){
            @Override
            public final void run() {
                if ((webView != null) && (webView.getController() != null)) {
                    // Does nothing when the web view or its controller is gone.
                    webView.getController().clearHistory(index, webView);
                }
            }
        });
    }
    
    public final int historyCount() {
        // 0 is also what comes back when the call fails.
        return (Integer)callInUIThread(new Callable(){
            @Override
            public final Object call() {
                return webView.getController().getHistories().size();
            }
        }, 0);
    }
    
    public final int historyIndex() {
        // -1 is the fallback when the call fails.
        return (Integer)callInUIThread(new Callable(){
            @Override
            public final Object call() {
                return webView.getController().historyIndex(webView);
            }
        }, -1);
    }
    
    public final void horibarCreate_json_x_y_w_h_(final String viewId, final String json, final int x, final int y, final int width, final int height) {
        UiHelper.post(new Runnable(){
            @Override
            public final void run() {
                // An existing bar under the id only gets new layout params. A new bar is wired to
                // this bridge so its taps reach barButtonClicked. Bars made here live in horibars
                // and are not reachable through findView.
                TabBarView tabBarView = (TabBarView)horibars.get(viewId);
                if (tabBarView == null) {
                    AbsoluteLayout.LayoutParams layoutParams = UiHelper.rawAbsoluteLayoutParams(webView.getContext(), x, y, width, height);
                    tabBarView = new TabBarView(webView.getActivity(), layoutParams);
                    tabBarView.setDelegate(WebBridge.this);
                    tabBarView.setViewId(viewId);
                    horibars.put(viewId, tabBarView);
                } else {
                    AbsoluteLayout.LayoutParams layoutParams = UiHelper.rawAbsoluteLayoutParams(tabBarView.getContext(), x, y, width, height);
                    tabBarView.setLayoutParams(layoutParams);
                }
                tabBarView.refreshWithCtx(PhotoSaver.parseJsonObject(json));
            }
        });
    }
    
    public final void horibarCreate_x_y_w_h_(final String viewId, final int x, final int y, final int width, final int height) {
        runInUIThread(new Runnable(){
            @Override
            public final void run() {
                // This form registers the bar as view type 6 through addView instead of the
                // horibars map. The map-based calls such as horibarShow_ and horibarHide_
                // therefore do not see it, while horibarSet_active_ and the view* methods do.
                if (findView(6, viewId) == null) {
                    AbsoluteLayout.LayoutParams layoutParams = UiHelper.rawAbsoluteLayoutParams(webView.getContext(), x, y, width, height);
                    TabBarView tabBarView = new TabBarView(webView.getActivity(), layoutParams);
                    tabBarView.setDelegate(WebBridge.this);
                    tabBarView.setViewId(viewId);
                    addView(6, viewId, tabBarView);
                }
            }
        });
    }
    
    public final void horibarDispose_(final String viewId) {
        UiHelper.post(new Runnable(){
            @Override
            public final void run() {
                // Removes the bar from both the hierarchy and the map. An unknown id is ignored.
                TabBarView tabBarView = (TabBarView)horibars.get(viewId);
                if (tabBarView != null) {
                    UiHelper.removeFromSuperView(tabBarView);
                    horibars.remove(viewId);
                }
            }
        });
    }
    
    public final void horibarHide_(final String viewId) {
        UiHelper.post(new Runnable(){
            @Override
            public final void run() {
                TabBarView tabBarView = (TabBarView)horibars.get(viewId);
                if (tabBarView != null) {
                    UiHelper.removeFromSuperView(tabBarView);
                }
            }
        });
    }
    
    public final void horibarReload_json_(final String viewId, final String json) {
        UiHelper.post(new Runnable(){
            @Override
            public final void run() {
                TabBarView tabBarView = (TabBarView)horibars.get(viewId);
                if (tabBarView != null) {
                    tabBarView.refreshWithCtx(PhotoSaver.parseJsonObject(json));
                }
            }
        });
    }
    
    public final void horibarSet_active_(final String viewId, final int index) {
        runInUIThread(new Runnable(){
            @Override
            public final void run() {
                // Looks the bar up with findView type 6, so it reaches only bars from
                // horibarCreate_x_y_w_h_, not those in the horibars map.
                TabBarView tabBarView = (TabBarView)findView(6, viewId);
                if (tabBarView != null) {
                    tabBarView.setActiveButton(index);
                }
            }
        });
    }
    
    public final void horibarSet_x_y_w_h_(final String viewId, final int x, final int y, final int width, final int height) {
        UiHelper.post(new Runnable(){
            @Override
            public final void run() {
                TabBarView tabBarView = (TabBarView)horibars.get(viewId);
                if (tabBarView != null) {
                    AbsoluteLayout.LayoutParams layoutParams = UiHelper.rawAbsoluteLayoutParams(tabBarView.getContext(), x, y, width, height);
                    tabBarView.setLayoutParams(layoutParams);
                } else {
                    ButtonDialog.Builder.debugWarn("unknown bar");
                }
            }
        });
    }
    
    public final void horibarShow_(final String viewId) {
        UiHelper.post(new Runnable(){
            @Override
            public final void run() {
                TabBarView tabBarView = (TabBarView)horibars.get(viewId);
                // The parent check makes repeated shows add the bar once; ViewGroup.addView throws
                // IllegalStateException for a child that already has a parent.
                if (tabBarView != null && tabBarView.getParent() == null) {
                    webView.addView(tabBarView);
                }
            }
        });
    }
    
    public final String identifier() {
        return SocialManager.getInstance().getAppID();
    }
    
    public final void indicatorCreate_x_y_w_h_(final String viewId, final int x, final int y, final int width, final int height) {
        UiHelper.post(new Runnable(){
            @Override
            public final void run() {
                // The ProgressBar is created once per id and stays detached until indicatorShow_.
                // Both new and existing indicators get the new frame.
                ProgressBar progressBar = (ProgressBar)indicators.get(viewId);
                if (progressBar == null) {
                    progressBar = new ProgressBar(webView.getActivity());
                    indicators.put(viewId, progressBar);
                }
                AbsoluteLayout.LayoutParams layoutParams = UiHelper.rawAbsoluteLayoutParams(progressBar.getContext(), x, y, width, height);
                progressBar.setLayoutParams(layoutParams);
            }
        });
    }
    
    public final String indicatorFrame_(final String viewId) {
        return (String)callInUIThread(new Callable(){
            @Override
            public final Object call() {
                // Reports x, y, width and height from the AbsoluteLayout params set at creation,
                // such as "[10, 20, 100, 50]". An unknown id gives "[0, 0, 0, 0]".
                String ret = "[0, 0, 0, 0]";
                ProgressBar progressBar = (ProgressBar)indicators.get(viewId);
                if (progressBar != null) {
                    AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)progressBar.getLayoutParams();
                    ret = StringUtils.format("[%d, %d, %d, %d]", new Object[] {
                            layoutParams.x, layoutParams.y,
                            layoutParams.width, layoutParams.height});
                }
                return ret;
            }
        }, "[0, 0, 0, 0]");
    }
    
    public final void indicatorHide_(final String viewId) {
        UiHelper.post(new Runnable(){
            @Override
            public final void run() {
                UiHelper.removeFromSuperView(indicators.get(viewId));
            }
        });
    }
    
    public final void indicatorSet_animating_(String viewId, int animated) {
    }
    
    public final void indicatorSet_style_(String viewId, int style) {
    }
    
    public final void indicatorSet_x_y_w_h_(final String viewId, final int x, final int y, final int width, final int height) {
        UiHelper.post(new Runnable(){
            @Override
            public final void run() {
                ProgressBar progressBar = (ProgressBar)indicators.get(viewId);
                if (progressBar != null) {
                    AbsoluteLayout.LayoutParams layoutParams = UiHelper.rawAbsoluteLayoutParams(progressBar.getContext(), x, y, width, height);
                    progressBar.setLayoutParams(layoutParams);
                }
            }
        });
    }
    
    public final void indicatorShow_(final String viewId) {
        UiHelper.post(new Runnable(){
            @Override
            public final void run() {
                // As with avatarBarShow_, there is no existence or parent check before adding.
                View view = (View)indicators.get(viewId);
                UiHelper.addView(webView, view);
            }
        });
    }
    
    public final int indicatorVisible_(final String viewId) {
        return (Integer)callInUIThread(new Callable(){
            @Override
            public final Object call() {
                ProgressBar progressBar = (ProgressBar)indicators.get(viewId);
                // 1 only when the indicator exists and is attached.
                return progressBar != null && progressBar.getParent() != null ? 1 : 0;
            }
        }, 0);
    }
    
    public final void info_type_(final String message, final int typeId) {
        runInUIThread(new Runnable(){
            @Override
            public final void run() {
                // typeId is passed straight to setIcon. The dialog is not kept anywhere.
                AlertDialogView view = new AlertDialogView(webView.getActivity());
                view.setIcon(typeId);
                view.setText(message);
                view.show();
            }
        });
    }
    
    public final int isDebug() {
        return 0;
    }
    
    public final int isFriend_(final int friendId) {
        return (Integer)callInUIThread(new Callable(){
            @Override
            public final Object call() {
                // A missing session counts as not a friend.
                boolean ret = Session.getInstance() != null && Session.getInstance().isFriend(friendId);
                return ret ? 1 : 0;
            }
        }, 0);
    }
    
    public final int isVisible() {
        // 1 only when this bridge's web view is the one its controller currently reports. A closed
        // bridge gives 0.
        return (this.webView != null && this.webView == this.webView.getController().webView()) ? 1 : 0;
    }
    
    public final String language() {
        return "en";
    }
    
    public final String listFriends_(int count) {
        // count is not used: the callable returns every friend, and "[]" is the fallback when the
        // call fails.
        return (String)callInUIThread(new FriendListCallable(this), "[]");
    }
    
    public final String listLocalScores_(int count) {
        return listLocalScores_name_(count, null);
    }
    
    public final String listLocalScores_name_(int count, String table) {
        // Runs on the calling thread rather than through callInUIThread. listLocalScores_ passes a
        // null table name straight through to getScoreDatabase.
        List<PPYLocalScore> scores = SocialManager.getInstance().getScoreDatabase(table).listScores(count);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        JSONArray localScores = new JSONArray();
        // Every entry carries the current user's nickname, or "Unregistered" when the session has
        // none.
        String name = Session.getInstance().getNickname();
        if (name == null)
            name = "Unregistered";
        for (int i = 0; i < scores.size(); i++) {
            PPYLocalScore localScore = scores.get(i);
            JSONObject scoreInfo = new JSONObject();
            try {
                // Ranks are 1-based, in the order listScores returned the scores.
                scoreInfo.put("rank", i + 1);
                scoreInfo.put("score", localScore.score);
                // time is treated as seconds and multiplied by 1000L into long milliseconds. For
                // example, 86400 formats as 1970-01-02 in UTC, though SimpleDateFormat uses the
                // device's default time zone.
                Date date = new Date(localScore.time * 1000L);
                String displayTime = dateFormat.format(date);
                scoreInfo.put("time", displayTime);
                scoreInfo.put("name", name);
            } catch (JSONException e) {
            }
            // A failed put leaves a partial object, and that object is still added.
            localScores.put(scoreInfo);
        }
        return localScores.toString();
    }
    
    public final void log_(String log) {
    }
    
    public final void login_pwd_(String username, String password) {
    }
    
    public final void login_pwd_md5_(String username, String password, int md5Flag) {
    }
    
    public final void maskHide() {
        UiHelper.runInHandlerThread(new Runnable(){
            @Override
            public final void run() {
                // The controller is read inside the runnable, and the call is skipped when there
                // is none.
                WebViewController controller = webView.getController();
                if (controller != null) {
                    controller.hideLoading();
                }
            }
        });
    }
    
    public final void maskShow_(final String hints) {
        UiHelper.runInHandlerThread(new Runnable(){
            @Override
            public final void run() {
                WebViewController controller = webView.getController();
                if (controller != null) {
                    controller.showLoading(hints, true);
                }
            }
        });
    }
    
    public final void menuClearSelection_(String viewId) {
    }
    
    public final void menuCreate_json_x_y_w_h_(final String viewId, final String json, final int x, final int y, final int width, final int height) {
        UiHelper.post(new Runnable(){
            @Override
            public final void run() {
                // Follows the same reuse pattern as the horibars. The view id goes to the
                // MenuListView constructor, and the menu stays detached until menuShow_.
                MenuListView listView = (MenuListView)menus.get(viewId);
                if (listView == null) {
                    AbsoluteLayout.LayoutParams layoutParams = UiHelper.rawAbsoluteLayoutParams(webView.getContext(), x, y, width, height);
                    listView = new MenuListView(webView.getActivity(), viewId, layoutParams);
                    listView.setWebView(webView);
                    menus.put(viewId, listView);
                } else {
                    AbsoluteLayout.LayoutParams layoutParams = UiHelper.rawAbsoluteLayoutParams(listView.getContext(), x, y, width, height);
                    listView.setLayoutParams(layoutParams);
                }
                listView.refreshWithCtx(PhotoSaver.parseJsonObject(json));
            }
        });
    }
    
    public final void menuCreate_x_y_w_h_(String viewId, int x, int y, int width, int height) {
        ButtonDialog.Builder.warnIncomplete();
    }
    
    public final String menuFrame_(final String viewId) {
        return (String)callInUIThread(new Callable(){

            @Override
            public final Object call() {
                String ret;
                MenuListView listView = (MenuListView)menus.get(viewId);
                // Built with JSONArray, so a found menu yields compact text such as
                // [10,20,100,50], while the fallback string used when the call fails has spaces.
                // An unknown id gives [0,0,0,0] together with a warning.
                JSONArray array = new JSONArray();
                if (listView != null) {
                    AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)listView.getLayoutParams();
                    array.put(layoutParams.x);
                    array.put(layoutParams.y);
                    array.put(layoutParams.width);
                    array.put(layoutParams.height);
                } else {
                    ButtonDialog.Builder.debugWarn("can't find menu %s", viewId);
                    array.put(0);
                    array.put(0);
                    array.put(0);
                    array.put(0);
                }
                ret = array.toString();
                return ret;
            }
            
        }, "[0, 0, 0, 0]");
    }
    
    public final void menuHide_(final String viewId) {
        UiHelper.post(new Runnable(){
            @Override
            public final void run() {
                UiHelper.removeFromSuperView(menus.get(viewId));
            }
        });
    }
    
    public final void menuPack_(final String viewId) {
        // Goes through runInUIThread, while the other menu calls use UiHelper.post or
        // UiHelper.runInHandlerThread directly.
        runInUIThread(new Runnable(){
            @Override
            public final void run() {
                MenuListView listView = (MenuListView)menus.get(viewId);
                if (listView != null)
                    listView.pack();
            }
        });
    }
    
    public final void menuReload_json_(final String viewId, final String json) {
        UiHelper.post(new Runnable(){
            @Override
            public final void run() {
                MenuListView listView = (MenuListView)menus.get(viewId);
                if (listView != null)
                    listView.refreshWithCtx(PhotoSaver.parseJsonObject(json));
            }
        });
    }
    
    public final void menuSet_x_y_w_h_(final String viewId, final int x, final int y, final int width, final int height) {
        UiHelper.runInHandlerThread(new Runnable(){
            @Override
            public final void run() {
                MenuListView listView = (MenuListView)menus.get(viewId);
                if (listView != null) {
                    listView.setLayoutParams(UiHelper.rawAbsoluteLayoutParams(listView.getContext(), x, y, width, height));
                }
            }
        });
    }
    
    public final void menuShow_(final String viewId) {
        UiHelper.post(new Runnable(){
            @Override
            public final void run() {
                MenuListView listView = (MenuListView)menus.get(viewId);
                // Attached only when it has no parent, so repeated shows add it once.
                if (listView != null && listView.getParent() == null) {
                    webView.addView(listView);
                }
            }
        });
    }
    
    public final int model() {
        return 6;
    }
    
    public final void multipleLineInputShow_(final String json) {
        UiHelper.post(new Runnable(){
            @Override
            public final void run() {
                MultiLineInputDialog dialog = new MultiLineInputDialog(webView.getActivity());
                dialog.setWebView(webView);
                dialog.configureWithJson(PhotoSaver.parseJsonObject(json));
                dialog.show();
            }
        });
    }

    public final void openExternal_(final String url) {
        UiHelper.runInHandlerThread(new Runnable(){
            @Override
            public final void run() {
                try {
                    // When no installed app handles the URI, startActivity throws
                    // ActivityNotFoundException. That exception is caught here and reported with a
                    // warning and a toast.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    webView.getActivity().startActivity(intent);
                } catch (Exception e) {
                    ButtonDialog.Builder.warn("Failed to open uri: %s", url);
                    UiHelper.toast("Failed to open uri", true);
                }
            }
        });
    }
    
    public final int orientation() {
        return this.webView.getOrientation();
    }
    
    public final void picturesShow_(final String query) {
        UiHelper.runInHandlerThread(new Runnable(){
            @Override
            public final void run() {
                PictureDialog pictureDialog = new PictureDialog(webView.getActivity(), webView, query);
                pictureDialog.show();
            }
        });
    }
    
    public final int poAppID() {
        return Session.getInstance().getAppID();
    }
    
    public final void ppy_message(final String iconUrl, final String message, final String action, final int hideTime, final int gravity, final int alpha) {
        runInUIThread(new Runnable(){
            @Override
            public final void run() {
                OverlayMessage.showMessage(iconUrl, message, action, hideTime, gravity, alpha);
            }
        });
    }
    
    public final void ppy_title_message(final String title, final String iconUrl, final String message, final String action, final int hideTime, final int gravity, final int alpha) {
        runInUIThread(new Runnable(){
            @Override
            public final void run() {
                OverlayMessage.showTitleMessage(title, iconUrl, message, action, hideTime, gravity, alpha);
            }
        });
    }
    
    public final void progressDlgHide() {
        UiHelper.post(new Runnable(){
            @Override
            public final void run() {
                // With no dialog created yet this does nothing. Dismissing keeps the instance so
                // the next show reuses it.
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        });
    }
    
    public final void progressDlgShow_msg_(final String title, final String message) {
        UiHelper.post(new Runnable(){
            @Override
            public final void run() {
                // Created once and not cancelable by the user, so it stays until progressDlgHide.
                // Later calls only replace the title and message and show the dialog if it is
                // hidden.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(webView.getActivity());
                    progressDialog.setCancelable(false);
                }
                progressDialog.setTitle(title);
                progressDialog.setMessage(message);
                if (!progressDialog.isShowing())
                    progressDialog.show();
            }
        });
    }
    
    public final String requestQuery() {
        return StringUtils.isEmpty(this.requestJson) ? "{}" : this.requestJson;
    }
    
    public final void saveUser_pwd_md5_(String name, String pwd, int md5Flag) {
        UiHelper.runInHandlerThread(new Runnable(){
            @Override
            public final void run() {
            }
        });
    }
    
    public final void selectorShow_(final String json) {
        UiHelper.post(new Runnable(){
            @Override
            public final void run() {
                WebSelector selector = new WebSelector(new ButtonDialog.Builder(webView.getActivity()).create(), webView, PhotoSaver.parseJsonObject(json));
                selector.getDialog().show();
            }
        });
    }
    
    public final String sessionId() {
        return Session.getInstance().getSessionKey();
    }
    
    public final void setBackgroundColor_(final String color) {
        UiHelper.runInHandlerThread(new Runnable(){
            @Override
            public final void run() {
                // Color.parseColor takes forms such as "#RRGGBB", "#AARRGGBB" or a color name and
                // throws IllegalArgumentException for anything else. That exception is raised
                // inside the runnable, not in this caller.
                if (webView != null && webView.getController() != null)
                    webView.getController().setBackgroundColor(Color.parseColor(color));
            }
        });
    }
    
    public final void setRequestJson(String requestJson) {
        this.requestJson = requestJson;
    }
    
    public final void setTitleJson_(final String json) {
        UiHelper.post(new Runnable(){
            @Override
            public final void run() {
                // The title goes onto the current history entry first, and then the activity title
                // is refreshed from the web view. Without a history entry, only a debug warning is
                // logged.
                if (webView != null && webView.getHistory() != null) {
                    webView.getHistory().setTitleCtx(PhotoSaver.parseJsonObject(json));
                    webView.getController().updateActivityTitle(webView);
                } else {
                    ButtonDialog.Builder.debugWarn("_webView %s, history%s", new Object[] {webView, (webView != null ? webView.getHistory() : null)});
                }
            }
        });
    }
    
    public final void setUrl_(String url) {
        // A null or empty string clears the page URL. A string that newURL cannot turn into a URL
        // leaves the old one in place.
        if (StringUtils.isEmpty(url)) {
            webView.setPapayaURL(null);
        } else {
            URL pageUrl = webView.newURL(url);
            if (pageUrl != null) {
                webView.setPapayaURL(pageUrl);
            }
        }
    }
    
    public final void setUserNickname_(String nickname) {
        if (Session.getInstance() != null) {
            Session.getInstance().setNickname(nickname);
        }
    }
    
    public final void setWebView(PapayaWebView webView) {
        // Rebinds the bridge. The maps and registries keep what was created for the previous view.
        this.webView = webView;
    }
    
    public final void showAd(String name, Integer... args) {}
    public final void showAd(String name, int x, int y, int width) {}

    public final void showAdOffer_(String name) {}
    public final void showAdmobx_y_w_(int x, int y, int width) {}
    public final void showFloatAd(String name) {}
    
    public final void showMap(final int x, final int y, final int w, final int h) {
        UiHelper.runInHandlerThread(new Runnable(){
            @Override
            public final void run() {
                ButtonDialog.Builder.debugWarn("show map %d, %d, %d, %d", x, y, w, h);
                // The frame values are logged and then passed unchanged to the controller.
                webView.getController().showMap(webView, x, y, w, h);
            }
        });
    }
    
    public final String socialAPIKey() {
        return SocialManager.getInstance().getApiKey();
    }
    
    public final int socialAPIVersion() {
        return 140;
    }
    
    public final void startLocationManager() {
        // Registers whichever controller the web view has now. stopLocationManager unregisters the
        // controller that is current when it is called.
        LocationTracker.getInstance().register(this.webView.getController());
    }
    
    public final void stopLocationManager() {
        LocationTracker.getInstance().unregister(this.webView.getController());
    }
    
    public final void switchRecyclable_(int recyclable) {
        // A positive flag turns the setting on, and zero or a negative value turns it off, here
        // and in switchReusable_.
        if (webView != null)
            webView.setRecyclable(recyclable > 0);
    }
    
    public final void switchReusable_(int reusable) {
        if (webView != null)
            webView.setReusable(reusable > 0);
    }
    
    public final String tabName() {
        return "";
    }
    
    public final void toast_(final String message) {
        runInUIThread(new Runnable(){
            @Override
            public final void run() {
                UiHelper.toast(message, true);
            }
        });
    }
    
    public final void toast_message_(final String imageUrl, final String msg) {
        runInUIThread(new Runnable(){
            @Override
            public final void run() {
                // Uses the application context rather than the page's activity, and shows nothing
                // when SocialManager has no context.
                Context context = SocialManager.getInstance().getApplicationContext();
                if (context != null) {
                    WebImageView imageView = new WebImageView(context);
                    IconTextArrowView textArrowView = new IconTextArrowView(context, imageView);
                    ((WebImageView) textArrowView.getImageView()).setImageUrl(imageUrl);
                    textArrowView.getTextView().setText(msg);
                    UiHelper.toast(textArrowView, false);
                }
            }
        });
    }
    
    public final void updateSession_(String json) {
        JSONObject session = PhotoSaver.parseJsonObject(json);
        if (session == null) {
            ButtonDialog.Builder.debugWarn("Invalid json for updateSession_: %s", json);
        }
    }
    
    public final void updateTitle_(String title) {
        try {
            // Failures, including a closed bridge with no web view, are printed and ignored.
            this.webView.exchangeTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public final void updateViewsVisibility(int visible) {
        // Affects only views in this bridge's own registry; "___" views in the shared registries
        // are not touched.
        this.nativeViews.updateViewsVisibility(visible);
    }
    
    public final void uploadCamera() {
        UiHelper.runInHandlerThread(new Runnable(){
            @Override
            public final void run() {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Activity activity = getWebActivity();
                if (activity != null) {
                    // The captured image comes back through the activity's onActivityResult with
                    // request code 3. Without an activity, nothing starts.
                    activity.startActivityForResult(intent, 3);
                }
            }
        });
    }
    
    public final void uploadLocal() {
        UiHelper.runInHandlerThread(new Runnable(){
            @Override
            public final void run() {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                Activity activity = getWebActivity();
                if (activity != null) {
                    // Picks an image from external media; the result returns through
                    // onActivityResult with request code 4.
                    activity.startActivityForResult(intent, 4);
                }
            }
        });
    }
    
    public final int userId() {
        // -1 when there is no session, as userNickname returns "" in that case.
        return (Session.getInstance() == null) ? -1 : Session.getInstance().getUID();
    }
    
    public final String userNickname() {
        return (Session.getInstance() == null) ? "" : Session.getInstance().getNickname();
    }
    
    public final int version() {
        return this.socialAPIVersion();
    }
    
    public final void viewConfig_type_json_(final String viewId, final int viewType, final String json) {
        runInUIThread(new Runnable(){
            @Override
            public final void run() {
                Object view = findView(viewType, viewId);
                // Only views implementing Refreshable take the JSON. Anything else, including an
                // unknown id, is ignored.
                if (view instanceof Refreshable) {
                    ((Refreshable) view).refreshWithCtx(PhotoSaver.parseJsonObject(json));
                }
            }
        });
    }
    
    public final void viewCreate_type_(final String viewId, final int viewType) {
        runInUIThread(new Runnable(){
            @Override
            public final void run() {
                // Nothing happens when a view of that type and id already exists. Types 1, 2, 4
                // and 6 only log a warning, and types 3, 5 and 9 through 12 create nothing. Only
                // types 7 and 8 build dialogs, and those are registered through addView.
                if (findView(viewType, viewId) == null) {
                    switch (viewType) {
                    case 1:
                        ButtonDialog.Builder.debugWarn("menu view should not be here");
                        break;
                    case 2:
                        ButtonDialog.Builder.debugWarn("avatar bar should not be here");
                        break;
                    case 3:
                    case 5:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        break;
                    case 4:
                        ButtonDialog.Builder.debugWarn("activity should not be here");
                        break;
                    case 6:
                        ButtonDialog.Builder.debugWarn("Horibar should not be here");
                        break;
                    case 7:
                    {
                        SelectorDialog selector = new SelectorDialog(getWebActivity());
                        selector.setViewId(viewId);
                        addView(viewType, viewId, selector);
                        selector.setWebView(webView);
                        break;
                    }
                    case 8:
                    {
                        AlertDialogView view = new AlertDialogView(getWebActivity());
                        view.setViewId(viewId);
                        view.setWebView(webView);
                        addView(viewType, viewId, view);
                        break;
                    }
                    default:
                        ButtonDialog.Builder.debugWarn("Unknown type of view to create, %s, %d", viewId, viewType);
                        break;
                    }
                }
            }
        });
    }
    
    public final void viewDestroy_type_(final String viewId, final int viewType) {
        runInUIThread(new Runnable(){
            @Override
            public final void run() {
                removeView(viewType, viewId);
            }
        });
    }
    
    /**
     * Routes ids the same way addView does, but leaves the id in viewIds and ignores a bare "___"
     * id silently.
     */
    private void removeView(int viewType, String viewId) {
        if (viewId.startsWith("___")) {
            if (viewId.length() > 3) {
                char ch = viewId.charAt(3);
                if (ch == 'c') {
                    this.webView.getController().getViewRegistry().removeView(viewType, viewId);
                } else if (ch == 'a') {
                    SocialManager.getInstance().getViewRegistry().removeView(viewType, viewId);
                } else {
                    ButtonDialog.Builder.debugWarn("invalid ___ viewId %s", viewId);
                }
            }
        } else {
            nativeViews.removeView(viewType, viewId);
        }
    }
    
    public final String viewFrame_type_(final String viewId, final int viewType) {
        return (String)callInUIThread(new Callable(){
            // Objects that are not Views, such as dialogs, give null here, as does any failure;
            // callInUIThread then turns that null into "[0, 0, 0, 0]". A View whose params are not
            // AbsoluteLayout params fails the cast and lands in the catch.
            private String computeFrame() {
                String ret;
                Object view = null;
                try {
                    view = findView(viewType, viewId);
                    if (view instanceof View) {
                        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams)((View)view).getLayoutParams();
                        ret = StringUtils.format("[%d, %d, %d, %d]",
                                layoutParams.x,
                                layoutParams.y,
                                layoutParams.width,
                                layoutParams.height);
                    } else {
                        ret = null;
                    }
                } catch (Exception e) {
                    ret = null;
                    ButtonDialog.Builder.error(e, "Failed to get frame of %s", view);
                }
                return ret;
            }
            @Override
            public final Object call() {
                return computeFrame();
            }
        }, "[0, 0, 0, 0]");
    }
    
    public final void viewHide_type_animated_(final String viewId, final int viewType, final int animated) {
        runInUIThread(new Runnable(){
            @Override
            public final void run() {
                Object view = findView(viewType, viewId);
                UiHelper.hide(view, animated > 0);
            }
        });
    }
    
    /**
     * Anything thrown out of UiHelper.runInHandlerThread is printed and swallowed, so these
     * callers never see an exception. Methods that call UiHelper directly do not get this guard.
     */
    private static void runInUIThread(Runnable runnable) {
        try {
            UiHelper.runInHandlerThread(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void viewResetDelegate_type_(String viewId, int viewType) {
        ButtonDialog.Builder.warnIncomplete();
    }
    
    public final void viewSetColor_type_property_color_alpha_(final String viewId, final int viewType, final String property , final int color, final int alpha) {
        runInUIThread(new Runnable(){
            @Override
            public final void run() {
                Object view = findView(viewType, viewId);
                if (view != null) {
                    // Alpha is shifted into the top byte and added to the color. With alpha 255
                    // and color 0x00FF00 the result is 0xFF00FF00, which is negative as an int.
                    PropertyUtils.setProperty(view, property, color + (alpha << 24));
                }
            }
        });
    }
    
    public final void viewSetFont_type_property_fontName_size_(String viewId, int viewType, String property, String fontName, int size) {
        ButtonDialog.Builder.warnIncomplete();
    }
    
    public final void viewSet_type_property_value_(final String viewId, final int viewType, final String property, final String value) {
        runInUIThread(new Runnable(){
            @Override
            public final void run() {
                PropertyUtils.setProperty(findView(viewType, viewId), property, value);
            }
        });
    }
    
    public final void viewSet_type_x_y_w_h_(final String viewId, final int viewType, final int x, final int y, final int width, final int height) {
        runInUIThread(new Runnable(){
            @Override
            public final void run() {
                Object view = findView(viewType, viewId);
                UiHelper.setViewFrame(view, x, y, width, height);
            }
        });
    }
    
    public final void viewShow_type_parent_animated_(final String viewId, final int viewType, final int parentView, final int animated) {
        runInUIThread(new Runnable(){
            @Override
            public final void run() {
                Object view = findView(viewType, viewId);
                // The parent comes from findParent. Code 0 puts the view inside the web view,
                // codes 1 through 6 put it in the web view's parent, and an unknown code passes
                // null.
                ViewGroup parent = findParent(parentView);
                UiHelper.showInView(view, parent, animated > 0);
            }
        });
    }
    
    public final int viewVisible_type_(final String viewId, final int viewType) {
        return (Integer)callInUIThread(new Callable(){
            @Override
            public final Object call() {
                int ret = 0;
                Object view = findView(viewType, viewId);
                // Views count as visible when attached and dialogs when showing. Anything else,
                // including an unknown id, gives 0.
                if (view instanceof View) {
                    ViewParent parent = ((View)view).getParent();
                    ret = (parent == null) ? 0 : 1;
                } else if (view instanceof Dialog) {
                    ret = (((Dialog)view).isShowing()) ? 1 : 0;
                }
                return ret;
            }
        }, 0);
    }
    
    public final String view_type_property_(final String viewId, final int viewType, final String property) {
        return (String)callInUIThread(new Callable(){
            @Override
            public final Object call() {
                Object view = findView(viewType, viewId);
                // A missing view passes null to object2JSONString. If the call yields null or
                // fails, the string "undefined" is returned.
                Object value = view != null ? PropertyUtils.getProperty(view, property) : null;
                return PhotoSaver.object2JSONString(value);
            }
        }, "undefined");
    }
    
    public final void webDlgHide() {
        UiHelper.runInHandlerThread(new Runnable(){
            @Override
            public final void run() {
                WebViewController controller = webView.getController();
                // Acts only when this page runs inside a web dialog; under any other controller
                // the call does nothing.
                if (controller instanceof WebDialogController) {
                    Dialog dialog = ((WebDialogController) controller).getDialog();
                    dialog.dismiss();
                }
            }
        });
    }
    
    public final void webDlgParentCall_(final String script) {
        UiHelper.runInHandlerThread(new Runnable(){
            @Override
            public final void run() {
                WebViewController controller = webView.getController();
                if (controller instanceof WebDialogController) {
                    // Runs the script in the page whose controller was set as this dialog's
                    // parent.
                    WebViewController parentController =  ((WebDialogController) controller).getParentController();
                    parentController.callJS(script);
                }
            }
        });
    }
    
    public final void webDlgShow_(final String url) {
        UiHelper.runInHandlerThread(new Runnable(){
            @Override
            public final void run() {
                // The dialog is shown before its URL is opened. It is then linked to this page's
                // controller, which is the parent that webDlgParentCall_ reaches.
                WebDialog dialog = new WebDialog(webView.getActivity());
                dialog.show();
                dialog.getController().openUrl(url);
                dialog.getController().setParentController(webView.getController());
            }
        });
    }
    
    public final void webloaded() {
        UiHelper.post(new Runnable(){
            @Override
            public final void run() {
                // Notifies the web view's delegate, if there is one, that the page has loaded.
                PapayaWebView.WebViewDelegate delegate = webView.getDelegate();
                if (delegate != null) delegate.onWebLoaded(webView);
            }
        });
    }
}
