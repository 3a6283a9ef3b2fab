/*
 * Shows the user-click list in a settings screen, with a back button and a hidden add button. The
 * list's adapter is attached once the view has been created.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.settings.database;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.ui.adapter.UserClickAdapter;
import cz.fenviren.ecoparkingcz.ui.base.BaseListFragment;

public class UserClicksSettingsFragment extends BaseListFragment {
    public static final String TAG = UserClicksSettingsFragment.class.getSimpleName();
    Button mAddButton;
    Button mBack;

    public static UserClicksSettingsFragment newInstance() {
        return new UserClicksSettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without attaching, so the layout's own parameters apply.
        View rootView = inflater.inflate(R.layout.fragment_settings_generic, container, false);
        mAddButton = (Button) rootView.findViewById(R.id.add);
        mBack = (Button) rootView.findViewById(R.id.backButton);
        mBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                getActivity().onBackPressed();
            }
        });

        // The add button has an empty listener and is hidden straight after, so it never acts.
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mAddButton.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new UserClickAdapter is created each time the view is recreated, and it takes the
        // activity as its context.
        getListView().setAdapter(new UserClickAdapter(getActivity()));
    }
}
