// Stand-in for the FancyShowCaseView library (not served here): a one-time guide overlay. It
// dims the activity except a circle around the focused view, shows a title, and with
// showOnce(id) shows at most once per id (recorded in SharedPreferences).
package me.toptas.fancyshowcase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

@SuppressLint("ViewConstructor")
public class FancyShowCaseView extends FrameLayout {

    private static final String PREFS = "fancy_showcase";

    private final Activity activity;
    private final View focusView;
    private final String showOnceId;
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimPath = new Path();
    private final int[] location = new int[2];

    private FancyShowCaseView(Builder builder) {
        super(builder.activity);
        activity = builder.activity;
        focusView = builder.focusView;
        showOnceId = builder.showOnceId;
        setWillNotDraw(false);
        dimPaint.setColor(Color.argb(0xB0, 0, 0, 0));
        dimPath.setFillType(Path.FillType.EVEN_ODD);

        TextView titleView = new TextView(activity);
        int padding = Math.round(24 * getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setTextColor(Color.WHITE);
        if (builder.titleStyle != 0) {
            TextViewCompat.setTextAppearance(titleView, builder.titleStyle);
        }
        titleView.setGravity(builder.titleGravity);
        titleView.setText(builder.title);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, builder.titleGravity));

        setClickable(true); // the overlay takes the taps meant for the views below
        if (builder.closeOnTouch) {
            setOnClickListener(v -> {
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.removeView(this);
                }
            });
        }
    }

    /** Adds the overlay to the activity's decor view, unless its showOnce id was shown before. */
    public void show() {
        if (showOnceId != null) {
            SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
            if (prefs.getBoolean(showOnceId, false)) {
                return;
            }
            prefs.edit().putBoolean(showOnceId, true).apply();
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        dimPath.reset();
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (focusView != null && focusView.getWidth() > 0) {
            focusView.getLocationInWindow(location);
            float cx = location[0] + focusView.getWidth() / 2f;
            float cy = location[1] + focusView.getHeight() / 2f;
            getLocationInWindow(location);
            float radius = Math.max(focusView.getWidth(), focusView.getHeight()) * 0.6f;
            dimPath.addCircle(cx - location[0], cy - location[1], radius, Path.Direction.CW);
        }
        canvas.drawPath(dimPath, dimPaint);
    }

    public static class Builder {
        private final Activity activity;
        private View focusView;
        /**
         * Defaults to false in this stub, so an overlay built without closeOnTouch(true) stays on
         * screen; the library's builder defaults to closing on touch.
         */
        private boolean closeOnTouch;
        private int titleStyle;
        private int titleGravity = android.view.Gravity.CENTER;
        private String title;
        private String showOnceId;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder focusOn(View view) {
            focusView = view;
            return this;
        }

        public Builder closeOnTouch(boolean close) {
            closeOnTouch = close;
            return this;
        }

        public Builder titleStyle(int style, int gravity) {
            titleStyle = style;
            titleGravity = gravity;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder showOnce(String id) {
            showOnceId = id;
            return this;
        }

        public FancyShowCaseView build() {
            return new FancyShowCaseView(this);
        }
    }
}
