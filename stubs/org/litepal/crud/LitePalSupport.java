// Stand-in for LitePal's LitePalSupport (not served by any registry): the base class of the models.
// Each model class is stored in its own SQLite table, named by the class's simple name, with one
// column per storable field and "id" as the primary key. The open database is kept here too.
package org.litepal.crud;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps every model table in one SQLite database and creates each class's table on the first use
 * of that class, adding a column for any field the table lacks; the public LitePal instead reads
 * the database name, version and mapped classes from its litepal.xml configuration and builds or
 * upgrades the tables from that mapping.
 */
public class LitePalSupport {

    /**
     * The name is fixed in this stub, whereas the public LitePal takes it from the dbname entry of
     * litepal.xml.
     */
    private static final String DATABASE_NAME = "app.db";
    private static final String ID = "id";
    // A string literal, a quoted identifier or a bare word of a WHERE clause.
    private static final Pattern TOKEN = Pattern.compile("'(?:[^']|'')*'|\"(?:[^\"]|\"\")*\"|\\w+");
    private static final Object LOCK = new Object();
    private static final Set<String> createdTables = new HashSet<>();
    private static Context appContext;
    private static SQLiteDatabase database;
    // Set once this model was loaded or saved here: an id that came from elsewhere (JSON from another
    // device) does not make it a stored row, so saving it inserts.
    private boolean saved;

    /** Inserts this model unless it was loaded or saved (then sets the id), else updates the row with its id. */
    public boolean save() {
        Class<?> cls = getClass();
        SQLiteDatabase db = open(cls);
        long id = saved ? readId(this) : 0;
        List<String> names = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        names.add(quote(ID));
        values.add(id == 0 ? null : id);
        for (Field field : fields(cls)) {
            if (!field.getName().equals(ID)) {
                names.add(quote(field.getName()));
                values.add(toSql(get(field, this)));
            }
        }
        try {
            if (id != 0) {
                List<Object> args = new ArrayList<>(values);
                args.add(id);
                String sql = "UPDATE " + quote(cls.getSimpleName()) + " SET " + String.join(" = ?, ", names)
                        + " = ? WHERE " + quote(ID) + " = ?";
                if (execute(db, sql, args, false) > 0) {
                    return true;
                }
            }
            String sql = "INSERT INTO " + quote(cls.getSimpleName()) + " (" + String.join(", ", names)
                    + ") VALUES (" + String.join(", ", Collections.nCopies(names.size(), "?")) + ")";
            long rowId = execute(db, sql, values, true);
            if (rowId == -1) {
                return false;
            }
            writeId(this, rowId);
            saved = true;
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /** Deletes the row of this model and resets its id to 0. */
    public int delete() {
        Class<?> cls = getClass();
        List<Object> args = new ArrayList<>();
        args.add(readId(this));
        int count = (int) execute(open(cls), "DELETE FROM " + quote(cls.getSimpleName()) + " WHERE "
                + quote(ID) + " = ?", args, false);
        writeId(this, 0);
        return count;
    }

    /** Writes the non-default fields of this model (never the id) into every row matching the conditions. */
    public int updateAll(String... conditions) {
        Class<?> cls = getClass();
        List<String> sets = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        for (Field field : fields(cls)) {
            Object value = get(field, this);
            boolean isDefault = value == null || Boolean.FALSE.equals(value)
                    || (value instanceof Number && ((Number) value).doubleValue() == 0);
            if (!field.getName().equals(ID) && !isDefault) {
                sets.add(quote(field.getName()) + " = ?");
                args.add(toSql(value));
            }
        }
        if (sets.isEmpty()) {
            return 0;
        }
        String sql = "UPDATE " + quote(cls.getSimpleName()) + " SET " + String.join(", ", sets)
                + where(cls, conditions, args);
        return (int) execute(open(cls), sql, args, false);
    }

    /** Remembers the application context and drops the open database and the known tables. */
    protected static void openDatabase(Context context) {
        synchronized (LOCK) {
            if (database != null) {
                database.close();
            }
            database = null;
            createdTables.clear();
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
        }
    }

    /** Rows matching the conditions (all when none), in id order; limit 0 means no limit. */
    protected static <T> List<T> findRows(Class<T> cls, String[] conditions, int limit) {
        SQLiteDatabase db = open(cls);
        List<Object> args = new ArrayList<>();
        String sql = "SELECT * FROM " + quote(cls.getSimpleName()) + where(cls, conditions, args)
                + " ORDER BY " + quote(ID) + (limit > 0 ? " LIMIT " + limit : "");
        String[] selectionArgs = new String[args.size()];
        for (int i = 0; i < selectionArgs.length; i++) {
            selectionArgs[i] = String.valueOf(args.get(i));
        }
        List<Field> fields = fields(cls);
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, selectionArgs)) {
            while (cursor.moveToNext()) {
                T row = newInstance(cls);
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    Object value = index < 0 ? null : read(cursor, index, field.getType());
                    if (value != null || !field.getType().isPrimitive()) {
                        set(field, row, value);
                    }
                }
                ((LitePalSupport) row).saved = true;
                rows.add(row);
            }
        }
        return rows;
    }

    protected static int countRows(Class<?> cls) {
        return (int) DatabaseUtils.longForQuery(open(cls), "SELECT COUNT(*) FROM " + quote(cls.getSimpleName()), null);
    }

    /** Deletes the rows matching the conditions (all when none) and returns their count. */
    protected static int deleteRows(Class<?> cls, String[] conditions) {
        List<Object> args = new ArrayList<>();
        String sql = "DELETE FROM " + quote(cls.getSimpleName()) + where(cls, conditions, args);
        return (int) execute(open(cls), sql, args, false);
    }

    /** The open database, with the table of the class created (and missing columns added) on first use. */
    private static SQLiteDatabase open(Class<?> cls) {
        synchronized (LOCK) {
            if (appContext == null) {
                throw new IllegalStateException("LitePal.initialize(Context) has not been called");
            }
            if (database == null) {
                database = appContext.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            }
            String table = cls.getSimpleName();
            if (!createdTables.contains(table)) {
                List<Field> fields = fields(cls);
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table))
                        .append(" (").append(quote(ID)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
                for (Field field : fields) {
                    if (!field.getName().equals(ID)) {
                        sql.append(", ").append(quote(field.getName())).append(' ').append(columnType(field.getType()));
                    }
                }
                database.execSQL(sql.append(')').toString());
                Set<String> existing = new HashSet<>();
                try (Cursor cursor = database.rawQuery("PRAGMA table_info(" + quote(table) + ")", null)) {
                    while (cursor.moveToNext()) {
                        existing.add(cursor.getString(1).toLowerCase(Locale.ROOT));
                    }
                }
                for (Field field : fields) {
                    if (!existing.contains(field.getName().toLowerCase(Locale.ROOT))) {
                        database.execSQL("ALTER TABLE " + quote(table) + " ADD COLUMN " + quote(field.getName())
                                + ' ' + columnType(field.getType()));
                    }
                }
                createdTables.add(table);
            }
            return database;
        }
    }

    /** The storable fields of the class and its superclasses below LitePalSupport. */
    private static List<Field> fields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (Class<?> c = cls; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
                        && columnType(field.getType()) != null && names.add(field.getName().toLowerCase(Locale.ROOT))) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static String columnType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class || type == Date.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return null;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (cursor.isNull(index)) {
            return null;
        }
        if (type == String.class) {
            return cursor.getString(index);
        }
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        return new Date(cursor.getLong(index));
    }

    /** A field value as bound in SQL: Long, Double, String or null. */
    private static Object toSql(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value;
    }

    /** " WHERE <clause>" with the class's column names quoted, adding the values to args; "" without conditions. */
    private static String where(Class<?> cls, String[] conditions, List<Object> args) {
        if (conditions == null || conditions.length == 0 || conditions[0] == null || conditions[0].trim().isEmpty()) {
            return "";
        }
        Set<String> columns = new HashSet<>();
        columns.add(ID);
        for (Field field : fields(cls)) {
            columns.add(field.getName().toLowerCase(Locale.ROOT));
        }
        Matcher matcher = TOKEN.matcher(conditions[0]);
        StringBuffer clause = new StringBuffer();
        while (matcher.find()) {
            String token = matcher.group();
            String replacement = columns.contains(token.toLowerCase(Locale.ROOT)) ? quote(token) : token;
            matcher.appendReplacement(clause, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(clause);
        for (int i = 1; i < conditions.length; i++) {
            args.add(conditions[i]);
        }
        return " WHERE " + clause;
    }

    /** Runs an INSERT (returning the new row id) or an UPDATE/DELETE (returning the changed row count). */
    private static long execute(SQLiteDatabase db, String sql, List<Object> args, boolean insert) {
        try (SQLiteStatement statement = db.compileStatement(sql)) {
            for (int i = 0; i < args.size(); i++) {
                Object value = args.get(i);
                if (value == null) {
                    statement.bindNull(i + 1);
                } else if (value instanceof Long) {
                    statement.bindLong(i + 1, (Long) value);
                } else if (value instanceof Double) {
                    statement.bindDouble(i + 1, (Double) value);
                } else {
                    statement.bindString(i + 1, value.toString());
                }
            }
            return insert ? statement.executeInsert() : statement.executeUpdateDelete();
        }
    }

    private static String quote(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }

    /**
     * A model with no field named id makes save, delete and readId throw here; the public LitePal
     * keeps the row id in its own baseObjId field, so a model there needs no id field.
     */
    private static Field idField(Class<?> cls) {
        for (Field field : fields(cls)) {
            if (field.getName().equals(ID)) {
                return field;
            }
        }
        throw new IllegalStateException(cls.getName() + " has no field named id");
    }

    private static long readId(Object model) {
        Object id = get(idField(model.getClass()), model);
        return id == null ? 0 : ((Number) id).longValue();
    }

    private static void writeId(Object model, long id) {
        set(idField(model.getClass()), model, id);
    }

    private static <T> T newInstance(Class<T> cls) {
        try {
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + cls.getName(), e);
        }
    }

    private static Object get(Field field, Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object target, Object value) {
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
