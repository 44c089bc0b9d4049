/*
 * Supplies a map of header names to values. DEFAULT is whatever a BuiltHeaders builder builds when
 * nothing is set on it.
 */
package JalvoMex;

import java.util.Map;

public interface Headers {

    @Deprecated
    public static final Headers EMPTY = new EmptyHeaders();

    public static final Headers DEFAULT = new BuiltHeaders.Builder().build();

    Map<String, String> getHeaders();
}
