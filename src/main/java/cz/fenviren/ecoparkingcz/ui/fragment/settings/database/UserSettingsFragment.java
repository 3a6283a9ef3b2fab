/*
 * Lists the stored users and opens a UserEditDialog to add or edit one; that dialog reports back
 * through onPositiveUserDialog, which saves the user through AppCache and refreshes the list. For
 * certificate data the edit dialog calls onEetButton, which puts the dialog and the user into
 * static fields and then opens a second dialog with four fields: dic, dic_pov, password and file
 * path. Its positive button runs validate, which builds a test envelope and posts it through
 * APICallManager when online. The static entry points fromFileManager and provedEEt work on the
 * views and user saved in those static fields. They therefore only work after onEetButton and
 * showEETDialog have run, and provedEEt also needs the positive button to have been pressed.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.settings.database;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.folderselector.FileChooserDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.client.NetworkingUtils;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.PostEET;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.EET.Eet;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.utils.EET;
import cz.fenviren.ecoparkingcz.core.utils.EETUtils.KeyStoreMaker;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsExtendedActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.UserAdapter;
import cz.fenviren.ecoparkingcz.ui.base.BaseListFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.UserEditDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class UserSettingsFragment extends BaseListFragment implements AdapterView.OnItemClickListener, UserEditDialog.UserDialogLisener {

    /**
     * These static fields are shared between the instance methods and the static entry points;
     * each one stays null until onViewCreated, showEETDialog, onPositive or onEetButton first
     * assigns it.
     */
    private static UserAdapter userAdapter;
    private static MaterialDialog dialogs;
    private static EditText dic;
    private static EditText dic_pov;
    private static EditText password;
    private static TextView way;
    private static UserEditDialog sUserEditDialog;
    /**
     * The user being edited in the certificate dialog; set in onEetButton and read by the text
     * watchers, provedEEt and moveFile.
     */
    private static User userz;

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_settings_generic, container, false);

        Button mButton = (Button) rootView.findViewById(R.id.add);

        Button back = (Button) rootView.findViewById(R.id.backButton);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showNewUserDialog();
            }
        });

        // Any exception here, such as one from a null action bar, is swallowed, so a missing
        // subtitle never stops the view from being created.
        try {
            getActivity().getActionBar().setSubtitle(R.string.preferences_users);
        } catch (Exception ex) {
        }
        mButton.setText(R.string.settings_user_add_title);

        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept in a static field so onPositiveUserDialog can refresh the list after a save.
        userAdapter = new UserAdapter(getActivity());
        getListView().setAdapter(userAdapter);
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the list's own adapter and is cast to User, so the adapter must hold
        // User items.
        showEditUserDialog((User) getListView().getAdapter().getItem(position), false);
    }

    private void showNewUserDialog() {
        User user = new User();
        user.setRole(User.UserRole.CMS);
        // A new user starts with role CMS and an eleven-entry permission array in which only
        // indexes 1, 3 and 4 are true.
        user.setPermission(new boolean[]{false, true, false, true, true, false, false, false,false,false, false});
        showEditUserDialog(user, true);
    }

    /**
     * The path lands in the field created by the last showEETDialog; setting it fires that field's
     * watcher, which clears the proved flag.
     */
    public static void fromFileManager(String s){
        way.setText(s);
    }

    /**
     * The typed path goes into the user before moveFile, because moveFile reads getWay and on
     * success replaces it with the copy's path. If the copy fails, the typed path stays, the user
     * is not marked proved, and the dialog stays open.
     */
    public static void provedEEt(){
        // The toast is shown before the copy, so it also appears when moveFile throws.
        Toast.makeText(App.getContext(), R.string.valid_certificate,Toast.LENGTH_LONG).show();
        userz.setDic(dic.getText().toString());
        userz.setDicPov(dic_pov.getText().toString());
        userz.setWay(way.getText().toString());
        userz.setHeslo(password.getText().toString());
        try {
            moveFile(userz.getWay());
        } catch (IOException e) {
            userz.setProved(false);
            return;
        }
        userz.setProved(true);
        // dialogs was stored by the positive-button callback, so the dialog closes only if that
        // button has been pressed.
        dialogs.cancel();
        sUserEditDialog.setUser(userz);
    }

    private void showEETDialog(ContextThemeWrapper context, LayoutInflater inflater){
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

        // The back key and outside taps do not close this dialog, so it ends through its buttons
        // or through provedEEt's cancel.
        builder.cancelable(false)
                .canceledOnTouchOutside(false);
        builder.positiveText(R.string.eet_user_proved)
                .positiveColorRes(R.color.black)
                .negativeText(R.string.back)
                .negativeColorRes(R.color.parking_accent)
                .title(R.string.eet);
        // Any edit to dic_pov, password or the path clears proved, so changed data must be
        // validated again.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                    userz.setProved(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        // Typing in dic copies the whole text into dic_pov on every keystroke; for example, typing
        // "CZ1" leaves "CZ1" in both fields. That also fires dic_pov's own watcher.
        TextWatcher watcher2 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                    dic_pov.setText(s.toString());
                    userz.setProved(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.preferences_user_eet,null);

        dic = (EditText)layout.findViewById(R.id.eet_dic);
        dic_pov = (EditText)layout.findViewById(R.id.eet_dic_pov);
        password = (EditText)layout.findViewById(R.id.eet_password);
        way = (TextView)layout.findViewById(R.id.eet_location);
        // The fields are filled before the watchers are attached, so the prefill does not clear
        // the user's proved flag.
        dic.setText(userz.getDic());
        dic_pov.setText(userz.getDicPov());
        password.setText(userz.getHeslo());
        way.setText(userz.getWay());
        dic.addTextChangedListener(watcher2);
        dic_pov.addTextChangedListener(watcher);
        password.addTextChangedListener(watcher);
        way.addTextChangedListener(watcher);
        Button buttonman = (Button)layout.findViewById(R.id.eet_button);
        buttonman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file picker accepts only .p12 files and is shown on the activity from
                // SettingsExtendedActivity.getContext, which the cast requires to be a
                // SettingsExtendedActivity.
                new FileChooserDialog.Builder(SettingsExtendedActivity.getContext())
                        .extensionsFilter(".p12")
                        .tag("optional-identifier")
                        .show((SettingsExtendedActivity)SettingsExtendedActivity.getContext());
            }});
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                // Stored so provedEEt can close this dialog later.
                dialogs = dialog;
                validate(dic.getText().toString(),dic_pov.getText().toString(),password.getText().toString(),way.getText().toString());
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                dialog.cancel();
            }
        });


        builder.customView(layout,false);
        builder.show();

    }

    /**
     * KeyStoreMaker is set up from the path and password saved in PrefUtils, not from the typed
     * fields. The typed values only go into makeSoapValidateUser, together with a test Eet: a
     * fresh UUID, the current time, total and vat0base of 1.0, and both flags false. Nothing here
     * marks the user proved.
     */
    private void validate(String dic,String dic_pov, String password, String way) {
        KeyStoreMaker.init(PrefUtils.getEetWay(), PrefUtils.getEetPassword());
        Eet object = new Eet();
        String uuid = UUID.randomUUID().toString();
        object.setUUID(uuid);

        // Locale.US keeps the digits ASCII whatever the device locale.
        DateFormat dtf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);

        Date date = new Date();

        String dateEqts = dtf.format(date);

        object.setDateSended(dateEqts);
        object.setOdeslano(false);
        object.setCanonizovano(false);
        object.setTotal(1.0);
        object.setVat0base(1.0);

        EET eet = new EET();
        Eet objekt = eet.makeSoapValidateUser(object,dic,dic_pov,password,way);
        // When offline, only a toast is shown and no request is made.
        if(NetworkingUtils.INSTANCE.isOnline()) {//If the internet connection is available
            APICallManager manager = new APICallManager();
            manager.executeTask(new PostEET(objekt.getEnvelope()), (SettingsExtendedActivity) SettingsExtendedActivity.getContext());
        }else{
            Toast.makeText(getContext(), R.string.no_internet, Toast.LENGTH_LONG).show();
        }
    }

    private void showEditUserDialog(User user, boolean isNew) {
        UserEditDialog userEditDialog = UserEditDialog.newInstance(user, isNew);
        // Makes this fragment the dialog's target fragment before the dialog is shown.
        userEditDialog.setTargetFragment(this, 0);
        userEditDialog.show(getActivity().getSupportFragmentManager(), UserEditDialog.TAG);
    }

    /**
     * Returns true when the user's id is 0, and also when getId throws, for example on a null
     * user. It returns false when the list is null or holds exactly one user. Otherwise it returns
     * true only if some user with a different id has PERM_EDIT_USERS. Example: with A (id 1, may
     * edit users) and B (id 2, may not), checking B gives true because of A, and checking A gives
     * false.
     */
    public boolean haveSomebodyEditPermision(User id) {
        int ide = 0;
        try {
            ide = id.getId();
        }catch (Exception e){

        }
        if (ide == 0) {
            return true;
        }
        List<User> users = AppStorage.UserHandler.getAll();
        if (users != null) {
            if (users.size() == 1) {
                return false;
            }
            for (User user : users) {
                if (user.getPerm(User.PERM_EDIT_USERS)) {
                    if(user.getId() != id.getId()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * The destination is the files directory plus the source's file name, so "/sdcard/a/cert.p12"
     * becomes "<filesDir>/cert.p12". The input stream is opened first, so a missing source throws
     * before anything is written, and provedEEt catches that.
     */
    private static void moveFile(String wayl) throws IOException {
        File destination = new File(App.getContext().getFilesDir()+"/"+new File(wayl).getName());

        File source = new File(wayl);


        FileInputStream inStream = new FileInputStream(source);

        try {
            // When the source already is the destination path, nothing is copied, but the path is
            // still set below.
            if(!wayl.equals(App.getContext().getFilesDir()+"/"+new File(wayl).getName())){
                // The output stream is opened only here, so a file already in place is not truncated
                FileOutputStream outStream = new FileOutputStream(destination);
                copyFile(inStream, outStream);
            }
        } finally {
            try {
                inStream.close();
            } catch (IOException e) {
            }
        }
        // A file with the same name already in the files directory is overwritten by the copy.
        userz.setWay(App.getContext().getFilesDir()+"/"+new File(wayl).getName());

    }

    /**
     * Copies the whole source, from offset 0 for its full size, through FileChannel.transferTo.
     * Both channels are closed in finally, and errors from closing are ignored.
     */
    private static void copyFile(FileInputStream inStream, FileOutputStream outStream) throws IOException {
        FileChannel fromChannel = null;
        FileChannel toChannel = null;
        try {
            fromChannel = inStream.getChannel();
            toChannel = outStream.getChannel();
            fromChannel.transferTo(0, fromChannel.size(), toChannel);
        } finally {
            if (fromChannel != null) {
                try {
                    fromChannel.close();
                } catch (IOException e) {
                }
            }
            if (toChannel != null) {
                try {
                    toChannel.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    public void onPositiveUserDialog(final MaterialDialog dialog, User user) {
        // Saves through AppCache and dismisses the dialog before refreshing the static adapter.
        AppCache.UserHandler.update(user);
        dialog.dismiss();
        userAdapter.notifyDataSetChanged();
    }

    @Override
    public void onEetButton(ContextThemeWrapper wrapper, LayoutInflater inflater,UserEditDialog user,User userz) {
        // The statics must be set before showEETDialog, because its prefill and watchers read
        // userz.
        UserSettingsFragment.sUserEditDialog = user;
        UserSettingsFragment.userz = userz;
        showEETDialog(wrapper, inflater);
    }


}
