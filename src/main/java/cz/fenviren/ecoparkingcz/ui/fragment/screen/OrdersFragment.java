/*
 * Runs the ordering screen for one product group and the static paths that add items to the
 * current bill. onCreateView reads the group id from the arguments, resolves the group, its
 * sub-groups and its price list items, and has the left pane render the bill. loadDefaults then
 * fills the button grid. Tapping an item calls addBillItem, which may first ask for a price or an
 * amount, builds a BillItem, hands it to the left pane and mirrors it on a customer display. The
 * scanner and JAC entry points do the same without an instance, through the shared static fields.
 * parkBill and chooseParkedBillDialog park bills under unique notes and reopen them.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.screen;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.DisplayPX.BillItemEntity;
import cz.fenviren.ecoparkingcz.core.Entity.DisplayPX.MessageEtity;
import cz.fenviren.ecoparkingcz.core.Entity.Ipos.IposItem;
import cz.fenviren.ecoparkingcz.core.Entity.Ipos.ItemIpos;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.cache.MyCache;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.OrderItemJacEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.OrderJACEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.Comercial;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Section;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.History;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageItem;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageMix;
import cz.fenviren.ecoparkingcz.core.database.entity.style.PexesoScreenConfig;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.print.display.CustomDisplay;
import cz.fenviren.ecoparkingcz.core.print.display.CustomerDispleyUtils;
import cz.fenviren.ecoparkingcz.core.print.display.IPOS;
import cz.fenviren.ecoparkingcz.core.print.display.PX;
import cz.fenviren.ecoparkingcz.core.utils.ToastManager;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.ParkedBillAdapter;
import cz.fenviren.ecoparkingcz.ui.base.PexesoBaseFragment;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.base.action.ActionFactory;
import cz.fenviren.ecoparkingcz.ui.fragment.LeftPaneFragment;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonFactory;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;
import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;
import cz.fenviren.ecoparkingcz.ui.view.helper.Coordinator;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Fragment for order list
 *
 * <p>Display mActualBill price by sub-group</p>
 */
public class OrdersFragment extends PexesoBaseFragment implements ParkedBillAdapter.ParkedBillAdapterCallbackInterface {

    /** The constant TAG. */
    public final static String TAG = OrdersFragment.class.getSimpleName();
    /** Id of the currently shown group. */
    public static int groupId = -3;
    /**
     * Group shown by the screen, resolved from groupId in onCreateView. It is null when no group
     * resolves, and onCreateView then renders the bill directly. Because it is static, the most
     * recently created view decides its value for all instances and for the static helpers.
     */
    private static Group mSuperGroup;
    /**
     * Child groups of mSuperGroup. They are filled from the cache in onCreateView and reloaded
     * from storage in loadDefaults, which keeps the earlier list when that reload throws.
     */
    private static List<Group> mSubGroups;
    private static LeftPaneFragment mLeftFragment;
    /**
     * Shared by every instance and by the static scanner methods. Each dialog keeps its own
     * price list item and sets priceListItem back to it when the user confirms.
     */
    private static BillItem billItem = null;
    /**
     * Price list item of the add in progress. addBillItem and scannerAddItem both set it to null
     * first and then resolve it, so an item from an earlier add is not reused when a lookup fails.
     */
    private static PriceListItem priceListItem;
    private static boolean main;
    /**
     * Park button with the number of parked bills as its description. drawParkButtondva replaces
     * it each time a view is created, and redrawParkButton updates its description in place.
     */
    private static PexesoButton parkButton;
    /**
     * Id written onto every park button by drawParkButtondva. Nothing in this class changes it
     * from -1.
     */
    private static int parkButtonID = -1;
    /**
     * The root view of this fragment
     */
    public static ViewGroup sRoot;
    /**
     * The parked-bill chooser from chooseParkedBillDialog. It is static, so opening a new chooser
     * replaces the reference to an older one. onNeutralCardAdapterButton closes it and sets it to
     * null.
     */
    static MaterialDialog dialog;
    /**
     * Snapshot of mActualBill taken in onCreateView. The static scannerAddItemCamera has no
     * instance, so this is the bill it writes to.
     */
    private static Bill mBill;
    /**
     * Smallest positive integer that no parked bill uses as its note, recomputed on every
     * parkBill. It is the field's hint and the note used when the user types nothing.
     */
    private int parkNoteNumber = 1;
    /**
     * Items for the current group. onCreateView loads best sellers or the group's items, and
     * loadDefaults replaces them with the group's active items before creating buttons.
     */
    private List<PriceListItem> mPriceListItems;
    /**
     * Adapter for the chooser dialog, built from all bills that are parked when the dialog opens.
     */
    ParkedBillAdapter parkedBillAdapter;

    /**
     * Gets super group.
     *
     * @return the super group
     */
    public static Group getSuperGroup() {
        // Returns the static group, which may be null when no group resolved in the last
        // onCreateView.
        return mSuperGroup;
    }

    /**
     * Sets super group.
     *
     * @param mSuperGroup the m super group
     */
    public static void setSuperGroup(Group mSuperGroup) {
        // Sets the static group for every instance; getScreenConfigId reads it, and so do the
        // static add paths indirectly.
        OrdersFragment.mSuperGroup = mSuperGroup;
    }

    /**
     * Gets actural view.
     *
     * @return the actural view
     */
    public static View getActuralView() {
        // Returns the root from the most recent onCreateView, or null before any view has been
        // created.
        return sRoot;
    }

    /**
     * Gets park button.
     *
     * @return the park button
     */
    public static PexesoButton getParkButton() {
        // Returns the park button from the last drawParkButtondva call, or null if none has been
        // drawn yet.
        return parkButton;
    }

    /**
     * Sets park button.
     *
     * @param parkButton the park button
     */
    public static void setParkButton(PexesoButton parkButton) {
        // Replaces the static park button; redrawParkButton then updates this instance instead of
        // the drawn one.
        OrdersFragment.parkButton = parkButton;
    }

    /**
     * Is main boolean.
     *
     * @return the boolean
     */
    public static boolean isMain() {
        // Returns the static flag that setMain sets.
        return main;
    }

    /**
     * Sets main.
     *
     * @param main the main
     */
    public static void setMain(boolean main) {
        // Stores the flag statically, shared by all instances.
        OrdersFragment.main = main;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The base class inflates the view. It is cast to ViewGroup so the theme background can be
        // set on it at the end of this method.
        ViewGroup root = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        // Published statically so getActuralView can reach the root without holding this fragment.
        sRoot = root;

        Bundle bundle = getArguments();

        // Reset before reading arguments, so a fragment created without arguments shows no group
        // instead of reusing the id left by the previous screen.
        groupId = -1;

        if (bundle != null) {
            groupId = bundle.getInt("category_id", -1);
        }
        // The section lookup goes through the current bill, and any exception there is printed.
        // The top bar then shows an empty section name.
        Section section = null;
        try {
            section = AppStorage.SectionHandler.getSection(getmActualBill().getSectionID());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (PrefUtils.isUserLogged()) {
            // Shows the user name, the section name and the bill name; the last two become empty
            // strings when unknown.
            getPexesoActivity().setTopBar(PrefUtils.getLoggedUser().getName(), section == null ? "" : section.getName(), mActualBill != null ? mActualBill.getName() : "");
        }

        // Hides the second top panel while this screen is shown.
        PexesoActivity.getRunningInstance().getTopPanel2FragmentView().setVisibility(View.GONE);

        // A new park button is created on every view creation, carrying the current parked-bill
        // count. It must exist before initPanelButtons receives it two lines below.
        drawParkButtondva();

        PexesoActivity.getRunningInstance().getLeftPaneFragment().setVisible(true);
        // When no group resolves, mSuperGroup is null. The null check further down then renders
        // the bill immediately and marks it as rendered.
        mSuperGroup = AppCache.GroupHandler.getGroup(groupId);
        getLeftPaneFragment().initPanelButtons(mSuperGroup, parkButton);
        // Any id other than the default shows the group's name in the top bar. With the default id
        // the logged user's name is used instead, and a failure while getting it leaves the bar as
        // set above.
        if (groupId != -1) {
            PexesoActivity.getRunningInstance().setTopBar(mSuperGroup.getName());
        } else {
            try {
                PexesoActivity.getRunningInstance().setTopBar(PrefUtils.getLoggedUser().getName());
            } catch (Exception e) {
            }
        }

        // Sub-groups come from the cache here; loadDefaults reloads them from storage before it
        // builds buttons.
        mSubGroups = AppCache.GroupHandler.getSubGroup(mSuperGroup);

        // A best-seller group gets its items from a separate storage query. Every other case,
        // including a null group, asks the cache for that group's items.
        if (mSuperGroup != null && mSuperGroup.ismBestSellerGroup()) {
            mPriceListItems = AppStorage.PriceListItemHandler.getBestSellers();
        } else {
            mPriceListItems = AppCache.PriceListItemHandler.getItemByGrouId(mSuperGroup);
        }

        // selectedBill records that the bill was already rendered for a null group, so the later
        // render is skipped and the bill is drawn once.
        boolean selectedBill = false;
        if (mSuperGroup == null) {
            getLeftPaneFragment().renderBill(mActualBill);
            selectedBill = true;
        }

        mLeftFragment = getLeftPaneFragment();

        // Static copy so scannerAddItemCamera, which runs without an instance, adds to the bill
        // that this screen shows.
        mBill = mActualBill;

        // In items-return mode all three top bar texts become the items-return label and a help
        // toast is queued, so the user sees the mode before adding anything.
        if (PrefUtils.getItemsReturnActive()) {
            getPexesoActivity().setTopBar(App.getStr(R.string.items_return), App.getStr(R.string.items_return), App.getStr(R.string.items_return));
            ToastManager.addToast(getPexesoActivity(), App.getStr(R.string.return_help), "", -1, 5, true);

        }

        getLeftPaneFragment().setVisible(true);

        if (!selectedBill && mActualBill != null) {
            getLeftPaneFragment().renderBill(mActualBill);
        }

        //zobrazenie pozadia podľa témy
        switch (PrefUtils.getTheme()) {
            case 0:
                root.setBackgroundResource(android.R.color.white);
                break;
            case 1:
                root.setBackgroundResource(R.color.bg_global);
                break;
            case 2:
                //awis
                root.setBackgroundResource(R.color.awis_background);
                break;
            case 3:
                //fresh
                root.setBackgroundResource(R.color.fresh_background);
                break;
            case 4:
                //coffee
                root.setBackgroundResource(R.color.coffe_background);
                break;
            case 5:
                //lady
                root.setBackgroundResource(R.color.lady_background);
                break;
            default:
                root.setBackgroundResource(R.color.bg_global);
        }
        return root;
    }

    /**
     * Gets mSuperGroup.
     *
     * @return the m super group
     */
    public static Group getmSuperGroup() {
        return mSuperGroup;
    }

    @Override
    protected int getScreenConfigId() {
        // The screen configuration id comes from the static super group, so the layout follows
        // whichever group the last view creation resolved.
        return PexesoScreenConfig.getScreenIdByGroup(mSuperGroup);
    }

    /**
     * Edit button.
     *
     * @param action the action
     */
    @Deprecated
    public void editButton(Action action) {
        // The action bundle carries the target button id plus colour name, image and size.
        // getButtonById must find the button, or the next line that uses it fails.
        int id = action.getBundle().getInt("id_of_button");
        PexesoButton editedButton = getHierarchyOfButtons().getButtonById(id);
        // valueOf throws for a colour name that is not in ColorPalette, and this happens before
        // any button or group is changed.
        ColorPalette colorPalette = ColorPalette.valueOf(action.getString("color"));
        // A group button also stores the colour on its Group. The screen configs then recolour
        // that group's items through MyCache or AppCache, depending on the newCache preference.
        if (editedButton.isGroupButton()) {
            Group buttonGroup = AppCache.GroupHandler.getGroup(editedButton.getStyle().getDescribingPropertyId());
            buttonGroup.setColor(colorPalette);
            AppCache.GroupHandler.update(buttonGroup);
            if (PrefUtils.newCache()) {
                MyCache.ScreenConfigHandler.updateItemsColor(buttonGroup);
            } else {
                AppCache.ScreenConfigHandler.updateItemsColor(buttonGroup);
            }
        }

        editedButton.getStyle().setImage(action.getInt("image"));
        editedButton.getStyle().setBackgroundColor(colorPalette);
        editedButton.getStyle().setSize(new Point(action.getInt("size_x"), action.getInt("size_y")));
        // Every button is passed to configChanged to persist the new style, and redraw then
        // repaints the grid.
        configChanged(mHierarchyOfButtons.getButtons());
        redraw();
    }

    /**
     * Adds a bill item for the given action.
     *
     * @param action the action
     */

    public void addBillItem(Action action) {
        // Both shared fields are cleared so a failed lookup below cannot fall back to the item of
        // a previous add.
        billItem = null;
        priceListItem = null;
        // Lookup order is the action's item_id, then the item described by the current button
        // properties, then the last item linked to those properties. Example: three linked items
        // give the one at index 2.
        priceListItem = AppStorage.PriceListItemHandler.getItem(action.getInt("item_id"));
        // A space entry skips both dialogs. In the plain path below it carries only the bill, the
        // item id, the user, amount one and the default discount.
        boolean space = action.getBoolean("is_space");
        if (priceListItem == null) {
            PexesoButtonProperties propeties = PexesoActivity.getmButtonPropeties();
            priceListItem = AppStorage.PriceListItemHandler.getItem(propeties.getDescribingPropertyId());
            if (priceListItem == null) {
                List<PriceListItem> lst = AppStorage.PriceListItemHandler.getPriceItemsByProperties(propeties.getId());
                if (lst != null && !lst.isEmpty()) {
                    priceListItem = lst.get(lst.size() - 1);
                }
            }
        }
        // Hidden items are refused with a toast, and nothing is added to the bill or the display.
        if (priceListItem != null && !priceListItem.isVisible()) {
            Toast.makeText(App.getContext(), R.string.item_is_not_avalable, Toast.LENGTH_LONG).show();
            return;
        }
        // Any exception in the rest of the method is logged and shown as a toast with its message.
        // This includes a null item reaching isPriceOnDemand.
        try {
            // Price-on-demand items ask for a price first. autoDismiss is off, so the dialog stays
            // open until a parsable number is confirmed or Cancel is pressed.
            if (priceListItem.isPriceOnDemand() && !space) {
                final PriceListItem dialogItem = priceListItem;

                new MaterialDialog.Builder(PexesoActivity.context).title(R.string.personal_price_dialog_how_much).
                        negativeText(R.string.cancel).
                        autoDismiss(false).
                        canceledOnTouchOutside(false).
                        inputType(InputType.TYPE_CLASS_PHONE)
                        .input(App.getStr(R.string.paid_amount), "", false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                // The input is trimmed and Double.parseDouble only checks it. The
                                // same text is parsed again as BigDecimal when the price is
                                // stored.
                                String cislo = input.toString().trim();
                                priceListItem = dialogItem;


                                try {
                                    Double.parseDouble(cislo);
                                } catch (NumberFormatException e) {
                                    Toast.makeText(getActivity(), R.string.error_invalid_number_format, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (priceListItem != null) {
                                    int userID = 0;
                                    BigDecimal vat = null;
                                    // When the VAT lookup fails or returns null, the rate falls
                                    // back to 21.
                                    try {
                                        vat = AppStorage.VATHandler.getVAT(priceListItem.getVatID()).getVat();
                                    } catch (Exception ex) {
                                    }
                                    if (vat == null) {
                                        vat = new BigDecimal(21);
                                    }
                                    // The user id comes from the logged user, then from the
                                    // database user, and stays 0 if both lookups throw.
                                    try {
                                        userID = PrefUtils.getLoggedUser().getId();
                                    } catch (Exception e) {
                                        try {
                                            userID = PrefUtils.getLoggedUserDatabase().getId();
                                        } catch (Exception ex) {
                                        }
                                    }

                                    // Without a current bill the default bill from storage is
                                    // used, and it stays in mActualBill for later adds.
                                    if (mActualBill == null) {
                                        mActualBill = AppStorage.BillHandler.getDefaultBill();
                                    }
                                    // A negative item stores the negated list price with amount
                                    // one, and the typed value goes to priceOnDemand. Example:
                                    // list price 50 and typed 30 give currentPrice -50 and
                                    // priceOnDemand 30.
                                    if (priceListItem.isNegative()) {
                                        billItem = new BillItem.Builder()
                                                .billID(mActualBill.getBillID())
                                                .itemID(priceListItem.getId())
                                                .userID(userID)
                                                .currentPrice(priceListItem.getPrice().negate())
                                                .currentVat(vat)
                                                .isSpace(action.getBoolean("is_space"))
                                                .amount(BigDecimal.ONE)
                                                .discount(BigDecimal.ZERO)
                                                .priceOnDemand(new BigDecimal(cislo))
                                                .build();
                                        billItem.setPriceOnDemand(new BigDecimal(cislo));
                                        // create returns the stored item, and that item replaces
                                        // the local reference before the left pane and the display
                                        // read it.
                                        billItem = AppStorage.BillItemHandler.create(billItem);
                                    } else {
                                        // A positive item keeps the list price as currentPrice,
                                        // with amount one and zero discount. The typed price is
                                        // stored separately as priceOnDemand.
                                        billItem = new BillItem.Builder()
                                                .billID(mActualBill.getBillID())
                                                .itemID(priceListItem.getId()).
                                                        userID(userID)
                                                .currentPrice(priceListItem.getPrice())
                                                .currentVat(vat).isSpace(action.getBoolean("is_space"))
                                                .amount(BigDecimal.ONE)
                                                .discount(BigDecimal.ZERO)
                                                .priceOnDemand(new BigDecimal(cislo))
                                                .build();
                                        billItem = AppStorage.BillItemHandler.create(billItem);
                                    }

                                    getLeftPaneFragment().addBillItem(billItem, true);
                                    // The customer display mirrors the item only when that
                                    // preference is on. resolveType chooses the implementation,
                                    // and each branch fills its own message type. In this path the
                                    // price sent is the typed price on demand, not the list price.
                                    if (PrefUtils.isCustumDisplay()) {

                                        CustomerDispleyUtils customerDispleyUtils = new CustomerDispleyUtils();
                                        CustomDisplay display = customerDispleyUtils.resolveType();
                                        if (display instanceof IPOS) {
                                            // The IPOS message uses the pexesoItem template with
                                            // amount 1, the item's bill name, the typed price and
                                            // the bill subtotal from sumOfBill2.
                                            IposItem iposItem = new IposItem();
                                            iposItem.setTemplate("pexesoItem");
                                            ItemIpos data = new ItemIpos();
                                            data.setAmount("1");
                                            data.setName(billItem.getPriceListItem().getNameOnBill());
                                            data.setPrice(BillingUtils.convert2(billItem.getPriceOnDemand()));
                                            data.setSubtotal(BillingUtils.convert2(BillingUtils.sumOfBill2(mActualBill.getBillID())));
                                            data.setTable("PEXESO");
                                            iposItem.setData(data);
                                            display.showSmart("", iposItem);
                                        } else if (display instanceof PX) {
                                            // The PX branch sends a MessageEtity of type 2 that
                                            // wraps a BillItemEntity, with the total from
                                            // sumOfBill for the item's bill.
                                            MessageEtity item = new MessageEtity();
                                            item.setType(2);
                                            BillItemEntity item2 = new BillItemEntity();
                                            item2.setAmount("1");
                                            item2.setId(billItem.getPriceListItemID());
                                            item2.setName(billItem.getPriceListItem().getNameOnBill());
                                            item2.setPrice(BillingUtils.convert2(billItem.getPriceOnDemand()));
                                            item.setItem(item2);
                                            item.setTotalPrice(BillingUtils.convert2(BillingUtils.sumOfBill(billItem.getBillID())));
                                            display.showSmart("", item);
                                        } else {
                                            // Any other display receives only the bill name and
                                            // the formatted price.
                                            display.show(billItem.getPriceListItem().getNameOnBill(), BillingUtils.convert2(billItem.getPriceOnDemand()));
                                        }
                                    }


                                }
                                // The dialog is dismissed by hand because autoDismiss is off; any
                                // exception while dismissing is ignored.
                                try {
                                    dialog.dismiss();

                                } catch (Exception e) {
                                }
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback()

                        {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Cancel closes the dialog without adding anything.
                                dialog.dismiss();
                            }
                        })
                        .

                                show();


            } else {
                if (priceListItem == null) {
                    priceListItem = AppStorage.PriceListItemHandler.getItem(PexesoActivity.getmButtonPropeties().getDescribingPropertyId());
                    if (priceListItem == null) {
                        List<PriceListItem> items = AppStorage.PriceListItemHandler.getPriceItemsByProperties(PexesoActivity.getmButtonPropeties().getId());
                        if (items != null && !items.isEmpty()) priceListItem = items.get(0);

                    }
                }
                // Depend-price items ask for an amount instead: the input shows 20 as its hint and
                // has no prefilled text. Space entries skip this dialog.
                if (priceListItem != null && priceListItem.ismDependPrice() && !space) {
                    final PriceListItem dialogItem = priceListItem;
                    new MaterialDialog.Builder(PexesoActivity.getRunningInstance()).title(R.string.write_number).
                            inputType(InputType.TYPE_CLASS_PHONE).canceledOnTouchOutside(false).autoDismiss(false).negativeText(R.string.cancel).input("20", null, false, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            // Commas become dots and spaces are removed before parsing. Example:
                            // "1,5" becomes 1.5 and "1 000" becomes 1000.
                            String cislo = "0";
                            try {
                                cislo = input.toString();
                                cislo = cislo.replace(",", ".");
                                cislo = cislo.replace(" ", "");
                            } catch (Exception e) {
                            }
                            BigDecimal amount;
                            // Text that does not parse shows a toast and returns, so the dialog
                            // stays open for another try.
                            try {
                                amount = new BigDecimal(cislo);
                            } catch (Exception e) {
                                Toast.makeText(App.getContext(), R.string.not_number, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            priceListItem = dialogItem;
                            PriceListItem item = priceListItem;
                            boolean space = action.getBoolean("is_space");
                            // This item is built with setters and is not passed to
                            // BillItemHandler.create here, unlike the price-on-demand path. The
                            // left pane receives it as built.
                            billItem = new BillItem();
                            if (!space) {
                                try {
                                    billItem.setBillID(mActualBill.getBillID());
                                    billItem.setItemID(item.getId());
                                    User logged = PrefUtils.getLoggedUser();
                                    try {
                                        billItem.setUserID(logged.getId());
                                    } catch (Exception ex) {
                                    }
                                    try {
                                        // If reading the list price throws, a toast is shown and
                                        // the callback returns before anything reaches the left
                                        // pane.
                                        billItem.setCurrentPrice(priceListItem.getPrice());
                                    } catch (Exception e) {
                                        Toast.makeText(App.getContext(), R.string.not_number, Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    // A missing VAT record gives zero VAT; this differs from the
                                    // price-on-demand path, which falls back to 21.
                                    VAT vat = AppStorage.VATHandler.getVAT(priceListItem.getVatID());
                                    billItem.setCurrentVAT(vat == null ? BigDecimal.ZERO : vat.getVat());
                                    billItem.setIsSpace(action.getBoolean("is_space"));
                                    billItem.setAmount(amount);


                                    // For a negative item, the typed amount stays positive when
                                    // the bill already contains that item and is negated
                                    // otherwise. Example: typed 2 gives -2 on a bill without the
                                    // item and 2 on a bill that has it.
                                    if (item.isNegative()) {
                                        if (AppCache.BillItemHandler.billContainItem(mActualBill, priceListItem)) {
                                            billItem.setAmount(amount);
                                        } else {
                                            billItem.setAmount(amount.negate());
                                        }

                                    }
                                    billItem.setDiscount(BillItem.DEFAULT_DISCOUNT);

                                    // The time is stamped only when none is set, in HH:mm:ss form,
                                    // for example 14:05:09.
                                    if (billItem.getmTime() == null || billItem.getmTime().equals("")) {
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                                        String currentTime = simpleDateFormat.format(new Date());
                                        billItem.setmTime(currentTime);
                                    }

                                } catch (Exception e) {
                                    App.log(e);
                                    Toast.makeText(App.getContext(), "ERROR: unable to add item: " + e.getLocalizedMessage() +
                                            "\n item is:" + item + "\n mBillItem is:" + billItem + "\n mActualBill is:" + mActualBill +
                                            "\n PrefUtils.getLoggedUser() is:" + PrefUtils.getLoggedUser(), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                User logged = PrefUtils.getLoggedUser();
                                billItem.setBillID(mActualBill.getBillID());
                                billItem.setItemID(action.getInt("item_id"));
                                billItem.setUserID(logged.getId());
                                billItem.setIsSpace(true);
                                billItem.setAmount(BigDecimal.ONE);
                                billItem.setDiscount(BillItem.DEFAULT_DISCOUNT);
                            }
                            // When getLeftPaneFragment throws, the running activity's left pane is
                            // used instead. If that also fails, the item reaches no pane but is
                            // still sent to the display.
                            LeftPaneFragment lpf = null;
                            try {
                                lpf = getLeftPaneFragment();
                            } catch (Exception e) {
                                try {

                                    lpf = PexesoActivity.getRunningInstance().getLeftPaneFragment();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            if (lpf != null) {
                                App.log("bill item: " + billItem.toString());
                                lpf.addBillItem(billItem, true);
                            }
                            PexesoActivity.hideNavigationButtons();

                            // The display price here is list price times amount, while the IPOS
                            // amount is always "1". Example: price 40 and amount 2 show 80.
                            if (PrefUtils.isCustumDisplay()) {
                                CustomerDispleyUtils customerDispleyUtils = new CustomerDispleyUtils();
                                CustomDisplay display = customerDispleyUtils.resolveType();
                                if (display instanceof IPOS) {
                                    IposItem iposItem = new IposItem();
                                    iposItem.setTemplate("pexesoItem");
                                    ItemIpos data = new ItemIpos();
                                    data.setAmount("1");
                                    data.setName(billItem.getPriceListItem().getNameOnBill());
                                    data.setPrice(BillingUtils.convert2(billItem.getPriceListItem().getPrice().multiply(billItem.getAmount())));
                                    data.setSubtotal(BillingUtils.convert2(BillingUtils.sumOfBill2(mActualBill.getBillID())));
                                    data.setTable("PEXESO");
                                    iposItem.setData(data);
                                    display.showSmart("", iposItem);
                                } else if (display instanceof PX) {
                                    MessageEtity item2 = new MessageEtity();
                                    item2.setType(2);
                                    BillItemEntity item3 = new BillItemEntity();
                                    item3.setAmount(billItem.getAmount().toPlainString());
                                    item3.setId(billItem.getPriceListItemID());
                                    item3.setName(billItem.getPriceListItem().getNameOnBill());
                                    item3.setPrice(BillingUtils.convert2(billItem.getPriceListItem().getPrice().multiply(billItem.getAmount())));
                                    item2.setItem(item3);
                                    item2.setTotalPrice(BillingUtils.convert2(BillingUtils.sumOfBill(billItem.getBillID())));
                                    display.showSmart("", item2);
                                } else {
                                    display.show(billItem.getPriceListItem().getNameOnBill(), BillingUtils.convert2(billItem.getPriceListItem().getPrice().multiply(billItem.getAmount())));
                                }
                            }


                            try {
                                // The dialog is closed only after the item has been handed on and
                                // mirrored; any exception while dismissing is ignored.
                                dialog.dismiss();

                            } catch (Exception e) {
                            }

                        }
                    })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {

                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            })

                            .
                                    show();
                    // The method returns right after showing the dialog, so the item is added only
                    // from the dialog callback.
                    PexesoActivity.hideNavigationButtons();

                    return;
                }

                // Plain path: one piece at the list price, added at once and with no dialog.
                PriceListItem item = priceListItem;

                billItem = new BillItem();
                if (!space) {
                    try {
                        billItem.setBillID(mActualBill.getBillID());
                        billItem.setItemID(item.getId());
                        User logged = PrefUtils.getLoggedUser();
                        // Without a logged user the user id is left as the BillItem default.
                        if (logged != null) billItem.setUserID(logged.getId());

                        billItem.setCurrentPrice(item.getPrice());


                        VAT vat = AppStorage.VATHandler.getVAT(item.getVatID());
                        billItem.setCurrentVAT(vat == null ? BigDecimal.ZERO : vat.getVat());
                        billItem.setIsSpace(space);
                        billItem.setAmount(BigDecimal.ONE);

                        // A negative item is added as one piece when the bill already holds it and
                        // as minus one otherwise.
                        if (item.isNegative()) {
                            if (AppCache.BillItemHandler.billContainItem(mActualBill, item)) {
                                billItem.setAmount(BigDecimal.ONE);
                            } else {
                                billItem.setAmount(billItem.getAmount().negate());
                            }
                        }
                        billItem.setDiscount(BillItem.DEFAULT_DISCOUNT);

                        // The time is stamped only when none is set, in HH:mm:ss form.
                        if (billItem.getmTime() == null || billItem.getmTime().equals("")) {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                            String currentTime = simpleDateFormat.format(new Date());
                            billItem.setmTime(currentTime);
                        }
                    } catch (Exception e) {
                        App.log(e);
                        Toast.makeText(App.getContext(), "ERROR: unable to add item: " + e.getLocalizedMessage() +
                                "\n item is:" + item + "\n mBillItem is:" + billItem + "\n mActualBill is:" + mActualBill +
                                "\n PrefUtils.getLoggedUser() is:" + PrefUtils.getLoggedUser(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A space entry takes its item id straight from the action and its user id
                    // from the logged user or 0. No price or VAT is set on it.
                    User logged = PrefUtils.getLoggedUser();
                    billItem.setBillID(mActualBill.getBillID());
                    billItem.setItemID(action.getInt("item_id"));
                    if (logged != null) billItem.setUserID(logged.getId());
                    else billItem.setUserID(0);
                    billItem.setIsSpace(true);
                    billItem.setAmount(BigDecimal.ONE);
                    billItem.setDiscount(BillItem.DEFAULT_DISCOUNT);
                }
                // Same fallback as in the dialog: the activity's left pane is used when
                // getLeftPaneFragment throws.
                LeftPaneFragment lpf = null;
                try {
                    lpf = getLeftPaneFragment();
                } catch (Exception e) {
                    try {

                        lpf = PexesoActivity.getRunningInstance().getLeftPaneFragment();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (lpf != null) {
                    App.log("bill item: " + billItem.toString());
                    lpf.addBillItem(billItem, true);
                }

                // The IPOS and PX displays get list price times amount. The fallback display gets
                // the unit list price.
                if (PrefUtils.isCustumDisplay()) {

                    CustomerDispleyUtils customerDispleyUtils = new CustomerDispleyUtils();
                    CustomDisplay display = customerDispleyUtils.resolveType();
                    if (display instanceof IPOS) {
                        IposItem iposItem = new IposItem();
                        iposItem.setTemplate("pexesoItem");
                        ItemIpos data = new ItemIpos();
                        data.setAmount("1");
                        data.setName(billItem.getPriceListItem().getNameOnBill());
                        data.setPrice(BillingUtils.convert2(billItem.getPriceListItem().getPrice().multiply(billItem.getAmount())));
                        data.setSubtotal(BillingUtils.convert2(BillingUtils.sumOfBill2(mActualBill.getBillID())));
                        data.setTable("PEXESO");
                        iposItem.setData(data);
                        display.showSmart("", iposItem);
                    } else if (display instanceof PX) {
                        MessageEtity item2 = new MessageEtity();
                        item2.setType(2);
                        BillItemEntity item3 = new BillItemEntity();
                        item3.setAmount(billItem.getAmount().toPlainString());
                        item3.setId(billItem.getPriceListItemID());
                        item3.setName(billItem.getPriceListItem().getNameOnBill());
                        item3.setPrice(BillingUtils.convert2(billItem.getPriceListItem().getPrice().multiply(billItem.getAmount())));
                        item2.setItem(item3);
                        item2.setTotalPrice(BillingUtils.convert2(BillingUtils.sumOfBill(billItem.getBillID())));

                        display.showSmart("", item2);
                    } else {
                        display.show(billItem.getPriceListItem().getNameOnBill(), BillingUtils.convert2(billItem.getPriceListItem().getPrice()));
                    }
                }

            }
        } catch (Exception e) {
            App.log(e);
            Toast.makeText(App.getContext(), "ERROR: unable to add item: " + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Handle storage.
     *
     * @param billItem the bill item
     * @param storno   the storno
     * @param toStorno the to storno
     */
    public static void handleStorage(final BillItem billItem, final boolean storno, final BigDecimal toStorno) {
        // The stock update is wrapped in a Runnable and run on the calling thread at the end of
        // the method.
        Runnable storageRunnable = new Runnable() {
            @Override
            public void run() {

                // A cancellation of an item that was never confirmed changes no stock and writes
                // no history.
                if (storno && !billItem.isConfirmed()) return;
                PriceListItem item;

                // If the bill item cannot give its price list item, storage is asked for it by
                // item id.
                try {
                    item = billItem.getPriceListItem();

                } catch (Exception e) {
                    item = AppStorage.PriceListItemHandler.getItem(billItem.getItemID());
                }
                // A menu item is resolved into its component items, and each component's storage
                // mixes are adjusted. Any other item uses its own mixes.
                boolean mIsComposition = item.isMenu();
                if (mIsComposition) {
                    List<PriceListItem> lst = AppStorage.PriceListItemHandler.getMenuItems(item.getId());
                    if (lst != null) {
                        for (PriceListItem plitem : lst) {
                            List<StorageMix> mixes = AppStorage.StorageMixHandler.getByPLIid(plitem.getId());
                            if (mixes != null) {
                                for (StorageMix mix : mixes) {
                                    StorageItem storageItem = AppStorage.StorageItemsHandler.getById(mix.getIdStorageItem());
                                    if (storageItem != null) {
                                        BigDecimal amount = BigDecimal.ZERO;
                                        try {
                                            amount = storageItem.getAmount();
                                        } catch (Exception e) {
                                        }
                                        // Cancellation or items-return mode puts stock back, and
                                        // everything else takes it out, by the mix amount times
                                        // toStorno. Example: a mix of 0.5, toStorno 3 and stock 10
                                        // give 8.5 when taking and 11.5 when returning.
                                        if (storno || PrefUtils.getItemsReturnActive()) {
                                            //return item to storage
                                            storageItem.setAmount(amount.add(mix.getAmount().multiply(toStorno)));
                                        } else {
                                            //take item from storage
                                            storageItem.setAmount(amount.subtract(mix.getAmount().multiply(toStorno)));
                                        }
                                        // Each storage item is written as soon as it is adjusted,
                                        // so an exception later in the loop leaves the earlier
                                        // writes in place.
                                        AppStorage.StorageItemsHandler.createOrUpdate(storageItem);
                                    }

                                }
                                // One History row is written per component whose mix list is not
                                // null. It stores the user, the time, the component id, the
                                // amount, and whether stock was returned, with -1 in the three
                                // reference ids.
                                History history = new History();
                                history.setIdUser(PrefUtils.getLoggedUserId());
                                history.setCreated(new Date());
                                history.setIdComposition(plitem.getId());
                                history.setIdInventura(-1);
                                history.setIdDepreciation(-1);
                                history.setIdReceipt(-1);
                                history.setStorno(storno || PrefUtils.getItemsReturnActive());
                                history.setmAmount(toStorno);
                                AppStorage.HistoryHandler.createOrUpdate(history);
                            }

                        }
                    }
                } else {
                    // Non-menu path: the same adjustment for the item's own mixes.
                    List<StorageMix> mixes = AppStorage.StorageMixHandler.getByPLIid(item.getId());
                    if (mixes != null) {
                        for (StorageMix mix : mixes) {
                            StorageItem storageItem = AppStorage.StorageItemsHandler.getById(mix.getIdStorageItem());
                            if (storageItem != null) {

                                BigDecimal amount = BigDecimal.ZERO;
                                try {
                                    amount = storageItem.getAmount();
                                } catch (Exception e) {
                                }
                                if (storno || PrefUtils.getItemsReturnActive()) {
                                    //return item to storage
                                    storageItem.setAmount(amount.add(mix.getAmount().multiply(toStorno)));
                                } else {

                                    //take item from storage
                                    storageItem.setAmount(amount.subtract(mix.getAmount().multiply(toStorno)));
                                }
                                AppStorage.StorageItemsHandler.createOrUpdate(storageItem);
                            }

                        }
                        // A single History row for the item, written only when its mix list is not
                        // null, with the same fields as in the menu path.
                        History history = new History();
                        history.setIdUser(PrefUtils.getLoggedUserId());
                        history.setCreated(new Date());
                        history.setIdComposition(item.getId());
                        history.setIdInventura(-1);
                        history.setIdDepreciation(-1);
                        history.setIdReceipt(-1);
                        history.setStorno(storno || PrefUtils.getItemsReturnActive());
                        history.setmAmount(toStorno);
                        AppStorage.HistoryHandler.createOrUpdate(history);
                    }
                }

            }
        };

        // Calling run() rather than start() executes the Runnable on the current thread. All stock
        // and history writes therefore finish before handleStorage returns.
        Thread storageThread = new Thread(storageRunnable);
        storageThread.run();
    }

    /**
     * Scanner add item.
     *
     * @param item the item
     */
    public static void scannerAddItem(PriceListItem item) {
        // A scan without a quantity adds one piece.
        scannerAddItem(item, BigDecimal.ONE);
    }

    /**
     * Handle order from jac.
     *
     * @param orderJACEntity the order jac entity
     */
    public static void handleOrderFromJAC(OrderJACEntity orderJACEntity) {
        Bill bill;
        // A deliver order looks up its bill by table, and any other order looks it up by GUID.
        if (orderJACEntity.isDeliver()) {
            bill = AppStorage.BillHandler.getBill(orderJACEntity.getTable());
        } else
            bill = AppStorage.BillHandler.getBillByGUID(orderJACEntity.getGUID());

        // When no bill matches, the whole order is ignored and nothing is stored.
        if (bill != null) {
            List<BillItem> items = new ArrayList<>();
            // Each order line becomes one confirmed BillItem on that bill, priced from the price
            // list.
            for (OrderItemJacEntity item : orderJACEntity.getData()) {

                PriceListItem listItem = AppStorage.PriceListItemHandler.getItem(item.getId());

                BigDecimal piecesCount = new BigDecimal(item.getQuantity());


                // Lines whose id has no price list item are skipped, and the rest of the order is
                // still processed.
                if (listItem != null) {

                    App.logToFile(listItem.toString());

                    BillItem mBillItem = new BillItem();
                    try {

                        mBillItem.setBillID(bill.getBillID());
                        mBillItem.setItemID(listItem.getId());
                        mBillItem.setNote(item.getNote());
                        User logged = PrefUtils.getLoggedUser();
                        if (logged != null) mBillItem.setUserID(logged.getId());
                        mBillItem.setCurrentPrice(listItem.getPrice());

                        VAT vat = AppStorage.VATHandler.getVAT(listItem.getVatID());
                        mBillItem.setCurrentVAT(vat == null ? BigDecimal.ZERO : vat.getVat());
                        mBillItem.setIsSpace(false);
                        mBillItem.setAmount(piecesCount);

                        // Feed items are marked confirmed, so a later cancellation through
                        // handleStorage returns their stock.
                        mBillItem.setConfirmed(true);
                        mBillItem.setDiscount(BillItem.DEFAULT_DISCOUNT);
                        if (mBillItem.getmTime() == null || mBillItem.getmTime().equals("")) {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                            String currentTime = simpleDateFormat.format(new Date());
                            mBillItem.setmTime(currentTime);
                        }
                    } catch (Exception e) {
                        App.log(e);
                        Toast.makeText(App.getContext(), "ERROR: unable to add item: " + e.getLocalizedMessage() +
                                "\n item is:" + listItem + "\n mBillItem is:" + mBillItem + "\n mActualBill is:" + bill +
                                "\n PrefUtils.getLoggedUser() is:" + PrefUtils.getLoggedUser(), Toast.LENGTH_LONG).show();
                    }
                    // The item is stored even when building it failed partway, after the toast
                    // above.
                    AppCache.BillItemHandler.create(mBillItem);

                    // The bill's confirmed money grows by price times amount. Example: price 45
                    // and quantity 2 add 90. The amount is not negated here for negative items.
                    bill.setConfirmedMoney((bill.getConfirmedMoney().add(mBillItem.getCurrentPrice().multiply(mBillItem.getAmount()))));

                    items.add(mBillItem);

                    // Stock is taken out right away for the line's quantity.
                    handleStorage(mBillItem, false, mBillItem.getAmount());
                }

            }
            // The bill is saved once after all lines are processed. Sub-bills are then reloaded,
            // and separateItems receives the items added here.
            AppCache.BillHandler.update(bill);
            MyCache.reloadSubBills();
            BillingUtils.separateItems(items);
        }


    }

    /**
     * Handle order from jac bill item.
     *
     * @param listItem the list item
     * @param note     the price on demand
     * @param bill     the bill
     */
    public static void handleOrderFromJAC(PriceListItem listItem, BigDecimal note, Bill bill) {
        // Convenience form: one piece with an empty note.
        handleOrderFromJAC(listItem, note, bill, BigDecimal.ONE, "");
    }

    /**
     * Handle order from jac bill item.
     *
     * @param listItem     the list item
     * @param note         the price on demand
     * @param bill         the bill
     * @param piecesCount  the count
     * @param strItemClick the note of the bill item
     * @return the BillItem
     */
    public static BillItem handleOrderFromJAC(PriceListItem listItem, BigDecimal note, Bill bill, BigDecimal piecesCount, String strItemClick) {

        // Returns null and stores nothing when listItem is null.
        BillItem mBillItem = null;

        if (listItem != null) {

            App.logToFile(listItem.toString());

            // The note argument becomes the price on demand, and strItemClick becomes the item's
            // note.
            mBillItem = new BillItem.Builder().priceOnDemand(note).build();
            try {
                mBillItem.setNote(strItemClick);
                mBillItem.setBillID(bill.getBillID());
                mBillItem.setItemID(listItem.getId());
                User logged = PrefUtils.getLoggedUser();
                if (logged != null) mBillItem.setUserID(logged.getId());
                mBillItem.setCurrentPrice(listItem.getPrice());

                VAT vat = AppStorage.VATHandler.getVAT(listItem.getVatID());
                mBillItem.setCurrentVAT(vat == null ? BigDecimal.ZERO : vat.getVat());
                mBillItem.setIsSpace(false);
                // A negative item stores the negated piece count at the list price. Example: 3
                // pieces become -3.
                mBillItem.setAmount(listItem.isNegative() ? piecesCount.negate() : piecesCount);

                mBillItem.setConfirmed(true);
                mBillItem.setDiscount(BillItem.DEFAULT_DISCOUNT);
                if (mBillItem.getmTime() == null || mBillItem.getmTime().equals("")) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                    String currentTime = simpleDateFormat.format(new Date());
                    mBillItem.setmTime(currentTime);
                }
            } catch (Exception e) {
                // Exceptions are only logged, and the item is created anyway. Unlike the
                // order-entity form, this path changes no stock and no confirmed money.
                App.log(e);

            }
            AppCache.BillItemHandler.create(mBillItem);
        }
        // The created item is returned, or null when no price list item was given.
        return mBillItem;
    }

    /**
     * Scanner add item.
     *
     * @param listItem the list item
     * @param amount   the amount
     */
    public static void scannerAddItem(PriceListItem listItem, BigDecimal amount) {

        // Both shared fields are cleared before the scanned item is taken, as in addBillItem.
        billItem = null;
        priceListItem = null;
        listItem.getId();
        priceListItem = listItem;
        App.logToFile(listItem.toString());
        if (priceListItem == null) {
            PexesoButtonProperties propeties = PexesoActivity.getmButtonPropeties();
            priceListItem = AppStorage.PriceListItemHandler.getItem(propeties.getDescribingPropertyId());
            if (priceListItem == null) {
                List<PriceListItem> lst = AppStorage.PriceListItemHandler.getPriceItemsByProperties(propeties.getId());
                if (lst != null && !lst.isEmpty()) {
                    priceListItem = lst.get(lst.size() - 1);
                }
            }
        }
        // Hidden items are refused with a toast, and nothing is added.
        if (priceListItem != null && !priceListItem.isVisible()) {
            Toast.makeText(App.getContext(), R.string.item_is_not_avalable, Toast.LENGTH_LONG).show();
            return;
        }
        // Price-on-demand scan: asks for a price and stores the scanned amount. Space entries do
        // not exist on this path.
        if (priceListItem.isPriceOnDemand()) {
            final PriceListItem dialogItem = priceListItem;

            new MaterialDialog.Builder(PexesoActivity.context).title(R.string.personal_price_dialog_how_much).
                    negativeText(R.string.cancel).
                    autoDismiss(false).
                    canceledOnTouchOutside(false).
                    inputType(InputType.TYPE_CLASS_PHONE)
                    .input(App.getStr(R.string.paid_amount), "", false, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            String cislo = input.toString().trim();
                            // The item is restored from the captured copy after validation; scans
                            // in between may have reset the static field.
                            priceListItem = dialogItem;


                            try {
                                Double.parseDouble(cislo);
                            } catch (NumberFormatException e) {
                                Toast.makeText(App.getContext(), R.string.error_invalid_number_format, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (priceListItem != null) {
                                int userID = 0;
                                BigDecimal vat = null;
                                try {
                                    vat = AppStorage.VATHandler.getVAT(priceListItem.getVatID()).getVat();
                                } catch (Exception ex) {
                                }
                                // When the VAT lookup fails or returns null, the rate falls back
                                // to 21.
                                if (vat == null) {
                                    vat = new BigDecimal(21);
                                }
                                // The user id comes from the logged user, then from the database
                                // user, and stays 0 otherwise.
                                try {
                                    userID = PrefUtils.getLoggedUser().getId();
                                } catch (Exception e) {
                                    try {
                                        userID = PrefUtils.getLoggedUserDatabase().getId();
                                    } catch (Exception ex) {
                                    }
                                }

                                // Without a current bill the default bill from storage is used.
                                if (mActualBill == null) {
                                    mActualBill = AppStorage.BillHandler.getDefaultBill();
                                }
                                if (priceListItem.isNegative()) {
                                    // The item is created in storage right away. A negative item
                                    // gets the negated list price, and the amount passed to the
                                    // scan is kept as given.
                                    billItem = AppStorage.BillItemHandler.create(new BillItem.Builder()
                                            .billID(mActualBill.getBillID())
                                            .itemID(priceListItem.getId())
                                            .userID(userID)
                                            .currentPrice(priceListItem.getPrice().negate())
                                            .currentVat(vat)
                                            .isSpace(false)
                                            .amount(amount)
                                            .discount(BigDecimal.ZERO)
                                            .priceOnDemand(new BigDecimal(cislo))
                                            .build()
                                    );
                                } else {
                                    billItem = AppStorage.BillItemHandler.create(new BillItem.Builder()
                                            .billID(mActualBill.getBillID())
                                            .itemID(priceListItem.getId()).
                                                    userID(userID)
                                            .currentPrice(priceListItem.getPrice())
                                            .currentVat(vat).isSpace(false)
                                            .amount(amount)
                                            .discount(BigDecimal.ZERO)
                                            .priceOnDemand(new BigDecimal(cislo))
                                            .build()
                                    );
                                }

                                // The activity's left pane receives the item; here it is not
                                // looked up through an instance.
                                PexesoActivity.getRunningInstance().getLeftPaneFragment().addBillItem(billItem, true);
                            }
                            dialog.dismiss();


                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback()

                    {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .

                            show();
            // Returning here skips the customer display block at the end, so a price-on-demand
            // scan is not mirrored.
            return;


        } else {
            if (priceListItem == null) {
                priceListItem = AppStorage.PriceListItemHandler.getItem(PexesoActivity.getmButtonPropeties().getDescribingPropertyId());
                if (priceListItem == null) {
                    List<PriceListItem> items = AppStorage.PriceListItemHandler.getPriceItemsByProperties(PexesoActivity.getmButtonPropeties().getId());
                    if (items != null && !items.isEmpty()) priceListItem = items.get(0);

                }
            }
            // Depend-price scan: the amount dialog is prefilled with the scanned amount. Example:
            // a scan of 3 shows "3".
            if (priceListItem != null && priceListItem.ismDependPrice()) {
                final PriceListItem dialogItem = priceListItem;
                new MaterialDialog.Builder(PexesoActivity.getRunningInstance()).title(R.string.write_number).
                        inputType(InputType.TYPE_CLASS_PHONE).canceledOnTouchOutside(false).autoDismiss(false).negativeText(R.string.cancel).input("20", amount.toString(), false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        String cislo = "0";
                        try {
                            cislo = input.toString();
                            // Commas become dots and spaces are removed before parsing, as in
                            // addBillItem.
                            cislo = cislo.replace(",", ".");
                            cislo = cislo.replace(" ", "");
                        } catch (Exception e) {
                        }
                        BigDecimal amount;
                        try {
                            amount = new BigDecimal(cislo);
                        } catch (Exception e) {
                            Toast.makeText(App.getContext(), R.string.not_number, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        priceListItem = dialogItem;
                        PriceListItem item = priceListItem;
                        billItem = new BillItem();
                        try {
                            billItem.setBillID(mActualBill.getBillID());
                            billItem.setItemID(item.getId());
                            User logged = PrefUtils.getLoggedUser();
                            try {
                                billItem.setUserID(logged.getId());
                            } catch (Exception ex) {
                            }
                            // If reading the list price throws, a toast is shown and the callback
                            // returns before anything reaches the left pane.
                            try {
                                billItem.setCurrentPrice(priceListItem.getPrice());
                            } catch (Exception e) {
                                Toast.makeText(App.getContext(), R.string.not_number, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // A missing VAT record gives zero VAT.
                            VAT vat = AppStorage.VATHandler.getVAT(priceListItem.getVatID());
                            billItem.setCurrentVAT(vat == null ? BigDecimal.ZERO : vat.getVat());
                            billItem.setIsSpace(false);
                            billItem.setAmount(amount);


                            // For a negative item the typed amount is replaced by one when the
                            // bill already contains the item, and by minus one otherwise. Example:
                            // typed 4 on a bill without the item gives -1.
                            if (item.isNegative()) {
                                if (AppCache.BillItemHandler.billContainItem(mActualBill, priceListItem)) {
                                    billItem.setAmount(BigDecimal.ONE);
                                } else {
                                    billItem.setAmount(BigDecimal.ONE.negate());
                                }

                            }
                            billItem.setDiscount(BillItem.DEFAULT_DISCOUNT);

                            // The time is stamped only when none is set, in HH:mm:ss form.
                            if (billItem.getmTime() == null || billItem.getmTime().equals("")) {
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                                String currentTime = simpleDateFormat.format(new Date());
                                billItem.setmTime(currentTime);
                            }

                        } catch (Exception e) {
                            App.log(e);
                            Toast.makeText(App.getContext(), "ERROR: unable to add item: " + e.getLocalizedMessage() +
                                    "\n item is:" + item + "\n mBillItem is:" + billItem + "\n mActualBill is:" + mActualBill +
                                    "\n PrefUtils.getLoggedUser() is:" + PrefUtils.getLoggedUser(), Toast.LENGTH_LONG).show();
                        }
                        LeftPaneFragment lpf = null;
                        try {
                            lpf = PexesoActivity.getRunningInstance().getLeftPaneFragment();
                        } catch (Exception e) {
                            try {

                                lpf = PexesoActivity.getRunningInstance().getLeftPaneFragment();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        if (lpf != null) {
                            App.log("bill item: " + billItem.toString());
                            // The item reaches the left pane only when the activity's pane could
                            // be fetched.
                            lpf.addBillItem(billItem, true);
                        }


                        dialog.dismiss();
                        PexesoActivity.hideNavigationButtons();
                    }
                })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {

                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })

                        .

                                show();
                // The method returns once the dialog is shown, so the item is added only from the
                // callback, and the display block below is skipped.
                PexesoActivity.hideNavigationButtons();
                return;
            }


            // Plain scan: one piece at the list price. The amount argument is not used on this
            // path.
            PriceListItem item = priceListItem;

            billItem = new BillItem();

            try {
                // The bill comes from getmActualBill; a null bill throws inside the try and ends
                // in the toast below.
                billItem.setBillID(getmActualBill().getBillID());
                billItem.setItemID(item.getId());
                User logged = PrefUtils.getLoggedUser();
                if (logged != null) billItem.setUserID(logged.getId());

                billItem.setCurrentPrice(item.getPrice());

                VAT vat = AppStorage.VATHandler.getVAT(item.getVatID());
                billItem.setCurrentVAT(vat == null ? BigDecimal.ZERO : vat.getVat());
                billItem.setIsSpace(false);
                billItem.setAmount(BigDecimal.ONE);

                // A negative item stays one piece when the bill already contains it and becomes
                // minus one otherwise.
                if (item.isNegative()) {
                    if (AppCache.BillItemHandler.billContainItem(mActualBill, item)) {
                        billItem.setAmount(billItem.getAmount());
                    } else {
                        billItem.setAmount(billItem.getAmount().negate());
                    }
                }
                billItem.setDiscount(BillItem.DEFAULT_DISCOUNT);

                // The time is stamped only when none is set, in HH:mm:ss form.
                if (billItem.getmTime() == null || billItem.getmTime().equals("")) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                    String currentTime = simpleDateFormat.format(new Date());
                    billItem.setmTime(currentTime);
                }

            } catch (Exception e) {
                App.log(e);
                Toast.makeText(App.getContext(), "ERROR: unable to add item: " + e.getLocalizedMessage() +
                        "\n item is:" + item + "\n mBillItem is:" + billItem + "\n mActualBill is:" + mActualBill +
                        "\n PrefUtils.getLoggedUser() is:" + PrefUtils.getLoggedUser(), Toast.LENGTH_LONG).show();
            }

            LeftPaneFragment lpf = null;
            try {
                lpf = PexesoActivity.getRunningInstance().getLeftPaneFragment();
            } catch (Exception e) {
                try {

                    lpf = PexesoActivity.getRunningInstance().getLeftPaneFragment();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // The item reaches the left pane only when the activity's pane could be fetched.
            if (lpf != null) {
                App.log("bill item: " + billItem.toString());
                lpf.addBillItem(billItem, true);
            }
        }
        // The display is reached only by the plain scan, because both dialog branches return
        // earlier. The IPOS and PX displays get list price times amount, and the fallback display
        // gets the unit price.
        if (PrefUtils.isCustumDisplay()) {
            CustomerDispleyUtils customerDispleyUtils = new CustomerDispleyUtils();
            CustomDisplay display = customerDispleyUtils.resolveType();
            if (display instanceof IPOS) {
                IposItem iposItem = new IposItem();
                iposItem.setTemplate("pexesoItem");
                ItemIpos data = new ItemIpos();
                data.setAmount("1");
                data.setName(billItem.getPriceListItem().getNameOnBill());
                data.setPrice(BillingUtils.convert2(billItem.getPriceListItem().getPrice().multiply(billItem.getAmount())));
                data.setSubtotal(BillingUtils.convert2(BillingUtils.sumOfBill2(mActualBill.getBillID())));
                data.setTable("PEXESO");
                iposItem.setData(data);
                display.showSmart("", iposItem);
            } else if (display instanceof PX) {
                MessageEtity item2 = new MessageEtity();
                item2.setType(2);
                BillItemEntity item3 = new BillItemEntity();
                item3.setAmount(billItem.getAmount().toPlainString());
                item3.setId(billItem.getPriceListItemID());
                item3.setName(billItem.getPriceListItem().getNameOnBill());
                item3.setPrice(BillingUtils.convert2(billItem.getPriceListItem().getPrice().multiply(billItem.getAmount())));
                item2.setItem(item3);
                item2.setTotalPrice(BillingUtils.convert2(BillingUtils.sumOfBill(billItem.getBillID())));
                display.showSmart("", item2);
            } else {
                display.show(billItem.getPriceListItem().getNameOnBill(), BillingUtils.convert2(billItem.getPriceListItem().getPrice()));
            }
        }


    }

    /**
     * Scanner add item camera bill item.
     *
     * @param mPriceListItem the m price list item
     * @return the BillItem
     */
    public static BillItem scannerAddItemCamera(PriceListItem mPriceListItem) {

        // Camera scans add one piece to the bill captured in mBill by the last onCreateView.
        BillItem mBillItem = new BillItem();

        try {

            mBillItem.setBillID(mBill.getBillID());
            mBillItem.setItemID(mPriceListItem.getId());
            // Without a logged user this throws, and the catch shows the toast. The partly filled
            // item is then returned without being created.
            mBillItem.setUserID(PrefUtils.getLoggedUser().getId());
            mBillItem.setCurrentPrice(mPriceListItem.getPrice());
            // A negative item stores the negated price with a positive amount of one, unlike the
            // other paths, which negate the amount.
            if (mPriceListItem.isNegative()) {
                mBillItem.setCurrentPrice(mPriceListItem.getPrice().negate());
            }
            VAT vat = AppStorage.VATHandler.getVAT(mPriceListItem.getVatID());
            mBillItem.setCurrentVAT(vat == null ? BigDecimal.ZERO : vat.getVat());
            mBillItem.setIsSpace(false);
            mBillItem.setAmount(BigDecimal.ONE);
            mBillItem.setDiscount(BillItem.DEFAULT_DISCOUNT);
            // The item is created through the cache and also returned to the caller.
            AppCache.BillItemHandler.create(mBillItem);

        } catch (Exception e) {
            App.log(e);
            Toast.makeText(App.getContext(), "ERROR: unable to add item: " + e.getLocalizedMessage() +
                    "\n item is:" + mPriceListItem + "\n mBillItem is:" + mBillItem + "\n mActualBill is:" + mBill +
                    "\n PrefUtils.getLoggedUser() is:" + PrefUtils.getLoggedUser(), Toast.LENGTH_LONG).show();
        }
        return mBillItem;
    }

    /**
     * Remove button.
     *
     * @param id the id
     */
    public void removeButton(int id) {
        // -1 means no button, and the grid is left unchanged.
        if (id == -1)
            return;

        // The button is marked inactive, the whole button set is persisted, and the grid is
        // redrawn.
        setInactive(id);
        configChanged(mHierarchyOfButtons.getButtons());
        redraw();
    }

    /**
     * Creates the park button showing the count of parked bills.
     *
     * @return the button
     */
    public static PexesoButton drawParkButtondva() {
        // Builds a new park button with automatic coordinates and the label PARK, and replaces the
        // static reference.
        parkButton = PexesoButtonFactory.newParkBillAccount(PexesoActivity.getRunningInstance(), Coordinator.AUTO_COORDS, Coordinator.AUTO_COORDS, "PARK");
        // The description is the current number of parked bills, counted in storage at creation
        // time.
        parkButton.getStyle().setDescription(String.valueOf(AppStorage.BillHandler.allParkedBills().size()));
        parkButton.getStyle().setId(parkButtonID);
        return parkButton;
    }

    /**
     * Redraw park button.
     */
    public void redrawParkButton() {
        // The count is read on the calling thread, and only the button update runs on the UI
        // thread.
        final String count = String.valueOf(AppStorage.BillHandler.allParkedBills().size());
        PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the update when no park button exists yet, and skips the grid refresh when
                // the hierarchy is null.
                if (parkButton != null) {
                    parkButton.getStyle().setDescription(count);
                    if (mHierarchyOfButtons != null) mHierarchyOfButtons.update(parkButton);
                }
            }
        });
    }

    @Override
    protected void loadCenter() {
    }

    @Override
    protected void loadDefaults() {
        // The activity context supplies the localized group names; sub-groups are matched against
        // them by exact name.
        Context c = getActivity();
        try {
            // Reloads sub-groups from storage. If that throws, for example with a null super
            // group, the list from onCreateView is kept.
            mSubGroups = AppStorage.GroupHandler.getSubGroups(mSuperGroup.getGroupID());
        } catch (Exception e) {
        }
        if (mSubGroups != null) {
            for (int i = 0; i < mSubGroups.size(); i++) {
                Group group = mSubGroups.get(i);
                // The default size alternates by index: 0 is small, 1 is normal, 2 is small again.
                // Only groups that match no known name use it.
                Point size = i % 2 == 0 ? PexesoButton.getButtonSizeSmall() : PexesoButton.getButtonSizeNormal();

                // Known gastro names get a fixed colour, icon and size through createNewGroup.
                // Known shop names get a fixed colour and size through createNewGroupButton. Known
                // personal-budget names also show the remaining budget. Every other group gets a
                // random colour.
                if (group.getName().equals(c.getString(R.string.gastro_group_food)))
                    add(createNewGroup(group, ColorPalette.GROUP_TURQUOISE, R.drawable.new_0027, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeNormal()));

                else if (group.getName().equals(c.getString(R.string.gastro_group_alcohol)))
                    add(createNewGroup(group, ColorPalette.GROUP_RED, R.drawable.new_0049, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeNormal()));

                else if (group.getName().equals(c.getString(R.string.gastro_group_non_alcoholic)))
                    add(createNewGroup(group, ColorPalette.GROUP_RED, R.drawable.new_0044, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeNormal()));

                else if (group.getName().equals(c.getString(R.string.gastro_group_beer)))
                    add(createNewGroup(group, ColorPalette.GROUP_RED, R.drawable.new_0052, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeSmall()));

                else if (group.getName().equals(c.getString(R.string.gastro_group_appetizer)))
                    add(createNewGroup(group, ColorPalette.GROUP_MAGENTA, R.drawable.new_0043, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeSmall()));

                else if (group.getName().equals(c.getString(R.string.gastro_group_deserts)))
                    add(createNewGroup(group, ColorPalette.GROUP_MAGENTA, R.drawable.new_0038, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeSmall()));

                else if (group.getName().equals(c.getString(R.string.gastro_group_side_dish)))
                    add(createNewGroup(group, ColorPalette.GROUP_ORANGE, R.drawable.new_0054, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeNormal()));

                else if (group.getName().equals(c.getString(R.string.gastro_group_soups)))
                    add(createNewGroup(group, ColorPalette.GROUP_ORANGE, R.drawable.new_0037, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeNormal()));

                else if (group.getName().equals(c.getString(R.string.gastro_group_salats)))
                    add(createNewGroup(group, ColorPalette.GROUP_MAGENTA, R.drawable.new_0039, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeSmall()));

                else if (group.getName().equals(c.getString(R.string.gastro_group_pizza)))
                    add(createNewGroup(group, ColorPalette.GROUP_TURQUOISE, R.drawable.new_0041, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeNormal()));

                else if (group.getName().equals(c.getString(R.string.gastro_group_coffee)))
                    add(createNewGroup(group, ColorPalette.GROUP_RED, R.drawable.new_0047, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeSmall()));

                else if (group.getName().equals(c.getString(R.string.gastro_group_specialities)))
                    add(createNewGroup(group, ColorPalette.GROUP_TURQUOISE, R.drawable.new_0042, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeNormal()));

                else if (group.getName().equals(c.getString(R.string.gastro_group_sundaes)))
                    add(createNewGroup(group, ColorPalette.GROUP_ORANGE, R.drawable.new_0057, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeSmall()));

                else if (group.getName().equals(c.getString(R.string.shop_group_shirts)))
                    add(createNewGroupButton(group, PexesoButton.getButtonSizeNormal(), ColorPalette.GROUP_MAGENTA));

                else if (group.getName().equals(c.getString(R.string.shop_group_tees)))
                    add(createNewGroupButton(group, PexesoButton.getButtonSizeNormal(), ColorPalette.GROUP_ORANGE));

                else if (group.getName().equals(c.getString(R.string.shop_group_pants)))
                    add(createNewGroupButton(group, PexesoButton.getButtonSizeNormal(), ColorPalette.GROUP_RED));

                else if (group.getName().equals(c.getString(R.string.shop_group_boots)))
                    add(createNewGroupButton(group, PexesoButton.getButtonSizeNormal(), ColorPalette.GROUP_TURQUOISE));

                else if (group.getName().equals(c.getString(R.string.shop_group_swimsuits)))
                    add(createNewGroupButton(group, PexesoButton.getButtonSizeNormal(), ColorPalette.GROUP_LEMON));


                else if (group.getName().equals(c.getString(R.string.shop_group_sweatshirts)))
                    add(createNewGroupButton(group, PexesoButton.getButtonSizeNormal(), ColorPalette.GROUP_RED));

                else if (group.getName().equals(c.getString(R.string.shop_group_sunglasses)))
                    add(createNewGroupButton(group, PexesoButton.getButtonSizeSmall(), ColorPalette.GROUP_TURQUOISE));

                else if (group.getName().equals(c.getString(R.string.shop_group_watches)))
                    add(createNewGroupButton(group, PexesoButton.getButtonSizeSmall(), ColorPalette.GROUP_LAVENDER));

                else if (group.getName().equals(c.getString(R.string.shop_group_coats)))
                    add(createNewGroupButton(group, PexesoButton.getButtonSizeNormal(), ColorPalette.GROUP_LIME));

                else if (group.getName().equals(c.getString(R.string.shop_group_accessories)))
                    add(createNewGroupButton(group, PexesoButton.getButtonSizeSmall(), ColorPalette.GROUP_LAVENDER));

                else if (group.getName().equals(c.getString(R.string.shop_group_suits)))
                    add(createNewGroupButton(group, PexesoButton.getButtonSizeNormal(), ColorPalette.GROUP_MAGENTA));

                else if (group.getName().equals(c.getString(R.string.shop_group_bathrobes)))
                    add(createNewGroupButton(group, PexesoButton.getButtonSizeNormal(), ColorPalette.GROUP_ORANGE));

                else if (group.getName().equals(c.getString(R.string.shop_group_sweaters)))
                    add(createNewGroupButton(group, PexesoButton.getButtonSizeNormal(), ColorPalette.GROUP_LAVENDER));

                else if (group.getName().equals(c.getString(R.string.shop_group_dresses)))
                    add(createNewGroupButton(group, PexesoButton.getButtonSizeNormal(), ColorPalette.GROUP_LIME));

                else if (group.getName().equals(c.getString(R.string.shop_group_jewelry)))
                    add(createNewGroupButton(group, PexesoButton.getButtonSizeSmall(), ColorPalette.GROUP_MAGENTA));

                else if (group.getName().equals(c.getString(R.string.shop_group_hats)))
                    add(createNewGroupButton(group, PexesoButton.getButtonSizeSmall(), ColorPalette.GROUP_LEMON));

                else if (group.getName().equals(c.getString(R.string.shop_group_belts)))
                    add(createNewGroupButton(group, PexesoButton.getButtonSizeSmall(), ColorPalette.GROUP_LIME));

                else if (group.getName().equals(c.getString(R.string.shop_group_wallets)))
                    add(createNewGroupButton(group, PexesoButton.getButtonSizeNormal(), ColorPalette.GROUP_ORANGE));

                else if (group.getName().equals(c.getString(R.string.shop_group_hangbags)))
                    add(createNewGroupButton(group, PexesoButton.getButtonSizeSmall(), ColorPalette.GROUP_RED));


                else if (group.getName().equals(c.getString(R.string.personal_free_time))) {
                    // The remaining budget is shown as the button's relative text in its plain
                    // toString form, for example "1250.50".
                    BigDecimal bigDecimal = AppStorage.GroupHandler.getRemainingBudget(group);
                    PexesoButton button = createNewGroupButton(group, PexesoButton.getButtonSizeNormal(), ColorPalette.GROUP_TURQUOISE);
                    button.getStyle().setRelativeText(bigDecimal.toString());
                    add(button);
                } else if (group.getName().equals(c.getString(R.string.personal_living_expenses))) {
                    BigDecimal bigDecimal = AppStorage.GroupHandler.getRemainingBudget(group);
                    PexesoButton button = createNewGroupButton(group, PexesoButton.getButtonSizeNormal(), ColorPalette.GROUP_MAGENTA);
                    button.getStyle().setRelativeText(bigDecimal.toString());
                    add(button);
                } else if (group.getName().equals(c.getString(R.string.personal_energies))) {
                    BigDecimal bigDecimal = AppStorage.GroupHandler.getRemainingBudget(group);
                    PexesoButton button = createNewGroupButton(group, PexesoButton.getButtonSizeNormal(), ColorPalette.GROUP_ORANGE);
                    button.getStyle().setRelativeText(bigDecimal.toString());
                    add(button);
                } else if (group.getName().equals(c.getString(R.string.personal_food))) {
                    BigDecimal bigDecimal = AppStorage.GroupHandler.getRemainingBudget(group);
                    PexesoButton button = createNewGroupButton(group, PexesoButton.getButtonSizeNormal(), ColorPalette.GROUP_LAVENDER);
                    button.getStyle().setRelativeText(bigDecimal.toString());
                    add(button);
                } else if (group.getName().equals(c.getString(R.string.personal_transport))) {
                    BigDecimal bigDecimal = AppStorage.GroupHandler.getRemainingBudget(group);
                    PexesoButton button = createNewGroupButton(group, PexesoButton.getButtonSizeNormal(), ColorPalette.GROUP_RED);
                    button.getStyle().setRelativeText(bigDecimal.toString());
                    add(button);
                } else if (group.getName().equals(c.getString(R.string.personal_culture))) {
                    BigDecimal bigDecimal = AppStorage.GroupHandler.getRemainingBudget(group);
                    PexesoButton button = createNewGroupButton(group, PexesoButton.getButtonSizeNormal(), ColorPalette.GROUP_MAGENTA);
                    button.getStyle().setRelativeText(bigDecimal.toString());
                    add(button);
                } else if (group.getName().equals(c.getString(R.string.personal_drugstore))) {
                    BigDecimal bigDecimal = AppStorage.GroupHandler.getRemainingBudget(group);
                    PexesoButton button = createNewGroupButton(group, PexesoButton.getButtonSizeNormal(), ColorPalette.GROUP_ORANGE);
                    button.getStyle().setRelativeText(bigDecimal.toString());
                    add(button);
                } else if (group.getName().equals(c.getString(R.string.personal_clothing))) {
                    BigDecimal bigDecimal = AppStorage.GroupHandler.getRemainingBudget(group);
                    PexesoButton button = createNewGroupButton(group, PexesoButton.getButtonSizeNormal(), ColorPalette.GROUP_TURQUOISE);
                    button.getStyle().setRelativeText(bigDecimal.toString());
                    add(button);
                } else if (group.getName().equals(c.getString(R.string.personal_print))) {
                    BigDecimal bigDecimal = AppStorage.GroupHandler.getRemainingBudget(group);
                    PexesoButton button = createNewGroupButton(group, PexesoButton.getButtonSizeNormal(), ColorPalette.GROUP_RED);
                    button.getStyle().setRelativeText(bigDecimal.toString());
                    add(button);
                } else {
                    // Fallback for unmatched names: the alternating size from above and a random
                    // group colour.
                    add(createNewGroupButton(group, size, ColorPalette.randomGroupColor()));
                }

            }
        }
        // Active items of the group replace the list loaded in onCreateView before item buttons
        // are made.
        mPriceListItems = AppStorage.PriceListItemHandler.getByGroupActive(mSuperGroup);

        if (mPriceListItems != null) {
            for (int i = 0; i < mPriceListItems.size(); i++) {
                PriceListItem item = mPriceListItems.get(i);
                // Items alternate small and normal by index, but a bill name longer than 12
                // characters always gets a normal button. Example: "Espresso doppio" (15
                // characters) is normal even at index 0.
                boolean smallButton = i % 2 == 0;
                if (item.getNameOnBill().length() > 12) {
                    smallButton = false;
                }
                ColorPalette groupColor;
                try {

                    // The colour is derived from the item's group colour. If reading the group or
                    // its colour throws, a random colour is used.
                    groupColor = ColorPalette.getRandomItemColor(item.getGroup().getColor());
                } catch (Exception e) {
                    groupColor = ColorPalette.randomColor();
                }
                add(createNewItem(item, groupColor, smallButton ? PexesoButton.getButtonSizeSmall() : PexesoButton.getButtonSizeNormal()));

            }
        }
        // Persists the full button set built above.
        configChanged(mHierarchyOfButtons.getButtons());

    }

    /**
     * Creates an item button with an automatic position and links button and item both ways. The
     * item records the button properties id and is saved to the cache.
     */
    private PexesoButton createNewItem(PriceListItem item, ColorPalette colorPalette, Point size) {
        PexesoButton itemButton = PexesoButtonFactory.newItemButton(getPexesoActivity(), colorPalette, -1, Coordinator.AUTO_COORDS, size, item);
        itemButton.getStyle().setDescribingPropertyId(item.getId());
        item.setButtonPropertiesId(itemButton.getStyle().getButtonPropertiesId());
        AppCache.PriceListItemHandler.update(item);
        return itemButton;
    }

    private PexesoButton createNewGroupButton(Group group, Point size, ColorPalette groupColor) {
        // Group button with the given size and colour whose action opens that group.
        return PexesoButtonFactory.newGroupButtonPersonal(getPexesoActivity(), group, size, groupColor, ActionFactory.UI.createGroup(group));
    }

    /**
     * The int parameter is the icon drawable, the first Point is the position, and the second is
     * the button size. The group stores the colour and the button properties id, and is then saved
     * to the cache.
     */
    private PexesoButton createNewGroup(Group group, ColorPalette colorPalette, int gastro_group_food, Point size, Point size1) {
        PexesoButton groupButton = PexesoButtonFactory.newGroupButton(getPexesoActivity(), colorPalette, gastro_group_food, size, size1, group.getName(), "", ActionFactory.UI.createGroup(group));
        groupButton.getStyle().setDescribingPropertyId(group.getGroupID());
        group.setButtonPropertiesId(groupButton.getStyle().getButtonPropertiesId());
        group.setColor(colorPalette);
        AppCache.GroupHandler.update(group);
        return groupButton;
    }

    private String textFormatter(String textToFormat) {
        // Drops every character other than ASCII letters, digits, space and hyphen, then turns
        // spaces into hyphens. Example: "Stůl 3!" becomes "Stl-3".
        return textToFormat.replaceAll("[^a-zA-Z0-9 -]", "").replaceAll(" ", "-");
    }

    /**
     * Zaparkovať účet
     */
    public void parkBill() {

        // Checks whether the current bill has items and whether any parked bills exist, because
        // these decide between a toast, the chooser and the park dialog.
        boolean containItems = getLeftPaneFragment().getAdapter().getTotalBillItemsCount() > 0 ? true : false;
        boolean containBills = AppStorage.BillHandler.allParkedBills().size() > 0 ? true : false;

        // With nothing to park and nothing parked, a toast is shown and no dialog opens.
        if (!containBills && !containItems) {
            Toast.makeText(getPexesoActivity(), R.string.no_billitems_to_park, Toast.LENGTH_SHORT).show();
            return;
        }

        // With an empty current bill but parked bills present, the current bill is cleared and the
        // chooser opens directly.
        if (!containItems && containBills) {
            getLeftPaneFragment().clearCurrentBill(true);
            chooseParkedBillDialog();
            return;
        }

        final EditText input = new EditText(getPexesoActivity());
        List<String> mNotes = new ArrayList<>();
        for (Bill bill : AppStorage.BillHandler.allParkedBills()) {
            mNotes.add(bill.getParkedNote());
        }
        // Finds the smallest positive number not used as a note. Example: notes "1", "2" and "4"
        // give 3.
        parkNoteNumber = 1;
        while (mNotes.contains(String.valueOf(parkNoteNumber))) {
            parkNoteNumber++;
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getPexesoActivity());

        input.setHint(String.valueOf(parkNoteNumber));
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The field is prefilled with the note the left pane holds for the current bill; the free
        // number only serves as the hint.
        input.setText(getLeftPaneFragment().getmParkedBillNote());
        builder.customView(input, false);

        // Neither Back nor an outside touch closes the dialog, so the user has to choose park,
        // drop or back.
        builder.cancelable(false);
        builder.canceledOnTouchOutside(false);

        builder.title(R.string.what_with_current_bill);

        builder.positiveText(R.string.park);
        builder.negativeText(R.string.drop);
        builder.neutralText(R.string.back);

        builder.callback(new MaterialDialog.ButtonCallback() {

            @SuppressWarnings("ConstantConditions")
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);

                String typedNote = input.getText().toString();

                // An empty field uses the free number, and any typed text is normalized by
                // textFormatter.
                String noteOrNumber = typedNote.isEmpty() ? String.valueOf(parkNoteNumber) : typedNote;
                String formattedNote = textFormatter(noteOrNumber);
                // Writing the normalized text back into the field matters. saveCurrentBill below
                // reads the field, not formattedNote, so without this the bill would be saved under the raw
                // text while the duplicate check used the normalized one.
                input.setText(formattedNote);
                // Normalizing can empty the note. Example: "!!!" becomes "", which gets the
                // empty-note toast.
                if (formattedNote != null && !formattedNote.isEmpty()) {

                    List<String> mNotes = new ArrayList<>();
                    for (Bill bill : AppStorage.BillHandler.allParkedBills()) {
                        mNotes.add(bill.getParkedNote());
                    }
                    // Parked notes are read again at confirm time, so a note already used is
                    // refused with a toast.
                    if (mNotes.contains(formattedNote)) {
                        Toast.makeText(App.getContext(), R.string.used_parked_bill_note, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // saveCurrentBill reports failure with false, which also shows the used-note
                    // toast.
                    boolean saved = getLeftPaneFragment().saveCurrentBill(input.getText().toString());
                    if (saved) {
                        // Clear current bill and open dialog with parked bills witch can be loaded
                        getLeftPaneFragment().clearCurrentBill(false);
                        if (AppStorage.BillHandler.allParkedBills().size() > 1) {
                            // Checking for size bigger than 1, because current bill was already park a saved to db
                            chooseParkedBillDialog();
                        } else {
                            getLeftPaneFragment().clearCurrentBill(false);
                        }
                        // After parking, the count is refreshed and a new OrdersFragment replaces
                        // the right pane, so the screen starts again with no group arguments.
                        redrawParkButton();
                        OrdersFragment orderFragment = new OrdersFragment();
                        PexesoActivity.getRunningInstance().addClearFragment(orderFragment);
                        PexesoActivity.getRunningInstance().setRightPaneFragment(orderFragment);

                        // Hides the soft keyboard opened by the note field before the dialog
                        // closes.
                        View view = dialog.getView();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) App.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        dialog.dismiss();
                    } else {
                        Toast.makeText(App.getContext(), R.string.used_parked_bill_note, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getPexesoActivity(), R.string.empty_bill_note, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                new CustomListener(dialog, -1);
                // Drop actual bill
                getLeftPaneFragment().clearCurrentBill(true);

                // After dropping, the chooser opens only when parked bills remain.
                if (AppStorage.BillHandler.allParkedBills().size() > 0) {
                    chooseParkedBillDialog();
                }

                // A new OrdersFragment replaces the right pane, as after parking.
                OrdersFragment orderFragment = new OrdersFragment();
                PexesoActivity.getRunningInstance().addClearFragment(orderFragment);
                PexesoActivity.getRunningInstance().setRightPaneFragment(orderFragment);

                View view = dialog.getView();

                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) App.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                dialog.dismiss();
                // The count is refreshed after the dialog closes, because dropping can change
                // which bills count as parked.
                redrawParkButton();
            }

            @Override
            public void onNeutral(MaterialDialog dialog) {
                super.onNeutral(dialog);
                // Back only closes the dialog; the current bill is kept.
                dialog.dismiss();
            }
        });

        MaterialDialog dialog = builder.build();
        dialog.show();

    }

    /**
     * Choose parked bill dialog.
     */
    public void chooseParkedBillDialog() {
        // The adapter receives the parked bills as they are in storage when the chooser opens.
        parkedBillAdapter = new ParkedBillAdapter(getPexesoActivity(), AppStorage.BillHandler.allParkedBills());
        // The chooser cannot be cancelled by Back or an outside touch. It closes through Cancel or
        // through the callback for a chosen bill.
        dialog = new MaterialDialog.Builder(getPexesoActivity())
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .title(R.string.choose_paked_bill)
                .negativeText(R.string.cancel)

                .adapter(parkedBillAdapter, new LinearLayoutManager(PexesoActivity.getRunningInstance()))
                .onNegative(
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                                // Cancel clears the current bill with false, as after parking, and
                                // refreshes the count.
                                getLeftPaneFragment().clearCurrentBill(false);
                                redrawParkButton();
                                dialog.dismiss();
                            }
                        }
                )
                .build();

        dialog.show();

    }

    @Override
    public void onNeutralCardAdapterButton(Bill bill) {
        // Loads the chosen bill into the left pane, refreshes the count and restarts the screen
        // with a new OrdersFragment.
        getLeftPaneFragment().loadSavedBill(bill);
        redrawParkButton();
        OrdersFragment orderFragment = new OrdersFragment();
        PexesoActivity.getRunningInstance().addClearFragment(orderFragment);
        PexesoActivity.getRunningInstance().setRightPaneFragment(orderFragment);
        // Each closing step is wrapped on its own, so a dialog that is already null or closed does
        // not stop the remaining steps.
        try {
            dialog.setCancelable(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            dialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            dialog.cancel();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            dialog = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume sets the activity's return flag to false.
        PexesoActivity.setReturnBoolean(false);

        // A pending reservation name is shown once and then cleared, and it takes priority over
        // hints and commercials.
        if (PexesoActivity.getRunningInstance().userName != null) {
            ToastManager.addToast(getPexesoActivity(), App.getStr(R.string.open_reservation) + " ", PexesoActivity.getRunningInstance().userName, -1, 5, true);
            PexesoActivity.getRunningInstance().userName = null;
        } else if (PrefUtils.getShowHints()) {
            // Picks one of nine digits at random. Cases 2 and 4 show the same long-click hint, so
            // it appears with odds of 2 in 9.
            char[] chars = "123456789".toCharArray();
            char c = chars[new Random().nextInt(chars.length)];

            switch (c) {
                case '1':
                    ToastManager.addToast(getPexesoActivity(), App.getStr(R.string.more_item_option), null, -1, 5, true);
                    break;
                case '2':

                    ToastManager.addToast(getPexesoActivity(), App.getStr(R.string.long_click), App.getStr(R.string.move_tems), R.drawable.long_click, 5, true);
                    break;
                case '3':
                    ToastManager.addToast(getPexesoActivity(), App.getStr(R.string.click_button), App.getStr(R.string.transfer_hint), R.drawable.transfer_all, 5, true);
                    break;
                case '4':
                    ToastManager.addToast(getPexesoActivity(), App.getStr(R.string.long_click), App.getStr(R.string.move_tems), R.drawable.long_click, 5, true);
                    break;
                case '5':
                    ToastManager.addToast(getPexesoActivity(), App.getStr(R.string.long_click2), App.getStr(R.string.halfprice_hint), R.drawable.long_click, 5, true);
                    break;
                case '6':
                    ToastManager.addToast(getPexesoActivity(), App.getStr(R.string.plus_hint), "", R.drawable.plus, 5, true);
                    break;
                case '7':
                    ToastManager.addToast(getPexesoActivity(), "", App.getStr(R.string.item_click_hint), -1, 5, true);
                    break;
                case '8':
                    ToastManager.addToast(getPexesoActivity(), App.getStr(R.string.storno_hint), "", R.drawable.cross, 5, true);
                    break;
                case '9':
                    ToastManager.addToast(getPexesoActivity(), App.getStr(R.string.note_hint_tutorial), "", R.drawable.note, 5, true);
                    break;
                default:
                    ToastManager.addToast(getPexesoActivity(), App.getStr(R.string.more_item_option), null, -1, 5, true);
                    break;
            }


        } else if (!PrefUtils.getShowHints() || !PrefUtils.getModulUnlimited()) {
            try {
                ToastManager.addToastComercial(getPexesoActivity(), PexesoActivity.getList().getData().get(0).getUrl(), PexesoActivity.getList().getData().get(0).getBanner(), true);

            } catch (Exception e) {
            }

        }
        // In items-return mode the top bar and the help toast are shown again on every resume.
        if (PrefUtils.getItemsReturnActive()) {
            getPexesoActivity().setTopBar(App.getStr(R.string.items_return), App.getStr(R.string.items_return), App.getStr(R.string.items_return));
            ToastManager.addToast(getPexesoActivity(), App.getStr(R.string.return_help), "", -1, 5, true);

        }

    }

    @Override
    public void onStop() {
        super.onStop();

        // Resets the static id when the screen stops, so static readers see no group until the
        // next onCreateView sets it.
        groupId = -1;
    }

    /**
     * The type Custom listener.
     */
    class CustomListener implements View.OnClickListener {

        /**
         * Stores the dialog and button index given at construction; onClick has an empty body.
         */
        private final MaterialDialog dialog;
        private final int which;

        /**
         * Instantiates a new Custom listener.
         *
         * @param dialog the dialog
         * @param which  the which
         */
        CustomListener(MaterialDialog dialog, int which) {
            this.dialog = dialog;
            this.which = which;
        }

        @Override
        public void onClick(View v) {
        }
    }

}
