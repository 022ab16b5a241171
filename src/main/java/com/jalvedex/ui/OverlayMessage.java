/*
 * Shows a short message as a floating toast-type window added straight to the WindowManager, and
 * removes it after a timeout or on a tap. The static helpers build a plain or titled message view,
 * apply gravity, opacity and timeout, then call show. show adds the view and schedules a HideTask,
 * onAttachedToWindow then reapplies layout params and starts a slide-in animation, and hide
 * cancels the task and removes the view. A tap first hides the overlay and then runs the optional
 * caller listener.
 */
package com.jalvedex.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;

final public class OverlayMessage extends FrameLayout implements View.OnClickListener {
  private WindowManager windowManager;
  /**
   * Delay in milliseconds, 5000 by default, passed to UiHelper.postDelayed before the overlay
   * hides itself.
   */
  private int hideTimeout = 5 * 1000;
  private int gravity = Gravity.TOP;
  /**
   * Window opacity as a fraction from 0 to 1; the static helpers set it from a percentage.
   */
  private float alpha = 0.95f;
  private HideTask hideTask;
  private View contentView;
  private View.OnClickListener clickListener;

  /**
   * time is the hide delay, gravity a Gravity value and alpha a percentage. Without an application
   * context nothing is shown, and any exception is logged rather than thrown.
   */
  public static void showMessage(final String iconURL, final String messageString,
      final String action, final int time, final int gravity, final int alpha) {
    try {
      final Context context = SocialManager.getInstance().getApplicationContext();
      if (context != null) {
        WebImageView imageView = new WebImageView(context);
        final IconTextArrowView messageView = new IconTextArrowView(context, imageView);
        imageView.setImageUrl(iconURL);
        messageView.getTextView().setText(messageString);
        OverlayMessage overlay = new OverlayMessage(context, messageView);

        overlay.setGravity(gravity);
        // Percentage scaled to a fraction: alpha 80 gives 0.8f. The 100.0f divisor matters, since
        // integer division would give 0 for every value below 100.
        overlay.alpha = alpha / 100.0f;
        overlay.setHideTimeout(time);

        // The accessory view is shown only when there is a URL action to open on tap.
        if (!StringUtils.isEmpty(action)) {
          messageView.getAccessoryView().setVisibility(View.VISIBLE);
          overlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              SocialManager.getInstance().showURL(context, action);
            }
          });
        } else {
          messageView.getAccessoryView().setVisibility(View.GONE);
        }

        overlay.show(null);
      }
    } catch (Exception e) {
      ButtonDialog.Builder.debugWarn(e, "Failed to show message");
    }
  }

  public static void showTitleMessage(String title, final String iconURL,
      final String messageString, final String action, final int time, final int gravity,
      final int alpha) {
    try {
      final Context context = SocialManager.getInstance().getApplicationContext();
      if (context != null) {
        WebImageView imageView = new WebImageView(context);
        final MessageCardView messageView = new MessageCardView(context, imageView);
        // A null or empty title falls back to the app name.
        messageView.getTitleView().setText(StringUtils.isEmpty(title) ? SocialManager.getInstance().appName : title);
        imageView.setImageUrl(iconURL);
        messageView.getTextView().setText(messageString);

        OverlayMessage overlay = new OverlayMessage(context, messageView);
        overlay.setGravity(gravity);
        overlay.alpha = alpha / 100.0f;
        overlay.setHideTimeout(time);

        if (!StringUtils.isEmpty(action)) {
          messageView.getAccessoryView().setVisibility(View.VISIBLE);
          overlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              SocialManager.getInstance().showURL(context, action);
            }
          });
        } else {
          messageView.getAccessoryView().setVisibility(View.GONE);
        }

        overlay.show(null);
      }
    } catch (Exception e) {
      ButtonDialog.Builder.debugWarn(e, "Failed to show titleMessage");
    }
  }

  /**
   * The content view is wrapped in this frame. The frame registers itself through
   * super.setOnClickListener, because the override below only stores the caller's listener.
   */
  public OverlayMessage(Context context, View view) {
    super(context);
    try {
      windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    } catch (Exception ignored) {
      ButtonDialog.Builder.debugWarn("Failed to get WindowManager");
    }
    contentView = view;
    addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT));
    super.setOnClickListener(this);
  }

  public int getGravity() {
    return gravity;
  }

  public int getHideTimeout() {
    return hideTimeout;
  }

  /**
   * Cancels any pending auto-hide so the timer does not fire again after a manual hide. removeView
   * is only tried while the view is attached, that is, while getParent is non-null.
   */
  public void hide() {
    CancellableTask.cancelTask(hideTask);
    try {
      if (windowManager != null && getParent() != null) {
        windowManager.removeView(this);
      }
    } catch (Exception e) {
      ButtonDialog.Builder.debugWarn(e, "Failed to hide overlay");
    }
  }

  /**
   * Runs after addView and reapplies the layout params with not-focusable and not-touch-modal
   * flags, so the overlay takes no focus and touches outside it reach the windows behind. It then
   * plays a 667 ms slide-in built from the gravity.
   */
  @Override
  protected void onAttachedToWindow() {
    try {
      super.onAttachedToWindow();
      if (contentView != null && windowManager != null) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = gravity;
        params.windowAnimations = android.R.style.Animation_Toast;
        params.verticalMargin = 0.08f;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                       WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.alpha = alpha;
        windowManager.updateViewLayout(this, params);

        Animation inAnimation = UiHelper.makeSlideAnimation(gravity);
        inAnimation.setDuration(667);
        setLayoutAnimation(new LayoutAnimationController(inAnimation));
        startLayoutAnimation();
      }
    } catch (Exception e) {
      ButtonDialog.Builder.debugWarn(e, "Failed to onAttachedToWindow");
    }
  }

  @Override
  public void onClick(View view) {
    try {
      hide();
      if (clickListener != null) {
        clickListener.onClick(this);
      }
    } catch (Exception e) {
      ButtonDialog.Builder.debugWarn(e, "Failed to onClick");
    }
  }

  public void setGravity(int gravity) {
    this.gravity = gravity;
  }

  public void setHideTimeout(int hideTimeout) {
    this.hideTimeout = hideTimeout;
  }

  /**
   * Does not replace the view's own listener, which stays this frame as set in the constructor.
   * onClick hides the overlay first and then forwards the click to the listener stored here.
   */
  @Override
  public void setOnClickListener(OnClickListener listener) {
    clickListener = listener;
  }

  public void show() {
    show(null);
  }

  /**
   * On an attached overlay this first removes the view, then re-adds it and restarts the timer. A
   * non-null context replaces the window manager obtained in the constructor.
   */
  public void show(Context context) {
    try {
      if (getParent() != null) {
        windowManager.removeView(this);
      }
    } catch (Exception e1) {
      ButtonDialog.Builder.debugWarn(e1, "Failed to removeView in show");
    }
    if (context != null) {
      try {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      } catch (Exception e) {
        ButtonDialog.Builder.debugWarn("Failed to get WindowManager from context parameter");
      }
    }
    try {
      if (windowManager != null) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.verticalMargin = 0.08f;
        params.alpha = alpha;
        params.gravity = gravity;
        params.windowAnimations = android.R.style.Animation_Toast;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        windowManager.addView(this, params);
      } else {
        ButtonDialog.Builder.debugWarn("wm is null");
      }
    } catch (Exception e) {
      ButtonDialog.Builder.debugWarn(e, "Failed to showInContext");
    }
    // The old task is cancelled before a new one is posted, otherwise an earlier timer could hide
    // a re-shown overlay too soon.
    CancellableTask.cancelTask(hideTask);
    hideTask = new HideTask();
    UiHelper.postDelayed(hideTask, hideTimeout);
  }

  /**
   * When the delay posted by show elapses, calls hide on the overlay that created it, which is
   * held explicitly in owner.
   */
  final class HideTask extends CancellableTask {
    private OverlayMessage owner;

    HideTask() {
      owner = OverlayMessage.this;
    }

    @Override
    protected final void runTask() {
      owner.hide();
    }
  }
}
