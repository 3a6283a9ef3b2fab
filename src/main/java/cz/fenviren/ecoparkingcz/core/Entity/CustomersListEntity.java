package cz.fenviren.ecoparkingcz.core.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holder of the customers loaded for the customer search bar. The list starts empty and is
 * filled and cleared in place by its users.
 */
public class CustomersListEntity {

    private List<CustomersEntity> entityList = new ArrayList<>();

    public List<CustomersEntity> getEntityList() {
        return entityList;
    }
}
