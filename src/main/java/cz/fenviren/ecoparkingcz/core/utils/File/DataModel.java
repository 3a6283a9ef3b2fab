/*
 * Keeps two lists in static fields, loaded from private app files by init and written back through
 * FileDAO whenever a setter or persist method runs. init must get a Context first, since every
 * save uses it; a missing or unreadable file is replaced by an empty list that is saved at once.
 */
package cz.fenviren.ecoparkingcz.core.utils.File;

import android.content.Context;

import cz.fenviren.ecoparkingcz.core.database.entity.style.PexesoScreenConfig;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;

import java.util.ArrayList;
import java.util.List;

public class DataModel {

    private static final String FILE_SAVED_BACK_UP = "ScreenConfigBackUp.dat";
    private static final String FILE_SAVED_BACK_UP2 = "ScreenConfigBackUp2.dat";
    private static Context context;

    public static void init(Context _context) {
        context = _context;

        backUp = (List<PexesoButtonProperties>) FileDAO.readObjectFromFile(context, FILE_SAVED_BACK_UP);
        if (backUp == null) {
            setBackUp(new ArrayList<>());
        }

        backUp2 = (List<PexesoScreenConfig>) FileDAO.readObjectFromFile(context, FILE_SAVED_BACK_UP2);
        if (backUp2 == null) {
            setBackUp2(new ArrayList<>());
        }
    }

    private static List<PexesoButtonProperties> backUp;

    public static List<PexesoButtonProperties> getBackUp() {
        return backUp;
    }

    /**
     * The boolean from FileDAO is ignored, so a failed save leaves only the in-memory list
     * changed.
     */
    public static void setBackUp(List<PexesoButtonProperties> backUp) {
        DataModel.backUp = backUp;
        persistBackUp();
    }

    /**
     * Edits to the list returned by getBackUp reach the file only when this is called.
     */
    public static void persistBackUp() {
        FileDAO.writeObjectToFile(context, backUp, FILE_SAVED_BACK_UP);
    }

    private static List<PexesoScreenConfig> backUp2;

    public static List<PexesoScreenConfig> getBackUp2() {
        return backUp2;
    }

    public static void setBackUp2(List<PexesoScreenConfig> backUp) {
        DataModel.backUp2 = backUp;
        persistBackUp2();
    }

    public static void persistBackUp2() {
        FileDAO.writeObjectToFile(context, backUp2, FILE_SAVED_BACK_UP2);
    }
}
