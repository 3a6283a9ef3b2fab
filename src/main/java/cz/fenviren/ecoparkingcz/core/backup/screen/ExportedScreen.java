/*
 * Builds a flat copy of a PexesoScreenConfig for export, holding its id, its name and one
 * ExportedButtonProperties per button, which keeps only that button's id. The empty constructor
 * and the setters give callers an empty list to fill or replace.
 */
package cz.fenviren.ecoparkingcz.core.backup.screen;

import cz.fenviren.ecoparkingcz.core.database.entity.style.PexesoScreenConfig;
import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;

import java.util.ArrayList;
import java.util.List;

public class ExportedScreen {

    /**
     * Id of screen.
     */
    private int mId;

    /**
     * Screen name.
     */
    private String mName;

    private List<ExportedButtonProperties> mProps = new ArrayList<>();

    /**
     * Default constructor.
     */
    public ExportedScreen() {
    }

    public ExportedScreen(final PexesoScreenConfig screenCfg) {
        mName = screenCfg.getScreenName();
        mId = screenCfg.getId();
        for (PexesoButtonProperties bhp : screenCfg.getProperties()) {
            // onRestore runs on each source button before its id is copied, so building an export
            // also calls this hook on the live screen's buttons.
            bhp.onRestore();
            mProps.add(new ExportedButtonProperties(bhp));
        }

    }

    public String getName() {
        return mName;
    }

    public void setName(final String mainName) {
        this.mName = mainName;
    }


    public int getId() {
        return mId;
    }

    public void setId(final int mId) {
        this.mId = mId;
    }


    public List<ExportedButtonProperties> getProps() {
        return mProps;
    }

    public void setProps(final List<ExportedButtonProperties> props) {
        this.mProps = props;
    }


}
