package cz.fenviren.ecoparkingcz.core.client.storage.entity.CP;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;

import java.io.Serializable;

/**
 * Answer of the central counter with the suppliers (DodavatelParser). Only the errors and
 * message of the base are read.
 */
public class DodavateleListEntity extends BaseAPICallEntity implements Serializable {
}
