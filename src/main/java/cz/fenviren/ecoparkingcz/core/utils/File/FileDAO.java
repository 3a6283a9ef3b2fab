/*
 * Saves one object to, or loads one object from, a named file in the app's private storage using
 * Java object serialization. Both methods are synchronized on the class, so reads and writes
 * through it never overlap within one process.
 */
package cz.fenviren.ecoparkingcz.core.utils.File;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileDAO {
    public static synchronized boolean writeObjectToFile(Context context, Object obj, String filename) {

        ObjectOutputStream objectOutputStream = null;
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any existing file of that name rather than appending.
            fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            objectOutputStream = new ObjectOutputStream(fos);
            objectOutputStream.writeObject(obj);
        } catch (IOException e) {
            // Any I/O failure, including an object that isn't Serializable, gives false, and the
            // file may be left partly written.
            return false;
        } finally {
            if (fos != null) {
                try {
                    if (objectOutputStream != null) objectOutputStream.close();
                    fos.close();
                } catch (IOException ex) {
                }
            }
        }
        return true;
    }

    public static synchronized Object readObjectFromFile(Context context, String filename) {
        Object loadingGroup = null;
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(filename);
            ois = new ObjectInputStream(fis);

            loadingGroup = ois.readObject();
        } catch (FileNotFoundException e) {
            // fileDoesNotExist
        } catch (IOException e) {
            // fail to read from file
        } catch (ClassNotFoundException e) {
            // corrupted data
        } finally {
            if (fis != null) {
                try {
                    if (ois != null) ois.close();
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        // Null means a missing file, a read failure, an unknown class, or a stored null; callers
        // can't tell these apart.
        return loadingGroup;
    }
}
