package cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the customers cloud to getCustomers (CustomersGetRequest): all its customers.
 */
public class addBillItemsListResponsCustomersEntity extends BaseAPICallEntity implements Serializable {

    @Expose
    @SerializedName("customers")
    private List<CustomersResponse> customers = new ArrayList<>();

    public List<CustomersResponse> getCustomers() {
        return customers;
    }
}
