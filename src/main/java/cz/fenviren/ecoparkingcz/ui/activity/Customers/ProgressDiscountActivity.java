package cz.fenviren.ecoparkingcz.ui.activity.Customers;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.Customers.ProgressDiscountFragment;

/**
 * Host of ProgressDiscountFragment, the list of progressive (volume) discounts of the customers
 * module, opened from CustomersPreferenceFragment ("prefs_progress_discount"). context is the
 * running instance, which the fragment gives to its adapter.
 */
public class ProgressDiscountActivity extends cz.fenviren.ecoparkingcz.ui.activity.BaseActivity {

    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_progress_discount);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.progressiveDiscount);
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.progress_discount_container, new ProgressDiscountFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }
}
