package cz.fenviren.ecoparkingcz.ui.activity.settings.storage;

import static cz.fenviren.ecoparkingcz.DeviceTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.ReceiptItem;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageGroup;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageItem;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsScreens;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.StorageLocalFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;

/**
 * A storage receipt (příjemka) of two items taken in the receipt screens raises their stock
 * and sets their last and average purchase prices; the receipt item dialog offers the price of
 * the mode chosen in the local storage screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StoragePrijemkaActivityTest {

    @Test
    public void receiptOfTwoItemsRaisesStockAndSetsPrices() throws Exception {
        StorageGroup bakery = StorageScreens.group("Pekárna");
        StorageItem flour = StorageScreens.item(bakery, "Mouka", "kg", "3");
        StorageItem sugar = StorageScreens.item(bakery, "Cukr", "kg", "0");
        // flour bought before at 8 and at 12 a kg
        received(flour, "8");
        received(flour, "12");
        flour.setLastPrice(new BigDecimal("12"));
        flour.setAvaragePrice(new BigDecimal("10"));
        AppStorage.StorageItemsHandler.createOrUpdate(flour);

        StorageLocalFragment menu = StorageScreens.openStorageMenu();
        SettingsScreens.click(menu, "storage_marze_last");
        assertFalse(PrefUtils.isAvaragePrice());
        SettingsScreens.click(menu, "storage_receipt");
        StoragePrijemkaActivity receipts = StorageScreens.started(menu.getActivity(), StoragePrijemkaActivity.class);
        StorageScreens.click(receipts, R.id.storage_prijemka_new);
        StorageScreens.press(StorageScreens.dialog(), DialogAction.NEGATIVE);
        StoragePrijemkaItemActivity items = StorageScreens.started(receipts, StoragePrijemkaItemActivity.class);

        MaterialDialog flourDialog = pick(items, "mouk");
        // the price of the chosen mode: the last one
        assertEquals("Mouka (" + BillingUtils.convert3(new BigDecimal("12"), false) + ")", flourDialog.getTitleView().getText().toString());
        fill(flourDialog, "2", "16");
        fill(pick(items, "cukr"), "5", "30");
        assertEquals(0, new BigDecimal("5").compareTo(StorageScreens.stock(flour)));
        assertEquals(0, new BigDecimal("5").compareTo(StorageScreens.stock(sugar)));

        items.onBackPressed();
        idleUntil("the prices were saved", () -> AppStorage.StorageItemsHandler.getById(sugar.getId()).getLastPrice().signum() > 0
                && AppStorage.StorageItemsHandler.getById(flour.getId()).getLastPrice().compareTo(new BigDecimal("16")) == 0);
        StorageItem flourNow = AppStorage.StorageItemsHandler.getById(flour.getId());
        // (8 + 12 + 2 * 16) / 4
        assertEquals(0, new BigDecimal("13").compareTo(flourNow.getAvaragePrice()));
        StorageItem sugarNow = AppStorage.StorageItemsHandler.getById(sugar.getId());
        assertEquals(0, new BigDecimal("30").compareTo(sugarNow.getLastPrice()));
        assertEquals(0, new BigDecimal("30").compareTo(sugarNow.getAvaragePrice()));
    }

    @Test
    public void receiptWithoutSupplierIsTakenAfterItsItems() {
        ActivityController<StoragePrijemkaActivity> receipts = Robolectric.buildActivity(StoragePrijemkaActivity.class).setup();
        StorageScreens.click(receipts.get(), R.id.storage_prijemka_new);
        StorageScreens.type(StorageScreens.dialog(), R.id.edit_receipt_invoice, "FV-7");
        StorageScreens.press(StorageScreens.dialog(), DialogAction.NEGATIVE);
        StorageScreens.started(receipts.get(), StoragePrijemkaItemActivity.class).onBackPressed();

        // back on the receipts, its dialog opens again and takes it, no supplier stored
        receipts.pause().resume();
        MaterialDialog again = StorageScreens.dialog();
        assertEquals("FV-7", StorageScreens.text(again, R.id.edit_receipt_invoice));
        StorageScreens.press(again, DialogAction.POSITIVE);
        assertEquals(-1, AppStorage.ReceiptHandler.getAll().get(0).getIdSupplier());
    }

    /** An item of 2 packs of 5 kg taken in a receipt and then deleted from it leaves the stock as it was. */
    @Test
    public void deletedItemOfPacksTakesAllItsPiecesOutOfStock() throws Exception {
        StorageItem flour = StorageScreens.item(StorageScreens.group("Pekárna"), "Mouka", "kg", "3");
        ActivityController<StoragePrijemkaActivity> receipts = Robolectric.buildActivity(StoragePrijemkaActivity.class).setup();
        StorageScreens.click(receipts.get(), R.id.storage_prijemka_new);
        StorageScreens.press(StorageScreens.dialog(), DialogAction.NEGATIVE);
        StoragePrijemkaItemActivity items = StorageScreens.started(receipts.get(), StoragePrijemkaItemActivity.class);
        MaterialDialog taken = pick(items, "mouk");
        StorageScreens.type(taken, R.id.edit_receipt_item_amount, "2");
        StorageScreens.type(taken, R.id.edit_receipt_item_amount_pack, "5");
        StorageScreens.type(taken, R.id.edit_receipt_item_price_vatless, "10");
        StorageScreens.press(taken, DialogAction.POSITIVE);
        assertEquals(0, new BigDecimal("13").compareTo(StorageScreens.stock(flour)));

        ListView list = items.findViewById(R.id.list_receipt_item);
        list.getOnItemClickListener().onItemClick(list, null, 0, 0);
        ShadowLooper.idleMainLooper();
        StorageScreens.press(StorageScreens.dialog(), DialogAction.NEUTRAL);
        assertEquals(0, new BigDecimal("3").compareTo(StorageScreens.stock(flour)));
    }

    /** A receipt with a transfer cost of 10 for 2 kg opened and left twice spreads the 5 a kg only once. */
    @Test
    public void transferCostIsSpreadOnceWhenReceiptIsLeftTwice() throws Exception {
        StorageItem flour = StorageScreens.item(StorageScreens.group("Pekárna"), "Mouka", "kg", "0");
        ActivityController<StoragePrijemkaActivity> receipts = Robolectric.buildActivity(StoragePrijemkaActivity.class).setup();
        StorageScreens.click(receipts.get(), R.id.storage_prijemka_new);
        StorageScreens.type(StorageScreens.dialog(), R.id.edit_receipt_price_tranfare, "10");
        StorageScreens.press(StorageScreens.dialog(), DialogAction.NEGATIVE);
        StoragePrijemkaItemActivity items = StorageScreens.started(receipts.get(), StoragePrijemkaItemActivity.class);
        fill(pick(items, "mouk"), "2", "16");
        items.onBackPressed();
        idleUntil("the prices were saved", () -> AppStorage.StorageItemsHandler.getById(flour.getId()).getLastPrice().signum() > 0);
        assertEquals(0, new BigDecimal("21").compareTo(AppStorage.StorageItemsHandler.getById(flour.getId()).getLastPrice()));
        BigDecimal piecePrice = AppStorage.ReceiptItemHandler.getByStorageItemId(flour.getId()).get(0).getPricePerPiece();

        // the same receipt's items opened again from its dialog and left
        StorageItem saved = AppStorage.StorageItemsHandler.getById(flour.getId());
        saved.setLastPrice(BigDecimal.ZERO);
        AppStorage.StorageItemsHandler.createOrUpdate(saved);
        receipts.pause().resume();
        StorageScreens.press(StorageScreens.dialog(), DialogAction.NEGATIVE);
        StorageScreens.started(receipts.get(), StoragePrijemkaItemActivity.class).onBackPressed();
        idleUntil("the prices were saved again", () -> AppStorage.StorageItemsHandler.getById(flour.getId()).getLastPrice().signum() > 0);
        assertEquals(0, piecePrice.compareTo(AppStorage.ReceiptItemHandler.getByStorageItemId(flour.getId()).get(0).getPricePerPiece()));
        StorageItem flourNow = AppStorage.StorageItemsHandler.getById(flour.getId());
        assertEquals(0, new BigDecimal("21").compareTo(flourNow.getLastPrice()));
        assertEquals(0, new BigDecimal("21").compareTo(flourNow.getAvaragePrice()));
    }

    /** One kg of item bought at the price in an earlier receipt. */
    private static void received(StorageItem item, String price) {
        ReceiptItem ri = new ReceiptItem();
        ri.setIdReceipt(99);
        ri.setIdItem(item.getId());
        ri.setAmount(BigDecimal.ONE);
        ri.setAmountPerPiece(BigDecimal.ONE);
        ri.setPricePerPiece(new BigDecimal(price));
        ri.setIdVat(item.getIdVat());
        ri.setDeleted(false);
        AppStorage.ReceiptItemHandler.createOrUpdate(ri);
    }

    /** Types into the item search and picks the first suggestion, which opens its dialog. */
    private static MaterialDialog pick(StoragePrijemkaItemActivity screen, String typed) throws Exception {
        AutoCompleteTextView search = screen.findViewById(R.id.search_storage_item);
        ((Filterable) search.getAdapter()).getFilter().filter(typed);
        idleUntil("suggested", () -> search.getAdapter().getCount() > 0);
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ShadowLooper.idleMainLooper();
        return StorageScreens.dialog();
    }

    /** Amount of packs of one kg at the price without VAT, confirmed. */
    private static void fill(MaterialDialog dialog, String amount, String priceWithoutVat) {
        StorageScreens.type(dialog, R.id.edit_receipt_item_amount, amount);
        StorageScreens.type(dialog, R.id.edit_receipt_item_amount_pack, "1");
        StorageScreens.type(dialog, R.id.edit_receipt_item_price_vatless, priceWithoutVat);
        StorageScreens.press(dialog, DialogAction.POSITIVE);
    }
}
