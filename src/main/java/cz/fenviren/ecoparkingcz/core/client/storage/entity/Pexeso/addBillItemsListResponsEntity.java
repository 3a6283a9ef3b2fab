package cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;

import java.io.Serializable;

/**
 * Answer of the storage cloud to addBillItems (PostBillItemRequest, PostStorageTotalRequest). Only
 * the errors and message of the base are read.
 */
public class addBillItemsListResponsEntity extends BaseAPICallEntity implements Serializable {
}
