/*
 * Returns a reply body as raw bytes in a BackupGetEntity instead of parsing it. The result is
 * never null, so the verdict of Parser.parse rests on the new entity's errors and message.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.BackupGetEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import java.io.BufferedReader;
import java.io.IOException;

public class BackupGetParser extends Parser<BackupGetEntity> {

    @Override
    protected BackupGetEntity getFromJson(final BufferedReader reader) throws IllegalStateException {
        StringBuilder content = new StringBuilder();
        char[] chunk = new char[4096];
        int count;
        try {
            // Reads in 4096-char chunks until end of stream and appends only the count read, so a
            // short final chunk adds no stale chars.
            while ((count = reader.read(chunk)) != -1) {
                content.append(chunk, 0, count);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String temp = content.toString();
        // Encoded with the platform default charset.
        byte[] buffer = temp.getBytes();
        BackupGetEntity entityList = new BackupGetEntity();
        entityList.setFile(buffer);

        return entityList;
    }

}
