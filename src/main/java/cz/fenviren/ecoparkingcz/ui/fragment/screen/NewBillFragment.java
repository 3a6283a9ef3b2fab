/*
 * Shows the screen for creating a new bill. It fills the top bar text field with the lowest free
 * positive numeric bill name and lays out one pick button per section plus a permanent-account
 * toggle. It also adds back, keyboard and confirm buttons to the center. The chosen section and
 * the permanent flag live in static fields, which onCreateView resets and static getters expose,
 * while nameAllowed and nameEmpty check the typed name. onCreateView must run before
 * onViewCreated, because the button layout uses the sections loaded there.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.screen;

import android.graphics.Point;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Section;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseFragment;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonFactory;
import cz.fenviren.ecoparkingcz.ui.view.center.CenterPanel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NewBillFragment extends PexesoBaseFragment {

    private List<Section> mSections;
    private List<Integer> mListNumbers = new ArrayList<Integer>();

    private static int sNewBillSectionId;
    private static boolean sNewBillIsPermanent;
    /**
     * Static set filled by nameOfBills and shared by every instance; entries are only ever added.
     */
    private static Set<String> mBillNames = new HashSet<>();
    /**
     * Scratch set that nameAllowed rebuilds from storage on each call.
     */
    private Set<String> mBillNames2 = new HashSet<>();
    static EditText editText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup parentView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        sNewBillIsPermanent = false;

        final Bundle arguments = getArguments();
        // Bundle.getInt returns 0 for a missing key, so a missing or zero section_id falls back to
        // section 1.
        if (arguments.getInt("section_id") != 0) {
            sNewBillSectionId = getArguments().getInt("section_id");
        } else {
            sNewBillSectionId = 1;
        }

        CenterPanel.initializeData();
        getLeftPaneFragment().setVisible(false);
        // onViewCreated reads this list to create the section pick buttons.
        mSections = AppStorage.SectionHandler.getAll();
        getPexesoActivity().getTopBarEditText().setVisibility(View.VISIBLE);
        renderBillSuggestions();

        // Theme 0 gets white, themes 2 to 5 get their own background colors, and any other value
        // gets bg_global.
        switch (PrefUtils.getTheme()) {
            case 0:
                parentView.setBackgroundResource(android.R.color.white);
                break;
            case 3:
                parentView.setBackgroundResource(R.color.fresh_background);
                break;
            case 2:
                parentView.setBackgroundResource(R.color.awis_background);
                break;
            case 4:
                parentView.setBackgroundResource(R.color.coffe_background);
                break;
            case 5:
                parentView.setBackgroundResource(R.color.lady_background);
                break;
            default:
                parentView.setBackgroundResource(R.color.bg_global);
                break;
        }
        // Calling run() directly executes the body on the calling thread, so the name set is
        // filled before the view is returned.
        nameOfBills bs = new nameOfBills();
        bs.run();

        return parentView;
    }

    private void renderBillSuggestions() {
        try {
            editText = getPexesoActivity().getTopBarEditText();
            editText.setText(App.getStr(R.string.loading));
            if (PrefUtils.getTheme() == 0) {
                editText.setTextColor(App.getColors(R.color.black));
            } else {
                editText.setTextColor(App.getColors(R.color.white));
            }
        } catch (Exception e) {
        }

        // The Runnable is run through Thread.run rather than start, so the body executes
        // synchronously on the calling thread. The text field is therefore set before
        // renderBillSuggestions returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Bill> bills = AppStorage.BillHandler.getAllActive();
                mListNumbers.clear();
                int toInt = 1;
                // With no bill list, 666 is added but toInt stays 1, so the suggestion shown is
                // "1".
                if (bills == null) {
                    mListNumbers.add(Integer.parseInt("666"));
                } else {
                    for (Bill b : bills) {
                        String billName = b.getName();
                        try {
                            // Names that fail to parse as integers throw, are logged, and are
                            // skipped, so only numeric names count as taken.
                            if (!billName.contains("[a-zA-Z]+")) {
                                mListNumbers.add(Integer.parseInt(billName));
                            }
                        } catch (Exception e) {
                            App.log(e);
                        }

                    }
                    // first free numeric bill name
                    toInt = 1;
                    // Example: names "1", "2" and "4" give [1, 2, 4]; the loop passes 1 and 2 and
                    // stops at 3.
                    while (mListNumbers.contains(toInt)) {
                        toInt++;
                    }
                }
                // If the fragment's activity lookup throws, the running activity instance is tried
                // as a fallback.
                try {
                    if (editText == null) {
                        editText = getPexesoActivity().getTopBarEditText();
                    }
                    editText.setText(String.valueOf(toInt));
                } catch (Exception e) {
                    try {
                        editText = PexesoActivity.getRunningInstance().getTopBarEditText();
                        editText.setText(String.valueOf(toInt));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                if (editText != null) {
                    // Selects the whole suggestion so the first keystroke replaces it.
                    editText.setSelection(0, editText.getText().length());
                }
            }

        }).run();
    }

    @Override
    public void onPause() {
        // The field belongs to the activity, so it is hidden while this screen is paused and shown
        // again in onResume.
        getPexesoActivity().getTopBarEditText().setVisibility(View.GONE);
        super.onPause();
    }

    @Override
    public void onResume() {
        EditText editText = getPexesoActivity().getTopBarEditText();
        if (editText != null && editText.getVisibility() != View.VISIBLE) {
            editText.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Clears the static reference so it does not outlive this view; renderBillSuggestions
        // looks the field up again when it is null.
        editText = null;
        super.onDestroyView();
    }

    @Override
    protected int getScreenConfigId() {
        return -1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Point center = new Point(CenterPanel.getCoords().x, CenterPanel.getCoords().y);
        final Point btnSize = new Point(8, 4);

        // Buttons fill columns of two, moving left. With size 8x4, the first button is at (cx-8,
        // cy), i=1 moves to (cx-8, cy+4), i=2 to (cx-16, cy), and i=3 to (cx-16, cy+4).
        Point btnPos = new Point(center.x - btnSize.x, (center.y));
        for (int i = 1; i < mSections.size() + 1; i++) {
            add(PexesoButtonFactory.newPickSectionButton(getPexesoActivity(), btnPos, btnSize,
                    mSections.get(i - 1)));
            btnPos = (i % 2 == 1) ? new Point(btnPos.x, btnPos.y + btnSize.y)
                    : new Point(btnPos.x - btnSize.x, btnPos.y - btnSize.y);
        }
        // Placed at y = center - 5 with height 4, so it ends one unit above the center row.
        add(PexesoButtonFactory.newPickPermanentAccountButton(getPexesoActivity(), new Point(center.x, center.y - 4 - 1),
                new Point(4, 4), getString(R.string.permanent_table)));

        PexesoActivity.getRunningInstance().canClick = true;
    }

    @Override
    protected void loadCenter() {
        // Back and keyboard buttons sit side by side in the top row; the confirm button spans both
        // of them underneath.
        add(PexesoButtonFactory.newBackButton(getActivity(), new Point(0, 0), new Point(4, 4)));
        add(PexesoButtonFactory.newOpenDefaultKeyboardButton(getActivity(), new Point(4, 0), new Point(4, 4)));
        add(PexesoButtonFactory.newConfirmButton(getActivity(), new Point(0, 4), new Point(8, 4)));
    }

    @Override
    protected void loadDefaults() {
    }

    public void openKeyBoard() {
        EditText et = getPexesoActivity().getTopBarEditText();
        // A synthetic ACTION_DOWN followed by ACTION_UP at (0, 0) acts as a tap on the field, and
        // then all of its text is selected.
        et.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 0, 0, 0));
        et.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, 0, 0, 0));
        et.setSelection(0, et.getText().length());
    }

    public void setBillSectionId(Action action) {
        // The redraw lets the buttons pick up the new value from getCurrentSectionId.
        sNewBillSectionId = action.getInt("section_id");
        getHierarchyOfButtons().redraw();
    }

    public static int getCurrentSectionId() {
        return sNewBillSectionId;
    }

    public void setPermanent() {
        // Each press flips the flag; onCreateView sets it back to false every time the screen is
        // created.
        sNewBillIsPermanent = !sNewBillIsPermanent;
        getHierarchyOfButtons().redraw();
    }

    public static boolean isNewBillIsPermanent() {
        return sNewBillIsPermanent;
    }


    public boolean nameAllowed() {
        // Gathers bill names from screen id section id + 10000 for each section (section 3 reads
        // screen 10003). Returns true only when the trimmed text matches none of them.
        String newBillName = getPexesoActivity().getTopBarEditText().getText().toString().trim();
        mBillNames2.clear();
        List<Section> sections = AppStorage.SectionHandler.getAll();
        if (sections != null) {
            for (Section s : sections) {
                List<Bill> bills = AppStorage.BillHandler.allBillByScreenId(s.getId() + 10000);
                if (bills != null && !bills.isEmpty()) {
                    for (Bill b : bills) {
                        // mBillNames2 is cleared on each call, so only current names are in the
                        // set.
                        mBillNames2.add(b.getName());
                    }
                }
            }
        }
        return !mBillNames2.contains(newBillName);
    }

    public boolean nameEmpty() {
        String newBillName = getPexesoActivity().getTopBarEditText().getText().toString().trim();
        // Returns true when the trimmed text is non-empty.
        return !newBillName.equals("") && !newBillName.equals(" ");
    }

    /**
     * Reads the same section-based screen ids as nameAllowed, but stores the names in the static
     * mBillNames.
     */
    class nameOfBills extends Thread {
        @Override
        public void run() {
            super.run();
            List<Section> sections = AppStorage.SectionHandler.getAll();
            if (sections != null) {
                for (Section s : sections) {
                    List<Bill> bills = AppStorage.BillHandler.allBillByScreenId(s.getId() + 10000);
                    if (bills != null && !bills.isEmpty()) {
                        for (Bill b : bills) {
                            mBillNames.add(b.getName());
                        }
                    }
                }
            }
        }
    }

}
