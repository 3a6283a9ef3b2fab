package cz.fenviren.ecoparkingcz.ui.activity.install;

import android.content.Context;
import android.os.Bundle;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.ui.activity.BaseActivity;
import cz.fenviren.ecoparkingcz.ui.fragment.install.ThemeFragment;

/**
 * Hosts ThemeFragment, the colour theme picker; each tile there stores the theme and restarts the
 * app through InstallActivity.
 */
public class ThemeChooseActivity extends BaseActivity {
    /**
     * Set to the current instance in onCreate; ThemeFragment casts it to ThemeChooseActivity.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_theme_choose);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.theme_fragment, new ThemeFragment())
                    .commit();
        }
    }
}
