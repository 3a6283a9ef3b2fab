/*
 * Wraps one Trzba as the Trzba element of a SOAP body whose id attribute lies in the WS-Security
 * utility namespace; getSerializedBody serializes only the wrapped Trzba, not this wrapper.
 */
package cz.fenviren.ecoparkingcz.core.Entity.EET;

import cz.fenviren.ecoparkingcz.core.utils.EETUtils.XmlSerializationHelper;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;

public class Body {

    private static final String TAG = Body.class.getSimpleName();

    @Attribute(name = "id")
    @Namespace(reference = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd")
    public String id = "id-16FE2A6FC1AFE42BE9146412186273614";

    @Element(name = "Trzba")
    Trzba request;

    public Body() {
    }

    public Body(Trzba request) {
        this.request = request;
    }

    public Trzba getTrzba() {
        return request;
    }

    /**
     * With the no-argument constructor, request stays null, and that null is what the serializer
     * receives.
     */
    public String getSerializedBody() {
        return XmlSerializationHelper.fromEnvelope(request);
    }

}
