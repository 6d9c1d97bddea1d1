/*
 * Keeps a local product list in the mirco_product table: name, type, price, an image blob and one
 * image URL per row. Each DAO copies DatabaseHelper's shared connection when it is constructed,
 * and DatabaseHelper.onCreate drops and recreates this table with the SQL constants here. A
 * product is identified by name and price together, the pair that both delete and update use to
 * find rows. Database errors are logged and come back as an empty list or false.
 */
package com.elrivan.smart.data.remote;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elrivan.smart.data.DatabaseHelper;
import com.elrivan.smart.data.model.TransactionData;

import java.util.ArrayList;
import java.util.List;

public final class ProductDao {
    public static final  String         CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS mirco_product " +
    										"(" + String.format(" %s VARCHAR(100) DEFAULT NULL,", "product_view_id") +
    										" " + String.format("%s VARCHAR(100) DEFAULT NULL,", "product_name") +
    										" " + String.format("%s VARCHAR(100) DEFAULT NULL,", "product_type") +
    										" " + String.format("%s VARCHAR(100) DEFAULT NULL,", "product_price") +
    										" " + String.format("%s BLOB DEFAULT NULL,", "product_img") +
    										" " + String.format("%s VARCHAR(150) DEFAULT NULL);", "product_img_url");
    public static final  String         DROP_TABLE_SQL = "DROP TABLE IF EXISTS mirco_product";
    
    /**
     * Taken once from DatabaseHelper in the constructor and not refreshed afterwards.
     */
    private SQLiteDatabase 				database = null;

	public ProductDao() {
		database = DatabaseHelper.getInstance().getDatabase();
	}
	
    /**
     * Builds one TransactionData per row. The result is empty, never null, when the table has no
     * rows or the query fails.
     */
    public final List queryProducts() {
    	Cursor cursor = null;
    	String exceptionString;
		List<TransactionData> products = new ArrayList();
		
		try {
			String selection = null;
			String sortOrder = null;
			String groupBy = null;
			String having = null;
			String[] selectionArgs = null;
			String[] tableColumns = null;
			String tableName = "mirco_product";

			cursor = database.query(tableName, tableColumns, selection,
					selectionArgs, groupBy, having, sortOrder);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					TransactionData product = new TransactionData();

					// Column indices follow the table layout: 0 product_view_id is skipped, 1
					// name, 2 type, 3 price, 4 the image blob, 5 the image URL.
					product.setName(cursor.getString(1));
					product.setType(cursor.getString(2));
					product.setPrice(cursor.getString(3));
					product.setPayload(cursor.getBlob(4));
					String imageURL = cursor.getString(5);
					List<String> imageURLs = null;
					// A null or empty URL leaves the list null rather than empty, so addItems
					// receives null for products stored without an image URL.
					if (imageURL != null && !imageURL.equals("")) {
						imageURLs = new ArrayList<String>();
						imageURLs.add(imageURL);
					}
					product.addItems(imageURLs);

					products.add(product);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			exceptionString = "queryProducts - db operation error:"
					+ String.valueOf(e.getCause());
			Log.e("ProductDao", exceptionString);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

 		return products;
    }

	public final boolean deleteProduct(TransactionData product) {
		String exceptionString;
		boolean isSuccessful = false;
		int deleteResult = 0;

		if (product != null) {
			try {
				// Type, image and URL are not compared, so every row with this name and price is
				// deleted. For example, two products both named "A" at price "10" are removed
				// together.
				String whereClause = "product_name=? and product_price=?";
				String[] whereArgs = { product.getName(),
						product.getPrice() };
				String tableName = "mirco_product";
				deleteResult = database.delete(tableName, whereClause,
						whereArgs);

				if (deleteResult > 0) {
					isSuccessful = true;
				}

				if (isSuccessful) {
					Log.i("ProductDao",
							"deleteProductDB - db operation Successed");
				}

			} catch (Exception e) {
				exceptionString = "deleteProductDB - db operation error:"
						+ String.valueOf(e.getCause());
				Log.e("ProductDao", exceptionString);
			}
		}
		return isSuccessful;
	}

	public final boolean insertProduct(TransactionData product,
			Boolean isUpdateSelf) {
		String exceptionString;
		boolean isSuccessful = false;

		// A null product returns false before any transaction is opened.
		if (product == null) {
			return false;
		}

		database.beginTransaction();
		try {
			long insertResult = 0;
			ContentValues cv = new ContentValues();
			cv.put("product_name", product.getName());
			cv.put("product_type", product.getType());
			cv.put("product_price", product.getPrice());
			cv.put("product_img", product.getPayload());
			List<String> images = product.getItems();
			// Only the first image URL is stored. With items [u1, u2] the column gets u1, and a
			// later query rebuilds a one-element list, so u2 is lost.
			cv.put("product_img_url", (images != null && images.size() > 0) ? images.get(0) : null);

			if (isUpdateSelf) {
				// Targets the row(s) of this product, found by name and price as deleteProduct
				// finds them; if none is stored, nothing matches and the result is false.
				String whereClause = "product_name=? and product_price=?";
				String[] whereArgs = { product.getName(),
						product.getPrice() };
				String table = "mirco_product";

				// The where values come from the same product whose values are written. If a
				// product's name or price is changed before this call, it matches no stored row
				// and the result is false.
				insertResult = database.update(table, cv, whereClause, whereArgs);
				if (insertResult > 0) {
					isSuccessful = true;
				}
			} else {
				String nullColumnHack = null;
				insertResult = database.insert("mirco_product", nullColumnHack, cv);
				// insert returns the new row id, or -1 on failure, so only a positive id counts as
				// success.
				if (insertResult > 0) {
					isSuccessful = true;
				}
			}

			if (isSuccessful) {
				Log.i("ProductDao", "insertProduct - db operation Successed");
			}

			// Committed even when the update matched nothing; only an exception skips this, and
			// endTransaction then rolls back.
			database.setTransactionSuccessful();

		} catch (Exception e) {
			exceptionString = "insertProduct - db operation error:"
					+ String.valueOf(e.getCause());
			Log.e("ProductDao", exceptionString);
		} finally {
			database.endTransaction();
		}
		return isSuccessful;
	}

}
