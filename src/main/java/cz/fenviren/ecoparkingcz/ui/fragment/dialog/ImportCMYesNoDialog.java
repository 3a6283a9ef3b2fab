/*
 * Settings preference whose dialog asks how stored data should be imported, through three buttons.
 * The positive and neutral buttons both set the import flag in PrefUtils and then open a new
 * activity from the hosting settings screen. They differ only in the update flag, which is true
 * for positive and false for neutral, and in that only positive also resets the best-sellers flag.
 * The negative button changes no preferences and only calls the preference's close hook.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;
import cz.fenviren.ecoparkingcz.ui.base.BaseActivity;

public class ImportCMYesNoDialog extends DialogPreference {
    private Context mContext;

    public ImportCMYesNoDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

        builder.setPositiveButton(R.string.preferences_storage_import_dialog_positive,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PrefUtils.setDoImportCm(true);
                        PrefUtils.setDoUpdateCm(true);
                        PrefUtils.setBestSellersCrealed(false);
                        // The context is cast to SettingsOldActivity, so this preference must be
                        // hosted by that activity or the click throws a ClassCastException.
                        BaseActivity.startPexesoActivity((SettingsOldActivity) getContext());
                    }
                });

        builder.setNeutralButton(R.string.preferences_storage_import_dialog_neutral,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PrefUtils.setDoImportCm(true);
                        // Unlike the positive button, this path leaves the best-sellers flag as it
                        // was.
                        PrefUtils.setDoUpdateCm(false);
                        BaseActivity.startPexesoActivity((SettingsOldActivity) getContext());
                    }
                });

        builder.setNegativeButton(R.string.preferences_storage_import_dialog_negative,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Passes true to DialogPreference's close hook, so whatever that hook does
                        // for a positive result runs here as well.
                        ImportCMYesNoDialog.this.onDialogClosed(true);

                    }
                });
        // Runs after the three buttons are set on the builder.
        super.onPrepareDialogBuilder(builder);
    }

}
