/*
 * Builds a modal dialog entirely in code: a title row with an icon and text, a scrolling message
 * area that a list can replace, a slot for a caller-supplied view, and up to three buttons.
 * Builder collects settings, and create() copies them onto a new ButtonDialog in a fixed order.
 * The constructor builds every view, gives each an ID, and looks the views back up by name into
 * fields that the setters then write to. show() decides from the current texts, list and custom
 * view which sections and buttons are visible before the window appears. Builder also holds static
 * logging helpers, which the dialog uses to report views it can't find.
 */
package com.jalvedex.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The dialog registers itself as the click listener of all three buttons, and onClick routes each
 * click to the listener stored for that button.
 */
public class ButtonDialog extends Dialog implements android.content.DialogInterface, View.OnClickListener {
    /**
     * Setters only record values and return this for chaining; nothing reaches a dialog until
     * create() runs.
     */
    public static class Builder {
        private View customView;
        private DialogInterface.OnClickListener itemListener;
        private ListAdapter adapter;
        private AdapterView.OnItemSelectedListener itemSelectedListener;
        private CharSequence title;
        private CharSequence message;
        /**
         * Zero means no resource icon; create() skips setIcon(int) in that case.
         */
        private int iconResId;
        private Drawable iconDrawable;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private CharSequence neutralText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener neutralListener;
        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnKeyListener keyListener;
        private CharSequence[] items;
        /**
         * Set to true by the public constructor, so dialogs can be cancelled unless
         * setCancelable(false) is called.
         */
        private boolean cancelable;
        private Context context;

        /**
         * Leaves context unset and cancelable false, unlike the public constructor.
         */
        private Builder() {}

        public Builder(Context context) {
            cancelable = true;
            this.context = context;
        }

        // Logging helpers; only warnings and errors are written out.
        public static void assertTrue(boolean condition) {}

        /**
         * The d, dw, i and v overloads have empty bodies, so these levels write nothing.
         */
        public static void d(String format, Object... args) {}

        public static void d(Throwable tr, String format, Object... args) {}

        public static void dw(String format, Object... args) {}

        public static void dw(Throwable tr, String format, Object... args) {}

        /**
         * Passes a null throwable, so log() appends no stack trace.
         */
        public static void e(String format, Object... args) {
            e(null, format, args);
        }

        /**
         * Formats only when arguments are present, so a message holding a literal % with no args
         * is written unchanged.
         */
        public static void e(Throwable tr, String format, Object... args) {
            // Any exception from formatting or writing is caught here and reported as a plain
            // error line, so a bad format string never escapes to the caller.
            try {
                if (args != null && args.length != 0) {
                    log(Log.ERROR, StringUtils.format(format, args), tr);
                } else {
                    log(Log.ERROR, format, tr);
                }
            } catch (Exception ex) {
                Log.e("PPYSocial", "Failed to e: " + ex.getMessage());
            }
        }

        public static void i(String format, Object... args) {}

        public static void i(Throwable tr, String format, Object... args) {}

        /**
         * Common sink for e() and w(); the priority is a Log level constant such as Log.ERROR or
         * Log.WARN.
         */
        public static void log(int priority, String message, Throwable tr) {
            try {
                // Log.getStackTraceString returns nothing for a null throwable, so the message is
                // written alone.
                Log.println(priority, "PPYSocial", message + Log.getStackTraceString(tr));
            } catch (Exception ex) {
                Log.e("PPYSocial", "Failed to log: " + ex.getMessage());
            }
        }

        public static void v(String format, Object... args) {}

        public static void v(Throwable tr, String format, Object... args) {}

        /**
         * Like e(String, Object...), this delegates with a null throwable.
         */
        public static void w(String format, Object... args) {
            w(null, format, args);
        }

        /**
         * Writes at Log.WARN; otherwise this mirrors e().
         */
        public static void w(Throwable tr, String format, Object... args) {
            try {
                if (args != null && args.length != 0) {
                    log(Log.WARN, StringUtils.format(format, args), tr);
                } else {
                    log(Log.WARN, format, tr);
                }
            } catch (Exception ex) {
                Log.e("PPYSocial", "Failed to w: " + ex.getMessage());
            }
        }

        /**
         * Goes to dw(), whose body is empty, so debugWarn writes nothing.
         */
        public static void debugWarn(String format, Object... args) {
            dw(format, args);
        }

        public static void debugWarn(Throwable tr, String format, Object... args) {
            dw(tr, format, args);
        }

        /**
         * error() and warn() are longer-named aliases for e() and w().
         */
        public static void error(String format, Object... args) {
            e(format, args);
        }

        public static void error(Throwable tr, String format, Object... args) {
            e(tr, format, args);
        }

        public static void warn(String format, Object... args) {
            w(format, args);
        }

        /**
         * Writes a fixed message straight to Log at WARN, without the formatting path.
         */
        public static void warnIncomplete() {
            Log.println(Log.WARN, "PPYSocial", "incomplete implementation");
        }

        /**
         * Each call builds a fresh dialog from the current builder fields, so one builder can
         * produce several dialogs.
         */
        public final ButtonDialog create() {
            ButtonDialog dialog = new ButtonDialog(context);
            // Writes the view directly instead of calling setTitle, so the Dialog's own window
            // title is left unchanged.
            dialog.titleView.setText(title);
            // Both icons may be set. The drawable is applied second and wins: with iconResId 5 and
            // a drawable, the view ends up showing the drawable.
            if (iconResId != 0)
                dialog.setIcon(iconResId);
            if (iconDrawable != null)
                dialog.setIcon(iconDrawable);
            // Passing a null view clears the custom slot, and show() then falls back to the
            // message or list area.
            dialog.setView(customView);
            dialog.setMessage(message);
            if (positiveText != "") {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
            } else {
                dialog.positiveButton.setVisibility(View.GONE);
            }
            if (negativeText != "") {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
            } else {
                dialog.negativeButton.setVisibility(View.GONE);
            }
            if (neutralText != "") {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralText, neutralListener);
            } else {
                dialog.neutralButton.setVisibility(View.GONE);
            }
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(cancelListener);
            // Only installed when one was given, so an unset builder leaves the dialog's existing
            // key handling alone.
            if (keyListener != null) {
                dialog.setOnKeyListener(keyListener);
            }
            // An explicit adapter takes precedence over items. The built adapter is stored back
            // into the builder field, so a later create() reuses it.
            if (adapter == null && items != null) {
                adapter = new ArrayAdapter<CharSequence>(context,
                        android.R.layout.select_dialog_item, android.R.id.text1,
                        items);
            }
            // Swaps the message area for a ListView. With neither an adapter nor items, no list is
            // created and getListView() returns null.
            if (adapter != null) {
                dialog.initListView(adapter, itemListener, itemSelectedListener);
            }
            return dialog;
        }

        /**
         * Shares itemListener with setItems; whichever is called last decides the click callback.
         */
        public final Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener itemListener) {
            this.adapter = adapter;
            this.itemListener = itemListener;
            return this;
        }

        public final Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public final Builder setIcon(int resId) {
            iconResId = resId;
            return this;
        }

        public final Builder setIcon(Drawable icon) {
            this.iconDrawable = icon;
            return this;
        }

        /**
         * Reads the array through the builder's context at call time, not at create().
         */
        public final Builder setItems(int resId, DialogInterface.OnClickListener listener) {
            items = context.getResources().getTextArray(resId);
            this.itemListener = listener;
            return this;
        }

        public final Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.itemListener = listener;
            return this;
        }

        /**
         * The resource overloads resolve text immediately through context.getText.
         */
        public final Builder setMessage(int resId) {
            this.message = context.getText(resId);
            return this;
        }

        public final Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public final Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            this.negativeText = context.getText(resId);
            this.negativeListener = listener;
            return this;
        }

        public final Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public final Builder setNeutralButton(int resId, DialogInterface.OnClickListener listener) {
            this.neutralText = context.getText(resId);
            this.neutralListener = listener;
            return this;
        }

        public final Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.neutralText = text;
            this.neutralListener = listener;
            return this;
        }

        public final Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            this.cancelListener = onCancelListener;
            return this;
        }

        public final Builder setOnItemSelectedListener(AdapterView.OnItemSelectedListener itemSelectedListener) {
            this.itemSelectedListener = itemSelectedListener;
            return this;
        }

        public final Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            this.keyListener = onKeyListener;
            return this;
        }

        public final Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            this.positiveText = context.getText(resId);
            this.positiveListener = listener;
            return this;
        }

        public final Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public final Builder setTitle(int resId) {
            this.title = context.getText(resId);
            return this;
        }

        public final Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public final Builder setView(View view) {
            this.customView = view;
            return this;
        }

        /**
         * Convenience for create() followed by the dialog's own show(), which runs
         * updateVisibility first.
         */
        public final ButtonDialog show() {
            ButtonDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }

    private ImageView iconView;
    private LinearLayout titleLayout;
    /**
     * titleView and the three buttons are not private, and Builder.create reaches them directly.
     */
    TextView titleView;
    private LinearLayout contentLayout;
    private ScrollView scrollView;
    private TextView messageView;
    private FrameLayout customContent;
    private LinearLayout buttonLayout;
    Button positiveButton;
    Button negativeButton;
    Button neutralButton;
    /**
     * Filled by setButton, read by onClick; a null listener makes a click only dismiss.
     */
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener neutralListener;
    /**
     * When non-null, show() hides the message/list area and shows only this view.
     */
    private View customView;
    /**
     * Null until initListView runs; updateVisibility treats a non-null list as content worth
     * showing even when the message is empty.
     */
    private ListView listView;
    /**
     * Loaded in the constructor but applied to the window only in show().
     */
    private Drawable backgroundDrawable;

    /**
     * Builds the whole view tree by hand and then resolves the fields from it. Each ID passed to
     * ResourceHelper.myId here is looked up later under the same name.
     */
    public ButtonDialog(Context context) {
        super(context);
        // Must come before setContentView, because window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        backgroundDrawable = ResourceHelper.drawable("dialog_bg");

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Keeps the dialog at least 290 dp wide even when the title, message and buttons are
        // short.
        root.setMinimumWidth(UiHelper.dpToPx(context, 290));
        root.setLayoutParams(lp);

        // title layout
        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setId(ResourceHelper.myId("dialog_title_content", true));
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setMinimumHeight(UiHelper.dpToPx(32));
        titleLayout.setBackgroundDrawable(ResourceHelper.drawable("dialog_title_bg"));
        // add icon
        ImageView icon = new ImageView(context);
        icon.setId(ResourceHelper.myId("dialog_icon", true));
        icon.setImageDrawable(ResourceHelper.drawable("alert_icon_check"));
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        iconParams.leftMargin = UiHelper.dpToPx(5);
        titleLayout.addView(icon, iconParams);
        // add title
        TextView dialogTitle = new TextView(context);
        dialogTitle.setId(ResourceHelper.myId("dialog_title", true));
        dialogTitle.setMinHeight(UiHelper.dpToPx(32));
        dialogTitle.setTextColor(Color.BLACK);
        dialogTitle.setTypeface(Typeface.DEFAULT_BOLD);
        dialogTitle.setTextSize(18f);
        LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the title text take all width left after the icon.
        titleTextParams.weight = 1;
        titleTextParams.leftMargin = UiHelper.dpToPx(5);
        titleLayout.addView(dialogTitle, titleTextParams);
        // add layout to root
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        root.addView(titleLayout, titleParams);

        // content layout
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setId(ResourceHelper.myId("dialog_content", true));
        // add scroll view
        ScrollView scrollView = new ScrollView(context);
        scrollView.setId(ResourceHelper.myId("dialog_scroll", true));
        // Padding is in dp, converted per call: left 14, top 2, right 10, bottom 12.
        scrollView.setPadding(UiHelper.dpToPx(14), UiHelper.dpToPx(2), UiHelper.dpToPx(10), UiHelper.dpToPx(12));
        contentLayout.addView(scrollView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        // add message
        TextView messageView = new TextView(context);
        messageView.setId(ResourceHelper.myId("dialog_message", true));
        messageView.setMinimumHeight(UiHelper.dpToPx(60));
        messageView.setTextSize(20);
        messageView.setTextColor(Color.BLACK);
        messageView.setGravity(Gravity.CENTER_VERTICAL);
        scrollView.addView(messageView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));

        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // The content and custom sections both have weight 1. Since show() hides at least one of
        // them, the visible section gets the spare height.
        contentParams.weight = 1;
        root.addView(contentLayout, contentParams);

        // custom layout
        FrameLayout customLayout = new FrameLayout(context);
        customLayout.setId(ResourceHelper.myId("dialog_custom_content", true));
        LinearLayout.LayoutParams customLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        customLayoutParams.weight = 1;
        root.addView(customLayout, customLayoutParams);

        // button layout
        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setId(ResourceHelper.myId("dialog_button_content", true));
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        // add button
        LinearLayout.LayoutParams buttonParams;
        // Buttons are added positive, neutral, negative. Each has weight 1, so visible buttons
        // share the row equally and a GONE button gives up its share.
        Button button = newButton(context, "dialog_button_positive");
        buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.weight = 1;
        buttonParams.topMargin = UiHelper.dpToPx(3);
        buttonParams.rightMargin = UiHelper.dpToPx(10);
        buttonLayout.addView(button, buttonParams);
        button = newButton(context, "dialog_button_neutral");
        buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.weight = 1;
        buttonParams.topMargin = UiHelper.dpToPx(3);
        buttonParams.rightMargin = UiHelper.dpToPx(10);
        buttonLayout.addView(button, buttonParams);
        button = newButton(context, "dialog_button_negative");
        buttonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.weight = 1;
        buttonParams.topMargin = UiHelper.dpToPx(3);
        buttonParams.rightMargin = UiHelper.dpToPx(10);
        buttonLayout.addView(button, buttonParams);
        // add layout to root
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.leftMargin = UiHelper.dpToPx(10);
        buttonLayoutParams.rightMargin = UiHelper.dpToPx(15);
        buttonLayoutParams.bottomMargin = UiHelper.dpToPx(5);
        root.addView(buttonLayout, buttonLayoutParams);

        // Content must be attached before findViewByName, which searches the dialog's window for
        // the IDs set above.
        setContentView(root);

        // loading all views
        this.titleLayout = (LinearLayout) findViewByName("dialog_title_content");
        iconView = (ImageView) findViewByName("dialog_icon");
        titleView = (TextView) findViewByName("dialog_title");
        this.contentLayout = (LinearLayout) findViewByName("dialog_content");
        this.messageView = (TextView) findViewByName("dialog_message");
        this.scrollView = (ScrollView) findViewByName("dialog_scroll");
        // Keeps the scroll container from taking focus, which would otherwise pull it away from
        // the buttons.
        this.scrollView.setFocusable(false);
        customContent = (FrameLayout) findViewByName("dialog_custom_content");
        this.buttonLayout = (LinearLayout) findViewByName("dialog_button_content");
        positiveButton = (Button) findViewByName("dialog_button_positive");
        neutralButton = (Button) findViewByName("dialog_button_neutral");
        negativeButton = (Button) findViewByName("dialog_button_negative");

        // set click listener
        positiveButton.setOnClickListener(this);
        neutralButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    /**
     * Returns Object so each caller casts to the type it expects. A lookup that fails logs a
     * warning and yields null, which a later use of that field would dereference.
     */
    private Object findViewByName(String name) {
        Object view = findViewById(ResourceHelper.id(name));
        if (view == null) {
            Builder.w("can't find view with id %s", name);
        }
        return view;
    }

    /**
     * Each button gets the same text style and a state-based background; the name becomes its view
     * ID.
     */
    private static Button newButton(Context context, String name) {
        Button button = new Button(context);
        button.setId(ResourceHelper.myId(name, true));
        button.setTextColor(Color.argb(255, 0, 0, 0));
        button.setTextSize(14);
        button.setTypeface(Typeface.DEFAULT_BOLD);

        // StateListDrawable uses the first entry whose states match, so pressed is checked before
        // focused, and the empty state set must stay last as the fallback.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] { android.R.attr.state_pressed }, ResourceHelper.drawable("alert_button_pressed"));
        drawable.addState(new int[] { android.R.attr.state_focused }, ResourceHelper.drawable("alert_button_selected"));
        drawable.addState(new int[] {}, ResourceHelper.drawable("alert_button"));
        button.setBackgroundDrawable(drawable);
        // Marks the button selected from the start, so its drawable state includes selected.
        button.setSelected(true);
        button.setSingleLine(true);

        return button;
    }

    /**
     * Any value other than the three DialogInterface button constants returns null.
     */
    public Button getButton(int whichButton) {
        switch (whichButton) {
        case BUTTON_POSITIVE:
            return positiveButton;
        case BUTTON_NEGATIVE:
            return negativeButton;
        case BUTTON_NEUTRAL:
            return neutralButton;
        }
        return null;
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Called by Builder.create when an adapter exists. It replaces the message scroll area with a
     * new list, so a message set earlier is no longer displayed.
     */
    void initListView(ListAdapter adapter, final DialogInterface.OnClickListener itemListener,
            AdapterView.OnItemSelectedListener itemSelectedListener) {
        listView = new ListView(getContext());
        listView.setId(ResourceHelper.myId("list_dialog_listview", true));
        listView.setDividerHeight(UiHelper.dpToPx(1));
        listView.setHorizontalScrollBarEnabled(true);
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                0xfffff0b8,
                0xfffff0b8,
                0xfffff0b8
        });
        listView.setDivider(gd);
        // A transparent cache hint keeps the list from painting a solid color behind its rows
        // while scrolling over the dialog background.
        listView.setCacheColorHint(0);
        LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        layoutParams.topMargin = UiHelper.dpToPx(5);
        layoutParams.leftMargin = UiHelper.dpToPx(5);
        layoutParams.rightMargin = UiHelper.dpToPx(5);
        listView.setLayoutParams(layoutParams);
        listView.setAdapter(adapter);
        // A selection listener takes precedence: when one is given, the item click listener is
        // never installed and taps do nothing beyond selection.
        if (itemSelectedListener != null) {
            listView.setOnItemSelectedListener(itemSelectedListener);
        } else if (itemListener != null) {
            final ButtonDialog dialog = this;
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(AdapterView parent, View view, int position, long id) {
                    // Dismisses before the callback, so the callback may safely show another
                    // dialog; position is passed as the which argument.
                    dialog.dismiss();
                    itemListener.onClick(dialog, position);
                }
            });
        }
        // Removing the scroll view first leaves the list as the only child of the content area.
        contentLayout.removeAllViews();
        contentLayout.addView(listView);
    }

    /**
     * Always dismisses, even when the clicked button has no listener.
     */
    @Override
    public void onClick(View v) {
        // Dismissal happens before the listener runs, as it does for list items.
        dismiss();
        if (v == positiveButton) {
            if (positiveListener != null)
                positiveListener.onClick(this, BUTTON_POSITIVE);
        } else if (v == negativeButton) {
            if (negativeListener != null)
                negativeListener.onClick(this, BUTTON_NEGATIVE);
        } else if (v == neutralButton) {
            if (neutralListener != null)
                neutralListener.onClick(this, BUTTON_NEUTRAL);
        }
    }

    /**
     * An unknown btnId changes nothing. For a known one, the text and listener are both replaced,
     * and a null listener clears the old one.
     */
    public void setButton(int btnId, CharSequence text,
            DialogInterface.OnClickListener listener) {
        Button button = getButton(btnId);
        if (button != null) {
            button.setText(text);
            switch (btnId) {
            case BUTTON_POSITIVE:
                this.positiveListener = listener;
                break;
            case BUTTON_NEGATIVE:
                this.negativeListener = listener;
                break;
            case BUTTON_NEUTRAL:
                this.neutralListener = listener;
                break;
            }
        }
    }

    /**
     * Both overloads write to the icon view created in the constructor, replacing its default
     * image.
     */
    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    /**
     * Updates both the Dialog's own title and the visible text, since the system title bar is
     * turned off.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        titleView.setText(title);
    }

    /**
     * Replaces the title row's background that the constructor set.
     */
    public void setTitleBgRes(int resId) {
        titleLayout.setBackgroundResource(resId);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * Removes any earlier custom view first, so at most one is ever attached.
     */
    public void setView(View view) {
        customView = view;
        customContent.removeAllViews();
        if (customView != null) {
            customContent.addView(customView);
        }
    }

    /**
     * Visibility is worked out from the state at the moment of showing, so texts or views changed
     * after create() are reflected.
     */
    @Override
    public void show() {
        // Must run before super.show() so the first layout already has the right sections hidden.
        updateVisibility();
        super.show();
        Window window = getWindow();
        if (window != null) {
            // Applied after showing, when the window is in use, and skipped if there is no window.
            window.setBackgroundDrawable(backgroundDrawable);
        }
    }

    /**
     * Chooses one of three content states: custom view, message/list area, or neither.
     */
    void updateVisibility() {
        if (customView != null) {
            customContent.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            customContent.setVisibility(View.GONE);
            // With no custom view, an empty message and no list, the content area is hidden and
            // only the title and buttons remain.
            if (StringUtils.isEmpty(messageView.getText().toString()) && listView == null) {
                contentLayout.setVisibility(View.GONE);
            } else {
                contentLayout.setVisibility(View.VISIBLE);
            }
        }
        // If all three button texts are empty, the whole row is hidden. Otherwise each button is
        // shown only when it has text: with texts "OK", "" and "" only the positive button is
        // visible and takes the full row width.
        if (StringUtils.isEmpty(positiveButton.getText().toString()) &&
                StringUtils.isEmpty(neutralButton.getText().toString()) &&
                StringUtils.isEmpty(negativeButton.getText().toString())) {
            buttonLayout.setVisibility(View.GONE);
        } else {
            buttonLayout.setVisibility(View.VISIBLE);
            positiveButton.setVisibility(
                    (StringUtils.isEmpty(positiveButton.getText().toString())) ? View.GONE : View.VISIBLE);
            negativeButton.setVisibility(
                    (StringUtils.isEmpty(negativeButton.getText().toString())) ? View.GONE : View.VISIBLE);
            neutralButton.setVisibility(
                    (StringUtils.isEmpty(neutralButton.getText().toString())) ? View.GONE : View.VISIBLE);
        }
    }

}
