/*
 * Shows a screen for writing a note for a bill item, with an edit-text tile, one tile per stored
 * note and back, keyboard-remove and confirm buttons. loadDefaults creates the edit tile and
 * starts a background task. The task keeps calling ensureEditView on the UI thread until the
 * tile's EditText is found, then loads the "note_value" argument into it. clearNotesView, addNote
 * and getNote all go through ensureEditView, so they work even before the task has finished. The
 * note and the "bill_item_id" argument are read back through getNote and getBillItemId.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.screen;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Note;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseFragment;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonFactory;
import cz.fenviren.ecoparkingcz.ui.view.center.CenterPanel;
import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;
import cz.fenviren.ecoparkingcz.ui.view.helper.Coordinator;

import java.util.List;

public class NotesFragment extends PexesoBaseFragment {

    /**
     * Stays null until ensureEditView finds it inside the edit tile's layout; the background loop
     * stops once it is set.
     */
    private EditText mEditTextNotes;
    private PexesoButton mDisplayNoteButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        final ViewGroup v = (ViewGroup) super.onCreateView(inflater, group, savedInstanceState);

        getLeftPaneFragment().setVisible(true);

        switch (PrefUtils.getTheme()) {

            case 0:
                v.setBackgroundResource(android.R.color.white);
                break;
            case 2:
                v.setBackgroundResource(R.color.awis_background);
                break;
            case 3:
                v.setBackgroundResource(R.color.fresh_background);
                break;
            case 4:
                v.setBackgroundResource(R.color.coffe_background);
                break;
            case 5:
                v.setBackgroundResource(R.color.lady_background);
                break;
            default:
                v.setBackgroundResource(R.color.bg_global);
                break;
        }

        return v;
    }

    @Override
    protected int getScreenConfigId() {
        return -1;
    }

    @Override
    protected void loadDefaults() {
        // The edit text can only be found once the note tile's layout exists. The background task
        // polls every 20 ms and has ensureEditView look for it on the UI thread until it is found,
        // then onPostExecute fills it on the UI thread.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // Interruptions are only logged and do not end the loop, which runs until the
                // field is set on the UI thread.
                while (mEditTextNotes == null) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        App.log(e);
                    }
                    publishProgress();
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Object[] values) {
                ensureEditView();
            }

            @Override
            protected void onPostExecute(Object o) {
                // Fill the edit view with the note passed in the arguments
                final String noteValue = getArguments().getString("note_value");
                if (noteValue != null && !noteValue.isEmpty()) {
                    mEditTextNotes.setText(noteValue);
                }

                // Hide keyboard
                InputMethodManager imm = (InputMethodManager)App.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEditTextNotes.getWindowToken(), 0);
                super.onPostExecute(o);
            }
        }.execute();

        // Places the edit tile four rows above the center panel's coordinates, with a size of 8x4.
        final Point center = new Point (CenterPanel.getCoords().x, CenterPanel.getCoords().y);
        mDisplayNoteButton = PexesoButtonFactory.newEditTextButton(getPexesoActivity(), ColorPalette.SOFT_GRAY, new Point (center.x, center.y-4), new Point (8, 4));
                add(mDisplayNoteButton);

        // Hide Keyboard on start
        InputMethodManager imm = (InputMethodManager)App.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mDisplayNoteButton.getWindowToken(), 0);

        // Every stored note becomes its own tile, added through add2 rather than add.
        final List<Note> noteList = AppStorage.NoteHandler.getNotes();
        for (Note note : noteList) {
            final PexesoButton button = PexesoButtonFactory.newNoteButton(PexesoActivity.getRunningInstance(), note);
            add2(button);
        }
    }

    /**
     * Finds the view only on the first call and resizes it to the raster size; later calls do
     * nothing. mDisplayNoteButton must already exist, which loadDefaults ensures.
     */
    private void ensureEditView() {
        if (mEditTextNotes == null) {
            mEditTextNotes = (EditText) mDisplayNoteButton.getLayout().findViewById(R.id.edit_note);
            Coordinator.resizeToRasterSize(mEditTextNotes);
        }
    }
    /**
     * Clear all notes
     */
    public void clearNotesView() {
        ensureEditView();
        mEditTextNotes.setText("");
    }

    /**
     * Add selected note to the notes view
     */
    public void addNote(Action action) {
        ensureEditView();
        // Each note is added with a leading space. Starting empty, adding "no ice" and then "extra
        // lemon" gives " no ice extra lemon", and getNote trims the leading space.
        mEditTextNotes.append(" " + action.getString("note_value"));
    }

    /**
     * Return note text to order
     */
    public String getNote() {
        ensureEditView();
        return mEditTextNotes.getText().toString().trim();
    }

    /**
     * Get opened bill item id to which we are assigning note
     */
    public int getBillItemId() {
        // Bundle.getInt returns 0 when the key is absent.
        return getArguments().getInt("bill_item_id");
    }

    @Override
    protected void loadCenter() {
        // Back at (0,0) and keyboard-remove at (0,4) stack in the left column; confirm at (4,0)
        // spans the 4x8 column beside them.
        add(PexesoButtonFactory.newBackButton(getPexesoActivity(), new Point (0, 0), new Point (4, 4)));
        add(PexesoButtonFactory.newKeyboardRemoveButton(getPexesoActivity(), new Point (0, 4), new Point (4, 4)));
        add(PexesoButtonFactory.newConfirmButton(getPexesoActivity(), new Point (4, 0), new Point (4, 8)));
    }
}
