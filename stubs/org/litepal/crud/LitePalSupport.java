package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for LitePal's table base class (LitePal is not served). A subclass is a table named
 * after the class, made on first use: an "id" row key plus one column per declared non-static
 * field of type String, a number or boolean. A declared int/long field named id holds the row key.
 */
public class LitePalSupport {

    private static final String ID = "id";

    private long baseObjId;

    /** Inserts the row, or rewrites it when this object was already saved or read. */
    public boolean save() {
        if (baseObjId > 0) {
            return update(baseObjId) > 0;
        }
        long id = db(getClass()).insert(table(getClass()), null, values());
        if (id == -1) {
            return false;
        }
        setId(this, id);
        return true;
    }

    /** Writes this object's fields onto row id; returns the number of rows changed. */
    public int update(long id) {
        return db(getClass()).update(table(getClass()), values(), ID + " = ?", new String[]{String.valueOf(id)});
    }

    /** Deletes this object's row; returns the number of rows deleted. */
    public int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        int rows = db(getClass()).delete(table(getClass()), ID + " = ?", new String[]{String.valueOf(baseObjId)});
        setId(this, 0);
        return rows;
    }

    /**
     * Rows of the class's table in id order, filtered by conditions (a where clause with ?
     * placeholders, then its values) when given. Used by LitePal and FluentQuery.
     */
    public static <T> List<T> find(Class<T> modelClass, String[] conditions) {
        String where = conditions == null || conditions.length == 0 ? null : conditions[0];
        String[] args = where == null ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
        List<T> rows = new ArrayList<>();
        try (Cursor c = db(modelClass).query(table(modelClass), null, where, args, null, null, ID)) {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (c.moveToNext()) {
                T row = constructor.newInstance();
                for (Field f : columns(modelClass)) {
                    read(row, f, c, c.getColumnIndexOrThrow(f.getName()));
                }
                setId((LitePalSupport) row, c.getLong(c.getColumnIndexOrThrow(ID)));
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read " + modelClass.getName(), e);
        }
        return rows;
    }

    private static String table(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    /** The database, with the class's table made if it is not there yet. */
    private static SQLiteDatabase db(Class<?> modelClass) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(modelClass))
                .append(" (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : columns(modelClass)) {
            Class<?> t = f.getType();
            String type = t == String.class ? "TEXT"
                    : t == float.class || t == Float.class || t == double.class || t == Double.class ? "REAL" : "INTEGER";
            sql.append(", ").append(f.getName()).append(' ').append(type);
        }
        SQLiteDatabase db = LitePal.getDatabase();
        db.execSQL(sql.append(')').toString());
        return db;
    }

    /** Declared fields stored as columns, from the class up to this base class, id excluded. */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> k = modelClass; k != null && k != LitePalSupport.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || ID.equalsIgnoreCase(f.getName()) || !stored(f.getType())) {
                    continue;
                }
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static boolean stored(Class<?> t) {
        return t == String.class || t == boolean.class || t == Boolean.class
                || (t.isPrimitive() && t != char.class && t != void.class) || Number.class.isAssignableFrom(t) && t.getName().startsWith("java.lang.");
    }

    private ContentValues values() {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(getClass())) {
                Object v = f.get(this);
                String name = f.getName();
                if (v == null) {
                    values.putNull(name);
                } else if (v instanceof Boolean) {
                    values.put(name, (Boolean) v ? 1 : 0);
                } else if (v instanceof Float || v instanceof Double) {
                    values.put(name, ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    values.put(name, ((Number) v).longValue());
                } else {
                    values.put(name, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static void read(Object row, Field f, Cursor c, int i) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (c.isNull(i)) {
            if (!t.isPrimitive()) {
                f.set(row, null);
            }
        } else if (t == String.class) {
            f.set(row, c.getString(i));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(row, c.getInt(i) != 0);
        } else if (t == int.class || t == Integer.class) {
            f.set(row, c.getInt(i));
        } else if (t == long.class || t == Long.class) {
            f.set(row, c.getLong(i));
        } else if (t == short.class || t == Short.class) {
            f.set(row, c.getShort(i));
        } else if (t == byte.class || t == Byte.class) {
            f.set(row, (byte) c.getInt(i));
        } else if (t == float.class || t == Float.class) {
            f.set(row, c.getFloat(i));
        } else {
            f.set(row, c.getDouble(i));
        }
    }

    /** Keeps the row key, and copies it into a declared int/long id field when there is one. */
    private static void setId(LitePalSupport row, long id) {
        row.baseObjId = id;
        for (Class<?> k = row.getClass(); k != LitePalSupport.class; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(ID);
                f.setAccessible(true);
                if (f.getType() == long.class || f.getType() == Long.class) {
                    f.set(row, id);
                } else if (f.getType() == int.class || f.getType() == Integer.class) {
                    f.set(row, (int) id);
                }
                return;
            } catch (NoSuchFieldException | IllegalAccessException ignored) {
                // 下一层父类
            }
        }
    }
}
