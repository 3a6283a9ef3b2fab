package cz.fenviren.ecoparkingcz.core.Entity.EET.Security;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Text;

@NamespaceList({
        @Namespace(prefix = Security.WSSE_PREFIX, reference = Security.WSSE_REF),
        @Namespace(prefix = Security.WSU_PREFIX, reference = Security.WSU_REF)
})
/**
 * WS-Security element of the EET SOAP header: the signer's X.509 certificate as a
 * BinarySecurityToken followed by the ds:Signature over the message body. The token's wsu:Id is
 * the one KeyInfo points back to.
 */
@Order(elements = {Security.WSSE_PREFIX + ":BinarySecurityToken", Signature.NS_PREFIX + ":Signature"})
public class Security {

    public static final String WSSE_REF = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    public static final String WSSE_PREFIX = "wsse";
    public static final String WSU_REF = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
    public static final String WSU_PREFIX = "wsu";

    /**
     * wsu:Id of the certificate token; KeyInfo refers to it as "#" + this value.
     */
    public static final String TOKEN_ID = "X509-16FE2A6FC1AFE42BE9146412186273511";

    public static final String X509_VALUE_TYPE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v3";

    /**
     * soap:mustUnderstand: the receiver must process this header or reject the message.
     */
    @Attribute(name = "mustUnderstand")
    @Namespace(prefix = "SOAP-ENV", reference = "http://schemas.xmlsoap.org/soap/envelope/")
    public String mustUnderstand = "1";

    /**
     * Empty token until setToken is called; SoapEnvelope sets it while signing.
     */
    @Element(name = "BinarySecurityToken")
    @Namespace(reference = WSSE_REF)
    public BinarySecurityToken binarySecurityToken = new BinarySecurityToken();

    @Element(name = "Signature")
    @Namespace(prefix = Signature.NS_PREFIX, reference = Signature.NS_REF)
    public Signature signature = new Signature();

    public void setToken(BinarySecurityToken token) {
        this.binarySecurityToken = token;
    }

    /**
     * The signer's certificate, base64 encoded, as the element text.
     */
    public static class BinarySecurityToken {

        @Attribute(name = "EncodingType")
        public String encodingType = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary";

        @Attribute(name = "ValueType")
        public String valueType = X509_VALUE_TYPE;

        @Attribute(name = "Id")
        @Namespace(reference = WSU_REF)
        public String id = TOKEN_ID;

        @Text
        public String data = "";

        public BinarySecurityToken() {
        }
    }
}
