package com.quabevel.enums;

/**
 * Map appearance, stored under the "google_map_type" setting. The plain types carry the native
 * GoogleMap codes (1 normal, 2 satellite, 3 terrain), which are passed straight to
 * GoogleMap.setMapType. The styles are drawn as JSON styles over the normal map; their codes are
 * above 10, which is how a stored value is told apart as a style when it is read back.
 */
public enum MapType {
    /**
     * These codes are stored in settings. Changing one makes a saved value read back as another
     * type, or as STYLE_NORMAL.
     */
    STYLE_NORMAL(1),
    SATELLITE(2),
    TERRAIN(3),
    /**
     * The styles start above 10 so that they never collide with the native GoogleMap codes.
     */
    STYLE_RETRO(11),
    STYLE_GRAYSCALE(12),
    STYLE_DARK(13),
    STYLE_NIGHT(14),
    STYLE_AUBERGINE(15);

    private int value;

    MapType(int value) {
        this.value = value;
    }

    /**
     * Unrecognised codes fall back to STYLE_NORMAL, the same default the map screens use when
     * nothing is stored.
     */
    public static MapType fromInteger(int value) {
        switch (value) {
            case 1:
                return STYLE_NORMAL;
            case 2:
                return SATELLITE;
            case 3:
                return TERRAIN;
            case 11:
                return STYLE_RETRO;
            case 12:
                return STYLE_GRAYSCALE;
            case 13:
                return STYLE_DARK;
            case 14:
                return STYLE_NIGHT;
            case 15:
                return STYLE_AUBERGINE;
        }
        return STYLE_NORMAL;
    }

    public int getValue() {
        return value;
    }
}
