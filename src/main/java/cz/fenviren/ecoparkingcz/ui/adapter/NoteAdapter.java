/*
 * Lists the stored notes, each row holding the note text and a delete button. Delete opens a
 * confirmation dialog, and only the positive button removes the note through AppStorage.
 * notifyDataSetChanged is overridden to reload the notes from storage before the views refresh, so
 * any caller of it also gets fresh data.
 */
package cz.fenviren.ecoparkingcz.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Note;

import java.util.ArrayList;
import java.util.List;

public class NoteAdapter extends BaseAdapter {

    /**
     * The empty list from this initializer is replaced in the constructor by the notes read from
     * storage.
     */
    List<Note> mNotes = new ArrayList<Note>();
    Context mContext;

    public NoteAdapter(Context context) {
        mContext = context;
        mNotes = AppStorage.NoteHandler.getNotes();
    }

    public int getCount() {
        return mNotes.size();
    }

    public Note getItem(int position) {
        return mNotes.get(position);
    }

    /**
     * The id is just the position, so ids shift after a deletion and are not stable.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.settings_generic_list_item, parent, false);
        }

        final Note note = getItem(position);
        final TextView tv = (TextView) convertView.findViewById(R.id.text);
        tv.setText(note.getNote());

        ImageButton deleteButton = (ImageButton) convertView.findViewById(R.id.delete);
        // A new listener is set on each bind, so a recycled row deletes the note it currently
        // shows.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDeleteNoteDialog(note);

            }
        });

        return convertView;
    }

    /**
     * Method displays dialog with alert to ensure that user realy want to delete note
     *
     * @param noteToDelete note delete
     */
    private void showDeleteNoteDialog(final Note noteToDelete) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
// Set dialog message
        builder.setMessage(mContext.getString(R.string.settings_delete_question) + " " + noteToDelete.getNote() + "?")
// Positive button
                .setPositiveButton(mContext.getString(R.string.delete_short), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        // Deletion happens only on confirmation. The note object is the one
                        // captured when the row was bound.
                        AppStorage.NoteHandler.delete(noteToDelete);
                        // This calls the override below, which reloads the notes. Without it the
                        // deleted note would stay in mNotes and keep being shown.
                        notifyDataSetChanged();
                    }
                })
// Negative Button
                .setNegativeButton(mContext.getString(R.string.settings_delete_cancel), new DialogInterface.OnClickListener() {
                    // The negative button does nothing. AlertDialog dismisses itself on any button
                    // press.
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });


        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void notifyDataSetChanged() {
        // The reload must come before super, so the views read the new count and items.
        mNotes = AppStorage.NoteHandler.getNotes();
        super.notifyDataSetChanged();

    }
}
