/*
 * Reads and writes local customer data (customers, their addresses, phones, cards and items) and
 * progress discounts through ORMLite DAOs that every method obtains from get(). Most methods catch
 * exceptions and turn them into null, -1, an empty list or a silent no-op, so callers must check
 * the return value instead of expecting an exception. getZakaznik assembles one customer from four
 * tables, and createZakaznikFromAPIcall merges customers received from the server by their ID_CP
 * key. The private loadFromBackup helpers bulk-insert lists and let SQLException reach their
 * caller. RezidentHandler looks customers and their cards up by the spz column.
 */
package cz.fenviren.ecoparkingcz.core.database;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.CustomersResponse;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Item;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.ProgressDiscount;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_adresa;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_karta;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_telefon;
import cz.fenviren.ecoparkingcz.core.utils.Utils;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.BackupPreferenceFragment;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AppStorage {

    //----- ZAKAZNIK -----//

    public static Zakaznik getZakaznik(int zakaznik_id) {
        try {
            // queryForId gives null when no row has this id, so the setter calls below then throw
            // NullPointerException, and the catch turns that into a null return.
            Zakaznik zakaznik = get().getmZakaznikDao()
                    .queryForId(zakaznik_id);
            // The child rows are fetched separately and attached to the customer, so the returned
            // object carries all its related lists in one call.
            List<Zakaznik_adresa> zakaznik_adresas = get().getmZakaznikAdresaDao().queryForEq(Zakaznik_adresa.ZAKAZNIKID, zakaznik_id);
            List<Zakaznik_telefon> zakaznik_telefons = get().getmZakaznikTelefonDao().queryForEq(Zakaznik_telefon.ZAKAZNIKID, zakaznik_id);
            List<Zakaznik_karta> zakaznik_kartas = get().getmZakaznikKartaDao().queryForEq(Zakaznik_karta.ZAKAZNIKID, zakaznik_id);

            zakaznik.setAddress_list(zakaznik_adresas);
            zakaznik.setPhone_list(zakaznik_telefons);

            // only the first card is kept when there are several
            if (zakaznik_kartas.size() > 1) {
                // For example, with 3 stored cards the customer gets a new one-element list
                // holding the first; with 0 or 1 card the queried list is attached as it is.
                List<Zakaznik_karta> k_karta = new ArrayList<>();
                k_karta.add(0, zakaznik_kartas.get(0));
                zakaznik.setCard_list(k_karta);
            } else {
                zakaznik.setCard_list(zakaznik_kartas);
            }
            return zakaznik;
        } catch (Exception e) {
            // Any failure in any of the four queries yields null, not a partially filled customer.
            return null;
        }
    }

    public static List<Zakaznik> getZakaznikList() {
        try {
            // Sorted by first name, then by surname for equal first names, both ascending.
            return get().getmZakaznikDao().queryBuilder()
                    .orderBy(Zakaznik.JMENO, true)
                    .orderBy(Zakaznik.PRIJMENI, true)
                    .query();
        } catch (Exception e) {
            App.log("Exceptionss", e.toString());
            return null;
        }
    }

    public static List<Zakaznik> getZakaznikListPartli(String partname) {
        try {
            Dao<Zakaznik, Integer> zakaznikDao = get().getmZakaznikDao();
            // Matches rows where either name column contains partname anywhere; for example "an"
            // matches both "Jana" as a first name and "Novák" as a surname. A null partname
            // becomes the text "%null%" through string concatenation.
            return zakaznikDao.query(zakaznikDao.queryBuilder()
                    .orderBy(Zakaznik.JMENO, true)
                    .orderBy(Zakaznik.PRIJMENI, true)
                    .where()
                    .like(Zakaznik.JMENO, "%" + partname + "%")
                    .or()
                    .like(Zakaznik.PRIJMENI, "%" + partname + "%")
                    .prepare());
        } catch (Exception e) {
            App.log("Exceptionss", e.toString());
            return null;
        }
    }


    public static List<Zakaznik> getZakaznikList(String partialName) {
        try {
            // Returns every customer row in storage order.
            return get().getmZakaznikDao()
                    .queryForAll();
        } catch (Exception e) {
            App.log("Exceptionss", e.toString());
            return null;
        }
    }

    public static List<Zakaznik_telefon> getZakaznikTelefonList(int zakaznik_id) {
        try {
            Dao<Zakaznik_telefon, Integer> zakaznikTelefonDao = get().getmZakaznikTelefonDao();
            return zakaznikTelefonDao.query(zakaznikTelefonDao
                    .queryBuilder()
                    .where()
                    .eq(Zakaznik_telefon.ZAKAZNIKID, zakaznik_id)
                    .prepare());
        } catch (Exception e) {
            return null;
        }
    }

    public static List<Zakaznik_karta> getZakaznikCardList(int zakaznik_id) {
        try {
            Dao<Zakaznik_karta, Integer> zakaznikKartaDao = get().getmZakaznikKartaDao();
            return zakaznikKartaDao.query(zakaznikKartaDao
                    .queryBuilder()
                    .where()
                    .eq(Zakaznik_karta.ZAKAZNIKID, zakaznik_id)
                    .prepare());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * On failure this overload returns an empty list rather than null, unlike the per-customer
     * overload above.
     */
    public static List<Zakaznik_karta> getZakaznikCardList() {
        try {
            return get().getmZakaznikKartaDao()
                    .queryForAll();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }


    /**
     * Always returns a list, never null; it is empty when nothing matches or when the query fails.
     */
    public static List<Zakaznik_karta> getZakaznikCard(String cardNumber) {
        List<Zakaznik_karta> zakaznik_kartas = new ArrayList<>();
        try {
            Dao<Zakaznik_karta, Integer> zakarnikDao = get().getmZakaznikKartaDao();
            // LIKE without added wildcards acts as an exact match unless cardNumber itself
            // contains % or _, and only rows with platna true are selected.
            for (Zakaznik_karta karta : zakarnikDao.query(zakarnikDao
                    .queryBuilder()
                    .where()
                    .like("cardNumber", cardNumber)
                    .and()
                    .eq("platna", true)
                    .prepare())) {
                // Only cards whose getPlatna() is true end up in the result.
                if (karta.getPlatna()) {
                    zakaznik_kartas.add(karta);
                }
            }
        } catch (Exception e) {

        }
        return zakaznik_kartas;
    }

    public static List<Item> getZakaznikItemList(int zakaznik_id) {
        try {
            Dao<Item, Integer> zakaznikDao = get().getmItemDao();
            return zakaznikDao.query(zakaznikDao
                    .queryBuilder()
                    .where()
                    .eq(Item.ZAKAZNIK_ID, zakaznik_id)
                    .prepare());
        } catch (Exception e) {
            return null;
        }
    }



    public static List<Zakaznik_adresa> getZakaznikAdressList(int zakaznik_id) {
        try {
            Dao<Zakaznik_adresa, Integer> adresaDao = get().getmZakaznikAdresaDao();
            return adresaDao.query(adresaDao
                    .queryBuilder()
                    .where()
                    .eq(Zakaznik_adresa.ZAKAZNIKID, zakaznik_id)
                    .prepare());
        } catch (Exception e) {
            return null;
        }
    }

    // VRÁTI IBA PRVÉHO KTORÉHO TELEFONNÉ ČÍSLO SÚHLASÍ S PARAMETROM
    public static Zakaznik_telefon getZakaznikTelefonByPhoneFirst(String telNumber) {
        try {
            Dao<Zakaznik_telefon, Integer> telDao = get().getmZakaznikTelefonDao();

            // queryForFirst returns null when no phone matches, so null means either no match or a
            // failure.
            return telDao.queryForFirst(telDao
                    .queryBuilder()
                    .where()
                    .like(Zakaznik_telefon.TELEFON, telNumber)
                    .prepare());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * createOrUpdate inserts the customer when no row has its id yet, so this also works for new
     * customers, unlike the update methods below.
     */
    public static Zakaznik updateZakaznik(Zakaznik zakaznik) {
        try {
            get().getmZakaznikDao()
                    .createOrUpdate(zakaznik);
            return zakaznik;
        } catch (Exception e) {
            App.log("Exceptionss ", e.toString());
            return null;
        }
    }

    public static Zakaznik_adresa updateZakaznikAdresa(Zakaznik_adresa zakaznik_adresa) {
        try {
            get().getmZakaznikAdresaDao()
                    .update(zakaznik_adresa);
            return zakaznik_adresa;
        } catch (Exception e) {
            return null;
        }
    }


    public static Zakaznik_telefon updateZakaznikTelefon(Zakaznik_telefon zakaznik_telefon) {
        try {
            get().getmZakaznikTelefonDao()
                    .update(zakaznik_telefon);
            return zakaznik_telefon;
        } catch (Exception e) {
            return null;
        }
    }

    public static Zakaznik_karta updateZakaznikKarta(Zakaznik_karta zakaznik_karta) {
        try {
            get().getmZakaznikKartaDao()
                    .update(zakaznik_karta);
            return zakaznik_karta;
        } catch (Exception e) {
            return null;
        }
    }

    public static Zakaznik createZakaznik(Zakaznik zakaznik) {
        try {
            // The add date is filled with the current timestamp only when the caller left it
            // empty, so an existing date is kept.
            if (zakaznik.getDatum_add() == null) {
                zakaznik.setDatum_add(Utils.getActualTimestamp());
            }
            get().getmZakaznikDao()
                    .create(zakaznik);
            return zakaznik;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Customers are matched by ID_CP, the server id, not by the local primary key, so repeated
     * imports update the same local row.
     */
    public static void createZakaznikFromAPIcall(List<CustomersResponse> customers_list) {
        App.log("size",""+customers_list.size());
        try {
            // The whole loop is inside one try block, so an exception on one customer stops the
            // import of all customers after it, while earlier ones stay saved.
            for (CustomersResponse customer : customers_list) {
                Zakaznik customer_new = new Zakaznik();
                List<Zakaznik> zakaznik_list;
                zakaznik_list = get().getmZakaznikDao().queryForEq(Zakaznik.ID_CP, customer.getId());
                // No local customer with this server id yet: a new row is created only when at
                // least one of name, surname or email is non-empty.
                if (zakaznik_list.isEmpty()) {
                    // For example, a response with empty name, surname and email is skipped, while
                    // one with only the email filled is stored. A null field makes isEmpty throw
                    // and ends the import.
                    if (!customer.getJmeno().isEmpty() || !customer.getPrijmeni().isEmpty() || !customer.getEmail().isEmpty()) {
                        customer_new.setJmeno(customer.getJmeno());
                        customer_new.setPrijmeni(customer.getPrijmeni());
                        customer_new.setEmail(customer.getEmail());
                        customer_new.setIdcp(customer.getId());
                        get().getmZakaznikDao().createOrUpdate(customer_new);
                    }
                }else {
                    // When several local rows share the server id, only the first one is
                    // overwritten.
                    customer_new=zakaznik_list.get(0);
                    // Existing data is replaced by the server values, including empty strings, as
                    // long as at least one of the three fields is non-empty.
                    if (!customer.getJmeno().isEmpty() || !customer.getPrijmeni().isEmpty() || !customer.getEmail().isEmpty()) {
                        customer_new.setJmeno(customer.getJmeno());
                        customer_new.setPrijmeni(customer.getPrijmeni());
                        customer_new.setEmail(customer.getEmail());
                        customer_new.setIdcp(customer.getId());
                        get().getmZakaznikDao().createOrUpdate(customer_new);
                    }
                }

            }
        } catch (Exception e) {
            App.log("create from list",e.toString());
        }
    }


    public static Zakaznik_adresa createZakaznikAdresa(Zakaznik_adresa zakaznik_adresa) {
        try {
            get().getmZakaznikAdresaDao()
                    .createOrUpdate(zakaznik_adresa);
            return zakaznik_adresa;
        } catch (Exception e) {
            return null;
        }
    }

    public static Zakaznik_telefon createZakaznikTelefon(Zakaznik_telefon zakaznik_telefon) {
        try {
            get().getmZakaznikTelefonDao()
                    .create(zakaznik_telefon);
            return zakaznik_telefon;
        } catch (Exception e) {
            return null;
        }
    }
    public static void createOrUpdateZakaznikTelefon(List<Zakaznik_telefon> zakaznik_telefon) {
        try {

            // Each phone is saved separately; an exception stops the loop and the phones after it
            // are not saved.
            for (Zakaznik_telefon tel: zakaznik_telefon) {
                get().getmZakaznikTelefonDao()
                        .createOrUpdate(tel);
            }


        } catch (Exception e) {
        }
    }



    public static void createOrUpdateZakaznikCards(List<Zakaznik_karta> zakaznik_karta) {
        try {

            // Same per-item saving as for phones: a failure leaves earlier cards saved and skips
            // the rest without notice.
            for (Zakaznik_karta card: zakaznik_karta) {
                get().getmZakaznikKartaDao()
                        .createOrUpdate(card);
            }


        } catch (Exception e) {
        }
    }
    public static void createOrUpdateZakaznikAdress(List<Zakaznik_adresa> zakaznik_adresas) {
        try {

                // Same per-item saving: a failure keeps earlier addresses and silently skips the
                // rest.
                for (Zakaznik_adresa address: zakaznik_adresas) {
                    get().getmZakaznikAdresaDao()
                            .createOrUpdate(address);
                }


        } catch (Exception e) {
        }
    }

    public static void createOrUpdateZakaznik(Zakaznik zakaznik) {
        try {

            get().getmZakaznikDao()
                    .createOrUpdate(zakaznik);

        } catch (Exception e) {
        }
    }

    /**
     * The only method here that reports failure to the user, with a short Toast; Toast.makeText
     * needs a thread with a Looper, normally the main thread.
     */
    public static void createOrUpdateItem(Item item) {
       try {

           get().getmItemDao().createOrUpdate(item);

        } catch (Exception e) {
            Toast.makeText(App.getContext(),"neuloženo",Toast.LENGTH_SHORT).show();
        }
    }
    public static Zakaznik_karta createZakaznikKarta(Zakaznik_karta zakaznik_karta) {
        try {
            // The activation date is set to now only when missing, mirroring createZakaznik.
            if (zakaznik_karta.getAktivace() == null) {
                zakaznik_karta.setAktivace(Utils.getActualTimestamp());
            }
            get().getmZakaznikKartaDao()
                    .create(zakaznik_karta);
            return zakaznik_karta;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only the customer row itself is deleted; phones, addresses and cards stay until the
     * deleteZakaznik...ByZakaznikId methods are called.
     */
    public static int deleteZakaznik(Zakaznik zakaznik) {
        try {
            return deleteZakaznikById(zakaznik, true);
        } catch (Exception e) {
            return -1;
        }
    }

    public static int deleteZakaznikById(int zakaznik_id) {
        return deleteZakaznikById(zakaznik_id, true);
    }

    public static int deleteZakaznikById(int zakaznik_id, boolean cascadeDelete) {
        try {
            // Loads the customer first because delete needs the object; if loading fails,
            // getZakaznik returns null instead of throwing.
            Zakaznik tmpZakaznik = AppStorage.getZakaznik(zakaznik_id);
            return get().getmZakaznikDao().delete(tmpZakaznik);
        } catch (Exception e) {
            return -1;
        }
    }

    public static int deleteZakaznikById(Zakaznik zakaznik, boolean cascadeDelete) {
        try {
            return get().getmZakaznikDao().delete(zakaznik);
        } catch (Exception e) {
            return -1;
        }
    }

    public static int deleteZakaznikTelefonByZakaznikId(int zakaznik_id) {
        // -1 stays the result only when the delete throws; otherwise it is the number of deleted
        // phone rows, which can be 0.
        int result = -1;

        try {
            DeleteBuilder<Zakaznik_telefon, Integer> deleteBuilder = get().getmZakaznikTelefonDao().deleteBuilder();
            deleteBuilder.where().eq(Zakaznik_telefon.ZAKAZNIKID, zakaznik_id);
            result = deleteBuilder.delete();
        } catch (Exception e) {
        }
        return result;
    }

    public static int deleteZakaznikAdresaByZakaznikId(int zakaznik_id) {
        // Same convention: -1 on an exception, otherwise the count of deleted address rows.
        int result = -1;

        try {
            DeleteBuilder<Zakaznik_adresa, Integer> deleteBuilder = get().getmZakaznikAdresaDao().deleteBuilder();
            deleteBuilder.where().eq(Zakaznik_adresa.ZAKAZNIKID, zakaznik_id);
            result = deleteBuilder.delete();
        } catch (Exception e) {
        }
        return result;
    }

    public static int deleteZakaznikKartaByZakaznikId(int zakaznik_id) {
        // Same convention: -1 on an exception, otherwise the count of deleted card rows.
        int result = -1;

        try {
            DeleteBuilder<Zakaznik_karta, Integer> deleteBuilder = get().getmZakaznikKartaDao().deleteBuilder();
            deleteBuilder.where().eq(Zakaznik_karta.ZAKAZNIKID, zakaznik_id);
            result = deleteBuilder.delete();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns the number of rows deleted, or -1 if the delete throws.
     */
    public static int deleteZakaznikAdresa(Zakaznik_adresa zakaznik_adresa) {
        try {
            return get().getmZakaznikAdresaDao().delete(zakaznik_adresa);
        } catch (Exception e) {
            return -1;
        }
    }

    public static int deleteZakaznikTelefon(Zakaznik_telefon zakaznik_telefon) {
        try {
            return get().getmZakaznikTelefonDao().delete(zakaznik_telefon);
        } catch (Exception e) {
            return -1;
        }
    }

    public static int deleteZakaznikKarta(Zakaznik_karta zakaznik_karta) {
        try {
            return get().getmZakaznikKartaDao().delete(zakaznik_karta);
        } catch (Exception e) {
            return -1;
        }
    }


    /**
     * Two separate try blocks keep the steps independent: a failure while deleting items still
     * lets the paid reset run, and the reverse.
     */
    public static void deleteAllItem(){
        try {
            // All items are loaded and then deleted as one collection.
            List<Item> items_temp=get().getmItemDao().queryForAll();
            get().getmItemDao().delete(items_temp);
        } catch (Exception ignored) {
        }
        try {

            List<Zakaznik> zakaznik_temp=get().getmZakaznikDao().queryForAll();

            for (Zakaznik pkn:zakaznik_temp) {
                // Every customer's paid amount goes back to 0.0, and each row is updated on its
                // own, so a failure stops the reset part way through.
                pkn.setPaid(0.0);
                get().getmZakaznikDao().update(pkn);
            }
        }catch (Exception ignored){}
    }

    /**
     * The backup loaders skip a null list, insert a non-null list with create, and pass
     * SQLException to the caller instead of catching it.
     */
    private static void ItemloadFromBackup(List<Item> itemList, BackupPreferenceFragment context) throws SQLException {
        Dao<Item, Integer> dao = get().getmItemDao();
        if (itemList != null)
        {
            dao.create(itemList);
        }

    }

    private static void ZakaznikloadFromBackup(List<Zakaznik> zakaznikList, BackupPreferenceFragment context) throws SQLException {
        Dao<Zakaznik, Integer> dao = get().getmZakaznikDao();
        if (zakaznikList != null)
        {
            // create inserts new rows, so restoring over rows with the same ids fails with
            // SQLException instead of overwriting them.
            dao.create(zakaznikList);
        }

    }

    private static void AddressloadFromBackup(List<Zakaznik_adresa> adresaList, BackupPreferenceFragment context) throws SQLException {
        Dao<Zakaznik_adresa, Integer> dao = get().getmZakaznikAdresaDao();
        if (adresaList != null)
        {
            dao.create(adresaList);
        }
    }

    private static void PhoneloadFromBackup(List<Zakaznik_telefon> phoneList, BackupPreferenceFragment context) throws SQLException {
        Dao<Zakaznik_telefon, Integer> dao = get().getmZakaznikTelefonDao();
        if (phoneList != null)
        {
            dao.create(phoneList);
        }

    }


    private static void CardloadFromBackup(List<Zakaznik_karta> kartaList, BackupPreferenceFragment context) throws SQLException {
        Dao<Zakaznik_karta, Integer> dao = get().getmZakaznikKartaDao();
        if (kartaList != null)
        {
            dao.create(kartaList);
        }

    }

    /**
     * Items match only when both the customer id and the date column equal the arguments; the date
     * is compared as the given string.
     */
    public static List<Item> getZakaznikItemList(int zakaznik_id, String date) {
        try {
            Dao<Item, Integer> zakaznikDao = get().getmItemDao();

            return zakaznikDao.query(zakaznikDao
                    .queryBuilder()
                    .where()
                    .eq(Item.ZAKAZNIK_ID, zakaznik_id)
                    .and()
                    .eq("date", date)
                    .prepare());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * createOrUpdate either inserts or updates the discount by its id; SQLException is ignored, so
     * the caller gets no signal of failure.
     */
    public static void createOrUpdateProgressDiscount(ProgressDiscount pd){
        try {

            get().getmProgressDiscountDao().createOrUpdate(pd);

        } catch (SQLException e) {
        }
    }
    public static void deleteProgressDiscount(ProgressDiscount pd){
        try {

            get().getmProgressDiscountDao().delete(pd);

        } catch (SQLException e) {
        }
    }
    public static List<ProgressDiscount> getProgressDiscountList(){
        try {
          // The query has no conditions, so every progress discount is returned; null signals a
          // failure.
          return  get().getmProgressDiscountDao().queryBuilder().query();

        } catch (Exception e) {
            return null;
        }
    }


    //----- REZIDENTI -----//

    public static class RezidentHandler {
        /**
         * Finds the first customer whose spz equals the argument, then returns all cards whose
         * customer id is that customer's id.
         */
        public static List<Zakaznik_karta> getRezidentCardsBySPZ(String spz) {
            try {
                Dao<Zakaznik_karta, Integer> zakaznik_kartaDao = get().getmZakaznikKartaDao();
                Dao<Zakaznik, Integer> zakaznikDao = get().getmZakaznikDao();

                Zakaznik rezident = zakaznikDao.query(zakaznikDao
                        .queryBuilder()
                        .where()
                        .eq("spz", spz)
                        .prepare()).get(0);

                // Cards are fetched by the customer id found above, so any valid or invalid card
                // of that customer is returned.
                return zakaznik_kartaDao.query(zakaznik_kartaDao
                        .queryBuilder()
                        .where()
                        .eq(Zakaznik_karta.ZAKAZNIKID, rezident.getId())
                        .prepare());
            } catch (SQLException e) {
                return null;
            }
        }

        public static Zakaznik getRezidentBySPZ(String spz) {
            try {
                Dao<Zakaznik, Integer> zakaznikDao = get().getmZakaznikDao();
                // Only the first customer with a matching spz is returned; when none matches,
                // get(0) throws and the catch returns null.
                return zakaznikDao.query(zakaznikDao
                        .queryBuilder()
                        .where()
                        .eq("spz", spz)
                        .prepare()).get(0);
            } catch (Exception e) {
                return null;
            }
        }

    }


}
