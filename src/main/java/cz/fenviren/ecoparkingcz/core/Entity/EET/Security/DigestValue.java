/*
 * Simple XML mapping whose constructor string becomes the element's text content, with no
 * attributes.
 */
package cz.fenviren.ecoparkingcz.core.Entity.EET.Security;

import org.simpleframework.xml.Text;

/**
 * Represent DigestValue element of SignDoc.
 */
public class DigestValue {

    private static final String TAG = DigestValue.class.getSimpleName();

    @Text
    public String value;

    public DigestValue(String value) {
        this.value = value;
    }
}
