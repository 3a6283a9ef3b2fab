/*
 * Maps a JSON reply onto a PostConnectionEntity through Gson. Parser.parse wraps it in a Response
 * whose error flag is false only when the entity has neither errors nor a message.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.parser.JAC;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.PostConnectionEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import java.io.BufferedReader;

public class PostConnectionParser extends Parser<PostConnectionEntity> {
    @Override
    protected PostConnectionEntity getFromJson(final BufferedReader reader) throws IllegalStateException {
        Gson gson = new Gson();
        return gson.fromJson(reader, PostConnectionEntity.class);
    }

}
