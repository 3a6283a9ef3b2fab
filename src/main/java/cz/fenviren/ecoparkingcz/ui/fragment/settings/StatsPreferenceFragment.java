/*
 * Builds the statistics settings screen: each entry either opens an analysis activity, opens a
 * dialog, or toggles the e-mail report option. Entries the current user lacks permission for, and
 * the EET turnover entry when that module is off, are removed from the screen. Summaries come from
 * setSummary, which runs on a plain background thread from both onCreate and onResume, reads
 * storage into static fields, then posts the text updates to the settings activity's UI thread.
 * The fields are static, so the latest run's values, and the progress dialog held in mat, are
 * shared across fragment instances.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.InputType;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Reservation;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.database.entity.user.WorkShift;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.core.utils.transaction.TransactionUtils;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.ResravetionStatActivity;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.StatTimeActivity;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.StatisticsOverviewActivity;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.StatsSellsItemsActivity;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.StatsWorkshiftActivity;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.TransactionDictionaryActivity;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.TransactionsActivity;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.TurnoverGroupsActivity;
import cz.fenviren.ecoparkingcz.ui.activity.analysis.WaiterSpeedActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.TurnoverDialog;

import java.math.BigDecimal;
import java.util.List;

public class StatsPreferenceFragment extends PreferenceFragment {

    /**
     * Builder and dialog for the indeterminate progress shown while the shift statistics open; mat
     * is cancelled in onCreate and handed out by getMat.
     */
    private static MaterialDialog.Builder matDialog;
    private static MaterialDialog mat;
    /**
     * Speed threshold in milliseconds: a user must average below it to be shown, and it then
     * becomes the new threshold. It is static and never raised again, so later runs can only find
     * a faster user.
     */
    static long time = 5000;
    static String name;
    static double times;
    /**
     * Background results stored for the UI-thread runnable in setSummary to read.
     */
    static List<User> data;
    static List<WorkShift> workshifts;
    static List<PriceListItem> itemList;
    static List<Reservation> datas;
    /**
     * turnover sums every shift except the last one; t is the last shift's sum and th the cash
     * total.
     */
    static BigDecimal turnover;
    static BigDecimal t;
    static BigDecimal th;
    static int activeReservations;
    /**
     * Preferences whose summaries setSummary fills; static so the static setSummary can reach
     * them.
     */
    private static Preference tran;
    private static Preference reservations;
    private static Preference items;
    private static Preference trzby;
    private static Preference deposit;
    private static Context context;
    private static CheckBoxPreference email;
    private static Preference speed;

    @Override
    public void onResume() {
        // Refreshes the summaries every time the screen comes back; any failure in the background
        // work is dropped and the old summaries stay.
        new Thread(new Runnable() {
            public void run() {
                try {
                    setSummary();
                } catch (Exception ignored) {
                }
            }
        }).start();
        if (getView() != null) {
            View parent = (View) getView().getParent();
            if (parent != null) {
                // Removes the padding of the container around the list.
                parent.setPadding(0, 0, 0, 0);
            }
        }

        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_stats);

        // Kept for the progress dialog built when the current-shift entry is clicked.
        context = SettingsOldActivity.getContext();

        // Action bar styling; the whole block is skipped on any exception, e.g. when the activity
        // has no action bar.
        try {
            getActivity().getActionBar().setIcon(R.drawable.new_0017);

            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
            getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar));

            getActivity().getActionBar().setTitle(getString(R.string.preferences_category_stats));

            getActivity().setTheme(R.style.PreferencesThemeOld);
        } catch (Exception e) {

        }
        // Dismisses a progress dialog still left open from an earlier click on the current-shift
        // entry.
        if (mat != null)
            mat.cancel();
        setPreferenceAction("pref_statistics_time", StatTimeActivity.class);
        setPreferenceAction(PrefUtils.PREF_STATISTICS_OLD, StatisticsOverviewActivity.class);
        // With the invoicing module, the transactions entry opens the dictionary view instead of
        // the plain transaction list.
        if (PrefUtils.isModulFakturace()) {
            setPreferenceAction(PrefUtils.PREF_STATISTICS_TRANSACTIONS, TransactionDictionaryActivity.class);
        } else {
            setPreferenceAction(PrefUtils.PREF_STATISTICS_TRANSACTIONS, TransactionsActivity.class);
        }
        setPreferenceAction(PrefUtils.CLICK_STAT, WaiterSpeedActivity.class);
        setPreferenceAction("pref_statistics_turnover_groups", TurnoverGroupsActivity.class);
        setPreferenceAction("pref_statistics_reservation", ResravetionStatActivity.class);
        setPreferenceAction("pref_statistics_items", StatsSellsItemsActivity.class);
        Preference eet = findPreference("pref_statistics_turnover_config");
        // Opens the turnover dialog on the settings activity's fragment manager; the entry is
        // removed further down when the EET module is off.
        eet.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                TurnoverDialog.newInstance().show(((SettingsOldActivity) SettingsOldActivity.getContext()).getFragmentManager(), TurnoverDialog.TAG);
                return true;
            }
        });
        email = (CheckBoxPreference) findPreference(PrefUtils.SEND_EMAIL_STAT);
        // This date string marks that no statistics e-mail has been sent, so a fixed text is shown
        // instead of the address and last send date.
        if (PrefUtils.getLastEmailSend().equals("00.00.0000")) {

            try {
                email.setSummary(App.getStr(R.string.email_didnt));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                email.setSummary("Email:" + PrefUtils.getSendEmailStatEmail() + " poslední email odeslán: " + PrefUtils.getLastEmailSend());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        tran = findPreference(PrefUtils.PREF_STATISTICS_CURRENT);

        tran.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                                              @Override
                                              public boolean onPreferenceClick(Preference preference) {
                                                  // Shows a progress dialog before starting the shift
                                                  // statistics activity; nothing here dismisses it
                                                  // apart from the cancel in onCreate.
                                                  matDialog = new MaterialDialog.Builder(context);
                                                  matDialog.title(R.string.please_wait).content(R.string.working).progress(true, 0).progressIndeterminateStyle(false);
                                                  mat = matDialog.build();
                                                  mat.show();

                                                  Intent i = new Intent(getActivity(), StatsWorkshiftActivity.class);
                                                  startActivity(i);
                                                  return true;
                                              }
                                          }
        );

        items = findPreference("pref_statistics_items");

        trzby = findPreference(PrefUtils.PREF_STATISTICS_OLD);

        deposit = findPreference(PrefUtils.PREF_STATISTICS_TRANSACTIONS);

        speed = findPreference(PrefUtils.CLICK_STAT);

        reservations = findPreference("pref_statistics_reservation");

        // The reservations entry is always taken off the screen; the field still holds it, so
        // setSummary can set its summary without it being visible.
        getPreferenceScreen().removePreference(reservations);
        email.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // Checking asks for the address and returns true so the new state is stored.
                // Unchecking clears the flag and returns false, so the framework does not apply
                // the change and the box is unchecked by hand.
                boolean in = (boolean) o;
                if (in) {
                    PrefUtils.setSendEmailStat(true);
                    makeDialog();
                    PrefUtils.setSendEmailStat(true);
                    email.setChecked(true);
                    return true;
                } else {
                    PrefUtils.setSendEmailStat(false);
                    email.setChecked(false);
                }
                return false;
            }
        });

        // Without the current-stats permission, the send-with-shift option and, below, the
        // current-shift entry are removed.
        if (!User.hasPermission(User.PERM_STATS_CURRENT)) {
            getPreferenceScreen().removePreference(findPreference(PrefUtils.SEND_EMAIL_WITH_SHIFT));
        }

        // Without the all-stats permission, the time, overview and address entries are removed as
        // well. Reservations was already removed above, so removing it again is wrapped in try.
        if (!User.hasPermission(User.PERM_STATS_ALL)) {
            getPreferenceScreen().removePreference(findPreference("pref_statistics_time"));
            try {
                getPreferenceScreen().removePreference(reservations);
            } catch (Exception e) {

            }
            getPreferenceScreen().removePreference(findPreference(PrefUtils.PREF_STATISTICS_OLD));
            email.setShouldDisableView(false);
            try {
                getPreferenceScreen().removePreference(findPreference(PrefUtils.SEND_EMAIL_STAT_EMAIL));
            } catch (Exception e) {

            }
        }
        if (!User.hasPermission(User.PERM_STATS_CURRENT)) {
            getPreferenceScreen().removePreference(findPreference(PrefUtils.PREF_STATISTICS_CURRENT));
        }

        // Starts the first summary load; onResume starts another one, so two loads can run at
        // once.
        new Thread(new Runnable() {
            public void run() {
                try {
                    setSummary();
                } catch (Exception e) {
                }
            }
        }).start();
        // Removal is done last, after eet has received its click listener.
        if (!PrefUtils.isEetModul()) {
            getPreferenceScreen().removePreference(eet);
        }
    }

    /**
     * Runs off the UI thread and must not touch views directly; it only fills the static fields
     * and posts one runnable that sets every summary. Exceptions from the storage reads propagate
     * to the calling thread, while most other steps swallow their own errors and leave their field
     * unchanged or null.
     */
    private static void setSummary() throws Exception {
        itemList = AppStorage.PriceListItemHandler.getAll();
        datas = AppStorage.ReservationHandler.getAll();

        // Counts reservations whose isPast is false; with a null or empty list the count stays 0.
        activeReservations = 0;
        if (datas != null) {
            if (!datas.isEmpty()) {
                for (Reservation res : datas) {
                    if (!res.isPast())
                        activeReservations++;
                }
            }
        }

        data = AppStorage.UserHandler.getAllOrderSpeed();
        if (data != null) {
            if (!data.isEmpty()) {
                for (User user : data) {
                    // Keeps the smallest nonzero average below the current threshold, together
                    // with that user's name. Example: averages 0, 4200 and 3100 ms give time 3100
                    // and times 3.1 s.
                    if (user.getAvarageTime() < time && user.getAvarageTime() != 0) {
                        time = user.getAvarageTime();
                        name = user.getName();
                    }
                }
                times = time / 1000.0;
            }
        }
        try {
            th = TransactionUtils.getTransactionsTotalPaymentMethod(BillItem.PaymentMethod.CASH);
        } catch (Exception e) {
        }
        try {
            workshifts = AppStorage.WorkShiftHandler.getAllByType();
        } catch (Exception e) {
        }

        // Adds up every shift except the last one, comparing by id. Failures on single shifts are
        // skipped, so their amount is simply left out.
        if (workshifts != null) {
            turnover = BigDecimal.ZERO;
            for (WorkShift w : workshifts) {
                try {
                    if (BillingUtils.getWorkShiftLast().getId() != w.getId()) {
                        turnover = turnover.add(TransactionUtils.getSumForShiftNew(w.getId()));
                    }
                } catch (Exception e) {

                }
            }

        }


        try {
            // The last shift's figure is its sum plus the sum in other currencies; if either call
            // fails, t keeps its previous value.
            t = TransactionUtils.getSumForShiftNew(BillingUtils.getWorkShiftLast().getId());
            t = t.add(TransactionUtils.getSumForShiftOtherCurrency(BillingUtils.getWorkShiftLast().getId()));
        } catch (Exception e) {
        }
        ((SettingsOldActivity) SettingsOldActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (itemList != null) {
                    try {
                        items.setSummary(itemList.size() + " " + App.getStr((R.string.items_sumary)));
                    } catch (Exception e) {
                    }
                }
                if (t != null) {
                    tran.setSummary(BillingUtils.convert(t));

                }
                if (turnover != null) {
                    try {
                        // Divides by the shift count minus one, i.e. the number of shifts summed
                        // when the last shift is in the list. Example: 4 shifts summing 3000 give
                        // 1000. With one shift the divisor is 0, the division throws, and the
                        // summary is not updated.
                        turnover = turnover.divide(new BigDecimal(workshifts.size() - 1), PrefUtils.getRoundingMode());
                        trzby.setSummary(workshifts.size() - 1 + " " + App.getStr(R.string.trzeb) + " " + BillingUtils.convert(turnover));
                    } catch (Exception e) {
                    }
                }
                if (th != null) {
                    try {
                        deposit.setSummary(BillingUtils.convert(th));
                    } catch (Exception e) {

                    }
                }
                // 5000 is the starting threshold, so the speed summary is only set once someone
                // averaged faster than 5 s.
                if (time != 5000) {
                    try {
                        speed.setSummary(App.getStr(R.string.fasttest) + " " + name + " " + App.getStr(R.string.with) + " " + times + " s");
                    } catch (Exception e) {

                    }
                }
                try {
                    reservations.setSummary(activeReservations + " " + App.getStr(R.string.active_reservations));
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Asks for the report address, prefilled with the stored one; empty input is not accepted. The
     * address is saved as typed, and a stored single space switches the report back off and
     * unchecks the box.
     */
    private void makeDialog() {
        new MaterialDialog.Builder(SettingsOldActivity.getContext())
                .inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .input(App.getStr(R.string.email), PrefUtils.getSendEmailStatEmail(), false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        PrefUtils.setSendEmailStatEmail(input.toString());
                        if (PrefUtils.getSendEmailStatEmail().equals(" ")) {
                            PrefUtils.setSendEmailStat(false);
                            email.setChecked(false);
                        }
                    }
                }).title(R.string.write_email).show();
    }

    public User.UserRole getUserRole() {
        return new User().getRole();
    }

    /**
     * Gives other code access to the progress dialog shown before the shift statistics open; it
     * may be null.
     */
    public static MaterialDialog getMat() {
        return mat;
    }

    /**
     * Binds a preference key to a click that starts the given activity. The key must exist in the
     * loaded XML, since the result of findPreference is used without a null check.
     */
    private void setPreferenceAction(String key, final Class<? extends Activity> activityToStart) {
        Preference p = findPreference(key);
        p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), activityToStart);
                startActivity(intent);
                return true;
            }
        });
    }
}
