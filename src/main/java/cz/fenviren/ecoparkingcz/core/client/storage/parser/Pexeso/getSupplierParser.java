package cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso;

import android.util.Xml;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.getSupplierEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedReader;

/**
 * Reads the ARES register's XML answer about one firm (GetSupplierRequest, darv_or): the firm
 * name (OF), the seat (SI) with street (NU), house and orientation number (CD, CO), postal code
 * (PSC) and town (N), or the error text (ET). Namespace prefixes are ignored. An answer with
 * neither a name nor an error gives null, which parse reports as an error.
 */
public class getSupplierParser extends Parser<getSupplierEntity> {

    @Override
    protected getSupplierEntity getFromJson(final BufferedReader reader) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(reader);

        getSupplierEntity entity = new getSupplierEntity();
        String street = null;
        String house = null;
        String orientation = null;
        // only the first seat block counts; other blocks (e.g. of statutory persons) have their
        // own addresses with the same element names
        boolean inSeat = false;
        boolean seatRead = false;

        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String name = localName(parser.getName());
                if (name.equals("SI") && !seatRead) {
                    inSeat = true;
                } else if (name.equals("OF") && entity.getName() == null) {
                    entity.setName(parser.nextText().trim());
                } else if (name.equals("ET") && entity.getError() == null) {
                    entity.setError(parser.nextText().trim());
                } else if (inSeat) {
                    if (name.equals("NU")) {
                        street = parser.nextText().trim();
                    } else if (name.equals("CD")) {
                        house = parser.nextText().trim();
                    } else if (name.equals("CO")) {
                        orientation = parser.nextText().trim();
                    } else if (name.equals("PSC")) {
                        entity.setPsc(parser.nextText().trim());
                    } else if (name.equals("N")) {
                        entity.setCity(parser.nextText().trim());
                    }
                }
            } else if (event == XmlPullParser.END_TAG && inSeat && localName(parser.getName()).equals("SI")) {
                inSeat = false;
                seatRead = true;
            }
            event = parser.next();
        }

        if (entity.getName() == null && entity.getError() == null) {
            return null;
        }

        // e.g. "Dlouha 12/4"
        StringBuilder adress = new StringBuilder();
        if (street != null) {
            adress.append(street);
        }
        if (house != null) {
            if (adress.length() > 0) {
                adress.append(" ");
            }
            adress.append(house);
            if (orientation != null) {
                adress.append("/").append(orientation);
            }
        }
        entity.setAdress(adress.toString());
        return entity;
    }

    /**
     * "D:PSC" gives "PSC".
     */
    private static String localName(String name) {
        int colon = name.indexOf(':');
        return colon < 0 ? name : name.substring(colon + 1);
    }
}
