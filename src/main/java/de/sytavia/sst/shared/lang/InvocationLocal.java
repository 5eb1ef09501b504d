package de.sytavia.sst.shared.lang;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Store something that should be accessible during the invocation of a function though there are nested function calls
 * which are accessed in the invocation tree of the current function.
 */
public class InvocationLocal<T> {

    private final Map<Long, T> store=new ConcurrentHashMap<>();

    public <R, E extends Exception> R run(Function1<T, R, E> operation, Supplier1<T, E> factory) throws E {
        // Values are keyed by thread, so work started on other threads does not see them.
        long threadId=Thread.currentThread().getId();
        boolean topLevel=false;
        try {
            T t=store.get(threadId);
            if(t == null) {
                t=factory.get();
                // Only the call that created the value removes it, even when the operation throws.
                // Nested calls reuse it. A null from the factory fails in ConcurrentHashMap.put.
                topLevel=true;
                store.put(threadId, t);
            }
            return operation.apply(t);
        } finally {
            if(topLevel)
                store.remove(threadId);
        }
    }

    public <E extends Exception> void runV(Consumer1<T, E> operation, Supplier1<T, E> factory) throws E {
        run(t -> {
            operation.accept(t);
            return null;
        }, factory);
    }

    /**
     * Returns null outside a run on the current thread.
     */
    public T get() {
        return store.get(Thread.currentThread().getId());
    }

}
