// Stand-in for the time-duration picker library (not served here): a dialog with hour and
// minute pickers that hands the chosen duration, in milliseconds, to its listener.
package unnamed;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.concurrent.TimeUnit;

public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(TimePickerDialog dialog, long durationMillis);
    }

    private Builder options = new Builder();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.content.Context context = requireContext();
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);

        TextView titleView = new TextView(context);
        titleView.setText(options.title);
        titleView.setTextColor(options.titleColor);
        titleView.setBackgroundColor(options.accentColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.textSize + 4);
        titleView.setPadding(pad, pad, pad, pad);

        long minutes = TimeUnit.MILLISECONDS.toMinutes(options.initialTime);
        NumberPicker hours = picker(context, 23, (int) Math.min(23, minutes / 60));
        NumberPicker mins = picker(context, 59, (int) (minutes % 60));

        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        row.setPadding(pad, pad, pad, pad);
        row.setBackgroundColor(options.backgroundColor);
        row.addView(hours);
        row.addView(label(context, options.hourLabel));
        row.addView(mins);
        row.addView(label(context, options.minuteLabel));

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setCustomTitle(titleView)
                .setView(row)
                .setNegativeButton(options.negativeButton, null)
                .setPositiveButton(options.positiveButton, (d, which) -> {
                    if (options.listener != null) {
                        long picked = TimeUnit.HOURS.toMillis(hours.getValue())
                                + TimeUnit.MINUTES.toMillis(mins.getValue());
                        options.listener.onTimeSet(this, picked);
                    }
                })
                .create();
        dialog.setOnShowListener(d -> {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(options.backgroundColor));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(options.buttonColor);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(options.buttonColor);
        });
        return dialog;
    }

    private static NumberPicker picker(android.content.Context context, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }

    private TextView label(android.content.Context context, String text) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(options.accentColor);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.textSize);
        return label;
    }

    public static class Builder {
        private String title;
        private String negativeButton;
        private String positiveButton;
        private int titleColor;
        private int buttonColor;
        private int backgroundColor;
        private int accentColor;
        private int textSize = 16;
        private String hourLabel = "h";
        private String minuteLabel = "m";
        private long initialTime;
        private OnTimeSetListener listener;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setNegativeButton(String text) {
            negativeButton = text;
            return this;
        }

        public Builder setPositiveButton(String text) {
            positiveButton = text;
            return this;
        }

        public Builder setTitleColor(int color) {
            titleColor = color;
            return this;
        }

        public Builder setButtonColor(int color) {
            buttonColor = color;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder setAccentColor(int color) {
            accentColor = color;
            return this;
        }

        /** Text size of the unit labels, in sp. */
        public Builder setTextSize(int sp) {
            textSize = sp;
            return this;
        }

        // Years, months and days have no picker in HOURS_MINS, the only format here.
        public Builder setYearLabel(String label) {
            return this;
        }

        public Builder setMonthLabel(String label) {
            return this;
        }

        public Builder setDayLabel(String label) {
            return this;
        }

        public Builder setHourLabel(String label) {
            hourLabel = label;
            return this;
        }

        public Builder setMinuteLabel(String label) {
            minuteLabel = label;
            return this;
        }

        /** The duration, in milliseconds, the pickers open on. */
        public Builder setInitialTime(long millis) {
            initialTime = millis;
            return this;
        }

        /** HOURS_MINS is the only format: the dialog always shows hours and minutes. */
        public Builder setTimeFormat(TimeFormat format) {
            return this;
        }

        public Builder setOnTimeSetListener(OnTimeSetListener listener) {
            this.listener = listener;
            return this;
        }

        public TimePickerDialog build() {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.options = this;
            return dialog;
        }
    }
}
