/*
 * Builds a signed sales record (Trzba) inside a SOAP envelope and turns it into an Eet entity. The
 * make* builders take bill items, calculator items, a single price or a stored Eet. They fill the
 * taxpayer ids and keystore credentials from PrefUtils, or from a proved User when one applies,
 * and add up totals and per-rate VAT lines. They then hand the envelope to makeIt or makeItUser.
 * Those two sign it, copy the signed text and amounts into an Eet and optionally persist it
 * through AppStorage.EETHandler. The pkp and bkp fields keep the signature codes of the last
 * signed envelope, so every call on a shared instance overwrites them.
 */
package cz.fenviren.ecoparkingcz.core.utils;

import cz.fenviren.ecoparkingcz.core.Entity.EET.Body;
import cz.fenviren.ecoparkingcz.core.Entity.EET.SoapEnvelope;
import cz.fenviren.ecoparkingcz.core.Entity.EET.Trzba;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBillItems;
import cz.fenviren.ecoparkingcz.core.database.entity.EET.Eet;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.utils.EETUtils.KeyStoreMaker;
import cz.fenviren.ecoparkingcz.core.utils.EETUtils.TokenMaker;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.math.BigDecimal;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * EET utils
 *
 */
public class EET {

    /**
     * PKP kod
     */
    private String pkp = null;

    /**
     * BKP kod
     */
    private String bkp = null;

    //region Getters

    /**
     * Get PKP
     *
     * @return PKP
     */
    public String getPkp() {
        // Null until makeIt or makeItUser has run on this instance; after that it holds the pkp
        // content read from the most recently signed envelope.
        return pkp;
    }

    /**
     * Get BKP
     *
     * @return BKP
     */
    public String getBkp() {
        // Same lifecycle as getPkp: null before the first make call, then the bkp content of the
        // last signed envelope, replaced by each later call.
        return bkp;
    }
    //endregion

    //region Make it

    /**
     * Make eet
     *
     * @param envelope {@link SoapEnvelope} Envelope to use
     * @return {@link Eet} stored object
     */
    public Eet makeIt(SoapEnvelope envelope, Eet oldEet) {
        // Always persists the result by delegating with save set to true.
        return makeIt(envelope, oldEet, true);
    }

    /**
     * Make eet
     *
     * @param envelope {@link SoapEnvelope} Envelope to use
     * @param save     Bool if save
     * @return {@link Eet} object
     */
    public Eet makeIt(SoapEnvelope envelope, Eet oldEet, boolean save) {
        TokenMaker signEnvelope = new TokenMaker();
        KeyStore keyStore = KeyStoreMaker.init(PrefUtils.getEetWay(), PrefUtils.getEetPassword());
        try {

            // The token maker gets the alias, keystore, password and the PKP plaintext produced by
            // the record body. Any exception here is discarded and execution still goes on to the
            // signing call.
            signEnvelope.init(PrefUtils.getEetAlias(), keyStore, PrefUtils.getEetPassword(), envelope.body.getTrzba().body.getPkpPlaintext());
        } catch (Exception ex) {

        }
        // Signs the envelope with the token maker and returns it as a string. The pkp and bkp
        // codes are read only after this call, from the record's signature part.
        String soapSigned = envelope.singAndGetStringEnvelope(signEnvelope);

        pkp = envelope.body.getTrzba().signature.pkp.content;
        bkp = envelope.body.getTrzba().signature.bkp.content;


        Eet eet = new Eet();

        // When an existing entity is given it is filled in place and returned, so the caller's
        // object carries the new UUID, envelope and amounts.
        if (oldEet != null) {
            eet = oldEet;
        }

        eet.setUUID(envelope.body.getTrzba().header.uuidZpravy);
        eet.setEnvelope(soapSigned);
        String dateFormatPattern = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";

        // Locale.US keeps the digits and field layout independent of the device locale. The
        // date-then-'T'-then-time shape is what makeSoapFromListBillItemsCall(Eet, User) later
        // splits apart.
        SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatPattern, Locale.US);

        // This variant stores the header's sending date as dateSended. makeItUser stores the
        // body's sale date there instead and keeps the header date separately.
        eet.setDateSended(dateFormat.format(envelope.body.getTrzba().header.datOdesl));
        // Each amount is copied in its own try block, so a failing setter leaves only that field
        // at its previous value and the other copies still run.
        try {
            eet.setTotal(envelope.body.getTrzba().body.celkTrzba);
        } catch (Exception ee) {
        }
        try {
            eet.setVat1(envelope.body.getTrzba().body.dan1);
        } catch (Exception ee) {
        }
        try {
            eet.setVat2(envelope.body.getTrzba().body.dan2);
        } catch (Exception ee) {
        }
        try {
            eet.setVat3(envelope.body.getTrzba().body.dan3);
        } catch (Exception ee) {
        }

        try {
            eet.setVat1base(envelope.body.getTrzba().body.zaklDan1);
        } catch (Exception ee) {
        }
        try {
            eet.setVat2base(envelope.body.getTrzba().body.zaklDan2);
        } catch (Exception ee) {
        }
        try {
            eet.setVat3base(envelope.body.getTrzba().body.zaklDan3);
        } catch (Exception ee) {
        }
        try {
            eet.setVat0base(envelope.body.getTrzba().body.zaklNepodlDph);
        } catch (Exception ee) {
        }

        // makeSoapValidate passes false here, so a validation envelope is built and returned
        // without being written to storage.
        if (save) {
            AppStorage.EETHandler.createOrUpdate(eet);
        }
        return eet;
    }

    public Eet makeItUser(SoapEnvelope envelope, Eet oldEet, String heslo, String way) {
        // Convenience overload that always saves the resulting entity.
        return makeItUser(envelope, oldEet, heslo, way, true);
    }

    /**
     * Make eet
     *
     * @param envelope {@link SoapEnvelope} Envelope to use
     * @param save     Bool if save
     * @return {@link Eet} object
     */
    public Eet makeItUser(SoapEnvelope envelope, Eet oldEet, String heslo, String way, boolean save) {
        TokenMaker signEnvelope = new TokenMaker();
        // Unlike makeIt, the keystore is opened with the caller's path and password, while the
        // alias is still taken from preferences.
        KeyStore keyStore = KeyStoreMaker.init(way, heslo);
        try {

            signEnvelope.init(PrefUtils.getEetAlias(), keyStore, heslo, envelope.body.getTrzba().body.getPkpPlaintext());
        } catch (Exception ex) {
        }
        String soapSigned = envelope.singAndGetStringEnvelope(signEnvelope);

        pkp = envelope.body.getTrzba().signature.pkp.content;
        bkp = envelope.body.getTrzba().signature.bkp.content;


        Eet eet = new Eet();

        if (oldEet != null) {
            eet = oldEet;
        }

        eet.setUUID(envelope.body.getTrzba().header.uuidZpravy);
        eet.setEnvelope(soapSigned);
        String dateFormatPattern = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";

        SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatPattern, Locale.US);
        // The sale date goes into dateSended and the header's sending date into DateOfCreted. A
        // resend later rebuilds the sale date from dateSended.
        eet.setDateSended(dateFormat.format(envelope.body.getTrzba().body.datTrzby));
        eet.setDateOfCreted(dateFormat.format(envelope.body.getTrzba().header.datOdesl));
        try {
            eet.setTotal(envelope.body.getTrzba().body.celkTrzba);
        } catch (Exception ee) {
        }
        try {
            eet.setVat1(envelope.body.getTrzba().body.dan1);
        } catch (Exception ee) {
        }
        try {
            eet.setVat2(envelope.body.getTrzba().body.dan2);
        } catch (Exception ee) {
        }
        try {
            eet.setVat3(envelope.body.getTrzba().body.dan3);
        } catch (Exception ee) {
        }

        try {
            eet.setVat1base(envelope.body.getTrzba().body.zaklDan1);
        } catch (Exception ee) {
        }
        try {
            eet.setVat2base(envelope.body.getTrzba().body.zaklDan2);
        } catch (Exception ee) {
        }
        try {
            eet.setVat3base(envelope.body.getTrzba().body.zaklDan3);
        } catch (Exception ee) {
        }
        try {
            eet.setVat0base(envelope.body.getTrzba().body.zaklNepodlDph);
        } catch (Exception ee) {
        }

        try {
            eet.setDic(envelope.body.getTrzba().body.dicPopl);
        } catch (Exception ee) {
        }

        try {
            eet.setDicpov(envelope.body.getTrzba().body.dicPoverujiciho);
        } catch (Exception ee) {
        }

        try {
            // Keystore path and password are stored on the entity so a resend from this Eet can
            // sign with the same credentials even if preferences change.
            eet.setWay(way);
        } catch (Exception ee) {
        }

        try {
            eet.setHeslo(heslo);
        } catch (Exception ee) {
        }

        // The receipt number is copied without a try block, unlike the amounts above.
        eet.setcUctenky(envelope.body.getTrzba().body.poradCis);

        if (save) {
            AppStorage.EETHandler.createOrUpdate(eet);
        }
        return eet;
    }
    //endregion

    //region Make ...

    /**
     * Make soap from list of BillItems
     *
     * @param billItems - list of {@link BillItem}
     * @return {@link Eet}
     */
    public Eet makeSoapFromListBillItems(List<BillItem> billItems) {
        // Builds a new record from a bill, counting only the items the EET module allows, and
        // saves the result through makeItUser.
        SoapEnvelope soapEnvelope = new SoapEnvelope();
        Trzba trzba = new Trzba();
        trzba.body = new Trzba.Body();
        trzba.body.dicPopl = PrefUtils.getDIC();
        // The delegating taxpayer id is sent only when it differs from the main one; when both
        // preferences match, dicPoverujiciho is left unset.
        if (!PrefUtils.getDIC().equals(PrefUtils.getDICPov())) {
            trzba.body.dicPoverujiciho = PrefUtils.getDICPov();
        }
        String way = PrefUtils.getEetWay();
        String password = PrefUtils.getEetPassword();
        User uzivatel = PrefUtils.getLoggedUser();
        // A logged-in user who is proved replaces both taxpayer ids and the keystore path and
        // password. Otherwise the preference values stay.
        if (uzivatel != null) {
            if (uzivatel.isProved()) {
                trzba.body.dicPopl = uzivatel.getDic();
                if (!uzivatel.getDic().equals(uzivatel.getDicPov())) {
                    trzba.body.dicPoverujiciho = uzivatel.getDicPov();
                }
                way = uzivatel.getWay();
                password = uzivatel.getHeslo();
            }
        }
        BigDecimal totalSum = BigDecimal.ZERO;
        for (BillItem billItem : billItems) {
            // An item counts when the EET module is switched off, or when its price list item is
            // flagged for EET.
            if (!PrefUtils.isEetModul() || billItem.getPriceListItem().isEet()) {
                BigDecimal vatSum = BigDecimal.ZERO;
                BigDecimal baseSum = BigDecimal.ZERO;
                PriceListItem priceListItem = billItem.getPriceListItem();
                VAT vat = null;
                try {
                    // A failed lookup is printed and leaves vat null. Such an item is then skipped
                    // completely, including from the total.
                    vat = AppStorage.VATHandler.getVAT(priceListItem.getVatID());
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                if (vat != null) {

                    // The coefficient comes from the VAT stored on the bill item at billing time,
                    // while the rate passed to addItem comes from the current VAT table entry.
                    BigDecimal coefCalculated = VAT.calculateCoefficient(billItem.getCurrentVAT());
                    BigDecimal currentSum = BillingUtils.getSumOfItem2(billItem);
                    totalSum = totalSum.add(currentSum);
                    // The VAT share is the gross amount times the coefficient and the base is what
                    // remains. For example, a gross 100 with a coefficient of 0.2 gives VAT 20 and
                    // base 80.
                    vatSum = currentSum.multiply(coefCalculated);
                    baseSum = currentSum.subtract(vatSum);

                    BigDecimal vatValue = vat.getVat();
                    // For a non-payer the item still adds to the total, but no VAT line is added
                    // to the record.
                    if (PrefUtils.getVatPayer()) {
                        trzba.body.addItem(vatValue, baseSum.doubleValue(), vatSum.doubleValue(), false);
                    } else {

                        vatSum = BigDecimal.ZERO;
                        baseSum = BigDecimal.ZERO;
                    }
                }
            }
        }
        trzba.body.celkTrzba = totalSum.doubleValue();
        // rezim becomes 0 when the EET mode preference is true, otherwise 1.
        trzba.body.rezim = PrefUtils.isEETRezim() ? 0 : 1;
        trzba.header = new Trzba.Header();
        trzba.signature = new Trzba.Signature();
        Body body = new Body(trzba);
        body.getTrzba().body.celkTrzba = totalSum.doubleValue();
        soapEnvelope.setBody(body);

        // Passes no old entity, so a fresh Eet is created, signed and saved with the credentials
        // chosen above.
        return makeItUser(soapEnvelope, null, password, way);
    }

    /**
     * Records one call price as a single item with a fixed 21 % rate, built locally instead of
     * read from the VAT table. rezim is not assigned in this method.
     */
    public Eet makeSoapFromListBillItemsCall(BigDecimal callPrice) {

        SoapEnvelope soapEnvelope = new SoapEnvelope();
        Trzba trzba = new Trzba();
        trzba.body = new Trzba.Body();
        trzba.body.dicPopl = PrefUtils.getDIC();
        if (!PrefUtils.getDIC().equals(PrefUtils.getDICPov())) {
            trzba.body.dicPoverujiciho = PrefUtils.getDICPov();
        }
        String way = PrefUtils.getEetWay();
        String password = PrefUtils.getEetPassword();
        User uzivatel = PrefUtils.getLoggedUser();
        if (uzivatel != null) {
            if (uzivatel.isProved()) {
                trzba.body.dicPopl = uzivatel.getDic();
                if (!uzivatel.getDic().equals(uzivatel.getDicPov())) {
                    trzba.body.dicPoverujiciho = uzivatel.getDicPov();
                }
                way = uzivatel.getWay();
                password = uzivatel.getHeslo();
            }
        }
        BigDecimal vatSum = BigDecimal.ZERO;
        BigDecimal baseSum = BigDecimal.ZERO;
        BigDecimal totalSum = BigDecimal.ZERO;
        VAT vat = new VAT();
        vat.setVat(new BigDecimal(21));
        vat.setName("21 %");
        BigDecimal coefCalculated = VAT.calculateCoefficient(vat.getVat());
        totalSum = totalSum.add(callPrice);
        // Same split as for bill items. With a coefficient c and a price of 121, the VAT is 121·c
        // and the base is 121 minus that.
        vatSum = callPrice.multiply(coefCalculated);
        baseSum = callPrice.subtract(vatSum);
        BigDecimal vatValue = vat.getVat();
        if (PrefUtils.getVatPayer()) {
            trzba.body.addItem(vatValue, baseSum.doubleValue(), vatSum.doubleValue(), false);

        } else {
            vatSum = BigDecimal.ZERO;
            baseSum = BigDecimal.ZERO;
        }
        trzba.body.celkTrzba = totalSum.doubleValue();
        trzba.header = new Trzba.Header();
        trzba.signature = new Trzba.Signature();

        Body body = new Body(trzba);
        soapEnvelope.setBody(body);
        return makeItUser(soapEnvelope, null, password, way);

    }

    /**
     * Make soap from list of ClaculatorBillItems
     *
     * @param calculatorBillItems - list of {@link CalculatorBillItems}
     * @return {@link Eet}
     */

    public Eet makeSoapFromListBillItemsCall(List<CalculatorBillItems> calculatorBillItems, int currency) {
        // The currency code picks the conversion. 1 multiplies each total by the other-currency
        // rate, 2 by the third rate, and any other value leaves it unchanged. With a rate of 25,
        // an item total of 10 adds 250.
        SoapEnvelope soapEnvelope = new SoapEnvelope();
        Trzba trzba = new Trzba();
        trzba.body = new Trzba.Body();
        trzba.body.dicPopl = PrefUtils.getDIC();
        if (!PrefUtils.getDIC().equals(PrefUtils.getDICPov())) {
            trzba.body.dicPoverujiciho = PrefUtils.getDICPov();
        }
        String way = PrefUtils.getEetWay();
        String password = PrefUtils.getEetPassword();
        User uzivatel = PrefUtils.getLoggedUser();
        if (uzivatel != null) {
            if (uzivatel.isProved()) {
                trzba.body.dicPopl = uzivatel.getDic();
                if (!uzivatel.getDic().equals(uzivatel.getDicPov())) {
                    trzba.body.dicPoverujiciho = uzivatel.getDicPov();
                }
                way = uzivatel.getWay();
                password = uzivatel.getHeslo();
            }
        }
        BigDecimal vatSum;
        BigDecimal baseSum;
        BigDecimal totalSum = BigDecimal.ZERO;


        for (CalculatorBillItems calculatorBillItem : calculatorBillItems) {
            vatSum = BigDecimal.ZERO;
            baseSum = BigDecimal.ZERO;
            VAT vat = null;
            // Unlike the bill-item builder, this lookup has no try block. Items whose VAT id
            // returns null are left out of both the total and the VAT lines.
            vat = AppStorage.VATHandler.getVAT(calculatorBillItem.getIdVat());
            if (vat != null) {
                BigDecimal coefCalculated = VAT.calculateCoefficient(vat.getVat());
                BigDecimal currentSum = calculatorBillItem.getTotal();
                if (currency == 1) {
                    currentSum = currentSum.multiply(PrefUtils.getOtherCurrencyRate());
                } else if (currency == 2) {
                    currentSum = currentSum.multiply(PrefUtils.getOtherCurrencyRate3());

                }
                totalSum = totalSum.add(currentSum);
                vatSum = currentSum.multiply(coefCalculated);
                baseSum = currentSum.subtract(vatSum);

                BigDecimal vatValue = vat.getVat();
                if (PrefUtils.getVatPayer()) {
                    trzba.body.addItem(vatValue, baseSum.doubleValue(), vatSum.doubleValue(), false);

                } else {
                    vatSum = BigDecimal.ZERO;
                    baseSum = BigDecimal.ZERO;
                }
            }
        }
        // rezim is not assigned by this builder, unlike makeSoapFromListBillItems.
        trzba.body.celkTrzba = totalSum.doubleValue();
        trzba.header = new Trzba.Header();
        trzba.signature = new Trzba.Signature();

        Body body = new Body(trzba);
        soapEnvelope.setBody(body);
        return makeItUser(soapEnvelope, null, password, way);
    }

    /**
     * Make soap from list of ClaculatorBillItems
     *  @param calculatorBillItems - list of {@link CalculatorBillItems}
     * @param isCurrency whether totals are converted by the other currency rate
     * @return {@link Eet}
     */

    public Eet makeSoapFromListBillItemsCall(List<CalculatorBillItems> calculatorBillItems, boolean isCurrency) {
        // Same as the currency-code overload, except that a single flag decides whether each item
        // total is multiplied by the other-currency rate.
        SoapEnvelope soapEnvelope = new SoapEnvelope();
        Trzba trzba = new Trzba();
        trzba.body = new Trzba.Body();
        trzba.body.dicPopl = PrefUtils.getDIC();
        if (!PrefUtils.getDIC().equals(PrefUtils.getDICPov())) {
            trzba.body.dicPoverujiciho = PrefUtils.getDICPov();
        }
        String way = PrefUtils.getEetWay();
        String password = PrefUtils.getEetPassword();
        User uzivatel = PrefUtils.getLoggedUser();
        if (uzivatel != null) {
            if (uzivatel.isProved()) {
                trzba.body.dicPopl = uzivatel.getDic();
                if (!uzivatel.getDic().equals(uzivatel.getDicPov())) {
                    trzba.body.dicPoverujiciho = uzivatel.getDicPov();
                }
                way = uzivatel.getWay();
                password = uzivatel.getHeslo();
            }
        }
        BigDecimal vatSum;
        BigDecimal baseSum;
        BigDecimal totalSum = BigDecimal.ZERO;


        for (CalculatorBillItems calculatorBillItem : calculatorBillItems) {
            vatSum = BigDecimal.ZERO;
            baseSum = BigDecimal.ZERO;
            VAT vat = null;
            vat = AppStorage.VATHandler.getVAT(calculatorBillItem.getIdVat());
            if (vat != null) {
                BigDecimal coefCalculated = VAT.calculateCoefficient(vat.getVat());
                BigDecimal currentSum = calculatorBillItem.getTotal();
                // Only the primary other-currency rate is available here; the third rate used by
                // the int overload is never applied.
                if (isCurrency) {
                    currentSum = currentSum.multiply(PrefUtils.getOtherCurrencyRate());
                }
                totalSum = totalSum.add(currentSum);
                vatSum = currentSum.multiply(coefCalculated);
                baseSum = currentSum.subtract(vatSum);

                BigDecimal vatValue = vat.getVat();
                if (PrefUtils.getVatPayer()) {
                    trzba.body.addItem(vatValue, baseSum.doubleValue(), vatSum.doubleValue(), false);

                } else {
                    vatSum = BigDecimal.ZERO;
                    baseSum = BigDecimal.ZERO;
                }
            }
        }
        trzba.body.celkTrzba = totalSum.doubleValue();
        trzba.header = new Trzba.Header();
        trzba.signature = new Trzba.Signature();

        Body body = new Body(trzba);
        soapEnvelope.setBody(body);
        return makeItUser(soapEnvelope, null, password, way);
    }


    /**
     * Resends with no user, so the credentials and taxpayer ids come from the stored entity, or
     * from preferences where the entity holds null.
     */
    public Eet makeSoapFromListBillItemsCall(Eet oldEet) {


        return makeSoapFromListBillItemsCall(oldEet, null);
    }


    /**
     * Make soap again from an old Eet
     *
     * @param oldEet - old {@link Eet}
     * @param user   - selected {@link User}
     * @return {@link Eet}
     */
    public Eet makeSoapFromListBillItemsCall(Eet oldEet, User user) {
        // Rebuilds a record from a stored Eet for another sending, reusing its amounts, sale time
        // and receipt number, and updates that same entity.
        SoapEnvelope soapEnvelope = new SoapEnvelope();
        Trzba trzba = new Trzba();
        trzba.body = new Trzba.Body();
        // Each stored value (dic, dicpov, heslo, way) falls back to its preference only when the
        // entity holds null.
        trzba.body.dicPopl = oldEet.getDic() == null ? PrefUtils.getDIC() : oldEet.getDic();
        // Compares the effective delegating id with the effective main id, both after the null
        // fallbacks, to decide whether dicPoverujiciho is sent.
        if (!(oldEet.getDicpov() == null ? PrefUtils.getDICPov() : oldEet.getDicpov()).equals(oldEet.getDic() == null ? PrefUtils.getDIC() : oldEet.getDic())) {
            trzba.body.dicPoverujiciho = oldEet.getDicpov() == null ? PrefUtils.getDICPov() : oldEet.getDicpov();
        }
        String password = oldEet.getHeslo() == null ? PrefUtils.getEetPassword() : oldEet.getHeslo();
        String way = oldEet.getWay() == null ? PrefUtils.getEetWay() : oldEet.getWay();
        // A proved user overrides the stored ids and credentials, just as the logged-in user does
        // in the new-record builders.
        if (user != null) {
            if (user.isProved()) {
                trzba.body.dicPopl = user.getDic();
                if (!user.getDic().equals(user.getDicPov())) {
                    trzba.body.dicPoverujiciho = user.getDicPov();
                }
                way = user.getWay();
                password = user.getHeslo();
            }
        }
        BigDecimal totalSum = BigDecimal.ZERO;


        // The stored total, VAT amounts and bases are copied back unchanged, so the resent record
        // keeps the original figures.
        try {
            trzba.body.celkTrzba = oldEet.getTotal();
        } catch (Exception ee) {

        }
        try {
            trzba.body.dan1 = oldEet.getVat1();
        } catch (Exception ee) {
        }
        try {
            trzba.body.dan2 = oldEet.getVat2();
        } catch (Exception ee) {
        }
        try {
            trzba.body.dan3 = oldEet.getVat3();
        } catch (Exception ee) {
        }
        try {
            trzba.body.zaklDan1 = oldEet.getVat1base();
        } catch (Exception ee) {
        }
        try {
            trzba.body.zaklDan2 = oldEet.getVat2base();
        } catch (Exception ee) {
        }
        try {
            trzba.body.zaklDan3 = oldEet.getVat3base();
        } catch (Exception ee) {
        }
        try {
            trzba.body.zaklNepodlDph = oldEet.getVat0base();
        } catch (Exception ee) {
        }

        // dateSended is expected in the form written by makeItUser. The part before 'T' is split
        // on '-' into year, month and day.
        String[] dat = oldEet.getDateSended().split("T")[0].split("-");
        // time part without the timezone offset
        String[] cas = oldEet.getDateSended().split("T")[1].replace("+", "ututtutuut").replace("-", "ututtutuut").split("ututtutuut")[0].split(":");

        trzba.body.rezim = PrefUtils.isEETRezim() ? 0 : 1;
        trzba.header = new Trzba.Header();
        trzba.signature = new Trzba.Signature();
        // Marks the record as not being a first sending.
        trzba.header.prvniZaslani = false;
        // The entity takes the UUID of the freshly created header, so the resent message is
        // tracked under its new id.
        oldEet.setUUID(trzba.header.uuidZpravy);
        Body body = new Body(trzba);
        // The deprecated Date constructor expects the year minus 1900 and a zero-based month,
        // hence the adjustments. The result is in the device's default zone, since the stored
        // offset was dropped.
        Date rightDate = new Date(Integer.parseInt(dat[0]) - 1900, Integer.parseInt(dat[1]) - 1, Integer.parseInt(dat[2]), Integer.parseInt(cas[0]), Integer.parseInt(cas[1]), Integer.parseInt(cas[2]));
        trzba.body.datTrzby = rightDate;

        // The original receipt number is reused when present. Otherwise the sale time formatted
        // with a 12-hour hh:mm:ss pattern stands in as the number.
        if (oldEet.getcUctenky() != null) {
            trzba.body.poradCis = oldEet.getcUctenky();
        } else {


            SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm:ss");
            trzba.body.poradCis = sdf1.format(rightDate);
        }


        soapEnvelope.setBody(body);
        // Passing the old entity makes makeItUser update and save that same object.
        return makeItUser(soapEnvelope, oldEet, password, way);
    }

    /**
     * Builds a record from a stored entity's amounts with the overeni flag set, signs it with the
     * preference credentials through makeIt, and does not save it. dicPopl is not assigned here.
     */
    public Eet makeSoapValidate(Eet eet) {
        SoapEnvelope soapEnvelope = new SoapEnvelope();
        Trzba trzba = new Trzba();
        trzba.body = new Trzba.Body();
        trzba.body.rezim = PrefUtils.isEETRezim() ? 0 : 1;
        if (!PrefUtils.getDIC().equals(PrefUtils.getDICPov())) {
            trzba.body.dicPoverujiciho = PrefUtils.getDICPov();
        }
        BigDecimal totalSum = BigDecimal.ZERO;

        try {
            trzba.body.celkTrzba = eet.getTotal();
        } catch (Exception ee) {
        }
        try {
            trzba.body.dan1 = eet.getVat1();
        } catch (Exception ee) {
        }
        try {
            trzba.body.dan2 = eet.getVat2();
        } catch (Exception ee) {
        }
        try {
            trzba.body.dan3 = eet.getVat3();
        } catch (Exception ee) {
        }
        try {
            trzba.body.zaklDan1 = eet.getVat1base();
        } catch (Exception ee) {
        }
        try {
            trzba.body.zaklDan2 = eet.getVat2base();
        } catch (Exception ee) {
        }
        try {
            trzba.body.zaklDan3 = eet.getVat3base();
        } catch (Exception ee) {
        }
        trzba.header.prvniZaslani = true;
        try {
            trzba.body.zaklNepodlDph = eet.getVat0base();
        } catch (Exception ee) {
        }
        // A new header is created here; its message UUID is the one copied into the entity below.
        trzba.header = new Trzba.Header();
        trzba.header.overeni = true;
        trzba.signature = new Trzba.Signature();

        // The entity passed in is modified in place, even though the result is not persisted.
        eet.setUUID(trzba.header.uuidZpravy);

        Body body = new Body(trzba);

        soapEnvelope.setBody(body);
        return makeIt(soapEnvelope, eet, false);
    }

    /**
     * Same as makeSoapValidate, but the taxpayer ids and keystore credentials come from the
     * arguments and signing goes through makeItUser. DICPopl must be non-null because equals is
     * called on it.
     */
    public Eet makeSoapValidateUser(Eet eet, String DICPopl, String DICPov, String heslo, String way) {
        SoapEnvelope soapEnvelope = new SoapEnvelope();
        Trzba trzba = new Trzba();
        trzba.body = new Trzba.Body();
        trzba.body.rezim = PrefUtils.isEETRezim() ? 0 : 1;
        trzba.body.dicPopl = DICPopl;
        if (!DICPopl.equals(DICPov)) {
            trzba.body.dicPoverujiciho = DICPov;
        }
        BigDecimal totalSum = BigDecimal.ZERO;

        try {
            trzba.body.celkTrzba = eet.getTotal();
        } catch (Exception ee) {
        }
        try {
            trzba.body.dan1 = eet.getVat1();
        } catch (Exception ee) {
        }
        try {
            trzba.body.dan2 = eet.getVat2();
        } catch (Exception ee) {
        }
        try {
            trzba.body.dan3 = eet.getVat3();
        } catch (Exception ee) {
        }
        try {
            trzba.body.zaklDan1 = eet.getVat1base();
        } catch (Exception ee) {
        }
        try {
            trzba.body.zaklDan2 = eet.getVat2base();
        } catch (Exception ee) {
        }
        try {
            trzba.body.zaklDan3 = eet.getVat3base();
        } catch (Exception ee) {
        }
        trzba.header.prvniZaslani = true;
        try {
            trzba.body.zaklNepodlDph = eet.getVat0base();
        } catch (Exception ee) {
        }
        trzba.header = new Trzba.Header();
        trzba.header.overeni = true;
        trzba.signature = new Trzba.Signature();
        eet.setUUID(trzba.header.uuidZpravy);
        Body body = new Body(trzba);
        soapEnvelope.setBody(body);
        // save is false, so the entity gets the new envelope, UUID, way and heslo in memory only.
        return makeItUser(soapEnvelope, eet, heslo, way, false);
    }
    //endregion
}
