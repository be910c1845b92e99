/*
 * Base class for order storage that keeps one helper and one writable database in static fields,
 * shared by every subclass instance. The first constructor call opens them, and later calls reuse
 * them.
 */
package com.lanbebex.sdk.order;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBOperation{


	static protected DBFactory m_DBManage = null;
	static protected SQLiteDatabase m_SQLite = null;
	protected static Context m_context;

	
     public DBOperation(Context context){
		 if (m_DBManage == null) {
				m_DBManage = new DBFactory(context);
			}
			if (m_SQLite == null) {
				m_SQLite = m_DBManage.getWritableDatabase();
			}
			m_context = context;
	}
	
	public void CloseDB(){
		m_SQLite.close();
	}
	
}
