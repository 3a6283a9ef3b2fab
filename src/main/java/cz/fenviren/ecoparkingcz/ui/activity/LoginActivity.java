/*
 * Hosts the login screen: onCreate places LoginUserFragment, sets up a toolbar whose home button
 * quits, and stores itself in the static context. After a user is chosen, moveToParking saves the
 * logged user, opens a work shift if none exists and loads the ACTUAL statistics. If no record
 * exists yet, a zeroed one is created. When cash-and-cars evidence is enabled, a cash dialog and
 * then a cars dialog fill that record before ParkingActivity starts; otherwise ParkingActivity
 * starts at once. The static statEntity and context link these steps, so moveToParking must run on
 * a created instance before either dialog.
 */
package cz.fenviren.ecoparkingcz.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.StatEntity;
import cz.fenviren.ecoparkingcz.core.Entity.Parking.StatEntityType;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.database.entity.user.WorkShift;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;
import cz.fenviren.ecoparkingcz.ui.fragment.LoginUserFragment;

import java.math.BigDecimal;
import java.util.Date;

public class LoginActivity extends BaseActivity {
    /**
     * Statistics record loaded or created by moveToParking and updated by the cash and cars
     * dialogs; it is null until moveToParking has run.
     */
    private static StatEntity statEntity;
    /**
     * Set to the running instance in onCreate; moveToSettings, moveToParking and both dialogs use
     * it to start activities and inflate views.
     */
    public static Context context;
    /**
     * Holds the custom view of the start dialog shown last; the button handlers read it from here,
     * so each new dialog replaces it.
     */
    public View dialogView = null;

    /**
     * Returns the stored context, or a new LoginActivity if none has been stored yet.
     */
    public static Context getContext() {
        if (context == null) {
            context = new LoginActivity();
        }
        return context;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Back ends the whole app: finishAffinity closes this task's activities, then the process
        // is killed and the VM exits.
        finishAffinity();
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_login);
        // The login form itself lives in LoginUserFragment, placed in the layout's fragment
        // placeholder.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_placeholder, new LoginUserFragment()).commit();

        //Setup the toolbar
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        ActionBar ab = getSupportActionBar();

        // The action bar is configured only when the toolbar yields one; its home button, shown as
        // a cross, quits the app in onOptionsItemSelected.
        if (ab != null) {
            ab.setDefaultDisplayHomeAsUpEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setTitle(R.string.login);
            ab.setHomeAsUpIndicator(R.drawable.cross);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home closes the app the same way as back; any other item returns false.
        if (id == android.R.id.home) {
            finishAffinity();
            Process.killProcess(Process.myPid());
            System.exit(0);

            return true;
        }
        return false;
    }

    /**
     * Static, so it works only after onCreate has stored a context to start the settings screen
     * from.
     */
    public static void moveToSettings() {
        Intent intent = new Intent(context, SettingsOldActivity.class);
        context.startActivity(intent);
    }


    /**
     * Reports whether the whole string parses as an int; surrounding spaces or a decimal point
     * make it fail. For example, "150" passes, while " 150" and "1.5" do not.
     */
    boolean tryParseInt(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    void showCashDialog() {
        // Inflated into the field because the button handler reads the edit text back through
        // dialogView.
        dialogView = ((LoginActivity) context).getLayoutInflater().inflate(R.layout.dialog_money_start, null);
        new MaterialDialog.Builder(LoginActivity.getContext())
                .iconRes(R.drawable.ic_money)
                .title(R.string.my_cash)
                .customView(dialogView, false)
                .canceledOnTouchOutside(false).cancelable(false)
                .positiveColorRes(R.color.black)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction dialogAction) {
                        EditText in = (EditText) dialogView.findViewById(R.id.edit_text);
                        // Empty or non-integer input is refused; "120" sets cash to 120.0 and
                        // saves the record before the cars dialog opens.
                        if (in.getText().toString().length() > 0 && tryParseInt(in.getText().toString())) {
                            statEntity.setCash(new BigDecimal(in.getText().toString().trim()).doubleValue());
                            AppStorage.StatHandler.createOrUpdateStat(statEntity); // TODO: odlozit ukladanie stavu kym sa nezmeni, vid StatisticsActivity
                            dialog.dismiss();
                            showCarsDialog();
                        } else {
                            Toast.makeText(LoginActivity.getContext(), getString(R.string.please_insert_valid_number), Toast.LENGTH_LONG).show();
                            // The default auto-dismiss closes this dialog and a new one opens, so
                            // the user cannot get past it without a valid amount.
                            showCashDialog();
                        }
                    }
                }).show();
    }

    /**
     * autoDismiss is off, so this dialog closes after a valid count is saved and ParkingActivity
     * is started, or when an invalid count replaces it with a new one.
     */
    void showCarsDialog() {
        // Replaces dialogView so the handler reads this dialog's field.
        dialogView = ((LoginActivity) context).getLayoutInflater().inflate(R.layout.dialog_cars_start, null);
        new MaterialDialog.Builder(LoginActivity.getContext())
                .title(R.string.cars)
                .iconRes(R.drawable.ic_car_dark)
                .autoDismiss(false)
                .customView(dialogView, false)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .positiveColorRes(R.color.black)
                .positiveText(R.string.ok)
                .negativeColorRes(R.color.parking_accent)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction dialogAction) {
                        EditText in = (EditText) dialogView.findViewById(R.id.edit_text);
                        if (in.getText().toString().length() > 0 && tryParseInt(in.getText().toString())) {
                            // Saves the count, so "7" sets cars to 7, then starts ParkingActivity
                            // before dismissing this dialog.
                            statEntity.setCars(Integer.parseInt(in.getText().toString().trim()));
                            AppStorage.StatHandler.createOrUpdateStat(statEntity); // TODO: odlozit ukladanie stavu kym sa nezmeni, vid StatisticsActivity

                            Intent intent = new Intent(context, ParkingActivity.class);
                            context.startActivity(intent);
                            dialog.dismiss();
                        } else {
                            Toast.makeText(LoginActivity.getContext(), getString(R.string.please_insert_valid_number), Toast.LENGTH_LONG).show();
                            // Dismissed explicitly because autoDismiss is off, then reopened with
                            // an empty field.
                            dialog.dismiss();
                            showCarsDialog();
                        }

                    }
                }).show();
    }

    /**
     * Posts its work to the UI thread because it starts activities and shows dialogs, so it may be
     * called from any thread.
     */
    public void moveToParking(final User user) {
        ((LoginActivity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PrefUtils.setLoggedUser(user);

                // ak nie je otvorena smena, tak sa otvori
                if (AppStorage.WorkShiftHandler.getLast() == null) {
                    WorkShift shift = new WorkShift();
                    shift.setStart(new Date());
                    shift.setEnd(WorkShift.DEFAULT_END_TIME);
                    shift.setAppType(PrefUtils.getAppType());

                    AppStorage.WorkShiftHandler.create(shift);
                }

                // An existing ACTUAL record skips both dialogs and goes straight to parking.
                statEntity = AppStorage.StatHandler.getStat(StatEntityType.ACTUAL);

                // With no record yet, every counter starts at zero and is saved before any dialog
                // asks for cash.
                if (statEntity == null) {
                    statEntity = new StatEntity();
                    statEntity.setType(StatEntityType.ACTUAL);
                    statEntity.setCars(0);
                    statEntity.setResident(0);
                    statEntity.setVip(0);
                    statEntity.setCash(0);
                    statEntity.setCard(0);
                    AppStorage.StatHandler.createOrUpdateStat(statEntity);

                    // Evidence HA AA
                    if (!PrefUtils.isEvidenceHotovostiAAut()) {
                        Intent intent = new Intent(context, ParkingActivity.class);
                        context.startActivity(intent);
                    } else {
                        showCashDialog();
                    }
                } else {
                    Intent intent = new Intent(context, ParkingActivity.class);
                    context.startActivity(intent);
                }
            }
        });
    }
}
