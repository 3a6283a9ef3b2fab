package cz.fenviren.ecoparkingcz.core.backup;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.backup.screen.PexesoScreenConfigDeserializer;
import cz.fenviren.ecoparkingcz.core.backup.screen.PexesoScreenConfigExclusionStrategy;
import cz.fenviren.ecoparkingcz.core.backup.screen.PexesoScreenConfigSerializer;
import cz.fenviren.ecoparkingcz.core.client.NetworkingUtils;
import cz.fenviren.ecoparkingcz.core.client.backup.UploadBackupEntity;
import cz.fenviren.ecoparkingcz.core.client.backup.UploadBackupRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallTask;
import cz.fenviren.ecoparkingcz.core.client.storage.ResponseStatus;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.BackupPOSTRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.database.entity.style.PexesoScreenConfig;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.BackupPreferenceFragment.ExportDestination;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.CenterOfHelpFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes and reads the app's backups. A backup is one JSON file (an ExportFile: tags,
 * preferences and every table) named "backup_<epoch millis>.json". It goes to one of three
 * destinations: INTERNAL (the app's own files), EXTERNAL (the folder chosen in the backup
 * settings, else the app's external files) or CLOUD (uploaded to the backup server; a support
 * export asked for through PrefUtils.isService goes to its support endpoint with the type and
 * description the user entered). Local backups are listed from the export directory; a backup is
 * imported from a local path or from the download link the server lists, and then restored by
 * AppStorage.loadBackup.
 */
public class ExportUtils {

    private static final String FILE_PREFIX = "backup_";
    private static final String FILE_SUFFIX = ".json";
    private static final String DIRECTORY = "backup";

    /**
     * The timestamp in a backup's file name (also in the names the server lists).
     */
    private static final Pattern TIMESTAMP = Pattern.compile("(\\d{10,})");

    //------------------------------------------------------------------------------------------
    // Export
    //------------------------------------------------------------------------------------------

    /**
     * Makes a full backup to the destination and records it as the last backup. Any table that
     * cannot be read, or a failed write, throws and nothing is recorded.
     */
    public static void exportDB(ExportDestination destination) throws IOException, SQLException {
        makeNewBackUp(destination);
        PrefUtils.setLastBackup();
    }

    /**
     * Makes a full backup to the destination without touching the backup schedule. Returns the
     * file written, or null for the cloud, where the backup is handed to the upload.
     */
    public static File makeNewBackUp(ExportDestination destination) throws IOException, SQLException {
        return write(new ExportFile(true), destination);
    }

    /**
     * Full backup to the destination currently chosen in the settings; the support exports use
     * it after switching the destination to the cloud.
     */
    public static void exportDBQuick() throws IOException, SQLException {
        exportDB(PrefUtils.getExportDestination());
    }

    /**
     * Backup to the current destination put together table by table: a table that cannot be read
     * is left out instead of failing the whole backup, so at least the rest is saved.
     */
    public static void exportDBQuickPartly() throws IOException, SQLException {
        write(new ExportFile(false), PrefUtils.getExportDestination());
        PrefUtils.setLastBackup();
    }

    private static File write(ExportFile backup, ExportDestination destination) throws IOException {
        String json = getGson().toJson(backup);
        String fileName = FILE_PREFIX + backup.getTags().getCreated() + FILE_SUFFIX;

        if (destination == ExportDestination.CLOUD) {
            upload(json, fileName);
            return null;
        }
        File dir = getExportDirectory(destination);
        File file = new File(dir, fileName);
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * Sends the backup to the backup server as the file part of a multipart request; the text
     * part describes it. Support exports (PrefUtils.isService) go to the support endpoint with
     * the type and description the user gave, and the support flag is cleared.
     */
    private static void upload(String json, String fileName) {
        Gson gson = new Gson();
        boolean service = PrefUtils.isService();
        String body;
        if (service) {
            UploadBackupEntity entity = new UploadBackupEntity();
            entity.setLicence(PrefUtils.getLicenceKey());
            entity.setFileName(fileName);
            entity.setType(CenterOfHelpFragment.getsType());
            entity.setDescription(CenterOfHelpFragment.getsDescription());
            entity.setUploadText(CenterOfHelpFragment.getsDescription());
            entity.setHwid(PrefUtils.getFakeHwid());
            entity.setParkingVersion(appVersion());
            entity.setAndroidVersion(Build.VERSION.RELEASE);
            ExportFile.Tags tags = new ExportFile.Tags();
            entity.setScreenSize(tags.getScreenSize().x + "x" + tags.getScreenSize().y);
            entity.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
            body = gson.toJson(entity);
            PrefUtils.setService(false);
        } else {
            UploadBackupRequest request = new UploadBackupRequest();
            request.setLicence(PrefUtils.getLicenceKey());
            request.setFileName(fileName);
            request.setUploadText(fileName);
            body = gson.toJson(request);
        }

        final APICallManager manager = new APICallManager();
        manager.executeTask(new BackupPOSTRequest(json, body, service), new APICallListener() {
            @Override
            public void onAPICallRespond(APICallTask task, ResponseStatus status, Response<?> response) {
                App.log("Backup uploaded: " + (status == null ? "" : status.getStatusCode()));
                manager.finishTask(task);
            }

            @Override
            public void onAPICallFail(APICallTask task, ResponseStatus status, Exception e) {
                App.logE(e);
                manager.finishTask(task);
            }
        });
    }

    private static String appVersion() {
        try {
            Context context = App.getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    //------------------------------------------------------------------------------------------
    // Local backups
    //------------------------------------------------------------------------------------------

    /**
     * Directory of the local backups for the destination chosen in the settings (the internal
     * one when the cloud is chosen); created when missing.
     */
    public static File getExportDirectory() {
        return getExportDirectory(PrefUtils.getExportDestination());
    }

    private static File getExportDirectory(ExportDestination destination) {
        Context context = App.getContext();
        File dir = null;
        if (destination == ExportDestination.EXTERNAL) {
            String chosen = PrefUtils.getExternalStorage();
            if (chosen != null && !chosen.isEmpty()) {
                dir = new File(chosen);
            } else {
                dir = context.getExternalFilesDir(DIRECTORY);
            }
        }
        if (dir == null) {
            dir = new File(context.getFilesDir(), DIRECTORY);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The backup files in the export directory, newest first.
     */
    public static File[] getAvailableBackups() {
        File[] files = getExportDirectory().listFiles((dir, name) -> name.startsWith(FILE_PREFIX) && name.endsWith(FILE_SUFFIX));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(timestampOrZero(b.getName()), timestampOrZero(a.getName()));
            }
        });
        return files;
    }

    /**
     * The creation time (epoch milliseconds) written in a backup's file name, e.g.
     * "backup_1596625812000.json" gives 1596625812000. A name without one throws
     * IllegalArgumentException.
     */
    public static long extractTimestamp(String fileName) {
        if (fileName != null) {
            Matcher matcher = TIMESTAMP.matcher(fileName);
            Long last = null;
            while (matcher.find()) {
                last = Long.parseLong(matcher.group(1));
            }
            if (last != null) {
                return last;
            }
        }
        throw new IllegalArgumentException("No timestamp in backup name " + fileName);
    }

    private static long timestampOrZero(String fileName) {
        try {
            return extractTimestamp(fileName);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    //------------------------------------------------------------------------------------------
    // Import
    //------------------------------------------------------------------------------------------

    /**
     * Reads a backup from a local file path or, for an http(s) address, from the server's
     * download link.
     */
    public static ImportFile importDatabaseFile(String path) throws IOException {
        if (path == null) {
            throw new IOException("No backup chosen");
        }
        InputStream in;
        HttpURLConnection connection = null;
        if (path.startsWith("http://") || path.startsWith("https://")) {
            connection = NetworkingUtils.INSTANCE.openConnection(path);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                int code = connection.getResponseCode();
                connection.disconnect();
                throw new IOException("Backup download failed: HTTP " + code);
            }
            in = connection.getInputStream();
        } else {
            in = new FileInputStream(new File(path));
        }
        try {
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            ImportFile importFile = getGson().fromJson(reader, ImportFile.class);
            if (importFile == null) {
                throw new IOException("Empty backup " + path);
            }
            return importFile;
        } catch (JsonParseException e) {
            throw new IOException("Not a backup: " + path, e);
        } finally {
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    //------------------------------------------------------------------------------------------
    // Schedule
    //------------------------------------------------------------------------------------------

    /**
     * True when the user agreed to the monthly cloud backup, the backup interval (days) has
     * passed since the last one and the device is online.
     */
    public static boolean shouldExecuteMonthlyExport() {
        if (!PrefUtils.getAgreeWithMonthlyBackup()) {
            return false;
        }
        long interval = TimeUnit.DAYS.toMillis(PrefUtils.getBackupInterval());
        long since = System.currentTimeMillis() - PrefUtils.getLastMonthlyBackupTime();
        return since >= interval && NetworkingUtils.INSTANCE.isOnline();
    }

    //------------------------------------------------------------------------------------------
    // JSON
    //------------------------------------------------------------------------------------------

    /**
     * Screens go through their own serializer and deserializer, the back references of buttons
     * and actions are left out, and dates are kept as epoch milliseconds so they come back
     * exactly.
     */
    static Gson getGson() {
        return new GsonBuilder()
                .registerTypeAdapter(PexesoScreenConfig.class, new PexesoScreenConfigSerializer())
                .registerTypeAdapter(PexesoScreenConfig.class, new PexesoScreenConfigDeserializer())
                .registerTypeAdapter(Date.class, new DateAdapter())
                .setExclusionStrategies(new PexesoScreenConfigExclusionStrategy())
                .create();
    }

    private static class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getTime());
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            try {
                return new Date(json.getAsLong());
            } catch (NumberFormatException e) {
                throw new JsonParseException("Not a date in milliseconds: " + json, e);
            }
        }
    }
}
