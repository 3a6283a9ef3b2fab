package cz.fenviren.ecoparkingcz.ui.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.utils.account.AccountUtils;
import cz.fenviren.ecoparkingcz.ui.activity.LoginActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.UserAdapter;

/**
 * User picker of LoginActivity: lists the users, asks the picked one for the password and then
 * logs in through LoginActivity.moveToParking; the settings button opens the settings.
 */
public class LoginUserFragment extends Fragment {

    private UserAdapter userAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login_users, container, false);

        ListView list = rootView.findViewById(R.id.login_users);
        userAdapter = new UserAdapter(getActivity());
        list.setAdapter(userAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                askPassword(userAdapter.getItem(position));
            }
        });

        rootView.findViewById(R.id.login_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.moveToSettings();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Users added or edited in the settings show up when coming back.
        userAdapter.notifyDataSetChanged();
    }

    private void askPassword(final User user) {
        new MaterialDialog.Builder(getActivity())
                .title(user.getName())
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .input(getString(R.string.login_password_hint), "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        String password = AccountUtils.encryptPassword(input.toString());
                        if (password.equals(user.getEncryptedPassword())) {
                            ((LoginActivity) LoginActivity.getContext()).moveToParking(user);
                        } else {
                            Toast.makeText(getActivity(), R.string.wrong_password, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .show();
    }
}
