/*
 * Runs a list of CollectorHandler objects and gathers their output into a map keyed by each
 * handler's ID. Custom handlers come from Builder and are placed before four built-in ones:
 * device, memory, Build class and package. dump asks each handler whether it handles its own ID,
 * then passes the collected text through CollectorHelper.translate. The text is cached per ID when
 * the handler allows it, so later dumps reuse it. A process-wide instance is available through
 * initWithDefault or setSingletonInstance.
 */
package com.cydetec.common.utils.collector;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * 统一标准收集信息
 * 默认收集设备信息、内存信息、Build类信息、包信息，可通过Builder拓展
 */
public final class Collector {

    public static final String TAG = "Collector";
    public static final String NOT_AVAILABLE = "N/A";

    @SuppressLint("StaticFieldLeak")
    private static volatile Collector singleton;

    /**
     * Double-checked locking on the volatile field creates the instance once. It uses only the
     * default handlers and the application context, so no Activity is retained.
     */
    public static Collector initWithDefault(Context context) {
        Objects.requireNonNull(context, "context == null");
        if (singleton == null) {
            synchronized (Collector.class) {
                if (singleton == null) {
                    singleton = new Builder(context.getApplicationContext()).build();
                }
            }
        }
        return singleton;
    }

    /**
     * This must run before initWithDefault or any earlier set. Once a singleton exists it throws.
     */
    public static void setSingletonInstance(Collector collector) {
        synchronized (Collector.class) {
            if (singleton != null) {
                throw new IllegalStateException("Singleton instance already exists.");
            }
            singleton = collector;
        }
    }

    private final Object asyncDump = new Object();

    private Context mContext;//应用上下文
    /**
     * Keyed by handler ID and holding translated content. Entries are never removed, so a cached
     * ID keeps its text for this instance's lifetime.
     */
    private Map<String, String> mCacheResult;
    private List<CollectorHandler> mCollectorHandlers;

    public static class Builder {

        private Context mContext;//应用上下文
        /**
         * The LinkedHashSet keeps insertion order and drops a handler equal to one already added.
         */
        private Set<CollectorHandler> collectorHandlers;

        public Builder(Context context) {
            Objects.requireNonNull(context, "context == null");
            this.mContext = context;
        }

        public Builder addCollector(CollectorHandler handler) {
            if (handler == null) {
                throw new IllegalArgumentException("CollectorHandler == null.");
            }
            if (collectorHandlers == null) {
                collectorHandlers = new LinkedHashSet<>();
            }
            collectorHandlers.add(handler);
            return this;
        }

        public Collector build() {
            // With no handlers added this yields an empty list, and the constructor still adds the
            // defaults.
            List<CollectorHandler> handlers = new ArrayList<>(collectorHandlers != null ? collectorHandlers.size() : 0);
            if (collectorHandlers != null) {
                for (CollectorHandler collector : collectorHandlers) {
                    handlers.add(collector);
                }
            }
            return new Collector(mContext, handlers);
        }
    }

    private Collector(Context context, List<CollectorHandler> collectorHandlers) {
        this.mContext = context;
        // The extra 4 reserves room for the built-in handlers added below.
        int handlersSize = collectorHandlers != null ? collectorHandlers.size() + 4 : 4;
        List<CollectorHandler> handlers = new ArrayList<>(handlersSize);
        if (collectorHandlers != null) {
            handlers.addAll(collectorHandlers); // 添加外部拓展的CollectorHandler
        }
        // 添加默认初始化的CollectorHandler
        handlers.add(new DeviceCollector(mContext));
        handlers.add(new MemoryCollector(mContext));
        handlers.add(new BuildCollector());
        handlers.add(new PackageCollector(mContext));

        // The handler list cannot change after construction.
        this.mCollectorHandlers = Collections.unmodifiableList(handlers);
        this.mCacheResult = new HashMap<>(handlersSize);
    }

    public interface CollectorHandler {
        /**
         * 收集内容的ID，输出时作为该内容的键
         *
         * @return id
         */
        String ID();

        /**
         * 是否能处理ID指定的收集内容
         *
         * @param id 信息收集ID
         * @return true 是，false 否
         */
        boolean canHandle(String id);

        /**
         * 是否需要缓存收集内容
         *
         * @return true 是，false 否
         */
        boolean shouldCache();

        /**
         * 收集内容
         *
         * @return 收集的内容
         */
        String collect();
    }

    /**
     * 输出所有配置内容的信息，根据ID进行分类
     *
     * @return 包含内容的Map
     */
    public synchronized Map<String, String> dump() {
        // The method is synchronized on this and also locks asyncDump. Concurrent dumps therefore
        // run one at a time, and the cache is never read and written at once.
        synchronized (asyncDump) {
            final Map<String, String> collection = new LinkedHashMap<>(mCollectorHandlers.size());

            for (CollectorHandler collector : mCollectorHandlers) {
                final String id = collector.ID();
                // A handler whose canHandle rejects its own ID is left out of the output entirely.
                if (collector.canHandle(id)) {
                    // When two handlers share an ID, the later one overwrites the earlier entry.
                    // The exception is when the first was cached: the later one then receives the
                    // cached text.
                    if (mCacheResult.containsKey(id)) {
                        collection.put(id, mCacheResult.get(id));
                    } else {
                        String content = CollectorHelper.translate(id, collector.collect());
                        if (collector.shouldCache() && !mCacheResult.containsKey(id)) {
                            // 缓存
                            mCacheResult.put(id, content);
                        }
                        collection.put(id, content);
                    }
                }
            }
            // The returned map is unmodifiable and iterates in handler order.
            return Collections.unmodifiableMap(collection);
        }
    }
}
