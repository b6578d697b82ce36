/*
 * Popup built from a Builder: create() hands the Builder itself to the private constructor, which
 * inflates the layout, adds the optional custom view, wires all three buttons and calls refresh()
 * to show or hide each part. The dialog keeps that Builder, so later Builder changes appear after
 * refresh(). Buttons are addressed by the DialogInterface constants, and index() turns them into
 * the slots of the Builder's text and listener arrays.
 */
package relax.sleep.relaxation.sleepingsounds.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.zhengo.zhengo.sleep.R;

/**
 * AlertDialog-like popup: title, message, custom view and up to three buttons. A button click
 * calls its listener with (popup, which) and then dismisses the dialog.
 */
public class XDialog extends BasePopupView {

    public interface OnButtonClickListener {
        void onButtonClick(BasePopupView popup, int which);
    }

    private final Builder params;
    private final TextView titleView;
    private final TextView messageView;

    private XDialog(Builder params) {
        super(params.context);
        this.params = params;
        inflate(getContext(), R.layout.view_xdialog, this);
        titleView = findViewById(R.id.xdialog_title);
        messageView = findViewById(R.id.xdialog_message);
        // The same View added to a second dialog while it still has a parent makes addView throw
        // IllegalStateException.
        if (params.view != null) {
            ((FrameLayout) findViewById(R.id.xdialog_content)).addView(params.view);
        }
        // Runs which = -1, -2, -3 (positive, negative, neutral); every button is wired even while
        // hidden, so a button shown later by refresh() already works.
        for (int which = DialogInterface.BUTTON_POSITIVE; which >= DialogInterface.BUTTON_NEUTRAL; which--) {
            // Final copy, because the lambda cannot capture the changing loop variable.
            final int w = which;
            getButton(which).setOnClickListener(v -> onButtonClick(w));
        }
        refresh();
    }

    /** The button for DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL. */
    public TextView getButton(int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                return findViewById(R.id.xdialog_positive);
            case DialogInterface.BUTTON_NEGATIVE:
                return findViewById(R.id.xdialog_negative);
            case DialogInterface.BUTTON_NEUTRAL:
                return findViewById(R.id.xdialog_neutral);
            default:
                // Only the three constants are ever passed here by this class.
                return null;
        }
    }

    /** Shows the builder's title, message and button texts again; empty parts are hidden. */
    public void refresh() {
        bind(titleView, params.title);
        bind(messageView, params.message);
        for (int which = DialogInterface.BUTTON_POSITIVE; which >= DialogInterface.BUTTON_NEUTRAL; which--) {
            bind(getButton(which), params.buttonTexts[index(which)]);
        }
    }

    private static void bind(TextView view, CharSequence text) {
        view.setText(text);
        // isEmpty treats null and "" alike, so a button whose text was never set stays GONE.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private static int index(int which) {
        // Maps -1 to slot 0, -2 to 1 and -3 to 2; any other value falls outside the three slots.
        return -which - 1;
    }

    private void onButtonClick(int which) {
        // The listener runs before dismiss(), so it can still read the popup's views; a button
        // without a listener only dismisses.
        OnButtonClickListener listener = params.buttonListeners[index(which)];
        if (listener != null) {
            listener.onButtonClick(this, which);
        }
        dismiss();
    }

    @Override
    protected void onDismiss(DialogInterface dialog) {
        if (params.onDismissListener != null) {
            params.onDismissListener.onDismiss(dialog);
        }
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View view;
        // indexed by index(which): positive, negative, neutral
        private final CharSequence[] buttonTexts = new CharSequence[3];
        private final OnButtonClickListener[] buttonListeners = new OnButtonClickListener[3];
        private DialogInterface.OnDismissListener onDismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int titleId) {
            // The text is resolved at once, keeping any styling of the resource and ignoring later
            // locale changes.
            return setTitle(context.getText(titleId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, OnButtonClickListener listener) {
            return setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
        }

        public Builder setPositiveButton(int textId, OnButtonClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, OnButtonClickListener listener) {
            return setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
        }

        public Builder setNegativeButton(int textId, OnButtonClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public Builder setNeutralButton(CharSequence text, OnButtonClickListener listener) {
            return setButton(DialogInterface.BUTTON_NEUTRAL, text, listener);
        }

        public Builder setNeutralButton(int textId, OnButtonClickListener listener) {
            return setNeutralButton(context.getText(textId), listener);
        }

        /**
         * Setting a button again replaces both its text and its listener; null text hides it at
         * the next refresh().
         */
        private Builder setButton(int which, CharSequence text, OnButtonClickListener listener) {
            buttonTexts[index(which)] = text;
            buttonListeners[index(which)] = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        /**
         * Each call makes a new dialog that shares this Builder's arrays with any earlier one.
         */
        public XDialog create() {
            return new XDialog(this);
        }

        public XDialog show() {
            XDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
