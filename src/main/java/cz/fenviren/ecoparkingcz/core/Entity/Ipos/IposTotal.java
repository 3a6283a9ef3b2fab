package cz.fenviren.ecoparkingcz.core.Entity.Ipos;

import com.google.gson.annotations.SerializedName;

/**
 * Message for the IPOS customer display that shows the bill total: the display template to use
 * ("pexesoTotal") and the total. IPOS.showSmart sends it as JSON {"template":…,"data":{…}}.
 */
public class IposTotal {

    @SerializedName("template")
    private String template;

    @SerializedName("data")
    private Total data;

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public Total getData() {
        return data;
    }

    public void setData(Total data) {
        this.data = data;
    }
}
