package cz.fenviren.ecoparkingcz.core.client.mc.response.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the MC server (getGroups), and of the cloud to the same service (GetGroupsRequest):
 * the price list groups.
 */
public class GroupsResponse extends BaseAPICallEntity {

    @Expose
    @SerializedName("mGroups")
    private List<Group> mGroups = new ArrayList<>();

    public List<Group> getGroups() {
        return mGroups;
    }
}
