// Stand-in for the Realm database (the real one needs Android native libraries that a JVM cannot load):
// rows are kept in memory, one list per class.
package io.realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    static final Realm instance = new Realm();

    final Map<Class<?>, List<Object>> rows = new HashMap<>();

    public static Realm getDefaultInstance() { return instance; }

    public synchronized void insert(Object row) { rows(row.getClass()).add(row); }

    public synchronized Query where(Class<?> c) { return new Query(rows(c).size()); }

    List<Object> rows(Class<?> c) {
        List<Object> l = rows.get(c);
        if (l == null) rows.put(c, l = new ArrayList<>());
        return l;
    }

    public static final class Query {
        final long count;

        Query(long count) { this.count = count; }

        public long count() { return count; }
    }
}
