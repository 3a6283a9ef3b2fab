package cz.fenviren.ecoparkingcz.core.utils.annotation;

/**
 * Use to annotate classes, methods, etc. used in the test framework.
 */
public @interface PexesoTestFramework {
}
