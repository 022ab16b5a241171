/*
 * Keeps a process-wide registry of live activities keyed by their class, plus a second map holding
 * only the ones that are WebTabHost so that photo-upload results can be routed back to them.
 * onActivityResult turns a picked or captured image into JPEG bytes, and uploadPhoto queues them
 * through the web cache with an id built from the host's hashCode and a type code. The fire
 * methods take a key and look for the host whose hashCode equals it, which is the same number
 * uploadPhoto writes into the id, and then update that host's web view. restartActivity launches
 * through a registered instance of the target class when there is one.
 */
package com.jalvedex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ActivityTracker {
  /**
   * Maps an activity class to its single registered instance; the synchronized wrapper makes each
   * individual put, get and remove atomic.
   */
  private static final Map activityMap;
  /**
   * Same keys as activityMap but only for instances that are WebTabHost; putActivity and
   * removeActivity keep the two maps in step.
   */
  private static final Map photoActivityMap;
  
  static {
    activityMap = Collections.synchronizedMap(new HashMap(4));
    photoActivityMap = Collections.synchronizedMap(new HashMap(4));    
  }

  /**
   * Linear scan over the registered hosts: the first host whose hashCode equals key is notified
   * and the scan stops, and if none matches the failure is dropped silently.
   */
  public static void fireImageUploadFailed(int key, int returnValue) {    
    Iterator iterator = photoActivityMap.values().iterator();
    while (iterator.hasNext()) {
      WebTabHost host = (WebTabHost) iterator.next();      
      if (host.hashCode() == key) {
        onImageUploadFailed(host, returnValue);
        return;
      }
    }
  }

  /**
   * Same lookup as fireImageUploadFailed; uploadType and uploadValue are passed through unchanged
   * to onImageUploaded.
   */
  public static void fireImageUploaded(int key, int uploadType, int uploadValue) {
    Iterator iterator = photoActivityMap.values().iterator();
    while (iterator.hasNext()) {
      WebTabHost host = (WebTabHost) iterator.next();      
      if (host.hashCode() == key) {
        onImageUploaded(host, uploadType, uploadValue);
        return;
      }
    }
  }

  public static boolean hasActivity(Class activityClass) {
    return activityMap.containsKey(activityClass);
  }

  /**
   * requestCode chooses the path: 2 and 4 read a picked image from its Uri, 1 and 3 read a bitmap
   * from the "data" extra, 6 is ignored and any other value only logs a warning. A result other
   * than RESULT_OK does nothing on the image paths, and any exception thrown inside the try shows
   * a toast instead of uploading.
   */
  protected static void onActivityResult(WebTabHost host, int requestCode, int resultCode, Intent data) {    
    Bitmap bitmap = null;
    switch (requestCode) {
      // picked image: 2 scales for the avatar, 4 for a picture
      case 2:
      case 4: {
        if (resultCode == Activity.RESULT_OK) {
          Uri selectedImage = data.getData();
          try {        
            // An avatar pick (2) is scaled to 128x128 and a picture pick (4) to 320x320, so the
            // avatar upload stays small.
            if (requestCode == 2) {
              bitmap = UiHelper.createScaledBitmap(host.getActivity().getContentResolver(), selectedImage,
                  128, 128, true);
            } else {
              bitmap = UiHelper.createScaledBitmap(host.getActivity().getContentResolver(), selectedImage,
                  320, 320, true);
            }
            if (bitmap != null) {
              // JPEG at quality 35 of 100; an empty or null result skips the upload, but the
              // bitmap is still recycled.
              byte[] imageData = UiHelper.compressBitmap(bitmap, CompressFormat.JPEG, 35);
              if (imageData != null && imageData.length > 0) {
                uploadPhoto(host, requestCode, imageData);
              }
              // Safe to recycle here because the pixels have already been copied into imageData.
              bitmap.recycle();
            }
          } catch (Exception e) {
            UiHelper.toast("Failed to upload your photo", false);
          }
        }
        break;
      }
      
      // captured image returned in the "data" extra
      case 1:
      case 3: {
        if (resultCode == Activity.RESULT_OK) {
          try {        
            bitmap = (Bitmap) data.getExtras().get("data");
            byte[] imageData = UiHelper.compressBitmap(bitmap, CompressFormat.JPEG, 35);
            if (imageData != null && imageData.length > 0) {
              uploadPhoto(host, requestCode, imageData);
            }
            UiHelper.recycle(bitmap);
          } catch (Exception e) {
            UiHelper.toast("Failed to upload your photo", false);
          }
        }
        break;
      }
      // Request 6 is accepted deliberately without any action, so it does not reach the
      // unknown-request warning.
      case 6:
        break;
      default: {
        ButtonDialog.Builder.debugWarn("unknown request %d", requestCode);
        break;
      }
    }
  }
  
  /**
   * Hides the loading indicator that uploadPhoto showed and tells the user with the localized
   * "fail_to_upload_photo" string.
   */
  public static void onImageUploadFailed(WebTabHost host, int returnValue) {    
    host.getWebViewController().hideLoading();    
    host.showInfo(ResourceHelper.string("fail_to_upload_photo"));
  }
  
  /**
   * The two type codes match the suffixes uploadPhoto puts in the request id: 74565 (avatar) calls
   * changehp() in the page, and 1193046 (picture) calls photouploaded with uploadValue. For
   * example, uploadValue 42 runs photouploaded(42). Any other type leaves the loading indicator on
   * screen.
   */
  public static void onImageUploaded(WebTabHost host, int uploadType, int uploadValue) {    
    WebViewController webViewController = host.getWebViewController();
    if (uploadType == 74565) {
      webViewController.hideLoading();
      webViewController.callJS("changehp()");
    } else if (uploadType == 1193046) {
      webViewController.hideLoading();
      webViewController.callJS(StringUtils.format("photouploaded(%d)", uploadValue));
    }
  }
  
  /**
   * Only one instance per class is kept: a second registration is reported through
   * ButtonDialog.Builder.error, and once that call returns the new instance replaces the old one
   * in both maps.
   */
  public static void putActivity(Class activityClass, Activity activity) {
    if (hasActivity(activityClass)) {
      ButtonDialog.Builder.error("Duplicate activity instance: " + activityClass);
    }
    activityMap.put(activityClass, activity);
    if (activity instanceof WebTabHost) {
      photoActivityMap.put(activityClass, (WebTabHost) activity);
    }
  }
  
  /**
   * Must be called when an activity goes away; otherwise both maps keep the instance alive and
   * hasActivity keeps returning true.
   */
  public static void removeActivity(Class activityClass) {
    activityMap.remove(activityClass);
    photoActivityMap.remove(activityClass);
  }
  
  /**
   * Does nothing if any argument is null. REORDER_TO_FRONT brings an existing instance of the
   * target forward instead of stacking a new one, and any exception while starting is only logged.
   */
  public static void restartActivity(Context context, Class activityClass, Intent intent) {
    if (context != null && intent != null && activityClass != null) {
      try {
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);      
        Context brokerActivity = (Activity) activityMap.get(activityClass);
        
        // With no registered instance of activityClass, the caller's context is used to launch
        // instead.
        if (brokerActivity == null) {
          brokerActivity = context;
        }
        // Android requires NEW_TASK when an activity is started from a context that is not an
        // Activity, such as an application context.
        if (!(brokerActivity instanceof Activity)) {
          ButtonDialog.Builder.debugWarn("new activity task: " + activityClass);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
        }
        brokerActivity.startActivity(intent);
      } catch (Exception e) {
        ButtonDialog.Builder.debugWarn(e, "Failed to start activity");
      }
    }    
  }
  
  /**
   * Avatar codes 2 and 1 post to json_changehp with type 74565, while picture codes 4 and 3 post
   * to json_uploadpic with 1193046. The id is "<hashCode>-<type>", so a host whose hashCode is
   * 1234 uploading an avatar sends "1234-74565". The host is set as the request delegate, and the
   * loading indicator stays up until onImageUploaded or onImageUploadFailed hides it.
   */
  private static void uploadPhoto(WebTabHost activity, int requestCode, byte[] data) {
    ImageRequest request = new ImageRequest();
    if (requestCode == 2 || requestCode == 1) {
      request.setUrl(PhotoSaver.createURL("json_changehp", SocialConfig.DEFAULT_WEB_URL));
      request.getParams().put("id", StringUtils.format("%d-%d", activity.hashCode(), 74565));
    } else {
      request.setUrl(PhotoSaver.createURL("json_uploadpic", SocialConfig.DEFAULT_WEB_URL));
      request.getParams().put("id", StringUtils.format("%d-%d", activity.hashCode(), 1193046));
    }
    request.getParams().put("type", "jpg");
    request.setData(data);
    request.setFormat("jpg");
    request.setDispatchable(true);
    request.setDelegate(activity);
    SocialManager.getInstance().getWebCache().insertRequest(request);
    
    //show loading
    activity.getWebViewController().showLoading(ResourceHelper.string("uploading"), true);
  }
  
}
