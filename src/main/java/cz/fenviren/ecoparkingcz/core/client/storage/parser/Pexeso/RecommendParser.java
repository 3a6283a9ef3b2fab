/*
 * Parses a JSON reply into a RecommendEntity with Gson. Parser.parse marks the Response successful
 * only when that entity carries neither errors nor a message.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.RecommendEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Parser;

import java.io.BufferedReader;

public class RecommendParser extends Parser<RecommendEntity> {

    @Override
    protected RecommendEntity getFromJson(final BufferedReader reader) throws IllegalStateException {
        Gson gson = new Gson();
        return gson.fromJson(reader, RecommendEntity.class);
    }

}
