package com.jalvedex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.RelativeLayout;

public final class WebDialog extends ButtonDialog implements DialogInterface.OnClickListener {
    private WebDialogController c;

    public WebDialog(Context context) {
        super(context);
        RelativeLayout root = (RelativeLayout) ResourceHelper.layout(context, "webdialog");
        setView(root);
        c = onPrepareViewController(root);
        c.setDialog(this);
        if (context instanceof Activity) {
            c.setActivityContext((Activity) context);
        }
        onPrepareButtons();
        c.openInitUrlIfPossible();
    }

    @Override
    public final void dismiss() {
        if (c != null) {
            UiHelper.removeFromSuperView(c.getMainView());
            c.dispose();
        }
        c = null;
        super.dismiss();
        WebViewPool.getInstance().freeWebViews();
    }

    public final WebDialogController getController() {
        return c;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }

    protected final void onPrepareButtons() {
        setButton(-1, ResourceHelper.string("close"), this);
    }

    protected final WebDialogController onPrepareViewController(RelativeLayout root) {
        return new WebDialogController(root, null, -2);
    }
}
