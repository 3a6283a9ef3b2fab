/*
 * Holds one statistics record tied to a bill, carrying user, company, work shift, payment method,
 * app type, time and two flags. Its fields map to a database table through ORMLite annotations and
 * to JSON through Gson, whose @Expose marks matter only when Gson is built to require them. Each
 * persisted field has a getter and setter. getHashFB copies the same values into a string-keyed
 * map and turns the time into text.
 */
package cz.fenviren.ecoparkingcz.core.database.entity.Stats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Stats implements Serializable {

    /**
    *ID of user
    */
    @DatabaseField(columnName = "idUser")
    @Expose
    @SerializedName("idUser")
    private int idUser;
    
    /**
    *ID of company
    */
    @DatabaseField(columnName = "idCom")
    @Expose
    @SerializedName("idCom")
    private int idCom;
    /**
     *ID of stats
     */
    @DatabaseField(columnName = "id", generatedId = true, index = true, allowGeneratedIdInsert = true)
    @Expose
    @SerializedName("id")
    private  int id;
    
    
    /**
     *ID of Bill of this stats object
     */
    @DatabaseField(columnName = "billId", index = true)
    @Expose
    @SerializedName("billId")
    private int billId;
    
    /**
     * Moment the record refers to; it has no index, unlike bill, payment, shift and app type, so
     * queries filtering on time scan the table.
     */
    @DatabaseField(columnName = "time")
    @Expose
    @SerializedName("time")
    private Date time;
    /**
     *Method of payment
     */
    @DatabaseField(columnName = "payment", index = true)
    @Expose
    @SerializedName("payment")
    private String payment;
    
    /**
     * Indexed like billId, payment and appType; as with every int field here, it reads zero until
     * a setter is called.
     */
    @DatabaseField(columnName = "workShiftId", index = true)
    @Expose
    @SerializedName("workShiftId")
    private int workShiftId;
    
    @DatabaseField(columnName = "appType", index = true)
    @Expose
    @SerializedName("appType")
    private String appType;
    
    /**
     * Plain boolean column with no index; false until set, and exported under the key
     * secondCurrency by getHashFB.
     */
    @DatabaseField(columnName = "secondCurrency")
    @Expose
    @SerializedName("secondCurrency")
    private boolean secondCurrency;
    
    @DatabaseField(columnName = "eet")
    @Expose
    @SerializedName("eet")
    private boolean eet;

    public boolean isEet() {
        try{
            return eet;
        }catch (Exception ef){
            return true;
        }
    }

    public void setEet(boolean eet) {
        this.eet = eet;
    }


    public boolean isSecondCurrency() {
        return secondCurrency;
    }

    public void setSecondCurrency(boolean secondCurrency) {
        this.secondCurrency = secondCurrency;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBillId() {
        return billId;
    }

    public void setBillId(int billId) {
        this.billId = billId;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public int getWorkShiftId() {
        return workShiftId;
    }

    public void setWorkShiftId(int workShiftId) {
        this.workShiftId = workShiftId;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public int getIdUser() {
        return idUser;
    }

    public void setIdUser(int idUser) {
        this.idUser = idUser;
    }

    public int getIdCom() {
        return idCom;
    }

    public void setIdCom(int idCom) {
        this.idCom = idCom;
    }
    public Map<String, Object> getHashFB(){
        // A formatter is created per call because SimpleDateFormat is not thread-safe; it uses the
        // default time zone, so an instant at five past nine in the evening local time gives a
        // clock part of 21:05:00, 24-hour and zero-padded.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Map<String, Object> result = new HashMap<>();

        result.put("id", this.id);
        result.put("billId", this.billId);
        // Throws NullPointerException when time was never set, so time must be assigned before
        // this map is built.
        result.put("time", sdf.format(this.time));
        result.put("payment", payment);
        result.put("workShiftId", workShiftId);
        result.put("appType" ,  appType);
        result.put("idUser" , idUser);
        result.put("secondCurrency" , secondCurrency);
        result.put("idCom" , idCom);
        result.put("eet" , eet);


        return result;
    }

}
