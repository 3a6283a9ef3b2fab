/*
 * Stores one link between two price-list item ids, one held as the menu and one as its item,
 * together with the creating user id and a creation date. Rows are persisted by ORMLite, and the
 * class is Serializable for Java serialization. getHashFB flattens the row into a string-keyed map
 * and turns the date into text.
 */
package cz.fenviren.ecoparkingcz.core.database.entity.bill;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import cz.fenviren.ecoparkingcz.core.database.entity.DBTable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Menu extends DBTable implements Serializable {
    /**
     * The id is generated on insert unless a nonzero id is supplied, which allowGeneratedIdInsert
     * permits.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private int id;
    @DatabaseField
    private int idPricelistItemMenu;
    @DatabaseField
    private int idPricelistItemItem;
    @DatabaseField(dataType = DataType.DATE)
    private Date createDate;
    @DatabaseField
    private int idUser;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdPricelistItemMenu() {
        return idPricelistItemMenu;
    }

    public void setIdPricelistItemMenu(int idPricelistItemMenu) {
        this.idPricelistItemMenu = idPricelistItemMenu;
    }

    public int getIdPricelistItemItem() {
        return idPricelistItemItem;
    }

    public void setIdPricelistItemItem(int idPricelistItemItem) {
        this.idPricelistItemItem = idPricelistItemItem;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public int getIdUser() {
        return idUser;
    }

    public void setIdUser(int idUser) {
        this.idUser = idUser;
    }

    /**
     * The ids go into the map as ints. createDate is formatted as "yyyy-MM-dd HH:mm:ss" in the
     * device's default locale, giving a 19-character string.
     */
    public Map<String, Object> getHashFB() {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        Map<String, Object> row = new HashMap<String, Object>();
        row.put("id", id);
        row.put("idPricelistItemMenu", idPricelistItemMenu);
        row.put("idPricelistItemItem", idPricelistItemItem);
        row.put("idUser", idUser);
        // A null createDate makes format throw. The exception is caught, and the map is returned
        // without a "createDate" key.
        try {
            row.put("createDate", dateFormat.format(createDate));
        } catch(Exception e) {
            e.printStackTrace();
        }

        return row;
    }
}
