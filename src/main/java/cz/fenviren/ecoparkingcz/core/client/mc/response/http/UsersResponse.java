package cz.fenviren.ecoparkingcz.core.client.mc.response.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the MC server to getUsers: its users.
 */
public class UsersResponse extends BaseAPICallEntity {

    @Expose
    @SerializedName("mUsers")
    private List<User> mUsers = new ArrayList<>();

    public List<User> getUsers() {
        return mUsers;
    }
}
