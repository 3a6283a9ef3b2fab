package cz.fenviren.ecoparkingcz.core.utils.api;

import cz.fenviren.ecoparkingcz.core.client.mc.response.http.BillItemsResponse;
import cz.fenviren.ecoparkingcz.core.client.mc.response.http.BillsResponse;
import cz.fenviren.ecoparkingcz.core.client.mc.response.http.GroupsResponse;
import cz.fenviren.ecoparkingcz.core.client.mc.response.http.PriceListResponse;
import cz.fenviren.ecoparkingcz.core.client.mc.response.http.SectionsResponse;
import cz.fenviren.ecoparkingcz.core.client.mc.response.http.UsersResponse;
import cz.fenviren.ecoparkingcz.core.client.mc.response.http.VatsResponse;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Section;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.math.BigDecimal;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class that provides these conversions to/from API:
 *
 *  - from MC API to external storage and client
 *      - {@link #convertFrom(UsersResponse)} to {@link User} list
 *      - {@link #convertFrom(SectionsResponse)} to {@link Section} list
 *      - {@link #convertFrom(BillsResponse)} to {@link Bill} lists mapped by section ID
 *      - {@link #convertFrom(GroupsResponse)} to {@link Group} list
 *      - {@link #convertFrom(PriceListResponse)} to {@link PriceListItem} list
 *      - {@link #convertFrom(VatsResponse)} to {@link VAT} list
 *
 *  - from external storage and client to MC API
 *      - {@link #convertTo(Bill)} to {@link Bill}
 *
 */
public class Converter {

    /**
     * Converts users API response to external storage data entities.
     *
     * @param usersResponse the show users response
     * @return the user list
     */
    public static List<User> convertFrom(UsersResponse usersResponse) {
        if (usersResponse == null) {
            return null;
        }

        for (User user : usersResponse.getUsers()) {
            user.setPermission(User.PERM_EDIT_UI, true);
            user.setId(AppStorage.getAppId(user.getId()));
        }
        return usersResponse.getUsers();
    }

    /**
     * Converts sections API response to external storage data entities.
     *
     * @param sectionsResponse the show sections response
     * @return the section list
     */
    public static List<Section> convertFrom(SectionsResponse sectionsResponse) {
        if (sectionsResponse == null) {
            return null;
        }
        for (Section section : sectionsResponse.getSections()) {
            section.setId(AppStorage.getAppId(section.getId()));
        }
        return sectionsResponse.getSections();
    }

    /**
     * Converts bills API response to external storage data entities.
     *
     * @param billsResponse the show bills response
     * @return the hash map of all bills
     */
    public static Map<Integer, List<Bill>> convertFrom(BillsResponse billsResponse) {
        if(billsResponse == null){
            return null;
        }
        for (Bill bill : billsResponse.getBills()) {
            convertFrom(bill);
        }
        // group bills by section ID
        Map<Integer, List<Bill>> bills = new HashMap<>();
        for (Bill bill : billsResponse.getBills()) {
            List<Bill> billTemp = bills.get(bill.getSectionID());
            if (billTemp == null) {
                billTemp = new ArrayList<>();
            }
            billTemp.add(bill);
            bills.put(bill.getSectionID(), billTemp);
        }
        return bills;
    }

    /**
     * Converts groups API response to external storage data entities.
     *
     * @param groupsResponse the show groups response
     * @return the group list
     */
    public static List<Group> convertFrom(GroupsResponse groupsResponse) {
        if (groupsResponse == null) {
            return null;
        }
        for (Group group : groupsResponse.getGroups()) {
            group.setGroupID(AppStorage.getAppId(group.getGroupID()));
            group.setAppType(PrefUtils.getAppType());
            if(group.getSuperGroupID() == 0){
                group.setSuperGroupID(-1);
            }else {
                group.setSuperGroupID(AppStorage.getAppId(group.getSuperGroupID()));
            }
            group.setActive(true);
        }
        return groupsResponse.getGroups();
    }

    /**
     * Converts price list API response to external storage data entities.
     *
     * @param priceListResponse the show price list response
     * @return the price list item list
     */
    public static List<PriceListItem> convertFrom(PriceListResponse priceListResponse){
        if(priceListResponse == null || priceListResponse.getPriceListItems() == null) {
            return null;
        }
        for (PriceListItem priceListItem : priceListResponse.getPriceListItems()){
            priceListItem.setId(AppStorage.getAppId(priceListItem.getId()));
            priceListItem.setAppType(PrefUtils.getAppType());

            priceListItem.setGroupID(AppStorage.getAppId(priceListItem.getGroupID()));
            priceListItem.setVatID(AppStorage.getAppId(priceListItem.getVatID()));

            if (priceListItem.getSpecialPrice() == null) {
                priceListItem.setSpecialPrice(BillItem.DEFAULT_DISCOUNT);
            }
        }
        return priceListResponse.getPriceListItems();
    }

    /**
     * Converts VATs API response to external storage data entities.
     *
     * @param vatsResponse the show VATs response
     * @return the VAT list
     */
    public static List<VAT> convertFrom(VatsResponse vatsResponse) {
        if (vatsResponse == null) {
            return null;
        }
        for (VAT vat : vatsResponse.getVats()) {
            vat.setId(AppStorage.getAppId(vat.getId()));
        }
        return vatsResponse.getVats();
    }


    /**
     * Converts bill to MC API representation.
     *
     * @param bill the bill to be converted to MC representation
     * @return the bill
     */
    public static Bill convertTo(Bill bill) {
        if (bill == null) {
            return bill;
        }

        bill.setBillID(AppStorage.getExternalId(bill.getBillID()));
        bill.setOldBillID(AppStorage.getExternalId(bill.getOldBillID()));
        bill.setSectionID(AppStorage.getExternalId(bill.getSectionID()));
        bill.setWorkShiftID(AppStorage.getExternalId(bill.getWorkShiftID()));

        return bill;
    }

    /**
     * Converts bill items API response to external storage data entities.
     *
     * @param billItemsResponse the show bill items response
     * @return the bill item list
     */
    public static List<BillItem> convertFrom(BillItemsResponse billItemsResponse){
        if(billItemsResponse == null) {
            return null;
        }

       for (BillItem billItem : billItemsResponse.getBillItems()){
           if (billItem.isSpace()){
               continue;
           }
            convertFrom(billItem);
       }
        return billItemsResponse.getBillItems();
    }

    /**
     * Converts bill to external storage data entity.
     *
     * @param bill the bill to be converted
     * @return the bill
     */
    public static Bill convertFrom(Bill bill) {
        if (bill == null) {
            return bill;
        }
        bill.setBillID(AppStorage.getAppId(bill.getBillID()));
        bill.setOldBillID(AppStorage.getAppId(bill.getOldBillID()));
        bill.setSectionID(AppStorage.getAppId(bill.getSectionID()));
        bill.setWorkShiftID(AppStorage.getAppId(bill.getWorkShiftID()));

        return bill;
    }

    /**
     * Converts bill item to external storage data entity.
     *
     * @param billItem the bill item to be converted
     * @return the bill item
     */
    public static BillItem convertFrom(BillItem billItem){
        billItem.setBillID(AppStorage.getAppId(billItem.getBillID()));
        billItem.setPriceListItemID(AppStorage.getAppId(billItem.getPriceListItemID()));

        billItem.setBillItemID(AppStorage.getAppId(billItem.getBillItemID()));

        billItem.setUserID(AppStorage.getAppId(billItem.getUserID()));
        billItem.setAppType(PrefUtils.getAppType());
        billItem.setConfirmed(true);
        if( billItem.getmHalfPriceNew() == null){
            billItem.setmHalfPriceNew(BigDecimal.ZERO);
        }
        if(!billItem.ismHalfPriceNew()){
            BigDecimal priceAdd = (billItem.getPriceListItem().isSpecialPriceOn()) ? billItem.getPriceListItem().getSpecialPrice() : billItem.getPriceListItem().getPrice();
            BigDecimal priceAddHalfPrice = billItem.getmHalfPriceNew().multiply(priceAdd).multiply(PrefUtils.getHalfServingPrice());
            priceAdd = priceAddHalfPrice;

            BigDecimal currentPriceNew = billItem.getCurrentPrice().add(priceAdd);
            billItem.setCurrentPrice(currentPriceNew);
        }

        if (billItem.getDiscount() == null) {
            billItem.setDiscount(BillItem.DEFAULT_DISCOUNT);
        }
        return billItem;
    }


    /**
     * Removes diacritics from the names of all given items.
     *
     * @param items the list names of items to be converted
     * @return the price list item
     */
    public static List<PriceListItem> itemsRemoveDiacritics(List<PriceListItem> items){
        for (PriceListItem item : items){
            itemRemoveDiacritics(item);
        }
        return items;
    }

    /**
     * Removes diacritics from the item's names.
     *
     * @param item the item name to be converted
     * @return the price list item
     */
    public static PriceListItem itemRemoveDiacritics(PriceListItem item){
        try {
            // decompose characters and drop the combining marks
            item.setNameOnScreen(Normalizer.normalize(item.getNameOnScreen(), Normalizer.Form.NFD)
                    .replaceAll("\\p{InCombiningDiacriticalMarks}+", ""));
            item.setNameOnBill(Normalizer.normalize(item.getNameOnBill(), Normalizer.Form.NFD)
                    .replaceAll("\\p{InCombiningDiacriticalMarks}+", ""));
        }catch (Exception e){

        }
        return item;
    }

}
