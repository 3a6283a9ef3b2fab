/*
 * Plain data holder for a backup upload: credentials, the target file name, a type, a description
 * and text, the encoded backup, and device details (hwid, app and Android versions, screen, device
 * name). Gson maps each private field to the JSON key in its @SerializedName, so the key names
 * differ from the Java field names. The getters and setters only read and write those fields, with
 * no checks or conversion.
 */
package cz.fenviren.ecoparkingcz.core.client.backup;

import com.google.gson.annotations.SerializedName;

public class UploadBackupEntity {

    /**
     * password
     */
    @SerializedName("heslo")
    private String mHeslo;
    /**
     * licence key
     */
    @SerializedName("licence")
    private String mLicence;

    /**
     * file name to save as
     */
    @SerializedName("filename")
    private String mFileName;

    /**
     * type
     */
    @SerializedName("type")
    private String mType;
    /**
     * description
     */
    @SerializedName("description")
    private String mDescription;

    /**
     * upload text
     */
    @SerializedName("text")
    private String mUploadText;

    /**
     * coded backup
     */
    @SerializedName("backup")
    private String mBackup;


    /**
     * hwid
     */
    @SerializedName("hwid")
    private String mHwid;
    /**
     * pexeso version
     */
    @SerializedName("pexeso")
    private String mParkingVersion;
    /**
     * android version
     */
    @SerializedName("android")
    private String mAndroidVersion;
    /**
     * screen size
     */
    @SerializedName("screen")
    private String mScreen;
    /**
     * device name
     */
    @SerializedName("device")
    private String mDevice;


    public String getHeslo() {
        return mHeslo;
    }

    /**
     * Every setter stores the value as given, including null; Gson's default settings leave null
     * fields out when serializing.
     */
    public void setHeslo(String mHeslo) {
        this.mHeslo = mHeslo;
    }

    public String getLicence() {
        return mLicence;
    }

    public void setLicence(String mLicence) {
        this.mLicence = mLicence;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public String getUploadText() {
        return mUploadText;
    }

    public void setUploadText(String mUploadText) {
        this.mUploadText = mUploadText;
    }

    public String getBackup() {
        return mBackup;
    }

    public void setBackup(String mBackup) {
        this.mBackup = mBackup;
    }

    /**
     * Reads mParkingVersion, whose setter is setParkingVersion and whose JSON key is "pexeso"; the
     * accessor names do not match each other, so search for both when renaming.
     */
    public String getPexesoVersion() {
        return mParkingVersion;
    }

    public void setParkingVersion(String mParkingVersion) {
        this.mParkingVersion = mParkingVersion;
    }

    public String getAndroidVersion() {
        return mAndroidVersion;
    }

    public void setAndroidVersion(String mAndroidVersion) {
        this.mAndroidVersion = mAndroidVersion;
    }

    /**
     * Screen size and device name are free-form strings under the keys "screen" and "device";
     * nothing here enforces a format.
     */
    public String getScreenSize() {
        return mScreen;
    }

    public void setScreenSize(String mScreen) {
        this.mScreen = mScreen;
    }

    public String getDeviceName() {
        return mDevice;
    }

    public void setDeviceName(String mDevice) {
        this.mDevice = mDevice;
    }

    public String getHwid() {
        return mHwid;
    }

    public void setHwid(String mHwid) {
        this.mHwid = mHwid;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }
}
