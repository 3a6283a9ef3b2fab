package cz.fenviren.ecoparkingcz.core.Entity.EET;

import cz.fenviren.ecoparkingcz.core.Entity.EET.Security.Security;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;

/**
 * SOAP header of the EET envelope. It carries only the WS-Security element, which holds the
 * certificate token and the XML signature that SoapEnvelope fills in when it signs the message.
 */
public class Header {

    @Element(name = "Security")
    @Namespace(prefix = Security.WSSE_PREFIX, reference = Security.WSSE_REF)
    public Security security = new Security();

    public Header() {
    }
}
