/*
 * Base for full-screen activities that host fragments in R.id.fragment_placeholder, or in a given
 * container when one other than -1 is passed. onCreate removes the title, applies immersive system
 * UI flags, keeps the screen on and reinitialises Coordinator. The flags are reapplied when the
 * window regains focus and when the status bar reappears. The fragment helpers add, replace or
 * show fragments, and some of them also empty the back stack. Several of them swallow exceptions,
 * so a failed transaction leaves the screen unchanged without any error reaching the caller. Back
 * with an empty back stack asks for confirmation before leaving.
 */
package cz.fenviren.ecoparkingcz.ui.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.ui.view.helper.Coordinator;

public abstract class PexesoBaseActivity extends FragmentActivity {
    /**
     * Set by setFullscreenV2. If that method has not run, the value stays 0 and
     * onWindowFocusChanged never reapplies the flags.
     */
    private int mCurrentApiVersion;
    /**
     * Set only while clearAddFragment runs its fallback, so the mutual calls between it and
     * clearRemoveAddFragment stop after one round.
     */
    private boolean mFallbackActive;

    // These flags ensure that minimize ui
    // will be displayed
    private final static int FULLSCREEN_FLAGS =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting a window feature has to happen before content is set, so subclasses must call
        // setContentView only after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setFullscreenV2();

        // Keep the device from going to sleep
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initDefaults();
    }

    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Detect window focus change
        if (mCurrentApiVersion >= Build.VERSION_CODES.KITKAT && hasFocus) {
            // When window focus is changed,
            // re-hide the navigation bar and status bar
            // These API is already supported from 4.4 KitKat
            getWindow().getDecorView().setSystemUiVisibility(FULLSCREEN_FLAGS);
        }
    }

    private void initDefaults() {
        try {
            // Only Error is caught here. Exceptions from reinit still propagate out of onCreate.
            Coordinator.reinit(this);
        } catch (Error e) {
        }
    }

    @SuppressLint("NewApi")
    public void setFullscreenV2() {
        mCurrentApiVersion = android.os.Build.VERSION.SDK_INT;

        if (mCurrentApiVersion >= Build.VERSION_CODES.KITKAT) {
            // This work only for android 4.4+
            getWindow().getDecorView().setSystemUiVisibility(FULLSCREEN_FLAGS);

            // Re-hide the system bars whenever the status bar shows up again
            final View decorView = getWindow().getDecorView();
            decorView
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            // The check only looks at the FULLSCREEN bit. When it clears because
                            // the status bar was shown, the full flag set is reapplied.
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(FULLSCREEN_FLAGS);
                            }

                        }
                    });
        }
    }

    /* Přidá fragment na vrchol BackStacku */
    public void addFragment(Fragment fragment, String tag, int container) {
        try {
            // The tag also names the back stack entry. Any exception, such as committing after
            // state was saved, is swallowed and the fragment is not added.
            getSupportFragmentManager().beginTransaction()
                    .add(container == -1 ? R.id.fragment_placeholder : container,
                            fragment, tag).addToBackStack(tag).commit();
        } catch (Exception e) {
        }
    }

    //replace fragment
    public void replaceFragment(Fragment fragment, String tag, int container) {
        // Unlike addFragment, failures here propagate to the caller.
        getSupportFragmentManager().beginTransaction()
                .replace(container == -1 ? R.id.fragment_placeholder : container,
                        fragment, tag).addToBackStack(tag).commit();
    }

    // show fragment
    public void switchFragment(Fragment fragment) {
        // This only unhides a fragment that is already added and records no back stack entry.
        getSupportFragmentManager().beginTransaction().show(fragment).commit();
    }

    /* Vyčisti Back Stack a přidá fragment do containeru s daným ID */
    public void clearAddFragment(Fragment fragment, int container) {
        // The back stack is popped first, and the new fragment is added without an entry. After
        // this, back sees an empty stack and shows the exit dialog.
        clearBackStack();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.add(
                container == -1 ? R.id.fragment_placeholder : container,
                fragment);
        fragmentTransaction.commit();

    }

    /**
     * On failure this falls back to clearRemoveAddFragment, which falls back here again. The
     * fallback is taken only once per call chain, after which the failure is ignored.
     */
    public void clearAddFragment(PexesoBaseFragment fragment, int container) {
        clearBackStack();
        // clearBackStack pops every named entry at once; this loop then pops any that remain, one
        // by one.
        clearWholeBackStack();
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction.add(
                    container == -1 ? R.id.fragment_placeholder : container,
                    fragment).show(fragment);
            fragmentTransaction.commit();
        } catch (Exception e) {
            if (!mFallbackActive) {
                mFallbackActive = true;
                try {
                    clearRemoveAddFragment(fragment, container);
                } finally {
                    mFallbackActive = false;
                }
            }
        }
    }

    public void clearRemoveAddFragment(PexesoBaseFragment fragment, int container) {
        try {
            // The first transaction removes the instance so that the second can add the same
            // instance again. Both commits are queued and run in order.
            getSupportFragmentManager().beginTransaction().remove(fragment)
                    .show(fragment).commit();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            fragmentTransaction.add(
                    container == -1 ? R.id.fragment_placeholder : container,
                    fragment).show(fragment);

            fragmentTransaction.commit();
        } catch (Exception e) {
            // This re-enters clearAddFragment. mFallbackActive stops a second round.
            clearAddFragment(fragment, container);

        }
    }

    /*
     * Přidá fragment do containeru s daným ID a experimentálně "vyčistí" back
     * stack
     */
    public void addClearFragment(PexesoBaseFragment fragment, int container) {

        getSupportFragmentManager()
                .beginTransaction()
                .add(container == -1 ? R.id.fragment_placeholder : container,
                        fragment).show(fragment).commit();
        // popBackStackImmediate runs pending transactions first, so the add above takes effect
        // before popping. The added fragment has no back stack entry, so the pop leaves it in
        // place.
        clearBackStack();
        clearWholeBackStack();
    }

    public void showClearFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().show(fragment).commit();
        clearBackStack();
    }

    /* Vyčisti back stack */
    public void clearBackStack() {
        try {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the stack.
            getSupportFragmentManager().popBackStackImmediate(null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
        }
    }

    public void clearWholeBackStack() {
        try {
            // Stops when the count reaches 0. An exception ends the loop early and leaves the
            // remaining entries in place.
            while (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStackImmediate();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // With nothing to pop, only the positive button calls the superclass, which leaves the
        // activity. The null negative listener just dismisses the dialog.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_ending)
                    .setMessage(R.string.are_you_sure_you_want_to_leave)
                    .setPositiveButton(R.string.exit_app_dialog_yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    PexesoBaseActivity.super.onBackPressed();
                                }
                            })
                    .setNegativeButton(R.string.exit_app_dialog_no, null)
                    .setCancelable(true).show();
        } else {
            try {
                // With entries present, this pops the top one. Failures are ignored.
                super.onBackPressed();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Puts a fixed entry into outState before the superclass writes its own, so the saved
        // bundle is never empty.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

}
