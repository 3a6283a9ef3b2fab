/*
 * Base for the response parsers: parse wraps a stream in a reader, lets the subclass's getFromJson
 * build the entity, closes the reader, and turns the result into a Response. A null result,
 * including one left by an exception, becomes an error carrying the app's general error string.
 * Otherwise the entity's errors take precedence over its message, and only an entity with neither
 * is returned as a success.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.parser;

import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class Parser<T extends BaseAPICallEntity> {
    private static final String ns = null;

    public Response<T> parse(final InputStream in) throws IOException, JsonParseException {

        BufferedReader br = null;
        T resultObject = null;
        Response<T> response = null;
        try {
            // convert InputStream into BufferedReader
            br = new BufferedReader(new InputStreamReader(in));

            resultObject = getFromJson(br);
        } catch (Exception e) {
            // a failed parse leaves resultObject null and yields a general error response
        } finally {
            // Closing the reader also closes the stream passed in, so callers cannot read it
            // again.
            if (br != null) {
                br.close();
            }
        }
        if (resultObject != null) {
            if (resultObject.getErrors() != null) {
                response = new Response<>();
                response.setError(true);
                response.setErrorList(ErrorResponseParser.parse(resultObject.getErrors()));
            } else if (resultObject.getMessage() != null) {
                response = new Response<>();
                response.setError(true);
                response.setErrorMessage(resultObject.getMessage());
            } else {
                response = new Response<>();
                response.setError(false);
                response.setResponseObject(resultObject);
            }
        } else {
            response = new Response<>();
            response.setError(true);
            response.setResponseObject(null);
            response.setErrorMessage(App.getContext().getString(R.string.global_general_error));

        }
        return response;
    }

    /**
     * Must read the reply from reader and return the entity, or null; any exception it throws is
     * caught by parse.
     */
    protected abstract T getFromJson(final BufferedReader reader) throws Exception;

    protected String streamToString(final BufferedReader reader) {
        StringBuilder sb = new StringBuilder();
        String line;

        try {
            // Joins lines with no separator, so "a\nb" becomes "ab".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException ignored) {
            // returns what was read so far
        }

        return sb.toString();
    }
}
