package cz.fenviren.ecoparkingcz.ui.base.action;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Note;
import cz.fenviren.ecoparkingcz.core.database.entity.user.WorkShift;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.base.Cons;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;
import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;

import java.util.List;

/**
 * Builds the Actions that buttons carry. Each factory method picks the type code that
 * PexesoActivity.processAction handles for that job (the constants below name them) and puts the
 * parameters its handler and the opened fragment read into the bundle, under the keys of Cons.
 * Flags travel as ints (bool), because the fragments read them with getInt.
 */
public final class ActionFactory {

    /**
     * Type codes of processAction.
     */
    static final int NO_ACTION = Cons.NEGATIVE_KEY;
    static final int BACK = 1;
    static final int BILL_DETAIL = 2;
    static final int ANALYSIS = 3;
    static final int ADD_NOTE = 4;
    static final int GROUP = 5;
    static final int ITEM = 6;
    static final int NEXT_FUNCTIONS = 7;
    static final int NEW_OR_EDIT_BILL = 8;
    static final int EDIT_GROUP = 9;
    static final int UNSPECIFIED = 10;
    static final int HIDE_DIALOG = 11;
    static final int REMOVE = 12;
    static final int EDIT_ITEM = 15;
    static final int LOGOUT = 17;
    static final int SETTINGS = 18;
    static final int KEYBOARD = 22;
    static final int PAY_CARD = 23;
    static final int PAY_CASH = 24;
    static final int SPLIT_BILL = 25;
    static final int CONFIRM = 27;
    static final int FINAL_PAY = 28;
    static final int PAY = 29;
    static final int PAY_TICKET = 30;
    static final int DISCOUNT = 31;
    static final int DISCOUNT_ITEM = 32;
    static final int FINISH = 33;
    static final int BILL_ITEM_ACTIONS = 34;
    static final int BILL_SELECTED_IN_TRANSFER = 35;
    static final int TRANSFER_BACK = 36;
    static final int TRANSFER_WHOLE_BILL = 37;
    static final int TRANSFER_ITEM = 38;
    static final int PERMANENT_BILL = 39;
    static final int END_SHIFT = 40;
    static final int THEME = 41;
    static final int SECTION_PICKED = 42;
    static final int HALF_SERVING = 43;
    static final int OPEN_KEYBOARD = 44;
    static final int TRANSACTIONS = 45;
    static final int STATISTICS = 46;
    static final int CHANGE_SIZE = 47;
    static final int CHANGE_COLOR = 48;
    static final int CHANGE_IMAGE = 49;
    static final int REVENUES = 52;
    static final int INSERT_VAT = 53;
    static final int DISCOUNT_NUMBER = 54;
    static final int DISCOUNT_BUTTON = 55;
    static final int PARK = 56;
    static final int HELP_CURRENCY = 59;
    static final int MARGIN = 63;
    static final int ADD_CUSTOMER = 65;
    static final int FINAL_PAY_FAST = 67;
    static final int LICENCE = 68;
    static final int CANCEL_TRANSFER = 70;
    static final int TRANSFER_ITEM_BACK = 71;
    static final int HELP = 73;
    static final int MOTTO = 74;
    static final int EET = 75;
    static final int PREPRINT = 76;
    static final int JAC = 81;

    /**
     * Section of the items-return bill: outside every section, like the waiter's personal bill.
     */
    private static final int RETURNS_SECTION_ID = -12;

    private ActionFactory() {
    }

    // BOOLEAN with INTEGER
    public static int bool(boolean b) {
        return b ? Cons.TRUE : Cons.FALSE;
    }

    public static boolean bool(int i) {
        return i == Cons.TRUE;
    }

    /**
     * For buttons that only show something: processAction returns at once.
     */
    public static Action noAction() {
        return new Action(NO_ACTION);
    }

    /**
     * For buttons given no action; ignored by processAction.
     */
    public static Action unspecified() {
        return new Action(UNSPECIFIED);
    }

    /**
     * The motto shown in the pay screen; pressing it does nothing.
     */
    public static Action moto() {
        return new Action(MOTTO);
    }

    public static Action analysis() {
        return new Action(ANALYSIS);
    }

    public static Action analysisStats() {
        return new Action(STATISTICS);
    }

    public static Action analysisExpenses() {
        return new Action(TRANSACTIONS);
    }

    public static Action analysisRevenues() {
        return new Action(REVENUES);
    }

    /**
     * The notes screen appends the note's text to the note being written.
     */
    public static Action addNoteAction(Note note) {
        return new Action(ADD_NOTE).addToBundle(Cons.Note.NOTE_VALUE, note.getNote());
    }

    public static Action changeSelection(int size) {
        return new Action(CHANGE_SIZE).addToBundle(Cons.UI.DEFAULT_SIZE, size);
    }

    public static Action changeColor(ColorPalette color) {
        return new Action(CHANGE_COLOR).addToBundle(Cons.UI.COLOR, color.name());
    }

    public static Action changeImage(int image) {
        return new Action(CHANGE_IMAGE).addToBundle(Cons.UI.IMAGE, image);
    }

    public static Action endShift() {
        return new Action(END_SHIFT);
    }

    public static Action licence() {
        return new Action(LICENCE);
    }

    public static Action settings() {
        return new Action(SETTINGS);
    }

    public static Action settingsPriceListItems2() {
        return new Action(SETTINGS).addToBundle(Cons.Navigation.NAVIGATION, Cons.Navigation.SETTINGS_PRICE_LIST_ITEMS2);
    }

    public static Action settingsStorage() {
        return new Action(SETTINGS).addToBundle(Cons.Navigation.NAVIGATION, Cons.Navigation.SETTINGS_STORAGE);
    }

    public static Action blackWhiteMode() {
        return new Action(THEME);
    }

    /**
     * Offers the customers to put on the bill being paid.
     */
    public static Action addCustomer() {
        return new Action(ADD_CUSTOMER);
    }

    public static Action predtisk(int billId, int virtualBillId) {
        return new Action(PREPRINT)
                .addToBundle(Cons.UI.BILL_ID, billId)
                .addToBundle(Cons.UI.VIRTUAL_BILL_ID, virtualBillId);
    }

    /**
     * Adds a half portion to the bill item.
     */
    public static Action newHalfServingPrice(int billItemId) {
        return new Action(HALF_SERVING).addToBundle(Cons.BillItem.BILL_ITEM_ID, billItemId);
    }

    /**
     * Stopping and starting the JAC orders.
     */
    public static Action setJac() {
        return new Action(JAC);
    }

    /**
     * Opens the bill named by the "returns" text, on which returned items are entered; the bill is
     * made in the running shift when no open one has that name. A bill of that name switches the
     * orders screen into return mode.
     */
    public static Action setItemsReturn() {
        String name = App.getStr(R.string.returns);
        Bill bill = null;
        List<Bill> openBills = AppStorage.BillHandler.getAllActive();
        if (openBills != null) {
            for (Bill openBill : openBills) {
                if (name.equals(openBill.getName())) {
                    bill = openBill;
                    break;
                }
            }
        }
        if (bill == null) {
            WorkShift workShift = AppStorage.WorkShiftHandler.getLast();
            bill = new Bill.Builder()
                    .permanent(false)
                    .workShiftID(workShift == null ? 0 : workShift.getId())
                    .name(name)
                    .sectionID(RETURNS_SECTION_ID)
                    .build();
            bill.setUserId(PrefUtils.getLoggedUserId());
            bill = AppStorage.BillHandler.createOrUpdate(bill);
        }
        return bill == null ? noAction() : Account.billDetail(bill);
    }

    /**
     * Removes the bill edited on the edit-bill screen.
     */
    public static Action removeBill() {
        return new Action(REMOVE);
    }

    /**
     * Actions of the general screen buttons.
     */
    public static final class UI {

        private UI() {
        }

        public static Action back() {
            return new Action(BACK);
        }

        public static Action confirm() {
            return new Action(CONFIRM);
        }

        /**
         * Opens the screen of further functions.
         */
        public static Action pexeso() {
            return new Action(NEXT_FUNCTIONS);
        }

        public static Action openKeyboard() {
            return new Action(OPEN_KEYBOARD);
        }

        public static Action cancelTrans() {
            return new Action(CANCEL_TRANSFER);
        }

        public static Action help() {
            return new Action(HELP);
        }

        /**
         * Leaves the app to the home screen.
         */
        public static Action finish() {
            return new Action(FINISH);
        }

        /**
         * Prints the margin of the bill.
         */
        public static Action margin(int billId) {
            return new Action(MARGIN).addToBundle(Cons.UI.BILL_ID, billId);
        }

        public static Action keyboardButton(int key) {
            return new Action(KEYBOARD).addToBundle(Cons.UI.KEY, key);
        }

        /**
         * Clears the note being written on the notes screen.
         */
        public static Action removeNote() {
            return new Action(REMOVE);
        }

        /**
         * Adds a space (a separator between courses) to the bill.
         */
        public static Action addSpace(Bill bill) {
            return new Action(ITEM)
                    .addToBundle(Cons.UI.BILL_ID, bill.getBillID())
                    .addToBundle(Cons.UI.IS_SPACE, true);
        }

        /**
         * Opens the orders screen on the items of the group.
         */
        public static Action createGroup(int billId, boolean hasSubGroup, int groupId) {
            return new Action(GROUP)
                    .addToBundle(Cons.UI.BILL_ID, billId)
                    .addToBundle(Cons.UI.HAS_SUB_GROUP, hasSubGroup)
                    .addToBundle(Cons.UI.GROUP_ID, groupId);
        }

        /**
         * The group's mBestSellerGroup flag is the one its constructor sets from hasSubgroup.
         */
        public static Action createGroup(Group group) {
            return createGroup(-1, group.ismBestSellerGroup(), group.getGroupID());
        }

        public static Action editBill(PexesoButtonProperties properties) {
            return new Action(NEW_OR_EDIT_BILL).addToBundle(Cons.UI.BUTTON_ID_IN_EDIT, properties.getId());
        }

        public static Action editGroup(PexesoButtonProperties properties) {
            return new Action(EDIT_GROUP).addToBundle(Cons.UI.BUTTON_ID_IN_EDIT, properties.getId());
        }

        public static Action editItem(PexesoButtonProperties properties) {
            return new Action(EDIT_ITEM).addToBundle(Cons.UI.BUTTON_ID_IN_EDIT, properties.getId());
        }

        /**
         * Actions of dialog buttons.
         */
        public static final class Dialog {

            private Dialog() {
            }

            public static Action no() {
                return new Action(HIDE_DIALOG);
            }
        }
    }

    /**
     * Actions about bills (accounts) and the logged user.
     */
    public static final class Account {

        private Account() {
        }

        /**
         * Opens the bill. "temp_account" carries whether the bill is permanent; its presence also
         * tells a long press to edit the bill rather than a group.
         */
        public static Action billDetail(Bill bill) {
            return new Action(BILL_DETAIL)
                    .addToBundle(Cons.UI.BILL_ID, bill.getBillID())
                    .addToBundle(Cons.UI.TEMP_ACCOUNT, bill.isPermanent());
        }

        /**
         * Opens the new-bill screen for the section.
         */
        public static Action createBill(int sectionId) {
            return new Action(NEW_OR_EDIT_BILL).addToBundle(Cons.UI.SECTION_ID, sectionId);
        }

        public static Action logout() {
            return new Action(LOGOUT);
        }

        /**
         * Adds the price-list item to the open bill, with its price, special price and VAT.
         */
        public static Action setPrice(int itemId, double price, boolean specialPriceAllowed, double specialPrice,
                                      int vatId, double vat) {
            return new Action(ITEM)
                    .addToBundle(Cons.UI.ITEM_ID, itemId)
                    .addToBundle(Cons.UI.PRICE, price)
                    .addToBundle(Cons.UI.SPECIAL_PRICE_ALLOWED, specialPriceAllowed)
                    .addToBundle(Cons.UI.SPECIAL_PRICE, specialPrice)
                    .addToBundle(Cons.UI.VAT_ID, vatId)
                    .addToBundle(Cons.UI.VAT, vat)
                    .addToBundle(Cons.UI.IS_SPACE, false);
        }
    }

    /**
     * Actions of the pay, transfer and bill item screens.
     */
    public static final class BillAction {

        private BillAction() {
        }

        public static Action payButton(int billId) {
            return new Action(PAY).addToBundle(Cons.UI.BILL_ID, billId);
        }

        public static Action payCash(int billId, int virtualBillId) {
            return payAction(PAY_CASH, billId, virtualBillId);
        }

        public static Action payCard(int billId, int virtualBillId) {
            return payAction(PAY_CARD, billId, virtualBillId);
        }

        public static Action payTicket(int billId, int virtualBillId) {
            return payAction(PAY_TICKET, billId, virtualBillId);
        }

        /**
         * The confirm-payment screen only knows cash, card and meal tickets, so an invoice is paid
         * straight away.
         */
        public static Action payInvoice(int billId, int virtualBillId) {
            return finalPayFast(billId, virtualBillId, BillItem.PaymentMethod.FAKTURA.getCode());
        }

        private static Action payAction(int type, int billId, int virtualBillId) {
            return new Action(type)
                    .addToBundle(Cons.UI.BILL_ID, billId)
                    .addToBundle(Cons.UI.VIRTUAL_BILL_ID, virtualBillId);
        }

        /**
         * Settles the bill, or its split part when isPaidVirtual, by the method code.
         */
        public static Action finalPay(int billId, int virtualBillId, int payMethod, boolean isPaidVirtual) {
            return new Action(FINAL_PAY)
                    .addToBundle(Cons.UI.BILL_ID, billId)
                    .addToBundle(Cons.UI.VIRTUAL_BILL_ID, virtualBillId)
                    .addToBundle(Cons.UI.PAY_METHOD, payMethod)
                    .addToBundle(Cons.UI.IS_PAID_VIRTUAL, isPaidVirtual);
        }

        /**
         * Pays without the confirm screen; processAction asks the airport questions when needed
         * and then settles through finalPay.
         */
        public static Action finalPayFast(int billId, int virtualBillId, int payMethod) {
            return new Action(FINAL_PAY_FAST)
                    .addToBundle(Cons.UI.BILL_ID, billId)
                    .addToBundle(Cons.UI.VIRTUAL_BILL_ID, virtualBillId)
                    .addToBundle(Cons.UI.PAY_METHOD, payMethod);
        }

        public static Action splitBill(int billId) {
            return new Action(SPLIT_BILL).addToBundle(Cons.UI.BILL_ID, billId);
        }

        public static Action discount() {
            return new Action(DISCOUNT);
        }

        public static Action discountItem() {
            return new Action(DISCOUNT_ITEM);
        }

        public static Action discountButton() {
            return new Action(DISCOUNT_BUTTON);
        }

        /**
         * One of the preset discount buttons: its value in percent and its position.
         */
        public static Action discountButtonNumber(int value, int index) {
            return new Action(DISCOUNT_NUMBER)
                    .addToBundle(Cons.BillItem.DISCOUNT_VALUE, value)
                    .addToBundle(Cons.BillItem.DISCOUNT_INDEX, index);
        }

        public static Action insertVAT() {
            return new Action(INSERT_VAT);
        }

        public static Action EETResolver() {
            return new Action(EET);
        }

        public static Action helpCurrency() {
            return new Action(HELP_CURRENCY);
        }

        public static Action parkAccount() {
            return new Action(PARK);
        }

        public static Action transferBack() {
            return new Action(TRANSFER_BACK);
        }

        public static Action transferWholeBill() {
            return new Action(TRANSFER_WHOLE_BILL);
        }

        /**
         * Moves amount of the item to the other bill; the transfer screen finds the item by its
         * price-list item, half portions and discount.
         */
        public static Action transferBillItem(BillItem billItem, double amount) {
            return transferAction(TRANSFER_ITEM, billItem, amount);
        }

        public static Action transferBillItemBack(BillItem billItem, double amount) {
            return transferAction(TRANSFER_ITEM_BACK, billItem, amount);
        }

        private static Action transferAction(int type, BillItem billItem, double amount) {
            return new Action(type)
                    .addToBundle(Cons.BillItem.BILL_ITEM_ID, billItem.getBillItemID())
                    .addToBundle(Cons.UI.PRICE_LIST_ITEM_ID, billItem.getPriceListItemID())
                    .addToBundle(Cons.UI.AMOUNT, amount)
                    .addToBundle(Cons.BillItem.HALF_PRICE, billItem.getmHalfPriceNew().toString())
                    .addToBundle(Cons.BillItem.DISCOUNT, billItem.getDiscount().toString());
        }

        /**
         * The bill pressed while choosing where to transfer to.
         */
        public static Action billSelectedInTransferMode(int billId) {
            return new Action(BILL_SELECTED_IN_TRANSFER).addToBundle(Cons.UI.BILL_ID_TO_TRANSFER, billId);
        }

        /**
         * Confirms the amount typed on the bill item screen; amount is the largest one allowed.
         */
        public static Action confirmDelete(int billItemId, double amount) {
            return new Action(CONFIRM)
                    .addToBundle(Cons.BillItem.BILL_ITEM_ID, billItemId)
                    .addToBundle(Cons.UI.AMOUNT, amount);
        }

        /**
         * Opens the bill item screen to cancel part of the item.
         */
        public static Action cancelItem(int billItemId) {
            return new Action(BILL_ITEM_ACTIONS)
                    .addToBundle(Cons.BillItem.BILL_ITEM_ID, billItemId)
                    .addToBundle(Cons.BillItem.BILL_ITEM_ACTION_ADD, false);
        }

        /**
         * Opens the bill item screen to add more of the item.
         */
        public static Action addMultiple(int billItemId) {
            return new Action(BILL_ITEM_ACTIONS)
                    .addToBundle(Cons.BillItem.BILL_ITEM_ID, billItemId)
                    .addToBundle(Cons.BillItem.BILL_ITEM_ACTION_ADD, true);
        }
    }

    /**
     * Actions of the new-bill screen.
     */
    public static final class SectionAction {

        private SectionAction() {
        }

        /**
         * Makes the new bill permanent.
         */
        public static Action permanentBill() {
            return new Action(PERMANENT_BILL);
        }

        public static Action sectionPicked(int sectionId) {
            return new Action(SECTION_PICKED).addToBundle(Cons.UI.SECTION_ID, sectionId);
        }
    }
}
