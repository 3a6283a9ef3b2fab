package cz.fenviren.ecoparkingcz.ui.base.action;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.OrmLiteWorkaround;
import cz.fenviren.ecoparkingcz.core.database.serializer.BundleItemSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a button does when it is pressed: a type code, which PexesoActivity.processAction switches
 * on, and a Bundle of parameters (bill id, item id, pay method ...). Buttons keep their action as
 * a foreign ORMLite row; the Bundle cannot be a column, so it is kept as JSON text of
 * BundleItemSerializer entries (class name, key, serialized value) and rebuilt on restore.
 * Booleans go into the bundle as the ints of ActionFactory.bool, the form the fragments read.
 */
@DatabaseTable
public class Action implements OrmLiteWorkaround, Serializable, Cloneable {

    private static final Gson sSerializer = new Gson();

    /**
     * With allowGeneratedIdInsert, a nonzero ID is inserted as is, and 0 lets the database assign
     * one.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "id", index = true)
    private int mId;

    /**
     * Code PexesoActivity.processAction dispatches on.
     */
    @DatabaseField
    private int mType;

    /**
     * The bundle as JSON list of BundleItemSerializer; kept up to date by every change of the
     * bundle, so the row can be written before onSave runs.
     */
    @DatabaseField(width = 100000)
    private String mBundleJson;

    /**
     * Parameters of the action. Not a column and not written by Gson or Java serialization; it is
     * rebuilt from mBundleJson.
     */
    private transient Bundle mBundle;

    /**
     * Used by ORMLite and Gson, which fill the fields afterwards; the bundle is then rebuilt from
     * mBundleJson on first use.
     */
    public Action() {
    }

    public Action(int type) {
        mType = type;
        mBundle = new Bundle();
        onSave();
    }

    public int getId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    /**
     * Never null: a restored action rebuilds its bundle from the stored JSON on first use.
     */
    public Bundle getBundle() {
        if (mBundle == null) {
            onRestore();
        }
        return mBundle;
    }

    public Action addToBundle(String key, int value) {
        getBundle().putInt(key, value);
        onSave();
        return this;
    }

    /**
     * Stored as ActionFactory.bool(value), because the fragments read these keys with getInt.
     */
    public Action addToBundle(String key, boolean value) {
        getBundle().putInt(key, ActionFactory.bool(value));
        onSave();
        return this;
    }

    public Action addToBundle(String key, double value) {
        getBundle().putDouble(key, value);
        onSave();
        return this;
    }

    public Action addToBundle(String key, String value) {
        getBundle().putString(key, value);
        onSave();
        return this;
    }

    public boolean containsKey(String key) {
        return getBundle().containsKey(key);
    }

    /**
     * 0 when the key is missing.
     */
    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        Object value = getBundle().get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof Boolean) {
            return ActionFactory.bool((Boolean) value);
        }
        return defaultValue;
    }

    /**
     * Reads both forms a flag can have in the bundle: the int of ActionFactory.bool and a plain
     * boolean. false when the key is missing.
     */
    public boolean getBoolean(String key) {
        Object value = getBundle().get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ActionFactory.bool(((Number) value).intValue());
        }
        return false;
    }

    /**
     * 0 when the key is missing; an int value is widened.
     */
    public double getDouble(String key) {
        Object value = getBundle().get(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return 0d;
    }

    public String getString(String key) {
        return getBundle().getString(key);
    }

    public String getString(String key, String defaultValue) {
        return getBundle().getString(key, defaultValue);
    }

    /**
     * Writes the bundle into mBundleJson: every value is stored with its class name and its Java
     * serialized bytes. Values that are not Serializable are left out.
     */
    @Override
    public void onSave() {
        if (mBundle == null) {
            return;
        }
        List<BundleItemSerializer> items = new ArrayList<>();
        for (String key : mBundle.keySet()) {
            Object value = mBundle.get(key);
            if (!(value instanceof Serializable)) {
                continue;
            }
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(value);
                out.close();
                BundleItemSerializer item = new BundleItemSerializer();
                item.setClassName(value.getClass().getName());
                item.setKey(key);
                item.setValue(bytes.toByteArray());
                items.add(item);
            } catch (IOException e) {
                App.log(e);
            }
        }
        mBundleJson = sSerializer.toJson(items);
    }

    /**
     * Rebuilds the bundle from mBundleJson. Ints, booleans, doubles, longs and strings go back
     * under their own types, anything else as a Serializable. An entry that cannot be read is
     * skipped.
     */
    @Override
    public void onRestore() {
        mBundle = new Bundle();
        if (mBundleJson == null || mBundleJson.isEmpty()) {
            return;
        }
        List<BundleItemSerializer> items = sSerializer.fromJson(mBundleJson,
                new TypeToken<List<BundleItemSerializer>>() {
                }.getType());
        if (items == null) {
            return;
        }
        for (BundleItemSerializer item : items) {
            try {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(item.getValue()));
                Object value = in.readObject();
                in.close();
                String className = item.getClassName();
                if (Integer.class.getName().equals(className)) {
                    mBundle.putInt(item.getKey(), (Integer) value);
                } else if (Boolean.class.getName().equals(className)) {
                    mBundle.putBoolean(item.getKey(), (Boolean) value);
                } else if (Double.class.getName().equals(className)) {
                    mBundle.putDouble(item.getKey(), (Double) value);
                } else if (Long.class.getName().equals(className)) {
                    mBundle.putLong(item.getKey(), (Long) value);
                } else if (String.class.getName().equals(className)) {
                    mBundle.putString(item.getKey(), (String) value);
                } else {
                    mBundle.putSerializable(item.getKey(), (Serializable) value);
                }
            } catch (IOException | ClassNotFoundException | ClassCastException e) {
                App.log(e);
            }
        }
    }

    /**
     * A new, unsaved action (id 0) of the same type with a copy of the bundle.
     */
    @Override
    public Action clone() {
        Action copy = new Action(mType);
        copy.mBundle = new Bundle(getBundle());
        copy.onSave();
        return copy;
    }

    @Override
    public String toString() {
        return "Action{" +
                "mId=" + mId +
                ", mType=" + mType +
                ", mBundle=" + mBundleJson +
                '}';
    }
}
