/*
 * Singleton that wires the social UI to the app. init captures the application context and sets up
 * the web cache, score store, session API key and content-provider URI prefix; later calls send
 * score, newsfeed and challenge requests through that web cache. handleResponse decodes server
 * payloads whose first element picks a command, updates the Session and notifies registered
 * PPYSocial delegates. The show methods open social screens by restarting PPYSocialActivity or
 * PPYSocialFriendsActivity with a target URL. Most methods use webCache, so init must run before
 * them.
 */
package com.jalvedex.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.jalvedex.social.PPYSocial;
import com.jalvedex.social.PPYSocialActivity;
import com.jalvedex.social.PPYSocialChallengeRecord;
import com.jalvedex.social.PPYSocialFriendsActivity;
import com.jalvedex.social.PPYSocialLocationActivity;
import com.jalvedex.social.PPYSocialQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * the Social UI entry point. It is a singleton class. 
 *
 * @see com.jalvedex.social.PPYSocial
 */
public final class SocialManager implements Disposable {
	/**
	 * Page names for tab ids, read by show and showLeaderboard; 5 and 6 are the global and local
	 * leaderboards.
	 */
	private static final HashMap tabNames = new HashMap();
	
	static {
		tabNames.put(0, "static_home");
		tabNames.put(1, "static_friends");
		tabNames.put(3, "static_mail");
		tabNames.put(4, "static_newavatarnavi");
		tabNames.put(7, "static_invite");
		tabNames.put(5, "static_leaderboard");
		tabNames.put(6, "static_localleaderboard");
	}
	private Context appContext;
	private ViewRegistry viewRegistry = new ViewRegistry();
	public String appName;
	private String packageName;
	private File databaseDir;
	private WebCache webCache;
	private String duid;
	private String apiKey;
	/**
	 * Listeners for session and score updates; addDelegate keeps each one listed once.
	 */
	private ArrayList delegates = new ArrayList(4);
	/**
	 * Score stores created on demand for each non-empty score key.
	 */
	private HashMap scoreDatabases = new HashMap(4);
	private ScoreStore scoreDatabase;
	/**
	 * Created eagerly; init fills it in.
	 */
	private static SocialManager instance = new SocialManager();

	private SocialManager() {
	}

	/**
	 * Notifies delegates in registration order.
	 */
	private void fireScoreUpdated() {
		for (int i = 0; i < delegates.size(); ++i) {
			((PPYSocial.Delegate)delegates.get(i)).onScoreUpdated();
		}
	}

	private void fireSessionUpdated() {
		for (int i = 0; i < delegates.size(); ++i) {
			((PPYSocial.Delegate)delegates.get(i)).onSessionUpdated();
		}
	}

	public static SocialManager getInstance() {
		return instance;
	}

	public final void addDelegate(PPYSocial.Delegate delegate) {
		if (!delegates.contains(delegate)) {
			delegates.add(delegate);
		}
	}

	/**
	 * Returns null until init has set the application context.
	 */
	public final OverlayMessage createOverlayMessage(String imageUrl, String text, View.OnClickListener listener) {
		OverlayMessage overlayMessage = null;
		if (this.appContext != null) {
			WebImageView imageView = new WebImageView(this.appContext);
			MessageCardView cardView = new MessageCardView(this.appContext, imageView);
			((WebImageView)cardView.getImageView()).setImageUrl(imageUrl);
			cardView.getTextView().setText(text);
			overlayMessage = new OverlayMessage(this.appContext, cardView);
			overlayMessage.setOnClickListener(listener);
		}
		return overlayMessage;
	}
	
	@Override
	public final void dispose() {
		// webCache comes from init, so this must not run before init.
		this.webCache.dispose();
		this.viewRegistry.dispose();
		this.appContext = null;
	}

	public final String getApiKey() {
		return this.apiKey;
	}

	public final String getAppID() {
		return this.packageName;
	}

	public final Context getApplicationContext() {
		return this.appContext;
	}

	public final String getDUID() {
		return this.duid;
	}

	public final File getDatabaseDir() {
		return this.databaseDir;
	}

	public final ScoreStore getScoreDatabase() {
		return this.scoreDatabase;
	}

	/**
	 * An empty key gives the default store. Any other key gets a store named from the key's MD5,
	 * so key "weekly" maps to "com.jalvedex.social.score" followed by md5("weekly"); the store is
	 * made once and reused.
	 */
	public final ScoreStore getScoreDatabase(String scoreKey) {
		if (StringUtils.isEmpty(scoreKey)) return this.scoreDatabase;
		ScoreStore scoreStore = (ScoreStore)this.scoreDatabases.get(scoreKey);
		if (scoreStore == null) {
			scoreStore = new ScoreStore("com.jalvedex.social.score" + FileUtils.md5(scoreKey));
			this.scoreDatabases.put(scoreKey, scoreStore);
		}
		return scoreStore;
	}

	public final ViewRegistry getViewRegistry() {
		return this.viewRegistry;
	}


	public final WebCache getWebCache() {
		return this.webCache;
	}

	/**
	 * Element 0 is the command; unknown commands are logged, and any exception while handling is
	 * caught and logged with the payload. A null payload is ignored.
	 */
	public final void handleResponse(JSONArray payload) {
		if (payload != null) {
			Session session = Session.getInstance();
			try {
				int cmd = payload.optInt(0);
				switch (cmd) {
				case -1:
					PageDatabaseManager.getInstance().updatePages(payload);
					break;
				case 0: // login
					session.setUID(payload.optInt(1));
					session.setSessionKey(payload.optString(2));
					// Element 3 is a lifetime in seconds added to the current time in seconds: at
					// 1,000,000 s with 3600 the session expires at 1,003,600.
					long expiration = System.currentTimeMillis() / 1000L + payload.optInt(3);
					session.setExpirationDate(expiration);
					session.setNickname(payload.optString(4));
					session.setAppID(payload.optInt(6));
					session.setDev(payload.optInt(7, 0) > 0);
					// A missing element 8 leaves the default score key null.
					session.defaultScoreKey = payload.optString(8, null);
					ButtonDialog.Builder.dw("session data: %s", payload);
					session.save();
					fireSessionUpdated();
					break;
				case 1: // friendlist
					session.reupdateFriendList(payload);
					break;
				case 2:
					break;
				case 3: // update nickname
					session.setNickname(payload.optString(1, session.getNickname()));
					fireSessionUpdated();
					break;
				case 4: // update scores
					// Ignored while not connected. Element 1 alternates key and value, so ["a",
					// 10, "b", 5] sets a to 10 and b to 5, then notifies once.
					if (session.isConnected()) {
						JSONArray rankArray = payload.optJSONArray(1);
						for (int i = 0; i < rankArray.length(); i += 2) {
							session.setScore(rankArray.optString(i, null), rankArray.optInt(i + 1, 0));
						}
						fireScoreUpdated();
					}
					break;
				case 5: // title overlay message
					// Elements 1 to 4 go through as strings; missing elements 5, 6 and 7 default
					// to 5000, "bottom" and 100.
					OverlayMessage.showTitleMessage(payload.optString(1), 
							payload.optString(2), payload.optString(3),
							payload.optString(4), 
							payload.optInt(5, 5000),
							UiHelper.toGravity(payload.optString(6, "bottom"), Gravity.BOTTOM),
							payload.optInt(7, 100));
					break;
				case 6: // overlay message
					// Same as command 5 with one string fewer, so the defaulted elements shift to
					// 4, 5 and 6.
					OverlayMessage.showMessage(payload.optString(1), payload.optString(2),
							payload.optString(3), payload.optInt(4, 5000),
							UiHelper.toGravity(payload.optString(5, "bottom"), Gravity.BOTTOM),
							payload.optInt(6, 100));
					break;
				case 71: // image upload result
					boolean success = payload.optInt(1, 0) == 1;
					// Element 2 is "album-photo": "12-34" gives album 12 and photo 34; without a
					// dash the index 1 lookup throws and the outer catch logs it.
					String[] idStrings = payload.optString(2).split("-");
					final int albumId = StringUtils.intValue(idStrings[0]);
					final int photoId = StringUtils.intValue(idStrings[1]);
					if (success) {
						final int orientation = payload.optInt(3);
						ActivityTracker.fireImageUploaded(albumId, photoId, orientation);
					} else {
						ActivityTracker.fireImageUploadFailed(albumId, photoId);
					}
					break;
				default:
					ButtonDialog.Builder.dw("unknown payload cmd, %s", payload);
					break;
				}
			} catch (Exception e) {
				ButtonDialog.Builder.e("Failed to process payload %s: %s", payload, e);
			}
		}
	}

	/**
	 * Everything after preparing the handler runs only when the application context differs from
	 * the stored one, so repeat calls with the same app context only re-prepare the handler.
	 */
	public final void init(Context context, PPYSocial.Config config) {
		UiHelper.prepareHandler(context.getApplicationContext());
		if (appContext != context.getApplicationContext()) {
			appContext = context.getApplicationContext();
			databaseDir = appContext.getDir("ppy_db", Context.MODE_PRIVATE);
			webCache = new WebCache("ppy_cache", context);
			webCache.initCache();
			duid = WebBridge.getDeviceID(context);
			packageName = appContext.getPackageName();
			try {
				ApplicationInfo applicationInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), 0);
				appName = appContext.getPackageManager().getApplicationLabel(applicationInfo).toString();
			} catch (PackageManager.NameNotFoundException e) {
				ButtonDialog.Builder.e("Failed to get application name");
			}
      boolean found = false;
			try {
				PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_PROVIDERS);
				ProviderInfo[] providers = info.providers;
				if (providers != null) {
					for (ProviderInfo provider : providers) {
						// The cache URI prefix comes from the authority of this app's declared
						// PPYSocialContentProvider; if none is declared, an error is logged and
						// the prefix is left unchanged.
						if (provider != null && "com.jalvedex.social.PPYSocialContentProvider".equals(provider.name)) {
						  WebCacheUris.cacheUriPrefix = "content://" + provider.authority + "/cache/";
						  found = true;
						  break;
						}
					}
				}
			} catch (Exception e) {
				ButtonDialog.Builder.e("Failed to read the configuration of PPYSocialContentProvider: %s", e);
			}
			if (!found) {
        ButtonDialog.Builder.e("Failed to find the configuration of PPYSocialContentProvider");
      }
			// config must supply a non-null API key, since startsWith is called on it below.
			apiKey = config.getApiKey();
			Session.getInstance().setApiKey(apiKey);
			PageDatabaseManager.getInstance().initialize();
			scoreDatabase = new ScoreStore("com.jalvedex.social.score");
			webCache.tryLogin();
			// Dev mode is reset first, then turned on for a "dev-" key or an emulator; the toast
			// is best effort.
			Session.getInstance().setDev(false);
			if (apiKey.startsWith("dev-") || WebBridge.isEmulator(context)) {
				Session.getInstance().setDev(true);
				try {
	        Toast.makeText(context, "Enabled dev mode of Papaya Social SDK", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
				  // ignored
				}
			}
		}
	}

	/**
	 * True once init has stored the API key.
	 */
	public final boolean isInitialized() {
		return this.apiKey != null;
	}

	/**
	 * Ids match those added by OverlayToast.addMenu; nothing opens when the user is already in the
	 * matching activity.
	 */
	public final void onMenuItemSelected(Context context, MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			if (!(context instanceof PPYSocialActivity)) {
				show(context, 0);
			}
			break;
		case 1: // LBS
			if (!(context instanceof PPYSocialLocationActivity)) {
				showLBS(context);
			}
			break;
		case 2: // FriendsActivity
			if (!(context instanceof PPYSocialFriendsActivity)) {
				showChat(context);
			}
			break;
		default:
			ButtonDialog.Builder.w("unknown menu item id: " + item.getItemId());
			break;
		}
	}

	/**
	 * A null message sends nothing; the text and the optional uri are URI-encoded into the request
	 * query.
	 */
	public final void postNewsfeed(String message, String uri) {
		if (message != null) {
			StringBuilder sb = new StringBuilder("json_postnewsfeed?message=");
			sb.append(Uri.encode(message));
			if (uri != null) {
				sb.append("&uri=").append(Uri.encode(uri));					
			}
			UrlRequest request = new UrlRequest(PhotoSaver.createURL(sb.toString(), SocialConfig.DEFAULT_WEB_URL), false);
			request.setDispatchable(true);
			webCache.insertRequest(request);
		}
	}

	public final void removeDelegate(PPYSocial.Delegate delegate) {
		delegates.remove(delegate);
	}

	public final PPYSocialQuery sendChallenge(PPYSocialChallengeRecord challengeRecord, PPYSocialQuery.QueryDelegate delegate) {
		PPYSocialQuery query = new PPYSocialQuery("w_send_challenge", delegate);
		query.put("cid", challengeRecord.getChallengeDefinitionID());
		query.put("rid", challengeRecord.getReceiverUserID());
		query.put("msg", challengeRecord.getMessage());
		// Type 0 sends the text payload, any other type the binary one.
		if (challengeRecord.getPayloadType() == 0) {
			query.put("payload", challengeRecord.getPayload());
			query.put("type", challengeRecord.getPayloadType());		    
		} else {
			query.put("payload", challengeRecord.getPayloadBinary());
			query.put("type", challengeRecord.getPayloadType());	
		}
		submitQuery(query);
		return query;
	}

	/**
	 * update=1 sends an absolute value, unlike updateScore's update=0 delta; the value is also
	 * added to the key's local store and set in the session.
	 */
	public final void setScore(int score, String scoreKey) {
		StringBuilder sb = new StringBuilder("json_updatescore?update=1&value=");
		sb.append(score);
		if (scoreKey != null) {
			sb.append("&name=").append(Uri.encode(scoreKey));
		}
		UrlRequest request = new UrlRequest(PhotoSaver.createURL(sb.toString(), SocialConfig.DEFAULT_WEB_URL), false);
		request.setDispatchable(true);
		webCache.insertRequest(request);
		getScoreDatabase(scoreKey).addScore(score);
		Session.getInstance().setScore(scoreKey, score);
	}

	/**
	 * Only tab 6, the local leaderboard, opens offline.
	 */
	public final void show(Context context, int tabId) {
		boolean online = tabId != 6;
		showSocialActivity(context, (String)tabNames.get(tabId), online);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
  public final void showChat(Context context) {
    ActivityTracker.restartActivity(context, PPYSocialFriendsActivity.class, new Intent(context, PPYSocialFriendsActivity.class));
	}

	/**
	 * Friends get their home page, others the user info page.
	 */
	public final void showHome(Context context, int uid) {
		String url;
		if (Session.getInstance().isFriend(uid)) {
			url = "static_home?uid=" + uid;
		} else {
			url = "static_userinfo?uid=" + uid;
		}
		showSocialActivity(context, url);
	}

	public final void showLBS(Context context) {
	  UiHelper.toast(context, "LBS is not enabled", false);
	}
	public final void showLBS(Context context, String requestName) {
	  UiHelper.toast(context, "LBS is not enabled", false);
	}
	/**
	 * global picks the online leaderboard page, otherwise the offline local one; a key is added as
	 * the encoded name parameter.
	 */
	public final void showLeaderboard(Context context, String scoreKey, boolean global) {
		String urlPrefix = (String)tabNames.get(global ? 5 : 6);
		showSocialActivity(context, scoreKey != null ? urlPrefix + "?name=" + Uri.encode(scoreKey) : urlPrefix, global);
	}

	public final void showSocialActivity(Context context, String url) {
		showSocialActivity(context, url, true);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
  public final void showSocialActivity(Context context, String url, boolean isOnline) {
		ButtonDialog.Builder.dw("showSocialActivity: %s, %b", url, isOnline);
		Intent intent = new Intent(context, PPYSocialActivity.class);
		intent.putExtra("target_url", url);
		intent.putExtra("online", isOnline);
		ActivityTracker.restartActivity(context, PPYSocialActivity.class, intent);
	}

	public final void showURL(Context context, String url) {
		try {
			if (StringUtils.isNotEmpty(url)) {
				if (url.startsWith("chat://")) {
					showChat(context);
				} else if (url.startsWith("lbs://")) {
					showLBS(context);
				} else {
					showSocialActivity(context, url, true);
				}
			}			
		} catch (Exception e) {
			ButtonDialog.Builder.dw(e, "failed to showURL: " + url);
		}
	}

	/**
	 * Unlike the score and newsfeed calls, which use insertRequest, queries are added with
	 * appendRequest.
	 */
	public final SocialQueryRequest submitQuery(PPYSocialQuery query) {
		SocialQueryRequest request = new SocialQueryRequest(query);
		webCache.appendRequest(request);
		return request;
	}

	public final PPYSocialQuery updateChallengeStatus(int challengeID, int status, PPYSocialQuery.QueryDelegate delegate) {
		PPYSocialQuery query = new PPYSocialQuery("w_update_challenge_status", delegate);
		query.put("rid", challengeID);
		query.put("status", status);
		submitQuery(query);
		return query;
	}

	/**
	 * The session score is raised locally by delta without waiting for the server, so 40 plus 5
	 * gives 45; unlike setScore, the local score store is not touched.
	 */
	public final void updateScore(int delta, String scoreKey) {
		StringBuilder sb = new StringBuilder("json_updatescore?update=0&value=");
		sb.append(delta);
		if (scoreKey != null) {
			sb.append("&name=").append(Uri.encode(scoreKey));
		}
		UrlRequest request = new UrlRequest(PhotoSaver.createURL(sb.toString(), SocialConfig.DEFAULT_WEB_URL), false);
		request.setDispatchable(true);
		webCache.insertRequest(request);
		Session session = Session.getInstance();
		session.setScore(scoreKey, session.getScore(scoreKey) + delta);
	}

	public final void uploadtoPicasa(Uri uri) {
	}
}
