package dalritia.photovideo.editor;

/**
 * Int preference keys; each constant's name is the stored key, so renaming one orphans its saved
 * value.
 */
public enum SharedInt {ADS(1),Counter(1);
    private int mDefaultValue;
    SharedInt(int defaultValue) {
        mDefaultValue = defaultValue;
    }

    public int getDefaultValue() {
        return mDefaultValue;
    }

    public String getName() {
        return name();
    }
}
