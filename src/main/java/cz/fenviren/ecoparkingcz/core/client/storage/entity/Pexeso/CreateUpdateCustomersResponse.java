package cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;

import java.io.Serializable;

/**
 * Answer of the customers cloud to addCustomer (CreateOrUpdateCustomersRequest): the cloud id of
 * the stored customer, as text.
 */
public class CreateUpdateCustomersResponse extends BaseAPICallEntity implements Serializable {

    @Expose
    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }
}
