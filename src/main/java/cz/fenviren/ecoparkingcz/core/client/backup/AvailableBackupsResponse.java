package cz.fenviren.ecoparkingcz.core.client.backup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the backup server with the backups stored for a licence (BackupApiCalls,
 * BackUpListGETRequest).
 */
public class AvailableBackupsResponse extends BaseAPICallEntity implements Serializable {

    @Expose
    @SerializedName("backups")
    private List<SingleBackupResponse> mBackups = new ArrayList<>();

    public List<SingleBackupResponse> getSingleBackupResponse() {
        return mBackups;
    }
}
