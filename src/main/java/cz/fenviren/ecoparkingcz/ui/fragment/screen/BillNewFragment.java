/*
 * Shows one section's bills as Pexeso buttons inside a frame layout. newInstance packs the Section
 * into the arguments. onCreateView unpacks it and asks AppCache for the section's bills, then
 * builds one button for each bill from the properties stored for that bill id. Finally it shows
 * both top panels and hides the left pane of the running PexesoActivity.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Section;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;

import java.util.List;

public class BillNewFragment extends Fragment {

    public static final String ARGUMENT = "billFragmentId";

    /**
     * These fields are static, so the section and bill list are shared by all instances. If the
     * arguments lack the section key, the section from an earlier instance is used.
     */
    private static Section section;
    private static List<Bill> billList;

    // newInstance constructor for creating fragment with arguments
    public static BillNewFragment newInstance(Section parameter) {
        BillNewFragment fragment = new BillNewFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGUMENT, parameter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bill_new, container, false);

        // getting arguments
        Bundle args = getArguments();
        if (args != null) {
            handleArguments(args);
        }

        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.fragmnet_bill_frame_layout);

        // With no section known, no buttons are drawn, but the panel visibility changes below
        // still run.
        if (section != null) {
            billList = AppCache.BillHandler.allBills(section.getId());

            if (billList != null) {
                for (Bill b : billList) {
                    // Properties are looked up by bill id with the type value 7, and each button
                    // is redrawn before it joins the frame.
                    PexesoButtonProperties pbp = AppStorage.ButtonPropertiesHandler.getButtonPropertiesByItemId(b.getBillID(), 7);
                    PexesoButton pexesoButton = new PexesoButton(PexesoActivity.context, pbp);
                    pexesoButton.redraw();
                    frameLayout.addView(pexesoButton);
                }
            }

        }

        // Needs a running PexesoActivity instance; this screen shows both top panels and hides the
        // left pane.
        PexesoActivity.getRunningInstance().getTopPanel2FragmentView().setVisibility(View.VISIBLE);
        PexesoActivity.getRunningInstance().getTopPanelFragmentView().setVisibility(View.VISIBLE);
        PexesoActivity.getRunningInstance().getLeftPaneFragment().setVisible(false);

        return view;

    }

    /**
     * Method which handles arguments
     * @param args bundle for getting arguments
     */
    private void handleArguments(Bundle args){

        // Only a present key overwrites the static section; otherwise the earlier value stays.
        if (args.containsKey(ARGUMENT)) {
            // getting argument and loading related section
            section = getArguments().getParcelable(ARGUMENT);

        }

    }



}
