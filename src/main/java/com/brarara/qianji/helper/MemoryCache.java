/*
 * Process-wide key-value cache backed by one LruCache that holds up to 50 entries. Each entry
 * counts as one toward that limit, and once the cache is full the least recently used entry is
 * evicted. All access goes through the static Companion.
 */
package com.brarara.qianji.helper;

import android.util.LruCache;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MemoryCache {

    public static final CacheCompanion Companion = new CacheCompanion(null);

    public static final class CacheCompanion {

        private CacheCompanion() {
        }

        public final Object get(String key) {
            Intrinsics.checkNotNullParameter(key, "key");
            return MemoryCache.cache.get(key);
        }

        public final void put(String key, Object value) {
            Intrinsics.checkNotNullParameter(key, "key");
            // LruCache rejects null values, so putting null removes the key instead.
            if (value == null) {
                MemoryCache.cache.remove(key);
            } else {
                MemoryCache.cache.put(key, value);
            }
        }

        public final void release() {
            MemoryCache.cache.evictAll();
        }

        /**
         * Returns the value held before removal, or null when the key was absent.
         */
        public final Object remove(String key) {
            Intrinsics.checkNotNullParameter(key, "key");
            Object value = MemoryCache.cache.get(key);
            MemoryCache.cache.remove(key);
            return value;
        }

        public CacheCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private static final LruCache<String, Object> cache = new LruCache<>(50);
}
