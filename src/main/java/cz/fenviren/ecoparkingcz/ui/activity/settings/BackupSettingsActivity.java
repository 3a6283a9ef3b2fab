/*
 * Hosts the backup preferences screen. It sets up the toolbar and wires a button that opens a
 * backup web page in the browser. On Android 6.0 and later it asks for permission to write
 * external storage, and it places BackupPreferenceFragment into the layout. The activity also
 * receives FolderChooserDialog results, stores the chosen folder through PrefUtils and tells the
 * fragment to redraw its values. Its options menu edits the FTP user, password and server through
 * input dialogs built from the static context that onCreate sets.
 */
package cz.fenviren.ecoparkingcz.ui.activity.settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.folderselector.FolderChooserDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.BaseActivity;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.BackupPreferenceFragment;

import java.io.File;

public class BackupSettingsActivity extends BaseActivity implements FolderChooserDialog.FolderCallback {

    /**
     * Holds the last instance that ran onCreate. It stays set after that instance is destroyed,
     * until another instance replaces it.
     */
    private static Context context;

    /**
     * Returns the context stored by onCreate, or null if no instance has run onCreate yet.
     */
    public static Context getContext() {
        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything below, because the permission check and the permission request
        // further down read it back through getContext().
        context = this;
        setContentView(R.layout.fragment_settings_backup);
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        // Any failure while configuring the action bar, including a null action bar, is caught so
        // the rest of onCreate still runs.
        try {
            // Show the select button as a back button to return to the previous activity.
            actionBar = getSupportActionBar();
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);

            actionBar.setTitle(getString(R.string.preferences_backup));
        } catch (Exception e) {
            // Do nothing
        }

        try {
            // Kept in its own try so that a failure here does not skip the button and fragment
            // setup. If actionBar is null, the exception is swallowed.
            actionBar.setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar));
        } catch (Exception e) {
        }

        try {
            // Button opens the cloud backup page for this device
            AppCompatButton button = (AppCompatButton) findViewById(R.id.button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The address is a fixed base followed by the value from
                        // PrefUtils.getFakeHwid() as the hwid query parameter, so the page opened
                        // depends on that stored value.
                        String url = "http://www.cloud-backup.example/backup/?hwid=" + PrefUtils.getFakeHwid();
                        Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // If no app can handle ACTION_VIEW for this address, startActivity throws
                        // and the exception goes to App.log instead of ending the activity.
                        startActivity(openBrowser);
                    } catch (Exception e) {
                        App.log(e);
                    }

                }
            });
        } catch (Exception e) {

        }

        // Runtime permission requests exist only from API 23. On earlier versions the permission
        // is granted at install and this block is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(BackupSettingsActivity.getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 0 is the value onRequestPermissionsResult matches on, so changing
                // one means changing the other.
                ActivityCompat.requestPermissions((BackupSettingsActivity)BackupSettingsActivity.getContext(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        0);
            }
        }

        // Load the fragment as the content of this activity.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.blank_layout, new BackupPreferenceFragment())
                .commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0, sent from onCreate, is handled. An empty grantResults array, which
        // happens when the request is interrupted, is treated like a denial and shows the toast.
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(App.getContext(), "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The FTP menu is inflated only when PrefUtils.isModulFakturace() is true. Returning true
        // still shows the menu, which is then empty.
        if (PrefUtils.isModulFakturace()) inflater.inflate(R.menu.faktura_ftp_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // When the select button is selected act as if the back button was pressed and finish the activity.
                onBackPressed();
                return true;
            case R.id.login:
                // Each FTP dialog shows the stored value as its hint and saves the trimmed input
                // through the matching PrefUtils setter. Passing false for allowEmptyInput keeps
                // the positive button disabled while the field is empty, so an empty value is not
                // saved.
                MaterialDialog.Builder builder = new MaterialDialog.Builder(BackupSettingsActivity.getContext()).title(R.string.ftp_username).positiveText(R.string.ok);
                builder.input(PrefUtils.getFtpUserF(), PrefUtils.getFtpUserF().equals("") ? "" : PrefUtils.getFtpUserF(), false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                PrefUtils.setFtpUserF(input.toString().trim());
                            }
                        }).show();
                return true;
            case R.id.password:
                builder = new MaterialDialog.Builder(BackupSettingsActivity.getContext()).title(R.string.ftp_password).positiveText(R.string.ok);
                builder.input(PrefUtils.getFtpPasswordF(), PrefUtils.getFtpPasswordF().equals("") ? PrefUtils.getFtpPasswordF() : "", false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                PrefUtils.setFtpPasswordF(input.toString().trim());
                            }
                        }).show();
                return true;
            case R.id.url:
                builder = new MaterialDialog.Builder(BackupSettingsActivity.getContext()).title(R.string.ftp).positiveText(R.string.ok);
                builder.input(PrefUtils.getFtpServerF(), PrefUtils.getFtpServerF().equals("bez ftp://") ? "" : PrefUtils.getFtpServerF(), false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                PrefUtils.setFtpServerF(input.toString().trim());
                            }
                        }).show();
            case R.id.selectImg: {
                return true;
            }
            // Any other item id closes the screen through onBackPressed.
            default:
                // When the select button is selected act as if the back button was pressed and finish the activity.
                onBackPressed();
                return true;
        }
    }

    @Override
    public void onFolderSelection(@NonNull FolderChooserDialog dialog, @NonNull File folder) {
        // Stores the absolute path, then re-renders through the fragment returned by
        // BackupPreferenceFragment.getFragment() so the preference shows the new folder at once.
        // This relies on that fragment having been created, as onCreate does.
        PrefUtils.setExternalStorage(folder.getAbsolutePath());
        BackupPreferenceFragment.getFragment().renderCurrentPrefValues();
    }

    @Override
    public void onFolderChooserDismissed(@NonNull FolderChooserDialog dialog) {

    }
}
