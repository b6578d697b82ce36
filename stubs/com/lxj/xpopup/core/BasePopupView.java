// Stand-in for the XPopup library (com.lxj.xpopup, not served here): a popup view shown inside an
// android.app.Dialog, with the members the app calls.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class BasePopupView extends FrameLayout {
    private Dialog dialog;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;

    public BasePopupView(Context context) {
        super(context);
    }

    public void show() {
        if (dialog == null) {
            dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(this);
            // as wide as the screen allows (inside the dialog's margins), not as wide as the content
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setOnDismissListener(this::onDismiss);
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /** Shows the popup when hidden, dismisses it when showing. */
    public void toggle() {
        if (isShowing()) {
            dismiss();
        } else {
            show();
        }
    }

    /** Back key closes the popup; takes effect on the next show(). */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
    }

    /** Called after the popup was dismissed (by code, a button, back or an outside touch). */
    protected void onDismiss(DialogInterface dialog) {
    }
}
