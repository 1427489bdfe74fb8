package app.collections;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Set;

/**
 * The shared empty map; AbstractMap refuses every change.
 */
public final class EmptyReadOnlyMap extends AbstractMap<Object, Object> {
    public static final EmptyReadOnlyMap INSTANCE = new EmptyReadOnlyMap();

    @Override
    public Set<Entry<Object, Object>> entrySet() {
        return Collections.emptySet();
    }
}
