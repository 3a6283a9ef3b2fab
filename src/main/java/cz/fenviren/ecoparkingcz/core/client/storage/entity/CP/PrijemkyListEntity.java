package cz.fenviren.ecoparkingcz.core.client.storage.entity.CP;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;

import java.io.Serializable;

/**
 * Answer of the central counter with the stock receipts (PrijemkyParser). Only the errors and
 * message of the base are read.
 */
public class PrijemkyListEntity extends BaseAPICallEntity implements Serializable {
}
