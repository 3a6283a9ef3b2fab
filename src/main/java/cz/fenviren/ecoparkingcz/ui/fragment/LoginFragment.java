/*
 * Runs the numeric-keypad login screen. It also starts a set of startup jobs: one-time data
 * migrations, expiry and due-date reminders, a monthly cloud export and an optional price-list
 * import from the server. Each keypad press changes mPassword, redraws the clear button and checks
 * the typed code against the cached users, so a login fires as soon as the typed digits match. The
 * import is a chain of API calls: items lead to main-screen items, which lead to VATs, while
 * groups run in parallel. Every response comes back through onAPICallRespond or onAPICallFail on
 * the UI thread. The views and the Activity are held in static fields, so every instance of this
 * fragment shares them.
 */
package cz.fenviren.ecoparkingcz.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pnikosis.materialishprogress.ProgressWheel;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.backup.ExportUtils;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.cache.CacheCallbacks;
import cz.fenviren.ecoparkingcz.core.cache.CacheEvent;
import cz.fenviren.ecoparkingcz.core.cache.MyCache;
import cz.fenviren.ecoparkingcz.core.client.NetworkingUtils;
import cz.fenviren.ecoparkingcz.core.client.mc.response.http.GroupsResponse;
import cz.fenviren.ecoparkingcz.core.client.mc.response.http.PriceListResponse;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallTask;
import cz.fenviren.ecoparkingcz.core.client.storage.ResponseStatus;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.GetTimeEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.VATStorageRespond;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.VATcm;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.GetGroupsRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.GetItemsOnMainScreenRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.GetItemsRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.GetTimeRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.GetVatRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.Receipt;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.ReceiptItem;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageItem;
import cz.fenviren.ecoparkingcz.core.database.entity.style.PexesoScreenConfig;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.database.entity.user.WorkShift;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.utils.account.AccountUtils;
import cz.fenviren.ecoparkingcz.core.utils.exception.UnresolvedAppTypeException;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.FakturaceDialogActivity;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.BackupPreferenceFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.CenterOfHelpFragment;
import cz.fenviren.ecoparkingcz.ui.listener.view.KeyboardButtonListener;
import cz.fenviren.ecoparkingcz.ui.threat.ExportThreat;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonFactory;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;
import cz.fenviren.ecoparkingcz.ui.view.center.CenterPanel;
import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;
import cz.fenviren.ecoparkingcz.ui.view.helper.Coordinator;
import cz.fenviren.ecoparkingcz.ui.view.helper.PointO;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nullable;

/**
 * Fragment of login screen.
 */
public class LoginFragment extends PexesoBaseFragment implements KeyboardButtonListener, APICallListener,
        CacheCallbacks.AppCacheEventListener {


    /**
     * Reads the static flag that the license dialog's continue path clears.
     */
    public static boolean isGreatUser() {
        return greatUser;
    }

    public static void setGreatUser(boolean greatUser) {
        LoginFragment.greatUser = greatUser;
    }

    /**
     * Static, so the value is shared by all instances and outlives any one fragment.
     */
    private static boolean greatUser = false;


    /**
     * Size passed to PexesoButtonFactory.getKeyboardLayout when the keypad is built in loadCenter.
     */
    private static final int KEYBOARD_BUTTON_SIZE = 4;
    /**
     * Style id given to the clear button in redrawPasswordField. onKeyboardClicked uses this value
     * to tell a clear press from a digit press.
     */
    private static final int CLEAR_BUTTON_ID = -1;

    /**
     * Serialises onCacheEvent calls, so a start event and a stop event can't update the spinner
     * views at the same time.
     */
    private static final ReentrantLock sCacheUpdateLock = new ReentrantLock();
    /**
     * The view fields are static and are filled in onCreateView. Any code that touches them before
     * a view exists will hit null references.
     */
    static TextView mTxtPassword;
    static TextView mProgressText;
    static ProgressWheel mProgressWheel;
    private static TextView comp;
    private static TextView pass;
    /**
     * Counts clear-button presses across all instances. It is reset to zero each time the
     * default-password hint is shown.
     */
    private static int sDeleteClick = 0;
    private static boolean dialog = true;

    public enum MCLoginErrorCode {
        NOT_RUNNING_WORK_SHIFT,
        CANNOT_VERIFY;


    }

    /**
     * Activity saved in onCreateView and in apiCall. onAPICallRespond posts its work to this
     * Activity's UI thread.
     */
    private static Activity activita;
    /**
     * Replaced by a new manager before each request is sent, so it only holds the manager of the
     * most recent request.
     */
    protected APICallManager mAPICallManager = new APICallManager();
    private PexesoButton mClearButton;
    /**
     * Digits typed so far. It is cleared by the clear button and after a successful login.
     */
    private String mPassword = "";
    private boolean first = true;
    private boolean longg = false;

    /**
     * Background thread that exports the database to the destination set in preferences. Any
     * exception from the export is swallowed.
     */
    class Export extends Thread {

        @Override
        public void run() {
            try {
                ExportUtils.exportDB(PrefUtils.getExportDestination());
            } catch (Exception e) {
            }
            super.run();
        }
    }

    /**
     * Monthly cloud export started in onViewCreated. It is cancelled and dropped in onDestroyView.
     */
    private AsyncTask<Void, Void, Boolean> mMonthlyBackupTask;
    private static ViewGroup placeholder;

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because attachToRoot is true, inflate returns container itself. The findViewById lookups
        // below and the super.onCreateView call therefore work on the container.
        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.fragment_loginqqqqq, container, true);

        comp = vg.findViewById(R.id.compatibile);
        pass = vg.findViewById(R.id.textView3);

        mProgressText = vg.findViewById(R.id.text_progress);
        mTxtPassword = vg.findViewById(R.id.txtInsertPassword);
        mProgressWheel = vg.findViewById(R.id.progress_wheel);

        // The compatibility warning stays visible unless the hardware check passes.
        if (App.isCompatibleHW()) {
            try {
                comp.setVisibility(View.GONE);
            } catch (Exception e) {

            }
        }

        List<String> list = new ArrayList<>();
        list.add("Powered by Pexeso");

        // Starts loading the cache in the background. Cache progress then comes back through
        // onCacheEvent.
        AppCache.initAsync();

        // Each reminder check runs on its own thread, so the database scans don't block view
        // creation.
        if (PrefUtils.isExpirationReminder()) {
            Thread vlakno = new Thread(new Runnable() {
                @Override
                public void run() {
                    checkExpirtations();
                }
            });
            vlakno.start();
        }

        if (PrefUtils.isMaturityReminder()) {
            Thread vlakno = new Thread(new Runnable() {
                @Override
                public void run() {
                    checkSplatnost();
                }
            });
            vlakno.start();
        }

        // One-time migration guarded by a preference flag. The flag is set before the users are
        // updated, so a failure part-way through won't be retried on a later start.
        if (!PrefUtils.isStorageMade()) {
            PrefUtils.setStorageMade(true);
            List<User> users = AppStorage.UserHandler.getAll();
            if (users != null) {
                for (User user : users) {
                    user.setStorage(true);
                    AppStorage.UserHandler.updateUser(user);
                }
            }

        }


        activita = getActivity();


        // Licence time check. Its server response is handled in handleTimeResponse.
        askTimeBasic();


        loadScreenConfigBackUp();


        // The import flag is cleared inside apiCall, so one import is run per request of the flag.
        if (PrefUtils.isDoImportCm()) {
            apiCall();
        }

        Coordinator.resizeToRasterSize(mTxtPassword);
        Coordinator.resizeToRasterSize(mProgressText);
        placeholder = (ViewGroup) vg.findViewById(R.id.fragmentMaster);

        // One-time call of MyCache.filForCal, guarded by the DemoDbCal flag.
        if (!PrefUtils.isDemoDbCal()) {

            PrefUtils.setDemoDbCal(true);
            MyCache.filForCal();
        }

        getLeftPaneFragment().setVisible(false);
        getPexesoActivity().setTopBarsGone();
        PexesoActivity.getMat();

        // A saved user with the customers feature on, when not coming back from settings, skips
        // the keypad: the panels are shown and control passes to loginUserFromCustomers.
        if ((PrefUtils.getLoggedUser() != null) && PrefUtils.getCustomersUsed() && !PexesoActivity.getRunningInstance().fromSettings) {


            try {
                PexesoActivity.getRunningInstance().getTopPanelFragmentView().setVisibility(View.VISIBLE);
                PexesoActivity.getRunningInstance().getLeftPanelFragmentView().setVisibility(View.VISIBLE);
            } catch (Exception e) {

            }
            loginUserFromCustomers();
            return null;
        } else {
            PrefUtils.getLoggedUser();
        }
        try {
            PexesoActivity dd = new PexesoActivity();
            dd.getTopPanelFragmentView().setVisibility(View.GONE);
        } catch (Exception e) {

        }
        // One-time call that marks every item for the EET module, guarded by its own flag.
        if (!PrefUtils.isEETmodulItem()) {
            AppStorage.EETHandler.setEveryItemInclude();
            PrefUtils.setEetModulItems(true);
        }


        return super.onCreateView(inflater, vg, savedInstanceState);
    }

    /**
     * Shows a licence dialog that can't be cancelled. Try again repeats the time check, buy opens
     * the vendor page and exits, and the optional continue button extends the trial. time is the
     * server time, or -1 when it couldn't be read; -1 always hides the continue button.
     */
    private void makeChooseAppType(@Nullable final long time, final int title) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(PexesoActivity.getRunningInstance())
                .content(R.string.calculator_expirate)
                .title(title)
                .autoDismiss(false)
                .canceledOnTouchOutside(false)
                .cancelable(false)


                .positiveText(R.string.try_again)
                .neutralText(R.string.buy)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Try again only repeats the time check; it changes no licence state.
                        super.onPositive(dialog);

                        askTimeBasic();
                        dialog.dismiss();
                        dialog.cancel();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);

                        // Continue path: it sets the export destination to the cloud and keeps the
                        // previous destination in CenterOfHelpFragment.backup so it can be
                        // restored.
                        setGreatUser(false);
                        CenterOfHelpFragment.setsType("Licence");
                        CenterOfHelpFragment.setsDescription("Spadla licence, zkontrolovat");


                        // export to the cloud, the original destination is kept for restoring
                        SettingsOldActivity.setService(true);
                        CenterOfHelpFragment.backup = PrefUtils.getExportDestination();
                        PrefUtils.setExportDestination(BackupPreferenceFragment.ExportDestination.CLOUD);
                        // When offline, the trial is not extended and only a toast is shown.
                        if (NetworkingUtils.INSTANCE.isOffline()) {
                            Toast.makeText(App.getContext(), R.string.error_cannot_perform_action_offline, Toast.LENGTH_LONG).show();
                        } else {
                            PrefUtils.setTypeOfLastexport();
                            PexesoActivity.makeProgress();
                            // The trial start is moved 30 days past the current server time
                            // (2592000000 ms = 30 × 86400000). Example: with server time T, the
                            // check in handleTimeResponse reports expiry only once the time passes
                            // T + 60 days.
                            PrefUtils.setBasicModulTrial(time + 2592000000L);
                            ExportThreat.reload = true;
                            new ExportThreat().start();
                        }
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.pos-vendor.example/software/?hwid=" + App.getHWID())));
                        } catch (Exception e) {
                        }

                        // System.exit ends the process, so the dismiss and cancel calls after it
                        // are not reached.
                        System.exit(0);
                        dialog.dismiss();
                        dialog.cancel();


                    }
                });


        // Offers continue only the first time the LicProlongOne flag is found unset. The flag is
        // set right away, so on later calls continue depends on isLicProlong.
        boolean lastMonthTrialTimeAgreemetnTrue = false;

        if (!PrefUtils.isLicProlongOne()) {
            lastMonthTrialTimeAgreemetnTrue = true;
            PrefUtils.setLicProlongOne(true);
        }

        // A negative time (from the error paths) never shows continue, whatever the flags say.
        if (time > 0L && (lastMonthTrialTimeAgreemetnTrue || PrefUtils.isLicProlong())) {
            builder.negativeText(R.string.continues);
        }

        builder.show();

    }

    /**
     * Runs on a background thread. It collects receipt items whose expiration lies strictly inside
     * a window of 24 hours either side of now, and sends one HTML-style reminder listing them.
     */
    private void checkExpirtations() {
        // 1000*60*60*24 = 86400000 ms, one day, which fits in an int. The window is (now − 1 day,
        // now + 1 day).
        Date myDate = new Date(System.currentTimeMillis() + 1000 * 60 * 60 * 24);
        Date myDate1 = new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24);
        List<ReceiptItem> items = AppStorage.ReceiptItemHandler.getAll();
        List<ReceiptItem> expiratedItems = new ArrayList<>();
        if (items != null) {

            for (ReceiptItem itemR : items) {

                try {
                    // An item without an expiration date throws here and is skipped by the catch.
                    if (itemR.getExpiration().before(myDate) && itemR.getExpiration().after(myDate1)) {
                        expiratedItems.add(itemR);
                    }
                } catch (Exception e) {
                    continue;
                }

            }
        }
        if (!expiratedItems.isEmpty()) {
            StringBuilder text = new StringBuilder();
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

            for (ReceiptItem receiptItem : expiratedItems) {

                StorageItem storageitem = AppStorage.StorageItemsHandler.getById(receiptItem.getIdItem());
                // Items whose storage item can't be found are left out of the text. The reminder
                // is still sent if the list was non-empty.
                if (storageitem != null) {
                    text.append("<br>");
                    text.append(storageitem.getName());
                    text.append(" ");
                    text.append(App.getStr(R.string.expirace));
                    text.append(" ");
                    text.append(sdf.format(receiptItem.getExpiration()));
                    text.append("</br>");
                }

            }

            PexesoActivity.getRunningInstance().sendStorageReminder(App.getStr(R.string.pexeso_storage_report), App.getStr(R.string.pexeso_storage_expiration), text.toString());
        }
    }

    /**
     * Same one-day window as checkExpirtations, but over receipt maturity dates, and unpaid
     * receipts only.
     */
    private void checkSplatnost() {
        Date myDate = new Date(System.currentTimeMillis() + 1000 * 60 * 60 * 24);
        Date myDate1 = new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24);
        List<Receipt> items = AppStorage.ReceiptHandler.getAll();
        List<Receipt> expiratedItems = new ArrayList<>();
        if (items != null) {

            for (Receipt itemR : items) {

                try {
                    if (itemR.getMaturity().before(myDate) && itemR.getMaturity().after(myDate1) && !itemR.isPaid()) {
                        expiratedItems.add(itemR);
                    }
                } catch (Exception e) {
                    continue;
                }

            }
        }
        if (!expiratedItems.isEmpty()) {
            StringBuilder text = new StringBuilder();
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

            for (Receipt receipt : expiratedItems) {

                text.append("<br>");
                // If the supplier lookup fails, a generic "your supplier" string is used in place
                // of the name.
                try {
                    text.append(AppStorage.SupplierHandler.getById(receipt.getIdSupplier()).getName());
                    text.append(" ");
                } catch (Exception e) {
                    text.append(App.getStr(R.string.your_supplier));
                    text.append(" ");
                }
                text.append(App.getStr(R.string.receipt_payment));
                text.append(" ");
                text.append(sdf.format(receipt.getMaturity()));
                text.append(" ");
                text.append("(");
                text.append(receipt.getInvoce());
                text.append(")");
                text.append("</br>");
            }

            PexesoActivity.getRunningInstance().sendStorageReminder(App.getStr(R.string.pexeso_storage_report), App.getStr(R.string.pexeso_storage_maturity), text.toString());
        }


    }


    /**
     * The password field is drawn first because that step creates mClearButton, which is added
     * right after it.
     */
    @Override
    protected void loadCenter() {
        redrawPasswordField(new Point(0, 0));

        add(mClearButton);
        // Keypad placed at raster point (8,0), scaled by 0.7 and drawn in black.
        addAll(PexesoButtonFactory.getKeyboardLayout(getPexesoActivity(), new Point(8, 0),
                KEYBOARD_BUTTON_SIZE, false, 0.7F, ColorPalette.BLACK));

        add(PexesoButtonFactory.newExitButton(getPexesoActivity()));
        add(PexesoButtonFactory.newHelpButton(getPexesoActivity(), new Point(0, 8)));
    }

    /**
     * Rebuilds the clear button at coords + (4,0). The button is enabled only when at least one
     * digit has been typed, and the button hierarchy is updated to the new instance.
     */
    private void redrawPasswordField(Point coords) {
        mTxtPassword.setText(mPassword);
        Point newPoint = new Point(4, 0);

        mClearButton = PexesoButtonFactory.newClearPasswordButton(getPexesoActivity(),
                PointO.add(coords, newPoint), mPassword.length() != 0);
        mClearButton.getStyle().setId(CLEAR_BUTTON_ID);

        mHierarchyOfButtons.update(mClearButton);

    }

    @Override
    protected void loadDefaults() {
        add(PexesoButtonFactory.newLogoButton(PexesoActivity.getRunningInstance(),
                new Point(1, 4), new Point(5, 3), R.drawable.pexeso400, null));
    }

    /**
     * Ensures a work shift exists, then ends by throwing UnresolvedAppTypeException.
     */
    private void loginUserFromCustomers() {

        AppStorage.WorkShiftHandler.ensureWorkShift();
        throw new UnresolvedAppTypeException();

    }

    /**
     * Shows the invoicing dialog unless the last work shift has an end time other than
     * WorkShift.DEFAULT_END_TIME. If there is no shift at all, the dialog is shown.
     */
    private void handleDiary() {

        WorkShift workShift = AppStorage.WorkShiftHandler.getLast();

        if (workShift != null) {
            if (!workShift.getEnd().equals(WorkShift.DEFAULT_END_TIME)) {
                return;
            }
        }

        FakturaceDialogActivity.newInstance()
                .show(PexesoActivity.getRunningInstance().getFragmentManager(), FakturaceDialogActivity.TAG);
    }

    /**
     * @param user
     * @brief User is logged successfully.
     */

    private void loginUser(User user) {

        // A last shift whose end differs from the default end time is treated as closed. Opening a
        // new one needs PERM_SHIFT_START; without it the login stops with a toast.
        final WorkShift lastRunningWorkShift = AppStorage.WorkShiftHandler.getLast();
        if (lastRunningWorkShift != null && !lastRunningWorkShift.getEnd().equals(WorkShift.DEFAULT_END_TIME)) {
            if (!user.getPerm(User.PERM_SHIFT_START)) {
                Toast.makeText(App.getContext(), R.string.dont_have_perm_for_this, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        AppStorage.WorkShiftHandler.ensureWorkShift();


        PrefUtils.setLoggedUser(user);

        // The invoicing dialog is shown only when the invoicing module is enabled.
        if (!PrefUtils.isModulFakturace()) {

        } else {
            handleDiary();
        }

        // The monthly-backup consent dialog is shown once per install, because the flag is set
        // before it opens. OK stores consent and the time it was given; No stores refusal; the
        // neutral button opens the vendor page with the licence key.
        if (!PrefUtils.getBackupDialog()) {
            PrefUtils.setBackupDialog(true);
            // Dialog theme chosen by getTheme for the running SDK level.
            ContextThemeWrapper cw = new ContextThemeWrapper((LoginFragment.this).getActivity(), getTheme(true));
            MaterialDialog.Builder builder = new MaterialDialog.Builder(cw);
            builder.title(R.string.mountly_backup_permission_title)
                    .titleColorRes(R.color.bg_global)
                    .backgroundColorRes(R.color.bg_global)
                    .contentColor((App.getContext().getResources().getColor(R.color.global_white)))
                    .titleColor((App.getContext().getResources().getColor(R.color.global_white)))
                    .positiveColorRes(R.color.global_white)
                    .negativeColorRes(R.color.global_white)
                    .neutralColorRes(R.color.global_white)

                    .content(R.string.mountly_backup_permission_message)
                    .positiveText(R.string.ok)
                    .negativeText(R.string.no)
                    .neutralText(R.string.mountly_backup_permission_pay)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            PrefUtils.setAgreeWithMonthlyBackup(true);
                            PrefUtils.setBackupAgreementTime();
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {

                            PrefUtils.setAgreeWithMonthlyBackup(false);
                            dialog.dismiss();
                        }

                        @Override
                        public void onNeutral(MaterialDialog dialog) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.pos-vendor.example/software/cloud-backup/?hwid=" + PrefUtils.getLicenceKey())));
                            } catch (Exception e) {

                                App.log(e);

                            }


                            dialog.dismiss();
                        }
                    }).show();
            builder.build();

        }

        // Every path that gets this far ends by throwing UnresolvedAppTypeException.
        throw new UnresolvedAppTypeException();
    }


    /**
     * Verify user by entered password.
     */
    private void verifyUserByPassword() {
        // Verify user with given password.
        User user = AppCache.UserHandler.verifyPassword(mPassword);

        // User is verified successfully.
        if (user != null) {

            // On a match the typed digits are cleared before logging in, so a later return to this
            // screen starts with an empty field.
            pass.setText("");
            mPassword = "";
            loginUser(user);
        } else {

            // When nothing matches and the cache holds no users, three CMS users with full
            // permissions are stored: two named admin and one named personal. All three share the
            // same fixed default code.
            Set<User> users = AppCache.UserHandler.getAll();
            if ((users == null) || users.isEmpty()) {
                Toast.makeText(getActivity(), R.string.error_no_users_loaded, Toast.LENGTH_LONG).show();
                User usero = User.UserBuilder.newBuilder().withPassword(AccountUtils.encryptPassword("512256128643216842"))

                        .withEmail("").withRole(User.UserRole.CMS)
                        .withName(App.getStr(R.string.admin)).build();
                usero.setFullPermissions();
                AppStorage.UserHandler.createOrUpdate(usero);

                User secondAdmin = User.UserBuilder.newBuilder().withPassword(AccountUtils.encryptPassword("512256128643216842"))

                        .withEmail("").withRole(User.UserRole.CMS)
                        .withName(App.getStr(R.string.admin)).build();
                secondAdmin.setFullPermissions();
                AppStorage.UserHandler.createOrUpdate(secondAdmin);

                User personal = User.UserBuilder.newBuilder().withPassword(AccountUtils.encryptPassword("512256128643216842"))

                        .withEmail("").withRole(User.UserRole.CMS)
                        .withName(App.getStr(R.string.default_user_personal)).build();
                personal.setFullPermissions();
                AppStorage.UserHandler.createOrUpdate(personal);
            }
        }
    }

    /**
     * through login user
     */

    public void verifyUserByPassword(String heslo) {
        // Verify user with given access code.
        User user = AppCache.UserHandler.verifyAccessCode(heslo);

        // User is verified successfully.
        if (user != null) {
            // Matches on an access code rather than on the typed keypad password. If nothing
            // matches, nothing happens.
            PexesoActivity.setCancelButtonClicked();

            loginUser(user);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets the login background on the static placeholder. If decoding the drawable runs out
        // of memory, a plain white colour is used instead.
        if (placeholder != null) {
            try {
                placeholder.setBackgroundResource(R.drawable.background_login_gastro);
            } catch (OutOfMemoryError error) {
                placeholder.setBackgroundColor(App.getContext().getResources().getColor(R.color.global_white));


            }
        }

        // The monthly export always targets the cloud. The chosen destination is read first and
        // put back in finally, so it survives both success and failure.
        if (ExportUtils.shouldExecuteMonthlyExport()) {
            startSpinning(getString(R.string.notification_exporting));
            mMonthlyBackupTask = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    BackupPreferenceFragment.ExportDestination ed = PrefUtils.getExportDestination();
                    try {
                        ExportUtils.exportDB(BackupPreferenceFragment.ExportDestination.CLOUD);
                        PrefUtils.setLastMonthlyBackupTime();
                    } catch (Exception e) {
                        App.log(e);
                        return false;
                    } finally {
                        PrefUtils.setExportDestination(ed);
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    // The result is shown only while the fragment is still added and visible.
                    // onDestroyView also cancels the task.
                    if (isVisible() && isAdded()) {
                        if (success) {
                            PrefUtils.setLastMonthlyBackupTime();
                            stopSpinning(
                                    getString(R.string.notification_monthly_export_successful));
                        } else {
                            stopSpinning(
                                    getString(R.string.notification_monthly_export_failed));
                        }

                    }
                    super.onPostExecute(success);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {

        // Each return to the login screen deletes the cached bill items and clears the left pane's
        // current selection.
        AppCache.BillItemHandler.delete();

        getLeftPaneFragment().cleanCurrent();
        if ((comp != null) && App.isCompatibleHW()) {
            try {
                comp.setVisibility(View.GONE);
            } catch (Exception e) {

            }
        }


        super.onResume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Clicked on keyboard button.
     */
    @Override
    public void onKeyboardClicked(int id) {
        // Every press first calls CacheCallbacks.getActualCacheState.
        CacheCallbacks.getActualCacheState();

        if (id == CLEAR_BUTTON_ID) {
            // Every second clear press shows the default-password hint and resets the counter.
            // Example: the 1st press leaves the count at 1, the 2nd shows the toast and sets it
            // back to 0.
            sDeleteClick++;
            if (sDeleteClick >= 2) {
                sDeleteClick = 0;
                Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.default_password) + " 512256128643216842", Toast.LENGTH_LONG).show();
            }
            mPassword = "";
            try {
                pass.setVisibility(View.VISIBLE);
            } catch (Exception e) {

            }
        } else {
            // The button id is appended as text. Example: pressing ids 1 then 2 gives "12".
            mPassword += String.valueOf(id);
            try {
                pass.setVisibility(View.INVISIBLE);
            } catch (Exception e) {

            }
        }
        redrawPasswordField(CenterPanel.mCoords);
        // The code is checked on every press, so a user whose password is a prefix of another
        // user's password is matched first.
        verifyUserByPassword();
    }

    /**
     * Indicate cache event.
     */
    @Override
    public void onCacheEvent(CacheEvent event) {
        // The lock is taken inside the try and released in finally, so it is freed on every path.
        try {
            sCacheUpdateLock.lock();
            App.log(event.toString());
            switch (event) {

                case UPDATE_STARTED:
                    startSpinning();
                    break;
                case ABORTED:
                case DONE:
                    // ABORTED and DONE both stop the spinner and show the event's name as text.
                    stopSpinning(event.toString());
                    break;
                default:
                    break;
            }
        } finally {
            sCacheUpdateLock.unlock();
        }
    }

    /**
     * Stops the wheel, hides it and shows msg as the status text.
     */
    private void stopSpinning(String msg) {
        mProgressText.setText(msg);
        mProgressWheel.stopSpinning();
        mProgressWheel.setVisibility(View.GONE);
    }

    private void stopSpinning() {
        mProgressText.setText("");
        mProgressWheel.stopSpinning();
        mProgressWheel.setVisibility(View.GONE);
    }

    private void startSpinning() {
        mProgressWheel.setVisibility(View.VISIBLE);
        mProgressWheel.spin();
        mProgressText.setText(R.string.loading);
    }

    private void startSpinning(String msg) {
        mProgressWheel.setVisibility(View.VISIBLE);
        mProgressWheel.spin();
        mProgressText.setText(msg);
    }


    public void loadScreenConfigBackUp() {

    }

    private void askTimeBasic() {

    }

    /**
     * Redraws the default logo button when the device comes online.
     */
    public void onDeviceOnline() {
        loadDefaults();
    }

    @Override
    public void onDestroyView() {
        // Cancels the monthly export so its onPostExecute can't reach views that have been torn
        // down.
        if (mMonthlyBackupTask != null) {
            mMonthlyBackupTask.cancel(true);
            mMonthlyBackupTask = null;
        }
        super.onDestroyView();
    }

    /**
     * Deletes every stored price-list item, but only when the update preference is set. An
     * SQLException is ignored, which can leave some items deleted and others not.
     */
    public void deletePriceItemsDatabase() {

        if (PrefUtils.isDoUpdateCm()) {

            try {
                List<PriceListItem> items = AppStorage.get().getPriceListItemDao().queryForAll();
                for (PriceListItem v : items) {
                    AppStorage.PriceListItemHandler.delete(v);
                }
            } catch (SQLException e) {

            }

        }
    }

    public void deleteGroupsDatabase() {

        if (PrefUtils.isDoUpdateCm()) {

            try {
                List<Group> groups = AppStorage.get().getGroupDao().queryForAll();
                for (Group v : groups) {
                    // Best-seller groups are kept. For each other group, the first GROUP button on
                    // its super-group screen that points to the group is removed too; the break
                    // means at most one button per group.
                    if (!v.ismBestSellerGroup()) {

                        AppStorage.GroupHandler.deleteGroup(v);
                        //odstranit property z panelu
                        PexesoScreenConfig conf = AppStorage.ScreenConfigHandler.getScreen(PexesoScreenConfig.getScreenIdBySuperGroup(v));
                        if (conf != null) {
                            for (PexesoButtonProperties props : conf.getPropertiesNonPersistent()) {

                                if (props.getButtonVisualType() == PexesoButtonProperties.GROUP && props.getDescribingPropertyId() == v.getGroupID()) {

                                    AppStorage.ScreenConfigHandler.deleteButtonProperties(props);
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (SQLException e) {

            }

        }
    }

    /**
     * Deletes all stored VAT rates when the update preference is set. SQL errors are ignored.
     */
    public void deleteVatsDatabase() {
        if (PrefUtils.isDoUpdateCm()) {
            try {
                List<VAT> vats = AppStorage.get().getVATDao().queryForAll();
                for (VAT v : vats) {


                    AppStorage.VATHandler.delete(v);



                }
            } catch (SQLException e) {

            }
        }
    }


    /**
     * Starts the import: the items request and the groups request are sent at once, each on a
     * fresh manager. The import flag is cleared first, so a later start doesn't repeat it.
     */
    public void apiCall() {
        activita = getActivity();
        startSpinning();
        PrefUtils.setDoImportCm(false);
        mAPICallManager = new APICallManager();
        GetItemsRequest request = new GetItemsRequest();
        mAPICallManager.executeTask(request, this);

        mAPICallManager = new APICallManager();
        GetGroupsRequest request2 = new GetGroupsRequest();
        mAPICallManager.executeTask(request2, this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onAPICallRespond(final APICallTask task, final ResponseStatus status, final Response<?> result) {
        // Callbacks can arrive off the main thread, so handling is posted to the UI thread of the
        // saved Activity. Requests are routed by their exact class.
        activita.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (task.getRequest().getClass().equals(GetItemsRequest.class)) {
                    handlePriceItemsResponse((Response<PriceListResponse>) result, task, status);
                }

                if (task.getRequest().getClass().equals(GetItemsOnMainScreenRequest.class)) {
                    handlePriceItemsMainResponse((Response<PriceListResponse>) result, task, status);
                }

                if (task.getRequest().getClass().equals(GetGroupsRequest.class)) {
                    handleGroupsResponse((Response<GroupsResponse>) result, task, status);
                }
                if (task.getRequest().getClass().equals(GetVatRequest.class)) {
                    handleVatResponse((Response<VATStorageRespond>) result, task, status);
                }

                if (task.getRequest().getClass().equals(GetTimeRequest.class)) {
                    handleTimeResponse((Response<GetTimeEntity>) result, task, status);

                }

                // The task is finished on whatever manager the field holds when the callback runs.
                mAPICallManager.finishTask(task);
            }
        });

    }


    /**
     * An error, or a failed call, shows the licence dialog with time -1. On success, an unset
     * trial (0) records the server time as the trial start and shows the trial notice. Otherwise
     * the dialog appears once more than 30 days have passed.
     */
    private void handleTimeResponse(Response<GetTimeEntity> result, APICallTask task, ResponseStatus status) {
        PexesoActivity.dismistakeProgress();
        if (result.isError()) {
            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / " + result.getErrorType() + " / " + result.getErrorMessage());
            PexesoActivity.dismistakeProgress();

            makeChooseAppType(-1, R.string.no_internet);
            Toast.makeText(App.getContext(), result.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else {
            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage());

            if (task.getRequest().getClass().equals(GetTimeRequest.class)) {
                long time = result.getResponseObject().getMtime();
                long timeTrial = PrefUtils.getBasicModulTrial();


                if (timeTrial == 0) {

                    // Starting the trial also sets LicProlongOne. Because of this,
                    // makeChooseAppType won't later treat the flag as unset and offer a free
                    // continue.
                    PrefUtils.setBasicModulTrial(time);
                    PrefUtils.setLicProlongOne(true);
                    new MaterialDialog.Builder(PexesoActivity.getRunningInstance())
                            .title(R.string.trial_version)
                            .autoDismiss(false)
                            .canceledOnTouchOutside(false)
                            .content(R.string.dialog_trial_calculator)
                            .positiveText(R.string.undersand)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {

                                    PexesoActivity.dismistakeProgress();
                                    dialog.dismiss();
                                    dialog.cancel();
                                }
                            }).show();
                    return;
                }

                // trial period of 30 days has passed
                if (time > (timeTrial + 2592000000L)) {

                    makeChooseAppType(time, R.string.trial_expirade);
                    return;
                } else {
                    PexesoActivity.dismistakeProgress();
                }
            }
        }
    }

    /**
     * Second step of the items chain. It replaces the cached and stored price-list items with the
     * main-screen items, then requests the VAT rates.
     */
    private void handlePriceItemsMainResponse(Response<PriceListResponse> result, APICallTask task, ResponseStatus status) {

        if (result.isError()) {
            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / " + result.getErrorType() + " / " + result.getErrorMessage());
            Toast.makeText(App.getContext(), result.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else {
            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage());
            deletePriceItemsDatabase();
            if (task.getRequest().getClass().equals(GetItemsOnMainScreenRequest.class)) {
                PriceListResponse golds = result.getResponseObject();
                AppCache.PriceListItemHandler.clear();
                AppStorage.PriceListItemHandler.updatePriceListItemsFromServer(golds);// uložit itemy
                mAPICallManager = new APICallManager();
                GetVatRequest request3 = new GetVatRequest();
                mAPICallManager.executeTask(request3, this);
            }

        }
    }

    /**
     * Last step of the items chain. Each server rate is stored under a local VAT whose name is the
     * rate's text. Price-list items that still carry the server id are then pointed at the local
     * VAT.
     */
    private void handleVatResponse(Response<VATStorageRespond> result, APICallTask task, ResponseStatus status) {
        if (result.isError()) {
            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / " + result.getErrorType() + " / " + result.getErrorMessage());
            Toast.makeText(App.getContext(), result.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else {
            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage());
            deleteVatsDatabase();
            if (task.getRequest().getClass().equals(GetVatRequest.class)) {
                VATStorageRespond vats = result.getResponseObject();
                List<PriceListItem> allPriceItems = AppStorage.PriceListItemHandler.getAll();
                // The identity set lets each item be remapped at most once. Example: server id 1
                // maps item A to local id 5. When server id 5 is handled later, A (now 5) isn't
                // remapped again.
                Set<PriceListItem> remapped = Collections.newSetFromMap(new IdentityHashMap<PriceListItem, Boolean>());
                for (int i = 0; i <= vats.getVats().size() - 1; i++) {
                    VAT vatO = new VAT();
                    BigDecimal vat = vats.getVats().get(i).getVat();
                    int id = vats.getVats().get(i).getId();




                    vatO.setName(vat.toString());
                    vatO.setAppType(PrefUtils.getAppType());
                    vatO.setVat(vat);
                    AppStorage.VATHandler.createOrUpdate(vatO);
                    List<VAT> vat2 = AppStorage.VATHandler.getAll();

                    // remap price list items from the server VAT id to the local one
                    for (VAT vat3 : vat2) {
                        // A local VAT matches when both its name and its BigDecimal value equal
                        // the server rate. equals also compares scale, so 21 and 21.0 don't match.
                        if (vat3.getName().equals(vat.toString()) && vat3.getVat().equals(vat)) {
                            if (allPriceItems != null) {
                                for (PriceListItem item : allPriceItems) {
                                    if (item.getVatID() == id && remapped.add(item)) {
                                        item.setVatID(vat3.getId());
                                        item.setDeleted(false);
                                        AppStorage.PriceListItemHandler.createOrUpdate(item);
                                    }
                                }
                            }
                        }
                    }

                }
                // Best-seller groups are created once, after the first successful VAT import.
                if (!PrefUtils.isBestSellersCrealed()) {
                    AppStorage.makeBestSellerGroups();
                    PrefUtils.setBestSellersCrealed(true);
                }
                stopSpinning();

            }
        }

    }


    /**
     * Replaces the non-best-seller groups with the server's groups and clears the group cache. It
     * runs alongside the items chain, so its stopSpinning can fire before that chain has finished.
     */
    private void handleGroupsResponse(Response<GroupsResponse> result, APICallTask task, ResponseStatus status) {
        if (result.isError()) {
            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / " + result.getErrorType() + " / " + result.getErrorMessage());
            Toast.makeText(App.getContext(), result.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else {
            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage());
            deleteGroupsDatabase();
            if (task.getRequest().getClass().equals(GetGroupsRequest.class)) {
                GroupsResponse golds = result.getResponseObject();
                AppCache.GroupHandler.clear();
                AppStorage.GroupHandler.updateGroupsFromServer(golds);// uložit itemy
                stopSpinning();
            }

        }
    }

    /**
     * Failures of items, groups or VAT requests log and toast a general error. A failed time
     * request shows the licence dialog with time -1 instead.
     */
    @Override
    public void onAPICallFail(final APICallTask task, final ResponseStatus status, final Exception exception) {
        PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (task.getRequest().getClass().equals(GetItemsRequest.class)) {
                    handleFailResponse(status, exception);
                }
                if (task.getRequest().getClass().equals(GetGroupsRequest.class)) {
                    handleFailResponse(status, exception);
                }
                if (task.getRequest().getClass().equals(GetVatRequest.class)) {
                    handleFailResponse(status, exception);
                }

                if (task.getRequest().getClass().equals(GetTimeRequest.class)) {
                    PexesoActivity.dismistakeProgress();
                    makeChooseAppType(-1, R.string.no_internet);
                }

                mAPICallManager.finishTask(task);
            }
        });
    }

    /**
     * First step of the items chain. It stores the server price list, then requests the
     * main-screen items, whose response is handled in handlePriceItemsMainResponse.
     */
    private void handlePriceItemsResponse(Response<PriceListResponse> result, APICallTask task, ResponseStatus status) {

        if (result.isError()) {
            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / " + result.getErrorType() + " / " + result.getErrorMessage());
            Toast.makeText(App.getContext(), result.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else {
            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage());
            deletePriceItemsDatabase();
            if (task.getRequest().getClass().equals(GetItemsRequest.class)) {
                PriceListResponse golds = result.getResponseObject();
                AppCache.PriceListItemHandler.clear();

                AppStorage.PriceListItemHandler.updatePriceListItemsFromServer(golds);// uložit itemy
                mAPICallManager = new APICallManager();
                GetItemsOnMainScreenRequest request2 = new GetItemsOnMainScreenRequest();
                mAPICallManager.executeTask(request2, this);
            }

        }
    }

    /**
     * Logs the status and exception details, and shows the user only a general error message.
     */
    private void handleFailResponse(ResponseStatus status, Exception exception) {
        App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / " + exception.getClass().getSimpleName() + " / " + exception.getMessage());
        Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.global_general_error), Toast.LENGTH_LONG).show();

    }

    /**
     * Picks the DeviceDefault dialog theme from API 14, Holo from API 11, and the base
     * Theme_Dialog below that.
     */
    private int getTheme(boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return light ? android.R.style.Theme_DeviceDefault_Light_Dialog
                    : android.R.style.Theme_DeviceDefault_Dialog;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return light ? android.R.style.Theme_Holo_Light_Dialog
                    : android.R.style.Theme_Holo_Dialog;
        }

        return android.R.style.Theme_Dialog;
    }

    @Override
    public int getScreenConfigId() {
        // -1 means this screen doesn't load a stored screen configuration id.
        return -1;
    }
}
