package cz.fenviren.ecoparkingcz.core.client.backup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One backup stored on the backup server: the file name (it carries the time of the backup) and
 * the link to download it.
 */
public class SingleBackupResponse implements Serializable {

    /**
     * file name the backup was saved as
     */
    @Expose
    @SerializedName("filename")
    private String mFilename;

    /**
     * download link
     */
    @Expose
    @SerializedName("link")
    private String mLink;

    public String getFilename() {
        return mFilename;
    }

    public String getLink() {
        return mLink;
    }
}
