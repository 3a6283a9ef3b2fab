package cz.fenviren.ecoparkingcz.core.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sunmi.impl.V1Printer;

import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.CalculatorFlow;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * A bill paid through BillingUtils is printed by Printer on the bill printer (here the built-in
 * Sunmi printer, whose stand-in records the text): header, items, total, payment method, the VAT
 * lines of each rate, footer, and the EET codes (BKP, and PKP when offline) when EET is used.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void shop() {
        AppStorage.reset();
        AppCache.clearCache();
        V1Printer.SENT.clear();
        User user = User.UserBuilder.newBuilder().withName("Anna").withPassword("x").withEmail("").withRole(User.UserRole.CMS).build();
        AppStorage.UserHandler.createOrUpdate(user);
        PrefUtils.setLoggedUser(user);
        AppStorage.WorkShiftHandler.startShift();
        PrefUtils.setPrinterTypeBills(PrinterType.CITAQV1);
        PrefUtils.setPrintingBills(true);
        PrefUtils.setVatPayer(true);
        PrefUtils.setBillHeader("Parking Lot 7");
        PrefUtils.setBillFooter("Thank you");
    }

    @Test
    public void paidBillIsPrintedWithItemsTotalsVatAndEetCodes() throws Exception {
        VAT vat21 = vat("21");
        VAT vat15 = vat("15");
        Group group = AppStorage.GroupHandler.createOrUpdate(new Group("Parking", -1));
        PriceListItem hour = priceListItem(group, "Hour", 40, vat21);
        PriceListItem washing = priceListItem(group, "Washing", 100, vat15);
        // EET with the seller's certificate, while the device is offline
        File certificate = certificate();
        PrefUtils.setEetWay(certificate.getAbsolutePath());
        PrefUtils.setEetPassword("eet-pass");
        PrefUtils.setDic("CZ1212121218");
        PrefUtils.setEetUse(true);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        Bill bill = AppStorage.BillHandler.createOrUpdate(new Bill.Builder().name("Lot A").sectionID(1).build());
        AppCache.BillItemHandler.create(item(bill, hour, "2", "21"));
        AppCache.BillItemHandler.create(item(bill, washing, "1", "15"));
        BillingUtils.payFromDJ(bill, BillItem.PaymentMethod.CASH);

        String text = CalculatorFlow.awaitPrinted("Thank you");
        assertTrue(text, text.contains("Parking Lot 7"));
        assertTrue(text, text.contains("Hour"));
        assertTrue(text, text.contains("Washing"));
        assertTrue(text, text.contains("180"));
        assertTrue(text, text.contains(Printer.diacriticless(PrinterUtils.resolvePaymentMethod(BillItem.PaymentMethod.CASH))));
        // VAT of 80 at 21 % and of 100 at 15 %
        assertTrue(text, text.contains("13,89") || text.contains("13.89"));
        assertTrue(text, text.contains("13,04") || text.contains("13.04"));
        // a code wider than the paper goes on over the next line
        String joined = text.replace("\n", "");
        assertTrue(text, Pattern.compile("BKP= [0-9A-F]{8}-[0-9A-F]{8}-[0-9A-F]{8}-[0-9A-F]{8}-[0-9A-F]{8}").matcher(joined).find());
        assertTrue(text, Pattern.compile("PKP= [A-Za-z0-9+/=]{300,}").matcher(joined).find());
        // the printed bill is kept for a reprint
        assertEquals(1, AppStorage.get().getBillPrintedDao().countOf());
    }

    @Test
    public void itemNameAsWideAsThePaperTakesOneLine() throws Exception {
        VAT vat21 = vat("21");
        Group group = AppStorage.GroupHandler.createOrUpdate(new Group("Parking", -1));
        // 31 characters and the space after the name fill the 32 of the paper
        PriceListItem pass = priceListItem(group, "Weekly pass for gate B and cars", 40, vat21);
        Bill bill = AppStorage.BillHandler.createOrUpdate(new Bill.Builder().name("Lot A").sectionID(1).build());
        AppCache.BillItemHandler.create(item(bill, pass, "1", "21"));
        BillingUtils.payFromDJ(bill, BillItem.PaymentMethod.CASH);

        String text = CalculatorFlow.awaitPrinted("Thank you");
        assertTrue(text, text.contains("Weekly pass for gate B and cars"));
        assertFalse("no blank line of spaces after the name: " + text, text.contains(" ".repeat(32)));
    }

    private static VAT vat(String rate) {
        VAT vat = new VAT();
        vat.setName(rate + " %");
        vat.setVat(new BigDecimal(rate));
        AppStorage.VATHandler.createOrUpdate(vat);
        return vat;
    }

    private static PriceListItem priceListItem(Group group, String name, double price, VAT vat) {
        PriceListItem item = new PriceListItem(group.getGroupID(), vat.getId(), name, price, false, 0, "", "");
        item.setVat(vat.getVat().doubleValue());
        return AppStorage.PriceListItemHandler.createOrUpdate(item);
    }

    private static BillItem item(Bill bill, PriceListItem priceListItem, String amount, String vat) {
        return new BillItem.Builder().billID(bill.getBillID()).itemID(priceListItem.getId()).amount(new BigDecimal(amount))
                .currentPrice(priceListItem.getPrice()).currentVat(new BigDecimal(vat)).discount(BigDecimal.ZERO).build();
    }

    /** A PKCS#12 file with a key and its certificate, as the seller's EET certificate is. */
    private File certificate() throws Exception {
        File file = new File(folder.getRoot(), "eet.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "eet", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=CZ1212121218", "-storetype", "PKCS12", "-keystore", file.getAbsolutePath(),
                "-storepass", "eet-pass", "-keypass", "eet-pass").redirectErrorStream(true).start();
        assertEquals(0, keytool.waitFor());
        return file;
    }
}
