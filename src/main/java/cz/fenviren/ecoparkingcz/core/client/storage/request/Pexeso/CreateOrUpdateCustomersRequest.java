/*
 * Builds the HTTPS POST that creates or updates one customer on the cloud service. The customer
 * object is held from construction, getContent serializes it into a form body, and
 * CreateUpdataParser decodes the reply. The body carries service=addCustomer, the stored cloud
 * login and password, and a json field assembled by hand. Each value in that field is URL-encoded
 * on its own, while the braces, quotes and colons are not. Building the body can change the
 * customer: a missing email is replaced by a generated one and saved through AppStorage, so
 * repeated calls reuse it.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso;

import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.CreateUpdateCustomersResponse;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso.CreateUpdataParser;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Request;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

/**
 * Class that define a Request (handles API call) in this app
 */
public class CreateOrUpdateCustomersRequest extends Request {

    private static final String REQUEST_METHOD = "POST";

    /**
     * Response code that represents successful API call.
     */
    private static final int EXPECTED_OK_RESPONSE_CODE = HttpsURLConnection.HTTP_OK;

    /**
     * Zakaznik
     */
    private Zakaznik zakaznik;

    /**
     * The customer is held by reference, so the email set in getContent is visible to anyone
     * holding the same object, including getZakaznik callers.
     */
    public CreateOrUpdateCustomersRequest (Zakaznik cus) {
        this.zakaznik = cus;

    }

    /**
     * The customer sent; its listener stores the id the cloud answers on it.
     */
    public Zakaznik getZakaznik() {
        return zakaznik;
    }

    @Override
    public String getAddress() {
        // The address is fixed; the operation is chosen by the service parameter in the body, not
        // by the URL.
        return ("https://www.pos-cloud.example/cloud/cm/webservice.php");
    }

    @Override
    public String getRequestMethod() {
        return REQUEST_METHOD;
    }

    @Override
    public int getExpectedOkResponseCode() {
        return EXPECTED_OK_RESPONSE_CODE;
    }

    @Override
    public Response<CreateUpdateCustomersResponse> parseResponse(InputStream inputStream) throws IOException, JsonParseException {
        return new CreateUpdataParser().parse(inputStream);
    }

    /**
     * The try block wraps every URLEncoder call; if UTF-8 were unsupported, requestBody would stay
     * empty and zero bytes would be returned. A null login, password, first name or last name
     * makes URLEncoder.encode throw NullPointerException, which is not caught.
     */
    @Override
    public byte[] getContent() {

        String requestBody = "";
        StringBuilder sb = new StringBuilder();

        try {

            // Service
            sb.append("service=addCustomer");
            sb.append("&");


            // Login
            sb.append("login=");
            String login = PrefUtils.getCustomersLogin();
            sb.append(URLEncoder.encode(login, "UTF-8"));
            sb.append("&");

            // Password
            sb.append("password=");
            String password = PrefUtils.getCustomersPassword();
            sb.append(URLEncoder.encode(password, "UTF-8"));
            sb.append("&");

            /*
             * JSON BODY
             */
            sb.append("json=");

            // JSON START
            sb.append("{");

            // Jmeno
            sb.append("\"jmeno\":");
            sb.append("\"" + URLEncoder.encode(zakaznik.getJmeno(), "UTF-8") + "\",");


            // Prijmeni
            sb.append("\"prijmeni\":");
            sb.append("\"" + URLEncoder.encode(zakaznik.getPrijmeni(), "UTF-8") + "\",");

            // Email; a random placeholder address is generated and stored when missing
            if(zakaznik.getEmail() == null){
                // The alphabet holds 62 characters (26 capitals, 10 digits, 26 lower-case
                // letters). Six are drawn with replacement, giving a local part such as aB3xZ9,
                // which is joined to a fixed placeholder domain.
                char[] chars = "ABCDEF012GHIJKL345MNOPQR678STUVWXYZ9abcdefghijklmnopqrstuvwxyz".toCharArray();
                StringBuilder sb2 = new StringBuilder();
                Random random = new Random();
                for (int i = 0; i < 6; i++) {
                    char c = chars[random.nextInt(chars.length)];
                    sb2.append(c);
                }
                sb.append("\"email\":");
                sb.append("\"" + URLEncoder.encode(sb2.toString() + "@fakeemail.com", "UTF-8") + "\",");
                // Writing the address back and persisting it means the next getContent call takes
                // the else branch and sends the same address instead of drawing a new one.
                zakaznik.setEmail(sb2.toString() + "@fakeemail.com");
                AppStorage.updateZakaznik(zakaznik);
            }
            else {
                sb.append("\"email\":");
                sb.append("\"" + URLEncoder.encode(zakaznik.getEmail(), "UTF-8") + "\",");
            }

            // Datum Narozeni
            sb.append("\"datum_narozani\":");
            // A missing birth date is sent as the quoted string null, not as a JSON null; ic, dic,
            // foto, datum_add and poznamka follow the same rule.
            if(zakaznik.getDatum_narozeni() != null) {
                sb.append("\"" + URLEncoder.encode(zakaznik.getDatum_narozeni(), "UTF-8") + "\",");
            }
            else {
                sb.append("\"null\",");
            }

            // ID
            sb.append("\"id\":");
            // -1 marks a customer without a cloud id and is sent as "0"; an idcp of 42 is sent as
            // "42".
            if(zakaznik.getIdcp() != -1) {
                sb.append("\"" + URLEncoder.encode(String.valueOf(zakaznik.getIdcp()), "UTF-8") + "\",");
            }
            else {
                sb.append("\"0\",");
            }

            // IC
            sb.append("\"ic\":");
            if(zakaznik.getIc() != null) {
                sb.append("\"" + URLEncoder.encode(zakaznik.getIc(), "UTF-8") + "\",");
            }
            else {
                sb.append("\"null\",");
            }

            // DIC
            sb.append("\"dic\":");
            if(zakaznik.getDic() != null) {
                sb.append("\"" + URLEncoder.encode(zakaznik.getDic(), "UTF-8") + "\",");
            }
            else {
                sb.append("\"null\",");
            }

            // Photo
            sb.append("\"foto\":");
            if(zakaznik.getFoto() != null) {
                // The photo is inserted without URL-encoding, so its text goes into the form body
                // unchanged.
                sb.append("\"" + zakaznik.getFoto() + "\",");
            }
            else {
                sb.append("\"null\",");
            }

            // Datum ADD
            sb.append("\"datum_add\":");
            if(zakaznik.getDatum_add() != null) {
                sb.append("\"" + URLEncoder.encode(zakaznik.getDatum_add(), "UTF-8") + "\",");
            }
            else {
                sb.append("\"null\",");
            }

            // Datum UPD
            sb.append("\"datum_upd\":");
            // datum_upd is always sent as "null", whatever the customer holds.
            sb.append("\"null\",");

            // Poznamka
            sb.append("\"poznamka\":");
            if(zakaznik.getPoznamka() != null) {
                sb.append("\"" + URLEncoder.encode(zakaznik.getPoznamka(), "UTF-8") + "\",");
            }
            else {
                sb.append("\"null\",");
            }

            // Debet Ano
            sb.append("\"debet_ano\":");
            // The debet flag becomes "1" or "0"; URL-encoding these digits leaves them unchanged.
            if(zakaznik.getDebet()) {
                sb.append("\"" + URLEncoder.encode("1", "UTF-8") + "\",");
            }
            else {
                sb.append("\"" + URLEncoder.encode("0", "UTF-8") + "\",");
            }

            // Max Debet
            sb.append("\"max_debet\":");
            // A zero limit is written as the literal "0"; any other value goes through
            // String.valueOf before encoding.
            if(zakaznik.getMax_debet() != 0) {
                sb.append("\"" + URLEncoder.encode(String.valueOf(zakaznik.getMax_debet()), "UTF-8") + "\",");
            }
            else {
                sb.append("\"0\",");
            }

            // Cislo OP/Pasu
            sb.append("\"cislo_op_pasu\":");
            // The identity-card, residence, nationality, citizenship and birthplace fields always
            // carry the string null; the customer's values for them are never read.
            sb.append("\"" + URLEncoder.encode("null", "UTF-8") + "\",");

            // Trvale Bydliste
            sb.append("\"trvale_bydliste\":");
            sb.append("\"" + URLEncoder.encode("null", "UTF-8") + "\",");

            // Narodnost
            sb.append("\"narodnost\":");
            sb.append("\"" + URLEncoder.encode("null", "UTF-8") + "\",");

            // Prislusnost
            sb.append("\"prislusnost\":");
            sb.append("\"" + URLEncoder.encode("null", "UTF-8") + "\",");

            // SPZ
            sb.append("\"spz_auta\":");
            // The plate is concatenated without encoding; a null plate turns into the text null
            // through string concatenation.
            sb.append("\"" + zakaznik.getSpz() + "\",");

            // Misto Narozeni
            sb.append("\"misto_narozeni\":");
            // misto_narozeni is the last fixed member and has no trailing comma, so the optional
            // arrays below open with their own comma only when present.
            sb.append("\"" + URLEncoder.encode("null", "UTF-8") + "\"");

            // Adresy
            if(!zakaznik.getAddress_list().isEmpty()) {

                sb.append(",");
                sb.append("\"adresy\":[");
                // Items are joined with a comma before every entry except the first; with two
                // addresses the array reads [{...},{...}].
                for (int i = 0; i <= zakaznik.getAddress_list().size() - 1; i++) {

                    if (i != 0) sb.append(",");

                    // Item start
                    sb.append("{");

                    // Zakaznik_ID
                    if (zakaznik.getIdcp() != -1) {
                        // Each item repeats the customer's cloud id, or the string null while idcp
                        // is -1. This matches the id rule above but uses null instead of "0".
                        sb.append("\"zakaznik_id\":");
                        sb.append("\"" + zakaznik.getIdcp() + "\",");
                    } else {
                        sb.append("\"zakaznik_id\":");
                        sb.append("\"" + URLEncoder.encode("null", "UTF-8") + "\",");
                    }

                    // Ulice
                    sb.append("\"ulice\":");
                    if(zakaznik.getAddress_list().get(i).getUlice() != null) {
                        // Backslashes and double quotes are escaped before URL-encoding, so a
                        // street written Main "A" reaches the server as Main \"A\" inside the JSON
                        // string. The backslash is doubled first so that the inserted quote
                        // escapes are not doubled again. obec gets the same treatment; the other
                        // address fields do not.
                        sb.append("\"" + URLEncoder.encode(zakaznik.getAddress_list().get(i).getUlice().replace("\\", "\\\\").replace("\"", "\\\""), "UTF-8") + "\",");
                    }
                    else {
                        sb.append("\"" + URLEncoder.encode("null", "UTF-8") + "\",");
                    }

                    // Co
                    sb.append("\"co\":");
                    if(zakaznik.getAddress_list().get(i).getCo() != null) {
                        sb.append("\"" + URLEncoder.encode(zakaznik.getAddress_list().get(i).getCo(), "UTF-8") + "\",");
                    }
                    else {
                        sb.append("\"" + URLEncoder.encode("null", "UTF-8") + "\",");
                    }

                    // Cp
                    sb.append("\"cp\":");
                    if(zakaznik.getAddress_list().get(i).getCp() != null) {
                        sb.append("\"" + URLEncoder.encode(zakaznik.getAddress_list().get(i).getCp(), "UTF-8") + "\",");
                    }
                    else {
                        sb.append("\"" + URLEncoder.encode("null", "UTF-8") + "\",");
                    }

                    // Obec
                    sb.append("\"obec\":");
                    if(zakaznik.getAddress_list().get(i).getObec() != null) {
                        sb.append("\"" + URLEncoder.encode(zakaznik.getAddress_list().get(i).getObec().replace("\\", "\\\\").replace("\"", "\\\""), "UTF-8") + "\",");
                    }
                    else {
                        sb.append("\"" + URLEncoder.encode("null", "UTF-8") + "\",");
                    }

                    // Castobce
                    sb.append("\"cast_obce\":");
                    sb.append("\"" + URLEncoder.encode("null", "UTF-8") + "\",");


                    // Psc
                    sb.append("\"psc\":");
                    if(zakaznik.getAddress_list().get(i).getPsc() != null) {
                        sb.append("\"" + URLEncoder.encode(zakaznik.getAddress_list().get(i).getPsc(), "UTF-8") + "\",");
                    }
                    else {
                        // A missing postcode is sent as "0" rather than "null".
                        sb.append("\"0\",");
                    }

                    // Hlavni
                    sb.append("\"hlavni\":");
                    if(zakaznik.getAddress_list().get(i).getHlavni()){
                        // hlavni is the last member of the item, so neither branch adds a comma.
                        sb.append("\"1\"");
                    }
                    else {
                        sb.append("\"0\"");
                    }

                    // Items end
                    sb.append("}");

                }
                sb.append("]");

            }

            // Telefony
            if(!zakaznik.getPhone_list().isEmpty()) {

                sb.append(",");
                sb.append("\"telefony\":[");
                // Phones follow the same pattern as addresses: a leading comma and the array only
                // when the list is non-empty, comma-separated items, and each item tagged with the
                // customer id or null.
                for (int i = 0; i <= zakaznik.getPhone_list().size() - 1; i++) {

                    if (i != 0) sb.append(",");

                    // Item start
                    sb.append("{");

                    // Zakaznik_ID
                    if (zakaznik.getIdcp() != -1) {
                        sb.append("\"zakaznik_id\":");
                        sb.append("\"" + zakaznik.getIdcp() + "\",");
                    } else {
                        sb.append("\"zakaznik_id\":");
                        sb.append("\"" + URLEncoder.encode("null", "UTF-8") + "\",");
                    }

                    // Telefon
                    sb.append("\"telefon\":");
                    if(zakaznik.getPhone_list().get(i).getTelefon() != null) {
                        sb.append("\"" + URLEncoder.encode(zakaznik.getPhone_list().get(i).getTelefon(), "UTF-8") + "\",");
                    }
                    else {
                        // A missing number is sent as the quoted string null.
                        sb.append("\"null\",");
                    }

                    // Hlavni
                    sb.append("\"hlavni\":");
                    if(zakaznik.getPhone_list().get(i).getHlavni()){
                        sb.append("\"1\"");
                    }
                    else {
                        sb.append("\"0\"");
                    }

                    // Items end
                    sb.append("}");

                }
                sb.append("]");

            }

            // JSON END
            sb.append("}");

            requestBody = sb.toString();

        } catch (UnsupportedEncodingException e) {
        }
        // getBytes uses the platform default charset; after URL-encoding most of the body is
        // ASCII, but foto and the plate are not encoded.
        return requestBody.getBytes();
    }
}
