/*
 * One licence entry per module from the server reply: the module's wire name, active and trial
 * flags stored as Integer 0/1, and two further Integer values. getModule turns the wire name into
 * an AppModule, and the is...Version methods combine the flags. LicenceResponse holds a list of
 * these entries and picks one by comparing getModule().toString() with a module's wire name.
 */
package cz.fenviren.ecoparkingcz.core.client.install;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Child Object
 */
public class LicenceExtension {

    @Expose
    @SerializedName("name")
    private String mModule;

    @Expose
    @SerializedName("active")
    private Integer mIsActive;

    @Expose
    @SerializedName("trial")
    private Integer mIsTrial;

    @Expose
    @SerializedName("id_eshop")
    private Integer idEshop;

    @Expose
    @SerializedName("poradi")
    private Integer poradi;

    /**
     * Unboxes the Integer, so a reply without "active" makes this getter and the is...Version
     * checks throw NullPointerException.
     */
    public int getIsActive() {
        return mIsActive;
    }

    public void setIsActive(int mIsActive) {
        this.mIsActive = mIsActive;
    }

    public int getIsTrial() {
        return mIsTrial;
    }

    public void setIsTrial(int mIsTrial) {
        this.mIsTrial = mIsTrial;
    }

    public LicenceResponse.AppModule getModule() {
        // Switching on a null mModule throws NullPointerException. Any unknown name falls back to
        // GASTRO, so an unrecognized entry looks like a GASTRO one to LicenceResponse lookups.
        switch (mModule) {
            case "mGastro":
                return LicenceResponse.AppModule.GASTRO;
            case "mShop":
                return LicenceResponse.AppModule.SHOP;
            case "mWaiter":
                return LicenceResponse.AppModule.MC;
            case "mPersonal":
                return LicenceResponse.AppModule.PERSONAL;
            case "mBackup":
                return LicenceResponse.AppModule.BACKUP;
            case "mStorage":
                return LicenceResponse.AppModule.STORAGE;
            case "mUnlimited":
                return LicenceResponse.AppModule.UNLIMITED;
            case "mKalkulacka":
                return LicenceResponse.AppModule.BASIC;
            case "mClients":
                return LicenceResponse.AppModule.CUSTOMERS;
            case "mEET":
                return LicenceResponse.AppModule.EET;
            case "mReklDvyp":
                return LicenceResponse.AppModule.DISPLEJ;
            case "mReklUvyp":
                return LicenceResponse.AppModule.BILL;
            case "mFaktura":
                return LicenceResponse.AppModule.FAKTURACE;
            case "mAirport":
                return LicenceResponse.AppModule.AIRPORT;
            default:
                return LicenceResponse.AppModule.GASTRO;
        }

    }

    public void setModule(LicenceResponse.AppModule module) {
        // Only GASTRO, SHOP, MC, PERSONAL and BACKUP get their own name; every other module, null
        // included, is stored as "mStorage". For example, setModule(EET) followed by getModule()
        // returns STORAGE.
        if (module == LicenceResponse.AppModule.GASTRO) {
            mModule = "mGastro";
        } else if (module == LicenceResponse.AppModule.SHOP) {
            mModule = "mShop";
        } else if (module == LicenceResponse.AppModule.MC) {
            mModule = "mWaiter";
        } else if (module == LicenceResponse.AppModule.PERSONAL) {
            mModule = "mPersonal";
        } else if (module == LicenceResponse.AppModule.BACKUP) {
            mModule = "mBackup";
        } else {
            mModule = "mStorage";
        }
    }

    public Integer getIdEshop() {
        return idEshop;
    }

    public void setIdEshop(Integer idEshop) {
        this.idEshop = idEshop;
    }

    public Integer getPoradi() {
        return poradi;
    }

    public void setPoradi(Integer poradi) {
        this.poradi = poradi;
    }

    @Override
    public String toString() {
        // Leaves out idEshop and poradi.
        return "LicenceExtension{" +
                "mModule='" + mModule + '\'' +
                ", mIsActive=" + mIsActive +
                ", mIsTrial=" + mIsTrial +
                '}';
    }

    /**
     * Full means active and not trial: active=1 with trial=0 gives true, and active=1 with trial=1
     * gives false. Comparing the Integer fields with int literals unboxes them, so both flags must
     * be non-null.
     */
    public boolean isFullVersion() {
        return mIsActive == 1 && mIsTrial == 0;
    }

    /**
     * True only when both flags are 1.
     */
    public boolean isTrialVersion() {
        return mIsActive == 1 && mIsTrial == 1;
    }

    /**
     * Ignores the trial flag, so it is true for full and trial entries alike.
     */
    public boolean isActiveVersion() {
        return  mIsActive == 1 ;
    }
}
