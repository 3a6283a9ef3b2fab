/*
 * Represents a customer record stored through ORMLite and exposed to Gson. Related lists of
 * addresses, phones, cards and items are not database columns and are filled from AppStorage by
 * the customer id. The address, phone and item getters load their list only when the held one is
 * empty, while getCard_list queries AppStorage on every call. getHashFB flattens the scalar fields
 * into a string-keyed map, with the photo as Base64 text, and putFB reads such a map back, so both
 * must agree on key names and value types.
 */
package cz.fenviren.ecoparkingcz.core.database.entity.Customers;

import android.util.Base64;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import cz.fenviren.ecoparkingcz.core.database.AppStorage;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Zakaznik implements Serializable {
    /**
     * These constants equal the column names ORMLite derives for jmeno, phone, prijmeni and spz,
     * and the explicit id_cp column of idcp.
     */
    public static String JMENO = "jmeno";
    public static String PHONE = "phone";
    public static String PRIJMENI = "prijmeni";
    public static String SPZ = "spz";
    public static String ID_CP = "id_cp";
    /**
     * Not annotated, so it is neither stored nor exposed to Gson; getPosition reports any negative
     * value as -1.
     */
    private int position;
    /**
     * The string columns with initialisers start as empty strings in Java, so a new customer holds
     * "" rather than null for them until they are set.
     */
    @Expose
    @DatabaseField(defaultValue = "null")
    private String spz = "";
    @Expose
    @DatabaseField(defaultValue = "null")
    private String phone = "";
    @Expose
    @DatabaseField(defaultValue = "null")
    private String adresse = "";
    /**
     * allowGeneratedIdInsert lets a customer keep an id that is already set, such as one read by
     * putFB, when it is inserted; with id 0 the database assigns one.
     */
    @Expose
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "id")
    private int id;
    @Expose
    @DatabaseField(columnName = "id_cp", defaultValue = "-1")
    private int idcp;
    @Expose
    @DatabaseField(defaultValue = "null")
    private String jmeno = "";
    @Expose
    @DatabaseField(defaultValue = "null")
    private String prijmeni = "";
    @Expose
    @DatabaseField(defaultValue = "null")
    private String email = "";
    @Expose
    @DatabaseField
    private String datum_narozeni;
    @Expose
    @DatabaseField
    private String ic;
    @Expose
    @DatabaseField
    private String dic;
    @Expose
    @DatabaseField(generatedId = false, columnName = "kredit", allowGeneratedIdInsert = false)
    private int kredit;
    @Expose
    @DatabaseField
    private int bonus;
    /**
     * Database default 0 maps to false.
     */
    @Expose
    @DatabaseField(defaultValue = "0")
    private boolean debet;
    @Expose
    @DatabaseField
    private int max_debet;
    @Expose
    @DatabaseField(generatedId = false, columnName = "id_skupina", allowGeneratedIdInsert = false, defaultValue = "-1")
    private int id_skupina;
    /**
     * Raw photo bytes; in the map form they travel as Base64 text.
     */
    @Expose
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    byte[] foto;
    @Expose
    @DatabaseField(columnName = "datum_add", defaultValue = "-1")
    private String datum_add;
    @Expose
    @DatabaseField(columnName = "datum_upd", defaultValue = "-1")
    private String datum_upd;
    @Expose
    @DatabaseField
    private String guid;
    @Expose
    @DatabaseField
    private String poznamka;
    @Expose
    @DatabaseField(defaultValue = "0")
    private int visites = 0;
    @Expose
    @DatabaseField(defaultValue = "0.0")
    private double paid;

    private List<Zakaznik_adresa> address_list = new ArrayList<>();

    private List<Zakaznik_telefon> phone_list = new ArrayList<>();

    private List<Zakaznik_karta> card_list = new ArrayList<>();

    private List<Item> item_list = new ArrayList<>();

    public Zakaznik() {
        super();
    }

    /**
     * Example: a stored -5 is returned as -1, while 0 and positive values pass through unchanged.
     */
    public int getPosition() {
        return position < 0 ? -1 : position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Queries AppStorage only when the held list is null or empty, and caches any non-null result.
     * A null from storage returns the old value, which may itself be null.
     */
    public List<Zakaznik_adresa> getAddress_list() {
        if (address_list == null || address_list.isEmpty()) {
            List<Zakaznik_adresa> list = AppStorage.getZakaznikAdressList(this.id);
            if (list != null) {
                this.setAddress_list(list);
                return list;
            }
        }
        return address_list;
    }

    public void setAddress_list(List<Zakaznik_adresa> address_list) {
        this.address_list = address_list;
    }

    /**
     * Same lazy rule as getAddress_list: it loads only when the list is null or empty and caches a
     * non-null storage result.
     */
    public List<Zakaznik_telefon> getPhone_list() {
        if (phone_list == null || phone_list.isEmpty()) {
            List<Zakaznik_telefon> list = AppStorage.getZakaznikTelefonList(this.id);
            if (list != null) {
                this.setPhone_list(list);
                return list;
            }
        }
        return phone_list;
    }

    public void setPhone_list(List<Zakaznik_telefon> phone_list) {
        this.phone_list = phone_list;
    }

    /**
     * Unlike the address and phone getters, this asks AppStorage on every call and replaces the
     * held list whenever storage returns non-null. The held card_list is returned only when
     * storage yields null.
     */
    public List<Zakaznik_karta> getCard_list() {
        List<Zakaznik_karta> list = AppStorage.getZakaznikCardList(this.id);
        if (list != null) {
            this.setCard_list(list);
            return list;
        }
        return card_list;
    }

    public void setCard_list(List<Zakaznik_karta> card_list) {
        this.card_list = card_list;
    }

    /**
     * Prints each held list as it stands without triggering a load, and prints foto byte by byte
     * through Arrays.toString. spz, phone, adresse, idcp, position, visites and paid are left out.
     */
    @Override
    public String toString() {
        return "Zakaznik{" +
                "id=" + id +
                ", jmeno='" + jmeno + '\'' +
                ", prijmeni='" + prijmeni + '\'' +
                ", email='" + email + '\'' +
                ", datum_narozeni='" + datum_narozeni + '\'' +
                ", ic='" + ic + '\'' +
                ", dic='" + dic + '\'' +
                ", kredit=" + kredit +
                ", bonus=" + bonus +
                ", debet=" + debet +
                ", max_debet=" + max_debet +
                ", id_skupina=" + id_skupina +
                ", foto=" + Arrays.toString(foto) +
                ", datum_add='" + datum_add + '\'' +
                ", datum_upd='" + datum_upd + '\'' +
                ", guid='" + guid + '\'' +
                ", poznamka='" + poznamka + '\'' +
                ", address_list=" + address_list +
                ", phone_list=" + phone_list +
                ", card_list=" + card_list +
                ", item_list=" + item_list +
                '}';
    }

    public int getIdcp() {
        return idcp;
    }

    public void setIdcp(int idcp) {
        this.idcp = idcp;
    }

    public double getPaid() {
        return paid;
    }

    public void setPaid(double paid) {
        this.paid = paid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSpz() {
        return spz;
    }

    public void setSpz(String spz) {
        this.spz = spz;
    }

    public String getJmeno() {
        return jmeno;
    }

    public void setJmeno(String jmeno) {
        this.jmeno = jmeno;
    }

    public String getPrijmeni() {
        return prijmeni;
    }

    public void setPrijmeni(String prijmeni) {
        this.prijmeni = prijmeni;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDatum_narozeni() {
        return datum_narozeni;
    }

    public void setDatum_narozeni(String datum_narozeni) {
        this.datum_narozeni = datum_narozeni;
    }

    public String getIc() {
        return ic;
    }

    public void setIc(String ic) {
        this.ic = ic;
    }

    public String getDic() {
        return dic;
    }

    public void setDic(String dic) {
        this.dic = dic;
    }

    public int getKredit() {
        return kredit;
    }

    public void setKredit(int kredit) {
        this.kredit = kredit;
    }

    public int getBonus() {
        return bonus;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public boolean getDebet() {
        return debet;
    }

    public void setDebet(boolean debet) {
        this.debet = debet;
    }

    public int getMax_debet() {
        return max_debet;
    }

    public void setMax_debet(int max_debet) {
        this.max_debet = max_debet;
    }

    public int getId_skupina() {
        return id_skupina;
    }

    public void setId_skupina(int id_skupina) {
        this.id_skupina = id_skupina;
    }

    public byte[] getFoto() {
        return foto;
    }

    public void setFoto(byte[] foto) {
        this.foto = foto;
    }

    public String getDatum_add() {
        return datum_add;
    }

    public void setDatum_add(String datum_add) {
        this.datum_add = datum_add;
    }

    public String getDatum_upd() {
        return datum_upd;
    }

    public void setDatum_upd(String datum_upd) {
        this.datum_upd = datum_upd;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getPoznamka() {
        return poznamka;
    }

    public void setPoznamka(String poznamka) {
        this.poznamka = poznamka;
    }

    /**
     * Loads from AppStorage only when the held list is empty and storage returns a non-empty list;
     * a null or empty result keeps the current list. It calls isEmpty on the held list directly,
     * with no null check.
     */
    public List<Item> getItem_list() {
        if (item_list.isEmpty()) {
            List<Item> list = AppStorage.getZakaznikItemList(this.id);
            if (list != null && list.size() != 0) {
                this.setItem_list(list);
                return item_list;
            }
        }
        return item_list;
    }

    public int getVisites() {
        return visites;
    }

    public void setVisites(int visites) {
        this.visites = visites;
    }

    public void setItem_list(List<Item> item_list) {
        this.item_list = item_list;
    }

    /**
     * Builds a new map of the scalar fields plus an update key holding the current time in
     * milliseconds; spz, position and the four lists are not written. Whole numbers go in as
     * Integer and paid as Double, while putFB expects Long for whole numbers, so a map built here
     * cannot be fed straight back into putFB.
     */
    public Map<String, Object> getHashFB() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        Map<String, Object> result = new HashMap<>();

        result.put("id", this.id);
        result.put("idcp", this.idcp);
        result.put("jmeno", this.jmeno);
        result.put("prijmeni", this.prijmeni);
        result.put("email", this.email);
        result.put("datum_narozeni", this.datum_narozeni);
        result.put("ic", this.ic);
        result.put("dic", this.dic);
        result.put("kredit", this.kredit);
        result.put("bonus", this.bonus);
        result.put("debet", this.debet);
        result.put("max_debet", this.max_debet);
        result.put("id_skupina", this.id_skupina);

        // The foto key is left out when there is no photo, so putFB on the receiving side leaves
        // that customer's foto untouched.
        if (foto != null)
            result.put("foto", Base64.encodeToString(foto, Base64.DEFAULT));

        result.put("datum_add", this.datum_add);
        result.put("datum_upd", this.datum_upd);

        result.put("guid", this.guid);

        result.put("poznamka", this.poznamka);

        result.put("adresse", this.adresse);
        result.put("phone", this.phone);

        result.put("paid", this.paid);

        result.put("visites", this.visites);

        result.put("update", new Date().getTime());

        return result;
    }

    /**
     * Copies each recognised key onto this customer and returns this. Keys without a case,
     * including update and spz, are skipped, and absent keys leave fields as they were. Whole
     * numbers must be Long, paid must be Double and debet must be Boolean, or the cast throws
     * ClassCastException; a null for debet or paid fails on unboxing with NullPointerException.
     */
    public Zakaznik putFB(Map<String, Object> data) {
        for (String key : data.keySet()) {
            switch (key) {
                case "id":
                    // intValue keeps only the low 32 bits, so a Long beyond int range wraps
                    // instead of failing.
                    this.setId(((Long) data.get(key)).intValue());
                    break;
                case "idcp":
                    this.setIdcp(((Long) data.get(key)).intValue());
                    break;
                case "jmeno":
                    // Strings are cast directly, so a null value stays null here, unlike
                    // Item.putFB, which turns null into "null" through String.valueOf.
                    this.setJmeno((String) data.get(key));
                    break;
                case "prijmeni":
                    this.setPrijmeni((String) data.get(key));
                    break;
                case "email":
                    this.setEmail((String) data.get(key));
                    break;
                case "datum_narozeni":
                    this.setDatum_narozeni((String) data.get(key));
                    break;
                case "ic":
                    this.setIc((String) data.get(key));
                    break;
                case "dic":
                    this.setDic((String) data.get(key));
                    break;
                case "kredit":
                    this.setKredit(((Long) data.get(key)).intValue());
                    break;
                case "bonus":
                    this.setBonus(((Long) data.get(key)).intValue());
                    break;
                case "debet":
                    this.setDebet((Boolean) data.get(key));
                    break;
                case "max_debet":
                    this.setMax_debet(((Long) data.get(key)).intValue());
                    break;
                case "id_skupina":
                    this.setId_skupina(((Long) data.get(key)).intValue());
                    break;
                case "foto":
                    // A photo value that is not valid Base64 or not a String is logged and
                    // skipped, so the rest of the map still loads and foto keeps its previous
                    // value.
                    try {
                        this.setFoto(Base64.decode((String) data.get(key), Base64.DEFAULT));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case "datum_add":
                    this.setDatum_add((String) data.get(key));
                    break;
                case "datum_upd":
                    this.setDatum_upd((String) data.get(key));
                    break;
                case "guid":
                    this.setGuid((String) data.get(key));
                    break;
                case "poznamka":
                    this.setPoznamka((String) data.get(key));
                    break;
                case "paid":
                    this.setPaid((Double) data.get(key));
                    break;
                // adresse and phone fill the single-value fields, not address_list or phone_list.
                case "adresse":
                    this.setAdresse((String) data.get(key));
                    break;
                case "phone":
                    this.setPhone((String) data.get(key));
                    break;
                case "visites":
                    this.setVisites(((Long) data.get(key)).intValue());
                    break;
            }
        }

        return this;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAdresse() {
        return adresse;
    }

    public void setAdresse(String adresse) {
        this.adresse = adresse;
    }
}
