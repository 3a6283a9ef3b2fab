/*
 * Stand-in for the EET service (the Czech registration of sales, SOAP 1.1 at
 * /eet/services/EETServiceSOAP/v3 of the playground and of the production host), for tests and
 * tries here, not part of the app. It checks each message as the service does: a text/xml SOAP
 * envelope whose body holds a Trzba (Hlavicka, Data, KontrolniKody); the WS-Security XML signature
 * of the body, verified with the certificate of its BinarySecurityToken; the DIC; the PKP (an
 * RSA-SHA256 signature by the same certificate over dic_popl|id_provoz|id_pokl|porad_cis|
 * dat_trzby|celk_trzba) and the BKP (SHA-1 of the PKP, five groups of eight hex digits). A good sale
 * is registered under its BKP and answered with its FIK (the same FIK again when the sale is sent
 * again); a good message in the checking mode (overeni) is not registered and gets the Chyba kod 0
 * the service gives; anything else gets a Chyba with the code of the first fault. The answers
 * carry test="true", as those of the playground. Each message received is kept in RECEIVED.
 */
package cz.fenviren.ecoparkingcz.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

public class EetServer implements HttpHandler {

    public static final String PATH = "/eet/services/EETServiceSOAP/v3";

    private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String EET = "http://fs.mfcr.cz/eet/schema/v3";
    private static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    private static final String WSU = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
    private static final String DSIG = "http://www.w3.org/2000/09/xmldsig#";

    /** Data attributes of each message, with uuid_zpravy, overeni, prvni_zaslani, bkp, kod and fik. */
    public static final List<Map<String, String>> RECEIVED = new CopyOnWriteArrayList<>();

    /** FIK of each registered sale, by its BKP. */
    private static final Map<String, String> SALES = new ConcurrentHashMap<>();

    static void install() {
        StubServers.register(PATH, new EetServer());
    }

    /** A fault of the message: the code and text of the service's Chyba. */
    private static class Fault extends Exception {
        final int code;

        Fault(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = StubServers.body(exchange);
        if (!exchange.getRequestURI().getPath().equals(PATH)) {
            StubServers.answer(exchange, 404, "text/plain", "Not found");
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(exchange.getRequestMethod()) || type == null || !type.startsWith("text/xml")) {
            StubServers.answer(exchange, 415, "text/plain", "Unsupported Media Type");
            return;
        }
        Map<String, String> record = new LinkedHashMap<>();
        RECEIVED.add(record);
        String answer;
        try {
            answer = register(body, record);
        } catch (Fault fault) {
            record.put("kod", String.valueOf(fault.code));
            answer = "<eet:Hlavicka uuid_zpravy=\"" + record.getOrDefault("uuid_zpravy", "") + "\" dat_odmit=\"" + now() + "\"/>"
                    + "<eet:Chyba kod=\"" + fault.code + "\" test=\"true\">" + fault.getMessage() + "</eet:Chyba>";
        }
        StubServers.answer(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soapenv:Envelope xmlns:soapenv=\"" + SOAP + "\"><soapenv:Header/><soapenv:Body>"
                + "<eet:Odpoved xmlns:eet=\"" + EET + "\">" + answer + "</eet:Odpoved></soapenv:Body></soapenv:Envelope>");
    }

    /** Checks the message and registers the sale; returns the inside of the Odpoved. */
    private static String register(String body, Map<String, String> record) throws Fault {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new Fault(2, "Kodovani XML neni platne");
        }
        Element soapBody = child(document.getDocumentElement(), SOAP, "Body");
        Element trzba = child(soapBody, EET, "Trzba");
        Element hlavicka = child(trzba, EET, "Hlavicka");
        Element data = child(trzba, EET, "Data");
        Element kody = child(trzba, EET, "KontrolniKody");
        Element pkpElement = child(kody, EET, "pkp");
        Element bkpElement = child(kody, EET, "bkp");
        for (String name : new String[]{"uuid_zpravy", "dat_odesl", "prvni_zaslani"}) {
            record.put(name, required(hlavicka, name));
        }
        record.put("overeni", hlavicka.getAttribute("overeni"));
        for (int i = 0; i < data.getAttributes().getLength(); i++) {
            record.put(data.getAttributes().item(i).getNodeName(), data.getAttributes().item(i).getNodeValue());
        }
        String[] fields = {"dic_popl", "id_provoz", "id_pokl", "porad_cis", "dat_trzby", "celk_trzba"};
        StringBuilder plaintext = new StringBuilder();
        for (String name : fields) {
            plaintext.append(plaintext.length() == 0 ? "" : "|").append(required(data, name));
        }
        required(data, "rezim");
        String pkp = pkpElement.getTextContent().trim();
        String bkp = bkpElement.getTextContent().trim();
        record.put("bkp", bkp);

        X509Certificate certificate = verifySignature(document, soapBody);
        if (!data.getAttribute("dic_popl").matches("CZ[0-9]{8,10}")) {
            throw new Fault(6, "DIC poplatnika ma chybnou strukturu");
        }
        byte[] pkpBytes;
        try {
            pkpBytes = Base64.getDecoder().decode(pkp);
            Signature rsa = Signature.getInstance("SHA256withRSA");
            rsa.initVerify(certificate.getPublicKey());
            rsa.update(plaintext.toString().getBytes(StandardCharsets.UTF_8));
            if (!rsa.verify(pkpBytes)) {
                throw new IllegalArgumentException("PKP does not match");
            }
        } catch (Exception e) {
            throw new Fault(8, "Neplatny podpisovy kod poplatnika (PKP)");
        }
        if (!bkp.equalsIgnoreCase(bkpOf(pkpBytes))) {
            throw new Fault(5, "Neplatny kontrolni bezpecnostni kod poplatnika (BKP)");
        }
        if ("true".equals(record.get("overeni"))) {
            throw new Fault(0, "Datovou zpravu evidovane trzby v overovacim modu se podarilo zpracovat");
        }
        String fik = SALES.computeIfAbsent(bkp.toUpperCase(Locale.ROOT),
                key -> UUID.randomUUID() + "-" + String.format("%02x", (int) (Math.random() * 256)));
        record.put("kod", "");
        record.put("fik", fik);
        return "<eet:Hlavicka uuid_zpravy=\"" + record.get("uuid_zpravy") + "\" bkp=\"" + bkp + "\" dat_prij=\"" + now() + "\"/>"
                + "<eet:Potvrzeni fik=\"" + fik + "\" test=\"true\"/>";
    }

    /**
     * Verifies the XML signature of the WS-Security header, which must cover the SOAP body, with
     * the key of the certificate sent in the BinarySecurityToken; returns that certificate.
     */
    private static X509Certificate verifySignature(Document document, Element soapBody) throws Fault {
        try {
            Element token = (Element) document.getElementsByTagNameNS(WSSE, "BinarySecurityToken").item(0);
            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                    new ByteArrayInputStream(Base64.getMimeDecoder().decode(token.getTextContent().trim())));
            Element signature = (Element) document.getElementsByTagNameNS(DSIG, "Signature").item(0);
            Element reference = (Element) signature.getElementsByTagNameNS(DSIG, "Reference").item(0);
            String bodyId = soapBody.hasAttributeNS(WSU, "Id") ? soapBody.getAttributeNS(WSU, "Id") : soapBody.getAttribute("id");
            if (!reference.getAttribute("URI").equals("#" + bodyId)) {
                throw new IllegalArgumentException("the signature does not cover the body");
            }
            if (soapBody.hasAttributeNS(WSU, "Id")) {
                soapBody.setIdAttributeNS(WSU, "Id", true);
            } else {
                soapBody.setIdAttribute("id", true);
            }
            PublicKey key = certificate.getPublicKey();
            DOMValidateContext context = new DOMValidateContext(key, signature);
            XMLSignature xmlSignature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context);
            if (!xmlSignature.validate(context)) {
                throw new IllegalArgumentException("invalid signature");
            }
            return certificate;
        } catch (Exception e) {
            throw new Fault(4, "Neplatny podpis SOAP zpravy");
        }
    }

    /** The BKP of a PKP: SHA-1 in upper-case hex, five groups of eight joined by '-'. */
    private static String bkpOf(byte[] pkp) throws Fault {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(pkp)) {
                hex.append(String.format("%02X", b));
            }
            return hex.substring(0, 8) + "-" + hex.substring(8, 16) + "-" + hex.substring(16, 24) + "-"
                    + hex.substring(24, 32) + "-" + hex.substring(32);
        } catch (Exception e) {
            throw new Fault(-1, "Docasna technicka chyba zpracovani");
        }
    }

    private static Element child(Element parent, String namespace, String name) throws Fault {
        if (parent != null) {
            NodeList children = parent.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                if (children.item(i) instanceof Element && namespace.equals(children.item(i).getNamespaceURI())
                        && name.equals(children.item(i).getLocalName())) {
                    return (Element) children.item(i);
                }
            }
        }
        throw new Fault(3, "XML zprava nevyhovela kontrole XML schematu");
    }

    private static String required(Element element, String name) throws Fault {
        if (!element.hasAttribute(name)) {
            throw new Fault(3, "XML zprava nevyhovela kontrole XML schematu");
        }
        return element.getAttribute(name);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(new Date());
    }
}
