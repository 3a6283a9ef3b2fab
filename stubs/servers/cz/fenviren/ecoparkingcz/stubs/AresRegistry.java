/*
 * Stand-in for the ARES business registry's extract service darv_or.cgi (tests and tries here, not
 * part of the app), which GetSupplierRequest asks for one company by its IČ
 * (GET /cgi-bin/ares/darv_or.cgi?ico=...&xml=0&ver=1.0.3). It holds the company records a test
 * (or a try) enters with company(...) and answers the registry's XML extract for the IČ asked:
 * the firm (D:OF) and its seat (D:SI: town D:N, street D:NU, house and orientation numbers D:CD and
 * D:CO, postal code D:PSC). An IČ it does not hold is answered with the registry's error element
 * (D:E with the text D:ET).
 */
package cz.fenviren.ecoparkingcz.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AresRegistry implements HttpHandler {

    private static final String NS = "xmlns:are=\"http://wwwinfo.mfcr.cz/ares/xml_doc/schemas/ares/ares_answer_or/v_1.0.3\""
            + " xmlns:D=\"http://wwwinfo.mfcr.cz/ares/xml_doc/schemas/ares/ares_datatypes/v_1.0.3\"";

    /** One company record: the name and the seat. */
    private static final class Company {
        final String name;
        final String street;
        final String house;
        final String orientation;
        final String psc;
        final String town;

        Company(String name, String street, String house, String orientation, String psc, String town) {
            this.name = name;
            this.street = street;
            this.house = house;
            this.orientation = orientation;
            this.psc = psc;
            this.town = town;
        }
    }

    private static final Map<String, Company> COMPANIES = new ConcurrentHashMap<>();

    /** The IČ of each request received, in order. */
    public static final List<String> ASKED = new CopyOnWriteArrayList<>();

    /** Enters a company; orientation may be null (a seat with a house number only). */
    public static void company(String ico, String name, String street, String house, String orientation, String psc, String town) {
        COMPANIES.put(ico, new Company(name, street, house, orientation, psc, town));
    }

    public static void clear() {
        COMPANIES.clear();
        ASKED.clear();
    }

    static void install() {
        StubServers.register("/cgi-bin/ares/darv_or.cgi", new AresRegistry());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String ico = StubServers.fields(exchange.getRequestURI().getRawQuery()).get("ico");
        ico = ico == null ? "" : ico.trim();
        ASKED.add(ico);
        Company company = COMPANIES.get(ico);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<are:Ares_odpovedi ").append(NS).append(" odpoved_typ=\"Vypis_OR\">");
        xml.append("<are:Odpoved><D:PID>0</D:PID>");
        if (company == null) {
            xml.append("<D:E><D:EK>1</D:EK><D:ET>Chyba 71 - nenalezeno ").append(escape(ico)).append("</D:ET></D:E>");
        } else {
            xml.append("<D:VH><D:K>1</D:K></D:VH><D:Vypis_OR><D:ZAU>");
            xml.append("<D:ICO>").append(escape(ico)).append("</D:ICO>");
            xml.append("<D:OF>").append(escape(company.name)).append("</D:OF>");
            xml.append("</D:ZAU><D:SI>");
            xml.append("<D:N>").append(escape(company.town)).append("</D:N>");
            xml.append("<D:NU>").append(escape(company.street)).append("</D:NU>");
            xml.append("<D:CD>").append(escape(company.house)).append("</D:CD>");
            if (company.orientation != null) {
                xml.append("<D:CO>").append(escape(company.orientation)).append("</D:CO>");
            }
            xml.append("<D:PSC>").append(escape(company.psc)).append("</D:PSC>");
            xml.append("</D:SI></D:Vypis_OR>");
        }
        xml.append("</are:Odpoved></are:Ares_odpovedi>");
        StubServers.answer(exchange, 200, "text/xml", xml.toString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
