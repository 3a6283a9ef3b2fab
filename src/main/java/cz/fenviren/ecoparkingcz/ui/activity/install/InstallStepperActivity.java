package cz.fenviren.ecoparkingcz.ui.activity.install;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.ui.components.stepper.progressMobileStepper;
import cz.fenviren.ecoparkingcz.ui.components.stepper.stepperFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.install.AppTypeFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.install.BasicInfoFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.install.LicenceKeyFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.install.PrinterInstallFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run install wizard: app type, company info, registration / licence key and printers, in
 * that order. The licence step's registration is checked online through InstallActivity; when
 * the wizard is done InstallActivity goes on to the registration or the login.
 */
public class InstallStepperActivity extends progressMobileStepper
        implements AppTypeFragment.OnAppTypeChosenListener, LicenceKeyFragment.OnLicenceVerifiedListener {

    private static boolean running = false;
    private static MaterialDialog progress;

    private AppTypeFragment appTypeFragment;
    private LicenceKeyFragment licenceKeyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        running = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        running = false;
        dismissProgress();
        super.onDestroy();
    }

    @Override
    protected List<stepperFragment> init() {
        appTypeFragment = new AppTypeFragment();
        appTypeFragment.setListener(this);
        licenceKeyFragment = new LicenceKeyFragment();
        licenceKeyFragment.setListener(this);

        List<stepperFragment> steps = new ArrayList<>();
        steps.add(appTypeFragment);
        steps.add(new BasicInfoFragment());
        steps.add(licenceKeyFragment);
        steps.add(new PrinterInstallFragment());
        return steps;
    }

    @Override
    protected void onStepperCompleted() {
        ((InstallActivity) InstallActivity.getContext()).installFinished();
        finish();
    }

    /**
     * True while the wizard is open, so InstallActivity knows who asked for the licence check.
     */
    public static boolean isRunning() {
        return running;
    }

    /**
     * Wait dialog while the licence is checked.
     */
    public static void makeProgress() {
        final InstallStepperActivity activity = (InstallStepperActivity) getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                progress = new MaterialDialog.Builder(activity)
                        .title(R.string.wait)
                        .progress(true, 0)
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .show();
            }
        });
    }

    private static void dismissProgress() {
        try {
            progress.dismiss();
        } catch (Exception e) {
            // no dialog shown
        }
        progress = null;
    }

    /**
     * The licence check asked for on the licence step has been answered (or could not be sent):
     * the wizard goes on past that step.
     */
    public static void licenceChecked() {
        dismissProgress();
        ((InstallStepperActivity) getContext()).nextIfShown(((InstallStepperActivity) getContext()).licenceKeyFragment);
    }

    /**
     * From the app-type step's own install button; its next button moves on by itself.
     */
    @Override
    public void appTypeChosen() {
        nextIfShown(appTypeFragment);
    }

    /**
     * A licence key is stored already when the licence step opens: the step is skipped.
     */
    @Override
    public void licenceVerified() {
        nextIfShown(licenceKeyFragment);
    }

    /**
     * The registration on the licence step succeeded: the new key is checked online.
     */
    @Override
    public void VarifyLicence() {
        makeProgress();
        ((InstallActivity) InstallActivity.getContext()).checkLicenceKey2Online();
    }

    /**
     * Moves on once the pending fragment changes are done, and only if step is still the one
     * shown (the next button may have moved on already).
     */
    private void nextIfShown(final stepperFragment step) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                getSupportFragmentManager().executePendingTransactions();
                if (step.isAdded() && !step.isRemoving()) {
                    next();
                }
            }
        });
    }
}
