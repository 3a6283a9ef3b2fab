/*
 * Edits a parking lot's settings through a preference screen, keeping every value in one static
 * ParkingSettingsEntity instead of in the preference storage. On each resume, setDays and setView
 * reload the summaries and texts from that object and attach the listeners. Each weekday
 * preference starts a chain of steps: a time picker for the opening time, then a second picker for
 * the closing time, then a yes/no dialog. The flags special and fromDone and the cached day dayss
 * are shared between the click handlers and onTimeSet, and tell it which value a picked time
 * belongs to. saveDay writes the edited day back into the settings list and refreshes the day
 * summaries.
 */
package cz.fenviren.ecoparkingcz.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialogNotSupport;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.Entity.Days;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.ParkingSettingsEntity;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Passes itself as the listener to every time picker it opens, so each picked time arrives in
 * onTimeSet whichever preference opened the picker.
 */
public class PreferenceParkingFragment extends PreferenceFragment implements TimePickerDialog.OnTimeSetListener, TimePickerDialogNotSupport.OnTimeSetListener {

    /**
     * Kept as a field because onTimeSet rewrites its summary after the special-price start time is
     * picked.
     */
    Preference special_price_on;
    /**
     * Static, so every instance of this fragment reads and edits the same settings object, and its
     * values outlive any one fragment.
     */
    static ParkingSettingsEntity settings = new ParkingSettingsEntity();
    /**
     * The day being edited; it is set by getRightDay and then changed in place by onTimeSet before
     * saveDay stores it.
     */
    private Days dayss = null;
    /**
     * True while the picker for the special-price start is open, false while a weekday picker is
     * open; onTimeSet branches on it.
     */
    private boolean special = false;
    /**
     * For weekday pickers, false means the next picked time is the opening time and true means it
     * is the closing time.
     */
    private boolean fromDone = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_parking_settings);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the summaries show the current settings when the user comes
        // back to this screen and the listeners are attached again.
        setDays();
        setView();
    }


    private void setView() {
        final EditTextPreference title = (EditTextPreference) findPreference("title");
        title.setSummary(settings.getTitle());
        title.setText(settings.getTitle());
        // Each change listener returns false so the framework does not store or apply the value
        // itself; the listener writes it into settings and sets the text and summary by hand.
        title.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                settings.setTitle(String.valueOf(newValue));
                title.setSummary(settings.getTitle());
                title.setText(settings.getTitle());
                return false;
            }
        });

        final EditTextPreference text = (EditTextPreference) findPreference("po");
        text.setSummary(settings.getPo());
        text.setText(settings.getPo());
        text.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                settings.setPo(String.valueOf(newValue));
                text.setSummary(settings.getPo());
                text.setText(settings.getPo());
                return false;
            }
        });

        final EditTextPreference pred_po_font_size = (EditTextPreference) findPreference("pred_po_font_size");
        // This value is kept through PrefUtils, not in the shared settings object.
        pred_po_font_size.setSummary("" + String.valueOf(PrefUtils.getPredPoFontSize()));
        pred_po_font_size.setText("" + String.valueOf(PrefUtils.getPredPoFontSize()));
        pred_po_font_size.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                PrefUtils.setPredPoFontSize(Integer.parseInt(String.valueOf(newValue)));
                pred_po_font_size.setSummary("" + String.valueOf(PrefUtils.getPredPoFontSize()));
                pred_po_font_size.setText("" + String.valueOf(PrefUtils.getPredPoFontSize()));
                return false;
            }
        });
        text.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                settings.setPo(String.valueOf(newValue));
                text.setSummary(settings.getPo());
                text.setText(settings.getPo());
                return false;
            }
        });

        final EditTextPreference price = (EditTextPreference) findPreference("fee");
        price.setSummary(settings.getFee());
        price.setText(settings.getFee());
        price.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                settings.setFee(String.valueOf(newValue));
                price.setText(String.valueOf(newValue));
                price.setSummary(settings.getFee());
                return false;
            }
        });

        final EditTextPreference unitText = (EditTextPreference) findPreference("unit");
        // An empty unit leaves the summary unchanged and clears the dialog text; a non-empty unit
        // must parse as an integer here.
        if (!settings.getUnit().isEmpty()) {
            unitText.setSummary(Integer.parseInt(settings.getUnit()) + " " + getString(R.string.minutes));
        } else {
            unitText.setText("");
        }
        unitText.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                int unit;
                try {
                    // Input that does not parse as an integer is dropped by returning false, and
                    // both settings and the price titles stay as they were.
                    unit = Integer.parseInt(String.valueOf(newValue));
                } catch (NumberFormatException e) {
                    return false;
                }
                Log.d("TIME", "" + unit);
                settings.setUnit(String.valueOf(unit));
                unit = Integer.parseInt(settings.getUnit());
                unitText.setSummary(unit + " " + getString(R.string.minutes));
                // The price title and dialog title include the new unit, so entering 30 shows a
                // price per 30 minutes.
                price.setTitle(getString(R.string.price_per_parking) + " " + unit + " " + getString(R.string.minutes));
                price.setDialogTitle(getString(R.string.price_per_parking) + " " + unit + " " + getString(R.string.minutes));
                return false;
            }
        });

        // With no unit stored, the price titles fall back to a fixed 60 minutes.
        if (!settings.getUnit().isEmpty()) {
            price.setTitle(getString(R.string.price_per_parking) + " " + Integer.parseInt(settings.getUnit()) + " " + getString(R.string.minutes));
            price.setDialogTitle(getString(R.string.price_per_parking) + " " + Integer.parseInt(settings.getUnit()) + " " + getString(R.string.minutes));
        } else {
            price.setTitle(getString(R.string.price_per_parking) + " 60 " + getString(R.string.minutes));
            price.setDialogTitle(getString(R.string.price_per_parking) + " 60 " + getString(R.string.minutes));
        }

        final EditTextPreference special_price = (EditTextPreference) findPreference("fee_special");
        special_price.setDefaultValue(settings.getFeeSpecial());
        special_price.setSummary(settings.getFeeSpecial());
        special_price.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                settings.setFeeSpecial(String.valueOf(newValue));
                special_price.setDefaultValue(settings.getFeeSpecial());
                special_price.setSummary(settings.getFeeSpecial());
                special_price.setText(settings.getFeeSpecial());
                return false;
            }
        });

        final EditTextPreference penalty = (EditTextPreference) findPreference("PENALTY");
        penalty.setSummary(settings.getPenalty());
        penalty.setDefaultValue(settings.getPenalty());
        penalty.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                settings.setPenalty(String.valueOf(newValue));
                penalty.setDefaultValue(settings.getPenalty());
                penalty.setSummary(settings.getPenalty());
                penalty.setText(settings.getPenalty());
                return false;
            }
        });

        final EditTextPreference parkingSlotsText = (EditTextPreference) findPreference("velikost_parkoviste");
        // The slot count is an int in settings, so the summary and text are built by concatenating
        // it with an empty string.
        parkingSlotsText.setSummary("" + settings.getVelikostParkoviste());
        parkingSlotsText.setDefaultValue(settings.getVelikostParkoviste());
        parkingSlotsText.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                settings.setVelikostParkoviste(Integer.parseInt(String.valueOf(newValue)));
                parkingSlotsText.setSummary(""+settings.getVelikostParkoviste());
                parkingSlotsText.setDefaultValue(settings.getVelikostParkoviste());
                parkingSlotsText.setText(""+settings.getVelikostParkoviste());
                return false;
            }
        });

        final EditTextPreference freeTimeEdit = (EditTextPreference) findPreference("free_time");
        // free time is stored in milliseconds, shown in minutes
        int freeMinutes = (Integer.parseInt(settings.getFree()) / 1000) / 60;
        freeTimeEdit.setSummary("" + freeMinutes);
        freeTimeEdit.setDefaultValue(freeMinutes);
        freeTimeEdit.setSummary(freeMinutes + " " + getString(R.string.minutes));
        freeTimeEdit.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                int value = Integer.parseInt(String.valueOf(newValue));
                // Minutes become milliseconds, so 5 becomes 300000; int arithmetic wraps for
                // inputs above 35791 minutes.
                value = value * 60 * 1000;
                settings.setFree(String.valueOf(value));
                value = Integer.parseInt(settings.getFree());
                int newFreeMinutes = (value / 1000) / 60;
                freeTimeEdit.setSummary(newFreeMinutes + " " + getString(R.string.minutes));
                freeTimeEdit.setDefaultValue(newFreeMinutes);
                freeTimeEdit.setText("" + newFreeMinutes);
                return false;
            }
        });

        special_price_on = findPreference("special_od");
        special_price_on.setSummary(settings.getSpecialOd());
        special_price_on.setDefaultValue(settings.getSpecialOd());
        special_price_on.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Expects the stored start time as hour and minute split by a colon, which is the
                // form onTimeSet writes, such as "07:05".
                String tmp = settings.getSpecialOd();
                String[] x = tmp.split(":");
                TimePickerDialogNotSupport tpd = null;
                // Set before the picker opens so that onTimeSet stores the picked time as the
                // special-price start and not as a day's hours.
                special = true;
                tpd = TimePickerDialogNotSupport.newInstance(PreferenceParkingFragment.this, Integer.parseInt(x[0]), Integer.parseInt(x[1]), true);
                tpd.setThemeDark(false);
                tpd.vibrate(false);
                tpd.dismissOnPause(false);
                tpd.setAccentColor(Color.parseColor("#fad42a"));
                tpd.show(getFragmentManager(), "Timepicker");
                return false;
            }
        });

        // When a price list is in use, both fee fields are disabled and cannot be edited here.
        if(PrefUtils.getUsePriceList()){
            special_price.setEnabled(false);
            price.setEnabled(false);
        }
    }

    private void setDays() {
        // Maps each weekday preference key to the day number that is compared with Days.getDay(),
        // with Sunday as 1 and Monday to Saturday as 2 to 7.
        final Map<String, Integer> days = new HashMap<String, Integer>();
        days.put("monday", 2);
        days.put("tuesday", 3);
        days.put("wednesday", 4);
        days.put("thursday", 5);
        days.put("friday", 6);
        days.put("saturday", 7);
        days.put("sunday", 1);
        // HashMap order is not fixed, but each day is wired on its own, so the order does not
        // matter.
        for (final String dayName : days.keySet()) {
            try {
                // getRightDay also caches the day in dayss, so after this loop dayss holds
                // whichever day was handled last.
                final Days d = getRightDay(days.get(dayName));
                Preference p = findPreference(dayName);
                // A paid day shows its hours as open from start to end; any other day shows the
                // closed text.
                p.setSummary(d.isPaid() ? getString(R.string.is_open) + ": " + d.getPracOd() + " - " + d.getPracDo() : getString(R.string.is_close));
                p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        int od_hour = 0;
                        int od_minute = 0;
                        // If the stored opening time is missing or malformed, the picker starts at
                        // 00:00, or at hour 0 with the parsed minute if only the minute failed.
                        try {
                            // This lookup also sets dayss to the clicked day, and that is the
                            // object onTimeSet edits after the picker closes.
                            Days tmp = getRightDay(days.get(dayName));
                            String[] x = tmp.getPracOd().split(":");
                            od_hour = Integer.parseInt(x[0]);
                            od_minute = Integer.parseInt(x[1]);
                        } catch (Exception e) {
                            od_hour = 0;
                        }
                        // Both flags are reset so that the first picked time counts as this day's
                        // opening time.
                        special = false;
                        fromDone = false;
                        final TimePickerDialogNotSupport tpd = TimePickerDialogNotSupport.newInstance(PreferenceParkingFragment.this, od_hour, od_minute, true);
                        tpd.setThemeDark(false);
                        tpd.vibrate(false);
                        tpd.dismissOnPause(false);
                        tpd.setAccentColor(Color.parseColor("#fad42a"));
                        tpd.show(getFragmentManager(), "Timepicker");
                        return false;
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the cached day when its number matches, otherwise the first Days in settings with
     * that number, and caches the result in dayss.
     */
    private Days getRightDay(int day) {
        if (dayss != null && dayss.getDay() == day) {
            return dayss;
        } else {
            for (Days d : PreferenceParkingFragment.settings.getDays()) {
                if (day == d.getDay()) {
                    dayss = d;
                    return dayss;
                }
            }
        }
        // If no day matches, a new Days is cached and returned, but it is not added to the
        // settings list.
        Days x = new Days();
        dayss = x;
        return x;
    }


    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // Pads hour and minute to two digits, so 7 and 5 become "07:05".
        StringBuilder h = new StringBuilder(String.valueOf(hourOfDay));
        while (h.length() != 2) {
            h.insert(0, "0");
        }
        StringBuilder m = new StringBuilder(String.valueOf(minute));
        while (m.length() != 2) {
            m.insert(0, "0");
        }
        if (special) {
            settings.setSpecialOd(h + ":" + m);
            special_price_on.setSummary(settings.getSpecialOd());
        } else {
            // first pick sets the opening time, second pick the closing time
            if (!fromDone) {
                // Setting the flag before the second picker opens routes that picker's result to
                // the closing-time branch.
                fromDone = true;
                int do_hour = 0;
                int do_minute = 0;
                // The opening time is written to the day at once, before the closing time is
                // chosen.
                dayss.setPracOd(h + ":" + m);
                try {
                    // The closing picker starts at the stored closing time; a value such as "8"
                    // lacks a minute part, so it falls back to 00:00.
                    String[] stime = dayss.getPracDo().split(":");
                    do_hour = Integer.parseInt(stime[0]);
                    do_minute = Integer.parseInt(stime[1]);
                } catch (Exception e) {
                    do_hour = 0;
                }
                final TimePickerDialogNotSupport tpd = TimePickerDialogNotSupport.newInstance(PreferenceParkingFragment.this, do_hour, do_minute, true);
                tpd.setThemeDark(false);
                tpd.vibrate(false);
                tpd.dismissOnPause(false);
                tpd.setAccentColor(Color.parseColor("#fad42a"));
                tpd.show(getFragmentManager(), "Timepicker");
            } else {
                // The closing time is stored before the dialog, so the user's answer decides only
                // whether the day is paid.
                dayss.setPracDo(h + ":" + m);
                new MaterialDialog.Builder(SettingsOldActivity.getContext())
                        .title(R.string.use_it_day)
                        .positiveText(R.string.yes)
                        .negativeText(R.string.no)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Either answer stores the day with its new times, marked as paid
                                // on yes and as not paid on no.
                                dayss.setPaid(true);
                                saveDay(dayss);
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dayss.setPaid(false);
                                saveDay(dayss);
                            }
                        }).show();
            }

        }
    }

    /**
     * Expects settings to hold an entry with the same day number; that entry is replaced by the
     * given day, and setDays then redraws the summaries.
     */
    private void saveDay(Days day) {
        int position = -1;
        // The loop does not stop at the first match, so if day numbers repeat, the last matching
        // entry is replaced.
        for (int i = 0; i < settings.getDays().size(); i++) {
            if (settings.getDays().get(i).getDay() == day.getDay()) {
                position = i;
            }
        }
        List<Days> temp = settings.getDays();
        temp.set(position,day);
        settings.setDays(temp);
        setDays();
    }

}
