/*
 * Provides two blocking HTTP helpers built on Jsoup: getMac scrapes a value from a printer's
 * status page, and register sends a MAC to a registry URL and checks the reply. Both perform
 * network I/O, so Android requires calling them off the main thread.
 */
package cz.fenviren.ecoparkingcz.core.print.service;

import cz.fenviren.ecoparkingcz.core.App;

import java.io.IOException;
import java.net.URLEncoder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PrinterLicenseAPI {

    /**
     * Returns the text of the second cell in the first row of the table with id Table3 on
     * port_stat.htm. A missing row or cell throws IndexOutOfBoundsException, and connection errors
     * propagate to the caller.
     */
    public static String getMac(String ip) throws Exception {
        Document document = Jsoup.connect("http://" + URLEncoder.encode(ip, "utf-8") + "/port_stat.htm").get();

        Elements elements = document.select("table[id=Table3]>tbody>tr");

        Element element = elements.get(0);

        elements = element.getElementsByTag("td");

        String s = elements.get(1).text();
        return s;
    }

    /**
     * Returns true only if some body element's text is exactly "1". A failed request is logged and
     * yields false, while a failure to URL-encode mac is thrown.
     */
    public static boolean register(String mac) throws Exception {
        String url = String.format("org.apache.http://printer-registry.example/usePrinter.php?mac=%s",
                URLEncoder.encode(mac, "utf-8"));
        Document document = null;

        try {
            document = Jsoup.connect(url).get();
        } catch (IOException e) {

            App.logE(e);

        }

        if (document != null) {
            Elements elements = document.select("body");
            if (elements != null) {
                for (Element element : elements) {
                    String s = element.text();

                    if (s != null && s.equals("1")) {
                        return Boolean.TRUE;
                    }
                }
            }
        }

        return Boolean.FALSE;
    }
}
