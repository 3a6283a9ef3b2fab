/*
 * Builds the content of a dialog for picking a count of hours or days and exposes the picked
 * number through the static field inaValue2. onCreateDialogView builds the picker and its label
 * and resets that shared field on each call, so callers read inaValue2 after the user closes the
 * dialog. onPrepareDialogBuilder reads the backup-module flag and adds an OK button. The max value
 * stored through setMax is kept apart from the picker, whose range is fixed when the view is
 * built.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

public class HoursPickerDialog {
    private int mMax;
    private static final String androidns="org.apache.http://schemas.android.com/apk/res/android";

	private Context mContext;
    private TextView textView;
    private NumberPicker numberPicker;
    private String values[] = { "1", "2", "3", "4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30"};
    private View dialogView;
    private int intValue;
    /**
     * Static, so every view built by onCreateDialogView writes to this one value; building a new
     * view resets it to 3, dropping any earlier pick.
     */
    public static int inaValue2 = 3;
    private boolean mFullModule = false;

    public void setMax(int max) {
        mMax = max;
    }

    public int getMax() {
        return mMax;
    }

    /**
     * Returns a horizontal row holding the picker and, to its right, a label that reads days when
     * isDay is true and hours otherwise; only the label text depends on isDay.
     */
    public static View onCreateDialogView(Context context, boolean isDay) {

        LinearLayout.LayoutParams params;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setMinimumWidth(200);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(6, 6, 6, 6);

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(1);
        // The range is 1 to 168 for both labels, and with wrapping off the wheel stops at either
        // end instead of rolling from 168 back to 1.
        picker.setMaxValue(168);
        picker.setWrapSelectorWheel(false);
        picker.setHorizontalGravity(Gravity.CENTER);
        picker.setValue(3);
        inaValue2 = 3;
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // Moving the wheel updates inaValue2. If the user never turns it, the field keeps
            // the 3 shown, set when the picker was built.
            inaValue2 = newVal;
            }
        });

        // Both children are added with this same wrap-content params object, so the picker and the
        // label each take only their own size inside the centred row.
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(picker, dividerParams);

        TextView view = new TextView(context);
        if (isDay)
            view.setText(R.string.days);
        else
            view.setText(R.string.hours);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);

        layout.addView(view, dividerParams);

        layout.setLayoutParams(params);

        return layout;

    }


    /**
     * The OK listener has an empty body, so pressing OK does nothing beyond closing the dialog;
     * mFullModule is re-read from preferences each time this is called.
     */
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        mFullModule = PrefUtils.getBackupModule();
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
    }

}
