/*
 * Edits one bill's table button on a section screen, and can delete the bill. onCreateView reads
 * the button id from the arguments. initFields loads that button's stored properties and its bill,
 * then builds five preview buttons for the shapes: small, normal, vertical rectangle, horizontal
 * rectangle and rounded. The size, color and image callbacks repaint the previews and write each
 * choice into the confirm button's action bundle. editButton then copies the chosen color, name,
 * type and size onto the matching bill button in the section screen's config. Which cache it
 * writes to depends on PrefUtils.newCache(). initFields reads mConfirmButton, so loadCenter must
 * have created it first.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.screen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.ScreenEntity;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.cache.MyCache;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Reservation;
import cz.fenviren.ecoparkingcz.core.database.entity.style.PexesoScreenConfig;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseFragment;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.base.action.ActionFactory;
import cz.fenviren.ecoparkingcz.ui.view.button.ButtonType;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonFactory;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;
import cz.fenviren.ecoparkingcz.ui.view.center.CenterPanel;
import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;

import java.util.ArrayList;
import java.util.List;

/**
 * The overriding callbacks each receive an Action and read the chosen value from its bundle by key
 * ("default_size", "color" or "image").
 */
public class EditBillFragment extends PexesoBaseFragment implements EditUIComponents {
    private PexesoButton mRectangleButtonV;
    private PexesoButton mRectangleButtonH;
    private PexesoButton mSmallButton;
    private PexesoButton mNormalButton;
    private PexesoButton mRoundedButton;
    /**
     * Always one of the five previews, set only by paintButtons. editButton compares it by
     * identity to decide the saved ButtonType and copies its size.
     */
    private PexesoButton mChosenButton;
    /**
     * Its action bundle collects the edit result under id_of_button, color, image and size_x. It
     * is seeded in initFields and overwritten by each selection callback.
     */
    private PexesoButton mConfirmButton;
    /**
     * The stored properties of the button being edited. They supply the bill id, the starting
     * color, the image and the size.
     */
    private PexesoButtonProperties mOriginalProperties;
    /**
     * Starts as the original background color and is replaced by setSelectedColor. paintButtons
     * gives this color to the selected preview and BLUE_DARK to the other four.
     */
    private ColorPalette mLastChosenColor;
    private Bill mBill;

    /**
     * Static, so the value outlives the fragment instance. It changes only when the arguments
     * contain "button_id_in_edit"; otherwise the previous id stays in use.
     */
    private static int mButtonId;

    //-----------------------------------------------------------------------------------------------------------------
    public EditBillFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        // Because attachToRoot is true, inflate adds the layout to v and returns v itself, so base
        // and v are the same group.
        ViewGroup base = (ViewGroup) inflater.inflate(R.layout.fragment_edit_screen_element, v, true);
        mGrid = (android.widget.GridView) base.findViewById(R.id.image_grid);
        mGrid2 = (android.widget.GridView) base.findViewById(R.id.image_grid2);
        // Both image grids are found but kept hidden on this screen.
        mGrid.setVisibility(View.GONE);
        mGrid2.setVisibility(View.GONE);

        getLeftPaneFragment().setVisible(false);

        // Theme 0 gets plain white and themes 2 to 5 get their own background colors. Theme 1 and
        // any other value fall to bg_global.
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

        Bundle b = getArguments();
        // An empty bundle in place of null makes the containsKey check below false, so mButtonId
        // is left as it was.
        if (b == null) {
            b = new Bundle();
        }

        if (b.containsKey("button_id_in_edit")) {
            mButtonId = b.getInt("button_id_in_edit", -1);
        }

        return v;
    }

    //-----------------------------------------------------------------------------------------------------------------

    private void initFields() {
        // The bill is found in three steps: properties by button id, then the "bill_id" int from
        // the properties' action, then the cached bill. If the cache has no such bill, storage is
        // searched by button id and the button's relative text.
        mOriginalProperties = AppStorage.ScreenConfigHandler.getButtonProperties(mButtonId);
        int billId = mOriginalProperties.getAction().getInt("bill_id");
        mBill = AppCache.BillHandler.getBill(billId);

        if (mBill == null) {
            mBill = AppStorage.BillHandler.getBillByPropertiesID(mButtonId, mOriginalProperties.getRelativeText());
        }


        EditText bill_edit = getPexesoActivity().getTopBarEditText();
        // Any exception while showing the bill name, for example when mBill is still null, is
        // logged and setup continues.
        try {
            bill_edit.setVisibility(View.VISIBLE);
            bill_edit.setText(mBill.getName());
        } catch (Exception e) {
            App.log(e);
        }

        // selection ids: 4 small, 5 normal, 6 vertical rectangle, 9 horizontal rectangle, -1 round
        {
            // The base x is center.x - 7, so the small preview lands at center.x - 29. With center
            // x = 40, x = 33 and p.x = 33 - 22 = 11. Every preview sits on the center's y row.
            int x = CenterPanel.getCoords().x - 10 + 3;
            int y = CenterPanel.getCoords().y;
            Point p = new Point(x - 9 - 6 - 1 - 6, y);

            Action action = ActionFactory.changeSelection(PexesoButton.DEFAULT_SIZE_SMALL);
            mSmallButton = PexesoButtonFactory.newBillButton(getPexesoActivity(), mOriginalProperties.getBackgroundColorRAW(), p, false, action, mBill);
            // Only the small preview is resized after creation; the others keep the size the
            // factory gives them.
            mSmallButton.getStyle().setSize(PexesoButton.getButtonSizeSmall());
        }

        {
            int x = CenterPanel.getCoords().x - 10 + 3;
            int y = CenterPanel.getCoords().y;
            // Placed at center.x - 20 with a 9 by 5 extent. The vertical preview below uses 5 by 9
            // at center.x - 25.
            Point p = new Point(x - 9 - 4, y);
            Action action = ActionFactory.changeSelection(PexesoButton.DEFAULT_SIZE_RECTANGLE_HORIZONTAL);
            mRectangleButtonH = PexesoButtonFactory.newBillButtonRectangle(getPexesoActivity(), mOriginalProperties.getBackgroundColorRAW(), p, new Point(9, 5), false, action, mBill);
        }

        {
            int x = CenterPanel.getCoords().x - 10 + 3;
            int y = CenterPanel.getCoords().y;
            Point p = new Point(x - 9 - 6 - 3, y);
            Action action = ActionFactory.changeSelection(PexesoButton.DEFAULT_SIZE_RECTANGLE_VERTICAL);
            mRectangleButtonV = PexesoButtonFactory.newBillButtonRectangle(getPexesoActivity(), mOriginalProperties.getBackgroundColorRAW(), p, new Point(5, 9), false, action, mBill);
        }

        {
            int x = CenterPanel.getCoords().x;
            int y = CenterPanel.getCoords().y;
            // The normal preview starts at center.x - 6. The rounded one below starts at center.x
            // - 11 and is the only one created with the round flag set to true.
            Point p = new Point(x - 5 - 1, y);
            Action action = ActionFactory.changeSelection(PexesoButton.DEFAULT_SIZE_NORMAL);
            mNormalButton = PexesoButtonFactory.newBillButton(getPexesoActivity(), mOriginalProperties.getBackgroundColorRAW(), p, false, action, mBill);
        }

        {
            int x = CenterPanel.getCoords().x;
            int y = CenterPanel.getCoords().y;
            Point p = new Point(x - 10 - 1, y);
            Action action = ActionFactory.changeSelection(PexesoButton.DEFAULT_SIZE_ROUNDED);
            mRoundedButton = PexesoButtonFactory.newBillButton(getPexesoActivity(), mOriginalProperties.getBackgroundColorRAW(), p, true, action, mBill);
        }

        add(mSmallButton);
        add(mNormalButton);
        add(mRectangleButtonV);
        add(mRoundedButton);
        add(mRectangleButtonH);

        // Must be set before paintButtons, because the preview selected there is painted with this
        // color.
        mLastChosenColor = mOriginalProperties.getBackgroundColorRAW();

        // The initial selection follows the stored type. TABLE_SQUARE picks normal when the size
        // equals the normal size and small otherwise. TABLE_ROUND picks rounded and
        // TABLE_RECTCLE_HOR picks horizontal. Any other type, including the vertical one, falls to
        // the vertical preview.
        if (mOriginalProperties.getType() == ButtonType.TABLE_SQUARE) {
            if (mOriginalProperties.getSize().equals(PexesoButton.getButtonSizeNormal())) {
                paintButtons(PexesoButton.DEFAULT_SIZE_NORMAL);
            } else {
                paintButtons(PexesoButton.DEFAULT_SIZE_SMALL);
            }
        } else if (mOriginalProperties.getType() == ButtonType.TABLE_ROUND) {
            paintButtons(PexesoButton.DEFAULT_SIZE_ROUNDED);
        } else if (mOriginalProperties.getType() == ButtonType.TABLE_RECTCLE_HOR) {
            paintButtons(PexesoButton.DEFAULT_SIZE_RECTANGLE_HORIZONTAL);
        } else {
            paintButtons(PexesoButton.DEFAULT_SIZE_RECTANGLE_VERTICAL);
        }

        // Seeding the bundle with the original values means confirming without changes carries the
        // original id, color name, image and size width. Needs mConfirmButton from loadCenter.
        Action action = mConfirmButton.getStyle().getAction();

        action.addToBundle("id_of_button",  mButtonId);
        action.addToBundle("color", mOriginalProperties.getBackgroundColorRAW().name());
        action.addToBundle("image", mOriginalProperties.getImage());
        action.addToBundle("size_x", mOriginalProperties.getSize().x);
    }

    @Override
    protected void loadCenter() {
        // The confirm button is kept in a field because later callbacks read its action. Back and
        // remove share the left column: back at (0,0) and remove at (0,4), each 4 by 4, while
        // confirm spans (4,0) with a 4 by 8 extent.
        mConfirmButton = PexesoButtonFactory.newConfirmButton(getPexesoActivity(), new Point(4, 0), new Point(4, 8));
        add(PexesoButtonFactory.newBackButton(getPexesoActivity(), new Point(0, 0), new Point(4, 4)));
        add(PexesoButtonFactory.newRemoveButton(getPexesoActivity(), new Point(0, 4), new Point(4, 4), ActionFactory.removeBill()));
        add(mConfirmButton);
    }

    @Override
    protected int getScreenConfigId() {
        return -1;
    }

    @Override
    protected void loadDefaults() {
        // The previews are built here, before the color swatches are added.
        initFields();

        // Theme 5 uses the ITEMS_LADY palette, themes 0 and 2 show no swatches, and every other
        // theme uses getColorsForBill.
        switch (PrefUtils.getTheme()) {
            case 5:
                ColorPalette colors_[] = ColorPalette.ITEMS_LADY;
                int i_ = 0;

                Point end_ = new Point(5, 4);

                for (ColorPalette c : colors_) {
                    i_++;

                    // The i-th swatch (counting from 1) goes at x = center.x + 8 - 5*i, y =
                    // center.y + 9, so the row runs leftward. With center (40,10) the first is at
                    // (43,19) and the second at (38,19).
                    Point coords = new Point(CenterPanel.getCoords().x + 8 - (end_.x * i_), CenterPanel.getCoords().y + 8 + 1 + 0);

                    // Each swatch is a 5 by 4 blank-text button whose action comes from
                    // ActionFactory.changeColor with that palette entry.
                    PexesoButton b = PexesoButtonFactory.newRawButton(getActivity(), c, coords, end_, -1, " ", ActionFactory.changeColor(c));

                    add(b);
                }
                break;
            case 0:
            case 2:
                break;
            default:
                ColorPalette colors[] = ColorPalette.getColorsForBill();
                int i = 0;

                Point end = new Point(5, 4);

                for (ColorPalette c : colors) {
                    i++;

                    Point coords = new Point(CenterPanel.getCoords().x + 8 - (end.x * i), CenterPanel.getCoords().y + 8 + 1 + 0);

                    PexesoButton b = PexesoButtonFactory.newRawButton(getActivity(), c, coords, end, -1, " ", ActionFactory.changeColor(c));

                    add(b);
                }
                break;
        }
    }

    @Override
    public void setSelectedSize(Action action) {
        // Repaints the previews for the selected shape and stores the same size constant under
        // size_x, replacing the width seeded in initFields.
        int size = action.getInt("default_size");
        paintButtons(size);

        Action a = mConfirmButton.getStyle().getAction();
        a.addToBundle("size_x", size);
    }

    /**
     * Exactly one preview gets mLastChosenColor and becomes mChosenButton, and the other four get
     * BLUE_DARK. Any value that matches none of the four named constants selects the rounded
     * preview. All five are redrawn at the end.
     */
    private void paintButtons(int size) {
        if (size == PexesoButton.DEFAULT_SIZE_NORMAL) {
            mNormalButton.getStyle().setBackgroundColor(mLastChosenColor);
            mSmallButton.getStyle().setBackgroundColor(ColorPalette.BLUE_DARK);
            mRoundedButton.getStyle().setBackgroundColor(ColorPalette.BLUE_DARK);
            mRectangleButtonH.getStyle().setBackgroundColor(ColorPalette.BLUE_DARK);
            mRectangleButtonV.getStyle().setBackgroundColor(ColorPalette.BLUE_DARK);
            mChosenButton = mNormalButton;
        } else if (size == PexesoButton.DEFAULT_SIZE_SMALL) {
            mSmallButton.getStyle().setBackgroundColor(mLastChosenColor);
            mNormalButton.getStyle().setBackgroundColor(ColorPalette.BLUE_DARK);
            mRoundedButton.getStyle().setBackgroundColor(ColorPalette.BLUE_DARK);
            mRectangleButtonH.getStyle().setBackgroundColor(ColorPalette.BLUE_DARK);
            mRectangleButtonV.getStyle().setBackgroundColor(ColorPalette.BLUE_DARK);
            mChosenButton = mSmallButton;
        } else if (size == PexesoButton.DEFAULT_SIZE_RECTANGLE_HORIZONTAL) {
            mSmallButton.getStyle().setBackgroundColor(ColorPalette.BLUE_DARK);
            mNormalButton.getStyle().setBackgroundColor(ColorPalette.BLUE_DARK);
            mRoundedButton.getStyle().setBackgroundColor(ColorPalette.BLUE_DARK);
            mRectangleButtonH.getStyle().setBackgroundColor(mLastChosenColor);
            mRectangleButtonV.getStyle().setBackgroundColor(ColorPalette.BLUE_DARK);
            mChosenButton = mRectangleButtonH;
        } else if (size == PexesoButton.DEFAULT_SIZE_RECTANGLE_VERTICAL) {
            mSmallButton.getStyle().setBackgroundColor(ColorPalette.BLUE_DARK);
            mNormalButton.getStyle().setBackgroundColor(ColorPalette.BLUE_DARK);
            mRoundedButton.getStyle().setBackgroundColor(ColorPalette.BLUE_DARK);
            mRectangleButtonH.getStyle().setBackgroundColor(ColorPalette.BLUE_DARK);
            mRectangleButtonV.getStyle().setBackgroundColor(mLastChosenColor);
            mChosenButton = mRectangleButtonV;
        } else {
            mSmallButton.getStyle().setBackgroundColor(ColorPalette.BLUE_DARK);
            mNormalButton.getStyle().setBackgroundColor(ColorPalette.BLUE_DARK);
            mRoundedButton.getStyle().setBackgroundColor(mLastChosenColor);
            mRectangleButtonH.getStyle().setBackgroundColor(ColorPalette.BLUE_DARK);
            mRectangleButtonV.getStyle().setBackgroundColor(ColorPalette.BLUE_DARK);
            mChosenButton = mRoundedButton;
        }

        mSmallButton.redraw();
        mNormalButton.redraw();
        mRoundedButton.redraw();
        mRectangleButtonH.redraw();
        mRectangleButtonV.redraw();
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void setSelectedColor(Action action) {
        // The color arrives as a palette name string. It is applied only to the selected preview,
        // but because mLastChosenColor also changes, a later shape change carries this color over
        // to the new selection.
        ColorPalette palette = ColorPalette.recognizeType(action.getString("color"));
        mChosenButton.getStyle().setBackgroundColor(palette);
        mChosenButton.redraw();
        mLastChosenColor = palette;

        Action a = mConfirmButton.getStyle().getAction();
        // Stored as the enum name, the same form initFields seeds.
        a.addToBundle("color", palette.name());
    }

    //-----------------------------------------------------------------------------------------------------------------
    GridView mGrid;
    GridView mGrid2;

    @Override
    public void onPause() {
        // The top bar field is hidden while the fragment is paused and shown again in onResume.
        // Only onResume checks it for null.
        EditText topBarEditText = getPexesoActivity().getTopBarEditText();
        topBarEditText.setVisibility(View.GONE);
        super.onPause();
    }

    @Override
    public void onResume() {
        EditText topBarEditText = getPexesoActivity().getTopBarEditText();
        if (topBarEditText != null) {
            if (topBarEditText.getVisibility() != View.VISIBLE) {
                topBarEditText.setVisibility(View.VISIBLE);
            }
        }
        super.onResume();
    }

    @Override
    public void editButton(Action action) {
        // A null action does nothing; nothing is read or saved.
        if (action == null) {
            return;
        }
        // The name is read from the top bar before the field is hidden, so it holds what the user
        // typed.
        String name = getPexesoActivity().getTopBarEditText().getText().toString();
        getPexesoActivity().getTopBarEditText().setVisibility(View.GONE);

        if (PrefUtils.newCache()) {
            // The section screen id is the bill's section id plus 10000, for example section 7
            // gives screen 10007. The same offset is used in the legacy branch below.
            int id = mBill.getSectionID() + 10000;

            ScreenEntity se = MyCache.ScreenConfigHandler.getScreenn(id);
            if (se != null) {
                List<PexesoButtonProperties> new_buttons = new ArrayList<>();
                // Rebuilds the full property list for the screen. Only the button describing this
                // bill with the BILL visual type is changed; every other button's properties are
                // passed on unchanged. A null button ends the scan.
                for (PexesoButton b : se.getButtonList()) {

                    if (b == null || mBill == null) break;

                    // visual type 7 marks a bill button
                    if (b.getStyle().getDescribingPropertyId() == mBill.getBillID() && b.getStyle().getButtonVisualType() == PexesoButtonProperties.BILL) {
                        // TABLE_SQUARE covers both the small and the normal preview; the copied
                        // size is what tells them apart.
                        ButtonType type = ButtonType.TABLE_SQUARE;

                        if (mChosenButton == mRoundedButton) {
                            type = ButtonType.TABLE_ROUND;
                        }

                        if (mChosenButton == mRectangleButtonV) {
                            type = ButtonType.TABLE_RECTANCLE_VER;
                        }

                        if (mChosenButton == mRectangleButtonH) {
                            type = ButtonType.TABLE_RECTCLE_HOR;
                        }

                        // A failing setter is logged, and the button's properties are still added
                        // to the list. This branch also copies the image from the action's "image"
                        // value, which the legacy branch below does not set.
                        try {
                            b.getStyle().setBackgroundColor(mLastChosenColor);
                            b.getStyle().setRelativeText(name);
                            b.getStyle().setType(type);
                            b.getStyle().setImage(action.getInt("image"));

                            b.getStyle().setSize(mChosenButton.getStyle().getSize());
                        } catch (Exception e) {
                            App.log(e);
                        }
                    }
                    new_buttons.add(b.getStyle());
                }
                // The bill is renamed and updated in AppCache before the screen's buttons are
                // written back to MyCache.
                mBill.setName(name);
                AppCache.BillHandler.update(mBill);
                MyCache.ScreenConfigHandler.updateScreenBillEdit(id, new_buttons);
            }
        } else {
            int id = mBill.getSectionID() + 10000;
            PexesoScreenConfig configHandler = AppCache.ScreenConfigHandler.getScreen(id);

            if (configHandler != null) {
                List<PexesoButtonProperties> new_buttons = new ArrayList<>();
                // Same filtering as above, but over the legacy config's property objects, which
                // are edited in place.
                for (PexesoButtonProperties p : configHandler.getPropertiesNonPersistent()) {

                    if (p == null || mBill == null) break;

                    if (p.getDescribingPropertyId() == mBill.getBillID() && p.getButtonVisualType() == PexesoButtonProperties.BILL) {
                        ButtonType type = ButtonType.TABLE_SQUARE;

                        if (mChosenButton == mRoundedButton) {
                            type = ButtonType.TABLE_ROUND;
                        }

                        if (mChosenButton == mRectangleButtonV) {
                            type = ButtonType.TABLE_RECTANCLE_VER;
                        }

                        if (mChosenButton == mRectangleButtonH) {
                            type = ButtonType.TABLE_RECTCLE_HOR;
                        }

                        try {
                            p.setBackgroundColor(mLastChosenColor);
                            p.setRelativeText(name);
                            p.setType(type);

                            p.setSize(mChosenButton.getStyle().getSize());
                        } catch (Exception e) {
                            App.log(e);
                        }
                    }
                    new_buttons.add(p);
                }
                // Here the screen is updated asynchronously before the bill's name is saved.
                AppCache.ScreenConfigHandler.updateScreenAsync(id, new_buttons);
                mBill.setName(name);
                AppCache.BillHandler.update(mBill);
            }
        }
    }

    @Override
    public void setImage(Action action) {
        // The image is set on four previews; the rounded preview is left unchanged. It is also
        // stored in the confirm bundle so that editButton can apply it.
        int image = action.getInt("image");
        mSmallButton.getStyle().setImage(image);
        mSmallButton.redraw();
        mNormalButton.getStyle().setImage(image);
        mNormalButton.redraw();
        mRectangleButtonV.getStyle().setImage(image);
        mRectangleButtonV.redraw();
        mRectangleButtonH.getStyle().setImage(image);
        mRectangleButtonH.redraw();

        Action a = mConfirmButton.getStyle().getAction();
        a.addToBundle("image", image);
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void removeBill() {
        // A bill can be removed only when the sum of its items is zero and it has no active
        // reservations. Each failed check shows a toast and returns before any dialog appears.
        if (!BillingUtils.isZero(BillingUtils.sumOfBill(mBill))) {
            Toast.makeText(getPexesoActivity(), R.string.cannot_delete_bill_no_empty, Toast.LENGTH_LONG).show();
            return;
        }

        List<Reservation> reservations = AppStorage.ReservationHandler.getReservationByBillIdActive(mBill.getBillID());

        if (reservations != null && !reservations.isEmpty()) {
            Toast.makeText(getPexesoActivity(), R.string.cannot_delete_bill_reservation, Toast.LENGTH_LONG).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getPexesoActivity());
        builder.setTitle(R.string.notification_remove_bill);
        builder.setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Everything below runs only when the user confirms; Cancel just closes the
                // dialog.
                PexesoActivity.setMat(R.string.loading);
                if (PrefUtils.newCache()) {
                    // This branch looks the screen up by the bill's own screen id and keeps every
                    // button whose describing id differs from the bill id, whatever its visual
                    // type.
                    int id = mBill.getScreenID();
                    ScreenEntity screen = MyCache.ScreenConfigHandler.getScreenn(id);
                    if (screen != null) {
                        List<PexesoButton> buttons = new ArrayList<>();

                        for (PexesoButton b : screen.getButtonList()) {
                            if (b.getStyle() == null || mBill == null) break;

                            if (b.getStyle().getDescribingPropertyId() != mBill.getBillID()) {
                                buttons.add(b);
                            }
                        }

                        // The bill is deleted from the cache and from storage. Then the screen is
                        // saved with the remaining buttons and the section screen is opened.
                        AppCache.BillHandler.delete(mBill);
                        AppStorage.BillHandler.deleteBill(mBill);

                        MyCache.ScreenConfigHandler.updateScreen(id, buttons);

                        getPexesoActivity().clearAddFragment(new SectionFragment());
                    } else {

                        // If the bill's own screen is not cached, the bill is reloaded from
                        // storage and its section screen is looked up at section id + 20000. For
                        // example, section 7 gives 20007.
                        Bill bill = AppStorage.BillHandler.getBill(mBill.getBillID());

                        if (bill != null) {
                            int newId = bill.getSectionID() + 20000;

                            ScreenEntity sectionScreen = MyCache.ScreenConfigHandler.getScreenn(newId);

                            if (sectionScreen != null) {
                                List<PexesoButton> buttons = new ArrayList<>();
                                for (PexesoButton b : sectionScreen.getButtonList()) {
                                    if (b.getStyle() == null || bill == null) break;

                                    // A button is kept unless it both describes this bill and has
                                    // the BILL visual type.
                                    if (b.getStyle().getDescribingPropertyId() != bill.getBillID() || b.getStyle().getButtonVisualType() != PexesoButtonProperties.BILL) {
                                        buttons.add(b);
                                    }
                                }

                                AppCache.BillHandler.delete(bill);
                                AppStorage.BillHandler.deleteBill(bill);

                                MyCache.ScreenConfigHandler.updateScreen(newId, buttons);

                                getPexesoActivity().clearAddFragment(new SectionFragment());
                            } else {
                                // If no section screen is cached either, the bill is deleted and
                                // the whole MyCache screen cache is reloaded, so it no longer
                                // shows the bill.
                                AppCache.BillHandler.delete(bill);
                                AppStorage.BillHandler.deleteBill(bill);

                                MyCache.ScreenConfigHandler.reloadCache();

                                getPexesoActivity().clearAddFragment(new SectionFragment());
                            }
                        } else {

                            // If storage has no such bill, the in-memory mBill is deleted from the
                            // cache and from storage, and the screen cache is reloaded.
                            AppCache.BillHandler.delete(mBill);
                            AppStorage.BillHandler.deleteBill(mBill);


                            MyCache.ScreenConfigHandler.reloadCache();
                            getPexesoActivity().clearAddFragment(new SectionFragment());
                        }

                    }
                } else {
                    // The legacy path uses section id + 10000 like editButton. The kept properties
                    // are wrapped in new PexesoButton views for updateScreen, and the bill is
                    // deleted through AppCache only.
                    int id = mBill.getSectionID() + 10000;
                    PexesoScreenConfig configHandler = AppCache.ScreenConfigHandler.getScreen(id);
                    if (configHandler != null) {
                        List<PexesoButton> new_buttons = new ArrayList<>();
                        for (PexesoButtonProperties p : configHandler.getPropertiesNonPersistent()) {
                            if (p == null || mBill == null) break;

                            if (p.getDescribingPropertyId() != mBill.getBillID() || p.getButtonVisualType() != PexesoButtonProperties.BILL) {

                                new_buttons.add(new PexesoButton(getPexesoActivity(), p));
                            }
                        }

                        AppCache.BillHandler.delete(mBill);
                        AppCache.ScreenConfigHandler.updateScreen(id, new_buttons);

                        getPexesoActivity().clearAddFragment(new SectionFragment());
                    } else {

                        AppCache.BillHandler.delete(mBill);

                        // If no config is cached for that id, the AppCache screens are reloaded
                        // before returning to the section screen.
                        AppCache.ScreenConfigHandler.reloadCache();


                        getPexesoActivity().clearAddFragment(new SectionFragment());
                    }
                }
            }
        });
        // A null listener means Cancel only dismisses the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }


}
