package cz.fenviren.ecoparkingcz.ui.fragment.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

/**
 * Number wheel with a "days" label for the backup interval dialog of BackupPreferenceFragment.
 * The wheel starts at the stored interval; getInaValue2 gives the value it shows.
 */
public class NumberPickerDialog {

    private static final int MIN_DAYS = 1;
    private static final int MAX_DAYS = 30;

    /**
     * Value of the last wheel built by onCreateDialogView, kept up to date while it turns.
     */
    private static int inaValue2 = MAX_DAYS;

    /**
     * Builds a horizontal row of a number wheel (1 to 30 days) and the unit label. The wheel
     * starts at the stored backup interval, clamped into its range.
     */
    public static View onCreateDialogView(Context context) {

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setMinimumWidth(200);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(6, 6, 6, 6);

        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(MIN_DAYS);
        picker.setMaxValue(MAX_DAYS);
        picker.setWrapSelectorWheel(false);
        int stored = PrefUtils.getBackupInterval();
        picker.setValue(Math.max(MIN_DAYS, Math.min(MAX_DAYS, stored)));
        // Read back from the wheel, so confirming without turning it keeps what is shown.
        inaValue2 = picker.getValue();
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                inaValue2 = newVal;
            }
        });

        LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(picker, wrap);

        TextView label = new TextView(context);
        label.setText(R.string.days);
        label.setGravity(Gravity.CENTER);
        label.setSingleLine(true);
        layout.addView(label, wrap);

        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        return layout;
    }

    /**
     * @return number of days shown by the wheel
     */
    public static int getInaValue2() {
        return inaValue2;
    }
}
