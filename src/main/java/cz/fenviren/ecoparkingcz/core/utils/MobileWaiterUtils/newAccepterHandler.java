package cz.fenviren.ecoparkingcz.core.utils.MobileWaiterUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.FireWaiter.ComunicationMessageEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.Stats;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.print.Printer;
import cz.fenviren.ecoparkingcz.core.print.PrinterType;
import cz.fenviren.ecoparkingcz.core.utils.MobileWaiterUtils.Entity.GeneralEnvelope;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.base.action.ActionFactory;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.BillFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.OrdersFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.SectionFragment;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Handles the messages of the mobile-waiter link. NewConnection hands every request it decrypted
 * to resolveIncoming and encrypts what comes back; newSender hands the peer's answer to a queued
 * message to resolveIncomingAnsware. A message is a GeneralEnvelope in JSON: idMessage, the
 * MessageType code, data (JSON of the app's own entities, by type) and idWaiter, the id the
 * handheld was given on the MWaiterPreferences screen. The answer is an envelope with the same
 * idMessage, messageType and idWaiter: data holds the result, errorMessage the reason of a refusal.
 * The _CASA kinds are the till's own messages (sent out through newSender), so a handheld cannot
 * send them in.
 */
public class newAccepterHandler {

    private static final String TAG = "ACCEPTER";

    /**
     * Like the MC client, only @Expose fields travel, so the entities go out with the columns
     * their authors meant for other devices.
     */
    private static final Gson GSON = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create();

    /**
     * Takes the decrypted request and returns the answer envelope as JSON; NewConnection encrypts
     * it. Never throws: a request that cannot be read or carried out is answered with an
     * errorMessage.
     */
    public static String resolveIncoming(String body) {
        GeneralEnvelope envelope;
        try {
            envelope = GSON.fromJson(body, GeneralEnvelope.class);
        } catch (Exception e) {
            envelope = null;
        }
        if (envelope == null) {
            // Nothing can be echoed from an unreadable request; -1 is no MessageType.
            GeneralEnvelope broken = new GeneralEnvelope();
            broken.setMessageType(-1);
            broken.setErrorMessage(App.getStr(R.string.mwaiter_error_broken_message));
            return GSON.toJson(broken);
        }

        App.log(TAG, "Incoming message " + envelope.getMessageType() + " from " + envelope.getIdWaiter());

        // Only the handhelds listed on the settings screen are served.
        if (!isKnownWaiter(envelope.getIdWaiter())) {
            return error(envelope, R.string.mwaiter_error_unknown_device);
        }

        try {
            switch (envelope.getMessageType()) {
                case MessageType.CONNECT:
                    return answer(envelope, null);
                case MessageType.LOGIN_USER:
                    return loginUser(envelope);
                case MessageType.LOG_TABLE_MW:
                    return logTable(envelope);
                case MessageType.BILL_SALE:
                    return billSale(envelope);
                case MessageType.BILLITEM_SALE:
                    return billItemSale(envelope);
                case MessageType.TRANSFARE:
                    return transfare(envelope);
                case MessageType.PAY:
                    return pay(envelope);
                case MessageType.PAY_SEPARATE:
                    return paySeparate(envelope);
                case MessageType.ADD_BILLITEMS:
                    return addBillItems(envelope);
                case MessageType.UPDATE_TABLES:
                    return answer(envelope, GSON.toJson(openBills()));
                case MessageType.UPDATE_BILLITEMS:
                    return updateBillItems(envelope);
                case MessageType.DELETE:
                    return delete(envelope);
                case MessageType.IMPORT:
                    return importData(envelope);
                case MessageType.ADD_TABLE:
                    return addTable(envelope);
                case MessageType.MARSE:
                    return marse(envelope);
                case MessageType.USER_UPDATE:
                    return userUpdate(envelope);
                case MessageType.LOG_TABLE_CASA:
                case MessageType.BILL_SALE_CASA:
                case MessageType.BILLITEM_SALE_CASA:
                case MessageType.TRANSFARE_CASA:
                case MessageType.PAY_CASA:
                case MessageType.PAY_SEPARATE_CASA:
                case MessageType.ADD_BILLITEMS_CASA:
                    return error(envelope, R.string.mwaiter_error_casa_message);
                default:
                    return error(envelope, R.string.mwaiter_error_unknown_type);
            }
        } catch (BrokenMessageException e) {
            return error(envelope, R.string.mwaiter_error_broken_message);
        } catch (Exception e) {
            App.log(e);
            return error(envelope, R.string.something_went_wrong);
        }
    }

    /**
     * The peer answered a message from the queue: the queued row with the same idMessage is
     * delivered, so it is deleted and newSender goes on with the next one. A refusal is only
     * logged, as sending the same message again would be refused again.
     */
    public static void resolveIncomingAnsware(GeneralEnvelope envelope) {
        if (envelope.getErrorMessage() != null) {
            App.log(TAG, "Message " + envelope.getIdMessage() + " refused: " + envelope.getErrorMessage());
        }
        if (envelope.getIdMessage() == null) {
            return;
        }
        List<ComunicationMessageEntity> queue = AppStorage.FireWaiterHandler.getAll();
        if (queue == null) {
            return;
        }
        for (ComunicationMessageEntity message : queue) {
            GeneralEnvelope sent;
            try {
                sent = GSON.fromJson(message.getData(), GeneralEnvelope.class);
            } catch (Exception e) {
                continue;
            }
            if (sent != null && envelope.getIdMessage().equals(sent.getIdMessage())) {
                AppStorage.FireWaiterHandler.delete(message.getId());
            }
        }
    }

    /**
     * The stored list is comma separated, e.g. "0472,1234". The ids are compared as numbers, as
     * the envelope carries an int and so loses the leading zero. "-1" is what is stored before the
     * settings screen made the first id, so no negative id counts.
     */
    private static boolean isKnownWaiter(int idWaiter) {
        if (idWaiter < 0) {
            return false;
        }
        for (String id : PrefUtils.getMWaiterId().split(",")) {
            try {
                if (Integer.parseInt(id.trim()) == idWaiter) {
                    return true;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return false;
    }

    /**
     * data: the password (or the card access code) the waiter typed, as plain text.
     * Answers the user as UserLoginResponse of the MC protocol names it (mID, mValid) with the name
     * and the handheld's own look of that user.
     */
    private static String loginUser(GeneralEnvelope envelope) throws BrokenMessageException {
        String password = envelope.getData();
        if (password == null || password.isEmpty()) {
            throw new BrokenMessageException();
        }
        User user = AppCache.UserHandler.verifyPassword(password);
        if (user == null) {
            user = AppCache.UserHandler.verifyAccessCode(password);
        }
        if (user == null) {
            return error(envelope, R.string.wrong_password);
        }
        PrefUtils.setFirewaiterUser(user.getId());
        return answer(envelope, userAnswer(user));
    }

    /**
     * data: a User with id, mWaiterTheme and mWaiterStyle. Only these two settings of the
     * handheld are taken; the rest of the user stays as the till keeps it.
     */
    private static String userUpdate(GeneralEnvelope envelope) throws BrokenMessageException {
        User sent = parse(envelope, User.class);
        User user = AppCache.UserHandler.getUser(sent.getId());
        if (user == null) {
            return error(envelope, R.string.mwaiter_error_user_not_found);
        }
        user.setmWaiterTheme(sent.getmWaiterTheme());
        user.setmWaiterStyle(sent.getmWaiterStyle());
        AppCache.UserHandler.update(user);
        return answer(envelope, userAnswer(user));
    }

    private static String userAnswer(User user) {
        JsonObject result = new JsonObject();
        result.addProperty("mID", user.getId());
        result.addProperty("mValid", true);
        result.addProperty("name", user.getName());
        result.addProperty("mWaiterTheme", user.getmWaiterTheme());
        result.addProperty("mWaiterStyle", user.getmWaiterStyle());
        return result.toString();
    }

    /**
     * data: a Bill with mBillID and mLocked. A table the handheld holds is locked, so the till
     * refuses to add to it or pay it (R.string.bill_is_locked) until the handheld lets it go.
     * Answers the bill.
     */
    private static String logTable(GeneralEnvelope envelope) throws BrokenMessageException {
        Bill sent = parse(envelope, Bill.class);
        Bill bill = getOpenBill(sent.getBillID());
        if (bill == null) {
            return error(envelope, R.string.mwaiter_error_bill_not_found);
        }
        AppCache.BillHandler.updateBillLock(bill.getBillID(), sent.isLocked());
        redraw(bill.getBillID());
        return answer(envelope, GSON.toJson(AppStorage.BillHandler.getBill(bill.getBillID())));
    }

    /**
     * data: BillItems with mBillID and mDiscount. As the discount button of the till, the discount
     * goes to every unpaid item of the bill whose price-list item allows discounts. Answers the
     * active items of the bills.
     */
    private static String billSale(GeneralEnvelope envelope) throws BrokenMessageException {
        List<BillItem> sent = parseItems(envelope);
        Set<Integer> bills = new LinkedHashSet<>();
        for (BillItem item : sent) {
            if (item.getDiscount() == null) {
                throw new BrokenMessageException();
            }
            if (getOpenBill(item.getBillID()) == null) {
                return error(envelope, R.string.mwaiter_error_bill_not_found);
            }
        }
        for (BillItem item : sent) {
            for (BillItem stored : AppCache.BillItemHandler.allNotPaidItemsByBill(item.getBillID())) {
                if (stored.getPriceListItem() != null && stored.getPriceListItem().isDiscountable()) {
                    stored.setDiscount(item.getDiscount());
                    AppCache.BillItemHandler.updateSyn(stored);
                }
            }
            bills.add(item.getBillID());
        }
        return answerItems(envelope, bills);
    }

    /**
     * data: BillItems with mBillItemID and mDiscount; an item whose price-list item allows no
     * discount keeps its own. Answers the active items of their bills.
     */
    private static String billItemSale(GeneralEnvelope envelope) throws BrokenMessageException {
        List<BillItem> sent = parseItems(envelope);
        List<BillItem> stored = storedItems(sent);
        if (stored == null) {
            return error(envelope, R.string.mwaiter_error_item_not_found);
        }
        Set<Integer> bills = new LinkedHashSet<>();
        for (int i = 0; i < sent.size(); i++) {
            if (sent.get(i).getDiscount() == null) {
                throw new BrokenMessageException();
            }
        }
        for (int i = 0; i < sent.size(); i++) {
            BillItem item = stored.get(i);
            if (item.getPriceListItem() != null && item.getPriceListItem().isDiscountable()) {
                item.setDiscount(sent.get(i).getDiscount());
                AppCache.BillItemHandler.updateSyn(item);
            }
            bills.add(item.getBillID());
        }
        return answerItems(envelope, bills);
    }

    /**
     * data: BillItems with mBillItemID, mAmount (what to move; none moves the whole item) and
     * mBillID, the bill to move to. As on the transfer screen of the till, a copy with the moved
     * amount is created on the target and the source is reduced, and deleted once nothing is left.
     * Answers the active items of the source and target bills.
     */
    private static String transfare(GeneralEnvelope envelope) throws BrokenMessageException {
        List<BillItem> sent = parseItems(envelope);
        List<BillItem> stored = storedItems(sent);
        if (stored == null) {
            return error(envelope, R.string.mwaiter_error_item_not_found);
        }
        for (int i = 0; i < sent.size(); i++) {
            if (getOpenBill(sent.get(i).getBillID()) == null) {
                return error(envelope, R.string.mwaiter_error_bill_not_found);
            }
            if (sent.get(i).getBillID() == stored.get(i).getBillID()) {
                return error(envelope, R.string.error_cannot_transfer_to_same_bill);
            }
        }
        Set<Integer> bills = new LinkedHashSet<>();
        for (int i = 0; i < sent.size(); i++) {
            BillItem source = stored.get(i);
            BigDecimal amount = amountOf(sent.get(i), source);

            BillItem moved = BillItem.cloneBill(source);
            moved.setAmount(amount);
            moved.setBillID(sent.get(i).getBillID());
            AppCache.BillItemHandler.create(moved);

            source.setAmount(source.getAmount().subtract(amount));
            AppCache.BillItemHandler.updateSynMWaiter(source);

            bills.add(source.getBillID());
            bills.add(moved.getBillID());
        }
        return answerItems(envelope, bills);
    }

    /**
     * data: a list with a BillItem of mBillID and mPaymentMethod (none is cash). The whole bill is
     * paid as by the pay buttons of the till: transaction, statistics, receipt. Answers the paid
     * bill.
     */
    private static String pay(GeneralEnvelope envelope) throws BrokenMessageException {
        List<BillItem> sent = parseItems(envelope);
        Bill bill = getOpenBill(sent.get(0).getBillID());
        if (bill == null) {
            return error(envelope, R.string.mwaiter_error_bill_not_found);
        }
        if (AppCache.BillItemHandler.allNotPaidItemsByBill(bill.getBillID()).isEmpty()) {
            return error(envelope, R.string.mwaiter_error_nothing_to_pay);
        }
        BillingUtils.pay(ActionFactory.BillAction.finalPay(bill.getBillID(), -1,
                paymentMethodOf(sent.get(0)).getCode(), false),
                PexesoActivity.getRunningInstance(), bill.getBillID());
        redraw(bill.getBillID());
        return answer(envelope, GSON.toJson(AppStorage.BillHandler.getBill(bill.getBillID())));
    }

    /**
     * data: BillItems of one bill with mBillItemID, mAmount (none pays the whole item) and
     * mPaymentMethod of the first one. As the split payment of the till, the chosen amounts are
     * put on a "virtual" bill and paid against the table, which keeps the rest. Answers the table.
     */
    private static String paySeparate(GeneralEnvelope envelope) throws BrokenMessageException {
        List<BillItem> sent = parseItems(envelope);
        List<BillItem> stored = storedItems(sent);
        if (stored == null) {
            return error(envelope, R.string.mwaiter_error_item_not_found);
        }
        int billId = stored.get(0).getBillID();
        for (BillItem item : stored) {
            if (item.getBillID() != billId) {
                throw new BrokenMessageException();
            }
        }
        Bill bill = getOpenBill(billId);
        if (bill == null) {
            return error(envelope, R.string.mwaiter_error_bill_not_found);
        }

        Bill virtualBill = AppStorage.BillHandler.createOrUpdate(new Bill.Builder()
                .permanent(false)
                .name("virtual")
                .build());
        AppCache.BillHandler.add(virtualBill);
        List<BillItem> copies = new ArrayList<>();
        for (int i = 0; i < sent.size(); i++) {
            BillItem copy = BillItem.cloneBill(stored.get(i));
            copy.setAmount(amountOf(sent.get(i), stored.get(i)));
            copy.setBillID(virtualBill.getBillID());
            copies.add(AppCache.BillItemHandler.create(copy));
        }

        BillingUtils.pay(ActionFactory.BillAction.finalPay(billId, virtualBill.getBillID(),
                paymentMethodOf(sent.get(0)).getCode(), true),
                PexesoActivity.getRunningInstance(), billId);
        // The paid amounts are now on the table's items; the copies go, as when the till leaves
        // the split view.
        for (BillItem copy : copies) {
            AppCache.BillItemHandler.delete(copy);
        }
        redraw(billId);
        return answer(envelope, GSON.toJson(AppStorage.BillHandler.getBill(billId)));
    }

    /**
     * data: new BillItems with mBillID, mPriceListItemID, mAmount (none is one) and optionally
     * mNote, mHalfPriceNew, mPriceOnDemand, mIsSpace and mUserID (the waiter from LOGIN_USER).
     * Price and VAT are taken from the price list now, as when the till adds an item; the items
     * are ordered, so they are confirmed, booked in the storage and their order tickets printed.
     * Answers the active items of the bills.
     */
    private static String addBillItems(GeneralEnvelope envelope) throws BrokenMessageException {
        List<BillItem> sent = parseItems(envelope);
        for (BillItem item : sent) {
            if (getOpenBill(item.getBillID()) == null) {
                return error(envelope, R.string.mwaiter_error_bill_not_found);
            }
            if (!item.isSpace() && AppCache.PriceListItemHandler.getItem(item.getPriceListItemID()) == null) {
                return error(envelope, R.string.mwaiter_error_item_not_found);
            }
        }

        String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
        List<BillItem> created = new ArrayList<>();
        Set<Integer> bills = new LinkedHashSet<>();
        for (BillItem item : sent) {
            BillItem billItem = new BillItem.Builder()
                    .billID(item.getBillID())
                    .itemID(item.getPriceListItemID())
                    .userID(item.getUserID() > 0 ? item.getUserID() : PrefUtils.getLoggedUserId())
                    .discount(BillItem.DEFAULT_DISCOUNT)
                    .normalized(true)
                    .build();
            if (item.isSpace()) {
                // Space rows split the courses on the order ticket; they carry no price or VAT.
                billItem.setIsSpace(true);
                billItem.setAmount(BigDecimal.ONE);
            } else {
                PriceListItem priceListItem = AppCache.PriceListItemHandler.getItem(item.getPriceListItemID());
                VAT vat = AppStorage.VATHandler.getVAT(priceListItem.getVatID());
                billItem.setCurrentPrice(priceListItem.getPrice());
                billItem.setCurrentVAT(vat == null ? BigDecimal.ZERO : vat.getVat());
                billItem.setAmount(item.getAmount() == null ? BigDecimal.ONE : item.getAmount());
                billItem.setmHalfPriceNew(item.getmHalfPriceNew());
                if (priceListItem.isPriceOnDemand()) {
                    billItem.setPriceOnDemand(item.getPriceOnDemand());
                }
                billItem.setNote(item.getNote() == null ? "" : item.getNote());
                billItem.setmTime(time);
            }
            AppCache.BillItemHandler.create(billItem);
            if (!billItem.isSpace()) {
                OrdersFragment.handleStorage(billItem, false, billItem.getAmount());
            }
            created.add(billItem);
            bills.add(billItem.getBillID());
        }

        // Same rule as confirming on the till: tickets only when order printing is on and goes to
        // its own printer.
        if (PrefUtils.printingOrders() && PrefUtils.getPrinterTypeOrders() != PrinterType.MAIN_CASH_MACHINE
                && !PrefUtils.getItemsReturnActive()) {
            BillingUtils.separateItemsFW(created);
        }
        // As on confirming, space rows live only until the tickets are made.
        for (BillItem billItem : created) {
            if (billItem.isSpace()) {
                AppCache.BillItemHandler.delete(billItem);
            }
        }
        return answerItems(envelope, bills);
    }

    /**
     * data: BillItems with mBillID and, for a changed item, mBillItemID with its new mAmount and
     * optionally mNote, mHalfPriceNew and mPriceOnDemand; an amount of zero or less removes the
     * item. An element with mBillID alone only asks for the bill. Answers the active items of the
     * bills.
     */
    private static String updateBillItems(GeneralEnvelope envelope) throws BrokenMessageException {
        List<BillItem> sent = parseItems(envelope);
        List<BillItem> changed = new ArrayList<>();
        List<BillItem> stored = new ArrayList<>();
        Set<Integer> bills = new LinkedHashSet<>();
        for (BillItem item : sent) {
            if (item.getBillItemID() > 0) {
                BillItem storedItem = AppStorage.BillItemHandler.getItem(item.getBillItemID());
                if (storedItem == null || storedItem.isPaid() || storedItem.isCancelled()) {
                    return error(envelope, R.string.mwaiter_error_item_not_found);
                }
                if (item.getAmount() == null) {
                    throw new BrokenMessageException();
                }
                changed.add(item);
                stored.add(storedItem);
                bills.add(storedItem.getBillID());
            } else {
                if (getOpenBill(item.getBillID()) == null) {
                    return error(envelope, R.string.mwaiter_error_bill_not_found);
                }
                bills.add(item.getBillID());
            }
        }
        for (int i = 0; i < changed.size(); i++) {
            BillItem item = stored.get(i);
            item.setAmount(changed.get(i).getAmount());
            if (changed.get(i).getNote() != null) {
                item.setNote(changed.get(i).getNote());
            }
            if (changed.get(i).getmHalfPriceNew() != null) {
                item.setmHalfPriceNew(changed.get(i).getmHalfPriceNew());
            }
            if (changed.get(i).getPriceOnDemand() != null) {
                item.setPriceOnDemand(changed.get(i).getPriceOnDemand());
            }
            AppCache.BillItemHandler.updateSynMWaiter(item);
        }
        return answerItems(envelope, bills);
    }

    /**
     * data: BillItems with mBillItemID and mAmount (what to cancel; none cancels the whole item).
     * As the storno on the till: the item is reduced, a cancelled item with a "Storno" statistics
     * row records the amount, the storno ticket is printed and the stock returned. Answers the
     * active items of the bills.
     */
    private static String delete(GeneralEnvelope envelope) throws BrokenMessageException {
        List<BillItem> sent = parseItems(envelope);
        List<BillItem> stored = storedItems(sent);
        if (stored == null) {
            return error(envelope, R.string.mwaiter_error_item_not_found);
        }
        Set<Integer> bills = new LinkedHashSet<>();
        for (int i = 0; i < sent.size(); i++) {
            BillItem item = stored.get(i);
            BigDecimal amount = amountOf(sent.get(i), item);

            item.setAmount(item.getAmount().subtract(amount));
            AppCache.BillItemHandler.updateSynMWaiter(item);
            bills.add(item.getBillID());
            // An item not confirmed yet was never ordered, so it is only reduced.
            if (!item.isConfirmed() || item.isSpace()) {
                continue;
            }

            Stats stats = new Stats();
            stats.setBillId(item.getBillID());
            stats.setTime(new Date());
            stats.setPayment("Storno");
            if (AppStorage.WorkShiftHandler.getLast() != null) {
                stats.setWorkShiftId(AppStorage.WorkShiftHandler.getLast().getId());
            }
            stats.setAppType(PrefUtils.getAppType().toString());
            stats.setIdUser(PrefUtils.getLoggedUserId());
            Stats createdStat = AppStorage.StatsHandler.createStat(stats);

            BillItem cancelled = new BillItem.Builder()
                    .cancelled(true)
                    .userID(item.getUserID())
                    .discount(item.getDiscount())
                    .billID(item.getBillID())
                    .halfServingPriceNew(item.getmHalfPriceNew())
                    .amount(amount)
                    .priceOnDemand(item.getPriceOnDemand())
                    .itemID(item.getItemID()).build();
            if (createdStat != null) {
                cancelled.setIdStats(createdStat.getId());
            }
            if (!item.isSpace()) {
                cancelled.setCurrentPrice(cancelled.getPriceListItem().getPrice());
                VAT vat = AppStorage.VATHandler.getVAT(cancelled.getPriceListItem().getVatID());
                cancelled.setCurrentVAT(vat == null ? BigDecimal.ZERO : vat.getVat());
            }
            AppCache.BillItemHandler.create(cancelled);
            if (PrefUtils.printingOrders()) {
                Printer.printCancel(cancelled);
            }
            OrdersFragment.handleStorage(item, true, amount);
        }
        for (Integer billId : bills) {
            Bill bill = AppCache.BillHandler.getBill(billId);
            if (bill != null) {
                bill.updateConfirmedMoney();
            }
        }
        return answerItems(envelope, bills);
    }

    /**
     * Everything a handheld needs to take orders, under the names of the MC answers: price list
     * items, groups, sections, VAT rates and the open tables.
     */
    private static String importData(GeneralEnvelope envelope) {
        JsonObject result = new JsonObject();
        result.add("mPriceListItems", GSON.toJsonTree(AppStorage.PriceListItemHandler.getAllTypeOf()));
        result.add("mGroups", GSON.toJsonTree(AppStorage.GroupHandler.getAllGroups()));
        result.add("mSections", GSON.toJsonTree(AppCache.SectionHandler.getAll()));
        result.add("mVats", GSON.toJsonTree(AppStorage.VATHandler.getAll()));
        result.add("mBills", GSON.toJsonTree(openBills()));
        return answer(envelope, result.toString());
    }

    /**
     * data: a Bill with mSectionID and mName. The table is opened as on the till, with its button
     * in the section. Answers the new bill.
     */
    private static String addTable(GeneralEnvelope envelope) throws BrokenMessageException {
        Bill sent = parse(envelope, Bill.class);
        if (sent.getName() == null || sent.getName().isEmpty()) {
            throw new BrokenMessageException();
        }
        if (AppStorage.SectionHandler.getSection(sent.getSectionID()) == null) {
            return error(envelope, R.string.mwaiter_error_section_not_found);
        }
        Bill bill = BillFragment.addNewBillButtonStatNewFW(sent.getSectionID(), sent.getName());
        return answer(envelope, GSON.toJson(bill));
    }

    /**
     * data: a Bill with mBillID. Prints the slip that calls the next course of the table on the
     * order printer. Answers the bill.
     */
    private static String marse(GeneralEnvelope envelope) throws BrokenMessageException {
        Bill sent = parse(envelope, Bill.class);
        Bill bill = getOpenBill(sent.getBillID());
        if (bill == null) {
            return error(envelope, R.string.mwaiter_error_bill_not_found);
        }
        Printer.margin(bill.getBillID());
        return answer(envelope, GSON.toJson(bill));
    }

    /**
     * Open bills of all sections, without the "virtual" ones of split payments.
     */
    private static List<Bill> openBills() {
        List<Bill> bills = new ArrayList<>();
        List<Bill> active = AppStorage.BillHandler.getAllActive();
        if (active != null) {
            for (Bill bill : active) {
                if (!"virtual".equals(bill.getName())) {
                    bills.add(bill);
                }
            }
        }
        return bills;
    }

    /**
     * Null when the bill does not exist or is already closed.
     */
    private static Bill getOpenBill(int billId) {
        Bill bill = AppStorage.BillHandler.getBill(billId);
        if (bill == null || bill.getDateClosed() == null
                || bill.getDateClosed().getTime() != Bill.DEFAULT_CLOSE_TIME.getTime()) {
            return null;
        }
        return bill;
    }

    /**
     * The stored items named by the mBillItemID of each sent item, in the same order; null when one
     * of them is missing, paid or cancelled.
     */
    private static List<BillItem> storedItems(List<BillItem> sent) {
        List<BillItem> stored = new ArrayList<>();
        for (BillItem item : sent) {
            BillItem storedItem = AppStorage.BillItemHandler.getItem(item.getBillItemID());
            if (storedItem == null || storedItem.isPaid() || storedItem.isCancelled()) {
                return null;
            }
            stored.add(storedItem);
        }
        return stored;
    }

    /**
     * The sent amount, at most the stored one; no amount (or zero or less) means all of it.
     */
    private static BigDecimal amountOf(BillItem sent, BillItem stored) {
        BigDecimal amount = sent.getAmount();
        if (amount == null || amount.compareTo(BigDecimal.ZERO) <= 0 || amount.compareTo(stored.getAmount()) > 0) {
            return stored.getAmount();
        }
        return amount;
    }

    /**
     * ALL is no way of paying, so it counts as cash, as does none.
     */
    private static BillItem.PaymentMethod paymentMethodOf(BillItem sent) {
        if (sent.getPaymentMethod() == null) {
            return BillItem.PaymentMethod.CASH;
        }
        return BillItem.PaymentMethod.recognize(sent.getPaymentMethod().getCode());
    }

    /**
     * Redraws the table's button on the till, on its UI thread.
     */
    private static void redraw(final int billId) {
        PexesoActivity activity = PexesoActivity.getRunningInstance();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SectionFragment.redrawNew(billId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static String answerItems(GeneralEnvelope envelope, Set<Integer> bills) {
        List<BillItem> items = new ArrayList<>();
        for (Integer billId : bills) {
            items.addAll(AppStorage.BillItemHandler.allItemsByBillActive(billId));
            redraw(billId);
        }
        return answer(envelope, GSON.toJson(items));
    }

    private static <T> T parse(GeneralEnvelope envelope, Class<T> type) throws BrokenMessageException {
        try {
            T result = GSON.fromJson(envelope.getData(), type);
            if (result != null) {
                return result;
            }
        } catch (Exception ignored) {
        }
        throw new BrokenMessageException();
    }

    private static List<BillItem> parseItems(GeneralEnvelope envelope) throws BrokenMessageException {
        try {
            List<BillItem> items = GSON.fromJson(envelope.getData(), new TypeToken<List<BillItem>>() {
            }.getType());
            if (items != null && !items.isEmpty() && !items.contains(null)) {
                return items;
            }
        } catch (Exception ignored) {
        }
        throw new BrokenMessageException();
    }

    private static String answer(GeneralEnvelope request, String data) {
        GeneralEnvelope answer = new GeneralEnvelope();
        answer.setIdMessage(request.getIdMessage());
        answer.setMessageType(request.getMessageType());
        answer.setIdWaiter(request.getIdWaiter());
        answer.setData(data);
        return GSON.toJson(answer);
    }

    private static String error(GeneralEnvelope request, int message) {
        GeneralEnvelope answer = new GeneralEnvelope();
        answer.setIdMessage(request.getIdMessage());
        answer.setMessageType(request.getMessageType());
        answer.setIdWaiter(request.getIdWaiter());
        answer.setErrorMessage(App.getStr(message));
        return GSON.toJson(answer);
    }

    /**
     * The data of a message is missing or does not fit its type.
     */
    private static class BrokenMessageException extends Exception {
    }
}
