package cz.fenviren.ecoparkingcz.core.utils.api;

/**
 * The enum that defines device resolution and/or size.
 */
public enum LayoutSize {
    /**
     * The device with small screen.
     */
    SMALL("small"),
    /**
     * The device with medium screen.
     */
    MEDIUM("medium"),
    /**
     * The device with large screen.
     */
    LARGE("large"),
    /**
     * The device type is unrecognized.
     */
    NONE("none");

    private String type;

    private LayoutSize(String type) {
        this.type = type;
    }

    /**
     * Recognizes the layout size type from its corresponding string.
     *
     * @param value the string to be recognized
     * @return the layout size that matches the given string, NONE otherwise
     */
    public static LayoutSize recognizeType(String value) {
        if (value == null) {
            return NONE;
        }
        if (value.equals(SMALL.toString())) {
            return SMALL;
        }
        if (value.equals(MEDIUM.toString())) {
            return MEDIUM;
        }
        if (value.equals(LARGE.toString())) {
            return LARGE;
        }
        return NONE;
    }

    @Override
    public String toString() {
        return type;
    }
}
