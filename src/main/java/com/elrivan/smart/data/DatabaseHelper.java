/*
 * Keeps one SQLite connection to "payshop.db" (schema version 1) for the process and hands it to
 * the DAOs. The first getInstance call builds the helper from the application context and opens
 * the database at once, and on a fresh file onCreate builds the product and address tables.
 */
package com.elrivan.smart.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.elrivan.smart.MyApplication;
import com.elrivan.smart.data.remote.MallAddressDao;
import com.elrivan.smart.data.remote.ProductDao;

public final class DatabaseHelper extends SQLiteOpenHelper {
    private 	static DatabaseHelper 	instance = null;
    			private SQLiteDatabase 	database = null;

    private DatabaseHelper(Context context) {
		super(context, "payshop.db", null, 1);
		// 构造函数，传入相关信息
		database = this.getWritableDatabase();
	}
    
    /**
     * Creates the single instance on the first call and returns that same one on every later call.
     */
    public static DatabaseHelper getInstance() {
    	if (instance == null) {
    		Context context = MyApplication.getContext();
    		instance = new DatabaseHelper(context);
		}
    	
    	return instance;
    }
    
    public SQLiteDatabase getDatabase() {
    	return database;
    }

	@Override
	public void close() {
		// Only the helper's own reference is cleared; DAOs constructed earlier still hold the
		// connection they copied from getDatabase.
		if (database != null) {
			database.close();
			database = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String exceptionString;

		if (db == null) {
			return;
		}
		database = db;

		// If any statement throws, setTransactionSuccessful is skipped, so endTransaction rolls
		// the work back and the error is only logged.
		try {
			database.beginTransaction();

			if (database != null) {
				database.execSQL(ProductDao.DROP_TABLE_SQL);
				database.execSQL(ProductDao.CREATE_TABLE_SQL);
			}
			if (database != null) {
				database.execSQL(MallAddressDao.CREATE_TABLE_SQL);
				database.execSQL(MallAddressDao.CREATE_TABLE_SQL);
			}

			database.setTransactionSuccessful();

		} catch (Exception e) {
			exceptionString = "onCreate - db operation error:"
					+ String.valueOf(e.getCause());
			Log.e("DBHelper", exceptionString);
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		database = db;
	}

}
