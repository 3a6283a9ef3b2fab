/*
 * Abstract base for the app's activities; it only forwards onResume to AppCompatActivity.
 */
package cz.fenviren.ecoparkingcz.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
    private String TAG = this.getClass().getSimpleName();

    @Override
    protected void onResume() {
        super.onResume();
    }

}
