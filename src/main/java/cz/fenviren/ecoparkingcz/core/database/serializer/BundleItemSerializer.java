/*
 * Mutable holder pairing a key with a class name and a raw byte value; no checks are made on any
 * of them.
 */
package cz.fenviren.ecoparkingcz.core.database.serializer;

public class BundleItemSerializer {
    private String mClassName;
    private String mKey;
    /**
     * The array is stored and returned as the same reference, not copied.
     */
    private byte[] mValue;

    public String getClassName() {
        return mClassName;
    }

    public void setClassName(String className) {
        this.mClassName = className;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public byte[] getValue() {
        return mValue;
    }

    public void setValue(byte[] value) {
        mValue = value;
    }
}
