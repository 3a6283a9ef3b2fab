package cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;

import java.io.Serializable;

/**
 * Answer of JAC to the menu export (PostExportRequest): whether it was proved, the server's text
 * ("zprava", empty on success) and whether the export named tables JAC does not know.
 */
public class PostExportNewEntity extends BaseAPICallEntity implements Serializable {

    @Expose
    @SerializedName("proved")
    private boolean proved;

    @Expose
    @SerializedName("zprava")
    private String zprava;

    @Expose
    @SerializedName("unknowTable")
    private boolean unknowTable;

    public boolean isProved() {
        return proved;
    }

    public String getZprava() {
        return zprava;
    }

    public boolean isUnknowTable() {
        return unknowTable;
    }
}
