/*
 * Base for the request objects that extend it: each instance carries a hardware id and licence
 * key, which Gson writes as "hwid" and "licence" next to the subclass fields.
 */
package cz.fenviren.ecoparkingcz.core.Entity.CP;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.io.Serializable;

public class BaseCPEntity implements Serializable {

    @SerializedName("hwid")
    @Expose
    private String hwid;
    @SerializedName("licence")
    @Expose
    private String licence;

    /**
     * Subclass constructors run this first, so both values are read from preferences when the
     * object is created.
     */
    public BaseCPEntity() {
        this.hwid = PrefUtils.getFakeHwid();
        this.licence = PrefUtils.getLicenceKey();
    }

    public String getHwid() {
        return hwid;
    }

    public void setHwid(String hwid) {
        this.hwid = hwid;
    }

    public String getLicence() {
        return licence;
    }

    public void setLicence(String licence) {
        this.licence = licence;
    }

}
