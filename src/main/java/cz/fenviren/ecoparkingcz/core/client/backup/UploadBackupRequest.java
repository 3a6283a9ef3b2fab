/*
 * Smaller backup upload body carrying only the licence key, target file name, text and encoded
 * backup, under the same JSON keys UploadBackupEntity uses for those four values. Accessors pass
 * values through unchanged.
 */
package cz.fenviren.ecoparkingcz.core.client.backup;

import com.google.gson.annotations.SerializedName;

public class UploadBackupRequest {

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
     * upload text
     */
    @SerializedName("text")
    private String mUploadText;

    /**
     * coded backup
     */
    @SerializedName("backup")
    private String mBackup;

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

}
