package cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;

import java.io.Serializable;

/**
 * Backup file the backup server returned (BackupGetParser, BackupPOSTParser).
 */
public class BackupGetEntity extends BaseAPICallEntity implements Serializable {

    private byte[] file;

    public byte[] getFile() {
        return file;
    }

    public void setFile(byte[] file) {
        this.file = file;
    }
}
