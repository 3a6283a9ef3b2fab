package cz.fenviren.ecoparkingcz.core.Entity;

/**
 * One customer as offered by the customer search bar of the main screen: display name, phone and
 * the customer id (kept as text, the form CustomersUtils hands it over in).
 */
public class CustomersEntity {

    private String customersId;

    private String name;

    private String phone;

    public String getCustomersId() {
        return customersId;
    }

    public void setCustomersId(String customersId) {
        this.customersId = customersId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * The name is what the search bar's drop-down shows for this entry.
     */
    @Override
    public String toString() {
        return name;
    }
}
