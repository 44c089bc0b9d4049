package dalritia.photovideo.editor;

/**
 * String preference keys for SharedPrefs; the constant's name is the stored key, and its default
 * is returned when nothing is saved.
 */
public enum SharedString  {
    JSONSPLASH(""),
    JSONSEXIT("");
    private String mDefaultValue;
    SharedString(String defaultValue) {
        mDefaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return mDefaultValue;
    }

    public String getName() {
        return name();
    }
}
