package cz.fenviren.ecoparkingcz.core.client.storage.entity.CP;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;

import java.io.Serializable;

/**
 * Answer of the central counter to a user registration (RegistrUserParser). Only the errors and
 * message of the base are read.
 */
public class RegistrUserEntity extends BaseAPICallEntity implements Serializable {
}
