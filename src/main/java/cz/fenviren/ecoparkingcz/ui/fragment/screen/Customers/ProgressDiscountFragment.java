/*
 * Lists the stored progressive discounts and opens ProgressDiscountDialog, either with no item
 * from the add button or with the tapped discount. Each refresh reads AppStorage again and shows
 * either the list or the empty-list text. The view references and the adapter are static, so a new
 * ProgressDiscountFragment that calls setCustomAdapter still rebinds the ListView inflated by the
 * last onCreateView, which must have run first.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.screen.Customers;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.ProgressDiscount;
import cz.fenviren.ecoparkingcz.ui.activity.Customers.ProgressDiscountActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.Customers.ProgressiveDiscountAdapter;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.Customers.ProgressDiscountDialog;

import java.util.List;

public class ProgressDiscountFragment extends Fragment implements ProgressDiscountDialog.ProgressDiscountDialogListener,
        ProgressiveDiscountAdapter.ProgressiveDiscountInterface {

    private static FragmentManager fmm;

    private static ProgressiveDiscountAdapter customAdapter;

    /**
     * Static, so instances other than the one that inflated the view still reach it; this.list in
     * the methods below means this field.
     */
    private static ListView list;

    private static TextView empty;

    private static ProgressDiscountDialog progressDiscountDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The hosting activity may have no action bar
        try {
            getActivity().getActionBar().setDisplayUseLogoEnabled(false);
            getActivity().getActionBar().setIcon(R.drawable.fake_icon);
        } catch (Exception e) {

        }



        View view = inflater.inflate(R.layout.settings_progress_discount, container, false);

        list = (ListView) view.findViewById(R.id.progress_discount_listview);
        empty = (TextView) view.findViewById(R.id.empty_list);

        ImageButton addButton = (ImageButton) view.findViewById(R.id.add_button_progress_discount);

        fmm = getFragmentManager();

        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Passing null instead of an existing discount opens the dialog with no item.
                progressDiscountDialog = ProgressDiscountDialog.newInstance(null);

                progressDiscountDialog.show(fmm, ProgressDiscountDialog.TAG);

            }
        });

        // This local list shadows the static ListView, hence this.list below. A null or empty
        // result shows the empty text instead of the list.
        List<ProgressDiscount> list = AppStorage.getProgressDiscountList();
        if(list == null || list.isEmpty()){
            this.list.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }else{
            setCustomAdapter();

            this.list.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Reads the discounts from storage again rather than taking them as a parameter.
     */
    private void setCustomAdapter(){

        customAdapter = new ProgressiveDiscountAdapter(ProgressDiscountActivity.context, AppStorage.getProgressDiscountList());
        list.setAdapter(customAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parentAdapter, View v, int position, long id) {

                // The item is looked up by position in a fresh read, so storage must return the
                // same order the adapter shows.
                List<ProgressDiscount> list = AppStorage.getProgressDiscountList();

                Bundle bundle = new Bundle();
                bundle.putSerializable(ProgressDiscountDialog.ARGUMENT, list.get(position));

                progressDiscountDialog = ProgressDiscountDialog.newInstance(list.get(position));
                progressDiscountDialog.show(fmm, ProgressDiscountDialog.TAG);
            }
        });
    }

    /**
     * Saves, dismisses, then refreshes from storage. When any discount is stored, the adapter is
     * rebuilt through a new instance that reaches the static list.
     */
    @Override
    public void onSimpleDialogPositiveProgressDiscountEditClick(MaterialDialog dialog, ProgressDiscount progressDiscount) {

        AppStorage.createOrUpdateProgressDiscount(progressDiscount);
        dialog.dismiss();

        List<ProgressDiscount> list = AppStorage.getProgressDiscountList();
        if(list == null || list.isEmpty()){
            this.list.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }else{
            ProgressDiscountFragment pdf = new ProgressDiscountFragment();
            pdf.setCustomAdapter();

            this.list.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSimpleDialogDeleteProgressDiscountEditClick(MaterialDialog dialog, ProgressDiscount progressDiscount) {


    }

    /**
     * Only refreshes from storage; nothing is deleted here.
     */
    @Override
    public void onDeletePhoneAdapterButton(Context context, ProgressDiscount progressDiscount, int position) {

        List<ProgressDiscount> list = AppStorage.getProgressDiscountList();
        if(list == null || list.isEmpty()){
            this.list.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }else{
            ProgressDiscountFragment pdf = new ProgressDiscountFragment();
            pdf.setCustomAdapter();

            this.list.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemPhoneAdapterButton(Context context, ProgressDiscount progressDiscount, int position) {

        List<ProgressDiscount> list = AppStorage.getProgressDiscountList();

        Bundle bundle = new Bundle();
        bundle.putSerializable(ProgressDiscountDialog.ARGUMENT, list.get(position));

        progressDiscountDialog = ProgressDiscountDialog.newInstance(list.get(position));
        progressDiscountDialog.show(fmm, ProgressDiscountDialog.TAG);
    }

    @Override
    public void onMainPhoneAdapterButton(Context context, ProgressDiscount progressDiscount, int position, boolean setToMain) {


    }
}
