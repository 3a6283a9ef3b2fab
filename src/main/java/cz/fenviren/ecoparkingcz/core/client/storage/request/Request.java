package cz.fenviren.ecoparkingcz.core.client.storage.request;

import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;

import java.io.IOException;
import java.io.InputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

/**
 * One API call as APICallTask sends it: the address, HTTP method and body, the status code that
 * means success, and how to read the answer. The optional parts have defaults here: no HTTPS
 * settings of its own, no token, no Accept header, no redirects, a 15 s timeout and a
 * form-encoded body. A multipart request sends getContent as the text part and getFile as the file
 * part; an EET request sends its SOAP envelope as XML.
 */
public abstract class Request {

    /**
     * Connect and read timeout in milliseconds used when a request does not name its own.
     */
    public static final int DEFAULT_TIMEOUT = 15000;

    public static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded; charset=UTF-8";
    public static final String CONTENT_TYPE_XML = "text/xml; charset=UTF-8";
    public static final String CONTENT_TYPE_JSON = "application/json; charset=UTF-8";

    /**
     * Full address of the call, query included.
     */
    public abstract String getAddress();

    /**
     * HTTP method, e.g. GET or POST.
     */
    public abstract String getRequestMethod();

    /**
     * Body of the call, or null for none. A GET carries no body whatever this returns.
     */
    public abstract byte[] getContent();

    /**
     * Status code of a successful answer; any other code is an error.
     */
    public abstract int getExpectedOkResponseCode();

    /**
     * Reads the body of a successful answer.
     */
    public abstract Response<?> parseResponse(InputStream inputStream) throws IOException, JsonParseException;

    /**
     * True when the call goes over HTTPS with this request's own SSL context and host name
     * verifier (each one only when it is not null).
     */
    public boolean getHTTPS() {
        return false;
    }

    public HostnameVerifier getHostnameVerifier() {
        return null;
    }

    public SSLContext getSSLContext() {
        return null;
    }

    /**
     * True for a request whose body is an EET SOAP envelope; it is sent as XML.
     */
    public boolean isEET() {
        return false;
    }

    public int getTimeout() {
        return DEFAULT_TIMEOUT;
    }

    /**
     * Value of the Authorization header, or null to send none.
     */
    public String getToken() {
        return null;
    }

    /**
     * Value of the Accept header, or null to send none.
     */
    public String getPropertiesAccept() {
        return null;
    }

    /**
     * Whether HTTP redirects are followed.
     */
    public boolean getRedirect() {
        return false;
    }

    /**
     * True to send the body as multipart/form-data: getContent becomes the "text" part and getFile
     * the "backup" file part.
     */
    public boolean isMultipart() {
        return false;
    }

    /**
     * File part of a multipart request.
     */
    public byte[] getFile() {
        return null;
    }

    /**
     * Content type of a body that is not multipart: XML for EET, otherwise a form.
     */
    public String getContentType() {
        return isEET() ? CONTENT_TYPE_XML : CONTENT_TYPE_FORM;
    }
}
