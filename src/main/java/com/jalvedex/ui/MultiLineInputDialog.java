/*
 * Dialog holding a multi-line text field whose hint, positive-button label and title come from a
 * JSON object; on confirm it passes the text to a JavaScript callback in an attached web view. The
 * constructor adds only Cancel, so configureWithJson must run before the Done button exists, and
 * setWebView before Done is pressed.
 */
package com.jalvedex.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

public final class MultiLineInputDialog extends ButtonDialog implements DialogInterface.OnClickListener {
    private JSONObject configJson;
    private EditText inputField;
    private PapayaWebView webView;

    public MultiLineInputDialog(Context context) {
        super(context);
        View multiLayout = ResourceHelper.layout(context, "multilayout");
        setView(multiLayout);
        this.inputField = (EditText) multiLayout.findViewById(ResourceHelper.id("multitext"));
        // Cancel shares this listener, but onClick acts only on the positive button, so cancelling
        // sends nothing to the page.
        setButton(BUTTON_NEGATIVE, ResourceHelper.string("base_cancel"), this);
    }

    public final void configureWithJson(JSONObject json) {
        this.configJson = json;
        // initValue becomes a hint, not prefilled text, so an untouched field submits an empty
        // string.
        if (PhotoSaver.getJsonString(this.configJson, "initValue") != null) {
            this.inputField.setHint(PhotoSaver.getJsonString(this.configJson, "initValue"));
        }
        String doneLabel = PhotoSaver.getJsonString(this.configJson, "actionbtn", ResourceHelper.string("done"));
        // Guards a null result even though a default was passed.
        if (doneLabel == null) {
            doneLabel = ResourceHelper.string("done");
        }
        setButton(BUTTON_POSITIVE, doneLabel, this);
        String title = PhotoSaver.getJsonString(this.configJson, "title");
        if (title != null) {
            setTitle(title);
        }
    }

    public final PapayaWebView getWebView() {
        return this.webView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The positive button calls callback('id','text') in the web view; only the typed text
        // is JS-escaped, and a null webView throws here.
        if (which == BUTTON_POSITIVE) {
            this.webView.callJS(StringUtils.format("%s('%s','%s')",
                    PhotoSaver.getJsonString(this.configJson, "callback"),
                    PhotoSaver.getJsonString(this.configJson, "id"),
                    PhotoSaver.escapeJS(this.inputField.getText().toString())));
        }
    }

    public final void setWebView(PapayaWebView webView) {
        this.webView = webView;
    }
}
