/*
 * Simple XML mapping for a digest-method element: the constructor's string is written as its
 * Algorithm attribute.
 */
package cz.fenviren.ecoparkingcz.core.Entity.EET.Security;

import org.simpleframework.xml.Attribute;

/**
 * Represent DigestMethod element of SignDoc.
 */
public class DigestMethod {

    private static final String TAG = DigestMethod.class.getSimpleName();

    @Attribute(name = "Algorithm")
    public String algorithm;

    public DigestMethod(String algorithm) {
        this.algorithm = algorithm;
    }
}
