package cz.fenviren.ecoparkingcz.core.utils.annotation;

/**
 * Use to annotate offline only methods, classes, etc.
 */
public @interface Offline {
}
