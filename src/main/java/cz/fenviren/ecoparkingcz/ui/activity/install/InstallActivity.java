package cz.fenviren.ecoparkingcz.ui.activity.install;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.client.NetworkingUtils;
import cz.fenviren.ecoparkingcz.core.client.install.LicenceExtension;
import cz.fenviren.ecoparkingcz.core.client.install.LicenceResponse;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallTask;
import cz.fenviren.ecoparkingcz.core.client.storage.ResponseStatus;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.LicenceRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.BaseActivity;
import cz.fenviren.ecoparkingcz.ui.activity.LoginActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Launcher of the app and the start of every restart. Routes the first run to the install wizard,
 * a device without a licence key or admin user to the registration, and otherwise checks the
 * licence online (LicenceRequest, handled as PexesoActivity.handleLicenceResponse does) before the
 * login.
 */
public class InstallActivity extends BaseActivity implements APICallListener {
    /**
     * Set to the current instance in onCreate. RegistrationActivity and the install fragments
     * start the login and the licence check through it.
     */
    public static Context context;
    private static APICallManager mAPICallManager;
    /**
     * True once this activity has sent the user to RegistrationActivity, whose licenceVerified()
     * then continues after the licence check.
     */
    private static boolean sRegistration = false;

    /**
     * When onCreate has not yet run, this falls back to an InstallActivity built with new.
     */
    public static Context getContext() {
        if (context == null) {
            context = new InstallActivity();
        }
        return context;
    }

    /**
     * Stores the licence end date the server sends as "yyyy-MM-dd"; a value that does not parse
     * keeps the stored one.
     */
    public static void setDateOfEnd(String date) {
        if (date == null) {
            return;
        }
        try {
            PrefUtils.setDateOfEnd(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date.trim()).getTime());
        } catch (ParseException e) {
            App.log("InstallActivity.setDateOfEnd: " + date);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        sRegistration = false;
        setContentView(R.layout.activity_install);

        // AppTypeFragment, the first wizard step, clears the first-run flag.
        boolean firstRun = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.pref_app_first_run), true);
        if (firstRun) {
            startActivity(new Intent(this, InstallStepperActivity.class));
        } else if (needsRegistration()) {
            startRegistration();
        } else {
            checkLicenceKey2Online();
        }
    }

    /**
     * Coming back here (back from the screen this one started) leaves the app; a restart
     * starts a new InstallActivity.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        finish();
    }

    /**
     * Without a licence key, or without the admin user that only the registration creates (the
     * login would list nobody), the registration comes first.
     */
    private static boolean needsRegistration() {
        return PrefUtils.getLicenceKey() == null || AppStorage.UserHandler.getDefaultUser() == null;
    }

    private void startRegistration() {
        sRegistration = true;
        startActivity(new Intent(this, RegistrationActivity.class));
    }

    /**
     * Sends the stored licence key to the licence server. Offline nothing is sent and the stored
     * state decides (see licenceVerified).
     */
    public void checkLicenceKey2Online() {
        if (!NetworkingUtils.INSTANCE.isOnline()) {
            licenceChecked();
            return;
        }
        mAPICallManager = new APICallManager();
        mAPICallManager.executeTask(new LicenceRequest(PrefUtils.getLicenceKey()), this);
    }

    @Override
    public void onAPICallRespond(APICallTask task, ResponseStatus status, Response<?> response) {
        if (task.getRequest().getClass().equals(LicenceRequest.class)) {
            handleLicenceResponse((Response<LicenceResponse>) response, status);
        }
        mAPICallManager.finishTask(task);
        licenceChecked();
    }

    @Override
    public void onAPICallFail(APICallTask task, ResponseStatus status, Exception e) {
        App.log("InstallActivity licence check failed: " + e);
        mAPICallManager.finishTask(task);
        licenceChecked();
    }

    /**
     * On a valid licence, stores the licence data, its end date and the check time and sets each
     * module flag from the extensions list. On an invalid one, turns the four module flags off.
     */
    private void handleLicenceResponse(Response<LicenceResponse> response, ResponseStatus status) {
        if (response.isError()) {
            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / " + response.getErrorType() + " / " + response.getErrorMessage());
            Toast.makeText(App.getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        LicenceResponse ent = response.getResponseObject();
        if (ent == null) {
            return;
        }
        if (ent.licenceIsOk()) {
            PrefUtils.setLicenceData(ent);
            setDateOfEnd(ent.getDateEndString());
            PrefUtils.setFirstCheck(true);
            PrefUtils.setDateOfLastLicenceCheck();
            // Only modules in the list are written; storage keeps full and trial apart.
            for (LicenceExtension extension : ent.getExtensions()) {
                boolean full = extension.isFullVersion();
                boolean trial = extension.isTrialVersion();
                if (extension.getModule() == LicenceResponse.AppModule.STORAGE) {
                    PrefUtils.setStorage(full);
                    PrefUtils.setStorageTrial(trial);
                }
                if (extension.getModule() == LicenceResponse.AppModule.BACKUP) {
                    PrefUtils.setBackupModule(full || trial);
                }
                if (extension.getModule() == LicenceResponse.AppModule.UNLIMITED) {
                    PrefUtils.setModulUnlimited(full || trial);
                }
                if (extension.getModule() == LicenceResponse.AppModule.CUSTOMERS) {
                    PrefUtils.setModulCustomers(full || trial);
                }
            }
            Toast.makeText(App.getContext(), R.string.provde, Toast.LENGTH_SHORT).show();
        } else {
            PrefUtils.setModulCustomers(false);
            PrefUtils.setModulUnlimited(false);
            PrefUtils.setBackupModule(false);
            PrefUtils.setStorage(false);
            Toast.makeText(App.getContext(), App.getStr(R.string.license_error) + " " + ent.getResponseText(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Continues where the check was asked for: the install wizard moves on, the registration
     * goes on through its licenceVerified(), a normal start goes on here.
     */
    private void licenceChecked() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (InstallStepperActivity.isRunning()) {
                    InstallStepperActivity.licenceChecked();
                } else if (sRegistration) {
                    ((RegistrationActivity) RegistrationActivity.Companion.getContext()).licenceVerified();
                } else {
                    licenceVerified();
                }
            }
        });
    }

    /**
     * Called by InstallStepperActivity when the wizard is done: the registration follows if it is
     * still needed, otherwise the login.
     */
    public void installFinished() {
        if (needsRegistration()) {
            startRegistration();
        } else {
            licenceVerified();
        }
    }

    /**
     * The rule of RegistrationActivity.licenceVerified(): the login opens when the licence was
     * checked online within the last year, or when it was never checked successfully; otherwise
     * the app stops with a message.
     */
    public void licenceVerified() {
        if (PrefUtils.wasInternetInLessThanYear() || !PrefUtils.getFirstCheck()) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            Toast.makeText(this, getString(R.string.licence_not_check_more_than_year), Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
