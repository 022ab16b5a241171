/*
 * Carries an image upload's bytes, file format and extra parameters on top of a URL request. Both
 * constructors default the format to "jpg" and start with an empty parameter map, so getFormat and
 * getParams return non-null until set otherwise.
 */
package com.jalvedex.ui;

import java.net.URL;
import java.util.HashMap;

public final class ImageRequest extends UrlRequest {
	private byte[] data;
	private String format;
	private HashMap params;

	public ImageRequest() {
		this.format = "jpg";
		this.params = new HashMap();
	}

	public ImageRequest(URL url) {
		super(url, false);
		this.format = "jpg";
		this.params = new HashMap();
	}

	public final byte[] getData() {
		return this.data;
	}

	public final String getFormat() {
		return this.format;
	}

	public final HashMap getParams() {
		return this.params;
	}

	public final void setData(byte[] data) {
		this.data = data;
	}

	public final void setFormat(String format) {
		this.format = format;
	}

	public final void setParams(HashMap params) {
		this.params = params;
	}
}
