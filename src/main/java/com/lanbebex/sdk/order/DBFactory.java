/*
 * Creates and versions the SQLite file that holds the local order table. Android calls onCreate on
 * first open and onUpgrade when the stored version is older than 102, and both paths end in
 * generateOrderTable.
 */
package com.lanbebex.sdk.order;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBFactory extends SQLiteOpenHelper {

	private static final int version = 102;
	private static final String dbname = "LANCSDKDB.db";
	String strSQLText;

	public DBFactory(Context context){
		super(context, dbname, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		GenerateTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping the table discards every stored order before it is rebuilt, so rows do not
		// survive a version change.
		db.execSQL("DROP TABLE IF EXISTS tab_order");
		GenerateTable(db);
	}

	private void GenerateTable(SQLiteDatabase db) {
		generateOrderTable(db);
	}

	
	private void generateOrderTable(SQLiteDatabase db) {
		// order_id is UNIQUE, so a second row with the same id is rejected, and IF NOT EXISTS
		// makes a repeated call a no-op.
		String strSQLText = "create table IF NOT EXISTS tab_order("
				+ "nId INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "uid varchar(64),"
				+ "order_id varchar(64) UNIQUE,"
				+ "productname varchar(64),"
				+ "productid varchar(64),"
				+ "producttype varchar(64),"
				+ "paytype varchar(10),"
				+ "money float,"
				+ "status integer,"
				+ "createtime integer,"
				+ "retry integer"
				+ ")";
		db.execSQL(strSQLText);
	}
}
