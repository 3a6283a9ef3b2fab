package cz.fenviren.ecoparkingcz.core.utils.EETUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.util.Log;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.ParsingException;
import nu.xom.canonical.Canonicalizer;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.transform.RegistryMatcher;
import org.simpleframework.xml.transform.Transform;

/**
 * Simple Xml Serialization to save response.
 * <p>
 * Help to format data
 */

public class XmlSerializationHelper {

    private static final String TAG = XmlSerializationHelper.class.getSimpleName();

    /**
     * Get XML string from entity.
     *
     * @param entity entity
     * @return string
     */
    public static String fromEnvelope(Object entity) {
        // A new Serializer is built for every call, with the Date and Double transforms bound.
        Serializer serializer = getSerializer();
        StringWriter writer = new StringWriter();

        try {
            serializer.write(entity, writer);
            return writer.toString();
        } catch (Exception e) {
            Log.e(TAG, "Serialization failed", e);
            // A null from here makes canonizedFromString() throw an IOException, because replace() on
            // null throws inside its try.
            return null;
        }
    }

    /**
     * Format entity into canonized XML.
     *
     * @param response entity
     * @return string
     * @throws IOException
     * @throws ParsingException
     */
    public static String canonizedFromEnvelope(Object response) throws IOException, ParsingException {
        String xml = fromEnvelope(response);
        return canonizedFromString(xml);
    }

    private static String canonizedFromString(String xmlString) throws IOException, ParsingException {
        String string;
        try {
            OutputStream stream = new ByteArrayOutputStream();

            // Every "<body " tag that has attributes becomes soap:Body with its own namespace
            // declaration. A bare "<body>" tag is not matched.
            xmlString = xmlString.replace("<body ", "<soap:Body xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" ");
            xmlString = xmlString.replace("</body>", "</soap:Body>");
            // Rebinds the default namespace declaration to the wsu prefix.
            xmlString = xmlString.replace("xmlns=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\"", "xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\"");

            Builder parser = new Builder();
            Document doc = parser.build(xmlString, null);

            // Uses exclusive canonicalization. The prefix list makes "soap" be treated as
            // inclusive, so its declaration is kept in the output.
            Canonicalizer canonicalizer = new Canonicalizer(stream, "http://www.w3.org/2001/10/xml-exc-c14n#");
            canonicalizer.setInclusiveNamespacePrefixList("soap ");

            canonicalizer.write(doc);
            stream.flush();
            string = stream.toString();
            stream.close();
        } catch (Exception e) {
            // Parse and I/O errors are passed on; any other failure is wrapped in an IOException.
            if (e instanceof ParsingException) throw (ParsingException) e;
            if (e instanceof IOException) throw (IOException) e;
            throw new IOException(e);
        }
        return string;
    }

    /**
     * Create a Serializer with the DateFormatTransformer and DoubleTransformer as custom transformers.
     *
     * @return Serializer
     */
    public static Serializer getSerializer() {
        // An indent of 0 writes elements with no indentation whitespace, which affects the bytes
        // that are digested and signed.
        Format format = new Format(0);
        RegistryMatcher matcher = new RegistryMatcher();

        // Locale.US keeps the digits and field text independent of the device locale.
        matcher.bind(Date.class, new DateFormatTransformer(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US)));
        matcher.bind(Double.class, new DoubleTransformer());

        return new Persister(matcher, format);
    }

    /**
     * Transformer for representing double value as #0.00.
     */
    private static class DoubleTransformer implements Transform<Double> {

        DecimalFormat format;

        public DoubleTransformer() {
            // US symbols with an explicit '.' and grouping off give the same text in every locale.
            // For example, 1234.5 becomes "1234.50", and 0.125 becomes "0.12" under
            // DecimalFormat's default half-even rounding.
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
            symbols.setDecimalSeparator('.');
            format = new DecimalFormat("#0.00", symbols);
            format.setGroupingUsed(false);
        }

        @Override
        public Double read(String value) throws Exception {
            return Double.parseDouble(value);
        }

        @Override
        public String write(Double value) throws Exception {
            return format.format(value);
        }
    }
}
