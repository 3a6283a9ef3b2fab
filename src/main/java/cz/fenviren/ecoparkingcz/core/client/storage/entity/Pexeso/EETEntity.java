package cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;

import java.io.Serializable;

/**
 * Answer of the EET service to a receipt (EETParser reads the SOAP reply): the FIK, the UUID of
 * the message and the error or warning text the service gave (null when none).
 */
public class EETEntity extends BaseAPICallEntity implements Serializable {

    private String fik;

    private String uuid;

    private String error;

    public String getFik() {
        return fik;
    }

    public void setFik(String fik) {
        this.fik = fik;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
