/*
 * Exports the database on a background thread, records the backup time only if the export did not
 * throw, and toasts success or the error message. It then dismisses the progress indicator on the
 * UI thread, stores the export destination and, if the static reload flag is set, starts
 * InstallActivity.
 */
package cz.fenviren.ecoparkingcz.ui.threat;

import android.content.Intent;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.backup.ExportUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.activity.install.InstallActivity;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.CenterOfHelpFragment;

public class ExportThreat extends Thread {

	/**
	 * Static one-shot flag shared across runs: it is reset before InstallActivity is launched, so
	 * only one launch follows each setting.
	 */
	public static boolean reload = false;

	@Override
	public void run() {
		try {
			ExportUtils.exportDBQuick();
			PrefUtils.setLastMonthlyBackupTime();

			PexesoActivity.getRunningInstance().toastMaker(
					App.getStr(R.string.export_successful));
		} catch (Exception e) {
			PexesoActivity.getRunningInstance().toastMaker(
					App.getStr(R.string.export_failed) + " "
							+ e.getLocalizedMessage());
		}
		PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				PexesoActivity.dismistakeProgress();
			}
		});
		PrefUtils.setExportDestination(CenterOfHelpFragment.backup);

		if (reload) {
			reload = false;
			PexesoActivity.getRunningInstance().runOnUiThread(new Runnable   (){
				

				@Override
				public void run() {
					PexesoActivity.getRunningInstance().startActivity(new Intent(PexesoActivity.getRunningInstance(), InstallActivity.class));
			
				} });
		}
		super.run();
	}
	
	
}
