package cz.fenviren.ecoparkingcz.core.Entity.EET.Security;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;

/**
 * KeyInfo element of the EET XML signature. It names the signing key by pointing to the
 * BinarySecurityToken of the same WS-Security header (Security.TOKEN_ID).
 */
public class KeyInfo {

    @Attribute(name = "Id")
    public String id = "KI-16FE2A6FC1AFE42BE9146412186273514";

    @Element(name = "SecurityTokenReference")
    @Namespace(prefix = Security.WSSE_PREFIX, reference = Security.WSSE_REF)
    public SecurityTokenReference securityTokenReference = new SecurityTokenReference();

    public KeyInfo() {
    }

    public static class SecurityTokenReference {

        @Attribute(name = "Id")
        @Namespace(prefix = Security.WSU_PREFIX, reference = Security.WSU_REF)
        public String id = "STR-16FE2A6FC1AFE42BE9146412186273515";

        @Element(name = "Reference")
        @Namespace(prefix = Security.WSSE_PREFIX, reference = Security.WSSE_REF)
        public Reference reference = new Reference();
    }

    public static class Reference {

        @Attribute(name = "URI")
        public String uri = "#" + Security.TOKEN_ID;

        @Attribute(name = "ValueType")
        public String valueType = Security.X509_VALUE_TYPE;
    }
}
