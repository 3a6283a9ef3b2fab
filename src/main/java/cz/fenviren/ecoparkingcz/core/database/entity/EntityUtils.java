/*
 * Prints sample JSON for a Bill, a BillItem, a PriceListItem and a User, each filled with
 * placeholder values and serialized by a plain Gson instance.
 */
package cz.fenviren.ecoparkingcz.core.database.entity;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Util class for creating json of entity
 */
public class EntityUtils {

    public static void main(String[] args) {

        Gson gson = new Gson();
        Bill bill = new Bill();
        bill.setWorkShiftID(1);
        bill.setName("billname");
        bill.setConfirmedMoney(BigDecimal.ONE);
        bill.setSectionID(1);
        bill.setDateClosed(new Date());
        bill.setDateCreated(new Date());
        bill.setOldBillID(0);
        bill.setPermanent(true);

        // Gson leaves null fields out by default, so fields that were never set do not appear in
        // the printed JSON.
        System.out.println(gson.toJson(bill));

        BillItem billItem = new BillItem();
        billItem.setDiscount(BillItem.DEFAULT_DISCOUNT);
        billItem.setmHalfPriceNew(BigDecimal.ZERO);
        billItem.setCurrentVAT(BigDecimal.ONE);
        billItem.setAmount(BigDecimal.ZERO);
        billItem.setCurrentPrice(BigDecimal.ONE);
        billItem.setCancelled(false);
        billItem.setConfirmed(true);
        billItem.setIsSpace(true);

        System.out.println(gson.toJson(billItem));

        PriceListItem priceItem = new PriceListItem();
        priceItem.setSpecialPrice(BigDecimal.ZERO);
        priceItem.setNameOnBill("hovezi");
        priceItem.setEAN("blabla");
        priceItem.setActive(true);
        priceItem.setDeleted(false);
        priceItem.setDiscountable(true);
        priceItem.setPrice(BigDecimal.ZERO);
        priceItem.setNameOnScreen("shortname");
        priceItem.setPrint(true);

        System.out.println(gson.toJson(priceItem));

        // Only the name, encrypted password and permission are set, so any other object-typed
        // fields that stay null are missing from the output.
        User user = new User();

        user.setName("admin");
        user.setEncryptedPassword("123");
        user.setPermission(User.PERM_DISCOUNT_PAY);

        System.out.println(gson.toJson(user));


    }
}
