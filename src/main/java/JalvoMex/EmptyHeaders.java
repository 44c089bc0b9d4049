/*
 * Headers whose getHeaders always returns the shared, read-only empty map.
 */
package JalvoMex;

import java.util.Collections;
import java.util.Map;

/**
 * Headers with no entries.
 */
class EmptyHeaders implements Headers {
    @Override
    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }
}
