/*
 * Builds the login request: no session id is required, it is marked dispatchable, and its URL is
 * the json_login endpoint under the default web URL, carrying api version, model, device, app id,
 * api key and page database version.
 */
package com.jalvedex.ui;

import java.util.HashMap;
import java.util.Map;

public final class LoginRequest extends UrlRequest {
	public LoginRequest() {
		this.requireSid = false;
		this.dispatchable = true;
		Map params = new HashMap();
		params.put("api_version", Integer.valueOf(140));
		params.put("model", Integer.valueOf(6));
		params.put("device", SocialManager.getInstance().getDUID());
		params.put("app_id", SocialManager.getInstance().getAppID());
		params.put("api_key", SocialManager.getInstance().getApiKey());
		params.put("db_version",
				PageDatabaseManager.getInstance().getVersion());
		this.url = PhotoSaver.rewriteURL(PhotoSaver.createURL(PhotoSaver
				.compositeUrl("json_login", params),
				SocialConfig.DEFAULT_WEB_URL));
	}
}
