/*
 * Callbacks through which an edit screen receives size, color and image choices and the final
 * edit.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.screen;

import cz.fenviren.ecoparkingcz.ui.base.action.Action;

public interface EditUIComponents {

    void setSelectedSize(Action action);

    void setSelectedColor(Action action);

    void setImage(Action action);

    void editButton(Action action);
}
