/*
 * Preference dialog that asks the user to agree or disagree with the monthly backup. The agree
 * listener is empty, so agreeing changes no preference here. Disagreeing stores false through
 * PrefUtils and calls setSumary on a newly constructed BackupPreferenceFragment.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.BackupPreferenceFragment;

/**
 * Yes/no preference dialog for agreeing with the monthly backup
 */
public class MonthlyBackupYesNoPreferenceDialog extends DialogPreference {

    private AsyncTask<Void, Void, Boolean> mMonthlyBackupTask;

    public MonthlyBackupYesNoPreferenceDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // The listener is empty, so pressing agree does nothing beyond closing the dialog.
        builder.setPositiveButton(R.string.text_agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(R.string.text_disagree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PrefUtils.setAgreeWithMonthlyBackup(false);
                BackupPreferenceFragment fragment = new BackupPreferenceFragment();
                fragment.setSumary();
            }
        });
        // The buttons are set first, then the DialogPreference base method runs on the same
        // builder.
        super.onPrepareDialogBuilder(builder);
    }
}
