/*
 * Acts as the application object and a static toolbox reachable without a Context. onCreate stores
 * the running instance in sInstance, sets a vertical screen orientation on two device models, then
 * calls onLoaded. Resource helpers, isSomeShop and the cached colours all go through getContext,
 * so they depend on sInstance being set. Several static checks compare Build.BRAND and Build.MODEL
 * to tell device models apart. A persisted device identifier is built once and kept through
 * PrefUtils, and the logToFile family appends one line per call to text files in the root of
 * external storage.
 */
package cz.fenviren.ecoparkingcz.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;

import androidx.multidex.MultiDexApplication;

import com.facebook.stetho.okhttp3.StethoInterceptor;

import cz.fenviren.ecoparkingcz.core.print.PrinterUtils;
import cz.fenviren.ecoparkingcz.core.utils.account.AccountUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.OkHttpClient;

import org.apache.commons.io.IOUtils;

public class App extends MultiDexApplication {

	/**
	 * Guards the lazy creation in getContext so that two threads arriving before onCreate do not
	 * each create an instance.
	 */
	private static final ReentrantLock sLock = new ReentrantLock();
	/**
	 * Flagging app is running in debug build.
	 */
	public static final boolean DEBUG = false;


	public static final String APP_TAG = "Pexeso";
	private static App sInstance;
	/**
	 * Cached colour ints for getBlackColor and getWhiteColor; 0 means the colour has not been
	 * looked up yet.
	 */
	private static int mBlackColorResolved;
	private static int mWhiteColorResolved;

	/**
	 * Returns the base context of sInstance. If onCreate has not run yet, it creates an App under
	 * sLock. It checks a second time inside the lock, so only the first thread to get the lock
	 * creates one.
	 */
	public static Context getContext() {

		if (sInstance == null) {
			try {
				sLock.lock();
				if (sInstance == null) {
					sInstance = new App();
				}
			} finally {
				sLock.unlock();
			}
		}
		return sInstance.getBaseContext();
	}

	/**
	 * Returns the identifier kept in preferences and builds it only when the stored value equals
	 * the marker "NOT//SS". After the first store that check fails, so every later call returns
	 * the same value.
	 */
	public static String getHWID(){
		String hwid = AccountUtils.getDeviceId();


		if(PrefUtils.getFakeHwid().equals("NOT//SS")){

			// A device id of at least 15 characters is kept as is. A shorter one, for example 14
			// characters, is replaced by 16 random characters drawn from the 62-character alphabet
			// below (26 upper case, 10 digits, 26 lower case).
			if(hwid.length() >= 15){
				PrefUtils.setFakeHWID(hwid);
			}else{
				final char[] chrs = "ABCDEF012GHIJKL345MNOPQR678STUVWXYZ9abcdefghijklmnopqrstuvwxyz".toCharArray();
				final StringBuilder result = new StringBuilder();
				final Random random = new Random();
				for (int i = 0; i < 16; i++) {
					result.append(chrs[random.nextInt(chrs.length)]);
				}
				PrefUtils.setFakeHWID(result.toString());
			}

		}

		return PrefUtils.getFakeHwid();
	}

	/**
	 * Returns false straight away for brand "Android" with a model containing rk3288. Otherwise it
	 * returns true when the package manager has a launch intent for either of the two store
	 * packages named below.
	 */
	public static boolean isSomeShop(){

		if(Build.BRAND.equals("Android") && Build.MODEL.contains("rk3288")) {
			return false;
		}else {
			PackageManager pm = App.getContext().getPackageManager();
			Intent launchIntentSHOP = pm.getLaunchIntentForPackage("woyou.market");
			Intent launchIntentGOOGLE = pm.getLaunchIntentForPackage("com.android.vending");

			if(launchIntentSHOP != null || launchIntentGOOGLE != null){
				return true;
			}
		}
		return false;
	}



	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;

		// Forces vertical orientation on every start for this brand and model.
		if(Build.BRAND.equals("poynt") && Build.MODEL.contains("Poynt")){
			PrefUtils.setScreenOrientation("vertical");
		}

		// For this model the orientation is set only when PrefUtils reports the first database
		// run, so a value stored later is not overwritten on the next start.
		if(Build.BRAND.equals("Android") && Build.MODEL.contains("ao1") && PrefUtils.isFirstRunDb()){
			PrefUtils.setScreenOrientation("vertical");
		}

		// Runs after sInstance is assigned, so onLoaded and anything it calls can already reach
		// getContext.
		onLoaded();
	}

	public static boolean isCompatibleHW(){
		return true;
	}

	public static boolean isHandheld(){
		if(Build.BRAND.equals("CipherLab") && Build.MODEL.contains("RS30")){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Model matching uses contains, so any model name that includes V1 or P1 as a substring also
	 * counts.
	 */
	public static boolean isV1(){

		if(Build.BRAND.equals("SUNMI") && Build.MODEL.contains("V1")){
			return true;
		}else if(Build.BRAND.equals("SUNMI") && Build.MODEL.contains("P1")){
			return true;
		}else{
			return false;
		}
	}

	public static boolean isT1(){

		if(Build.BRAND.equals("alps") && Build.MODEL.contains("I100T")){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Builds an OkHttp client whose network traffic passes through Stetho's interceptor.
	 */
	public static void iniChromeSupport(){
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.addNetworkInterceptor(new StethoInterceptor())
				.build();
	}


	public static void disableMint(){
	}

	/**
	 * Sets the banner flag to visible on every application start.
	 */
	private void onLoaded() {
		PrefUtils.setBannerVisible(true);
		log("onLoaded");
	}


	public static void log(String msg) {
	}


	public static void log(String tag, String msg) {
	}

	public static void logE(String msg) {
	}

	public static void logE(String tag, String msg) {
	}

	public static void log(Object msg) {
	}

	public static void logW(String msg) {
	}

	public static void logW(String tag, String msg) {
	}

	public static void log(Exception e) {
	}

	public static void logE(Exception e) {
	}

	public static void logE(String tag, Exception e) {
	}

	public static String getStr(int id){

		return getContext().getResources().getString(id);
	}

	public static Drawable resolveDrawable(int id){
		return getContext().getResources().getDrawable(id);
	}

	public static int getColors(int id) {
		return getContext().getResources().getColor(id);
	}

	/**
	 * Looks the colour up on the first call and returns the cached int afterwards; getWhiteColor
	 * works the same way.
	 */
	public static int getBlackColor() {
		if(mBlackColorResolved == 0) {
			mBlackColorResolved = getContext().getResources().getColor(android.R.color.black);
		}

		return mBlackColorResolved;
	}

	public static int getWhiteColor() {
		if(mWhiteColorResolved == 0) {
			mWhiteColorResolved = getContext().getResources().getColor(android.R.color.white);
		}

		return mWhiteColorResolved;
	}

	/**
	 * Tag names for the two-argument log overloads.
	 */
	public static final class LogTag {
		public static final String TRACK = "TRACK";
		public static final String GCM = "GCM";
		public static final String UI = "UI";
		public static final String DOWNLOAD = "DOWNLOAD";
		public static final String OFFLINE = "OFFLINE";
		public static final String CRASH = "CRASH";
		public static final String REQUEST_SEND = "REQUEST_SEND";
		public static final String REQUEST_RECEIVED = "REQUEST_RECEIVED";
		public static final String EXCEPTION = "EXCEPTION";
		public static final String WRONG_BEHAVIOUR = "WRONG_BEHAVIOUR";
	}

	/**
	 * Appends a line of the form "<date>: resource+msg" to fw_log.txt. resource and msg are joined
	 * with no separator between them.
	 */
	public static void logToFile(String resource, String msg ){

		File folder = null;

		folder = Environment.getExternalStorageDirectory();

		File logFile = new File(folder.getPath()+"/fw_log.txt");

		try {

			// The unbraced if nests the createNewFile check: a missing file that cannot be created
			// ends the call without writing or logging anything.
			if (!logFile.exists())
				if(logFile.createNewFile()){
				}else{
					return;
				}

			// Append mode keeps earlier lines. Try-with-resources closes the writer even when a
			// write throws, and that IOException goes to log.
			try (FileWriter mFileWriter = new FileWriter(logFile, true)) {
				mFileWriter.append(new Date().toString());
				mFileWriter.append(": ");
				mFileWriter.append(resource+msg);
				mFileWriter.append("\n");
			}

		} catch (IOException e) {
			log(e);
		}
	}

	/**
	 * Same append-and-create steps as logToFile(resource, msg), written to test_log.txt with only
	 * the message after the timestamp.
	 */
	public static void logToFileTom(String message){

		File folder = null;

		folder = Environment.getExternalStorageDirectory();

		File logFile = new File(folder.getPath()+"/test_log.txt");

		try {

			if (!logFile.exists())
				if(logFile.createNewFile()){
				}else{
					return;
				}

			try (FileWriter mFileWriter = new FileWriter(logFile, true)) {
				mFileWriter.append(new Date().toString());
				mFileWriter.append(": ");
				mFileWriter.append(message);
				mFileWriter.append("\n");
			}

		} catch (IOException e) {
			log(e);
		}
	}

	/**
	 * Same steps, writing to mcc_log.txt.
	 */
	public static void logToFile(String msg ){

		File folder = null;

		folder = Environment.getExternalStorageDirectory();

		File logFile = new File(folder.getPath()+"/mcc_log.txt");

		try {

			if (!logFile.exists())
				if(logFile.createNewFile()){
				}else{
					return;
				}

			try (FileWriter mFileWriter = new FileWriter(logFile, true)) {
				mFileWriter.append(new Date().toString());
				mFileWriter.append(": ");
				mFileWriter.append(msg);
				mFileWriter.append("\n");
			}

		} catch (IOException e) {
			log(e);
		}
	}

	/**
	 * Writes one CSV row to export_airport.csv with CRLF line ends and no timestamp. Accents are
	 * removed first, then the UTF-8 bytes are decoded again as windows-1250. Plain ASCII has the
	 * same bytes in both encodings, so text like "A;12" comes through unchanged. If the decode
	 * throws, the stack trace is printed and the accent-stripped text is still written.
	 */
	public static void logToFileAirport(String msg ){
		msg = PrinterUtils.removeAccents(msg);

		try {
			msg = IOUtils.toString(msg.getBytes(StandardCharsets.UTF_8), "windows-1250");
		} catch (Exception e) {
			e.printStackTrace();
		}

		File folder = null;

		File sd = Environment.getExternalStorageDirectory();
		folder = sd;

		File logFile = new File(folder.getPath()+"/export_airport.csv");

		try {

			if (!logFile.exists())
				if(logFile.createNewFile()){
				}else{
					return;
				}

			try (FileWriter mFileWriter = new FileWriter(logFile, true)) {

				mFileWriter.append(msg);
				mFileWriter.append("\r\n");
			}

		} catch (IOException e) {
			log(e);
		}
	}
}
