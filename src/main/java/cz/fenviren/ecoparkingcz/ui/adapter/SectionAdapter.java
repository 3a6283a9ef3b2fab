/*
 * Lists the stored sections with a delete button on each row. The list is loaded in the
 * constructor and reloaded from AppStorage every time notifyDataSetChanged runs, so storage, not
 * the adapter, holds the data. Delete asks for confirmation first and is refused with a toast
 * while only one section remains. Confirming deletes the section from storage and calls
 * notifyDataSetChanged, which reloads the list and redraws the rows.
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
import android.widget.Toast;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Section;

import java.util.List;

public class SectionAdapter extends BaseAdapter {

    Context mContext;
    List<Section> mSections;

    public SectionAdapter(Context context) {
        this.mContext = context;
        mSections = AppStorage.SectionHandler.getAll();
    }

    @Override
    public int getCount() {
        return mSections.size();
    }

    @Override
    public Section getItem(int i) {
        return mSections.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the section's own id rather than its position, so ids stay the same when
        // rows shift after a delete.
        return getItem(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.sections_list_item, viewGroup, false);
        }

        final Section section = getItem(i);

        TextView sectionName = (TextView) view.findViewById(R.id.sectionName);
        sectionName.setText(section.getName());

        ImageButton deleteButton = (ImageButton) view.findViewById(R.id.sectionDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check uses the size of the list as last loaded. With two sections one can be
                // deleted, the list then reloads to one entry, and the next tap only shows the
                // toast, so at least one section always remains.
                if (mSections.size() > 1) {
                    showDeleteSectionDialog(section);
                } else {
                    Toast.makeText(
                            mContext,
                            mContext.getString(R.string.settings_section_error_too_few),
                            Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        return view;

    }

    @Override
    public void notifyDataSetChanged() {
        // The list is reloaded before super is called, so the redrawn views reflect storage,
        // including changes made outside this adapter.
        this.mSections = AppStorage.SectionHandler.getAll();
        super.notifyDataSetChanged();
    }

    private void showDeleteSectionDialog(final Section sectionToDelete) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Deletion happens only on the positive button. The negative listener does nothing
                // beyond letting the dialog close.
                AppStorage.SectionHandler.delete(sectionToDelete);
                notifyDataSetChanged();
            }
        };

        DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //do nothing
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder
                .setTitle(mContext.getString(R.string.settings_delete_question) + " " + sectionToDelete.getName() + "?")
                .setMessage(mContext.getString(R.string.settings_section_delete_warning))
                .setPositiveButton(mContext.getString(R.string.delete_short), dialogClickListener)
                .setNegativeButton(mContext.getString(R.string.settings_delete_cancel), cancelClickListener);

        AlertDialog s = builder.create();
        s.show();
    }
}
