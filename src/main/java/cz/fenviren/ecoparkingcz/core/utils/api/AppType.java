package cz.fenviren.ecoparkingcz.core.utils.api;

/**
 * The enum that defines the application type.
 */
public enum AppType {
    PARK,
}
