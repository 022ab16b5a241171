/*
 * Shows a short text over an activity as a non-focusable, non-touchable toast-type window added
 * straight to the window manager, and removes it after a delay. show builds the layout once,
 * re-adds it with fresh parameters and starts a HideTask; cancelHideTask flags any older task so
 * its delayed run does nothing, and cancel detaches the view. The class also carries a static
 * helper that adds menu items.
 */
package com.jalvedex.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class OverlayToast {
    private TextView textView;
    private LinearLayout layout;
    private int duration;
    private HideTask hideTask;
    private String text;
    /**
     * Held weakly; show does nothing once the activity has been collected.
     */
    private WeakReference activityRef;
    private int gravity;

    public OverlayToast() {
    }

    public OverlayToast(Activity activity, String text, int duration) {
        this.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        this.activityRef = new WeakReference(activity);
        this.text = text;
        this.duration = duration;
    }

    /**
     * Adds the Home (0), Location (1) or Chat (2) item with its icon; any other id logs a warning
     * and returns null.
     */
    public static MenuItem addMenu(Menu menu, int menuId) {
        MenuItem menuItem = null;
        switch (menuId) {
        case 1: // LocationActivity
            menuItem = menu.add(0, 1, 0, "Location");
            menuItem.setIcon(ResourceHelper.drawable("menu_location"));
            break;
        case 2: // ChatActivity
            menuItem = menu.add(0, 2, 0, "Chat");
            menuItem.setIcon(ResourceHelper.drawable("menu_chat"));
            break;
        case 0:
            menuItem = menu.add(0, 0, 0, "Home");
            menuItem.setIcon(ResourceHelper.drawable("menu_home"));
            break;
        default:
            ButtonDialog.Builder.w("unknown menu item id: " + menuId);
            break;
        }
        return menuItem;
    }

    /**
     * The view is removed only while attached; its context is the activity that show built it
     * with.
     */
    public final void cancel() {
        cancelHideTask();
        if ((this.layout != null) && (this.layout.getParent() != null)) {
            Activity activity = (Activity)this.layout.getContext();
            WindowManager manager = activity.getWindowManager();
            manager.removeView(this.layout);
        }
        this.layout = null;
        this.textView = null;
    }

    /**
     * Only flags the task: the delayed post stays queued and its run returns early.
     */
    final void cancelHideTask() {
        if (this.hideTask != null) {
            this.hideTask.cancelled = true;
            this.hideTask = null;
        }
    }

    public final void setText(String text) {
        this.text = text;
        if (this.textView != null) {
            this.textView.setText(text);
        }
    }

    public final void show() {
        Activity activity = (Activity)this.activityRef.get();
        if (activity != null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            params.format = PixelFormat.TRANSLUCENT;
            params.windowAnimations = 17432576;
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
            params.gravity = this.gravity;
            // A fill gravity on either axis gives that axis weight 1, so the window stretches
            // across it.
            if ((this.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
                params.horizontalWeight = 1.0F;
            }
            if ((this.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
                params.verticalWeight = 1.0F;
            }
            // A 64 dp offset from the gravity edge, for example above the bottom with the default
            // gravity.
            params.y = UiHelper.dpToPx(64);
            // Built once and reused by later calls to show.
            if (this.layout == null) {
                this.layout = new LinearLayout(activity);
                this.layout.setOrientation(LinearLayout.HORIZONTAL);
                this.layout.setBackgroundResource(17301567);
                this.textView = new TextView(activity, null, 16973896);
                this.textView.setShadowLayer(2.75F, 0.0F, 0.0F, Color.argb(187, 0, 0, 0));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                this.layout.addView(this.textView, layoutParams);
            }
            this.textView.setText(this.text);
            WindowManager manager = activity.getWindowManager();
            // A view can be attached to a window manager only once, so a toast already showing is
            // removed before being re-added with the new parameters.
            if (this.layout.getParent() != null) {
                manager.removeView(this.layout);
            }
            manager.addView(this.layout, params);
            startHideTask();
        }
    }

    final void startHideTask() {
        cancelHideTask();
        // A duration of zero or less keeps the toast until cancel is called; otherwise it is the
        // delay passed to UiHelper.postDelayed.
        if (this.duration > 0) {
            this.hideTask = new HideTask();
            UiHelper.postDelayed(this.hideTask, this.duration);
        }
    }

    final class HideTask implements Runnable {
        boolean cancelled = false;

        private HideTask() {
        }

        @Override
        public final void run() {
            if (!this.cancelled) {
                OverlayToast.this.cancel();
            }
        }
    }
}
