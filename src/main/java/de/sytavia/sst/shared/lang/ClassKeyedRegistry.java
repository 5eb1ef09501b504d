package de.sytavia.sst.shared.lang;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Register items based on the construction
 *
 * @param <B> Common base type for all types that can be registered.
 * @param <T> Type for registered items.
 */
public class ClassKeyedRegistry<B, T> {

    /**
     * Fallback registry for get and the getAll methods. It may be null.
     */
    private final ClassKeyedRegistry<B, T> defaults;

    /**
     * Return a single registered value for a given type.
     */
    private final Map<Class<? extends B>, T> registry=new HashMap<>();

    /**
     * Clear these cached after changing the whole registry
     */
    private Collection<ClassKeyedRegistry<B, T>> subRegistries;

    /**
     * Combine registered types dynamically and return the {@code T} item registered to the most specific super-class.
     * Will return null also for "get" access to an unregistered type.
     */
    private Map<Class<? extends B>, T> mostSpecific;

    /**
     * Calculate and cache all matching values.
     */
    private Map<Class<? extends B>, Collection<T>> allAtLeastOfType, allAtMostOfType;

    /**
     * Return collections of all registered values that are at least / at most a sub-type of the given type.
     */
    private GetAll getAllAtLeastOfType, getAllAtMostOfType;

    public ClassKeyedRegistry(ClassKeyedRegistry<B, T> defaults) {
        this.defaults=defaults;
        // Registering here lets a change in the defaults clear this registry's caches, since
        // cached lookups here include default entries.
        if(defaults!=null)
            defaults.addSubRegistry(this);
    }

    public ClassKeyedRegistry() {
        this(null);
    }

    private synchronized void addSubRegistry(ClassKeyedRegistry<B, T> r) {
        if(subRegistries==null)
            subRegistries=new ArrayList<>();
        subRegistries.add(r);
    }

    private void clearCache() {
        final Collection<ClassKeyedRegistry<B, T>> subRegistries;
        synchronized(this) {
            subRegistries=this.subRegistries == null ? null : new ArrayList<>(this.subRegistries);
            mostSpecific=null;
            allAtLeastOfType=allAtMostOfType=null;
        }
        // Sub-registries cache results that include this registry's entries, so their caches are
        // dropped too. This lock is not held meanwhile: a sub-registry's lookups lock it first and
        // then the defaults.
        if(subRegistries != null)
            for(ClassKeyedRegistry<?, ?> r : subRegistries)
                r.clearCache();
    }

    /**
     * Register the item for the given type. This overrides any previous registration for the same type
     * unless {@link #canOverwrite} rejects it.
     */
    public void register(Class<? extends B> type, T t) {
        synchronized(this) {
            T prev=registry.get(type);
            // canOverwrite only decides whether the value is replaced. A kept previous value still
            // clears the caches.
            if(prev == null || canOverwrite(type, prev, t))
                registry.put(type, t);
        }
        // always clear the cache after changing the registry; clearCache takes the locks itself, one at a time
        clearCache();
    }

    /**
     * By default it is allowed to overwrite a registration, respectively any registration of the type {@code T} will be overwritten by a second registration of this type.<br/>
     * Override this method e.g. to reject a registration after the corresponding type was registered more than once.
     *
     * @param prev Previously registered item
     * @param current Item for the same type to be registered.
     */
    protected boolean canOverwrite(Class<? extends B> type, T prev, T current) {
        return true;
    }

    /**
     * Synchronized on the registry being searched, which is the defaults when a sub-registry's get
     * calls it.
     */
    private synchronized Map.Entry<Class<? extends B>, T> getLocalMostSpecific(Class<? extends B> type) {
        Map.Entry<Class<? extends B>, T> mostSpecific=null;
        for(Map.Entry<Class<? extends B>, T> e : registry.entrySet()) {
            if(e.getKey().isAssignableFrom(type)) {
                // A candidate is replaced only by a more specific type. With Object and Number
                // registered, Integer resolves to Number. Of two unrelated matching types, the one
                // met first in HashMap iteration stays.
                if(mostSpecific == null || mostSpecific.getKey().isAssignableFrom(e.getKey()))
                    mostSpecific=e;
            }
        }
        return mostSpecific;
    }

    /**
     * Return the {@code T} item registered to the most specific super-class of the given type.
     */
    public synchronized T get(Class<? extends B> type) {
        // first try exact match
        T t;
        // An exact local hit skips the cache. An exact hit in the defaults goes through the search
        // below.
        if((t=registry.get(type)) != null)
            return t;
        // otherwise try most precise super-class
        if(mostSpecific == null)
            mostSpecific=new HashMap<>();
        else if((t=mostSpecific.get(type)) != null)
            return t;
        else if(mostSpecific.containsKey(type))
            /*definite absence of attached instances*/
            return null;

        // find the most specific attached object
        Map.Entry<Class<? extends B>, T> mostSpecific=getLocalMostSpecific(type);

        // check defaults for any preceding specific registration
        if(defaults!=null) {
            // Only the defaults' own entries are searched, not their defaults in turn.
            Map.Entry<Class<? extends B>, T> defaultMostSpecific=defaults.getLocalMostSpecific(type);
            if(mostSpecific == null)
                mostSpecific=defaultMostSpecific;
            else if(defaultMostSpecific != null) {
                // compare and pick the more specific registration
                Class<? extends B> localType=mostSpecific.getKey();
                Class<? extends B> defaultType=defaultMostSpecific.getKey();
                // For unrelated types the local registration wins. The default wins only when
                // strictly more specific.
                if(localType.isAssignableFrom(defaultType) && !defaultType.isAssignableFrom(localType))
                    // default registration is more specific than local registration
                    // => pick default
                    mostSpecific=defaultMostSpecific;
            }
        }

        if(mostSpecific != null)
            t=mostSpecific.getValue();
        // A null result is stored too, so a later lookup of an unmatched type is answered by the
        // containsKey branch without another search.
        this.mostSpecific.put(type, t);
        return t;
    }

    /**
     * Override this method to return some lazy class like {@link LinkedHashSet} which performs duplicate elimination.<br/>
     * <span style="font-style:italic;font-weight:bold">NOTE: It must be safe to call <code>{@link Collection#addAll(Collection)}</code> on the result several times. This implies
     * that the second {@code addAll} with another Collection does not fail after {@code addAll(this)} has been called !</span>
     */
    protected Collection<T> newGetAllCollection() {
        // An ArrayList keeps duplicates. The same item registered locally and in the defaults
        // appears twice.
        return new ArrayList<>();
    }

    private abstract class GetAll {
        abstract Map<Class<? extends B>, Collection<T>> getCache();

        abstract boolean accept(Class<?> registeredType, Class<?> referenceType);

        abstract Collection<T> callDefault(Class<? extends B> type);

        /**
         * The collection is built once per type and cached. Later calls return the same instance
         * until a cache is cleared.
         */
        Collection<T> get(Class<? extends B> type) {
            Map<Class<? extends B>, Collection<T>> cache=getCache();
            Collection<T> l=cache.get(type);
            if(l == null) {
                l=newGetAllCollection();
                // Local entries come before the defaults' entries.
                for(Map.Entry<Class<? extends B>, T> e : registry.entrySet()) {
                    if(accept(e.getKey(), type))
                        l.add(e.getValue());
                }

                // The defaults' getAll methods recurse through their own defaults, unlike get.
                if(defaults!=null)
                    l.addAll(callDefault(type));

                cache.put(type, l);
            }
            return l;
        }
    }

    /**
     * Return all elements registered to <em>at least</em> the given type (interfaces or classes).
     */
    public synchronized Collection<T> getAllAtLeastOfType(Class<? extends B> type) {
        // Created lazily. It reaches the cache only through getCache, so clearCache setting the
        // field to null is enough to invalidate it.
        if(getAllAtLeastOfType == null)
            getAllAtLeastOfType=new GetAll() {

                @Override
                Map<Class<? extends B>, Collection<T>> getCache() {
                    if(allAtLeastOfType == null)
                        allAtLeastOfType=new HashMap<>();
                    return allAtLeastOfType;
                }

                @Override
                boolean accept(Class<?> registeredType, Class<?> referenceType) {
                    // Accepts registered types equal to or below the given type, e.g. Integer for
                    // Number.
                    return referenceType.isAssignableFrom(registeredType);
                }

                @Override
                Collection<T> callDefault(Class<? extends B> type) {
                    return defaults.getAllAtLeastOfType(type);
                }
            };
        return getAllAtLeastOfType.get(type);
    }

    /**
     * Return all elements registered to <em>at most</em> the given type (interfaces or classes).
     */
    public synchronized Collection<T> getAllAtMostOfType(Class<? extends B> type) {
        if(getAllAtMostOfType == null)
            getAllAtMostOfType=new GetAll() {

                @Override
                Map<Class<? extends B>, Collection<T>> getCache() {
                    if(allAtMostOfType == null)
                        allAtMostOfType=new HashMap<>();
                    return allAtMostOfType;
                }

                @Override
                boolean accept(Class<?> registeredType, Class<?> referenceType) {
                    // Accepts registered types equal to or above the given type, e.g. Number and
                    // Object for Integer.
                    return registeredType.isAssignableFrom(referenceType);
                }

                @Override
                Collection<T> callDefault(Class<? extends B> type) {
                    return defaults.getAllAtMostOfType(type);
                }
            };
        return getAllAtMostOfType.get(type);
    }

    /**
     * @deprecated
     * @see #getAllAtLeastOfType(Class)
     */
    @Deprecated
    public synchronized Iterable<T> getAll(Class<? extends B> type) {
        return getAllAtLeastOfType(type);
    }

}
