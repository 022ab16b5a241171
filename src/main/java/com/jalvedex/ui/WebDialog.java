/*
 * Shows a web view controller built from the "webdialog" layout, with a close button, and tears
 * the controller down on dismiss. Construction order matters: the controller receives this dialog,
 * and the Activity when the context is one, before it opens its initial URL.
 */
package com.jalvedex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.RelativeLayout;

public final class WebDialog extends ButtonDialog implements DialogInterface.OnClickListener {
    private WebDialogController controller;

    public WebDialog(Context context) {
        super(context);
        RelativeLayout root = (RelativeLayout) ResourceHelper.layout(context, "webdialog");
        setView(root);
        controller = onPrepareViewController(root);
        controller.setDialog(this);
        if (context instanceof Activity) {
            controller.setActivityContext((Activity) context);
        }
        onPrepareButtons();
        controller.openInitUrlIfPossible();
    }

    @Override
    public final void dismiss() {
        // The null check and the reset below let a second dismiss skip disposal.
        if (controller != null) {
            UiHelper.removeFromSuperView(controller.getMainView());
            controller.dispose();
        }
        controller = null;
        super.dismiss();
        // Web views go back to the shared pool only after the dialog itself is dismissed.
        WebViewPool.getInstance().freeWebViews();
    }

    public final WebDialogController getController() {
        return controller;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }

    protected final void onPrepareButtons() {
        setButton(BUTTON_POSITIVE, ResourceHelper.string("close"), this);
    }

    protected final WebDialogController onPrepareViewController(RelativeLayout root) {
        return new WebDialogController(root, null, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }
}
