/*
 * Decodes an encrypted reply into a GeneralEnvelope: the first line is URL-decoded as UTF-8,
 * decrypted with Security.decrypt, then read as JSON with Gson.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso;

import android.text.TextUtils;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;
import cz.fenviren.ecoparkingcz.core.utils.MobileWaiterUtils.Entity.GeneralEnvelope;
import cz.fenviren.ecoparkingcz.core.utils.MobileWaiterUtils.Security.Security;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URLDecoder;

public class GetKasaParser extends Parser<GeneralEnvelope> {

    @Override
    protected GeneralEnvelope getFromJson(final BufferedReader reader) throws IllegalStateException, IOException {
        Gson gson = new Gson();

        // Only the first line is read. An empty or absent line goes to Gson unchanged, which
        // returns null, so Parser.parse reports its general error.
        String content = reader.readLine();
        // the response is a URL-encoded, encrypted JSON line
        if (!TextUtils.isEmpty(content)) {
            content = URLDecoder.decode(content, "UTF-8");

            try {
                content = Security.decrypt(content);
            } catch (Exception e) {
                // If decryption fails, the URL-decoded text is parsed as it stands.
                e.printStackTrace();
            }
        }
        return gson.fromJson(content, GeneralEnvelope.class);
    }


}
