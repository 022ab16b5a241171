/*
 * Base screen that registers itself with ActivityTracker under its class and starts the session
 * timeout task on create, and undoes both in finish and again in onDestroy. onCreate shows the
 * shared title layout and fills its title text from title(), or from toptitle() when title() is
 * null. It then puts the subclass's myLayout() view into the title container.
 */
package com.jalvedex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

public abstract class BaseActivity extends Activity {
    /**
     * Looks up a view by resource name; on a miss it logs an error but still returns null.
     */
    public Object findViewById(String name) {
        View view = findViewById(ResourceHelper.id(name));
        if (view == null) {
            ButtonDialog.Builder.error("Failed to find view by id: %s", name);
        }
        return view;
    }

    @Override
    public void finish() {
        ActivityTracker.removeActivity(getClass());
        Session.getInstance().cancelTimeoutTask();
        super.finish();
    }

    protected abstract View myLayout();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityTracker.putActivity(getClass(), this);
        Session.getInstance().startTimeoutTask();

        if (!WebBridge.isNetworkAvailable(this)) {
            UiHelper.toast(
                    this,
                    "The internet connection is not available", false);
        }
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(ResourceHelper.layout(this, "title"));
        String titleLabel = title();
        if (titleLabel == null) {
            titleLabel = toptitle();
        }
        ((TextView) findViewById(ResourceHelper.id("title_text"))).setText(titleLabel);
        UiHelper.addView((ViewGroup) findViewById(ResourceHelper.id("title")), myLayout());
        UiHelper.showMenuTip(this);
    }

    @Override
    protected void onDestroy() {
        Session.getInstance().cancelTimeoutTask();

        ActivityTracker.removeActivity(getClass());
        super.onDestroy();
    }

    public void setPapayaTitle(String title) {
        final TextView textView = (TextView) findViewById(ResourceHelper.id("title_text"));
        if (textView != null) {
            textView.setText(title);
        }
    }

    protected String title() {
        return null;
    }

    protected String toptitle() {
        // Shows the session nickname, or the not-logged-in string when there is none.
        if (Session.getInstance().getNickname() != null) {
            return Session.getInstance().getNickname();
        } else {
            return ResourceHelper.string("base_title_notlogin");
        }
    }
}
