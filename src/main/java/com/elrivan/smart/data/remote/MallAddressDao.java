/*
 * Stores delivery addresses (name, detail address, phone) in the mall_address table on the
 * connection DatabaseHelper shares. Each DAO copies that connection when it is constructed. No key
 * column is written, so rows are found by matching all three text values. Query, delete and
 * insert/update catch database errors, log them, and report them as an empty list or false.
 */
package com.elrivan.smart.data.remote;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elrivan.smart.data.DatabaseHelper;
import com.elrivan.smart.data.model.TransInfo;

import java.util.ArrayList;
import java.util.List;

public final class MallAddressDao {
    public static final  String         CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS mall_address " +
    										"(" + String.format(" %s VARCHAR(100) DEFAULT NULL,", "address_view_id") +
    										" " + String.format("%s VARCHAR(100) DEFAULT NULL,", "user_name") +
    										" " + String.format("%s VARCHAR(100) DEFAULT NULL,", "detail_address") +
    										" " + String.format("%s VARCHAR(100) DEFAULT NULL);", "user_phone");
    public static final  String         DROP_TABLE_SQL = "DROP TABLE IF EXISTS mall_address";
    
    /**
     * Taken once from DatabaseHelper in the constructor and not refreshed afterwards.
     */
    private SQLiteDatabase 				database = null;

	public MallAddressDao() {
		database = DatabaseHelper.getInstance().getDatabase();
	}
	
    /**
     * Returns every row as a TransInfo, in the order SQLite yields with no sort given. On no rows
     * or an error the list is empty, never null.
     */
    public final List queryAddresses() {
    	Cursor cursor = null;
    	String exceptionString;
    	List<TransInfo> addresses = new ArrayList();
    	
		try {
			String selection = null;
			String sortOrder = null;
			String groupBy = null;
			String having = null;
			String[] selectionArgs = null;
			String[] tableColumns = null;
			String tableName = "mall_address";

			cursor = database.query(tableName, tableColumns, selection,
					selectionArgs, groupBy, having, sortOrder);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					TransInfo address = new TransInfo();

					// With all columns selected, indices follow the table layout: 0 is
					// address_view_id and is not read, 1 user_name, 2 detail_address, 3
					// user_phone.
					address.setName(cursor.getString(1));
					address.setAddress(cursor.getString(2));
					address.setPhone(cursor.getString(3));

					addresses.add(address);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			exceptionString = "queryAddresses - db operation error:"
					+ String.valueOf(e.getCause());
			Log.e("MallAddressDao", exceptionString);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

 		return addresses;
    }

	public final boolean deleteAddress(TransInfo address) {
		String exceptionString;
		boolean isSuccessful = false;
		int deleteResult = 0;

		if (address != null) {
			try {
				// All three values must match, so every stored duplicate of the address is removed
				// at once, and a row whose fields differ by even one character stays.
				String whereClause = "user_name=? and detail_address=? and user_phone=?";
				String[] whereArgs = { address.getName(), address.getAddress(),
						address.getPhone() };
				String tableName = "mall_address";
				deleteResult = database.delete(tableName, whereClause,
						whereArgs);

				// delete returns the number of rows removed; 0 means nothing matched and is
				// reported as false.
				if (deleteResult > 0) {
					isSuccessful = true;
				}

				if (isSuccessful) {
					Log.i("MallAddressDao",
							"deleteAddressDB - db operation Successed");
				}

			} catch (Exception e) {
				exceptionString = "deleteAddressDB - db operation error:"
						+ String.valueOf(e.getCause());
				Log.e("MallAddressDao", exceptionString);
			}
		}
		return isSuccessful;
	}

	public final boolean insertAddress(TransInfo address, Boolean isUpdateSelf) {
		String exceptionString;
		boolean isSuccessful = false;

		if (address != null) {

			database.beginTransaction();
			try {
				long insertResult = 0;
				ContentValues cv = new ContentValues();
				cv.put("user_name", address.getName());
				cv.put("detail_address", address.getAddress());
				cv.put("user_phone", address.getPhone());

				// Update mode finds rows by the same three values it writes and succeeds only if
				// at least one row matched. Insert mode adds a new row, with address_view_id left
				// at its NULL default.
				if (isUpdateSelf) {
					String table = "mall_address";
					String whereClause = "user_name=? and detail_address=? and user_phone=?";
					String[] whereArgs = { address.getName(),
							address.getAddress(), address.getPhone() };

					insertResult = database.update(table, cv, whereClause,
							whereArgs);
					if (insertResult > 0) {
						isSuccessful = true;
					}
				} else {
					String nullColumnHack = null;
					insertResult = database.insert("mall_address", nullColumnHack, cv);
					// SQLiteDatabase.insert returns the new row id, or -1 on failure, so only a
					// positive id counts as success.
					if (insertResult > 0) {
						isSuccessful = true;
					}
				}

				if (isSuccessful) {
					Log.i("MallAddressDao",
							"insertAddress - db operation Successed");
				}

				// Committed even when nothing matched, since that is not an error; only an
				// exception skips this, and endTransaction then rolls back.
				database.setTransactionSuccessful();

			} catch (Exception e) {
				exceptionString = "insertAddress - db operation error:"
						+ String.valueOf(e.getCause());
				Log.e("MallAddressDao", exceptionString);
			} finally {

				database.endTransaction();
			}
		}
		return isSuccessful;
	}
}
