// Stand-in for the net.duohuo.dhroid framework (not served by any registry): SQLite store of plain entity classes (a table per class, a column per String, Long or Date field, "id" the key)
package net.duohuo.dhroid.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DhDB {

	private final SQLiteDatabase db;

	// tables known to exist
	private final Set<String> tables = new HashSet<String>();

	public DhDB(Context context) {
		db = context.openOrCreateDatabase("dhdb.db", Context.MODE_PRIVATE, null);
	}

	/**
	 * The first entity matching the where clause, or null. Field names may be written ":name";
	 * the args fill the "?" in order.
	 */
	public synchronized <T> T queryFrist(Class<T> clazz, String where, Object... args) {
		String[] selectionArgs = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			selectionArgs[i] = String.valueOf(toColumn(args[i]));
		}
		List<T> list = query(clazz, where.replaceAll(":(\\w+)", "$1"), selectionArgs, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	public synchronized <T> List<T> queryAll(Class<T> clazz) {
		return query(clazz, null, null, null);
	}

	public synchronized void save(Object entity) {
		db.insert(table(entity.getClass()), null, values(entity));
	}

	/** Updates the row with the entity's id */
	public synchronized void update(Object entity) {
		db.update(table(entity.getClass()), values(entity), "id = ?", idArg(entity));
	}

	/** Deletes the row with the entity's id */
	public synchronized void delete(Object entity) {
		db.delete(table(entity.getClass()), "id = ?", idArg(entity));
	}

	private <T> List<T> query(Class<T> clazz, String where, String[] args, String limit) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.query(table(clazz), null, where, args, null, null, null, limit);
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.getDeclaredConstructor().newInstance();
				for (Field f : fields(clazz)) {
					int i = cursor.getColumnIndex(f.getName());
					if (i >= 0 && !cursor.isNull(i)) {
						f.set(entity, fromColumn(cursor, i, f.getType()));
					}
				}
				list.add(entity);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	// The table of the class, created on first use
	private String table(Class<?> clazz) {
		String name = clazz.getSimpleName();
		if (!tables.contains(name)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
			List<Field> fields = fields(clazz);
			for (int i = 0; i < fields.size(); i++) {
				Field f = fields.get(i);
				sql.append(i > 0 ? ", " : "").append(f.getName()).append(" ").append(sqlType(f.getType()));
				if (f.getName().equals("id")) {
					sql.append(" PRIMARY KEY");
				}
			}
			db.execSQL(sql.append(")").toString());
			tables.add(name);
		}
		return name;
	}

	// Non-static fields of a stored type
	private List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && sqlType(f.getType()) != null) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private Field idField(Class<?> clazz) {
		for (Field f : fields(clazz)) {
			if (f.getName().equals("id")) {
				return f;
			}
		}
		return null;
	}

	private String[] idArg(Object entity) {
		try {
			return new String[] { String.valueOf(idField(entity.getClass()).get(entity)) };
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		return t == Long.class || t == Date.class ? "INTEGER" : null;
	}

	// A field value as stored: dates as millis
	private static Object toColumn(Object v) {
		if (v instanceof Date) {
			return ((Date) v).getTime();
		}
		return v;
	}

	private ContentValues values(Object entity) {
		ContentValues cv = new ContentValues();
		try {
			for (Field f : fields(entity.getClass())) {
				Object v = toColumn(f.get(entity));
				if (v instanceof Long) {
					cv.put(f.getName(), (Long) v);
				} else {
					cv.put(f.getName(), (String) v);
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return cv;
	}

	private static Object fromColumn(Cursor cursor, int i, Class<?> t) {
		if (t == String.class) {
			return cursor.getString(i);
		}
		if (t == Date.class) {
			return new Date(cursor.getLong(i));
		}
		return cursor.getLong(i);
	}
}
