package cz.fenviren.ecoparkingcz.ui.base;

import android.graphics.Point;

/**
 * Base of the POS dialogs that PexesoActivity shows in its own dialog pane
 * (R.id.dialogPaneFragment) instead of a window: setUpDialogFragment adds the fragment there and
 * zooms the pane out of the touched view, sized by getSizeOfDialog; isCancelable tells whether a
 * tap on the dimmed area may close it.
 */
public abstract class PexesoDialogBaseFragment extends BaseFragment {

    /**
     * Subclasses that must be answered (no closing by a tap beside them) set this to false.
     */
    protected boolean mCancelable = true;

    /**
     * @return size of the dialog in grid cells; PexesoActivity converts it to pixels with
     * Coordinator.convertCoordsToPx and adds the shadow around it.
     */
    public abstract Point getSizeOfDialog();

    public boolean isCancelable() {
        return mCancelable;
    }
}
