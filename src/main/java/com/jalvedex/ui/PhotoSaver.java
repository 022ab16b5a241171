/*
 * Saves images to the device gallery and bundles static helpers for URLs, multipart uploads and
 * JSON. saveToPictures either writes a locally available image at once or queues a download
 * through the web cache, recording the request, base URL and tag in three parallel lists. When the
 * download ends, connectionFinished or connectionFailed finds the request's index under the
 * instance lock, reports the outcome to a weakly held delegate and drops that index from all three
 * lists. The static helpers log through ButtonDialog.Builder and return a default, null or empty
 * value instead of throwing.
 */
package com.jalvedex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the delegate of each queued UrlRequest, so its download callbacks come back to
 * this instance.
 */
public class PhotoSaver implements UrlRequestTask.Delegate {
  /**
   * Held weakly so the saver does not keep the delegate alive; getDelegate yields null once it has
   * been collected.
   */
  private WeakReference delegateRef;
  /**
   * The three pending lists are parallel: index i in each belongs to the same save. They grow
   * together in saveToPictures and shrink together in the callbacks, always under the instance
   * lock; breaking that alignment would hand the delegate another request's base URL or tag.
   */
  private ArrayList pendingRequests;
  private ArrayList pendingUrls;
  private ArrayList pendingNames;
  private Context context;

  /**
   * Leaves the lists and context null, so only the Context constructor yields a usable saver.
   */
  private PhotoSaver()
  {
  }

  public PhotoSaver(Context context)
  {
    this.pendingRequests = new ArrayList(4);
    this.pendingUrls = new ArrayList(4);
    this.pendingNames = new ArrayList(4);
    this.context = context;
  }

  public static String compositeUrl(String url, Map params)
  {
    int count = 0;
    StringBuilder builder = new StringBuilder(url);
    if ((params == null ? 0 : params.size()) > 0)
    {
      if (!url.contains("?"))
        builder.append('?');
      else
        builder.append('&');
      for (Object item : params.entrySet())
      {
        Map.Entry entry = (Map.Entry)item;
        // The first pair follows the '?' or '&' chosen above, so a separator goes only between
        // pairs.
        if (count > 0)
          builder.append('&');
        builder.append((String)entry.getKey()).append('=')
            .append(entry.getValue() == null ? "" : encodeUriComponent(entry.getValue().toString()));
        count++;
      }
    }
    return builder.toString();
  }

  /**
   * Posts the fields and optional image as a multipart body and returns the whole response body,
   * or null on any write error, non-200 status or read error.
   */
  public static byte[] contentFromPOSTImage(URL url, Map fields, byte[] imageData, String imageFormat)
  {
    HttpURLConnection connection;
    try
    {
      String boundary = MultipartWriter.createBoundary();
      connection = MultipartWriter.createConnection(url);
      // The session header is sent only while a session key exists.
      if (Session.getInstance().getSessionKey() != null)
        connection.setRequestProperty("social-sid", Session.getInstance().getSessionKey());
      connection.setRequestProperty("Accept", "*/*");
      connection.setRequestProperty("Content-Type", MultipartWriter.getContentType(boundary));
      connection.setRequestProperty("Connection", "Keep-Alive");
      connection.setRequestProperty("Cache-Control", "no-cache");
      MultipartWriter writer = new MultipartWriter(connection.getOutputStream(), boundary);
      if (fields != null)
      {
        for (Object item : fields.entrySet())
        {
          Map.Entry entry = (Map.Entry)item;
          writer.writeField((String)entry.getKey(), (String)entry.getValue());
        }
      }
      if (imageData != null)
        writer.writeFile("photo", StringUtils.format("image/%s", imageFormat), "tmp", imageData);
      writer.close();
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
      {
        ButtonDialog.Builder.e("Failed to open connection, status:%d", Integer.valueOf(connection.getResponseCode()));
        connection.disconnect();
        return null;
      }
    }
    catch (Exception e)
    {
      ButtonDialog.Builder.e("Failed to write data into output: %s", e);
      return null;
    }
    // Reaching here means the first try finished without returning, so connection holds an open
    // connection with a 200 status.
    byte[] buffer = new byte[1024];
    ByteArrayOutputStream output = null;
    InputStream input = null;
    try
    {
      input = connection.getInputStream();
      // A positive Content-Length sizes the initial buffer; unknown (-1) or zero falls back to
      // 1024, and the stream grows beyond either as needed.
      output = new ByteArrayOutputStream(connection.getContentLength() <= 0 ? 1024 : connection.getContentLength());
      while (true)
      {
        int read = input.read(buffer);
        if (read == -1)
          break;
        output.write(buffer, 0, read);
      }
      return output.toByteArray();
    }
    catch (Exception e)
    {
      ButtonDialog.Builder.dw(e, "Failed to get data from %s", url);
      return null;
    }
    finally
    {
      // Both streams are closed in finally, so they are released whether the copy succeeds or
      // fails.
      FileUtils.close(input);
      FileUtils.close(output);
    }
  }

  public static URL createURL(String spec)
  {
    // Relative specs resolve against SocialConfig.DEFAULT_WEB_URL.
    return createURL(spec, SocialConfig.DEFAULT_WEB_URL);
  }

  public static URL createURL(String spec, URL base)
  {
    URL result;
    try
    {
      // A null spec returns the base itself, which may be null. Specs starting with the papaya,
      // asset or cache prefixes are parsed on their own and not resolved against the base; a parse
      // failure is logged and yields null.
      if (spec == null)
        result = base;
      else if (base == null)
        result = new URL(spec);
      else if ((spec.startsWith("papaya://")) || (spec.startsWith("file:///android_asset/")) || (spec.startsWith(WebCacheUris.cacheUriPrefix)))
        result = new URL(spec);
      else
        result = new URL(base, spec);
    }
    catch (Exception e)
    {
      ButtonDialog.Builder.e(e, "Failed to createURL %s, %s", spec, base);
      result = null;
    }
    return result;
  }

  public static String encodeUriComponent(String value)
  {
    return Uri.encode(value);
  }

  // Escapes backslashes, quotes and carriage returns; line feeds are dropped.
  public static String escapeJS(CharSequence text)
  {
    if (text == null)
      return "";
    // Example: "it's\r\nok" becomes it\'s\rok, with the line feed removed.
    StringBuilder builder = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if (c == '\\')
        builder.append("\\\\");
      else if (c == '\'')
        builder.append("\\'");
      else if (c == '\r')
        builder.append("\\r");
      else if (c != '\n')
        builder.append(c);
    }
    return builder.toString();
  }

  public static JSONArray getJsonArray(JSONObject object, String key)
  {
    // Returns null for a null object, an absent key, or a value that is not an array (the
    // JSONException is logged).
    if (object == null)
      return null;
    try
    {
      if (object.has(key))
        return object.getJSONArray(key);
    }
    catch (JSONException e)
    {
      ButtonDialog.Builder.e(e, "Failed to getJsonArray %s", key);
    }
    return null;
  }

  public static int getJsonColor(JSONObject object, String key, int defaultColor)
  {
    try
    {
      // optString with a null fallback returns null only when the key is missing. A value such as
      // "#FF0000" parses to 0xFFFF0000, while an unparseable string or a null object is caught,
      // leaving defaultColor.
      if (object.optString(key, null) != null)
        defaultColor = Color.parseColor(object.optString(key));
    }
    catch (Exception e)
    {
      ButtonDialog.Builder.dw("Failed to to get color for key %s: %s", key, e);
    }
    return defaultColor;
  }

  public static int getJsonInt(JSONArray array, int index)
  {
    // -1 is the default when the array is null or the lookup fails.
    return getJsonInt(array, index, -1);
  }

  public static int getJsonInt(JSONArray array, int index, int defaultValue)
  {
    try
    {
      // A null array returns the default silently; an index out of range or a non-numeric value
      // throws JSONException, which is logged before the default is returned.
      if (array != null)
        defaultValue = array.getInt(index);
    }
    catch (JSONException e)
    {
      ButtonDialog.Builder.e(e, "Failed to get JsonInt %d, %d", Integer.valueOf(array.length()), Integer.valueOf(index));
    }
    return defaultValue;
  }

  public static int getJsonInt(JSONObject object, String key)
  {
    return getJsonInt(object, key, -1);
  }

  public static int getJsonInt(JSONObject object, String key, int defaultValue)
  {
    // A missing key returns the default without logging; a present key whose value is not numeric
    // is logged and also gives the default.
    if (object != null && object.has(key))
    {
      try
      {
        defaultValue = object.getInt(key);
      }
      catch (JSONException e)
      {
        ButtonDialog.Builder.e(e, "Failed to getJsonInt %s", key);
      }
    }
    return defaultValue;
  }

  public static JSONObject getJsonObject(JSONArray array, int index)
  {
    try
    {
      // A null array or an entry that is not an object gives null.
      return array == null ? null : array.getJSONObject(index);
    }
    catch (JSONException e)
    {
      ButtonDialog.Builder.e(e, "Failed to getJsonObject %d", Integer.valueOf(index));
      return null;
    }
  }

  public static JSONObject getJsonObject(JSONObject object, String key)
  {
    if (object == null)
      return null;
    try
    {
      if (object.has(key))
        return object.getJSONObject(key);
    }
    catch (JSONException e)
    {
      ButtonDialog.Builder.e(e, "Failed to getJsonObject %s", key);
    }
    return null;
  }

  public static String getJsonString(JSONArray array, int index)
  {
    return getJsonString(array, index, null);
  }

  public static String getJsonString(JSONArray array, int index, String defaultValue)
  {
    try
    {
      // getString coerces non-string entries, so 5 comes back as "5"; a null array returns the
      // default without touching the index.
      return array == null ? defaultValue : array.getString(index);
    }
    catch (JSONException e)
    {
      ButtonDialog.Builder.e(e, "Failed to getJsonString %d, %d", Integer.valueOf(array.length()), Integer.valueOf(index));
      return defaultValue;
    }
  }

  public static String getJsonString(JSONObject object, String key)
  {
    return getJsonString(object, key, null);
  }

  public static String getJsonString(JSONObject object, String key, String defaultValue)
  {
    if (object == null)
      return defaultValue;
    try
    {
      // An absent key falls through to the default without logging.
      if (object.has(key))
      {
        String value = object.getString(key);
        if (value == null)
          value = defaultValue;
        return value;
      }
    }
    catch (JSONException e)
    {
      ButtonDialog.Builder.e(e, "Failed to getJsonString %s", key);
    }
    return defaultValue;
  }

  public static Object getJsonValue(JSONObject object, String key)
  {
    return getJsonValue(object, key, null);
  }

  public static Object getJsonValue(JSONObject object, String key, Object defaultValue)
  {
    if (object == null)
      return defaultValue;
    try
    {
      if (object.has(key))
      {
        // The stored object is returned as org.json holds it, such as an Integer, String,
        // JSONObject or JSONArray, with no conversion.
        Object value = object.get(key);
        if (value == null)
          value = defaultValue;
        return value;
      }
    }
    catch (JSONException e)
    {
      ButtonDialog.Builder.e(e, "Failed to getJsonValue %s", key);
    }
    return defaultValue;
  }

  public static String object2JSONString(Object value)
  {
    // Examples: null gives "null", 3 gives "3", true gives "true", "a'b" gives "\"a'b\"" and a
    // list [1,2] gives "[1,2]". Any other type, or a number org.json rejects such as NaN, is
    // logged and gives "undefined".
    if (value == null)
      return "null";
    try
    {
      if ((value instanceof Number))
        return JSONObject.numberToString((Number)value);
      if ((value instanceof Boolean))
        return ((Boolean)value).booleanValue() ? "true" : "false";
      if ((value instanceof CharSequence))
        return JSONObject.quote(value.toString());
      if ((value instanceof Collection))
        return new JSONArray((Collection)value).toString();
      if ((value instanceof Map))
        return new JSONObject((Map)value).toString();
      ButtonDialog.Builder.dw("unknown type to convert to json string, %s", value);
    }
    catch (JSONException e)
    {
      ButtonDialog.Builder.dw(e, "Failed to execute object2JSONString: %s", value);
    }
    return "undefined";
  }

  public static JSONArray parseJsonArray(String json)
  {
    try
    {
      // Never returns null: malformed input is logged and an empty array returned, so callers can
      // iterate without a null check.
      return new JSONArray(json);
    }
    catch (JSONException e)
    {
      ButtonDialog.Builder.dw(e, "Failed to parseJsonObject, %s", json);
      return new JSONArray();
    }
  }

  // Parses a JSON value as an array; a non-array value is wrapped into a one-element array.
  public static Object[] parseJsonAsArray(String json)
  {
    if (json == null)
      return new Object[0];
    String text = json.trim();
    try
    {
      // Examples: "5" becomes "[5]" and yields {5}; "" becomes "[]" and yields an empty array;
      // "{\"a\":1}" yields one JSONObject; "[1,2]" is parsed as is.
      if (text.length() == 0 || text.charAt(0) != '[')
        text = new StringBuilder(text.length() + 2).append('[').append(text).append(']').toString();
      JSONArray array = new JSONArray(text);
      Object[] values = new Object[array.length()];
      for (int i = 0; i < array.length(); i++)
        values[i] = array.get(i);
      return values;
    }
    catch (JSONException e)
    {
      ButtonDialog.Builder.e(e, "Failed to parseJsonAsArray %s", text);
      return new Object[0];
    }
  }

  public static JSONObject parseJsonObject(String json)
  {
    try
    {
      // Malformed input is logged and an empty object returned, never null.
      return new JSONObject(json);
    }
    catch (JSONException e)
    {
      ButtonDialog.Builder.dw(e, "Failed to parseJsonObject, %s", json);
      return new JSONObject();
    }
  }

  public static URL rewriteURL(URL url)
  {
    if (url == null)
      return null;
    String text = url.toString();
    // "__m=" marks a URL that already carries the default query params, so it is returned
    // unchanged to avoid appending them twice.
    if (text.contains("__m="))
      return url;
    return createURL(text.contains("?") ? text + "&" + SocialConfig.DEFAULT_QUERY_PARAMS : text + "?" + SocialConfig.DEFAULT_QUERY_PARAMS, null);
  }

  private static void writeUTF8String(OutputStream output, String text)
    throws IOException
  {
    // Writes the raw UTF-8 bytes with no length prefix or terminator.
    output.write(text.getBytes("UTF-8"));
  }

  @Override
  public final void connectionFailed(final UrlRequestTask task, int code)
  {
    // The lookup and removal run inside the posted Runnable, under the same lock saveToPictures
    // uses to add entries.
    UiHelper.runInHandlerThread(new Runnable()
    {
      @Override
      public void run()
      {
        synchronized (PhotoSaver.this)
        {
          UrlRequest request = task.getRequest();
          // indexOf matches by equals; -1 means the request was never queued here or was already
          // handled, so nothing is reported.
          int index = PhotoSaver.this.pendingRequests.indexOf(request);
          if (index >= 0)
          {
            PhotoSaver.Delegate delegate = PhotoSaver.this.getDelegate();
            if (delegate != null)
              delegate.onPhotoSaved(request.getUrl(), (URL)PhotoSaver.this.pendingUrls.get(index), (String)PhotoSaver.this.pendingNames.get(index), false);
            // Removal follows the notification so the delegate still receives the stored base URL
            // and tag; the same index is removed from all three lists to keep them aligned.
            PhotoSaver.this.pendingRequests.remove(index);
            PhotoSaver.this.pendingUrls.remove(index);
            PhotoSaver.this.pendingNames.remove(index);
          }
        }
      }
    });
  }

  @Override
  public final void connectionFinished(final UrlRequestTask task)
  {
    UiHelper.runInHandlerThread(new Runnable()
    {
      @Override
      public void run()
      {
        byte[] data = task.getData();
        // Decoding and the gallery insert run before taking the lock, so slow image work does not
        // hold up saveToPictures on another thread.
        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        // saved is true only when bytes exist, decode to a bitmap and insertImage returns a
        // non-null URI string.
        boolean saved = bitmap != null && MediaStore.Images.Media.insertImage(PhotoSaver.this.context.getContentResolver(), bitmap, "Title", "papaya") != null;
        synchronized (PhotoSaver.this)
        {
          UrlRequest request = task.getRequest();
          int index = PhotoSaver.this.pendingRequests.indexOf(request);
          if (index >= 0)
          {
            PhotoSaver.Delegate delegate = PhotoSaver.this.getDelegate();
            if (delegate != null)
              delegate.onPhotoSaved(request.getUrl(), (URL)PhotoSaver.this.pendingUrls.get(index), (String)PhotoSaver.this.pendingNames.get(index), saved);
            PhotoSaver.this.pendingRequests.remove(index);
            PhotoSaver.this.pendingUrls.remove(index);
            PhotoSaver.this.pendingNames.remove(index);
          }
        }
      }
    });
  }

  public final PhotoSaver.Delegate getDelegate()
  {
    return this.delegateRef == null ? null : (PhotoSaver.Delegate)this.delegateRef.get();
  }

  // Returns 1 when saved from the cache, 0 when queued for download, -1 on failure.
  public final int saveToPictures(String uri, URL baseUrl, String tag)
  {
    // A null or empty uri fails at once with -1.
    if ((uri == null) || (uri.length() == 0))
      return -1;
    UrlRequest request = new UrlRequest();
    request.setDelegate(this);
    WebCache webCache = SocialManager.getInstance().getWebCache();
    // A non-null source means the image is already available locally; otherwise the call may have
    // given the request a URL to download.
    DataSource dataSource = webCache.fdFromPapayaUri(uri, baseUrl, request);
    if (dataSource != null)
    {
      Bitmap bitmap = UiHelper.bitmapFromFD(dataSource);
      // The cached image is inserted directly, and the delegate is not called on this path; the
      // return value carries the outcome.
      return bitmap != null && MediaStore.Images.Media.insertImage(this.context.getContentResolver(), bitmap, "Title", "papaya") != null ? 1 : -1;
    }
    if (request.getUrl() != null)
    {
      // The entry is recorded before insertRequest so a callback arriving right after finds its
      // index.
      synchronized (this)
      {
        this.pendingRequests.add(request);
        this.pendingUrls.add(baseUrl);
        this.pendingNames.add(tag);
      }
      webCache.insertRequest(request);
      return 0;
    }
    // Neither a local source nor a download URL was produced.
    return -1;
  }

  public final void setDelegate(Delegate delegate)
  {
    // Passing null clears the delegate, so later results go unreported.
    if (delegate == null)
      this.delegateRef = null;
    else
      this.delegateRef = new WeakReference(delegate);
  }

  /**
   * photoUrl is the request's URL, baseUrl and tag echo the saveToPictures arguments, and success
   * is false for a failed connection, undecodable data or a refused gallery insert.
   */
  public interface Delegate
  {
    void onPhotoSaved(URL photoUrl, URL baseUrl, String tag, boolean success);
  }
}
