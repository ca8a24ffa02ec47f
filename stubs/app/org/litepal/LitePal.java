// Stand-in for LitePal (org.litepal.LitePal): a small mapper over SQLiteDatabase. One table per model class
// (simple name), one column per non-static field, "id" the primary key. assets/litepal.xml gives dbname,
// version and the mapped classes.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.crud.LitePalSupport;
import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LitePal {
    private static Context context;
    private static String defaultName = "litepal";
    private static int version = 1;
    private static final List<Class<?>> mapping = new ArrayList<>();
    private static SQLiteDatabase database;
    private static final Set<String> tables = new HashSet<>();
    private static final Map<Class<?>, List<Field>> fieldCache = new HashMap<>();
    /**
     * Only fields of these types get columns and are saved or loaded. LitePal itself also maps
     * java.util.Date and other types, which are left out here without any error.
     */
    private static final List<Class<?>> TYPES = Arrays.asList(String.class, int.class, Integer.class, long.class,
            Long.class, boolean.class, Boolean.class, float.class, Float.class, double.class, Double.class);

    /**
     * Only dbname, version and mapping are read from litepal.xml, and cases and storage are
     * ignored. Table and column names therefore keep their Java case, where LitePal lower-cases
     * them by default. A missing or malformed file throws here, already at initialize.
     */
    public static synchronized void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        database = null;
        tables.clear();
        mapping.clear();
        try {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(context.getAssets().open("litepal.xml"), "UTF-8");
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                String value = p.getAttributeValue(null, "value");
                if ("dbname".equals(p.getName())) defaultName = value;
                else if ("version".equals(p.getName())) version = Integer.parseInt(value);
                else if ("mapping".equals(p.getName())) mapping.add(Class.forName(p.getAttributeValue(null, "class")));
            }
        } catch (Exception e) {
            throw new RuntimeException("litepal.xml", e);
        }
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            // onCreate and onUpgrade do nothing, and tables are only made with CREATE TABLE IF NOT
            // EXISTS. Raising the version in litepal.xml therefore adds or drops no columns, as
            // LitePal's upgrade would. A field added to a model whose table already exists gets no
            // column.
            database = new SQLiteOpenHelper(context, defaultName + ".db", null, version) {
                @Override
                public void onCreate(SQLiteDatabase d) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
                }
            }.getWritableDatabase();
            for (Class<?> c : mapping) createTable(database, c);
        }
        return database;
    }

    /** 只有 litepal.xml 里的默认库，一直在用 */
    public static void useDefault() {
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        boolean all = conditions == null || conditions.length == 0;
        return db(modelClass).delete(modelClass.getSimpleName(), all ? null : conditions[0],
                all ? null : Arrays.copyOfRange(conditions, 1, conditions.length));
    }

    // ---- mapping helpers used by FluentQuery / LitePalSupport ----

    /** 当前库，且保证该类的表已建 */
    public static synchronized SQLiteDatabase db(Class<?> modelClass) {
        SQLiteDatabase db = getDatabase();
        createTable(db, modelClass);
        return db;
    }

    private static void createTable(SQLiteDatabase db, Class<?> c) {
        if (!tables.add(c.getName())) return;
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + c.getSimpleName()
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields(c)) {
            if (f.getName().equalsIgnoreCase("id")) continue;
            Class<?> t = f.getType();
            sql.append(", ").append(f.getName()).append(t == String.class ? " TEXT"
                    : t == float.class || t == Float.class || t == double.class || t == Double.class ? " REAL" : " INTEGER");
        }
        db.execSQL(sql.append(")").toString());
    }

    static <T> List<T> query(Class<T> c, String[] conditions, String order, String limit) {
        boolean all = conditions == null || conditions.length == 0;
        List<T> list = new ArrayList<>();
        try (Cursor cursor = db(c).query(c.getSimpleName(), null, all ? null : conditions[0],
                all ? null : Arrays.copyOfRange(conditions, 1, conditions.length), null, null, order, limit)) {
            Constructor<T> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (cursor.moveToNext()) {
                T obj = ctor.newInstance();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String name = cursor.getColumnName(i);
                    if (name.equals("id") && obj instanceof LitePalSupport) {
                        ((LitePalSupport) obj).assignBaseObjId(cursor.getLong(i));
                        continue;
                    }
                    for (Field f : fields(c)) {
                        if (f.getName().equalsIgnoreCase(name) && !cursor.isNull(i)) set(f, obj, cursor, i);
                    }
                }
                list.add(obj);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return list;
    }

    private static void set(Field f, Object obj, Cursor cursor, int i) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (t == String.class) f.set(obj, cursor.getString(i));
        else if (t == int.class || t == Integer.class) f.set(obj, cursor.getInt(i));
        else if (t == long.class || t == Long.class) f.set(obj, cursor.getLong(i));
        else if (t == boolean.class || t == Boolean.class) f.set(obj, cursor.getInt(i) != 0);
        else if (t == float.class || t == Float.class) f.set(obj, cursor.getFloat(i));
        else f.set(obj, cursor.getDouble(i));
    }

    /** 所有字段的值（不含 id） */
    public static ContentValues values(Object obj) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(obj.getClass())) {
                if (f.getName().equalsIgnoreCase("id")) continue;
                Object v = f.get(obj);
                if (v == null) values.putNull(f.getName());
                else if (v instanceof Boolean) values.put(f.getName(), (Boolean) v ? 1 : 0);
                else if (v instanceof Float || v instanceof Double) values.put(f.getName(), ((Number) v).doubleValue());
                else if (v instanceof Number) values.put(f.getName(), ((Number) v).longValue());
                else values.put(f.getName(), v.toString());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    /** 模型自己的 id 字段（若有且已赋值），否则 baseObjId */
    public static long idOf(LitePalSupport obj) {
        for (Field f : fields(obj.getClass())) {
            if (!f.getName().equals("id")) continue;
            try {
                long id = ((Number) f.get(obj)).longValue();
                if (id > 0) return id;
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return obj.getBaseObjId();
    }

    public static void setIdField(LitePalSupport obj, long id) {
        for (Field f : fields(obj.getClass())) {
            if (!f.getName().equals("id")) continue;
            try {
                if (f.getType() == int.class || f.getType() == Integer.class) f.set(obj, (int) id);
                else f.set(obj, id);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static synchronized List<Field> fields(Class<?> c) {
        List<Field> list = fieldCache.get(c);
        if (list != null) return list;
        list = new ArrayList<>();
        for (Class<?> k = c; k != null && k != LitePalSupport.class && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                // Column annotations such as @Column(ignore = true) are not read, so a field
                // marked that way is still mapped, unlike in LitePal.
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || !TYPES.contains(f.getType())) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        fieldCache.put(c, list);
        return list;
    }
}
