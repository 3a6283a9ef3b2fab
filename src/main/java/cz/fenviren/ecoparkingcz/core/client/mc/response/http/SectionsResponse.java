package cz.fenviren.ecoparkingcz.core.client.mc.response.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the MC server to getSections: its sections.
 */
public class SectionsResponse extends BaseAPICallEntity {

    @Expose
    @SerializedName("mSections")
    private List<Section> mSections = new ArrayList<>();

    public List<Section> getSections() {
        return mSections;
    }
}
