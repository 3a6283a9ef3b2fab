package cz.fenviren.ecoparkingcz.core.utils.EETUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simpleframework.xml.transform.Transform;

/**
 * Simple XML transform that writes and reads Date values with the given date format, as the EET
 * schema wants them: "2016-08-05T00:30:12+02:00". The time-zone offset always carries a colon,
 * also where the platform's SimpleDateFormat writes "+0200" for the zone pattern.
 */
public class DateFormatTransformer implements Transform<Date> {

    /**
     * "+0200" or "-0530" at the end of the text.
     */
    private static final Pattern OFFSET_WITHOUT_COLON = Pattern.compile("([+-]\\d{2})(\\d{2})$");

    /**
     * "+02:00" or "-05:30" at the end of the text.
     */
    private static final Pattern OFFSET_WITH_COLON = Pattern.compile("([+-]\\d{2}):(\\d{2})$");

    private final DateFormat dateFormat;

    public DateFormatTransformer(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    /**
     * Accepts the offset with or without the colon.
     */
    @Override
    public Date read(String value) throws Exception {
        String text = value.trim();
        String withoutColon = OFFSET_WITH_COLON.matcher(text).replaceFirst("$1$2");
        // DateFormat is not thread-safe, and one instance serves every call.
        synchronized (dateFormat) {
            try {
                return dateFormat.parse(withoutColon);
            } catch (java.text.ParseException e) {
                return dateFormat.parse(text);
            }
        }
    }

    @Override
    public String write(Date value) throws Exception {
        String text;
        synchronized (dateFormat) {
            text = dateFormat.format(value);
        }
        Matcher matcher = OFFSET_WITHOUT_COLON.matcher(text);
        if (matcher.find()) {
            text = matcher.replaceFirst("$1:$2");
        }
        return text;
    }
}
