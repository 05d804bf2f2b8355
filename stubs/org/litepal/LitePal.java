// Stand-in for LitePal (not served by any registry): the static entry points of a small SQLite ORM.
// The storage itself lives in LitePalSupport, the base class of the models.
package org.litepal;

import android.content.Context;

import org.litepal.crud.LitePalSupport;

import java.util.List;

public final class LitePal {

    private LitePal() {
    }

    /** Remembers the application context; the database "app.db" is (re)opened on next use. */
    public static void initialize(Context context) {
        // This stub always names the database "app.db"; LitePal takes the name from
        // assets/litepal.xml.
        Store.open(context);
    }

    public static <T> List<T> findAll(Class<T> cls) {
        return Store.select(cls, null, 0);
    }

    public static int count(Class<?> cls) {
        return Store.count(cls);
    }

    /** conditions[0] is a WHERE clause with ? placeholders, the rest are its values. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    /** Deletes the rows matching the conditions, or all rows without conditions; returns the count. */
    public static int deleteAll(Class<?> cls, String... conditions) {
        return Store.remove(cls, conditions);
    }

    static <T> List<T> select(Class<T> cls, String[] conditions, int limit) {
        return Store.select(cls, conditions, limit);
    }

    /** Reaches the storage helpers that LitePalSupport keeps protected. */
    private static final class Store extends LitePalSupport {

        static void open(Context context) {
            openDatabase(context);
        }

        static <T> List<T> select(Class<T> cls, String[] conditions, int limit) {
            return findRows(cls, conditions, limit);
        }

        static int count(Class<?> cls) {
            return countRows(cls);
        }

        static int remove(Class<?> cls, String[] conditions) {
            return deleteRows(cls, conditions);
        }
    }
}
