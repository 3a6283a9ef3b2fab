/*
 * Talks to the licence server: it posts the device hwid and a licence key as a multipart form,
 * reads the reply body as JSON, and maps it to LicenceResponse with one shared Gson. It also
 * builds the registration address. The shared parser handles only fields marked @Expose, parses
 * Date values by trying each pattern in sSimpleDateFormats in turn, and decodes AppModule through
 * AppModuleDeserializer. The static block fills the format list when the class loads.
 */
package cz.fenviren.ecoparkingcz.core.client.install;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.utils.api.AndroidApiUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class LicenceApiCalls {

    /**
     * PARSER for API
     */
    private static final Gson PARSER = new GsonBuilder()
            .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                @Override
                public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                        throws JsonParseException {
                    // The list is read only when a Date is actually parsed, so it is already
                    // filled even though PARSER is initialized above it. Patterns are tried in
                    // list order and the first success wins. A date-only value fails the timestamp
                    // pattern and parses with the second one. With the order reversed, a value
                    // that has a time part would match the date-only pattern, because
                    // parse(String) stops before trailing text, and the time would be lost.
                    for (SimpleDateFormat format : sSimpleDateFormats) {
                        try{
                            return format.parse(json.getAsString());
                        }catch (Exception e){
                            //ignore, try the next format
                        }
                    }
                    // When no pattern matches, the field gets null instead of failing the whole
                    // response.
                    App.log("WRONG_BEHAVIOUR", " cannot parse given date");
                    return null;
                }
            })
            .registerTypeAdapter(LicenceResponse.AppModule.class, new AppModuleDeserializer())
            .excludeFieldsWithoutExposeAnnotation()
            .create();

    /**
     * Possible date formats from server
     */
    private static final SimpleDateFormat DATE_FORMAT_1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    private static final SimpleDateFormat DATE_FORMAT_2 = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);

    /**
     * List of possible date formats from API
     */
    private static List<SimpleDateFormat> sSimpleDateFormats = new ArrayList<>();

    static{
        sSimpleDateFormats.add(DATE_FORMAT_1);
        sSimpleDateFormats.add(DATE_FORMAT_2);
    }

    /**
     * Constants to HTTP POST
     */
    public static final class ApiConstants {
        /**
         * Form field names used in the verify request body.
         */
        public static final class Key {
            public static final String HWID = "hwid";
            public static final String LICENCE_KEY = "licence";
        }

        public static final class Value {

        }
    }

    /**
     * Provide parser for both parse direction
     *
     * @return
     */
    public static Gson getParser() {
        // The same instance serves both directions, so fields without @Expose are ignored when
        // writing as well as reading.
        return PARSER;
    }

    /**
     * Verify the key with the licence server
     *
     * @param licenceKey licence key to verify
     * @return parsed response, or null on failure
     */
    public static LicenceResponse verifyKeyAsync(String licenceKey) {
        // httpclient.execute blocks, so this runs on and holds the calling thread until the server
        // answers. Any exception, whether network, body reading or JSON parsing, is logged and
        // ends in a null return, so callers must handle null.
        try {
            HttpClient httpclient = new DefaultHttpClient();//instantiates httpclient to make request
            HttpPost httpPost = new HttpPost("http://licensing.example/isValid.php");//url with the post data
            MultipartEntityBuilder entity = MultipartEntityBuilder.create();
            String hwid = App.getHWID();
            // The hwid goes through AndroidApiUtils.encodeString first; the licence key is sent as
            // given.
            entity.addTextBody(ApiConstants.Key.HWID, AndroidApiUtils.encodeString(hwid));
            entity.addTextBody(ApiConstants.Key.LICENCE_KEY, licenceKey);

            httpPost.setEntity(entity.build());
            String result = entity.build().toString();


            // execute HTTP post request
            HttpResponse response = httpclient.execute(httpPost);
            // The whole reply body is read as a string and replaces result before parsing.
            result = EntityUtils.toString(response.getEntity());

            LicenceResponse licenceResponse = getParser().fromJson(result,LicenceResponse.class);
            App.log(licenceResponse);

            return licenceResponse;
        } catch (Exception ex) {
            App.log(ex);
        }
        return null;
    }

    /**
     * Get URL for registration
     *
     * @return
     */
    public static String getRegistrationURL() {
        // Fills the three placeholders in order: the encoded hwid, the app type from PrefUtils,
        // and the language code of the context's current locale.
        return String.format("http://licensing.example/?id=register&apps=pexeso&hwid=%s&appType=%s&lang=%s",
                AndroidApiUtils.encodeString(App.getHWID()), PrefUtils.getAppType(),
                App.getContext().getResources().getConfiguration().locale.getLanguage());
    }
}
