package cz.fenviren.ecoparkingcz.core.thread;

import android.os.AsyncTask;

import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;

/**
 * First-run database set-up started by AppStorage.init while PexesoActivity shows its "creating
 * database" progress. In the background it does each step whose preference flag says it is not
 * done yet (basic data with the admin user, best-seller groups) and marks the database as past its
 * first run. When it is finished it sets the DONE flag and closes the progress dialog, whose
 * dismiss listener then loads the caches.
 */
public class InitDb extends AsyncTask<Void, Void, Boolean> {

    /**
     * Returns false when a step threw; the flags of the steps finished before it stay set, so the
     * next start repeats only what is missing.
     */
    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            if (!PrefUtils.isInitBasicDone()) {
                AppStorage.initBasicDB();
                PrefUtils.setInitBasic(true);
            }
            if (!PrefUtils.isBestSellersCrealed()) {
                AppStorage.makeBestSellerGroups();
                PrefUtils.setBestSellersCrealed(true);
            }
            if (PrefUtils.isFirstRunDb()) {
                PrefUtils.setFirstRunDb(false);
            }
            return true;
        } catch (Exception e) {
            App.logE(e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        PrefUtils.setDONE(done);
        // Lets the dialog's OK button close it too, should the dismiss below come too early.
        PexesoActivity.killProgres = true;
        PexesoActivity.dismistakeProgress();
    }
}
