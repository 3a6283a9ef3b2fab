/*
 * Resends a prepared EET envelope over HTTPS to one of two EET SOAP endpoints and parses the reply
 * with EETParser. Before returning the envelope's UTF-8 bytes, getContent saves a backup of it
 * through AppStorage.EETHandler. isEET marks the request as EET traffic for the shared Request
 * code.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso;

import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.EETEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso.EETParser;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Request;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Pošle data
 */
public class RePostEET extends Request {

    private static final String REQUEST_METHOD = "POST";
    private static final int EXPECTED_OK_RESPONSE_CODE = 200;

    public RePostEET(String envelope) {
        mEnvelope = envelope;
    }

    /**
     * Leaves mEnvelope null. getContent needs an envelope, because getBytes cannot run on null.
     */
    public RePostEET() {

    }

    private String mEnvelope;

    @Override
    public boolean getHTTPS() {
        return true;
    }

    @Override
    public boolean isEET() {
        return true;
    }

    @Override
    public String getAddress() {
        StringBuilder builder = new StringBuilder();
        // Uses the pg.eet.cz address with explicit port 443 while PrefUtils.isEetPresentation() is
        // true, and the prod.eet.cz address otherwise.
        if (PrefUtils.isEetPresentation()) {
            builder.append("https://").append("pg.eet.cz:443").append("/eet/services/EETServiceSOAP/v3");
        } else {
            builder.append("https://").append("prod.eet.cz").append("/eet/services/EETServiceSOAP/v3");
        }
        String temp = builder.toString();


        return builder.toString();
    }

    @Override
    public Response<EETEntity> parseResponse(InputStream inputStream) throws IOException, JsonParseException {
        return new EETParser().parse(inputStream);
    }

    @Override
    public byte[] getContent() {
        try {
            // Runs on every call, before encoding, so each request for the body makes another
            // backup call with the flag false.
            AppStorage.EETHandler.createEETBackUp(mEnvelope,false);
            return mEnvelope.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    public int getExpectedOkResponseCode() {
        return EXPECTED_OK_RESPONSE_CODE;
    }

    @Override
    public String getRequestMethod() {
        return REQUEST_METHOD;
    }

    @Override
    public int getTimeout() {
        // Ten times the value PostZadostLicenceRequest uses.
        return 20000;
    }
}
