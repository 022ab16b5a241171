package com.jalvedex.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jalvedex.ui.Session;
import com.jalvedex.social.PPYSocial;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class WebViewController implements Disposable, PicasaUploader.PicasaDelegate, BestLocationListener, 
		PapayaWebView.WebViewDelegate, ResourceConsumer, PhotoSaver.Delegate, 
		PPYSocial.Delegate {
	
	/**
	 * Controllers are added here by the constructor and removed by dispose; every access in this
	 * class holds the WebViewController class lock.
	 */
	public static final ArrayList liveControllers = new ArrayList(4);
	
	private Context context;
	
	private String initUrl;
	
	private RelativeLayout mainView;

	protected FrameLayout contentView;
	
	/**
	 * Height used for the content frame's layout params; the two-argument constructor passes
	 * FILL_PARENT.
	 */
	private int contentHeight;
	
	/**
	 * Held weakly, so getActivityContext returns null once the activity is cleared or collected,
	 * and every caller checks for that.
	 */
	private WeakReference activityRef;
	
	protected LoadingOverlay loadingView;
	
	private PhotoSaver photoSaver;
	private PicasaUploader picasaUploader;
	
	protected ButtonDialog dialog;
	/**
	 * Set by onReceivedError and consumed and cleared by the retry button of the reload dialog.
	 */
	protected String failedUrl;
	
	/**
	 * Page stack of PageHistory entries, newest last; webView() reads the last one, and entries
	 * further down may have had their web views freed.
	 */
	private LinkedList histories = new LinkedList();
	
	// transition mode for the next page, set by the papaya://slide* commands
	private int slideMode = 0;
	
	/**
	 * Read by setupDialogs when the dialog is built: true gives a retry and a close button, false
	 * gives only close.
	 */
	private boolean supportReload = false;
	
	/**
	 * Copied into each web view by configWebView, so views already set up keep the old value; also
	 * gates openInitUrlIfPossible on a session key.
	 */
	private boolean requireSid = true;
	
	private ViewRegistry viewRegistry;
	
	/**
	 * In-memory databases keyed by id, created lazily by openDatabase and closed in dispose.
	 */
	private HashMap databases = new HashMap();
	
	// Frees recyclable web views across all live controllers; a negative count means no limit.
	public static int freeWebViews(int maxCount, WebViewController excludeController, boolean includeExcludeController) {
		int clearedCount = 0;
		// A zero count does nothing and returns 0.
		if (maxCount != 0) {
			synchronized(WebViewController.class) {
				int controllersCount = liveControllers.size();
				if (controllersCount > 0) {
					// With a positive limit and several controllers, they are visited in shuffled
					// order, and the excluded one is used last and only if
					// includeExcludeController is set. Example: maxCount 3 with controllers A, B
					// and excluded C, shuffled to C, A, B: C is skipped, A frees 2, B frees 1, and
					// the loop stops at 3.
					if (maxCount > 0 && controllersCount > 1) {
						ArrayList order = new ArrayList();
						for (int i=0; i<controllersCount; i++)
							order.add(i);
						Collections.shuffle(order);
						for (int i=0; i<controllersCount && clearedCount<maxCount; i++) {
							WebViewController controller = (WebViewController)liveControllers.get((Integer)order.get(i));
							if (controller != excludeController)
								clearedCount += controller.forceFreeWebViews(maxCount-clearedCount);
						}
						if (clearedCount < maxCount && includeExcludeController)
							clearedCount += excludeController.forceFreeWebViews(maxCount-clearedCount);
					} else {
						// Otherwise the list is walked in order. With a negative maxCount the
						// break never fires and maxCount-clearedCount stays negative, so each
						// controller frees everything it can.
						for (int i=0; i<controllersCount; i++) {
							if (maxCount > 0 && clearedCount >= maxCount)
								break;
							if (liveControllers.get(i) != excludeController || includeExcludeController)
								clearedCount += ((WebViewController)liveControllers.get(i)).forceFreeWebViews(maxCount-clearedCount);
						}
					}
				}
			}
		}
		return clearedCount;
	}
	
	public WebViewController(RelativeLayout mainView, String initUrl) {
		this(mainView, initUrl, ViewGroup.LayoutParams.FILL_PARENT);
	}

	/**
	 * Fields are set before setupViews because it reads mainView, context and contentHeight.
	 * Registration with the live list and the managers comes last, and dispose undoes it.
	 */
	public WebViewController(RelativeLayout mainView, String initUrl, int contentHeight) {
		this.context = mainView.getContext();
		this.mainView = mainView;
		this.initUrl = initUrl;
		this.contentHeight = contentHeight;
		
		setupViews();
		viewRegistry = new ViewRegistry();

		synchronized(WebViewController.class) {
			liveControllers.add(this);
		}
		SocialManager.getInstance().addDelegate(this);
		SocialManager.getInstance().getWebCache().registerResourceConsumer(this);
		DatabaseManager.getInstance().registerResourceConsumer(this);
	}
	
	public ViewRegistry getViewRegistry() {
		return viewRegistry;
	}
	
	public void addOverlay(int x, int y) {}
	public void animateTo(int x, int y) {}
	public boolean canStartGPS() {
		return false;
	}
	/**
	 * Both script calls act on the top page only and do nothing while the stack is empty or the
	 * top view has been freed.
	 */
	public void noWarnCallJS(String checkString, String script) {
		PapayaWebView webview = webView();
		if (webview != null) {
			webview.noWarnCallJS(checkString, script);
		}
	}
	public void callJS(String script) {
		PapayaWebView webview = webView();
		if (webview != null) {
			webview.callJS(script);
		}
	}
	
	/**
	 * Mode 1 drops entries from the bottom until one remains or the entry holding view is reached.
	 * Mode 2 removes everything between the bottom entry and view's entry. Example with A,B,C,D:
	 * mode 1 with view C leaves C,D; mode 2 with view D leaves A,D. A view that is not found gives
	 * index -1 in mode 2, which removes nothing.
	 */
	public void clearHistory(int mode, PapayaWebView view) {
		if (mode == 1) {
			while(histories.size() > 1) {
				PageHistory history = (PageHistory)histories.getFirst();
				if (view != null && view == history.getWebView())
					break;
				history.setWebView(null);
				histories.removeFirst();
			}
		} else if (mode == 2) {
			int index = historyIndex(view);
			if (index > 1) {
				for (int i=1; i<index; i++) {
					((PageHistory)histories.get(1)).setWebView(null);
					histories.remove(1);
				}
			}
		} else
			ButtonDialog.Builder.e("Unknown mode for clear history %d", mode);
		updateActivityTitle(view);
	}
	
	/**
	 * Attaches the view to the content frame and routes its page events and link clicks back to
	 * this controller.
	 */
	public void configWebView(PapayaWebView webview) {
		UiHelper.addView(contentView, webview, true);
		webview.setController(this);
		webview.setDelegate(this);
		webview.setRequireSid(requireSid);
	}
	
	/**
	 * Each manager-level step is wrapped in its own try, so a failure is only logged and the
	 * remaining teardown still runs.
	 */
	@Override
	public void dispose() {
		SocialManager.getInstance().removeDelegate(this);
		synchronized(WebViewController.class) {
			liveControllers.remove(this);
		}
		viewRegistry.dispose();
		for (Iterator iter=databases.values().iterator(); iter.hasNext();) {
			((DatabaseWrapper)iter.next()).close();
		}
		databases.clear();
		
		for (int i=0; i<histories.size(); i++) {
		    PageHistory history = (PageHistory)histories.get(i);
		    UiHelper.removeFromSuperView(history.getWebView());
		    history.setWebView(null);
		}
		histories.clear();
		
		try {
			DatabaseManager.getInstance().unregisterResourceConsumer(this);
		} catch (Exception exception) {
			ButtonDialog.Builder.dw("Failed to unregister from database manager: " + exception);
		}
		try {
			WebViewPool.getInstance().freeWebViews();
		} catch (Exception exception) {
			ButtonDialog.Builder.dw("Failed to free webviews: %s", exception);
		}
		try {
			SocialManager.getInstance().getWebCache().unregisterResourceConsumer(this);
		} catch (Exception exception) {
			ButtonDialog.Builder.dw("Failed to clear cache: %s", exception);
		}
	}
	
	/**
	 * Clearing the field lets setupDialogs build a new dialog for the next activity.
	 */
	protected void disposeDialogs() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * Scans from the bottom of the stack and never reaches the top entry, because the loop stops
	 * before size-1. It frees only views marked recyclable and keeps their entries in the stack. A
	 * negative maxCount becomes the stack size, which means no limit. Example: 4 entries with
	 * maxCount 2 looks at indexes 0 to 2 and stops after the second view freed.
	 */
	public int forceFreeWebViews(int maxCount) {
		int count = 0;
		if (maxCount < 0) maxCount = histories.size();
		for (int i=0; i<histories.size()-1; i++) {
			PageHistory history = (PageHistory)histories.get(i);
			if (history.getWebView() != null && history.getWebView().isRecyclable()) {
				history.freeWebView();
				count++;
			}
			if (count >= maxCount) 
				break;
		}
		return count;
	}

	public Activity getActivityContext() {
		return (activityRef != null) ? ((Activity)activityRef.get()) : null;
	}
	
	public ViewGroup getContentView() {
		return contentView;
	}

	public Context getContext() {
		return context;
	}

	public String getCurrentPos() {
		return null;
	}

	public LinkedList getHistories() {
		return histories;
	}

	public ViewGroup getMainView() {
		return mainView;
	}

	/**
	 * Null command and parameter become empty strings so the equals and startsWith checks below
	 * cannot throw; a tel: parameter ends handling at once.
	 */
	protected void handlePapayaUrl(PapayaWebView webview, String command, String target, String parameter, URL papayaURL) {
		if (command == null) 
			command = "";
		if (parameter == null) 
			parameter = "";
		
		if (parameter.startsWith("tel:")) return;

		if (command.startsWith("slide")) {
			// slideMode changes only for slideback or a non-empty parameter, otherwise the
			// previous mode carries over. Mapping: right 1, left 2, bottom 3, top 4, newpage 5,
			// back 6, any refresh prefix 7, slideno prefix 0, and any other slide command 0.
			if ("slideback".equals(command) || !StringUtils.isEmpty(parameter)) {
				slideMode = 0;
				if (command.equals("slidetoright")) {
					slideMode = 1;
				} 
				else if (command.equals("slidetoleft")) {
					slideMode = 2;
				} 
				else if (command.equals("slidetotop"))
					slideMode = 4;
				else if (command.equals("slidetobottom"))
					slideMode = 3;
				else if (command.equals("slidenewpage"))
					slideMode = 5;
				else if (command.equals("slideback"))
					slideMode = 6;
				else if (command.startsWith("sliderefresh"))
					slideMode = 7;
				else if (command.startsWith("slideno"))
					slideMode = 0;
			}
			// requests from a web view that is not on top open a new page instead
			if (webview != null && webView() != null && webview != webView()) {
				// Modes 7 and 0 would make openURL free the top page that did not send the
				// request, so they become 5, which keeps it; a slide back from such a view is
				// dropped.
				if (slideMode == 7 || slideMode == 0) {
					slideMode = 5;
				} else if (slideMode == 6) {
					ButtonDialog.Builder.dw("Skip slide back request: %s, %s", webview, webView());
					return;
				}
			}
			// Every mode but back opens the parameter resolved against the sender's URL, and
			// refresh opens it without animation.
			if (slideMode != 6)
				openURL(PhotoSaver.createURL(parameter, papayaURL), slideMode != 7);
			else if (histories.size() > 1) {
				PageHistory history = (PageHistory)histories.getLast();
				history.freeWebView();
				histories.removeLast();
				history = (PageHistory)histories.getLast();
				boolean loaded = history.openWebView(this, null, true);
				UiHelper.addView(contentView, history.getWebView(), true);
				updateActivityTitle(history.getWebView());
				if (loaded) this.webViewPostProcess(webView(), false);
			} else
				ButtonDialog.Builder.dw("incorrect history size %d", histories.size());
		} else 
		if ("ajax".equals(command)) {
			ButtonDialog.Builder.dw("ajax is deprecated");
		} 
		else if ("changehp".equals(command)) {
			// The camera and gallery choices start activities with request codes 1 and 2, which
			// the activity's result handling must tell apart from the 3 and 4 used by uploadphoto.
			new ButtonDialog.Builder(context)
					.setTitle(ResourceHelper.string("web_hp_title") )
					.setItems(new CharSequence[] { ResourceHelper.string("web_hp_camera"), ResourceHelper.string("web_hp_pictures") }, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								Activity activity = getActivityContext();
								if (activity != null)
									activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
							} else if (which == 1) {
								Activity activity = getActivityContext();
								if (activity != null)
									activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
							}
						}
					}).create().show();
		} 
		else if ("uploadphoto".equals(command)) {
			new ButtonDialog.Builder(context)
				.setTitle(ResourceHelper.string("web_up_photo_title") )
				.setItems(new CharSequence[] { ResourceHelper.string("web_up_photo_camera"), ResourceHelper.string("web_up_photo_pictures") }, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Activity activity = getActivityContext();
						if (activity != null) {
							if (which == 0)
								activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 3);
							else if (which == 1)
								activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 4);
						}
					}
				}
			).create().show();
		} 
		else if ("savetoalbum".equals(command)) {
			// A result of -1 reports failure (0) to the page and 1 reports success. Any other
			// result sends nothing here and leaves the report to onPhotoSaved. The target is
			// escaped because it is placed inside a single-quoted script string.
			int result = photoSaver.saveToPictures(parameter, webview.getPapayaURL(), target);
			if (result == -1)
				webview.callJS(StringUtils.format("photosaved(%d, '%s')", 0, escapeJSString(target)));
			else if (result == 1)
				webview.callJS(StringUtils.format("photosaved(%d, '%s')", 1, escapeJSString(target)));
		} else if ("uploadtopicasa".equals(command)) {
			// Same result handling as savetoalbum, with the later report left to onPhotoPicasa.
			int result = picasaUploader.uploadToPicasa(parameter, webview.getPapayaURL(), target);
			if (result == -1)
				webview.callJS(StringUtils.format("picasaupload(%d, '%s')", 0, escapeJSString(target)));
			else if (result == 1)
				webview.callJS(StringUtils.format("picasaupload(%d, '%s')", 1, escapeJSString(target)));
		}
		else if ("createselector".equals(command))
			webview.callJS(StringUtils.format("window.Papaya.selectorShow_(%s)", target));
		else if ("createdatepicker".equals(command))
			webview.callJS(StringUtils.format("window.Papaya.datePickerShow_(%s)", target));
		else if ("showpictures".equals(command))
			webview.callJS(StringUtils.format("window.Papaya.picturesShow_(%s)", target));
		else if ("showalert".equals(command)) 
			webview.callJS(StringUtils.format("window.Papaya.alertShow_(%s)", target));
		else if ("showmultiplelineinput".equals(command)) 
			webview.callJS(StringUtils.format("window.Papaya.multipleLineInputShow_(%s)", target));
		else if ("switchtab".equals(command)) {
			// Does nothing without an activity; home, chat, location and invite open social
			// screens, and any other target opens the parameter as a URL.
			Activity activity = getActivityContext();
			if (activity != null) {
				if ("home".equals(target))
					SocialManager.getInstance().showSocialActivity(activity, parameter);
				else if ("chat".equals(target))
					SocialManager.getInstance().showChat(activity);
				else if ("location".equals(target) || "invite".equals(target))
					SocialManager.getInstance().showLBS(activity, parameter);
				else
					openUrl(parameter);
			}
		}
		else if ("showcountry".equals(command) || "clearcache".equals(command) || 
				"papayalogout".equals(command)) {
			// these commands are ignored
		}
		else if ("openMarket".equals(command)) {
			// An empty parameter is ignored; otherwise the parameter is opened as a VIEW intent
			// through the current activity.
			if (parameter != null && parameter.length() > 0) {
				if (getActivityContext() != null) {
					getActivityContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(parameter)));
				}
			}
		}
		else {
			ButtonDialog.Builder.dw("unknown papaya uri %s %s, %s, %s", command, target, parameter, papayaURL);
		}
	}
	
	/**
	 * The view changes happen in hideLoadingInUIThread, which this wrapper passes to
	 * UiHelper.runInHandlerThread.
	 */
	protected void hideLoading() {
		UiHelper.runInHandlerThread(new Runnable() {
			public void run() {
				hideLoadingInUIThread();
			}
		});
	}

	protected void hideLoadingInUIThread() {
		// The overlay is hidden before the activity call, so when no activity is set the thrown
		// exception is printed and the overlay still ends up hidden.
		try {
			loadingView.setVisibility(View.GONE);
			getActivityContext().setProgressBarIndeterminateVisibility(false);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Matches by reference; a null view or a view not in the stack gives -1.
	 */
	public int historyIndex(PapayaWebView view) {
		if (view != null) {
			for (int i=0; i<histories.size(); i++) {
				PageHistory history = (PageHistory)histories.get(i);
				if (view == history.getWebView()) {
					return i;
				}
			}
		}
		return -1;
	}
	
	public boolean isRequireSid() {
		return requireSid;
	}

	public boolean isSupportReload() {
		return supportReload;
	}
	/**
	 * The top page's title context may give a left-button action, and if it does that script runs
	 * in the page. Otherwise the page slides back when there is more than one entry. A false
	 * result means nothing was done.
	 */
	public boolean onBackClicked() {
		boolean handled = false;
		PapayaWebView webView = webView();
		if (webView != null) {
			PageHistory history = (PageHistory)histories.getLast();
			JSONObject titleContext = history.getTitleCtx();
			String action = PhotoSaver.getJsonString(PhotoSaver.getJsonObject(titleContext, "leftbtn"), "action");
			if (StringUtils.isEmpty(action)) {
				if (histories.size() > 1) {
					shouldOverrideUrlLoading(webView, "papaya://slideback");
					handled = true;
				}
			} else {
				webView.callJS(action);
				handled = true;
			}
		}
		return handled;
	}

	@Override
	public void onBestLocation(Location location) {
		// The coordinates go to the page as decimal strings made by String.valueOf.
		noWarnCallJS("client_updatePosition", StringUtils.format(
				"client_updatePosition('%s','%s')", String.valueOf(location.getLatitude()), String
						.valueOf(location.getLongitude())));
	}
	
	public void onOrientationChanged(int orientation) {
		if (webView() != null) {
			webView().changeOrientation(orientation);
		}
	}
	
	@Override
	public void onPageFinished(PapayaWebView view, String url) {
		// Events from closed views are ignored. Only the top view is made visible, though a lower
		// view's title and callbacks are still updated.
		if (view.isClosed())
			return;
		if (view == webView()) 
			view.setVisibility(View.VISIBLE);
		else
			ButtonDialog.Builder.dw("not the top webview!!!, %s", url);
		view.updateTitleFromHTML();
		view.noWarnCallJS("webloading", "webloading()");
		// webViewPostProcess with init true sends webloaded and webappeared(true). The
		// load-from-string flag is cleared after that, so later links from this view are
		// overridden again by shouldOverrideUrlLoading.
		webViewPostProcess(view, true);
		view.setLoadFromString(false);
		updateActivityTitle(view);
	}
	
	@Override
	public void onPageStarted(PapayaWebView view, String url, Bitmap favicon) {
		showLoading();
		// Shows the overlay and clears the script's session state before the new page runs.
		view.getPapayaScript().clearSessionState();
	}

	@Override
	public void onPhotoPicasa(URL sessionURL, URL papayaURL, String target, boolean success) {
		PapayaWebView webView = webView();
		// The result is sent only if its URL object is the same reference as the top page's URL,
		// so a page that has since been replaced gets nothing.
		if (webView != null && papayaURL == webView.getPapayaURL()) {
			webView.callJS(StringUtils.format("picasaupload(%d, '%s')", success ? 1 : 0, escapeJSString(target)));
		}
	}

	@Override
	public void onPhotoSaved(URL sessionURL, URL papayaURL, String target, boolean success) {
		PapayaWebView webView = webView();
		if (webView != null && papayaURL == webView.getPapayaURL()) {
			webView.callJS(StringUtils.format("photosaved(%d, '%s')", success ? 1 : 0, escapeJSString(target)));
		}
	}

	/**
	 * Escapes a value for a single-quoted script string literal: backslash, both quotes, CR and
	 * LF, angle brackets as unicode escapes, and U+2028 and U+2029, which are line terminators in
	 * JavaScript. Example: it's becomes it\'s. A null value returns null.
	 */
	private static String escapeJSString(String value) {
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '<': sb.append("\\u003c"); break;
				case '>': sb.append("\\u003e"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public void onReceivedError(PapayaWebView view, int errorCode, String description, String failingUrl) {
		hideLoading();
		failedUrl = failingUrl;
		showLoadError();
	}

	@Override
	public void onScoreUpdated() {}
	@Override
	public void onSessionUpdated() {
		// Session changes retry the initial load, which openInitUrlIfPossible performs only once
		// its conditions are met.
		openInitUrlIfPossible();
	}

	@Override
	public void onWebLoaded(PapayaWebView view) {
		updateActivityTitle(view);
	}

	/**
	 * Repeated calls with the same id return the same instance. A new one is an in-memory database
	 * with scope 2, owned by this controller until dispose closes it.
	 */
	public DatabaseWrapper openDatabase(String dbId) {
		DatabaseWrapper db = (DatabaseWrapper) databases.get(dbId);
		if (db == null) {
			db = DatabaseWrapper.openMemoryDatabase();
			db.setDbId(dbId);
			db.setScope(2);
			databases.put(dbId, db);
		}
		return db;
	}

	public void openInitUrlIfPossible() {
		// Opens the initial URL only when no session is required or a session key exists, no page
		// is open yet, and the page database is ready. The empty-stack check stops a second open
		// when this is called again.
		if (!requireSid || Session.getInstance().getSessionKey() != null) {
			if (this.webView() == null) {
				if (PageDatabaseManager.getInstance().isReady()) {
					openUrl(initUrl);
				}
			}
		}
	}

	/**
	 * Modes 5 and 6 keep the current page hidden beneath the new one, and every other mode frees
	 * and drops it. Example: with A,B, slidetoleft gives A,C and slidenewpage gives A,B,C with B
	 * hidden. slideMode is not reset here and stays until the next slide command.
	 */
	protected void openURL(URL url, boolean animation) {
		if (url != null) {
			if (!histories.isEmpty()) {
				// new page and go back keep the current page in the history
				if (slideMode == 5 || slideMode == 6)
					((PageHistory)histories.getLast()).hideWebView();
				else {
					((PageHistory)histories.getLast()).freeWebView();
					histories.removeLast();
				}
			}
			PageHistory history = new PageHistory(url, null);
			boolean loaded = history.openWebView(this, url, animation);
			// The entry is pushed before the view is added, so webView() already returns the new
			// view when webViewPostProcess runs.
			histories.addLast(history);
			UiHelper.addView(contentView, history.getWebView(), true);
			updateActivityTitle(history.getWebView());
			if (loaded) this.webViewPostProcess(webView(), false);
		}
	}
	
	public void openUrl(String target) {
		if (target != null && target.length() != 0) {
			shouldOverrideUrlLoading(null, target);
		}
	}

	@Override
	public void resumeMyLocation() {}

	/**
	 * Changing to a different activity dismisses the dialog built for the old one, then
	 * setupDialogs builds one for the new activity; null only dismisses and clears.
	 */
	public void setActivityContext(Activity activity) {
		if (activity == null) {
			disposeDialogs();
			activityRef = null;
		} else {
			if (activity != getActivityContext())
				disposeDialogs();
			activityRef = new WeakReference(activity);
			setupDialogs();
		}
	}

	public void setBackgroundColor(int color) {
		if (contentView != null)
			contentView.setBackgroundColor(color);
	}
	public void setDefaultTitle(String title) {}

	public void setRequireSid(boolean requireSid) {
		this.requireSid = requireSid;
	}

	public void setSupportReload(boolean supportReload) {
		this.supportReload = supportReload;
	}
	/**
	 * Builds the dialog at most once while it exists and only when an activity is available. The
	 * reload version cannot be cancelled, and retry reloads failedUrl resolved against the top
	 * page's URL before clearing it.
	 */
	protected void setupDialogs() {
		final Activity activity = getActivityContext();
		if (activity != null && dialog == null) {
			if (supportReload) {
				dialog = new ButtonDialog.Builder(activity)
					.setMessage(ResourceHelper.string("fail_load_page"))
					.setPositiveButton(ResourceHelper.string("retry"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (failedUrl != null) {
								PapayaWebView webview = webView();
								webview.loadPapayaUri(PhotoSaver.createURL(failedUrl, webview.getPapayaURL()));
								failedUrl = null;
							}
						}
					})
					.setNegativeButton(ResourceHelper.string("close"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							WebViewController.this.dialog.dismiss();
						}
					})
					.create();
				dialog.setCancelable(false);
			} else {
				dialog = new ButtonDialog.Builder(activity)
					.create();
				dialog.setMessage(ResourceHelper.string("fail_load_page"));
				dialog.setButton(Dialog.BUTTON_POSITIVE, ResourceHelper.string("close"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						WebViewController.this.dialog.dismiss();
					}
				});
			}
		}
	}

	/**
	 * The content frame is added before the overlay, so the overlay is drawn above it. The
	 * setupDialogs call at the end builds nothing at construction, because no activity has been
	 * set yet.
	 */
	protected void setupViews() {
		photoSaver = new PhotoSaver(context);
		photoSaver.setDelegate(this);
		picasaUploader = new PicasaUploader(context);
		picasaUploader.setDelegate(this);
		
		contentView = new FrameLayout(context);
		contentView.setBackgroundColor(ColorPalette.color(1));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, contentHeight);
		mainView.addView(contentView, params);
		
		loadingView = new LoadingOverlay(context, 1, 0);
		loadingView.setVisibility(View.GONE);
		mainView.addView(loadingView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

		Session session = Session.getInstance();
		if (!session.isConnected()) {
			showLoading("Connecting to Papaya...", true);
		}
		setupDialogs();
	}

	@Override
	public boolean shouldOverrideUrlLoading(PapayaWebView webview, String url) {
		URL papayaURL = (webview != null) ? webview.getPapayaURL() : null;
		if (papayaURL == null) {
			try {
				papayaURL = new URL(SocialConfig.WEB_SERVER_URL);
			} catch (MalformedURLException exception) {
				exception.printStackTrace();
			}
		}
		try {
			String rawProtocol = null;
			String path = url;
			int index = url.indexOf("://");
			if (index != -1 && index+3<url.length()) {
				rawProtocol = url.substring(0, index);
				path = url.substring(index+3);
			}
			if ("papaya".equals(rawProtocol)) {
				// papaya://command~target?parameter
				String target = null;
				index = path.indexOf('?');
				String parameter = null;
				if (index != -1 && index != path.length()-1) {
					parameter = path.substring(index+1);
				}
				if (index != -1) {
					path = path.substring(0, index);
				}
				index = path.indexOf('~');
				if (index != -1 && index != path.length()-1) {
					target = path.substring(index+1);
				}
				String command = (index != -1) ? path.substring(0, index) : path;
				try {
					handlePapayaUrl(webview, command, target, parameter, papayaURL);
				} catch (Exception exception) {
					ButtonDialog.Builder.e(exception, "failed to handle papaya url %s", parameter);
				}
				return true;
			} else if (webview == null || !webview.isLoadFromString()) {
				// Other URLs go through the plain replace path: command slideno with the whole URL
				// as parameter sets mode 0, so openURL frees the top page and replaces it.
				handlePapayaUrl(webview, "slideno", null, url, papayaURL);
				return true;
			}
		} catch (Exception exception) {
			ButtonDialog.Builder.dw("Failed to override uri: %s, view %s, exception: %s",
					url, webview, exception);
			return true;
		}
		if (webview != null && webview.isLoadFromString()) {
			ButtonDialog.Builder.dw("won't override uri: %s, view %s", url, webview);
			return false;
		}
		return true;
	}

	protected void showLoadError() {
		UiHelper.runInHandlerThread(new Runnable() {
			public void run() {
				showLoadErrorInUIThread();
			}
		});
	}

	protected void showLoadErrorInUIThread() {
		// Calling setupDialogs first creates the dialog if an activity was set after construction;
		// without an activity nothing is shown.
		setupDialogs();
		if (dialog != null)
			dialog.show();
	}

	protected void showLoading() {
		showLoading(null, true);
	}

	/**
	 * A null message shows "Loading...". With needToShow false the text and the title-bar spinner
	 * are updated but the overlay does not become visible.
	 */
	public void showLoading(final String msg, final boolean needToShow) {
		UiHelper.runInHandlerThread(new Runnable() {
			public void run() {
				showLoadingInUIThread(msg, needToShow);
			}
		});
	}

	protected void showLoading(boolean needToShow) {
		showLoading(null, needToShow);
	}

	protected void showLoadingInUIThread(String msg, boolean needToShow) {
		try {
			loadingView.setText(msg == null ? "Loading..." : msg);
			if (needToShow)
				loadingView.setVisibility(View.VISIBLE);
			// As in hideLoadingInUIThread, a missing activity throws after the overlay was updated
			// and is only printed.
			getActivityContext().setProgressBarIndeterminateVisibility(true);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public void showMap(PapayaWebView view, int lat, int lon, int range, int scale) {}
	public void stopLocation(boolean stop) {}

	/**
	 * Only the top entry's title reaches the activity, and only when the activity is a
	 * BaseActivity.
	 */
	public void updateActivityTitle(PapayaWebView view) {
		String[] titles = new String[histories.size()];
		for (int i=0; i<histories.size(); i++) {
			titles[i] = ((PageHistory)histories.get(i)).getTitle();
		}
		Activity activity = getActivityContext();
		if (activity != null && activity instanceof BaseActivity) {
			((BaseActivity) activity).setPapayaTitle(titles[histories.size()-1]);
		}
	}

	/**
	 * Null both when the stack is empty and when the top entry's view has been freed.
	 */
	protected PapayaWebView webView() {
		if (histories.isEmpty())
			return null;
		else {
			return ((PageHistory)histories.getLast()).getWebView();
		}
	}

	protected void webViewPostProcess(PapayaWebView webView, boolean init) {
		// Both cases hide the overlay. init true marks a finished load and sends webloaded plus
		// webappeared(true); false marks a page shown again without a new load and sends
		// webappeared(false).
		hideLoading();
		if (init) {
			webView.noWarnCallJS("webloaded", "webloaded()");
			webView.noWarnCallJS("webappeared", "webappeared(true)");
		} else
			webView.noWarnCallJS("webappeared", "webappeared(false)");
	}
}
