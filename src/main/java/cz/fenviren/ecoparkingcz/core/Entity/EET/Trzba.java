/*
 * Builds the sales record carried in the envelope: a header (Hlavicka), a data part (Data) and
 * control codes (KontrolniKody), written in that order in the EET v3 namespace. Construction gives
 * the header a fresh message UUID and timestamp, and fills the data part from PrefUtils settings.
 * Callers then add items so the tax bases and taxes are split by rate. getPkpPlaintext joins the
 * identifying fields, date and total into one string.
 */
package cz.fenviren.ecoparkingcz.core.Entity.EET;

import cz.fenviren.ecoparkingcz.core.utils.EETUtils.XmlSerializationHelper;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "Trzba")
@Namespace(reference = Trzba.REF_EET)
@Order(elements = {"Hlavicka", "Data", "KontrolniKody"})
public class Trzba {

    public static final String REF_EET = "http://fs.mfcr.cz/eet/schema/v3";

    // The field order here differs from the XML order, which @Order fixes.
    @Element(name = "Data")
    @Namespace(reference = Trzba.REF_EET)
    public Body body;

    @Element(name = "Hlavicka")
    @Namespace(reference = Trzba.REF_EET)
    public Header header;

    @Element(name = "KontrolniKody")
    @Namespace(reference = Trzba.REF_EET)
    public Signature signature;

    //------------------------------------------------------------------------------------------------------------------

    public Trzba() {
        header = new Header();
        body = new Body();
        signature = new Signature();
    }

    //--------------------------------------  Inner class's  ---------------------------------------------------------

    @Order(elements = {"pkp", "bkp"})
    public static class Signature {
        // Both codes start with fixed text content, which SoapEnvelope.sign replaces with values
        // from its TokenMaker.
        @Element(name = "pkp")
        @Namespace(reference = Trzba.REF_EET)
        public Pkp pkp;
        @Element(name = "bkp")
        @Namespace(reference = Trzba.REF_EET)
        public Bkp bkp;

        public Signature() {
            pkp = new Pkp();
            bkp = new Bkp();
        }

        public static class Pkp {
            /**
             * The three attributes never change here; only content is set later, and toString
             * returns that content alone.
             */
            @Attribute(name = "digest")
            public String digest = "SHA256";

            @Attribute(name = "cipher")
            public String cipher = "RSA2048";

            @Attribute(name = "encoding")
            public String encoding = "base64";

            @Text
            public String content = "PKP_KEY BODY";

            @Override
            public String toString() {
                return content;
            }
        }

        public static class Bkp {
            /**
             * bkp declares SHA1 digest and base16 encoding; as with pkp, only content is set
             * later.
             */
            @Attribute(name = "digest")
            public String digest = "SHA1";

            @Attribute(name = "encoding")
            public String encoding = "base16";

            @Text
            public String content = "BKP_KEY BODY";

            @Override
            public String toString() {
                return content;
            }
        }
    }

    public static class Header {
        /**
         * overeni is optional and false by default, while prvni_zaslani defaults to true.
         */
        @Attribute(name = "overeni", required = false)
        public Boolean overeni = false;

        @Attribute(name = "uuid_zpravy")
        public String uuidZpravy;

        @Attribute(name = "dat_odesl")
        public Date datOdesl;

        @Attribute(name = "prvni_zaslani")
        public boolean prvniZaslani = true;

        /**
         * Each Header gets its own random UUID and records the time of construction, not of
         * sending, as dat_odesl.
         */
        public Header() {
            uuidZpravy = UUID.randomUUID().toString();
            datOdesl = new Date();
        }
    }

    public static class Body {

        @Attribute(name = "dic_popl")
        public String dicPopl;

        @Attribute(name = "id_provoz")
        public String idProvoz;

        @Attribute(name = "id_pokl")
        public String idPokl;

        @Attribute(name = "porad_cis")
        public String poradCis;

        @Attribute(name = "dat_trzby")
        public Date datTrzby;

        @Attribute(name = "celk_trzba")
        public Double celkTrzba;

        @Attribute(name = "rezim")
        public int rezim;

        //Nepovinné položky
        @Attribute(name = "cerp_zuct", required = false)
        public Double cerpZuct;

        @Attribute(name = "cest_sluz", required = false)
        public Double cestSluz;

        @Attribute(name = "dan1", required = false)
        public Double dan1;

        @Attribute(name = "dan2", required = false)
        public Double dan2;

        @Attribute(name = "dan3", required = false)
        public Double dan3;

        @Attribute(name = "dic_poverujiciho", required = false)
        public String dicPoverujiciho;

        @Attribute(name = "pouzit_zboz1", required = false)
        public Double pouzitZboz1;

        @Attribute(name = "pouzit_zboz2", required = false)
        public Double pouzitZboz2;

        @Attribute(name = "pouzit_zboz3", required = false)
        public Double pouzitZboz3;

        @Attribute(name = "urceno_cerp_zuct", required = false)
        public Double urcenoCerpZuct;

        @Attribute(name = "zakl_dan1", required = false)
        public Double zaklDan1;

        @Attribute(name = "zakl_dan2", required = false)
        public Double zaklDan2;

        @Attribute(name = "zakl_dan3", required = false)
        public Double zaklDan3;

        @Attribute(name = "zakl_nepodl_dph", required = false)
        public Double zaklNepodlDph;

        /**
         * Seller, premises and till ids are read from PrefUtils at construction, so later settings
         * changes do not reach an existing Body. The sequence number is one less than the stored
         * line number, e.g. 43 gives "42". celk_trzba starts at 100.0, and rezim is 0 when
         * isEETRezim is true, otherwise 1.
         */
        public Body() {
            dicPopl = PrefUtils.getDIC();
            idProvoz = PrefUtils.getEetProvozovna();
            idPokl = PrefUtils.getEetPokladna();
            poradCis = String.valueOf(PrefUtils.getNumberLine() - 1);

            datTrzby = new Date();

            celkTrzba = 100d;

            rezim = PrefUtils.isEETRezim() ? 0 : 1;
        }

        /**
         * Takes the rate as a percentage: 0 goes to zakl_nepodl_dph, 10 to dan3, 15 to dan2, and
         * any other rate, e.g. 21, to dan1. compareTo ignores scale, so 10.00 matches 10. Amounts
         * are rounded to cents first, e.g. 12.3456 becomes 12.35, then added to the running total,
         * which takes the first value as-is while the field is null.
         */
        public void addItem(BigDecimal DPH, double Z_BASE, double DPH_Z, boolean isFirstDay) {

            Z_BASE = Math.round(Z_BASE * 100.) / 100.;
            DPH_Z = Math.round(DPH_Z * 100.) / 100.;

            if (DPH.compareTo(new BigDecimal(0)) == 0) {
                zaklNepodlDph = zaklNepodlDph == null ? Z_BASE : Z_BASE + zaklNepodlDph;

            } else if (DPH.compareTo(new BigDecimal(10)) == 0) {
                zaklDan3 = zaklDan3 == null ? Z_BASE : Z_BASE + zaklDan3;
                dan3 = dan3 == null ? DPH_Z : DPH_Z + dan3;

            } else if (DPH.compareTo(new BigDecimal(15)) == 0) {
                zaklDan2 = zaklDan2 == null ? Z_BASE : Z_BASE + zaklDan2;
                dan2 = dan2 == null ? DPH_Z : DPH_Z + dan2;

            } else {
                zaklDan1 = zaklDan1 == null ? Z_BASE : Z_BASE + zaklDan1;
                dan1 = dan1 == null ? DPH_Z : DPH_Z + dan1;
            }
        }

        /**
         * The double DPH routes this call to the double overload, with isFirstDay set to false.
         */
        public void addItem(double DPH, double Z_BASE, double DPH_Z) {
            addItem(DPH, Z_BASE, DPH_Z, false);
        }

        /**
         * Here DPH is a multiplier, not a percentage: within 0.005 of 1.0 it counts as no VAT, 1.1
         * as dan3, 1.15 as dan2, and anything else, e.g. 1.21, as dan1. Rounding and accumulation
         * work as in the BigDecimal overload.
         */
        public void addItem(double DPH, double Z_BASE, double DPH_Z, boolean isFirstDay) {

            Z_BASE = Math.round(Z_BASE * 100.) / 100.;
            DPH_Z = Math.round(DPH_Z * 100.) / 100.;

            if (Objects.equalsWithAccuracy(DPH, 1.0, 0.005d)) {
                zaklNepodlDph = zaklNepodlDph == null ? Z_BASE : Z_BASE + zaklNepodlDph;

            } else if (Objects.equalsWithAccuracy(DPH, 1.1, 0.005d)) {
                zaklDan3 = zaklDan3 == null ? Z_BASE : Z_BASE + zaklDan3;
                dan3 = dan3 == null ? DPH_Z : DPH_Z + dan3;
            } else if (Objects.equalsWithAccuracy(DPH, 1.15, 0.005d)) {
                zaklDan2 = zaklDan2 == null ? Z_BASE : Z_BASE + zaklDan2;
                dan2 = dan2 == null ? DPH_Z : DPH_Z + dan2;
            } else {
                zaklDan1 = zaklDan1 == null ? Z_BASE : Z_BASE + zaklDan1;
                dan1 = dan1 == null ? DPH_Z : DPH_Z + dan1;
            }

        }

        public String getPkpPlaintext() {
            // Fields are joined by "|" in this fixed order. A null field prints as "null", and the
            // price always has two decimals, e.g. 100.0 gives "100.00". The date is written as in
            // dat_trzby, its offset with a colon ("+01:00") also where ZZZZZ gives "+0100".
            return dicPopl + "|" + idProvoz + "|" + idPokl + "|" + poradCis + "|" + getDateFormat().format(datTrzby).replaceFirst("([+-]\\d{2})(\\d{2})$", "$1:$2") + "|" + getPriceFormat().format(celkTrzba);

        }
    }

    // A new formatter is built on each call because SimpleDateFormat keeps mutable state;
    // Locale.US keeps the digits ASCII.
    public static DateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);
    }

    // Always gives two decimals with a dot and no grouping, e.g. 1234.5 gives "1234.50". Extra
    // digits round half-even, so 0.125 gives "0.12".
    private static NumberFormat getPriceFormat() {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setDecimalSeparator('.');
        DecimalFormat format = new DecimalFormat("#0.00", symbols);
        format.setGroupingUsed(false);
        return format;
    }

    // Serializes the whole record through the same helper the envelope body uses.
    @Override
    public String toString() {
        return XmlSerializationHelper.fromEnvelope(this);
    }
}
