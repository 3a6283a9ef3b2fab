package cz.fenviren.ecoparkingcz.ui.activity.settings;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.folderselector.FileChooserDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallTask;
import cz.fenviren.ecoparkingcz.core.client.storage.ResponseStatus;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.EETEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.PostEET;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.database.Enum.Mode;
import cz.fenviren.ecoparkingcz.ui.activity.BaseActivity;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.database.GroupSettingsFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.database.NoteSettingsFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.database.SectionSettingsFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.database.SpecialPriceSettingsFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.database.UserSettingsFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.database.VATSettingsFragment;

import java.io.File;

/**
 * Shows one database settings screen (users, notes, groups, VAT rates, sections, special prices)
 * chosen by the core.database.Enum.Mode passed in the "type" extra. It also receives the EET
 * certificate file picked for a user and the answer of that user's EET check.
 */
public class SettingsExtendedActivity extends BaseActivity implements FileChooserDialog.FileCallback, APICallListener {
    /**
     * The answer of the EET playground to a message sent in checking mode, which is what a valid
     * certificate gets (the same text EetActivity checks).
     */
    private static final String EET_CHECKED = "Datovou zpravu evidovane trzby v overovacim modu se podarilo zpracovat";

    /**
     * Set to the current instance in onCreate; the database screens cast it to
     * SettingsExtendedActivity.
     */
    public static Context context;

    /**
     * When onCreate has not yet run, this falls back to a SettingsExtendedActivity built with new.
     */
    public static Context getContext() {
        if (context == null) {
            context = new SettingsExtendedActivity();
        }
        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_settings_extended);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(R.string.settings);
        }

        if (savedInstanceState == null) {
            Mode mode = (Mode) getIntent().getSerializableExtra("type");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_placeholder, fragmentFor(mode))
                    .commit();
        }
    }

    /**
     * The screen of each mode; the special-price screen reads its mode from the "type"
     * argument, and without arguments it shows discounts.
     */
    private static Fragment fragmentFor(Mode mode) {
        if (mode == null) {
            return new UserSettingsFragment();
        }
        switch (mode) {
            case NOTES_FRAGMENT:
                return new NoteSettingsFragment();
            case GROUPS_FRAGMENT:
                return new GroupSettingsFragment();
            case VATS_FRAGMENT:
                return new VATSettingsFragment();
            case SECTIONS_FRAGMENT:
                return new SectionSettingsFragment();
            case DISCOUNT_VIEW:
                return new SpecialPriceSettingsFragment();
            case PRICE_LIST_ITEM_VIEW:
                Fragment fragment = new SpecialPriceSettingsFragment();
                Bundle arguments = new Bundle();
                arguments.putSerializable("type", mode);
                fragment.setArguments(arguments);
                return fragment;
            case USERS_FRAGMENT:
            default:
                return new UserSettingsFragment();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Certificate picked in the user's EET dialog.
     */
    @Override
    public void onFileSelection(@NonNull FileChooserDialog dialog, @NonNull File file) {
        UserSettingsFragment.fromFileManager(file.getAbsolutePath());
    }

    @Override
    public void onFileChooserDismissed(@NonNull FileChooserDialog dialog) {

    }

    /**
     * Answer to the user's EET check sent by UserSettingsFragment: the user is marked proved
     * only on the checking-mode answer.
     */
    @Override
    public void onAPICallRespond(APICallTask task, ResponseStatus status, Response<?> response) {
        if (!task.getRequest().getClass().equals(PostEET.class)) {
            return;
        }
        Response<EETEntity> eetResponse = (Response<EETEntity>) response;
        if (eetResponse.isError()) {
            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage()
                    + " / error / " + eetResponse.getErrorType() + " / " + eetResponse.getErrorMessage());
            Toast.makeText(this, R.string.not_valid, Toast.LENGTH_LONG).show();
            return;
        }
        EETEntity entity = eetResponse.getResponseObject();
        if (entity != null && EET_CHECKED.equals(entity.getError())) {
            UserSettingsFragment.provedEEt();
        } else {
            Toast.makeText(this, R.string.not_valid, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAPICallFail(APICallTask task, ResponseStatus status, Exception e) {
        Toast.makeText(this, R.string.not_valid, Toast.LENGTH_LONG).show();
    }
}
