/*
 * Static helpers for the UI layer: attaching and detaching views, showing and hiding presentables
 * and dialogs, decoding, downscaling and rounding bitmaps, density scaling, slide animations and
 * toasts. prepareHandler sets up the shared state. It stores the UiThreadPoster that post,
 * postDelayed, postCallable, runInHandlerThread and callInHandlerThread forward to, records its
 * calling thread for isMainThread, and keeps a weak context that toast falls back to. Before that
 * call, or after destroyHandler, the posting methods do nothing and return null or the given
 * default. Most failures are caught and logged through ButtonDialog.Builder rather than thrown.
 */
package com.jalvedex.ui;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public final class UiHelper {
  /**
   * Created on first use and shared by every bitmapFromFD call, so its 16 KB temp buffer is
   * reused; bitmapFromFD is synchronized because of this sharing.
   */
  private static BitmapFactory.Options decodeOptions;
  /**
   * Set by prepareHandler and cleared by destroyHandler; while it is null, every posting method
   * silently does nothing.
   */
  private static UiThreadPoster uiHandler;
  /**
   * Held weakly so this class does not keep the context alive; toast uses it when given a null
   * context.
   */
  private static WeakReference contextRef;
  /**
   * The thread that called prepareHandler; isMainThread compares the current thread against it by
   * identity.
   */
  private static WeakReference mainThreadRef;
  /**
   * Counts menu tips shown; showMenuTip shows one only while this is zero, so after one successful
   * show, further calls do nothing.
   */
  private static int menuTipCount = 0;

  private UiHelper()
  {
  }

  public static void addView(ViewGroup parent, View view)
  {
    addView(parent, view, false);
  }

  /**
   * Adds the view only when it has no parent. With force true, a view attached elsewhere is first
   * detached from its current parent. A view already in parent, or in another parent without
   * force, is left untouched, and exceptions from addView are logged, not thrown.
   */
  public static void addView(ViewGroup parent, View view, boolean force)
  {
    if ((parent != null) && (view != null))
    {
      try
      {
        if (view.getParent() == null)
        {
          parent.addView(view);
        }
        else if ((force) && (view.getParent() != parent))
        {
          removeFromSuperView(view);
          parent.addView(view);
        }
      }
      catch (Exception e)
      {
        ButtonDialog.Builder.e(e, "Failed to addView, parent %s, view %s, force %b, layoutParams %s", new Object[] { parent, view, Boolean.valueOf(force), view.getLayoutParams() });
      }
    }
  }

  public static void alert(Context context, String title, String message, int icon)
  {
    new ButtonDialog.Builder(context).setTitle(title).setMessage(message).setIcon(icon).create().show();
  }

  /**
   * This also throws before prepareHandler has run, because isMainThread is then false.
   */
  public static void assertMainThread()
  {
    if (!isMainThread())
      throw new RuntimeException("UI thread assertion failed!");
  }

  /**
   * Decodes the whole stream from source with the shared options and returns null on any
   * exception; the finally block closes the input on both paths.
   */
  public static synchronized Bitmap bitmapFromFD(DataSource source)
  {
    InputStream input = null;
    try
    {
      if (decodeOptions == null)
      {
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inTempStorage = new byte[16384];
      }
      input = source.openInput();
      return BitmapFactory.decodeStream(input, null, decodeOptions);
    }
    catch (Exception e)
    {
      ButtonDialog.Builder.dw(e, "Failed to get bitmapFromFD %s", new Object[] { source });
      return null;
    }
    finally
    {
      FileUtils.close(input);
    }
  }

  /**
   * Returns the handler's result, or defaultValue unchanged when no handler is prepared.
   */
  public static Object callInHandlerThread(Callable callable, Object defaultValue)
  {
    if (uiHandler != null)
      defaultValue = uiHandler.callInHandlerThread(callable, defaultValue);
    return defaultValue;
  }

  /**
   * Splits a packed 0xRRGGBB value into channels for Color.rgb, which returns an opaque color;
   * only the blue channel is masked to a byte here.
   */
  public static int color(int rgb)
  {
    return Color.rgb(rgb >> 16, rgb >> 8, rgb & 0xFF);
  }

  /**
   * Returns the encoded bytes, or null for a null bitmap or on any exception; quality is passed
   * straight to Bitmap.compress.
   */
  public static byte[] compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality)
  {
    if (bitmap == null)
      return null;
    ByteArrayOutputStream output = null;
    try
    {
      output = new ByteArrayOutputStream();
      bitmap.compress(format, quality, output);
      return output.toByteArray();
    }
    catch (Exception e)
    {
      ButtonDialog.Builder.e(e, "Failed to compressBitmap, %s, %d", new Object[] { format, Integer.valueOf(quality) });
      return null;
    }
    finally
    {
      FileUtils.close(output);
    }
  }

  /**
   * Works in two passes: a bounds-only decode reads the image size without allocating pixels, then
   * a second decode uses an integer sample size chosen so each side divided by it fits the target.
   * It returns null if the size can't be read or the second decode fails.
   */
  public static Bitmap createScaledBitmap(ContentResolver resolver, Uri uri, int maxWidth, int maxHeight, boolean allowRotate)
  {
    InputStream input = null;
    double width = 0.0D;
    double height;
    try
    {
      input = resolver.openInputStream(uri);
      BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
      boundsOptions.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(input, null, boundsOptions);
      width = boundsOptions.outWidth;
      height = boundsOptions.outHeight;
    }
    catch (Exception e)
    {
      ButtonDialog.Builder.e(e, "Failed to createScaledBitmap, get outWidth/Height %s, %d, %d", new Object[] { uri, Integer.valueOf(maxWidth), Integer.valueOf(maxHeight) });
      // Height is zeroed here so that the zero check below also turns a failed bounds read into
      // null.
      height = 0.0D;
    }
    finally
    {
      FileUtils.close(input);
    }
    if ((width == 0.0D) || (height == 0.0D))
      return null;
    // Swap the measured sides when the image and the target differ in orientation
    if ((allowRotate) && ((width - height) * (maxWidth - maxHeight) < 0.0D))
    {
      // Example: a 3000x2000 image with a 600x800 target gives 1000 * -200 < 0, so the sides swap
      // to 2000x3000 before sampling. Only the measured sides swap; the decoded bitmap keeps its
      // own orientation.
      double swap = width;
      width = height;
      height = swap;
    }
    // Example: 3000x2000 into 800x600 gives ceil(3.75) = 4 from the width and ceil(3.33) = 4 from
    // the height, so the sample size is 4.
    int sampleSize;
    if (width > maxWidth)
    {
      sampleSize = (int)Math.ceil(width / maxWidth);
    }
    else
    {
      sampleSize = 1;
    }
    if (height > maxHeight)
      sampleSize = Math.max(sampleSize, (int)Math.ceil(height / maxHeight));
    try
    {
      // The bounds pass used up the first stream, so the uri is opened again for the real decode.
      input = resolver.openInputStream(uri);
      BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
      sampleOptions.inSampleSize = sampleSize;
      return BitmapFactory.decodeStream(input, null, sampleOptions);
    }
    catch (Exception e)
    {
      ButtonDialog.Builder.e(e, "Failed to createScaledBitmap, %s, %d, %d", new Object[] { uri, Integer.valueOf(maxWidth), Integer.valueOf(maxHeight) });
      return null;
    }
    finally
    {
      FileUtils.close(input);
    }
  }

  /**
   * Scales without rotating the target box.
   */
  public static Bitmap createScaledBitmap(Bitmap bitmap, int maxWidth, int maxHeight)
  {
    return createScaledBitmap(bitmap, maxWidth, maxHeight, false);
  }

  /**
   * Keeps the aspect ratio: it fits the width first, then shrinks again if the height still
   * overflows. A bitmap that already fits is returned as is; otherwise the input is recycled, so
   * callers must use only the returned bitmap.
   */
  public static Bitmap createScaledBitmap(Bitmap bitmap, int maxWidth, int maxHeight, boolean allowRotate)
  {
    if ((bitmap.getWidth() <= maxWidth) && (bitmap.getHeight() <= maxHeight))
      return bitmap;
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    if (bitmap.getWidth() > maxWidth)
    {
      width = maxWidth;
      // Example: 1000x500 into 400x400 gives width 400 and height 500 * 400 / 1000 = 200, which
      // fits.
      height = (int)(bitmap.getHeight() * (maxWidth + 0.0D) / bitmap.getWidth());
    }
    if (height > maxHeight)
    {
      // Example: 300x900 into 400x400 skips the width step, then gives width 300 * 400 / 900 = 133
      // and height 400.
      width = (int)(width * (maxHeight + 0.0D) / height);
      height = maxHeight;
    }
    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
    bitmap.recycle();
    return scaled;
  }

  /**
   * Same two-pass decode as the Uri overload, reading the bytes through a new ByteArrayInputStream
   * in each pass.
   */
  public static Bitmap createScaledBitmap(byte[] data, int maxWidth, int maxHeight, boolean allowRotate)
  {
    ByteArrayInputStream input = null;
    double width = 0.0D;
    double height;
    try
    {
      input = new ByteArrayInputStream(data);
      BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
      boundsOptions.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(input, null, boundsOptions);
      width = boundsOptions.outWidth;
      height = boundsOptions.outHeight;
    }
    catch (Exception e)
    {
      ButtonDialog.Builder.e(e, "Failed to createScaledBitmap, get outWidth/Height %d, %d", new Object[] { Integer.valueOf(maxWidth), Integer.valueOf(maxHeight) });
      height = 0.0D;
    }
    finally
    {
      FileUtils.close(input);
    }
    if ((width == 0.0D) || (height == 0.0D))
      return null;
    // Swap the measured sides when the image and the target differ in orientation
    if ((allowRotate) && ((width - height) * (maxWidth - maxHeight) < 0.0D))
    {
      double swap = width;
      width = height;
      height = swap;
    }
    int sampleSize;
    if (width > maxWidth)
    {
      sampleSize = (int)Math.ceil(width / maxWidth);
    }
    else
    {
      sampleSize = 1;
    }
    if (height > maxHeight)
      sampleSize = Math.max(sampleSize, (int)Math.ceil(height / maxHeight));
    try
    {
      // A new stream starts again at the first byte after the bounds pass consumed the previous
      // one.
      input = new ByteArrayInputStream(data);
      BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
      sampleOptions.inSampleSize = sampleSize;
      return BitmapFactory.decodeStream(input, null, sampleOptions);
    }
    catch (Exception e)
    {
      ButtonDialog.Builder.e(e, "Failed to createScaledBitmap, %d, %d", new Object[] { Integer.valueOf(maxWidth), Integer.valueOf(maxHeight) });
      return null;
    }
    finally
    {
      FileUtils.close(input);
    }
  }

  /**
   * Logs the tag, the view, its visibility and its focus flags through the error log; null views
   * are skipped.
   */
  public static void debugFocus(String tag, View view)
  {
    if (view != null)
    {
      ButtonDialog.Builder.e("%s %s, visibility %d, focusableInTouchMode %b, focused %b", new Object[] { tag, view, Integer.valueOf(view.getVisibility()), Boolean.valueOf(view.isFocusableInTouchMode()), Boolean.valueOf(view.isFocused()) });
    }
  }

  /**
   * Drops only the poster; mainThreadRef and contextRef stay set, so isMainThread and the toast
   * fallback keep working.
   */
  public static void destroyHandler()
  {
    uiHandler = null;
  }

  /**
   * Returns null for a null source or on any exception, and also logs a warning when the decode
   * itself yields null.
   */
  public static Drawable drawableFromFD(DataSource source)
  {
    if (source == null)
      return null;
    InputStream input = null;
    try
    {
      input = source.openInput();
      Drawable drawable = Drawable.createFromStream(input, "");
      if (drawable == null)
        ButtonDialog.Builder.dw("drawable from %s is null???", new Object[] { source });
      return drawable;
    }
    catch (Exception e)
    {
      ButtonDialog.Builder.dw(e, "Failed to get drawableFromFD %s", new Object[] { source });
      return null;
    }
    finally
    {
      FileUtils.close(input);
    }
  }

  /**
   * Requests a collection, runs pending finalizers, then requests another collection so that
   * objects released by the finalizers can be reclaimed; the runtime may treat these calls as
   * hints only.
   */
  public static void forceClearBitmap()
  {
    System.gc();
    System.runFinalization();
    System.gc();
  }

  /**
   * Returns the Configuration orientation constant of the context's current resources.
   */
  public static int getOrientation(Context context)
  {
    return context.getResources().getConfiguration().orientation;
  }

  /**
   * Draws a rounded rectangle with a 12 px corner radius as a mask, then draws the bitmap over it;
   * the corners end up transparent. The input bitmap is left as is and not recycled.
   */
  public static Bitmap getRoundedCornerBitmap(Bitmap bitmap)
  {
    if (bitmap == null)
      return null;
    Bitmap rounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(rounded);
    Paint paint = new Paint();
    Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    RectF rectF = new RectF(rect);
    paint.setAntiAlias(true);
    // Clears the new canvas to fully transparent, so the pixels outside the mask stay empty.
    canvas.drawARGB(0, 0, 0, 0);
    paint.setColor(-12434878);
    canvas.drawRoundRect(rectF, 12.0F, 12.0F, paint);
    // SRC_IN keeps bitmap pixels only where the rounded rectangle was painted, so only the mask's
    // shape, not its color, reaches the result.
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(bitmap, rect, rect, paint);
    return rounded;
  }

  /**
   * Presentables receive hide(animated). Dialogs are hidden rather than dismissed, and animated is
   * not used for them. Any other object is only logged.
   */
  public static void hide(Object target, boolean animated)
  {
    if (target != null)
    {
      if ((target instanceof Presentable))
        ((Presentable)target).hide(animated);
      else if ((target instanceof Dialog))
        ((Dialog)target).hide();
      else
        ButtonDialog.Builder.dw("Can't hide for unknown view %s", new Object[] { target });
    }
  }

  /**
   * True only after prepareHandler has run on the current thread. If the recorded thread has been
   * collected, the weak reference yields null and the result is false.
   */
  public static boolean isMainThread()
  {
    boolean isMain = false;
    try
    {
      isMain = mainThreadRef != null ? mainThreadRef.get() == Thread.currentThread() : false;
    }
    catch (Exception e)
    {
    }
    return isMain;
  }

  /**
   * Builds a fade-in combined with a slide that starts one view size off the given side and ends
   * in place. Any gravity other than exactly LEFT, RIGHT, TOP or BOTTOM, combined values included,
   * gives the fade alone. The true argument makes the children share the set's interpolator.
   */
  public static AnimationSet makeSlideAnimation(int gravity)
  {
    AnimationSet animationSet = new AnimationSet(true);
    animationSet.addAnimation(new AlphaAnimation(0.0F, 1.0F));
    TranslateAnimation translateAnimation;
    switch (gravity)
    {
    case Gravity.LEFT:
      // Relative to the view itself, the slide starts one full view width off to
      // the left and ends at its own place.
      translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
      break;
    case Gravity.RIGHT:
      translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
      break;
    case Gravity.TOP:
      translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
      break;
    case Gravity.BOTTOM:
      translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
      break;
    default:
      translateAnimation = null;
      break;
    }
    if (translateAnimation != null)
      animationSet.addAnimation(translateAnimation);
    animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
    return animationSet;
  }

  public static void openExternal(Context context, String uri)
  {
    openExternal(context, uri, false);
  }

  /**
   * Launches an ACTION_VIEW intent for the uri and ignores an empty one. Launch failures, such as
   * having no matching activity, are swallowed and shown as a long toast only when showError is
   * true.
   */
  public static void openExternal(Context context, String uri, boolean showError)
  {
    if (!StringUtils.isEmpty(uri))
    {
      try
      {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
      }
      catch (Exception e)
      {
        if (showError)
          toast(context, "Failed to open uri", false);
      }
    }
  }

  public static void post(Runnable runnable)
  {
    if (uiHandler != null)
      uiHandler.post(runnable);
  }

  /**
   * Returns null when no handler is prepared, so callers must check for null before waiting on the
   * future.
   */
  public static Future postCallable(Callable callable)
  {
    Future future = null;
    if (uiHandler != null)
      future = uiHandler.postCallable(callable);
    return future;
  }

  public static void postDelayed(Runnable runnable, long delay)
  {
    if (uiHandler != null)
      uiHandler.postDelayed(runnable, delay);
  }

  /**
   * Creates a new poster and records the calling thread as the main thread and the context weakly;
   * calling it again replaces all three.
   */
  public static void prepareHandler(Context context)
  {
    uiHandler = new UiThreadPoster();
    mainThreadRef = new WeakReference(Thread.currentThread());
    contextRef = new WeakReference(context);
  }

  /**
   * rp density-scales all four values; AbsoluteLayout.LayoutParams takes width, height, x and y in
   * that order.
   */
  public static AbsoluteLayout.LayoutParams rawAbsoluteLayoutParams(Context context, int x, int y, int width, int height)
  {
    return new AbsoluteLayout.LayoutParams(rp(context, width), rp(context, height), rp(context, x), rp(context, y));
  }

  public static PositionedLayout.PositionedLayoutParams rawPPYAbsoluteLayoutParams(Context context, int x, int y, int width, int height)
  {
    return new PositionedLayout.PositionedLayoutParams(rp(context, width), rp(context, height), rp(context, x), rp(context, y));
  }

  /**
   * Ignores a null bitmap and logs any exception from recycle instead of throwing it.
   */
  public static void recycle(Bitmap bitmap)
  {
    if (bitmap != null)
    {
      try
      {
        bitmap.recycle();
      }
      catch (Exception e)
      {
        ButtonDialog.Builder.e("Failed to recycle bitmap: " + e);
      }
    }
  }

  /**
   * A view is detached when its parent is a ViewGroup, and a non-ViewGroup parent is only logged.
   * A dialog is hidden. Other objects are ignored.
   */
  public static void removeFromSuperView(Object target)
  {
    if (target != null)
    {
      if ((target instanceof View))
      {
        View view = (View)target;
        ViewParent parent = view.getParent();
        if (parent != null)
        {
          if ((parent instanceof ViewGroup))
            ((ViewGroup)parent).removeView(view);
          else
            ButtonDialog.Builder.dw("the parent of view %s is not a viewgroup: %s", new Object[] { view, parent });
        }
      }
      else if ((target instanceof Dialog))
      {
        ((Dialog)target).hide();
      }
    }
  }

  /**
   * Uses the application context from SocialManager's singleton instance.
   */
  public static int rp(int value)
  {
    return rp(SocialManager.getInstance().getApplicationContext(), value);
  }

  // Scales a positive value by the display density, rounding to the nearest pixel
  public static int rp(Context context, int value)
  {
    if (context == null)
      return value;
    // Zero and negative values pass through unscaled, so layout constants such as MATCH_PARENT
    // (-1) and WRAP_CONTENT (-2) reach the LayoutParams unchanged.
    if (value > 0)
      value = (int)(context.getResources().getDisplayMetrics().density * value + 0.5F);
    return value;
  }

  /**
   * Alias of rp, using the application context.
   */
  public static int dpToPx(int value)
  {
    return rp(value);
  }

  public static int dpToPx(Context context, int value)
  {
    return rp(context, value);
  }

  /**
   * Forwarded to the poster; this does nothing when no handler is prepared.
   */
  public static void runInHandlerThread(Runnable runnable)
  {
    if (uiHandler != null)
      uiHandler.runInHandlerThread(runnable);
  }

  /**
   * Detached views and views inside an AbsoluteLayout get AbsoluteLayout params, and views inside
   * a PositionedLayout get PositionedLayout params. Any other parent is logged and the view is
   * left unchanged, and a target that is not a View is logged.
   */
  public static void setViewFrame(Object target, int x, int y, int width, int height)
  {
    if ((target != null) && ((target instanceof View)))
    {
      View view = (View)target;
      if ((view.getParent() != null) && (!(view.getParent() instanceof AbsoluteLayout)))
      {
        if ((view.getParent() instanceof PositionedLayout))
          view.setLayoutParams(rawPPYAbsoluteLayoutParams(view.getContext(), x, y, width, height));
        else
          ButtonDialog.Builder.dw("Parent %s is not absolutelayout, can't set frame", new Object[] { view.getParent() });
      }
      else
      {
        view.setLayoutParams(rawAbsoluteLayoutParams(view.getContext(), x, y, width, height));
      }
    }
    else
    {
      ButtonDialog.Builder.dw("%s is not a view object, can't set frame", new Object[] { target });
    }
  }

  /**
   * Has no effect for null targets or targets that are not Views.
   */
  public static void setVisibility(Object target, int visibility)
  {
    if ((target != null) && ((target instanceof View)))
      ((View)target).setVisibility(visibility);
  }

  /**
   * Plain views are added with force false, so a view that already has a parent stays where it is.
   */
  public static void showInView(Object target, ViewGroup parent, boolean animated)
  {
    if (target != null)
    {
      if ((target instanceof Presentable))
        ((Presentable)target).showInView(parent, animated);
      else if ((target instanceof Dialog))
        ((Dialog)target).show();
      else if ((target instanceof View))
        addView(parent, (View)target, false);
      else
        ButtonDialog.Builder.dw("Can't showInView for unknown view %s", new Object[] { target });
    }
  }

  /**
   * Falls back to the application context when context is null. The counter is incremented only
   * after toast.show returns, so a failed attempt lets a later call try again.
   */
  public static void showMenuTip(Context context)
  {
    if (menuTipCount <= 0)
    {
      try
      {
        if (context == null)
          context = SocialManager.getInstance().getApplicationContext();
        if (context != null)
        {
          IconTextArrowView tipView = new IconTextArrowView(context, new ImageView(context));
          tipView.getImageView().setImageDrawable(ResourceHelper.drawable("toast_image"));
          tipView.getTextView().setText("Press Menu to find more!");
          // The accessory view takes no space.
          tipView.getAccessoryView().setVisibility(View.GONE);
          Toast toast = new Toast(context);
          toast.setDuration(Toast.LENGTH_LONG);
          toast.setView(tipView);
          toast.show();
          menuTipCount++;
        }
      }
      catch (Exception e)
      {
        ButtonDialog.Builder.dw(e, "Failed to show menu tip", new Object[0]);
      }
    }
  }

  /**
   * Matches only the exact lowercase names; null, other casing or unknown names give
   * defaultGravity.
   */
  public static int toGravity(String name, int defaultGravity)
  {
    if ("bottom".equals(name))
      return Gravity.BOTTOM;
    if ("left".equals(name))
      return Gravity.LEFT;
    if ("right".equals(name))
      return Gravity.RIGHT;
    if ("top".equals(name))
      return Gravity.TOP;
    return defaultGravity;
  }

  /**
   * Falls back to the context stored by prepareHandler when context is null; if that is also
   * unavailable, nothing is shown.
   */
  public static void toast(Context context, CharSequence text, boolean shortDuration)
  {
    if ((context == null) && (contextRef != null))
      context = (Context)contextRef.get();
    if (context != null)
      Toast.makeText(context, text, shortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
  }

  /**
   * Shows the given view as the toast's content; a null view is ignored.
   */
  public static void toast(View view, boolean shortDuration)
  {
    if (view != null)
    {
      Toast toast = new Toast(view.getContext());
      toast.setView(view);
      toast.setDuration(shortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
      toast.show();
    }
  }

  /**
   * Always uses the context stored by prepareHandler.
   */
  public static void toast(CharSequence text, boolean shortDuration)
  {
    toast(null, text, shortDuration);
  }
}
