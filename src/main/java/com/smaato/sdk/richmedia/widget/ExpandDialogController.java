/*
 * Shows a view full-screen inside a dialog that adds a close button, and reports to a listener
 * when the dialog appears, when closing is requested by the button or the back key, and when it
 * cannot expand. expand builds and shows the dialog over the current activity and keeps it in a
 * field; dismiss closes it and clears that field. Neither close path dismisses the dialog itself,
 * so the listener must call dismiss.
 */
package com.smaato.sdk.richmedia.widget;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.smaato.sdk.core.lifecycle.ActivityProvider;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.richmedia.util.ViewUtils;
import com.smaato.sdk.richmedia_light.R;
import com.tencent.shadow.core.runtime.ShadowActivity;

final class ExpandDialogController {

    /**
     * Set by each successful expand, which replaces any earlier reference; cleared only by
     * dismiss.
     */
    private Dialog dialog;

    void expand(View contentView, ExpandListener expandListener) {
        final ShadowActivity currentActivity = ActivityProvider.get().getCurrentActivity();
        // With no current activity there is nothing to attach a dialog to, so failure is reported
        // and the dialog field is left as it was.
        if (currentActivity == null) {
            expandListener.onFailedToExpand();
            return;
        }
        final ClosableView closableView = new ClosableView(currentActivity);
        closableView.setOnCloseClickListener(() -> handleCloseClick(expandListener, closableView));
        // A view can have only one parent, and adding one that is still attached elsewhere throws
        // IllegalStateException, so it is detached first.
        ViewUtils.removeFromParent(contentView);
        closableView.addContent(contentView);

        dialog = new Dialog(currentActivity, R.style.smaato_sdk_richmedia_expandable_dialog);
        dialog.setContentView(closableView);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnShowListener(dialog -> expandListener.onDialogShown(closableView.getCloseButton()));

        dialog.setOnKeyListener((dialog, keyCode, event) -> {
            // Only the key-up half of a back press triggers, so one press reports one close
            // request; returning false leaves the event unconsumed.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                handleCloseClick(expandListener, closableView);
            }
            return false;
        });

        dialog.show();
    }

    void dismiss() {
        // The null check makes a second dismiss, or one before any expand, do nothing.
        Objects.onNotNull(dialog, dialog -> {
            dialog.dismiss();
            this.dialog = null;
        });
    }

    private void handleCloseClick(ExpandListener expandListener, ClosableView closableView) {
        expandListener.onCloseClicked(closableView.getCloseButton());
    }

    interface ExpandListener {
        void onDialogShown(ImageButton closeButton);

        void onCloseClicked(ImageButton closeButton);

        void onFailedToExpand();
    }
}
