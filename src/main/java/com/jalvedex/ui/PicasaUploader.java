/*
 * Saves a photo into the device media store and hands its Uri to SocialManager.uploadtoPicasa. The
 * image is read at once when the web cache has a local source for it; otherwise it is fetched
 * first. Three parallel lists record each pending fetch with its request URL and title at the same
 * index, guarded by synchronized(this). When a fetch finishes or fails, the callback runs on the
 * handler thread, finds the request's index, notifies the weakly held delegate and removes all
 * three entries together.
 */
package com.jalvedex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;

public final class PicasaUploader implements UrlRequestTask.Delegate {
  public interface PicasaDelegate {
    void onPhotoPicasa(URL requestUrl, URL locatedUrl, String title, boolean succeed);
  }

  /**
   * Held weakly so the uploader does not keep its delegate alive; getDelegate returns null once
   * the delegate has been collected.
   */
  private WeakReference delegateRef;
  /**
   * Must stay the same length as pendingUrls and pendingTitles, with entries at the same index
   * belonging to one upload.
   */
  private ArrayList pendingRequests = new ArrayList(4);
  private ArrayList pendingUrls = new ArrayList(4);
  private ArrayList pendingTitles = new ArrayList(4);
  private Context context;

  public PicasaUploader(Context context) {
    this.context = context;
  }

  @Override
  public final void connectionFailed(UrlRequestTask task, int statusCode) {
    final PicasaUploader uploader = this;

    UiHelper.runInHandlerThread(new Runnable() {
      public final void run() {
        synchronized (uploader) {
          UrlRequest request = task.getRequest();
          // indexOf uses equals; a request that is not tracked here, or was already removed, is
          // ignored.
          int requestIdx = uploader.pendingRequests.indexOf(request);
          if (requestIdx >= 0) {
            PicasaDelegate delegate = uploader.getDelegate();
            if (delegate != null) {
              delegate.onPhotoPicasa(request.getUrl(), (URL) uploader.pendingUrls.get(requestIdx),
                  (String) uploader.pendingTitles.get(requestIdx), false);
            }
            // All three lists are removed at the same index so they stay aligned.
            uploader.pendingRequests.remove(requestIdx);
            uploader.pendingUrls.remove(requestIdx);
            uploader.pendingTitles.remove(requestIdx);
          }
        }
      }
    });
  }

  @Override
  public final void connectionFinished(UrlRequestTask task) {
    final PicasaUploader uploader = this;

    UiHelper.runInHandlerThread(new Runnable() {
      public final void run() {
        // Decoding and the media-store insert happen outside the lock; only the bookkeeping of the
        // pending lists is synchronized.
        byte[] imageData = task.getData();
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

        String imageUrl = MediaStore.Images.Media.insertImage(uploader.context
            .getContentResolver(), bitmap, "Title", "papaya");
        Uri photoUri = Uri.parse(imageUrl);
        SocialManager.getInstance().uploadtoPicasa(photoUri);

        synchronized (uploader) {
          UrlRequest request = task.getRequest();
          int requestIdx = uploader.pendingRequests.indexOf(request);
          if (requestIdx >= 0) {
            PicasaDelegate delegate = uploader.getDelegate();
            if (delegate != null) {
              delegate.onPhotoPicasa(request.getUrl(), (URL) uploader.pendingUrls.get(requestIdx),
                  (String) uploader.pendingTitles.get(requestIdx), true);
            }
            uploader.pendingRequests.remove(requestIdx);
            uploader.pendingUrls.remove(requestIdx);
            uploader.pendingTitles.remove(requestIdx);
          }
        }
      }
    });
  }

  public final PicasaDelegate getDelegate() {
    return delegateRef == null ? null : (PicasaDelegate) delegateRef.get();
  }

  public final void setDelegate(PicasaDelegate delegate) {
    if (delegate == null) {
      delegateRef = null;
    } else {
      delegateRef = new WeakReference(delegate);
    }
  }

  /**
   * Returns -1 for a missing photoUrl or when the cache lookup leaves the request without a URL, 1
   * when a local source was saved and handed off immediately, and 0 when a fetch was queued and
   * the delegate will be told later.
   */
  public final int uploadToPicasa(String photoUrl, URL requestUrl, String title) {
    if (photoUrl == null || photoUrl.length() == 0) {
      return -1;
    }
    UrlRequest request = new UrlRequest();
    request.setDelegate(this);
    WebCache cacheManager = SocialManager.getInstance().getWebCache();
    DataSource dataSource = cacheManager.fdFromPapayaUri(photoUrl, requestUrl, request);
    if (dataSource != null) {
      Bitmap bitmap = UiHelper.bitmapFromFD(dataSource);
      String imageUrl = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
          "Title", "papaya");
      Uri photoUri = Uri.parse(imageUrl);
      SocialManager.getInstance().uploadtoPicasa(photoUri);
      return 1;
    } else {
      if (request.getUrl() == null) {
        return -1;
      }
      // The entry is recorded before insertRequest so that a callback arriving quickly still finds
      // it in the lists.
      synchronized (this) {
        pendingRequests.add(request);
        pendingUrls.add(requestUrl);
        pendingTitles.add(title);
      }
      cacheManager.insertRequest(request);
      return 0;
    }
  }
}
