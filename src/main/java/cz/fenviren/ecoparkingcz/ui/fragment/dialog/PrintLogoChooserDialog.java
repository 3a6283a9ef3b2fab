/*
 * Lets the user browse storage for a .bmp file and picks it as the print logo. The context
 * constructor lists non-hidden .bmp files and directories from external storage and the data
 * directory, builds an icon adapter over them, and onCreateDialog shows that adapter in a
 * ListView. Clicking a directory descends into it and pushes its name onto mStr, while the "Up"
 * row pops a name and trims the path. Each navigation rebuilds mFileList and mAdapter through
 * loadFileList and gives the list view the new adapter. Picking a file saves its path, prepares it
 * for printing and closes the dialog.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.print.ImagePrinter;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PrintLogoChooserDialog extends DialogFragment {
    /**
     * Name of the row clicked last, resolved against the current directory.
     */
    private String mChosenFile;

    private static final String TAG = "F_PATH";

    /**
     * Rows currently shown. getView reads each row's icon from here by position, so this array
     * must match the adapter's contents.
     */
    private Item[] mFileList;
    /**
     * Current directory. It changes as the user descends or goes up.
     */
    private File mExternalStoragePath;
    private File mInternalStoragePath;
    /**
     * True at the top level. It decides whether an "Up" row is added and whether an empty listing
     * returns early.
     */
    private Boolean mFirstLvl = true;
    private Context mContext;
    ListAdapter mAdapter;
    /**
     * Stack of directory names entered, last one on top, used to work out the path when going up.
     */
    List<String> mStr = new ArrayList<>();



    /**
     * One list row: the entry name and a drawable ID. toString returns the name, so ArrayAdapter
     * displays it as the row text.
     */
    private class Item {
        public String file;
        public int icon;

        public Item(String file, Integer icon) {
            this.file = file;
            this.icon = icon;
        }

        @Override
        public String toString() {
            return file;
        }
    }

    /**
     * An instance made with this constructor has no file list, so onCreateDialog shows an empty
     * dialog.
     */
    public PrintLogoChooserDialog() {
    }

    public PrintLogoChooserDialog(Context context) {
        this.mContext = context;
        // Concatenating with "" turns the directory into its path string.
        mExternalStoragePath = new File ("" + Environment.getExternalStorageDirectory());
        mInternalStoragePath = new File ("" + Environment.getDataDirectory());
        loadFileList();
    }

    private void loadFileList() {
        try {
            // A SecurityException from mkdirs is only logged, and the listing still goes ahead.
            mExternalStoragePath.mkdirs();
            mInternalStoragePath.mkdirs();
        } catch (SecurityException e) {
            App.log(TAG, "unable to write on the sd card ");
        }

        // Checks whether path exists
        if (mExternalStoragePath.exists()) {
            FilenameFilter filter = new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    File sel = new File(dir, filename);
                    // Keeps files ending in .bmp, matched without regard to case so LOGO.BMP also
                    // passes, plus directories. Hidden entries are always excluded.
                    boolean showFile = (sel.isFile()&&sel.toString().toLowerCase().endsWith(".bmp")) || sel.isDirectory();

                    return showFile && !sel.isHidden();

                }
            };

            // list returns null when a directory can't be read, and the checks below then skip
            // that source.
            String[] externalFileList = mExternalStoragePath.list(filter);
            String[] internalFileList = mInternalStoragePath.list(filter);
            ArrayList<String> bmp = new ArrayList<>();
            if(externalFileList != null){
                bmp.addAll(Arrays.asList(externalFileList));
            }
            if(internalFileList != null){
                bmp.addAll(Arrays.asList(internalFileList));
            }
            String[] fileList1 = bmp.toArray(new String[bmp.size()]);

            // At the top level, returns before the adapter is rebuilt. On the first load mFileList
            // stays null, and onCreateDialog checks for that.
            if(fileList1.length == 0){
                Toast.makeText(mContext, R.string.error_no_bmp_files, Toast.LENGTH_SHORT).show();
                if (mFirstLvl) {
                    // The list stays unchanged at the top level. At deeper levels the code goes on
                    // with an empty array so the "Up" row can still be added.
                    return;
                }
            }

            mFileList = new Item[fileList1.length];
            for (int i = 0; i < fileList1.length; i++) {
                mFileList[i] = new Item(fileList1[i], R.drawable.file_icon);

                // Convert into file path
                File sel = new File(mExternalStoragePath, fileList1[i]);
                boolean isDirectory = sel.isDirectory();

                if (isDirectory) {
                    mFileList[i].icon = R.drawable.directory_icon;
                }
            }

            if (!mFirstLvl) {
                // Puts "Up" at index 0 and shifts the entries by one. For example, 3 entries
                // become 4 rows, and the entry that was at 0 moves to 1.
                Item temp[] = new Item[mFileList.length + 1];
                System.arraycopy(mFileList, 0, temp, 1, mFileList.length);
                temp[0] = new Item("Up", R.drawable.directory_up);
                mFileList = temp;
            }
        } else {
            Log.e(TAG, "mExternalStoragePath does not exist");
        }
        // The adapter wraps the array as it is now, so each navigation builds a new adapter and
        // the list view must be given it again.
        mAdapter = new ArrayAdapter<Item>(mContext,
                android.R.layout.select_dialog_item,
                android.R.id.text1, mFileList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // creates view
                View view = super.getView(position, convertView, parent);
                final TextView textView = (TextView) view.findViewById(android.R.id.text1);
                textView.setTextColor(mContext.getResources().getColor(android.R.color.black));
                try{
                    // put the image on the text view
                    textView.setCompoundDrawablesWithIntrinsicBounds(mFileList[position].icon, 0, 0, 0);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Converts 5 dp to pixels and rounds to the nearest integer. For example, density
                // 1.5 gives 7.5 + 0.5 = 8 pixels.
                textView.setCompoundDrawablePadding((int)
                        (5 * getResources().getDisplayMetrics().density + 0.5f));
                return view;
            }
        };
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Null when the no-argument constructor was used or the top level held no matching files.
        if(mFileList == null) {
            return builder.create();
        }
        builder.setTitle(mContext.getString(R.string.preferences_logo_dialog_title));
        final ListView listView = new ListView(getActivity());


        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                try{
                    mChosenFile = mFileList[which].file;
                    File sel = new File(mExternalStoragePath + "/" + mChosenFile);

                    // The directory check comes first, so a real directory named "Up" opens
                    // instead of going up.
                    if (sel.isDirectory()) {
                        mFirstLvl = false;
                        mStr.add(mChosenFile);
                        mFileList = null;
                        // Descends: the clicked directory becomes the current path before the list
                        // reloads.
                        mExternalStoragePath = new File ("" + sel);
                        loadFileList();

                        listView.setAdapter(mAdapter);
                    }
                    // "Up" item clicked, go one level back
                    else if ("up".equalsIgnoreCase(mChosenFile) && !sel.exists()) {
                        String s = mStr.remove(mStr.size() - 1);
                        // Cuts the path at the last occurrence of the popped name. For example,
                        // "/sdcard/Pictures" with "Pictures" popped becomes "/sdcard/".
                        mExternalStoragePath = new File(mExternalStoragePath.toString().substring(0, mExternalStoragePath.toString().lastIndexOf(s)));
                        mFileList = null;
                        // An empty stack means the top level is back, so the next load adds no
                        // "Up" row.
                        if (mStr.isEmpty()) {
                            mFirstLvl = true;
                        }
                        loadFileList();
                        listView.setAdapter(mAdapter);
                    }
                    // File Picked
                    else {
                        final String logoPath = mExternalStoragePath + "/" + mChosenFile;
                        PrefUtils.setLogoPath(logoPath);
                        // Only a fiscal printer of type "BOWA" gets this extra preparation. Any
                        // other type falls through the switch.
                        if(PrefUtils.isFiskal()){
                            switch (PrefUtils.getFiskalType()) {
                                case "BOWA":
                                    new ImagePrinter().prepareImageBowa(logoPath);
                                    break;
                            }
                        }
                        // Prepares the printer-ready logo off the UI thread and stores it, decoded
                        // with the configured charset, in the static ACTUAL_CACHED_LOGO. A failure
                        // is only logged, and the dialog closes without waiting for the thread.
                        Thread thr = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ImagePrinter imagePrinter = new ImagePrinter();
                                try {
                                    ImagePrinter.ACTUAL_CACHED_LOGO = new String(imagePrinter.prepareImage(logoPath), PrefUtils.getCharsetCharset());
                                } catch (Exception e) {
                                    App.log(e);
                                }
                            }
                        });
                        thr.start();

                        dismiss();
                    }
                }catch (Exception e){
                    App.log(e);
                    Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });




        builder.setView(listView);

        return builder.create();
    }
}
