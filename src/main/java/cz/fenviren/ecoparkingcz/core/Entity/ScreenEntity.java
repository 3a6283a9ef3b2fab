/*
 * Pairs a screen id with a list of PexesoButton. Both are @Expose, so Gson set to honour that
 * annotation includes them. A new instance has id -2 and an empty button list until the setters
 * replace them.
 */
package cz.fenviren.ecoparkingcz.core.Entity;

import com.google.gson.annotations.Expose;

import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButton;

import java.util.ArrayList;
import java.util.List;

public class ScreenEntity {

    @Expose
    private int screenId = -2;
    @Expose
    private List<PexesoButton> buttonList = new ArrayList<>();

    public List<PexesoButton> getButtonList() {
        return buttonList;
    }

    public void setButtonList(List<PexesoButton> buttonList) {
        this.buttonList = buttonList;
    }

    public int getScreenId() {
        return screenId;
    }

    public void setScreenId(int screenId) {
        this.screenId = screenId;
    }
}
