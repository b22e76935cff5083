// Stand-in for the Realm database (the real one needs Android native libraries that a JVM cannot load):
// rows are kept in memory, one list per class; a transaction that throws leaves them as they were.
package io.realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    static final Realm instance = new Realm();

    final Map<Class<?>, List<Object>> rows = new HashMap<>();

    public static Realm getDefaultInstance() { return instance; }

    public interface Transaction {
        void execute(Realm realm);
    }

    public synchronized void executeTransaction(Transaction t) {
        Map<Class<?>, List<Object>> before = new HashMap<>();
        for (Map.Entry<Class<?>, List<Object>> e : rows.entrySet()) before.put(e.getKey(), new ArrayList<>(e.getValue()));
        try {
            t.execute(this);
        } catch (RuntimeException e) {
            rows.clear();
            rows.putAll(before);
            throw e;
        }
    }

    /**
     * Unlike Realm, which throws when writing outside a transaction, this stub inserts and deletes
     * without any transaction check.
     */
    public synchronized void insert(Object row) { rows(row.getClass()).add(row); }

    public synchronized void delete(Class<?> c) { rows(c).clear(); }

    @SuppressWarnings("unchecked")
    public synchronized <E> RealmQuery<E> where(Class<E> c) { return new RealmQuery<>(new ArrayList<>((List<E>) rows(c))); }

    List<Object> rows(Class<?> c) {
        List<Object> l = rows.get(c);
        if (l == null) rows.put(c, l = new ArrayList<>());
        return l;
    }

    public static final class RealmQuery<E> {
        final List<E> found;

        RealmQuery(List<E> found) { this.found = found; }

        public long count() { return found.size(); }

        public List<E> findAll() { return found; }
    }
}
