/*
 * Maps an XML digital-signature block for the Simple XML library, with all elements in the NS_REF
 * namespace. Signature holds an Id attribute, SignedInfo, SignatureValue and KeyInfo. SignedInfo
 * nests the canonicalization method, the signature method and a Reference, which carries
 * transforms, a digest method and a digest value. Every field starts with a default except
 * digestValue, so a caller mainly fills in the digest and the signature value.
 */
package cz.fenviren.ecoparkingcz.core.Entity.EET.Security;

import cz.fenviren.ecoparkingcz.core.Entity.EET.InclusiveNamespaces;

import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

/**
 * Represent Signature element of SignDoc.
 */
public class Signature {

    private static final String TAG = Signature.class.getSimpleName();

    public static final String NS_REF = "http://www.w3.org/2000/09/xmldsig#";
    public static final String NS_PREFIX = "ds";

    @Attribute(name = "Id")
    public String id = "SIG-16FE2A6FC1AFE42BE9146412186273513";

    @Element(name = "SignedInfo")
    @Namespace(reference = NS_REF)
    public SignedInfo signedInfo = new SignedInfo();

    @Element(name = "SignatureValue")
    @Namespace(reference = NS_REF)
    public String signatureValue = "";

    @Element(name = "KeyInfo")
    @Namespace(reference = NS_REF)
    public KeyInfo keyInfo = new KeyInfo();


    @Root(name = "SignedInfo", strict = false)
    @Order(elements = {NS_PREFIX + ":CanonicalizationMethod", NS_PREFIX + ":SignatureMethod", NS_PREFIX + ":Reference"})
    @Namespace(prefix = NS_PREFIX, reference = NS_REF)
    public static class SignedInfo {
        @Element(name = "CanonicalizationMethod")
        @Namespace(reference = NS_REF)
        public CanonicalizationMethod canonicalizationMethod = new CanonicalizationMethod();

        @Element(name = "SignatureMethod")
        @Namespace(reference = NS_REF)
        public SignatureMethod signatureMethod = new SignatureMethod();

        @Element(name = "Reference")
        @Namespace(reference = NS_REF)
        public Reference reference = new Reference();
    }

    public static class CanonicalizationMethod {

        @Attribute(name = "Algorithm")
        public String algorithm = "http://www.w3.org/2001/10/xml-exc-c14n#";

        /**
         * This InclusiveNamespaces is built with "soap", while the one in each Transform is built
         * with an empty string.
         */
        @Element(name = "InclusiveNamespaces")
        @Namespace(prefix = "ec", reference = "http://www.w3.org/2001/10/xml-exc-c14n#")
        InclusiveNamespaces namespaces = new InclusiveNamespaces("soap");
    }

    public static class SignatureMethod {
        @Attribute(name = "Algorithm")
        String algorithm = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
    }

    /**
     * These order names hardcode "ds:" instead of using NS_PREFIX, so they match only while
     * NS_PREFIX stays "ds".
     */
    @Order(elements = {"ds:Transforms", "ds:DigestMethod", "ds:DigestValue"})
    public static class Reference {

        public Reference() {
        }

        @Namespace(reference = NS_REF)
        public static class Transform {
            @Attribute(name = "Algorithm")
            public String algorithm = "http://www.w3.org/2001/10/xml-exc-c14n#";

            @Element(name = "InclusiveNamespaces")
            @Namespace(prefix = "ec", reference = "http://www.w3.org/2001/10/xml-exc-c14n#")
            InclusiveNamespaces namespaces = new InclusiveNamespaces("");
        }

        // A URI starting with "#" points at the element with that Id in the same document, so this
        // value must match the signed element's Id.
        @Attribute(name = "URI")
        public String uri = "#id-16FE2A6FC1AFE42BE9146412186273614";

        // Inline list under the Transforms path: each Transform is written directly inside a
        // single Transforms wrapper. The default is an immutable one-entry list, so changing the
        // transforms means assigning a new list.
        @ElementList(entry = "Transform", inline = true, name = "Transforms")
        @Path("Transforms")
        @Namespace(reference = NS_REF)
        List<Transform> transforms = Collections.singletonList(new Transform());


        @Element(name = "DigestMethod")
        @Namespace(reference = NS_REF)
        public DigestMethod digestMethod = new DigestMethod("http://www.w3.org/2001/04/xmlenc#sha256");

        // Starts null, unlike the other fields of Reference; it carries the digest text once a
        // caller assigns it.
        @Element(name = "DigestValue")
        @Namespace(reference = NS_REF)
        public DigestValue digestValue = null;
    }
}
