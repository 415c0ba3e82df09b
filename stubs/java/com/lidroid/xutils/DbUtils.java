// Stand-in for the xUtils library's database helper used by the app; written from the app's callers.
// One table per class, one column per instance field, keyed by the @Id field; values go in as SQL parameters.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

	public static class DaoConfig {
		private final Context context;
		private String dbName = "xUtils.db";
		private int dbVersion = 1;

		public DaoConfig(Context context) {
			this.context = context.getApplicationContext();
		}

		public void setDbName(String dbName) {
			this.dbName = dbName;
		}

		public void setDbVersion(int dbVersion) {
			this.dbVersion = dbVersion;
		}
	}

	private final SQLiteOpenHelper helper;

	private DbUtils(DaoConfig config) {
		helper = new SQLiteOpenHelper(config.context, config.dbName, null, config.dbVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			// This onUpgrade is empty, so raising dbVersion keeps the old tables and rows. xUtils,
			// when no upgrade listener is set, drops the database on a version change instead.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	private static final Map<String, DbUtils> opened = new HashMap<String, DbUtils>();

	/** One DbUtils per database file, kept open while the app runs. */
	public static synchronized DbUtils create(DaoConfig config) {
		String path = config.context.getDatabasePath(config.dbName).getPath();
		DbUtils dbUtils = opened.get(path);
		if (dbUtils == null) {
			dbUtils = new DbUtils(config);
			opened.put(path, dbUtils);
		}
		return dbUtils;
	}

	/** Every saved row of the class, or null while its table doesn't exist. */
	public <T> List<T> findAll(Class<T> type) throws DbException {
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor exists = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?", new String[] {table(type)});
			try {
				if (!exists.moveToFirst()) {
					return null;
				}
			} finally {
				exists.close();
			}
			ArrayList<T> list = new ArrayList<T>();
			Cursor cursor = db.rawQuery("SELECT * FROM \"" + table(type) + "\"", null);
			try {
				while (cursor.moveToNext()) {
					T entity = type.getDeclaredConstructor().newInstance();
					for (Field field : columns(type)) {
						int i = cursor.getColumnIndex(field.getName());
						if (i >= 0) {
							Object value = read(cursor, i, field.getType());
							if (value != null || !field.getType().isPrimitive()) {
								field.set(entity, value);
							}
						}
					}
					list.add(entity);
				}
			} finally {
				cursor.close();
			}
			return list;
		} catch (SQLException | ReflectiveOperationException e) {
			throw new DbException(e);
		}
	}

	/** Inserts the entity, or replaces the row with the same @Id value. */
	public void saveOrUpdate(Object entity) throws DbException {
		try {
			List<Field> fields = columns(entity.getClass());
			StringBuilder defs = new StringBuilder();
			StringBuilder names = new StringBuilder();
			StringBuilder marks = new StringBuilder();
			Object[] values = new Object[fields.size()];
			for (int i = 0; i < values.length; i++) {
				Field field = fields.get(i);
				String sep = i == 0 ? "" : ",";
				defs.append(sep).append('"').append(field.getName()).append("\" ").append(sqlType(field.getType()))
						.append(field.isAnnotationPresent(Id.class) ? " PRIMARY KEY" : "");
				names.append(sep).append('"').append(field.getName()).append('"');
				marks.append(sep).append('?');
				values[i] = field.get(entity);
			}
			String table = table(entity.getClass());
			SQLiteDatabase db = helper.getWritableDatabase();
			db.execSQL("CREATE TABLE IF NOT EXISTS \"" + table + "\" (" + defs + ")");
			db.execSQL("INSERT OR REPLACE INTO \"" + table + "\" (" + names + ") VALUES (" + marks + ")", values);
		} catch (SQLException | IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private static String table(Class<?> type) {
		return type.getName().replace('.', '_');
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : type.getDeclaredFields()) {
			int mod = field.getModifiers();
			if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static String sqlType(Class<?> t) {
		// Here only int, Long and boolean fields become INTEGER columns, and every other field
		// type is stored as TEXT and read back as a String. xUtils converts further types, such as
		// long, double and Date, through its column converters.
		return t == int.class || t == Long.class || t == boolean.class ? "INTEGER" : "TEXT";
	}

	private static Object read(Cursor cursor, int i, Class<?> t) {
		if (cursor.isNull(i)) {
			return null;
		}
		if (t == int.class) {
			return cursor.getInt(i);
		}
		if (t == Long.class) {
			return cursor.getLong(i);
		}
		if (t == boolean.class) {
			return cursor.getInt(i) != 0;
		}
		return cursor.getString(i);
	}
}
