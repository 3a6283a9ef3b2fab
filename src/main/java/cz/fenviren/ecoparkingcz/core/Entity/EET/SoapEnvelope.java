/*
 * Models a SOAP envelope made of a header and a body that wraps a Trzba, serialized with Simple
 * XML. The caller sets the body first. singAndGetStringEnvelope then fills the Trzba control codes
 * and the header's security token, digest and signature value from a TokenMaker, and returns the
 * canonicalized XML. A failure in either step yields null rather than an exception.
 */
package cz.fenviren.ecoparkingcz.core.Entity.EET;

import cz.fenviren.ecoparkingcz.core.Entity.EET.Security.DigestValue;
import cz.fenviren.ecoparkingcz.core.Entity.EET.Security.Security;
import cz.fenviren.ecoparkingcz.core.utils.EETUtils.TokenMaker;
import cz.fenviren.ecoparkingcz.core.utils.EETUtils.XmlSerializationHelper;

import java.io.IOException;

import nu.xom.ParsingException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * Both prefixes map to the same envelope namespace, and the header is written before the body.
 */
@Root(name = "soap:Envelope")
@Order(elements = {"SOAP-ENV:Header", "soap:Body"})
@NamespaceList({
        @Namespace(prefix = "SOAP-ENV", reference = SoapEnvelope.REF),
        @Namespace(prefix = SoapEnvelope.PREFIX, reference = SoapEnvelope.REF)
})
public class SoapEnvelope {

    public static final String REF = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String PREFIX = "soap";

    @Element(name = "Header")
    @Namespace(prefix = "SOAP-ENV", reference = REF)
    public Header header;

    @Element(name = "Body")
    @Namespace(prefix = PREFIX, reference = REF)
    @Root(name = "Body")
    public Body body;

    // Only the header is created here; body stays null until setBody is called, and signing while
    // it is null fails.
    public SoapEnvelope() {
        header = new Header();
    }

    public void setBody(Body body) {
        this.body = body;
    }

    // Order matters here: the codes and token are stored before getDigestValue reads the envelope,
    // and the digest is stored before getSignatureValue reads it, so each call sees the earlier
    // values. Any exception, including one from a null body or request, is rethrown as
    // IllegalStateException, and values assigned before it stay set.
    private void sign(TokenMaker tokenMaker) {

        try {
            Security.BinarySecurityToken binarySecurityToken = new Security.BinarySecurityToken();
            binarySecurityToken.data = tokenMaker.getBinarySecurityToken();

            // PKP KEY
            body.request.signature.pkp.content = tokenMaker.getPkp();

            // BKP KEY
            body.request.signature.bkp.content = tokenMaker.getBkp();

            header.security.setToken(binarySecurityToken);
            header.security.signature.signedInfo.reference.digestValue = new DigestValue(tokenMaker.getDigestValue(this));
            header.security.signature.signatureValue = tokenMaker.getSignatureValue(this);

        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // Signs first, then canonicalizes. Returns null if signing or canonicalization throws.
    public String singAndGetStringEnvelope(TokenMaker tokenMaker) {
        try {
            sign(tokenMaker);
        } catch (IllegalStateException e) {
            return null;
        }

        String canonizedFromEnvelope = null;
        try {
            canonizedFromEnvelope = XmlSerializationHelper.canonizedFromEnvelope(this);
        } catch (IOException | ParsingException ignore) {
        }

        return canonizedFromEnvelope;
    }

}
