/*
 * Reads a SOAP XML reply, not JSON, into an EETEntity by pull parsing. readFeed walks the
 * envelope, readOdpovedi the body, and readVypis each eet:Odpoved, storing its error text and fik.
 * skip discards other elements but first records the uuid_zpravy of an eet:Hlavicka it lands on.
 * All of them write into the shared entries field.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso;

import android.util.Xml;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.EETEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import java.io.BufferedReader;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EETParser extends Parser<EETEntity> {
    private static final String ns = null;
    /**
     * Created once per parser object, not per parse, so values set by an earlier parse remain
     * unless overwritten.
     */
    EETEntity entries = new EETEntity();

    @Override
    protected EETEntity getFromJson(final BufferedReader reader) throws Exception {
        Gson gson = new Gson();
        String temp = reader.toString();

        XmlPullParser myparser = Xml.newPullParser();

        // With namespace processing off, getName returns prefixed names such as "soapenv:Body", so
        // every match below includes the prefix; the null namespace passed to require matches any
        // namespace.
        myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        myparser.setInput(reader);
        // Moves to the first element past leading whitespace; other content throws, which
        // Parser.parse reports as its general error.
        myparser.nextTag();
        String temp2 = myparser.getText();
        return readFeed(myparser);
    }

    private EETEntity readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Throws unless the root is soapenv:Envelope. The loop stops at the envelope's end tag,
        // because readOdpovedi and skip each consume a child up to its own end tag.
        parser.require(XmlPullParser.START_TAG, ns, "soapenv:Envelope");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // Looks for the SOAP body
            if (parser.getName().equals("soapenv:Body")) {
                entries = readOdpovedi(parser, entries);
            } else {
                skip(parser);
            }
        }
        return entries;
    }


    private EETEntity readOdpovedi(XmlPullParser parser, EETEntity entries) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "soapenv:Body");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("eet:Odpoved")) {
                entries = readVypis(parser, entries);
            } else {
                skip(parser);
            }
        }
        return entries;
    }

    private EETEntity readVypis(XmlPullParser parser, EETEntity entries) throws XmlPullParserException, IOException {
        // Both values are written after the loop even when their elements are absent: no eet:Chyba
        // sets the error to null, and no eet:Potvrzeni sets fik to the empty string.
        String chybaEntries = null;
        String potvrzeniEntries = "";
        parser.require(XmlPullParser.START_TAG, ns, "eet:Odpoved");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "eet:Chyba":
                    chybaEntries = readChyba(parser);
                    break;
                case "eet:Potvrzeni":
                    potvrzeniEntries = readPotvrzeni(parser, entries);
                    break;
                default:
                    skip(parser);
                    break;
            }
        }

        entries.setError(chybaEntries);
        entries.setFik(potvrzeniEntries);

        return entries;
    }

    private String readChyba(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "eet:Chyba");
        // getText is null on a start tag, so an empty eet:Chyba yields null; with text content the
        // text is taken and nextTag moves onto the closing tag.
        String title = parser.getText();
        if (parser.next() == XmlPullParser.TEXT) {
            title = parser.getText();
            parser.nextTag();
        }
        return title;
    }

    private String readHlavicka(XmlPullParser parser) throws XmlPullParserException, IOException {
        String hlavicka;
        hlavicka = parser.getAttributeValue(null, "uuid_zpravy");
        return hlavicka;
    }

    private String readPotvrzeni(XmlPullParser parser, EETEntity entries) throws XmlPullParserException, IOException {
        // Reads only the fik attribute of the start tag, null if absent, and leaves the parser on
        // that tag.
        return parser.getAttributeValue(null, "fik");
    }

    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // the header is skipped, but its message uuid is kept
        if (parser.getName().equals("eet:Hlavicka")) {
            entries.setUuid(readHlavicka(parser));
        }
        // Counts nesting to reach the element's own end tag, e.g. <a><b/></a>: depth 1, <b> 2,
        // </b> 1, </a> 0. An eet:Hlavicka nested inside another skipped element is passed over
        // without reading its uuid.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

}
