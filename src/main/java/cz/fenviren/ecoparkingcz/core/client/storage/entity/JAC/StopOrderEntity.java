package cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;

import java.io.Serializable;

/**
 * Answer of JAC to pausing or resuming orders (PostStopOrdersRequest). Only the errors and message
 * of the base are read.
 */
public class StopOrderEntity extends BaseAPICallEntity implements Serializable {
}
