/*
 * Lists sections and lets the user add a section or rename one in a dialog. The add button opens a
 * creation dialog only while the list has fewer than four rows. Its positive button builds a new
 * Section, saves it with AppStorage.SectionHandler.createOrUpdate and marks PexesoActivity for
 * reload. Tapping a row opens a rename dialog on the adapter's own Section, which is saved with
 * AppStorage.SectionHandler.update. Both dialogs keep their text field local and share only
 * mDialog, which onDestroyView dismisses.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.settings.database;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Section;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.SectionAdapter;
import cz.fenviren.ecoparkingcz.ui.base.BaseListFragment;

public class SectionSettingsFragment extends BaseListFragment implements AdapterView.OnItemClickListener{
    /**
     * Buttons from the shared generic settings layout; onCreateView sets their backgrounds from
     * the theme.
     */
    Button mAddButton;
    Button mBack;
    /**
     * Most recently built dialog from either path; onDestroyView dismisses and clears it.
     */
    AlertDialog mDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against container without attaching, so the root gets layout params from the
        // parent while the fragment manager adds it.
        View v = inflater.inflate(R.layout.fragment_settings_generic, container, false);
        mAddButton = (Button) v.findViewById(R.id.add);
        mAddButton.setText(R.string.settings_section_add_title);
        mBack = (Button) v.findViewById(R.id.backButton);
        // Any exception while setting the subtitle, such as a missing action bar, is swallowed so
        // the view is still returned.
        try{
            getActivity().getActionBar().setSubtitle(R.string.preferences_sections);

        }catch (Exception e){

        }
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewSectionDialog();
            }
        });
        // Values 2 to 5 each pick their own selector; anything else, such as 1 or 9, uses the blue
        // one.
        switch (PrefUtils.getTheme())
        {
            case 2:{
                mAddButton.setBackgroundResource(R.drawable.awis_button_selector);
                mBack.setBackgroundResource(R.drawable.awis_button_selector);
                break;
            }
            case 3:{
                mAddButton.setBackgroundResource(R.drawable.fresh_button_selector);
                mBack.setBackgroundResource(R.drawable.fresh_button_selector);
                break;
            }
            case 4:{
                mAddButton.setBackgroundResource(R.drawable.coffe_button_selector);
                mBack.setBackgroundResource(R.drawable.coffe_button_selector);
                break;
            }
            case 5:{
                mAddButton.setBackgroundResource(R.drawable.lady_button_selector);
                mBack.setBackgroundResource(R.drawable.lady_button_selector);
                break;
            }
            default:{
                mAddButton.setBackgroundResource(R.drawable.blue_button_selector);
                mBack.setBackgroundResource(R.drawable.blue_button_selector);
                break;
            }
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set after super.onViewCreated so that getListView has a list to return; clicks go to
        // onItemClick.
        getListView().setAdapter(new SectionAdapter(getActivity()));
        getListView().setOnItemClickListener(this);

    }

    @Override
    public void onDestroyView() {
        if (mDialog != null) {
            mDialog.dismiss();
            // Cleared so that a later call does not dismiss the same dialog a second time.
            mDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The adapter's Section instance is passed and is renamed in place when the dialog saves.
        showEditSectionDialog((Section) getListView().getAdapter().getItem(position));


    }

    /**
     * Opens the creation dialog unless the list already reaches the row limit.
     */
    public void showNewSectionDialog() {
        // The limit counts adapter rows: with 4 rows a toast is shown and no dialog opens; with 3
        // rows the dialog opens, and a save brings the count to 4.
        if(getListView().getAdapter().getCount() >= 4){
            Toast.makeText(App.getContext(),R.string.section_only_four,Toast.LENGTH_SHORT).show();
            return;
        }

        final Context context = getActivity();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ScrollView view = (ScrollView) inflater.inflate(R.layout.dialog_settings_section, null);
        // The field is local and captured by the listener. Only the dialog is kept on the fragment,
        // to be dismissed with the view, so an open dialog is not restored after recreation.
        final EditText mEditTextName = (EditText) view.findViewById(R.id.sectionName);

        // Null listeners here; the positive listener is set in onShow so that an empty name keeps
        // the dialog open rather than closing it.
        builder.setTitle(getString(R.string.settings_section_add_title)).setView(view).
                setNegativeButton(getString(R.string.settings_section_cancel), null).setPositiveButton(getString(R.string.settings_section_ok), null);

        final AlertDialog dialog = builder.create();
        mDialog = dialog;
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty name shows a toast; nothing is saved and the dialog stays open.
                        if (mEditTextName.getText().length() == 0) {
                            Toast.makeText(context, context.getText(R.string.settings_section_error_name), Toast.LENGTH_SHORT).show();

                        } else {

                            String section = mEditTextName.getText().toString();
                            // A fresh Section with only its name set is stored, so each click that
                            // passes the check adds a new entry.
                            Section s = new Section();
                            s.setName(section);
                            AppStorage.SectionHandler.createOrUpdate(s);
                            dialog.dismiss();
                            // Flags PexesoActivity to reload its data; the adapter is then
                            // notified so the list re-reads its rows.
                            PexesoActivity.setReloadRequired();
                            ((SectionAdapter) getListView().getAdapter()).notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        // Touches outside are ignored, so only the buttons or back close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


    }
    /**
     * Opens a rename dialog prefilled with the section's current name.
     */
    private void showEditSectionDialog(final Section section) {

        final Context context = getActivity();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ScrollView view = (ScrollView) inflater.inflate(R.layout.dialog_settings_section, null);
        final EditText mEditTextName = (EditText) view.findViewById(R.id.sectionName);
        mEditTextName.setText(section.getName());
        // Sets the keyboard action key to Done for the name field.
        mEditTextName.setImeOptions(EditorInfo.IME_ACTION_DONE);
        builder.setTitle(getString(R.string.settings_section_title)).setView(view).
                setNegativeButton(getString(R.string.settings_section_cancel), null).setPositiveButton(getString(R.string.settings_section_ok), null);

        final AlertDialog dialog = builder.create();
        mDialog = dialog;
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same empty-name check as the creation dialog; on failure the section
                        // keeps its old name.
                        if (mEditTextName.getText().length() == 0) {
                            Toast.makeText(context, context.getText(R.string.settings_section_error_name), Toast.LENGTH_SHORT).show();

                        } else {
                            String sectionName = mEditTextName.getText().toString();
                            // The name is set on the adapter's own object before update writes it,
                            // so the list shows the new name once it is notified.
                            section.setName(sectionName);
                            AppStorage.SectionHandler.update(section);
                            dialog.dismiss();
                            ((SectionAdapter) getListView().getAdapter()).notifyDataSetChanged();
                        }
                    }
                });
            }
        });

        // Touches outside are ignored here as well, so only the buttons or back close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


    }

}
