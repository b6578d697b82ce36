/*
 * Builds a single-choice menu popup from a Builder: the builder collects items, a checked index, a
 * click listener and a button text, and show() hands itself to the private constructor, which
 * inflates one checkable row per item and then shows the popup. Items, checked index and button
 * text are read once, while the popup is built. Every row tap reports its own index and text to
 * the listener before the popup closes.
 */
package relax.sleep.relaxation.sleepingsounds.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.zhengo.zhengo.sleep.R;

/**
 * A list of menu items and a closing button. Tapping an item calls the menu listener with
 * (dialog, item view, index, text) and dismisses the dialog.
 */
public class XMenuDialog extends BasePopupView {

    public interface OnMenuClickListener {
        void onMenuClick(XMenuDialog dialog, View view, int which, CharSequence text);
    }

    private XMenuDialog(Builder b) {
        super(b.context);
        inflate(getContext(), R.layout.view_xmenu_dialog, this);
        LinearLayout list = findViewById(R.id.xmenu_items);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Rows are added in array order, so a row's position equals its index; the default empty
        // array leaves the list empty.
        for (int i = 0; i < b.items.length; i++) {
            // Copying i and the text into finals gives each click lambda its own row, so tapping
            // the third row passes 2.
            final int which = i;
            final CharSequence text = b.items[i];
            // Inflated with the list as parent but not attached, so it gets LinearLayout params;
            // it is added explicitly below.
            CheckedTextView item = (CheckedTextView) inflater.inflate(
                    android.R.layout.simple_list_item_single_choice, list, false);
            item.setText(text);
            // Only the row equal to checkedItem is checked; the default -1 matches none.
            item.setChecked(i == b.checkedItem);
            item.setOnClickListener(v -> {
                // Without a listener a tap still closes the menu.
                if (b.listener != null) {
                    b.listener.onMenuClick(this, v, which, text);
                }
                // The listener runs before dismiss() is called.
                dismiss();
            });
            list.addView(item);
        }
        TextView positive = findViewById(R.id.xmenu_positive);
        positive.setText(b.positiveText);
        // TextUtils.isEmpty treats null and "" alike, so an unset text hides the button.
        positive.setVisibility(TextUtils.isEmpty(b.positiveText) ? View.GONE : View.VISIBLE);
        positive.setOnClickListener(v -> dismiss());
    }

    public static class Builder {
        private final Context context;
        private CharSequence[] items = new CharSequence[0];
        private int checkedItem = -1;
        private OnMenuClickListener listener;
        private CharSequence positiveText;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setItems(CharSequence... items) {
            this.items = items;
            return this;
        }

        /** checkedItem: index of the item shown as checked; out of range checks none. */
        public Builder setMenuClickListener(int checkedItem, OnMenuClickListener listener) {
            this.checkedItem = checkedItem;
            this.listener = listener;
            return this;
        }

        /** The button only closes the menu. */
        public Builder setPositiveButton(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public XMenuDialog show() {
            XMenuDialog dialog = new XMenuDialog(this);
            // The returned dialog has already had show() called on it.
            dialog.show();
            return dialog;
        }
    }
}
