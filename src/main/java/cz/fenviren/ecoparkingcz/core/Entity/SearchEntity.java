/*
 * Serializable set of search values: a storage flag, PLU, EAN, name, on-screen name and an int id.
 * Fields nobody sets keep their defaults, so a consumer can tell which ones were filled.
 */
package cz.fenviren.ecoparkingcz.core.Entity;

import java.io.Serializable;

public class SearchEntity implements Serializable {

    /**
     * Starts true, so a search covers storage unless setStorage(false) is called.
     */
    private boolean storage  = true;
    /**
     * The four string fields start null, so a consumer must null-check each one before reading it.
     */
    private String PLU = null;
    private String EAN = null;
    private String name = null;
    private String nameOnScreen = null;
    /**
     * No initializer, so id is 0 by Java's default until setId is called.
     */
    private int id;



    public boolean isStorage() {
        return storage;
    }

    public void setStorage(boolean storage) {
        this.storage = storage;
    }

    public String getPLU() {
        return PLU;
    }

    public void setPLU(String PLU) {
        this.PLU = PLU;
    }

    public String getEAN() {
        return EAN;
    }

    public void setEAN(String EAN) {
        this.EAN = EAN;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameOnScreen() {
        return nameOnScreen;
    }

    public void setNameOnScreen(String nameOnScreen) {
        this.nameOnScreen = nameOnScreen;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
