package com.brarara.qianji.helper;

import android.util.LruCache;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Process-wide key-value cache limited to 50 entries, with the least recently used entries evicted
 * first.
 */
public final class MemoryCache {

    public static final CacheCompanion Companion = new CacheCompanion(null);

    public static final class CacheCompanion {

        private CacheCompanion() {
        }

        public final Object get(String str) {
            Intrinsics.checkNotNullParameter(str, "key");
            // Returns null both for a missing key and for an evicted one.
            return MemoryCache.cache.get(str);
        }

        public final void put(String str, Object obj) {
            Intrinsics.checkNotNullParameter(str, "key");
            // Putting null removes the key, so a stored value is never null.
            if (obj == null) {
                MemoryCache.cache.remove(str);
            } else {
                MemoryCache.cache.put(str, obj);
            }
        }

        public final void release() {
            MemoryCache.cache.evictAll();
        }

        public final Object remove(String str) {
            Intrinsics.checkNotNullParameter(str, "key");
            // Reads before removing, so the caller gets the value that was just dropped, or null
            // if there was none.
            Object obj = MemoryCache.cache.get(str);
            MemoryCache.cache.remove(str);
            return obj;
        }

        public CacheCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * LruCache with default sizing counts entries, so the limit is 50 items whatever their size.
     */
    private static final LruCache<String, Object> cache = new LruCache<>(50);
}
