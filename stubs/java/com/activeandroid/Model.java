// Stand-in for ActiveAndroid's Model (the library is not served by any registry): a row of the table that its
// class's @Table names, one column for each @Column field of the class and its superclasses.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Unlike ActiveAndroid, whose database helper creates every model's table when the database is
 * first created, this stub creates a class's table only the first time open sees that class.
 */
public abstract class Model {
    static final Set<Class<?>> TABLES = new HashSet<>();

    private transient Long mRowId;

    public final Long getId() {
        return mRowId;
    }

    public final void save() {
        SQLiteDatabase db = open(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                put(values, field.getAnnotation(Column.class).name(), field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (mRowId == null) {
            long id = db.insert(tableName(getClass()), null, values);
            if (id != -1) {
                mRowId = id;
            }
        } else {
            db.update(tableName(getClass()), values, "Id = ?", new String[]{mRowId.toString()});
        }
    }

    public static <T extends Model> List<T> query(Class<T> type, String where, Object[] args, String orderBy) {
        List<T> result = new ArrayList<>();
        Cursor cursor = open(type).query(tableName(type), null, where, strings(args), null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                result.add(read(type, cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public static void delete(Class<? extends Model> type, String where, Object[] args) {
        open(type).delete(tableName(type), where, strings(args));
    }

    private static String[] strings(Object[] args) {
        if (args == null || args.length == 0) {
            return null;
        }
        String[] result = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            result[i] = args[i] instanceof Boolean ? ((Boolean) args[i] ? "1" : "0") : String.valueOf(args[i]);
        }
        return result;
    }

    private static String tableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null ? table.name() : type.getSimpleName();
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> result = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    result.add(field);
                }
            }
        }
        return result;
    }

    private static SQLiteDatabase open(Class<?> type) {
        SQLiteDatabase db = Cache.openDatabase();
        synchronized (TABLES) {
            if (TABLES.add(type)) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                        .append(tableName(type)).append("\" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
                for (Field field : columns(type)) {
                    Column column = field.getAnnotation(Column.class);
                    sql.append(", \"").append(column.name()).append("\" ").append(sqlType(field.getType()));
                    if (column.unique()) {
                        sql.append(" UNIQUE");
                    }
                }
                db.execSQL(sql.append(')').toString());
            }
        }
        return db;
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class || Model.class.isAssignableFrom(type)) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return "TEXT";
    }

    private static void put(ContentValues values, String name, Object value) {
        if (value == null) {
            values.putNull(name);
        } else if (value instanceof Model) {
            values.put(name, ((Model) value).mRowId);
        } else if (value instanceof List) {
            values.put(name, new JSONArray((List<?>) value).toString());
        } else if (value instanceof Boolean) {
            values.put(name, (Boolean) value ? 1 : 0);
        } else if (value instanceof Integer || value instanceof Long) {
            values.put(name, ((Number) value).longValue());
        } else if (value instanceof Number) {
            values.put(name, ((Number) value).doubleValue());
        } else {
            values.put(name, value.toString());
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Model> T read(Class<T> type, Cursor cursor) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            ((Model) model).mRowId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
            for (Field field : columns(type)) {
                int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
                Class<?> t = field.getType();
                if (cursor.isNull(index)) {
                    if (!t.isPrimitive()) {
                        field.set(model, null);
                    }
                } else if (t == String.class) {
                    field.set(model, cursor.getString(index));
                } else if (t == int.class || t == Integer.class) {
                    field.set(model, cursor.getInt(index));
                } else if (t == long.class || t == Long.class) {
                    field.set(model, cursor.getLong(index));
                } else if (t == boolean.class || t == Boolean.class) {
                    field.set(model, cursor.getInt(index) != 0);
                } else if (t == double.class || t == Double.class) {
                    field.set(model, cursor.getDouble(index));
                } else if (t == float.class || t == Float.class) {
                    field.set(model, cursor.getFloat(index));
                } else if (Model.class.isAssignableFrom(t)) {
                    List<? extends Model> refs = query((Class<? extends Model>) t, "Id = ?",
                            new Object[]{cursor.getLong(index)}, null);
                    field.set(model, refs.isEmpty() ? null : refs.get(0));
                } else if (List.class.isAssignableFrom(t)) {
                    JSONArray array = new JSONArray(cursor.getString(index));
                    List<Object> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.get(i));
                    }
                    field.set(model, list);
                }
            }
            return model;
        } catch (ReflectiveOperationException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
