/*
 * Uploads a local file to an FTPS server in two ways. uloadFile uses the mFTPClient field.
 * ftpConnect must run first, then ftpUpload stores the file in the server's current directory, and
 * ftpDisconnect is called in finally. upload uses its own local client, sets timeouts and falls
 * back to an anonymous login. Both paths log in, send PBSZ 0 and PROT P so the data channel is
 * protected too, switch to binary and passive mode, and wrap any failure in a plain Exception.
 */
package cz.fenviren.ecoparkingcz.core.client.FTP;

import android.content.Context;

import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

public class FTPUpload {
	private FTPSClient mFTPClient = null;

	public void uloadFile(String ftpUrl, String ftpUser, String ftpPassword, String remName,
			File lcaLFile)
			throws Exception {

		try {
			ftpConnect(ftpUrl, ftpUser, ftpPassword);
			String remFileDir = "/";
			String localFileName = lcaLFile.getPath();

			this.ftpUpload(localFileName, remName, remFileDir, PexesoActivity
					.getRunningInstance());

		}
		finally {
			ftpDisconnect();
		}
	}

	private void ftpConnect(String host, String user, String pass) throws Exception {
		// A host without ":port" makes url[1] throw; that is caught and printed below, and the
		// default port is used.
		String[] url = host.split(":");
		host = url[0];
		int port = FTP.DEFAULT_PORT;
		try {

			// With "h:2121" the port becomes 2121. A port that is not a number ends in the same
			// catch and keeps FTP.DEFAULT_PORT.
			port = Integer.parseInt(url[1]);

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		try {
			mFTPClient = new FTPSClient();
			mFTPClient.connect(host, port);

			// now check the reply code, if positive mean connection success
			if (FTPReply.isPositiveCompletion(mFTPClient.getReplyCode())) {
				// login using username & password
				if (!mFTPClient.login(user, pass)) {
					throw new IOException(mFTPClient.getReplyString());
				}

				// PBSZ 0 and PROT P have to come after login and before any transfer. PROT P asks
				// the server to encrypt the data connection as well as the control connection.
				mFTPClient.execPBSZ(0);
				mFTPClient.execPROT("P");

				mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
				// In passive mode the client opens the data connection to the server, not the
				// other way round.
				mFTPClient.enterLocalPassiveMode();
			}
			else {
				throw new IOException(mFTPClient.getReplyString());
			}
		}
		catch (Exception e) {
			throw new Exception(e);
		}
	}

	/*
	 * This method will upload the file
	 */
	private void ftpUpload(String downloadPath, String fileName, String remDir,
			Context context) throws Exception {
		try {
			FileInputStream fromFile = new FileInputStream(downloadPath);
			try {
				// storeFile reports a refused file by returning false rather than throwing, so the
				// server's reply text is turned into an IOException here.
				if (!mFTPClient.storeFile(fileName, fromFile)) {
					throw new IOException(mFTPClient.getReplyString());
				}
			}
			finally {
				// Close the stream
				fromFile.close();
			}
		}
		catch (Exception e) {

			throw new Exception(e);
		}
	}

	/*
	 * This method will disconnect FTP.
	 */
	private void ftpDisconnect() throws Exception {
		try {
			// A failed logout is only printed, so disconnect still runs. Only a failure in
			// disconnect is rethrown.
			try {
				mFTPClient.logout();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			mFTPClient.disconnect();
		}
		catch (Exception e) {
			throw new Exception(e);
		}
	}

	public void upload(String host, String user, String password, String remPath,
			File file) throws Exception {

		// With a missing host, remote path or file, the method prints a message and returns
		// normally without uploading.
		if (host == null || remPath == null || file == null) {
			System.out.println("Input not available.");
			return;
		}
		// The given credentials are used only when both user and password are non-null. Otherwise
		// it logs in as anonymous with an empty password.
		String loginUser = "anonymous";
		String loginPassword = "";
		if (user != null && password != null) {
			loginUser = user;
			loginPassword = password;
		}
		FTPSClient client = new FTPSClient();
		// Timeouts are in milliseconds: 20 s to connect, and 10 s each for sockets opened later
		// and for the data connection.
		client.setConnectTimeout(20000);
		client.setDefaultTimeout(10000);
		client.setDataTimeout(10000);
		String[] hostAndPort = host.split(":");
		try {
			// Unlike ftpConnect, this parses the port with no fallback, so "h:x" throws
			// NumberFormatException, which the catch below wraps.
			if (hostAndPort.length > 1) {
				client.connect(hostAndPort[0], Integer.parseInt(hostAndPort[1]));
			}
			else {
				client.connect(hostAndPort[0]);
			}
			if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
				throw new IOException(client.getReplyString());
			}
			if (!client.login(loginUser, loginPassword)) {
				throw new IOException(client.getReplyString());
			}
			client.execPBSZ(0);
			client.execPROT("P");
			client.setFileType(FTP.BINARY_FILE_TYPE);
			client.enterLocalPassiveMode();
			// try-with-resources closes the stream before logout, whether or not the store
			// succeeds.
			try (InputStream writer = new BufferedInputStream(new FileInputStream(file))) {
				if (!client.storeFile(remPath, writer)) {
					throw new IOException(client.getReplyString());
				}
			}
			client.logout();
		}
		catch (Exception e) {
			throw new Exception(e);
		}
		finally {
			// Disconnect runs after success or failure. Its IOException is only printed, so it
			// never replaces the exception already on its way out.
			if (client.isConnected()) {
				try {
					client.disconnect();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
