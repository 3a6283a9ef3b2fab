/*
 * Holds one PrefixList XML attribute; the sole constructor always replaces the "soap" initial
 * value.
 */
package cz.fenviren.ecoparkingcz.core.Entity.EET;

import org.simpleframework.xml.Attribute;

public class InclusiveNamespaces {

    @Attribute(name = "PrefixList")
    public String prefixList = "soap";

    public InclusiveNamespaces(String prefixList) {
        this.prefixList = prefixList;
    }
}
