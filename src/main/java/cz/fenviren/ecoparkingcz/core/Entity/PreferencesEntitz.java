package cz.fenviren.ecoparkingcz.core.Entity;

/**
 * One stored preference, its key and value, as an entry of PreferenceListEntity.
 */
public class PreferencesEntitz {

    private String key;

    private Object value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
