/*
 * Shows a button for a list of actions and reports the chosen one to a delegate. With no actions
 * the button is hidden. With one action it shows that action's label and icon, and a click fires
 * it at once. With several it shows the combined label and drawable, and a click opens a list
 * dialog whose picked row fires the matching action. Every call that changes the list or the
 * combined look calls refreshSelf, so the view follows the list. The delegate is held weakly, so
 * the caller must keep it reachable to get callbacks.
 */
package com.jalvedex.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ActionButton extends Button implements View.OnClickListener,
        DialogInterface.OnClickListener {
    public static interface ActionDelegate {
        public void onActionSelected(ActionButton button, Action action);
    }

    public static final class Action {
        public int id;
        public String label;
        public Drawable icon;

        public Action() {
            super();
        }

        public Action(int id, Drawable icon, String label) {
            super();
            this.id = id;
            this.icon = icon;
            this.label = label;
        }
    }

    /**
     * Raw list of Action objects in the order they were added; this order is also the row order of
     * the dialog.
     */
    private ArrayList actions = new ArrayList(4);

    private String combinedLabel = "Actions";
    private Drawable combinedDrawable = null;

    /**
     * Weak reference to the delegate; it stays null until setActionDelegate is called, and
     * getActionDelegate returns null until then.
     */
    private WeakReference delegateRef;
    public Object tag;

    public ActionButton(Context context) {
        super(context, null, android.R.attr.buttonStyleSmall);

        setOnClickListener(this);
        refreshSelf();
    }

    /**
     * Drops the selection silently when no delegate is set or the delegate has been collected.
     */
    private void fireAction(Action action) {
        final ActionDelegate delegate = getActionDelegate();
        if (delegate != null) {
            delegate.onActionSelected(this, action);
        }
    }

    // A single action is shown directly; several are combined behind one label
    private void refreshSelf() {
        if (actions.isEmpty()) {
            setVisibility(View.GONE);
        } else {
            if (actions.size() == 1) {
                final Action action = (Action) actions.get(0);
                setText(action.label);
                setCompoundDrawablesWithIntrinsicBounds(action.icon, null, null, null);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(combinedDrawable, null, null, null);
                setText(combinedLabel);
            }
            setVisibility(View.VISIBLE);
        }
    }

    public final void addAction(Action action) {
        actions.add(action);
        refreshSelf();
    }

    public final void clearActions() {
        actions.clear();
        refreshSelf();
    }

    public final ActionDelegate getActionDelegate() {
        return delegateRef == null ? null : ((ActionDelegate) delegateRef.get());
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the row index; the rows were built from actions in list order, so it picks the
        // same Action that row showed.
        fireAction((Action) actions.get(which));
    }

    @Override
    public final void onClick(View view) {
        if (actions.size() > 1) {
            final CharSequence[] titles = new CharSequence[actions.size()];
            for (int i = 0; i < actions.size(); i++) {
                titles[i] = ((Action) actions.get(i)).label;
            }

            final ButtonDialog dialog = new ButtonDialog.Builder(getContext()).setItems(titles, this)
                    .create();
            dialog.show();
        } else if (actions.size() == 1) {
            fireAction((Action) actions.get(0));
        }
    }

    public final void setActionDelegate(ActionDelegate delegate) {
        this.delegateRef = new WeakReference(delegate);
    }

    public final void setCombinedDrawable(Drawable combinedDrawable) {
        this.combinedDrawable = combinedDrawable;
        refreshSelf();
    }

    public final void setCombinedLabel(String combinedLabel) {
        this.combinedLabel = combinedLabel;
        refreshSelf();
    }
}
