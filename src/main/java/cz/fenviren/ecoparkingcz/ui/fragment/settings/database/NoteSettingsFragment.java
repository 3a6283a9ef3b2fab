/*
 * Lists predefined notes and lets the user add one or edit one in a dialog. The add button opens
 * the dialog on a fresh Note, and a tapped row opens it on the adapter's own Note instance. The
 * positive button writes the text and the current app type through
 * AppStorage.NoteHandler.createOrUpdate, then refreshes the list. mCurrentlyDisplayedItem, mDialog
 * and mEditTextName carry the open dialog's state between the dialog callbacks and the lifecycle
 * methods. onSaveInstanceState copies the typed text into the note, and onCreateView reopens the
 * dialog with that note after recreation.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.settings.database;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Note;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.adapter.NoteAdapter;
import cz.fenviren.ecoparkingcz.ui.base.BaseListFragment;

public class NoteSettingsFragment extends BaseListFragment implements AdapterView.OnItemClickListener {

    /**
     * Bundle key under which onSaveInstanceState stores the note being edited and onCreateView
     * reads it back.
     */
    private static final String BUNDLE_NOTE = "bundle_note";

    /**
     * Text field of the open dialog, replaced each time a dialog is built and read by the positive
     * button and by gatherDataFromDialog.
     */
    private EditText mEditTextName;
    /**
     * The note whose dialog is open. It is saved in onSaveInstanceState and cleared when the
     * dialog closes or in removeTempViews.
     */
    private Note mCurrentlyDisplayedItem;
    /**
     * Last dialog built; the dismiss listener compares against it so that only the newest dialog
     * clears the shared state.
     */
    private AlertDialog mDialog;
    Button mAddButton;
    Button mBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings_generic, null);
        mAddButton = (Button) v.findViewById(R.id.add);
        mAddButton.setText(R.string.settings_note_add_title);
        mBack = (Button) v.findViewById(R.id.backButton);
        // Any exception while setting the subtitle, such as a null action bar, is swallowed so the
        // view is still built and returned.
        try{
            getActivity().getActionBar().setSubtitle(R.string.preferences_predefined_notes);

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
                showEditNoteDialog(new Note());
            }
        });
        // After recreation, reopens the dialog with the note saved in onSaveInstanceState, whose
        // text already holds what the user had typed.
        if (savedInstanceState != null) {
            Note note = savedInstanceState.getParcelable(BUNDLE_NOTE);
            if (note != null) {
                showEditNoteDialog(note);
            }
        }
        // Theme values 2 to 5 each select their own button background; any other value, for
        // example 0 or 7, falls through to the blue selector.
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
        // Runs after super.onViewCreated so that getListView has a list to return; row clicks are
        // routed to onItemClick.
        getListView().setAdapter(new NoteAdapter(getActivity()));
        getListView().setOnItemClickListener(this);

    }

    /**
     * Builds and shows the dialog for noteToEdit, which is edited in place, so for a tapped row
     * the adapter's own object changes.
     */
    private void showEditNoteDialog(final Note noteToEdit) {
        mCurrentlyDisplayedItem = noteToEdit;
        final Context context = getActivity();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ScrollView view = (ScrollView) inflater.inflate(R.layout.dialog_settings_note, null);
        mEditTextName = (EditText) view.findViewById(R.id.noteContent);


        // A new Note may have no text yet, and then the field stays empty.
        if (noteToEdit.getNote() != null) {
            mEditTextName.setText(noteToEdit.getNote());
        }
        // Both buttons get null listeners here; the positive one is replaced in onShow so that a
        // click with empty text keeps the dialog open instead of closing it by default.
        builder.setTitle(getString(R.string.settings_note_title)).setView(view)
                .setNegativeButton(getString(R.string.settings_note_cancel), null)
                .setPositiveButton(getString(R.string.settings_note_ok), null);

        final AlertDialog dialog = builder.create();
        mDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // An older dialog can be dismissed after a newer one was built; this check stops
                // it from clearing the newer dialog's state.
                if (mDialog == dialog) {
                    mDialog = null;
                    mCurrentlyDisplayedItem = null;
                }
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Empty input shows a toast and leaves the dialog open; text of only
                        // spaces has a length above zero and is accepted.
                        if (mEditTextName.getText().length() == 0) {
                            Toast.makeText(context, context.getText(R.string.settings_note_error_name), Toast.LENGTH_SHORT).show();
                        } else {
                            gatherDataFromDialog(noteToEdit);
                            String note = mEditTextName.getText().toString();
                            noteToEdit.setNote(note);
                            // The note is tagged with the current app type before it is written.
                            noteToEdit.setAppType(PrefUtils.getAppType());
                            AppStorage.NoteHandler.createOrUpdate(noteToEdit);
                            // Dismissing runs the dismiss listener, which clears
                            // mCurrentlyDisplayedItem; the adapter is then notified so the list
                            // re-reads its rows.
                            dialog.dismiss();
                            ((BaseAdapter) getListView().getAdapter()).notifyDataSetChanged();
                        }
                    }
                });
            }
        });

        // Touches outside do not close the dialog, so it closes only through its buttons or back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The row's Note object itself is passed, so a save changes the instance the adapter
        // holds.
        showEditNoteDialog((Note) getListView().getAdapter().getItem(position));
    }

    @Override
    public void onDestroyView() {
        // Dismissing fires the dismiss listener; removeTempViews then clears all three fields
        // anyway, so none of them points at the destroyed dialog.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        removeTempViews();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null bundle is replaced with a fresh one so that the put below cannot fail on null.
        if (outState == null) {
            outState = new Bundle();
        }
        if (mCurrentlyDisplayedItem != null) {
            // Copies the typed but unsaved text into the note so that the restored dialog shows
            // it.
            gatherDataFromDialog(mCurrentlyDisplayedItem);
            outState.putParcelable(BUNDLE_NOTE, mCurrentlyDisplayedItem);
        }
        super.onSaveInstanceState(outState);
    }

    private void removeTempViews() {
        mEditTextName = null;
        mCurrentlyDisplayedItem = null;
        mDialog = null;
    }

    private void gatherDataFromDialog(Note noteToEdit) {
        // If mEditTextName is null, for example after removeTempViews, the exception is logged
        // through App.log and the note keeps its old text.
        try {
            noteToEdit.setNote(mEditTextName.getText().toString());
        } catch (Exception e) {
            App.log(e);
        }
    }
}
