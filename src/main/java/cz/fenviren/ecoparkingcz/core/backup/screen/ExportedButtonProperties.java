/*
 * Carries the one piece of button state kept in an exported screen: the id copied from a
 * PexesoButtonProperties, or 0 when built with the empty constructor.
 */
package cz.fenviren.ecoparkingcz.core.backup.screen;

import cz.fenviren.ecoparkingcz.ui.view.button.PexesoButtonProperties;

public class ExportedButtonProperties {
    /**
     * Button id.
     */
    int mId;

    public ExportedButtonProperties(final PexesoButtonProperties bhp) {
        mId = bhp.getId();
    }


    public ExportedButtonProperties() {
    }

}
