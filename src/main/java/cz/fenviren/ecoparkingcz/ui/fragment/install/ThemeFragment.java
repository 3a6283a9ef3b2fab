/*
 * Shows the theme chooser and records the chosen theme before installation continues. onCreateView
 * inflates the chooser; if inflation throws or runs out of memory, it stores theme 3, starts the
 * Pexeso activity instead and returns no view. Each of the six theme images stores its theme
 * number (black 0, pexeso 1, awis 2, fresh 3, coffe 4, lady 5), clears the from-settings flag and
 * starts InstallActivity. A back row, shown only when the chooser was opened from settings,
 * returns to PexesoActivity instead. All of this runs against ThemeChooseActivity's static
 * context, which must hold a ThemeChooseActivity.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.install;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.activity.install.InstallActivity;
import cz.fenviren.ecoparkingcz.ui.activity.install.ThemeChooseActivity;
import cz.fenviren.ecoparkingcz.ui.base.BaseActivity;

public class ThemeFragment extends Fragment {


    /**
     * Copied from ThemeChooseActivity.context on each onCreateView call; the click handlers read
     * that activity field directly rather than this one.
     */
    private static Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = ThemeChooseActivity.context;
        ViewGroup rootView;

        try {
            // Inflated with a null parent, so the root's layout parameters are not taken from any
            // container.
            rootView = (ViewGroup) inflater.inflate(R.layout.theme_choser_fragment, null);
        } catch (OutOfMemoryError | Exception e) {
            // fall back to the fresh theme when the chooser cannot be inflated
            PrefUtils.setTheme(3);
            BaseActivity.startPexesoActivity((ThemeChooseActivity) ThemeChooseActivity.context);
            // Returning null leaves the fragment without a view while the Pexeso activity takes
            // over.
            return null;
        }
        ImageView themeBlack = (ImageView) rootView.findViewById(R.id.theme_black);
        ImageView themePexeso = (ImageView) rootView.findViewById(R.id.theme_pexeso);
        ImageView themeAwis = (ImageView) rootView.findViewById(R.id.theme_awis);
        ImageView themeFresh = (ImageView) rootView.findViewById(R.id.theme_fresh);
        ImageView themeCoffe = (ImageView) rootView.findViewById(R.id.theme_coffe);
        ImageView themeLady = (ImageView) rootView.findViewById(R.id.theme_lady);

        RelativeLayout RlBack = (RelativeLayout) rootView.findViewById(R.id.backLayouts);
        Button Bback = (Button) rootView.findViewById(R.id.backButtons);

        // The back row stays visible only when PrefUtils reports that the chooser was opened from
        // settings.
        if (!PrefUtils.isFromSettings()) {
            RlBack.setVisibility(View.GONE);
        }

        Bback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ThemeChooseActivity activity = (ThemeChooseActivity) ThemeChooseActivity.context;
                PrefUtils.setFromSettings(false);
                Intent installActivity = new Intent(activity, PexesoActivity.class);
                // NEW_TASK with CLEAR_TOP brings PexesoActivity forward and drops any activities
                // above an existing instance, with no transition. The CHOOSER extra is set to true
                // for the receiving activity, and the chooser then finishes itself.
                installActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                installActivity.putExtra("CHOOSER", true);
                activity.startActivity(installActivity);
                activity.finish();

            }
        });



        // Every theme handler follows the same order: clear the from-settings flag that controls
        // the back row, store the theme number, then start InstallActivity. Unlike the back
        // button, these handlers do not finish the chooser activity.
        themeBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefUtils.setFromSettings(false);
                PrefUtils.setTheme(0);

                ThemeChooseActivity activity = (ThemeChooseActivity) ThemeChooseActivity.context;
                Intent installActivity = new Intent(activity, InstallActivity.class);
                activity.startActivity(installActivity);
            }
        });

        // Lady is theme 5, the value BillItemActionsFragment also checks when it picks its
        // keyboard colour and number ratio.
        themeLady.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefUtils.setFromSettings(false);
                PrefUtils.setTheme(5);

                ThemeChooseActivity activity = (ThemeChooseActivity) ThemeChooseActivity.context;
                Intent installActivity = new Intent(activity, InstallActivity.class);
                activity.startActivity(installActivity);
            }
        });

        themePexeso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefUtils.setFromSettings(false);
                PrefUtils.setTheme(1);
                ThemeChooseActivity activity = (ThemeChooseActivity) ThemeChooseActivity.context;
                Intent installActivity = new Intent(activity, InstallActivity.class);
                activity.startActivity(installActivity);
            }
        });

        themeAwis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefUtils.setFromSettings(false);
                PrefUtils.setTheme(2);
                ThemeChooseActivity activity = (ThemeChooseActivity) ThemeChooseActivity.context;
                Intent installActivity = new Intent(activity, InstallActivity.class);
                activity.startActivity(installActivity);
            }
        });

        themeFresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefUtils.setFromSettings(false);
                PrefUtils.setTheme(3);
                ThemeChooseActivity activity = (ThemeChooseActivity) ThemeChooseActivity.context;
                Intent installActivity = new Intent(activity, InstallActivity.class);
                activity.startActivity(installActivity);
            }
        });

        themeCoffe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefUtils.setFromSettings(false);
                PrefUtils.setTheme(4);
                ThemeChooseActivity activity = (ThemeChooseActivity) ThemeChooseActivity.context;
                Intent installActivity = new Intent(activity, InstallActivity.class);
                activity.startActivity(installActivity);
            }
        });

        return rootView;
    }
}
