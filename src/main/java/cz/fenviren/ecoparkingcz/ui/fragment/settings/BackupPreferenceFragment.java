/*
 * Shows and drives the backup settings screen: where backups go (internal, external or cloud), how
 * often they are made, manual export, and restore from a listed backup. An export runs on an
 * Export thread that calls ExportUtils and then refreshes the summaries and closes the progress
 * dialog on the UI thread. A restore starts when the import list value changes; a background
 * thread loads the file and passes it with this fragment to AppStorage.loadBackup, and finished
 * and failed steps are counted through increaseCounter and processException. The progress dialog,
 * the step counter, its target and the preferences that setSumary rewrites are static, so all
 * instances and the static helpers share them.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.folderselector.FolderChooserDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.backup.ExportFile;
import cz.fenviren.ecoparkingcz.core.backup.ExportUtils;
import cz.fenviren.ecoparkingcz.core.backup.ImportFile;
import cz.fenviren.ecoparkingcz.core.client.NetworkingUtils;
import cz.fenviren.ecoparkingcz.core.client.backup.AvailableBackupsResponse;
import cz.fenviren.ecoparkingcz.core.client.backup.BackupApiCalls;
import cz.fenviren.ecoparkingcz.core.client.backup.SingleBackupResponse;
import cz.fenviren.ecoparkingcz.core.client.install.LicenceResponse;
import cz.fenviren.ecoparkingcz.core.configuration.PexesoLicenceRestrictionsUtils;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.utils.ToastManager;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.install.InstallActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.BackupSettingsActivity;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.NumberPickerDialog;
import cz.fenviren.ecoparkingcz.ui.view.helper.Coordinator;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * {@link PreferenceFragmentCompat} implementation of export/import preferences
 */
public class BackupPreferenceFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Most recently created instance: onCreatePreferences assigns it, and setFragment can replace
     * it.
     */
    static BackupPreferenceFragment fragment;
    /**
     * Builds the human-readable labels of the import list; only renderCurrentPrefValues uses it,
     * for both local files and cloud entries.
     */
    private static final SimpleDateFormat DATETIME_FORMAT = new SimpleDateFormat("HH:mm, dd MMMM yyyy");
    /**
     * Temporary "loading" row added to the screen while an import runs. A new import removes the
     * old row before adding its own, and the error paths remove it.
     */
    private Preference mStatusPref;
    private ExportFile mBackup;
    private ImportFile mImport;
    private AtomicInteger mCurrentItems = new AtomicInteger();
    private AtomicInteger mAllBackupItems;
    /**
     * Background thread that loads the chosen backup file and hands it to AppStorage.loadBackup.
     */
    public Thread mBackupThread;
    /**
     * Cloud backup list request; onDestroyView cancels it so its result is not applied after the
     * view is gone.
     */
    private AsyncTask<Void, Void, AvailableBackupsResponse> mCurrentTask;
    /**
     * Gates the interval setting and the shift-end switch. onCreatePreferences replaces this
     * licence-derived start value with PrefUtils.getBackupModule().
     */
    private boolean mFullModule = PexesoLicenceRestrictionsUtils.hasFullModule(LicenceResponse.AppModule.BACKUP);
    /**
     * Kept static so that setSumary, even when called on a fresh instance, updates the preferences
     * found by the fragment on screen.
     */
    private static Preference export = null;
    private static Preference interval = null;
    private static Preference preference = null;
    /**
     * The single progress dialog in use; each makeProgress variant stores its dialog here and
     * dismistakeProgress closes it.
     */
    private static MaterialDialog matt = null;
    private static boolean done = false;
    /**
     * Import steps finished so far, shared by all instances. It is reset to 0 when an import
     * starts and again when it completes.
     */
    private static int counter = 0;
    private static int totalCount = 44; // the loading of the file plus the 43 restore threads of AppStorage.loadBackup
    SwitchPreferenceCompat external;
    SwitchPreferenceCompat shiftEnd;
    Preference buy;
    SwitchPreferenceCompat internal;
    SwitchPreferenceCompat cloud;

    public static BackupPreferenceFragment getFragment() {
        return fragment;
    }

    public static void setFragment(BackupPreferenceFragment fragment) {
        BackupPreferenceFragment.fragment = fragment;
    }

    /**
     * Called during {@link #onCreate(Bundle)} to supply the preferences for this fragment.
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     * @param rootKey            If non-null, the key of the preference screen this fragment is rooted at.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The preference XML must be inflated before renderCurrentPrefValues and the
        // findPreference calls below look up keys.
        addPreferencesFromResource(R.xml.prefs_backup);
        renderCurrentPrefValues();
        fragment = this;
        mFullModule = PrefUtils.getBackupModule();
        // set settings listener
        findPreference("pref_backup_interval").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Interval dialog: NumberPickerDialog supplies the picker view, and the picked
                // value is read back through its static getter when the user confirms.
                new MaterialDialog.Builder(BackupSettingsActivity.getContext()).title(R.string.dialog_backup_interval).customView(NumberPickerDialog.onCreateDialogView(BackupSettingsActivity.getContext()), false).positiveText(R.string.ok).negativeText(R.string.cancel).callback(new MaterialDialog.ButtonCallback() {
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Only a full backup module may store the picked interval; otherwise the
                        // user gets a toast and the interval is forced to 30 days.
                        if (mFullModule) {
                            PrefUtils.setBackupInterval(NumberPickerDialog.getInaValue2());
                            // setSumary reads only the static interval and export preferences and
                            // the activity's static context, so calling it on a new instance
                            // updates the same rows this fragment shows.
                            new BackupPreferenceFragment().setSumary();
                        } else {
                            Toast.makeText(App.getContext(), R.string.paid_bachup, Toast.LENGTH_SHORT).show();
                            PrefUtils.setBackupInterval(30);
                        }
                    }

                }).show();


                return true;
            }
        });
        // Stored statically for setSumary, which writes the "every N days" text into this row.
        interval = findPreference("pref_backup_interval");
        cloud = (SwitchPreferenceCompat) findPreference(PrefUtils.BACKUP_TYPE_CLOUD);
        internal = (SwitchPreferenceCompat) findPreference(PrefUtils.BACKUP_TYPE_INTERNAL);
        external = (SwitchPreferenceCompat) findPreference(PrefUtils.BACKUP_TYPE_EXTERNAL);
        shiftEnd = (SwitchPreferenceCompat) findPreference(PrefUtils.BACKUP_SHIFT_END);

        export = findPreference(PrefUtils.DB_EXPORT);
        export.setOnPreferenceClickListener(this);
        // Start summary names the destination; setSumary further down replaces it with the
        // last-backup line or the export prompt.
        export.setSummary(App.getStr(R.string.backup_export_summary) + PrefUtils.getExportDestination().toString());

        // The cloud, internal and external switches act as one exclusive choice, and
        // onPreferenceClick keeps them in sync.
        findPreference(PrefUtils.BACKUP_TYPE_CLOUD).setOnPreferenceClickListener(this);
        findPreference(PrefUtils.BACKUP_TYPE_INTERNAL).setOnPreferenceClickListener(this);
        findPreference(PrefUtils.BACKUP_TYPE_EXTERNAL).setOnPreferenceClickListener(this);
        // Without the full module, clicks on the shift-end switch are caught so onPreferenceClick
        // can turn it back off.
        if (!mFullModule) {
            shiftEnd.setSummary(R.string.shift_end_backup_summary);
            shiftEnd.setOnPreferenceClickListener(this);
            // If the activity has no usable action bar, the exception moves the "free backup"
            // notice into the summary of the finance category instead; a failure there is ignored.
            try {
                getActivity().getActionBar().setTitle(Html.fromHtml("<font color=\"white\">" + getString(R.string.free_backup) + "</font>"));
            } catch (Exception e) {
                try {
                    PreferenceCategory finance = (PreferenceCategory) findPreference("pref_finance_category");
                    finance.setSummary(R.string.free_backup);
                } catch (Exception ee) {

                }

            }
        }


        preference = findPreference(PrefUtils.MONTHLY_BACKUP_AGREEMENT);

        setSumary();

        // Only the internal switch is checked here from the stored destination; the other switches
        // keep the states they were saved with.
        if ((PrefUtils.getExportDestination() == ExportDestination.INTERNAL))
            internal.setChecked(true);

        // When the stored licence key equals this fixed marker string, the cloud destination
        // cannot be chosen.
        if ("FAKELICENCE".equals(PrefUtils.getLicenceKey()))
            cloud.setEnabled(false);

    }


    /**
     * Determinate progress dialog with max steps, used by the import with totalCount. Any earlier
     * dialog is closed first so that only one stays open.
     */
    public static void makeProgress(final int max) {
        ((BackupSettingsActivity) BackupSettingsActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismistakeProgress();


                matt = new MaterialDialog.Builder(BackupSettingsActivity.getContext()).title(R.string.wait).content(R.string.please_wait_to_restart)
                        .progress(false, max, true).canceledOnTouchOutside(false).cancelable(false).autoDismiss(false).show();


            }
        });

    }

    /**
     * Indeterminate variant with the restart message; unlike the counted variant it does not close
     * a previous dialog first.
     */
    public static void makeProgress() {
        ((BackupSettingsActivity) BackupSettingsActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                matt = new MaterialDialog.Builder(BackupSettingsActivity.getContext()).title(R.string.wait).content(R.string
                        .please_wait_to_restart).progress(true, 0).canceledOnTouchOutside(false).cancelable(false).autoDismiss(false)
                        .show();
            }
        });

    }

    /**
     * Indeterminate dialog shown for the duration of an export; the Export thread or the
     * permission handler closes it.
     */
    public static void makeProgress1() {
        ((BackupSettingsActivity) BackupSettingsActivity.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                matt = new MaterialDialog.Builder(BackupSettingsActivity.getContext()).title(R.string.wait).content(R.string.export_in_progress).progress(true, 0).canceledOnTouchOutside(false).cancelable(false).autoDismiss(false).show();
            }
        });

    }

    /**
     * Swallows every exception, so calling it with no dialog yet (matt still null) or an already
     * closed one has no effect. Making the dialog cancelable first lets cancel run after dismiss.
     */
    public static void dismistakeProgress() {

        try {
            matt.setCancelable(true);
            matt.dismiss();
            matt.cancel();
        } catch (Exception ex) {

        }

    }

    /**
     * Rewrites two summaries. The interval row reads, for a 30-day interval, every + 30 + days +
     * into, using localized strings. The export row shows the later of the last backup time and
     * the last monthly backup time, formatted as day.month.year and followed by the type of the
     * last export. For example, with times 1000 and 2000 it uses 2000.
     */
    public void setSumary() {


        String summary = BackupSettingsActivity.getContext().getString(R.string.every) + " " + PrefUtils.getBackupInterval() + " " + BackupSettingsActivity.getContext().getString(R.string.days) + " " + BackupSettingsActivity.getContext().getString(R.string.inTo);
        interval.setSummary(summary);

        // If either timestamp is still 0, the prompt to export is shown, even when the other
        // timestamp is set.
        if (PrefUtils.getLastBackup() == 0 || PrefUtils.getLastMonthlyBackupTime() == 0) {
            export.setSummary(BackupSettingsActivity.getContext().getString(R.string.click_for_export));
        } else {

            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            Date date = new Date();
            if (PrefUtils.getLastBackup() > PrefUtils.getLastMonthlyBackupTime()) {
                date.setTime(PrefUtils.getLastBackup());
            } else {
                date.setTime(PrefUtils.getLastMonthlyBackupTime());
            }


            export.setSummary(BackupSettingsActivity.getContext().
                    getString(R.string.last_backup) + " " + sdf.format(date) +
                    " " + BackupSettingsActivity.getContext()
                    .getString(R.string.on) + " "
                    + PrefUtils.getTypefLastExport(BackupSettingsActivity.getContext()));
        }


    }

    /**
     * Updates available backups for import preference.
     */
    public void renderCurrentPrefValues() {
        // Import list whose entry values are file paths for local backups or download links for
        // cloud backups. onSharedPreferenceChanged hands the chosen value to
        // ExportUtils.importDatabaseFile.
        final ListPreference importPref = (ListPreference) findPreference(PrefUtils.DB_IMPORT);



        // For internal and external destinations, backups are listed straight from the files that
        // ExportUtils finds.
        if (PrefUtils.getExportDestination() != cz.fenviren.ecoparkingcz.ui.fragment.settings.BackupPreferenceFragment.ExportDestination.CLOUD) {
            try {
                final File[] fileList = ExportUtils.getAvailableBackups();

                if (fileList != null && fileList.length != 0) {
                    // Clears the stored import choice before the list is refilled, so a value from
                    // the previous list is not kept.
                    PrefUtils.unsetImportDB();
                    importPref.setEnabled(true);
                    List<String> values = new ArrayList<>();
                    List<String> valuesAliases = new ArrayList<>();
                    // Entries and values are filled in pairs. A file whose name yields no
                    // timestamp is skipped in both lists, so label i always matches path i.
                    for (File file : fileList) {
                        try {
                            long timestamp = ExportUtils.extractTimestamp(file.getName());
                            final Date date = new Date(timestamp);
                            values.add(file.getAbsolutePath());
                            valuesAliases.add(DATETIME_FORMAT.format(date));
                        } catch (Exception e) {
                            // just do not add those files
                        }
                    }
                    importPref.setEntries(valuesAliases.toArray(new String[valuesAliases.size()]));
                    importPref.setEntryValues(values.toArray(new String[values.size()]));
                } else {
                    // A null or empty file list leaves nothing to import, so the list is disabled.
                    importPref.setEnabled(false);
                }
            } catch (Exception e) {
                App.log(e);
                importPref.setEnabled(false);
            }
        } else {
            // For the cloud destination the list stays disabled until the server answer fills it.
            importPref.setEnabled(false);


            // Offline, no request is made: the list stays disabled and a toast explains why.
            if (NetworkingUtils.INSTANCE.isOffline()) {
                Toast.makeText(getActivity(), R.string.error_cannot_perform_action_offline,
                        Toast.LENGTH_LONG).show();
                return;
            }
            // request available backups from the cloud
            Toast.makeText(getActivity(), getContext().getString(R.string.notification_fetching_data_from_cloud), Toast.LENGTH_LONG).show();
            // The request runs synchronously in doInBackground, off the UI thread; onPostExecute
            // runs on the UI thread and fills the list with each backup's download link as its
            // value.
            mCurrentTask = new AsyncTask<Void, Void, AvailableBackupsResponse>() {

                @Override
                protected AvailableBackupsResponse doInBackground(Void... voids) {

                    return BackupApiCalls.getAvailableBackupsSync();
                }

                @Override
                protected void onPostExecute(AvailableBackupsResponse response) {
                    super.onPostExecute(response);
                    // A null answer, a missing backup list or an empty list all leave the import
                    // disabled and show the same error toast.
                    if (response == null || response.getSingleBackupResponse() == null || response.getSingleBackupResponse().size() <= 0) {
                        importPref.setEnabled(false);
                        getActivity().runOnUiThread(() -> Toast.makeText(BackupPreferenceFragment.this.getContext(), "Error occurred while fetching backups", Toast.LENGTH_SHORT).show());
                        return;
                    }
                    try {
                        PrefUtils.unsetImportDB();
                        importPref.setEnabled(true);
                        List<String> values = new ArrayList<>();
                        List<String> valuesAliases = new ArrayList<>();
                        for (SingleBackupResponse backupResponse : response.getSingleBackupResponse()) {
                            try {
                                long timestamp = ExportUtils.extractTimestamp(backupResponse.getFilename());
                                final Date date = new Date(timestamp);
                                values.add(backupResponse.getLink());
                                valuesAliases.add(DATETIME_FORMAT.format(date));
                            } catch (Exception e) {
                                // just do not add those files
                                App.log(e);

                            }
                        }
                        importPref.setEntries(valuesAliases.toArray(new String[valuesAliases.size()]));
                        importPref.setEntryValues(values.toArray(new String[values.size()]));
                    } catch (Exception e) {
                        App.log(e);
                        importPref.setEnabled(false);
                    }

                }
            };

            // The thread-pool executor lets this request run in parallel instead of queuing behind
            // other AsyncTasks on the default serial executor.
            mCurrentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }


    }

    /**
     * Static so that the Export thread can call it; the toast is posted to
     * BackupSettingsActivity's UI thread through its static context.
     */
    private static void toastMaker(final String message) {
        ((BackupSettingsActivity) BackupSettingsActivity.getContext()).runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(BackupSettingsActivity.getContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }


    @Override
    public boolean onPreferenceClick(Preference p) {
        p.getKey();


        // Export: only a cloud export needs the network, so only that case checks for offline.
        if (PrefUtils.DB_EXPORT.equals(p.getKey())) {

            if (PrefUtils.getExportDestination() == ExportDestination.CLOUD && NetworkingUtils.INSTANCE.isOffline()) {
                Toast.makeText(getActivity(), R.string.error_cannot_perform_action_offline,
                        Toast.LENGTH_LONG).show();
                return true;
            }
            // The export type is recorded before the export runs, so setSumary names this type
            // afterwards; it is recorded even if the export then fails.
            PrefUtils.setTypeOfLastexport();

            // The dialog opens before the branch. Each path either starts Export, which closes it,
            // or asks for permission, and onRequestPermissionsResult then exports or closes the
            // dialog.
            makeProgress1();
            if ((PrefUtils.getExportDestination() == ExportDestination.EXTERNAL)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 342 is the one onRequestPermissionsResult matches to resume
                        // or cancel this export.
                        requestPermissions(new String[]{
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE
                        }, 342);
                    } else {
                        new Export().start();
                    }
                } else {
                    new Export().start();
                }
            } else {
                new Export().start();
            }


            return true;
        } else if (PrefUtils.BACKUP_TYPE_CLOUD.equals(p.getKey())) {

            // Only checking a switch changes the destination. Unchecking it leaves the stored
            // destination as it was, and the other switches untouched.
            if (cloud.isChecked()) {
                PrefUtils.setExportDestination(ExportDestination.CLOUD);
                internal.setChecked(false);
                external.setChecked(false);
                // Reloads the import list from the newly chosen destination.
                renderCurrentPrefValues();

            }


            return true;
        } else if (PrefUtils.BACKUP_TYPE_INTERNAL.equals(p.getKey())) {

            if (internal.isChecked()) {
                PrefUtils.setExportDestination(ExportDestination.INTERNAL);
                cloud.setChecked(false);
                external.setChecked(false);
                renderCurrentPrefValues();

            }


            return true;
        } else if (PrefUtils.BACKUP_TYPE_EXTERNAL.equals(p.getKey())) {

            if (external.isChecked()) {
                PrefUtils.setExportDestination(ExportDestination.EXTERNAL);
                internal.setChecked(false);
                cloud.setChecked(false);
                renderCurrentPrefValues();
                // The folder chooser opens at the current export directory and is shown on the
                // activity, so the activity receives the chosen folder.
                new FolderChooserDialog.Builder(BackupSettingsActivity.getContext())
                        .chooseButton(R.string.md_choose_label)  // changes label of the choose button
                        .initialPath(ExportUtils.getExportDirectory().getAbsolutePath())  // changes initial path
                        .tag("optional-identifier")
                        .build()
                        .show((BackupSettingsActivity) BackupSettingsActivity.getContext());

            }


            return true;
        } else if (PrefUtils.BACKUP_SHIFT_END.equals(p.getKey())) {
            // Without the full module the switch is turned back off and the user is asked to get
            // in touch, so shift-end backups cannot be enabled.
            if (!mFullModule) {
                shiftEnd.setChecked(false);
                Toast.makeText(getContext(), R.string.please_contact_us_for_more_info, Toast.LENGTH_LONG).show();
            } else {
                shiftEnd.setEnabled(true);

            }


            return true;
        }


        // Keys not handled here return false, so the preference's default click handling still
        // runs.
        return false;
    }


    /**
     * Buy-module prompt: the positive button opens a web page in a browser, with the licence key
     * as a query parameter. Failures to start the browser are logged.
     */
    private void showBuyModuleDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.error_licence_not_purchased)
                .setMessage(R.string.error_licence_not_purchased_text)
                .setPositiveButton(R.string.exit_app_dialog_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {

                            BackupPreferenceFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://shop.example/cloud-backup/?hwid=" + PrefUtils.getLicenceKey())));
                        } catch (Exception e) {
                            App.log(e);
                        }
                    }
                })
                .setNegativeButton(R.string.exit_app_dialog_no, null)
                .setCancelable(true)
                .show();
    }




    /**
     * Called when a shared preference is changed, added, or removed. This
     * may be called even if a preference is set to its existing value.
     * <p/>
     * <p>This callback will be run on your main thread.
     *
     * @param sharedPreferences The {@link SharedPreferences} that received
     *                          the change.
     * @param key               The key of the preference that was changed, added, or
     *                          removed.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Choosing an entry in the import list writes its value, which fires this listener and
        // starts the restore.
        if (PrefUtils.DB_IMPORT.equals(key)) {
            Preference importPref = findPreference(key);
            if (importPref instanceof ListPreference) {

                Toast.makeText(getActivity(), R.string.notification_import_in_progress, Toast.LENGTH_LONG).show();
                if (mStatusPref != null) {
                    getPreferenceScreen().removePreference(mStatusPref);
                }
                // Resets the shared count and target for this import. The determinate dialog shows
                // totalCount steps, and the increaseCounter call below counts loading the file as
                // the first of them.
                counter = 0;
                totalCount = 44;
                makeProgress(totalCount);
                mStatusPref = new Preference(getActivity());

                mStatusPref.setSummary(R.string.notification_loading_backup_file);


                mStatusPref.setTitle(R.string.loading);

                getPreferenceScreen().addPreference(mStatusPref);
                increaseCounter();
                // The chosen path or link is read on the UI thread, before the background thread
                // starts.
                final String importPath = ((ListPreference) importPref).getValue();
                mBackupThread = new Thread(new Runnable() {
                    public void run() {


                        try {
                            // Waits two seconds before loading; an interruption is only printed
                            // and loading goes on.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        try {
                            // loadBackup receives this fragment so the restore can report its
                            // steps back to it. allowLoadBackup passes every file.
                            mImport = ExportUtils.importDatabaseFile(importPath);
                            if (allowLoadBackup(mImport)) {
                                AppStorage.loadBackup(mImport, BackupPreferenceFragment.this);
                            }
                        } catch (Exception ex) {

                            // A failure while loading counts as a failed step, which lowers the
                            // target, and then the progress dialog is closed.
                            processException(ex);
                            dismistakeProgress();
                        }
                    }
                });
                mBackupThread.start();


            }
        } else if (PrefUtils.DB_EXPORT_DESTINATION.equals(key)) {
            Preference exportDest = findPreference(key);
            if (exportDest instanceof ListPreference) {
                // The list value is upper-cased to match the enum names, so "cloud" becomes CLOUD.
                // A value that matches no name makes valueOf throw IllegalArgumentException.
                PrefUtils.setExportDestination(
                        ExportDestination.valueOf(((ListPreference) exportDest).getValue().toUpperCase()));
                renderCurrentPrefValues();
            }
        }
    }


    /**
     * Compares the pixel areas of the backup's screen and this device. For example, a device of
     * 1080×1920 has 2,073,600 pixels, so the limit is 3,110,400; a backup from 1440×2560
     * (3,686,400) exceeds it. That triggers the toast and a reset of the stored screen
     * coordinates.
     */
    private void notifyUserAboutUpdate(ExportFile backup) {
        // Check of screen size and counters related values on device and restored
        Point screen = backup.getTags().getScreenSize();
        int backupScreenSize = screen.x * screen.y;
        Point localScreen = Coordinator.getSizeOfScreen2();
        int localScreenSize = localScreen.x * localScreen.y;

        if (backupScreenSize > localScreenSize * 1.5) {
            Activity activity = getActivity();
            if (!activity.isFinishing())
                Toast.makeText(activity, R.string.error_screen_size, Toast.LENGTH_LONG).show();
            // setting of new resolution
            AppStorage.ScreenConfigHandler.resetCoords();
        }
    }



    @Override
    public void onResume() {
        // Registered here and unregistered in onPause, so import and destination changes are
        // handled only while the screen is resumed.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        if (getView() != null) {
            View parent = (View) getView().getParent();
            // Adds 8 pixels of left padding to the preference list's parent view.
            if (parent != null)
                parent.setPadding(8, 0, 0, 0);
        }
        super.onResume();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Answer to the storage permission request made when exporting to external storage.
            case 342: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new Export().start();
                } else {
                    dismistakeProgress();
                    Toast.makeText(getContext(), "Permission to create backup in external storage was denied", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }



    @Override
    public void onPause() {
        // Pairs with the registration in onResume.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }



    /**
     * Appends one destination to the end of the list's existing entries. The label comes from the
     * summary string resource, and the value is the enum constant's name, which
     * onSharedPreferenceChanged parses back with valueOf.
     */
    private void addExportMethod(ListPreference listPreference, int summary, ExportDestination exportDestination) {
        List<CharSequence> entries = new ArrayList<>();
        Collections.addAll(entries, listPreference.getEntries());
        entries.add(getString(summary));
        listPreference.setEntries(entries.toArray(new CharSequence[entries.size()]));
        List<CharSequence> values = new ArrayList<>();
        Collections.addAll(values, listPreference.getEntryValues());
        values.add(exportDestination.name());
        listPreference.setEntryValues(values.toArray(new CharSequence[values.size()]));
    }

    /**
     * Counts finished import steps against the static totalCount (44 to start). When counter
     * reaches totalCount, counter goes back to 0, done is set, the progress dialog closes and
     * InstallActivity starts. counter and totalCount are static, so every instance shares one
     * count.
     */
    public void increaseCounter() {
        try {
            ++counter;
            App.log(counter);

            try {
                // Before any dialog exists, matt is null and the exception is ignored, so counting
                // still works.
                matt.incrementProgress(1);
            } catch (Exception ignored) {
            }


            // Uses >= rather than ==, so the import still completes when a failure has lowered
            // totalCount to or below the current count.
            if (counter >= totalCount) {
                try {
                    done = true;
                    counter = 0;
                    dismistakeProgress();
                    startActivity(new Intent(BackupSettingsActivity.getContext(), InstallActivity.class));
                    ToastManager.cancelAllToast();
                } catch (Exception ex) {
                    App.log(ex);
                    App.logToFile(ex.toString());
                }
            }
        } catch (Exception ignored) {

        }


    }

    /**
     * Covers a failure that arrives as the last step. For example, if 43 steps have succeeded and
     * the 44th fails, the target drops to 43 and this check completes the import without another
     * increment.
     */
    private void isDone() {

        if (counter >= totalCount) {

            try {
                done = true;
                counter = 0;
                dismistakeProgress();

                startActivity(new Intent(BackupSettingsActivity.getContext(), InstallActivity.class));
                ToastManager.cancelAllToast();
            } catch (Exception ex) {
                App.log(ex);
                App.logToFile(ex.toString());
            }
        }

    }

    /**
     * Logs the exception, counts it as a failed step, and then shows a message that depends on its
     * type. A null exception is only logged.
     */
    public void processException(Exception e) {
        try {
            App.logE(e);
            if (e != null)
                try {
                    // A failed step lowers the target instead of raising counter. For example,
                    // with 44 steps and one failure the target becomes 43, so 43 successful
                    // increments finish the import. isDone runs the same completion check as
                    // increaseCounter.
                    --totalCount;
                    isDone();
                    // The exception is rethrown so that the catches below can pick the message by
                    // its type: database write errors, I/O errors, or anything else, which is
                    // reported as a corrupted file.
                    throw e;
                } catch (SQLException sqle) {
                    showErrorOnUIThread(getString(R.string.error_import_failed) + " " + getString(R.string.error_while_writing_into_database) + " " + sqle.getLocalizedMessage());
                    App.log(sqle);
                    // This removal comes on top of the one showErrorOnUIThread already posts.
                    removeStatusPref();
                } catch (IOException ioe) {
                    showErrorOnUIThread(getString(R.string.error_import_failed) + " " + ioe.getLocalizedMessage());
                    App.log(ioe);
                } catch (Exception ex) {
                    showErrorOnUIThread(getString(R.string.error_import_failed) + " " + getString(R.string.error_import_file_corrupted) + " " + ex.getLocalizedMessage());
                    App.log(ex);
                }
        } catch (Exception ignored) {

        }
    }


    /**
     * Callable from background threads. The toast is skipped if the activity is finishing, both
     * before posting and when the post runs, but a posted run always removes the status row.
     */
    private void showErrorOnUIThread(final String message) {
        Activity activity = getActivity();
        if (activity.isFinishing()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (!activity.isFinishing())
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                removeStatusPref();
            }
        });
    }

    /**
     * Posted to the UI thread because the import thread's error path calls it.
     */
    private void removeStatusPref() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getPreferenceScreen().removePreference(mStatusPref);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the list is not
        // filled after the view has been destroyed.
        if (mCurrentTask != null) {
            mCurrentTask.cancel(true);
            mCurrentTask = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Switches the activity to the older preferences theme whenever this fragment stops.
        getActivity().setTheme(R.style.PreferencesThemeOld);
    }


    /**
     * Always true, so every loaded backup file goes on to AppStorage.loadBackup.
     */
    private boolean allowLoadBackup(ImportFile importFile) {
        return true;
    }

    /**
     * Destination of exports and source of the import list. The constant names are stored and
     * parsed back with valueOf.
     */
    public enum ExportDestination {INTERNAL, EXTERNAL, CLOUD}


    /**
     * Runs the export off the UI thread and reports the result through toasts; the progress dialog
     * is closed on the UI thread in both outcomes.
     */
    public class Export extends Thread {

        @Override
        public void run() {


            try {

                ExportUtils.exportDB(PrefUtils.getExportDestination());
                // The time recorded here is one of the two that setSumary compares when building
                // the last-backup text.
                PrefUtils.setLastMonthlyBackupTime();
                toastMaker(getContext().getString(R.string.export_successful));


                ((BackupSettingsActivity) BackupSettingsActivity.getContext()).runOnUiThread(new Runnable() {
                    public void run() {

                        // Refreshes the import list so the new backup appears, updates the summary
                        // with the new date, and then closes the dialog.
                        renderCurrentPrefValues();
                        setSumary();
                        dismistakeProgress();
                    }
                });

            } catch (Exception e) {
                ((BackupSettingsActivity) BackupSettingsActivity.getContext()).runOnUiThread(new Runnable() {
                    public void run() {
                        dismistakeProgress();
                    }
                });
                // The failure toast appends the exception's localized message to the generic
                // "export failed" text.
                toastMaker(getContext().getString(R.string.export_failed) + " " + e.getLocalizedMessage());
                Log.d("exception", e.getLocalizedMessage());
            }

            super.run();
        }
    }




}
