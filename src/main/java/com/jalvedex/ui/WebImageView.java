/*
 * ImageView that loads its picture from a URL, showing the default drawable meanwhile and using a
 * cached bitmap when one exists, otherwise queueing a request with itself as delegate. Only the
 * result of the most recent request is applied, because callbacks are matched by identity against
 * pendingRequest. Each new bitmap fades in over 667 ms for as long as maxAnimationCount allows,
 * and an optional color filter renders it in gray scale.
 */
package com.jalvedex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.net.URL;

public class WebImageView extends ImageView implements UrlRequestTask.Delegate {
  private String imageUrl;
  /**
   * Affects both the cache lookup and the decoded bitmap, so it must be set before setImageUrl to
   * take effect.
   */
  private boolean roundedCorner = false;
  /**
   * 1 means only the first bitmap fades in, 0 disables the fade, and a negative value fades every
   * time because it is never decremented.
   */
  private int maxAnimationCount = 1;
  /**
   * Still null while the constructor runs, so a new view starts with no drawable until
   * setDefaultDrawable or setImageUrl is called.
   */
  private Drawable defaultDrawable; 
  private static ColorMatrixColorFilter grayScaleFilter;
  
  static {
    // Each color row uses the same luminance weights and the alpha row keeps alpha, so pure red
    // (255,0,0) becomes about 76.5 in every channel.
    float grayMatrix[] = {
      0.30f, 0.59f, 0.11f, 0.0f, 0.0f,
      0.30f, 0.59f, 0.11f, 0.0f, 0.0f,
      0.30f, 0.59f, 0.11f, 0.0f, 0.0f,
      0.00f, 0.00f, 0.00f, 1.0f, 0.0f
    };
    grayScaleFilter = new ColorMatrixColorFilter(grayMatrix);
  }
 
  private UrlRequest pendingRequest;
  
  public WebImageView(Context context) {
    super(context);
    setScaleType(ScaleType.CENTER_INSIDE);
    setImageDrawable(defaultDrawable);
  }
  
  @Override
  public void connectionFailed(UrlRequestTask task, int responseCode) {
     // A failure for a request that has since been replaced is ignored.
     if (task.getRequest() == pendingRequest)
       pendingRequest = null;
  }

  @Override
  public void connectionFinished(UrlRequestTask task) {
    try {
      // The identity check stops a late callback for an older URL from overwriting the image of
      // the current one.
      if (task.getRequest() == pendingRequest) {
        pendingRequest = null;
        setBitmapWithAnimation(task.getBitmap(roundedCorner));
      }
    } catch (Exception e) {
      ButtonDialog.Builder.debugWarn("Failed to execute bitmap callback: %s", e);
    }
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public int getMaxAnimationCount() {
    return maxAnimationCount;
  }

  public boolean isRoundedCorner() {
    return roundedCorner;
  }

  /**
   * Clearing the finished animation keeps it from being held or replayed.
   */
  @Override
  protected void onAnimationEnd() {
    super.onAnimationEnd();
    setAnimation(null);
  }

  /**
   * With a count of 2 the first two bitmaps fade in and later ones appear at once; the bitmap is
   * set before the fade starts.
   */
  protected void setBitmapWithAnimation(Bitmap bitmap) {
    setImageBitmap(bitmap);
    if (maxAnimationCount != 0) {
      AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
      fadeIn.setDuration(667);
      startAnimation(fadeIn);
      
      if (maxAnimationCount > 0) {
        maxAnimationCount --;        
      }      
    }
  }

  public void setDefaultDrawable(Drawable defaultDrawable) {
    this.defaultDrawable = defaultDrawable;
    // Only fills in when nothing is shown, so an image that has already loaded is kept.
    if (getDrawable() == null) {
      setImageDrawable(defaultDrawable);
    }
  }

  public void setGrayScaled(boolean grayScaled) {
    if (grayScaled) {
      setColorFilter(grayScaleFilter);
    } else {
      setColorFilter(null);
    }
  }

  public void setImageUrl(String imageUrl) {
    try {        
      // Setting the same URL again does nothing, which avoids a reload and a flicker back to the
      // default drawable.
      if (this.imageUrl == null || !this.imageUrl.equals(imageUrl)) {
        this.imageUrl = imageUrl;
        setImageDrawable(defaultDrawable);  
        
        // The old request is cancelled and forgotten before a new one starts, so it cannot deliver
        // later.
        if (pendingRequest != null) {
          pendingRequest.cancel();
          pendingRequest = null;
        }
        // A null or empty URL leaves only the default drawable showing.
        if (imageUrl != null && imageUrl.length() > 0) {
          URL url = PhotoSaver.createURL(imageUrl);
          Bitmap cachedBitmap = UrlRequestTask.getCachedBitmap(url, roundedCorner);
          if (cachedBitmap != null) {
            setBitmapWithAnimation(cachedBitmap);
          } else {
            pendingRequest = new UrlRequest(url, true);
            pendingRequest.setRequireSid(false);
            pendingRequest.setDelegate(this);
            SocialManager.getInstance().getWebCache().appendRequest(pendingRequest);
          }
        }        
      }
    } catch (Exception e) {
      ButtonDialog.Builder.debugWarn(e, "Failed to setImageUrl: %s", e);
    }
  }
  
  public void setMaxAnimationCount(int maxAnimationCount) {
    this.maxAnimationCount = maxAnimationCount;
  }

  public void setRoundedCorner(boolean roundedCorner) {
    this.roundedCorner = roundedCorner;
  }
}
