package cz.fenviren.ecoparkingcz.core.client.storage.entity.IPOS;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;

import java.io.Serializable;

/**
 * Answer of an IPOS device to a display or print request (POSTIposPrintParser). Only the errors
 * and message of the base are read.
 */
public class IposEntity extends BaseAPICallEntity implements Serializable {
}
