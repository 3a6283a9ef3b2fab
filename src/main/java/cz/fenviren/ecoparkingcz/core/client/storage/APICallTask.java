package cz.fenviren.ecoparkingcz.core.client.storage;

import android.os.AsyncTask;

import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.client.NetworkingUtils;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Request;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Sends one Request off the main thread with HttpURLConnection, through
 * NetworkingUtils.openConnection, and hands the result to its APICallListener on the main thread.
 * An answer with the request's expected status is read by the request's parser; any other status
 * becomes an error Response of type HTTP; a call that gets no answer (server unreachable, timeout)
 * goes to onAPICallFail with the exception.
 */
public class APICallTask extends AsyncTask<Void, Void, APICallTask.Result> {

    private static final String LINE_END = "\r\n";

    private final Request mRequest;
    private final APICallListener mListener;

    public APICallTask(Request request, APICallListener listener) {
        mRequest = request;
        mListener = listener;
    }

    public Request getRequest() {
        return mRequest;
    }

    @Override
    protected Result doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            connection = NetworkingUtils.INSTANCE.openConnection(mRequest.getAddress());
            prepare(connection);

            int code = connection.getResponseCode();
            ResponseStatus status = new ResponseStatus(code, connection.getResponseMessage());

            if (code == mRequest.getExpectedOkResponseCode()) {
                Response<?> response;
                InputStream in = connection.getInputStream();
                try {
                    response = mRequest.parseResponse(in);
                } finally {
                    in.close();
                }
                if (response == null) {
                    // the request reads no result from this answer
                    Response<Object> empty = new Response<>();
                    empty.setError(false);
                    empty.setErrorMessage(status.toString());
                    response = empty;
                }
                return new Result(status, response, null);
            }

            Response<Object> error = new Response<>();
            error.setError(true);
            error.setErrorType(Response.ErrorType.HTTP);
            error.setErrorMessage(status.toString());
            return new Result(status, error, null);
        } catch (Exception e) {
            App.log(e);
            String message = e.getMessage() != null ? e.getMessage() : e.toString();
            return new Result(new ResponseStatus(ResponseStatus.STATUS_NO_RESPONSE, message), null, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Sets method, timeouts, HTTPS settings and headers from the request and writes its body.
     */
    private void prepare(HttpURLConnection connection) throws IOException {
        if (connection instanceof HttpsURLConnection && mRequest.getHTTPS()) {
            HttpsURLConnection https = (HttpsURLConnection) connection;
            SSLContext sslContext = mRequest.getSSLContext();
            if (sslContext != null) {
                https.setSSLSocketFactory(sslContext.getSocketFactory());
            }
            HostnameVerifier verifier = mRequest.getHostnameVerifier();
            if (verifier != null) {
                https.setHostnameVerifier(verifier);
            }
        }

        String method = mRequest.getRequestMethod();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(mRequest.getTimeout());
        connection.setReadTimeout(mRequest.getTimeout());
        connection.setInstanceFollowRedirects(mRequest.getRedirect());
        connection.setUseCaches(false);

        if (mRequest.getToken() != null) {
            connection.setRequestProperty("Authorization", mRequest.getToken());
        }
        if (mRequest.getPropertiesAccept() != null) {
            connection.setRequestProperty("Accept", mRequest.getPropertiesAccept());
        }

        if ("GET".equalsIgnoreCase(method) || "HEAD".equalsIgnoreCase(method)) {
            return;
        }

        byte[] body;
        String contentType;
        if (mRequest.isMultipart()) {
            String boundary = "----APICallBoundary" + System.currentTimeMillis();
            body = multipart(boundary, mRequest.getContent(), mRequest.getFile());
            contentType = "multipart/form-data; boundary=" + boundary;
        } else {
            body = mRequest.getContent();
            contentType = mRequest.getContentType();
        }
        if (body == null) {
            return;
        }

        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        connection.setFixedLengthStreamingMode(body.length);
        OutputStream out = connection.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }

    /**
     * Body with the text part "text" and the file part "backup", each only when it is not null.
     */
    private static byte[] multipart(String boundary, byte[] text, byte[] file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (text != null) {
            out.write(("--" + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"text\"" + LINE_END
                    + "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END).getBytes(StandardCharsets.UTF_8));
            out.write(text);
            out.write(LINE_END.getBytes(StandardCharsets.UTF_8));
        }
        if (file != null) {
            out.write(("--" + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"backup\"; filename=\"backup\"" + LINE_END
                    + "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes(StandardCharsets.UTF_8));
            out.write(file);
            out.write(LINE_END.getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--" + LINE_END).getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    @Override
    protected void onPostExecute(Result result) {
        if (mListener == null) {
            return;
        }
        if (result.mException != null) {
            mListener.onAPICallFail(this, result.mStatus, result.mException);
        } else {
            mListener.onAPICallRespond(this, result.mStatus, result.mResponse);
        }
    }

    /**
     * What the background part hands to the main thread.
     */
    static class Result {
        private final ResponseStatus mStatus;
        private final Response<?> mResponse;
        private final Exception mException;

        Result(ResponseStatus status, Response<?> response, Exception exception) {
            mStatus = status;
            mResponse = response;
            mException = exception;
        }
    }
}
