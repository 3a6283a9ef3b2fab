package cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;

import java.io.Serializable;

/**
 * Answer of the licence server's e-shop script (UnLockModuleRequest). Only the errors and message
 * of the base are read.
 */
public class UnlockModuleEntity extends BaseAPICallEntity implements Serializable {
}
