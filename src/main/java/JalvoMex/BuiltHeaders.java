/*
 * Copies the given map into an insertion-ordered, read-only map when built, so later changes to a
 * Builder's map never reach a built instance.
 */
package JalvoMex;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Headers fixed when built.
 */
final class BuiltHeaders implements Headers {
    private final Map<String, String> headers;

    private BuiltHeaders(Map<String, String> headers) {
        this.headers = Collections.unmodifiableMap(new LinkedHashMap<>(headers));
    }

    @Override
    public Map<String, String> getHeaders() {
        // Callers get the read-only view, so put or remove on it throws
        // UnsupportedOperationException.
        return headers;
    }

    static final class Builder {
        private final Map<String, String> headers = new LinkedHashMap<>();

        Headers build() {
            return new BuiltHeaders(headers);
        }
    }
}
