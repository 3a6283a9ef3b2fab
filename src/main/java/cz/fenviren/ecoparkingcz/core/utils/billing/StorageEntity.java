/*
 * Persists one bill record through ORMLite: each field marked with DatabaseField becomes a column
 * of the table this class maps to, and the accessors only read or replace those values. Besides
 * the bill's own name, user, section, Pernament flag and work shift, it stores a payment method, a
 * bill id, its items as text, and a second user id.
 */
package cz.fenviren.ecoparkingcz.core.utils.billing;

import com.j256.ormlite.field.DatabaseField;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.PaymentMethod;
import cz.fenviren.ecoparkingcz.core.database.entity.DBTable;

import java.io.Serializable;

/**
 * Database entity storing a bill with its items, user and payment method.
 */
public class StorageEntity extends DBTable implements Serializable {

    /**
     * The database assigns this id on insert, but allowGeneratedIdInsert lets a caller-set nonzero
     * id be inserted as given.
     */
    @DatabaseField(columnName = "id", generatedId = true, allowGeneratedIdInsert = true)
    int id;

    /**
     * With no columnName set, the column takes the field name, so renaming this or later fields
     * changes the stored schema.
     */
    @DatabaseField
    String Name;

    @DatabaseField
    int UserID;

    @DatabaseField
    int SectionID;

    @DatabaseField
    int Pernament;

    @DatabaseField
    int WorkShiftID;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public int getSectionID() {
        return SectionID;
    }

    public void setSectionID(int sectionID) {
        SectionID = sectionID;
    }

    @DatabaseField
    PaymentMethod method;

    @DatabaseField
    int mBillID;

    /**
     * Bill items are kept as one text column here, not as related rows.
     */
    @DatabaseField
    String mBillItemss;

    /**
     * Persisted apart from UserID, and no code in this class keeps the two user ids equal.
     */
    @DatabaseField
    int mUserId;

    public int getPernament() {
        return Pernament;
    }

    public void setPernament(int pernament) {
        Pernament = pernament;
    }

    public int getWorkShiftID() {
        return WorkShiftID;
    }

    public void setWorkShiftID(int workShiftID) {
        WorkShiftID = workShiftID;
    }

    public PaymentMethod getMethod() {
        return method;
    }

    public void setMethod(PaymentMethod method) {
        this.method = method;
    }

    public int getmBillID() {
        return mBillID;
    }

    public void setmBillID(int mBillID) {
        this.mBillID = mBillID;
    }

    public String getmBillItemss() {
        return mBillItemss;
    }

    public void setmBillItemss(String mBillItemss) {
        this.mBillItemss = mBillItemss;
    }

    public int getmUserId() {
        return mUserId;
    }

    public void setmUserId(int mUserId) {
        this.mUserId = mUserId;
    }
}
