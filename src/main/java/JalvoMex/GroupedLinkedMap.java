/*
 * Keeps several values for each key, in a circular doubly linked list of keys ordered by recent
 * use, so the least recently used values can be given up first. put adds a value to its key's
 * entry, and a new entry is linked at the back. get moves the key's entry to the front and pops
 * its newest value. removeLast walks from the back and returns the first value it finds. The map
 * and the list hold the same entry objects, so an entry must be added to or removed from both
 * together.
 */
package JalvoMex;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class GroupedLinkedMap<K extends Poolable, V> {
    // Sentinel of the circular list; entries next to it were used most recently.
    private final LinkedEntry<K, V> head = new LinkedEntry<>();
    /**
     * Holds one entry per key. Both get and put call offer on the key they were passed whenever an
     * equal key is already stored here.
     */
    private final Map<K, LinkedEntry<K, V>> keyToEntry = new HashMap<>();

    /**
     * Links the entry just before head, which is where removeLast starts, so keys first added by
     * put are the first candidates for removal.
     */
    private void addToBack(LinkedEntry<K, V> entry) {
        unlink(entry);
        entry.prev = this.head.prev;
        entry.next = this.head;
        link(entry);
    }

    /**
     * Only the neighbours are rewired and the entry keeps its own pointers. On a new entry that
     * still points at itself, this changes nothing.
     */
    private static <K, V> void unlink(LinkedEntry<K, V> entry) {
        entry.next.prev = entry.prev;
        entry.prev.next = entry.next;
    }

    private static <K, V> void link(LinkedEntry<K, V> entry) {
        entry.prev.next = entry;
        entry.next.prev = entry;
    }

    public void put(K key, V value) {
        LinkedEntry<K, V> entry = this.keyToEntry.get(key);
        if (entry == null) {
            entry = new LinkedEntry<>(key);
            addToBack(entry);
            this.keyToEntry.put(key, entry);
        } else {
            key.offer();
        }
        entry.add(value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("GroupedLinkedMap( ");
        boolean hadAtLeastOneItem = false;
        LinkedEntry<K, V> current = this.head.next;
        while (!current.equals(this.head)) {
            hadAtLeastOneItem = true;
            sb.append('{').append(current.key).append(':').append(current.size()).append("}, ");
            current = current.next;
        }
        if (hadAtLeastOneItem) {
            sb.delete(sb.length() - 2, sb.length());
        }
        return sb.append(" )").toString();
    }

    @Nullable
    public V get(K key) {
        LinkedEntry<K, V> entry = this.keyToEntry.get(key);
        if (entry == null) {
            // A key that was never put still gets a linked entry with no values, so this call
            // returns null. removeLast drops such entries later.
            entry = new LinkedEntry<>(key);
            this.keyToEntry.put(key, entry);
        } else {
            key.offer();
        }
        addToFront(entry);
        return entry.pop();
    }

    @Nullable
    public V removeLast() {
        LinkedEntry<K, V> last = this.head.prev;
        while (!last.equals(this.head)) {
            V removed = last.pop();
            if (removed != null) {
                return removed;
            }
            // An entry with no values left is taken out of both the list and the map before the
            // walk steps to the previous entry.
            unlink(last);
            this.keyToEntry.remove(last.key);
            last.key.offer();
            last = last.prev;
        }
        return null;
    }

    private void addToFront(LinkedEntry<K, V> entry) {
        unlink(entry);
        entry.prev = this.head;
        entry.next = this.head.next;
        link(entry);
    }

    private static class LinkedEntry<K, V> {
        private List<V> values;
        final K key;
        LinkedEntry<K, V> next;
        LinkedEntry<K, V> prev;

        LinkedEntry() {
            this(null);
        }

        /**
         * Takes from the end of the list, so values come back newest first.
         */
        @Nullable
        public V pop() {
            int valueSize = size();
            if (valueSize > 0) {
                return this.values.remove(valueSize - 1);
            }
            return null;
        }

        public int size() {
            return this.values != null ? this.values.size() : 0;
        }

        LinkedEntry(K key) {
            this.next = this;
            this.prev = this;
            this.key = key;
        }

        public void add(V value) {
            if (this.values == null) {
                this.values = new ArrayList<>();
            }
            this.values.add(value);
        }
    }
}
