/*
 * Settings preference that shows a read-only summary of the licence in its dialog. The message is
 * one multi-line string built from PrefUtils and App: the licence key, hardware ID, first-start
 * date, device brand and model, then four module lines, each showing the active or inactive
 * string. The values are read each time the dialog is prepared, so the text reflects the
 * preferences at that moment. The single OK button calls the close hook with a positive result.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LicenceDetailDialog extends DialogPreference {
	private Context mContext;

	public LicenceDetailDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}


	@SuppressLint("DefaultLocale") 
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

		// Day and month are printed with two digits and the year with four, separated by dots.
		final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		final Date castecna = new Date();
		// getDateOfFirstRegistration is taken as epoch milliseconds, since Date.setTime expects
		// that unit.
		castecna.setTime(PrefUtils.getDateOfFirstRegistration());
		final Date konec = new Date();
		konec.setTime(PrefUtils.getDateOfEnd());
		StringBuilder sb = new StringBuilder();
		castecna.setTime(PrefUtils.getDateOfFirstRegistration());
		sb.append(konec.getDate()).append(".").append(konec.getMonth() + 1).append(".").append(konec.getYear());

		// Line order in the message is fixed: key, hardware ID, first start, device, then the
		// unlimited, backup, customers and storage modules in that order.
		builder.setMessage(App.getStr(R.string.your_license)+" "+ PrefUtils.getLicenceKey() + "\n" +
				App.getStr(R.string.your_hwid) +" "+ App.getHWID() + "\n"
				+ App.getStr(R.string.fist_start)+ " " + sdf.format(castecna) + "\n"
				+ App.getStr(R.string.your_device) +": "+ android.os.Build.BRAND + " " + android.os.Build.MODEL
				+ "\n" + App.getStr(R.string.unlimited_pexeso) +": "
				+ (PrefUtils.getModulUnlimited() ? App.getStr(R.string.active) : App.getStr(R.string.inactive))
				+ "\n" + App.getStr(R.string.modul_backup) + ": "
				+ (PrefUtils.getBackupModule() ? App.getStr(R.string.active) : App.getStr(R.string.inactive))
				+ "\n" + App.getStr(R.string.modul_customers) + ": "
				+ (PrefUtils.getModulCustomers() ? App.getStr(R.string.active) : App.getStr(R.string.inactive))
				+ "\n" + App.getStr(R.string.modul_storage) + ": "
				+ (PrefUtils.getStorage() ? App.getStr(R.string.active) : App.getStr(R.string.inactive)));

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Calls DialogPreference's close hook with positiveResult true.
				LicenceDetailDialog.this.onDialogClosed(true);
			}
		});

		super.onPrepareDialogBuilder(builder);
	}
}
