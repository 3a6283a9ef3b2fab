package cz.fenviren.ecoparkingcz.ui.base;

import androidx.fragment.app.Fragment;

import cz.fenviren.ecoparkingcz.ui.base.action.ActionFactory;

/**
 * Base with boolean/int conversion delegated to {@link ActionFactory}
 */
public abstract class BaseFragment extends Fragment {

    // BOOLEAN with INTEGER
    public static int bool(boolean b) {
        // Delegating keeps fragments and ActionFactory on one boolean/int encoding.
        return ActionFactory.bool(b);
    }

    public static boolean bool(int i) {
        return ActionFactory.bool(i);
    }

}
