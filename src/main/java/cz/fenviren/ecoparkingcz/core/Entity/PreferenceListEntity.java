/*
 * Wraps a list of PreferencesEntitz that starts as an empty ArrayList. The getter returns the live
 * list, so callers add to it in place.
 */
package cz.fenviren.ecoparkingcz.core.Entity;

import java.util.ArrayList;
import java.util.List;

public class PreferenceListEntity {

    private List<PreferencesEntitz> list = new ArrayList<>();

    public List<PreferencesEntitz> getList() {
        return list;
    }

    public void setList(List<PreferencesEntitz> list) {
        this.list = list;
    }
}
