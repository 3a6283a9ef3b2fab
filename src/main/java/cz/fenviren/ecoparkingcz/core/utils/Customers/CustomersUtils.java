package cz.fenviren.ecoparkingcz.core.utils.Customers;

import android.os.RemoteException;

import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_adresa;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_karta;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_telefon;
import cz.fenviren.ecoparkingcz.core.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Customer look-ups for the main screen, answered from the local customer tables. A customer is
 * handed over as a list of texts in a fixed order: id, name, note, discount in percent, main
 * address, main phone and card number. A customer that is not found gives the one-entry list
 * ["nullik"]. The methods declare RemoteException because the callers also handle the customers
 * service being unavailable.
 */
public class CustomersUtils {

    public static final String NOT_FOUND = "nullik";

    /**
     * The customer with the given id (as text), with the first valid card.
     */
    public List<String> getCustomerById(String id) throws RemoteException {
        Zakaznik zakaznik;
        try {
            zakaznik = AppStorage.getZakaznik(Integer.parseInt(id.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            zakaznik = null;
        }
        if (zakaznik == null) {
            return notFound();
        }
        return describe(zakaznik, firstValidCard(zakaznik));
    }

    /**
     * The customer owning the valid card with this number; the card's discount and number are the
     * ones handed over.
     */
    public List<String> getCustomersByCard(String cardNumber) throws RemoteException {
        if (cardNumber == null || cardNumber.trim().isEmpty()) {
            return notFound();
        }
        for (Zakaznik_karta karta : AppStorage.getZakaznikCard(cardNumber.trim())) {
            Zakaznik zakaznik = AppStorage.getZakaznik(karta.getZakaznik_id());
            if (zakaznik != null) {
                return describe(zakaznik, karta);
            }
        }
        return notFound();
    }

    /**
     * All customers for the search bar, three texts each one after another: full name, main phone
     * and id.
     */
    public List<String> getCustomers() throws RemoteException {
        List<String> result = new ArrayList<>();
        List<Zakaznik> customers = AppStorage.getZakaznikList();
        if (customers == null) {
            return result;
        }
        for (Zakaznik z : customers) {
            result.add(fullName(z));
            result.add(mainPhone(z));
            result.add(String.valueOf(z.getId()));
        }
        return result;
    }

    private static List<String> notFound() {
        return new ArrayList<>(Collections.singletonList(NOT_FOUND));
    }

    private static List<String> describe(Zakaznik z, Zakaznik_karta karta) {
        List<String> result = new ArrayList<>();
        result.add(String.valueOf(z.getId()));
        result.add(fullName(z));
        result.add(z.getPoznamka() == null ? "" : z.getPoznamka());
        result.add(String.valueOf(karta == null ? 0 : karta.getDiscount()));
        result.add(mainAddress(z));
        result.add(mainPhone(z));
        result.add(karta == null || karta.getCislo_karty() == null ? "" : karta.getCislo_karty());
        return result;
    }

    private static String fullName(Zakaznik z) {
        String jmeno = z.getJmeno() == null ? "" : z.getJmeno();
        String prijmeni = z.getPrijmeni() == null ? "" : z.getPrijmeni();
        return (jmeno + " " + prijmeni).trim();
    }

    private static Zakaznik_karta firstValidCard(Zakaznik z) {
        List<Zakaznik_karta> cards = AppStorage.getZakaznikCardList(z.getId());
        if (cards != null) {
            for (Zakaznik_karta karta : cards) {
                if (karta.getPlatna()) {
                    return karta;
                }
            }
        }
        return null;
    }

    private static String mainAddress(Zakaznik z) {
        List<Zakaznik_adresa> addresses = z.getAddress_list();
        if (addresses != null) {
            for (Zakaznik_adresa a : addresses) {
                if (a.getHlavni()) {
                    return Utils.ZakaznikAdressToStringAddress(a);
                }
            }
        }
        return "";
    }

    private static String mainPhone(Zakaznik z) {
        List<Zakaznik_telefon> phones = z.getPhone_list();
        if (phones != null) {
            for (Zakaznik_telefon t : phones) {
                if (t.getHlavni()) {
                    return t.getTelefon() == null ? "" : t.getTelefon();
                }
            }
            if (!phones.isEmpty() && phones.get(0).getTelefon() != null) {
                return phones.get(0).getTelefon();
            }
        }
        return "";
    }
}
