/*
 * Licence server reply as parsed by LicenceApiCalls' Gson. Only @Expose fields are read, the date
 * fields stay raw strings until their getters convert them, and the "extenstions" key fills a list
 * of LicenceExtension. The per-app checks map an AppType to an AppModule, find the extension whose
 * module wire name matches, and read its flags, answering false when there is no match. AppModule
 * pairs each constant with the server's wire name, which toString returns and recognize reads
 * back.
 */
package cz.fenviren.ecoparkingcz.core.client.install;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;
import cz.fenviren.ecoparkingcz.core.utils.api.AppType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LicenceResponse extends BaseAPICallEntity {


    @Expose
    @SerializedName("response")
    private String mResponse;

    /**
     * Any value other than exactly "OK" maps to fail. If the "response" key is missing, mResponse
     * stays null and equals throws NullPointerException.
     */
    public LicenceState getResponse() {
        if (mResponse.equals("OK")) return LicenceState.OK;
        else return LicenceState.fail;
    }

    public void setResponse(LicenceState response) {
        if (response == LicenceState.OK) mResponse = "OK";
        else mResponse = "fail";
    }

    /**
     * Text for the user
     */
    @Expose
    @SerializedName("response_text")
    private Object mResponseText;

    /**
     * The field is typed Object so that any JSON value is accepted; String.valueOf renders it,
     * giving "null" when the key was absent.
     */
    public String getResponseText() {
        return String.valueOf(mResponseText);
    }

    public void setResponseText(String mResponseText) {
        this.mResponseText = mResponseText;
    }

    /**
     * date deadline from server
     */
    @Expose
    @SerializedName("date_end")
    private String mDateEnd;

    /**
     * Expects "year-month-day", splits it on '-', and passes the three numbers straight to the
     * deprecated Date setters on a new Date, which keeps the current time of day. Fewer than three
     * parts throw ArrayIndexOutOfBoundsException, and non-numeric parts throw
     * NumberFormatException.
     */
    public Date getDateEnd() {
        Date date =  new Date();
        String tmp[] =mDateEnd.split("-");
        date.setYear(Integer.parseInt(tmp[0]));
        date.setMonth(Integer.parseInt(tmp[1]));
        date.setDate(Integer.parseInt(tmp[2]));
        return date;
    }

    public String getDateEndString (){
        return mDateEnd;
    }

    public void setDateEnd(Date mDateEnd) {
        this.mDateEnd = mDateEnd.getYear() + "-" + mDateEnd.getMonth() + "-" + mDateEnd.getDate(); ;
    }

    @Expose
    @SerializedName("date_use")
    private String mDateUse;

    /**
     * Reads the fixed positions 0-4, 5-7 and 8-10, so it needs a zero-padded yyyy-MM-dd prefix; a
     * shorter string throws StringIndexOutOfBoundsException.
     */
    public Date getDateUse() {
        Date date =  new Date();
        date.setYear(Integer.parseInt(mDateUse.substring(0, 4)));
        date.setMonth(Integer.parseInt(mDateUse.substring(5, 7)));
        date.setDate(Integer.parseInt(mDateUse.substring(8, 10)));
        return date;
    }

    public void setDateUse(Date mDateUse) {
        this.mDateUse = mDateUse.getYear() + "-" + mDateUse.getMonth() + "-" + mDateUse.getDate(); ;
    }

    @Expose
    @SerializedName("date_check")
    private String mDateCheck;

    public String getDateCheck() {
        return mDateCheck;
    }

    public void setDateCheck(String mDateCheck) {
        this.mDateCheck = mDateCheck;
    }

    @Expose
    @SerializedName("app")
    private String mApp;

    public String getApp() {
        return mApp;
    }

    public void setApp(String mApp) {
        this.mApp = mApp;
    }



    /**
     * The key string must stay exactly as the server sends it; with any other spelling, Gson never
     * fills this list and it stays empty.
     */
    @Expose
    @SerializedName("extenstions")
    private List<LicenceExtension> mExtensions = new ArrayList<>();

    /**
     * Returns the held list itself, so changes made by the caller change this response.
     */
    public List<LicenceExtension> getExtensions() {
        return mExtensions;
    }

    public void setExtensions(List<LicenceExtension> mExtensions) {
        this.mExtensions = mExtensions;
    }

    /**
     * Check if licence is ok from server
     *
     * @return
     */
    public boolean licenceIsOk() {
        // Same test as getResponse() == OK, with the same NullPointerException when the key was
        // absent.
        return mResponse.equals("OK");
    }

    @Expose
    @SerializedName("date_from")
    private String dateFrom;

    public String getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    @Override
    public String toString() {
        return "LicenceResponse{" +
                "mResponse=" + mResponse +
                ", mResponseText='" + mResponseText + '\'' +
                ", mDateEnd=" + mDateEnd +
                ", mDateUse=" + mDateUse +
                ", mDateCheck='" + mDateCheck + '\'' +
                ", mApp='" + mApp + '\'' +
                ", mExtensions=" + mExtensions +
                '}';
    }

    /**
     * Method to check full version of current app type
     *
     * @return
     */
    public boolean isFullVersion(AppType appType) {
        // convertAppType ignores its argument and returns GASTRO, so this checks the "mGastro"
        // extension whatever the app type is.
        LicenceExtension licenceExtension = getExtension(convertAppType(appType));
        if (licenceExtension != null) {
            return licenceExtension.isFullVersion();
        } else {
            return false;
        }
    }

    private LicenceExtension getExtension(AppModule appModule) {
        return getExtension(appModule.toString());
    }

    private LicenceResponse.AppModule convertAppType(AppType appType) {
        //TODO: pokud se spusti jine aplikace s jinou lic. zkontrolovat
        return AppModule.GASTRO;
    }

    private LicenceExtension getExtension(String moduleName) {

        // Linear scan that returns the first extension whose module wire name matches. Because
        // getModule maps unknown names to GASTRO, an unknown entry earlier in the list can be
        // returned for a "mGastro" lookup. Returns null when the list is empty or nothing matches.
        for (LicenceExtension lcext : mExtensions) {
            if (moduleName.equals(lcext.getModule().toString())) return lcext;
        }

        return null;
    }

    /**
     * Method to check version of current app type
     * (tests the full version flag)
     *
     * @return
     */
    public boolean isTrialVersion(AppType appType) {

        LicenceExtension licenceExtension = getExtension(convertAppType(appType).toString());
        if (licenceExtension != null) {
            return licenceExtension.isFullVersion();
        } else {
            return false;
        }
    }

    /**
     * Method to check trial version of current module
     *
     * @return
     */
    public boolean isTrialVersion(AppModule appModule) {
        // Takes the module directly and applies the extension's trial test, which is true only
        // when active and trial are both 1.
        LicenceExtension licenceExtension = getExtension(appModule);
        if (licenceExtension != null) {
            return licenceExtension.isTrialVersion();
        } else {
            return false;
        }
    }



    public static enum LicenceState {OK, fail}

    /**
     * Each constant carries the server's wire name. toString returns that name instead of the
     * constant name, and getExtension relies on this when comparing.
     */
    public enum AppModule {
        GASTRO("mGastro"), SHOP("mShop"), MC("mWaiter"), PERSONAL("mPersonal"), BACKUP("mBackup"), STORAGE("mStorage"),
        CUSTOMERS("mClients"),BASIC("mKalkulacka"), UNLIMITED("mUnlimited"),
        EET("mEET"), DISPLEJ("mReklDvyp"), BILL("mReklUvyp"), FAKTURACE("mFaktura"),
        AIRPORT("mAirport");

        private final String mName;


        AppModule(String name) {
            this.mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }

        /**
         * Matches either form; for example, "mWaiter" and "MC" both give MC. Unknown or null names
         * return null, whereas LicenceExtension.getModule falls back to GASTRO.
         */
        public static AppModule recognize(String name) {
            for (AppModule appModule : AppModule.values()) {
                if (appModule.toString().equals(name) ||
                        appModule.name().equals(name)) {
                    return appModule;
                }
            }
            return null;
        }
    }

}
