/*
 * Wraps java.util.ServiceLoader with an optional cache. The cache key is the class name of the
 * service's class loader joined with the service interface name. With isSingleton true, the first
 * load stores every discovered implementation and later calls return those same instances. With
 * false, every call creates fresh implementations and leaves the cache untouched. Both methods are
 * static synchronized, so they share one lock on the class and never run at the same time.
 */
package com.ke.serviceloader;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ServiceLoader;

public final class KeServiceLoader {

    //static 与synchronized的区别。
    // static 关键字，指的是保证变量，在类之中的唯一性，类中所有对象，共用的都是同一份数据
    // 此处，只给变量cache，加了static，所以是，cache只有1份。 而 synchronized，是说给loadServices加了锁

    //按 类加载器+接口名 缓存已加载的服务实现
    public static HashMap<String, ArrayList> cache;

    static {
        AppMethodBeat.i(38597);
        cache = new HashMap<>();
        AppMethodBeat.o(38597);
    }

    public KeServiceLoader() {
    }

    public static synchronized <S> S loadService(Class<S> service, String implClzName, boolean isSingleton) {
        AppMethodBeat.i(38474);
        if (isSingleton) {
            // A cache hit returns only an instance whose runtime class name exactly equals
            // implClzName. Otherwise the method falls through to a fresh ServiceLoader pass.
            ArrayList<S> services = cache.get(service.getClassLoader().getClass().getName() + service.getName());
            if (services != null && services.size() > 0) {
                Iterator cachedIterator = services.iterator();

                while (cachedIterator.hasNext()) {
                    S impl = (S) cachedIterator.next();
                    if (impl.getClass().getName().equals(implClzName)) {
                        AppMethodBeat.o(38474);
                        return impl;
                    }
                }
            }
        }

        S result = null;
        ArrayList<S> tmpSingletonList = null;

        //此处，使用的就是jdk上的serviceLoader
        Iterator serviceIterator = ServiceLoader.load(service).iterator();

        while (serviceIterator.hasNext()) {

            S impl = (S) serviceIterator.next();
            // The cache entry is created on the first implementation found. A service with no
            // implementations therefore never gets an entry and is scanned again on each call.
            if (isSingleton && tmpSingletonList == null) {

                tmpSingletonList = new ArrayList();
                // Stores the new list, which the loop fills in, only when there is no earlier
                // non-empty entry for this key, so cached instances stay the same.
                ArrayList cachedList = cache.get(service.getClassLoader().getClass().getName() + service.getName());
                if (cachedList == null || cachedList.isEmpty()) {
                    cache.put(service.getClassLoader().getClass().getName() + service.getName(), tmpSingletonList);
                }
            }

            if (isSingleton) {
                tmpSingletonList.add(impl);
            }

            // Scanning continues after a match, so if two implementations share the name the last
            // one wins. The result is null when none matches.
            if (impl.getClass().getName().equals(implClzName)) {
                result = impl;
            }
        }

        AppMethodBeat.o(38474);
        return result;
    }


    public static synchronized <S> ArrayList<S> loadServices(Class<S> service, boolean isSingleton) {
        AppMethodBeat.i(38556);
        if (isSingleton) {
            // Returns the cached list itself, not a copy, so a caller that changes it also changes
            // what later singleton calls receive.
            ArrayList<S> services = cache.get(service.getClassLoader().getClass().getName() + service.getName());
            if (services != null && services.size() > 0) {
                AppMethodBeat.o(38556);
                return services;
            }
        }

        // Stays null when no implementation is registered, so callers get null rather than an
        // empty list.
        ArrayList<S> list = null;
        Iterator<S> clsNames = ServiceLoader.load(service).iterator();

        while (clsNames.hasNext()) {
            if (list == null) {
                list = new ArrayList();
                if (isSingleton) {
                    // The list is stored before it is filled, but the shared lock keeps other
                    // callers of these methods from seeing it half-filled.
                    cache.put(service.getClassLoader().getClass().getName() + service.getName(), list);
                }
            }

            S tmp = clsNames.next();
            list.add(tmp);
        }
        AppMethodBeat.o(38556);
        return list;
    }


}
