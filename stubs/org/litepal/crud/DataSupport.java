/*
 * Replacement for LitePal's DataSupport (LitePal is served by no registry): a model class that
 * extends it is kept in an SQLite table of the same name in litepal.db, one column per field of a
 * plain type (String, boolean, int, long), with the field "id" as the row id. Conditions are an SQL
 * where clause followed by its arguments, as LitePal takes them.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePalApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Maps model objects to SQLite rows by reflection, creating one table per model class on first
 * use; saveAll inserts rows in one transaction and writes each row id back into a long "id" field,
 * and query rebuilds objects from rows in id order.
 */
public class DataSupport {
    private static final String ID = "id";
    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> tables = new HashSet<>();

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, new String[0]);
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public static synchronized <T extends DataSupport> void saveAll(Collection<T> models) {
        SQLiteDatabase db = database();
        db.beginTransaction();
        try {
            for (T model : models) {
                String table = table(model.getClass());
                ContentValues values = new ContentValues();
                for (Field field : columns(model.getClass())) {
                    putValue(values, field.getName(), field.get(model));
                }
                long rowId = db.insertOrThrow(table, null, values);
                Field id = idField(model.getClass());
                if (id != null) {
                    id.set(model, rowId);
                }
            }
            db.setTransactionSuccessful();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            db.endTransaction();
        }
    }

    public static synchronized int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return database().update(table(modelClass), values, selection(conditions), arguments(conditions));
    }

    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        return database().delete(table(modelClass), selection(conditions), arguments(conditions));
    }

    static synchronized <T> List<T> query(Class<T> modelClass, String[] conditions) {
        List<T> result = new ArrayList<>();
        try (Cursor cursor = database().query(table(modelClass), null, selection(conditions), arguments(conditions),
                null, null, ID)) {
            List<Field> fields = columns(modelClass);
            Field id = idField(modelClass);
            while (cursor.moveToNext()) {
                T model = modelClass.newInstance();
                for (Field field : fields) {
                    setValue(model, field, cursor, cursor.getColumnIndexOrThrow(field.getName()));
                }
                if (id != null) {
                    id.set(model, cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
                }
                result.add(model);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    private static SQLiteDatabase database() {
        if (helper == null) {
            // This stub always opens "litepal.db" at version 1 and its onUpgrade does nothing, so
            // a field added later gets no column in an existing table; LitePal takes the name and
            // version from litepal.xml and upgrades tables.
            helper = new SQLiteOpenHelper(LitePalApplication.getContext(), "litepal.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /** The model's table, created on first use. */
    private static String table(Class<?> modelClass) {
        String name = modelClass.getSimpleName();
        if (!tables.contains(modelClass)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                    .append(" (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(modelClass)) {
                sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
            }
            database().execSQL(sql.append(')').toString());
            tables.add(modelClass);
        }
        return name;
    }

    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !ID.equals(field.getName())
                    && sqlType(field.getType()) != null) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Field idField(Class<?> modelClass) {
        try {
            Field id = modelClass.getDeclaredField(ID);
            id.setAccessible(true);
            return id.getType() == long.class ? id : null;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    /**
     * This stub maps only String, boolean, int and long and skips other fields; LitePal also
     * stores types such as float, double and Date.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == boolean.class || type == int.class || type == long.class) {
            return "INTEGER";
        }
        return null;
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1L : 0L);
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).longValue());
        } else {
            values.put(column, (String) value);
        }
    }

    private static void setValue(Object model, Field field, Cursor cursor, int column) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (type == String.class) {
            field.set(model, cursor.getString(column));
        } else if (type == boolean.class) {
            field.setBoolean(model, cursor.getInt(column) != 0);
        } else if (type == int.class) {
            field.setInt(model, cursor.getInt(column));
        } else {
            field.setLong(model, cursor.getLong(column));
        }
    }

    private static String selection(String[] conditions) {
        return conditions.length > 0 ? conditions[0] : null;
    }

    private static String[] arguments(String[] conditions) {
        return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }
}
