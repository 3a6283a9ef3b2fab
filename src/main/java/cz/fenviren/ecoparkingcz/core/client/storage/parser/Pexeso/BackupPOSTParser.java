/*
 * Stores the full reply body, unparsed, as bytes in a BackupGetEntity for Parser.parse to wrap.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.BackupGetEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import java.io.BufferedReader;
import java.io.IOException;

public class BackupPOSTParser extends Parser<BackupGetEntity> {
    @Override
    protected BackupGetEntity getFromJson(final BufferedReader reader) throws IllegalStateException {
        Gson gson = new Gson();
        String temp;
        try {
            StringBuilder builder = new StringBuilder();
            char[] chunk = new char[4096];
            int count;
            // read returns -1 only at end of stream, and each pass appends exactly count chars; a
            // 5000-char body may arrive as 4096 then 904.
            while ((count = reader.read(chunk)) != -1) {
                builder.append(chunk, 0, count);
            }
            temp = builder.toString();
        } catch (IOException e) {
            // A read failure becomes an IllegalStateException, which Parser.parse catches and
            // reports as its general error.
            throw new IllegalStateException(e);
        }
        // Encoded back with the platform default charset, the same one the reader used to decode
        // the stream.
        byte[] buffer = temp.getBytes();
        BackupGetEntity entityList = new BackupGetEntity();
        entityList.setFile(buffer);

        return entityList;
    }

}
