/*
 * Shows a progress popup whose message can change after construction: the constructor inflates the
 * layout and keeps the message view that setMessage writes to.
 */
package relax.sleep.relaxation.sleepingsounds.view;

import android.content.Context;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.zhengo.zhengo.sleep.R;

/** Progress popup: a spinner with a message. */
public class XProcessDialog extends BasePopupView {
    private final TextView messageView;

    public XProcessDialog(Context context) {
        super(context);
        inflate(context, R.layout.view_xprocess_dialog, this);
        messageView = findViewById(R.id.xprocess_message);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
