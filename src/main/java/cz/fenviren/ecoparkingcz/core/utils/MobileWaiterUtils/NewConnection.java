/*
 * Runs a small blocking HTTP server on a background thread. start() launches run(), whose accept
 * loop passes each connection to handle(), one at a time. handle() decrypts the query of a GET /?
 * request line, hands the result to newAccepterHandler.resolveIncoming and writes back the reply,
 * encrypted and then URL-encoded. A static resetter thread, started once, closes and reopens the
 * socket of the server held by the running PexesoActivity every 60 seconds while that server's
 * mIsRunning is true. showMessage posts toasts through a Handler created in the constructor.
 */
package cz.fenviren.ecoparkingcz.core.utils.MobileWaiterUtils;

import android.content.res.AssetManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.utils.MobileWaiterUtils.Security.Security;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class NewConnection implements Runnable {

    /**
     * Shared by all instances and replaced by each constructor call, so showMessage posts to the
     * Looper of the thread that built the latest NewConnection.
     */
    private static Handler UIHandler;

    private static int ahoj = 0;
    private static final String TAG = "SimpleWebServer";
    private final int mPort;
    private boolean mIsRunning;
    /**
     * Socket of the current accept loop. run() sets it, and the stop methods close it and set it
     * to null, which makes the blocked accept() throw and so ends that loop.
     */
    private ServerSocket mServerSocket;
    private final AssetManager mAssets;

    // Periodically restarts the running server
    private static Thread reseter = new Thread(new Runnable() {
        @Override
        public void run() {
            while(true){
                try {
                    // An interrupt from stop() ends the sleep early. The exception is only printed
                    // and the loop goes straight to the mIsRunning check, since nothing in the
                    // loop breaks out of it.
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!PexesoActivity.getRunningInstance().mWebServer.mIsRunning) {
                    // stop() ended the server; restarts resume after start() is called again.
                    continue;
                }
                // Closing first makes the old run() thread leave its accept loop. startInside then
                // sets mIsRunning back to true and binds a fresh socket on a new thread.
                PexesoActivity.getRunningInstance().mWebServer.stopInside();
                PexesoActivity.getRunningInstance().mWebServer.startInside();
            }
        }
    });

    /**
     * new Handler() binds to the calling thread's Looper and throws if that thread has none, so
     * this must run on a Looper thread such as the main thread.
     */
    public NewConnection(int port,AssetManager assets) {
        UIHandler = new Handler();
        mPort = port;
        mAssets = assets;

    }

    public void start() {
        mIsRunning = true;
        // A Thread can be started only once. On later calls this throws
        // IllegalThreadStateException, which is printed, and the resetter that is already running
        // carries on.
        try{
            reseter.start();
        }catch (Exception e){
            e.printStackTrace();
        }
        new Thread(this).start();
    }

    /**
     * Starts only a new accept loop and leaves the resetter alone; the resetter calls this right
     * after stopInside().
     */
    public void startInside() {
        mIsRunning = true;
        new Thread(this).start();
    }

    public void stop() {
        try {
            mIsRunning = false;

            if (null != mServerSocket) {
                mServerSocket.close();
                mServerSocket = null;
            }
            // This only cuts the resetter's current sleep short. mIsRunning being false is what
            // stops it from restarting the server.
            reseter.interrupt();
        } catch (IOException e) {
            Log.e(TAG, "Error closing the server socket.", e);
        }
    }

    public void stopInside() {
        try {
            mIsRunning = false;

            if (null != mServerSocket) {
                mServerSocket.close();
                mServerSocket = null;
            }
        } catch (IOException e) {
            Log.e(TAG, "Error closing the server socket.", e);
        }
    }

    public int getPort() {
        return mPort;
    }

    @Override
    public void run() {
        try {
            ServerSocket serverSocket = new ServerSocket(mPort);
            mServerSocket = serverSocket;

            // Connections are handled one after another on this thread, so a slow client delays
            // every later one.
            while (mIsRunning && !serverSocket.isClosed()) {
                Socket socket = serverSocket.accept();
                try {
                    handle(socket);
                } catch (IOException e) {
                    Log.e(TAG, "Error handling a request.", e);
                }
                socket.close();
            }

        } catch (SocketException e) {
            // A close from stop() or stopInside() lands here as a SocketException and ends this
            // thread after logging. A BindException is also a SocketException and ends it the same
            // way.
            Log.e(TAG, "Web server error.", e);
        } catch (IOException e) {
            Log.e(TAG, "Web server error.", e);
        } catch (
                Exception | Error e) {
            Log.e(TAG, "Web server error.", e);
            //opening server socket in the custom way
            try {
                // Reached only for failures that are not IOExceptions. This second attempt sets
                // SO_REUSEADDR before binding, so a port still in TIME_WAIT can be bound again.
                ServerSocket serverSocket = new ServerSocket();
                mServerSocket = serverSocket;
                serverSocket.setReuseAddress(true);
                serverSocket.bind(new InetSocketAddress(mPort));
                while (mIsRunning && !serverSocket.isClosed()) {
                    Socket socket = serverSocket.accept();
                    try {
                        handle(socket);
                    } catch (IOException e1) {
                        Log.e(TAG, "Error handling a request.", e1);
                    }
                    socket.close();
                }
            } catch (Exception ex) {
                Log.e(TAG, "Web server error.", ex);
            }
        }
    }

    private void handle(Socket socket) throws IOException {
        BufferedReader reader = null;
        PrintStream responseStream = null;
        try {
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // Stores the peer's numeric address before any data is read.
            PrefUtils.setMWaiterIPFM(socket.getInetAddress().getHostAddress());

            String value;
            String url = null;
            String body = null;
            String response = null;

            // Skip lines until the request line; an empty line or end of stream ends the search
            while( true ) {
                String line = reader.readLine();

                // A line that does not start with GET /? is skipped like a header. The loop then
                // runs on to the blank line, body stays null and the reply is a 500.
                if ( !TextUtils.isEmpty(line) ) {
                    if ( line.startsWith("GET /?") ) {
                        // For the line GET /?abc%2B HTTP/1.1, decoding gives GET /?abc+ HTTP/1.1.
                        // start is 0 and end is 10, so the substring is GET /?abc+, which leaves
                        // abc+ once the prefix is removed.
                        value = URLDecoder.decode(line, "UTF-8");
                        int start = value.indexOf("GET /?");
                        int end = value.indexOf(" HTTP", start);
                        url = null;
                        try {
                            url = value.substring(start, end);
                            url = url.replace("GET /?", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A query that cannot be decrypted leaves no body and is answered with an error
                        body = null;
                        try {
                            body = Security.decrypt(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                            body = null;
                        }
                        break;
                    }
                } else {
                    break;
                }
            }

            responseStream = new PrintStream(socket.getOutputStream());
            if (body == null) {
                writeServerError(responseStream);
                return;
            }
            if (body != null) { response = newAccepterHandler.resolveIncoming(body); }

            // A null reply from resolveIncoming gets a bare 200 with no headers and no body.
            if (response == null) {
                responseStream.println("HTTP/1.0 200 OK");
                responseStream.println();
                responseStream.flush();
                return;
            }

            // Overwrites the address stored earlier with the host name; getHostName may do a
            // reverse DNS lookup before the reply is written.
            PrefUtils.setMWaiterIPFM(socket.getInetAddress().getHostName());
            // If encryption or encoding throws, data stays empty and the client gets a 200 with
            // Content-Length 0.
            byte[] data = new byte[0];
            try {
                data = URLEncoder.encode(Security.encrypt(response), "UTF-8")
                        .getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            responseStream.println("HTTP/1.0 200 OK");
            responseStream.println("Content-Type: application/json");
            // The URL-encoded bytes are all ASCII, so this count matches what write() sends.
            responseStream.println("Content-Length: " + data.length);
            responseStream.println();
            responseStream.write(data);
            responseStream.flush();

        } finally {
            // Closing the socket's streams also closes the socket, so the socket.close() in run()
            // that follows has no further effect.
            if (responseStream != null) {
                responseStream.close();
            }
            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * Used only when no decrypted body was obtained, either because no GET /? line arrived or
     * because decryption failed.
     */
    private void writeServerError(PrintStream responseStream) {
        responseStream.println("HTTP/1.0 500 Internal Server Error");
        responseStream.println();
        responseStream.flush();
    }

    /**
     * Can be called from any thread, and the toast appears on the Handler's thread. It needs a
     * NewConnection to have been constructed first, because UIHandler is null until then.
     */
    public static void showMessage(String msg){
        UIHandler.post(new NewConnection.updateUIThread(msg));
    }

    private static class updateUIThread implements Runnable {
        private String msg;

        public updateUIThread(String str) {
            this.msg = str;
        }

        @Override
        public void run() {
            // Uses the application context, so the toast does not depend on any particular
            // activity being open.
            Toast.makeText(App.getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
