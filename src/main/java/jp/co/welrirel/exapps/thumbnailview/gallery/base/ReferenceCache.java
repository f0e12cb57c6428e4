package jp.co.welrirel.exapps.thumbnailview.gallery.base;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps recently used values in a size-bounded strong map and every put value in a map of weak
 * references. A value evicted from the strong side is still returned while other code holds it. A
 * ReferenceQueue reports weak references cleared by garbage collection, and purgeQueue drops their
 * keys before each get and put.
 */
public class ReferenceCache<K, V> {

    private static class WeakEntry<K, V> extends WeakReference<V> {
        K key;

        public WeakEntry(K key, V value, ReferenceQueue<V> queue) {
            super(value, queue);
            this.key = key;
        }
    }

    private final HashMap<K, WeakEntry<K, V>> weakMap =
        new HashMap<K, WeakEntry<K, V>>();
    private final HashMap<K, V> strongCache;
    private ReferenceQueue<V> queue = new ReferenceQueue<V>();

    @SuppressWarnings("serial")
    public ReferenceCache(final int maxSize) {
        // Access order is true, so get refreshes an entry. With maxSize 512, the put that makes
        // 513 entries drops the least recently used one.
        strongCache = new LinkedHashMap<K, V>(16, 0.75f, true) {

            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxSize;
            }
        };
    }

    private void purgeQueue() {
        WeakEntry<K, V> entry = null;

        while ((entry = (WeakEntry<K, V>) queue.poll()) != null) {
            weakMap.remove(entry.key);
        }
    }

    public synchronized void clear() {
        strongCache.clear();
        weakMap.clear();
        // A fresh queue keeps references from the cleared map from later removing keys put
        // afterwards.
        queue = new ReferenceQueue<V>();
    }

    public synchronized V get(K key) {
        purgeQueue();
        V value = strongCache.get(key);
        if (value != null) {
            return value;
        }

        WeakEntry<K, V> entry = weakMap.get(key);

        return entry == null ? null : entry.get();
    }

    public synchronized V put(K key, V value) {
        purgeQueue();
        strongCache.put(key, value);
        WeakEntry<K, V> entry = weakMap.put(
            key, new WeakEntry<K, V>(key, value, queue));
        return entry == null ? null : entry.get();
    }

}
