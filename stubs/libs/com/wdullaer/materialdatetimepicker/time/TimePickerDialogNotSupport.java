/*
 * Stand-in for materialdatetimepicker's TimePickerDialogNotSupport
 * (com.wdullaer.materialdatetimepicker.time), which the served 4.2.3 lacks, for tests and tries
 * here: the time picker as a framework (android.app) DialogFragment, for screens that use the
 * framework fragment manager. It shows the platform time picker and hands the chosen time to the
 * listener's three-argument onTimeSet (no RadialPickerLayout: null). Its listener is also a
 * TimePickerDialog.OnTimeSetListener, so the same screen can open the library's TimePickerDialog.
 */
package com.wdullaer.materialdatetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.widget.TimePicker;

public class TimePickerDialogNotSupport extends DialogFragment {

    public interface OnTimeSetListener extends TimePickerDialog.OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);

        @Override
        default void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
            onTimeSet(null, hourOfDay, minute);
        }
    }

    private OnTimeSetListener listener;
    private int initialHour;
    private int initialMinute;
    private boolean is24HourMode;
    private boolean themeDark;
    private boolean vibrate = true;
    private boolean dismissOnPause;
    private Integer accentColor;

    public static TimePickerDialogNotSupport newInstance(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialogNotSupport dialog = new TimePickerDialogNotSupport();
        dialog.listener = callback;
        dialog.initialHour = hourOfDay;
        dialog.initialMinute = minute;
        dialog.is24HourMode = is24HourMode;
        return dialog;
    }

    public void setThemeDark(boolean themeDark) {
        this.themeDark = themeDark;
    }

    /** Whether turning the picker gives a haptic tick. */
    public void vibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public void dismissOnPause(boolean dismissOnPause) {
        this.dismissOnPause = dismissOnPause;
    }

    /** Colour of the dialog's buttons. */
    public void setAccentColor(int color) {
        this.accentColor = color;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int theme = themeDark ? android.R.style.Theme_DeviceDefault_Dialog_Alert
                : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
        return new android.app.TimePickerDialog(getActivity(), theme, new android.app.TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (listener != null) {
                    listener.onTimeSet(null, hourOfDay, minute);
                }
            }
        }, initialHour, initialMinute, is24HourMode) {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                super.onTimeChanged(view, hourOfDay, minute);
                if (vibrate) {
                    view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        if (accentColor != null && getDialog() instanceof AlertDialog) {
            AlertDialog dialog = (AlertDialog) getDialog();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(accentColor);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(accentColor);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dismissOnPause) {
            dismiss();
        }
    }
}
