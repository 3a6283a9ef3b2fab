/*
 * Fills the analysis screen's centre with four equal 4x4 tiles through the PexesoBaseFragment
 * hooks: back, stats, expenses and revenues. The stats, expenses and revenues tiles are each an
 * orange raw button with its own icon and the matching ActionFactory analysis action.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.screen;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseFragment;
import cz.fenviren.ecoparkingcz.ui.base.action.ActionFactory;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonFactory;
import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;

public class AnalysisFragment extends PexesoBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void loadCenter() {
        //back button
        Point coords = new Point(0, 4);
        Point size = new Point(4, 4);
        // The positions form a 2x2 block: revenues at (0,0), stats at (4,0), back at (0,4) and
        // expenses at (4,4).
        add(PexesoButtonFactory.newBackButton(getActivity(), coords, size));

        //stats
        coords = new Point(4, 0);
        // This size is reused unchanged for the expenses and revenues tiles.
        size = new Point(4, 4);
        add(PexesoButtonFactory.newRawButton(getActivity(), ColorPalette.ORANGE, coords, size,
                R.drawable.new_0017, "", ActionFactory.analysisStats()));

        //expenses
        coords = new Point(4, 4);
        add(PexesoButtonFactory.newRawButton(getActivity(), ColorPalette.ORANGE, coords, size,
                R.drawable.new_0026, "", ActionFactory.analysisExpenses()));

        //revenues
        coords = new Point(0, 0);
        add(PexesoButtonFactory.newRawButton(getActivity(), ColorPalette.ORANGE, coords, size,
                R.drawable.new_0033, "", ActionFactory.analysisRevenues()));
    }

    @Override
    protected int getScreenConfigId() {
        // Returns -1, as BillItemActionsFragment does; loadDefaults below adds nothing.
        return -1;
    }

    @Override
    protected void loadDefaults() {

    }
}
