package cz.fenviren.ecoparkingcz.core.Entity.Ipos;

import com.google.gson.annotations.SerializedName;

/**
 * Message for the IPOS customer display that shows one added item: the display template to use
 * ("pexesoItem") and the item itself. IPOS.showSmart sends it as JSON
 * {"template":…,"data":{…}}.
 */
public class IposItem {

    @SerializedName("template")
    private String template;

    @SerializedName("data")
    private ItemIpos data;

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public ItemIpos getData() {
        return data;
    }

    public void setData(ItemIpos data) {
        this.data = data;
    }
}
