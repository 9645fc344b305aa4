/*
 * Keeps dated entries in one SQLite table and offers list, find, add, update and delete operations
 * over it, each of which opens the helper's readable or writable database itself. Rows are read
 * back by column position (0 id, 1 date, 2 menstruation) into Entry objects, so the column order
 * in the create statement must stay as it is. updateEntry looks up the stored row by date before
 * writing, so writes made through it keep one row per date, while addEntry alone does no such
 * check.
 */
package com.talnolor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per entry: an autoincremented id, a date string and a menstruation value. The table is
 * named after TalnoLor.FILE_TODAY.
 */
public class sqlDatabase extends SQLiteOpenHelper {
    static final String TABLE_NAME = TalnoLor.FILE_TODAY;
	static final String COLUMN_ID = "_id";
	static final String COLUMN_DATE= "date";
	static final String COLUMN_MENSTRUATION = "menstruation";
    /**
     * AUTOINCREMENT makes SQLite hand out ids that are never reused, even after rows are deleted.
     */
    private static final String CREATE_TABLE = "create table " + sqlDatabase.TABLE_NAME + "(" + sqlDatabase.COLUMN_ID +
		      " INTEGER PRIMARY KEY AUTOINCREMENT, " + sqlDatabase.COLUMN_DATE + " TEXT NOT NULL, " + sqlDatabase.COLUMN_MENSTRUATION + " TEXT NOT NULL);";
    private Context context = null;

    public sqlDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {		
		super(context, name, null, version);

		this.context = context;
	}

	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade throws away every stored row and starts again with an empty table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public List<Entry> listEntries() {
		String selectQuery = "select * from "+TABLE_NAME;

		SQLiteDatabase db = this.getReadableDatabase();
		
		List<Entry> entries = new ArrayList<Entry>();
		    
		Cursor cursor = db.rawQuery(selectQuery, null);

	    // Callers get null rather than an empty list when no cursor is returned, and an empty list
	    // when the table has no rows.
	    if(cursor == null) {
	    	entries = null;
	    }
	    else {
	    	if(cursor.moveToFirst()) {
			    do {
			    	int id = cursor.getInt(0);
			    	String date = cursor.getString(1);
			    	// The column has TEXT affinity, so the int written by addEntry is stored as
			    	// text and getInt converts it back.
			    	int mns = cursor.getInt(2);
			    	
			    	Entry anEntry = new Entry(id, date, mns);
			    	// An entry already in the list, as judged by Entry.equals, is not added a
			    	// second time.
			    	if(null != anEntry && !entries.contains(anEntry)) {
				    	entries.add(anEntry);
			    	}
			    }
			    while(cursor.moveToNext());
	    	}
		    
		    cursor.close();
		}
	    
	    return entries;
	}
	
	public void addEntry(Entry entry) {
	    	  
		ContentValues values = new ContentValues();
		
		// An entry without a date is dropped without any write, because the date column is NOT
		// NULL.
		if(null != entry.getDate()) {
			values.put(sqlDatabase.COLUMN_DATE, entry.getDate());
			values.put(sqlDatabase.COLUMN_MENSTRUATION, entry.getMns());

			SQLiteDatabase db = this.getWritableDatabase();
			db.insert(sqlDatabase.TABLE_NAME, null, values); // insert new entry 	     
		}
	}
	
	public void updateEntry(Entry entry) {

		if(null != entry.getDate()) {
			// Only the first row stored for this date is used when several rows share it.
			Entry oldEntry = findEntry(sqlDatabase.COLUMN_DATE, entry.getDate());
			if(null != oldEntry) {
				entry.setId(oldEntry.getId()); // reuse the id of the entry stored for this date
			}

			// An id of -1 means no stored row was found for this date, so the entry is inserted
			// and gets a new id.
			if(-1 == entry.getId()) {
				addEntry(entry);
			}
			else {
				ContentValues values = new ContentValues();
				values.put(sqlDatabase.COLUMN_ID, entry.getId());
				values.put(sqlDatabase.COLUMN_DATE, entry.getDate());
				values.put(sqlDatabase.COLUMN_MENSTRUATION, entry.getMns());

				SQLiteDatabase db = this.getWritableDatabase();
				// The row is matched by id; with no matching row nothing changes and no error is
				// raised.
				db.update(sqlDatabase.TABLE_NAME, values, sqlDatabase.COLUMN_ID + " = ? ", new String[] {""+entry.getId()});
			}
		}
		    
	}

	public Entry findEntry(String strColumnName, String strData) {
		Entry entry = null;
	    // A null or empty value returns null without querying.
	    if(null != strData && strData.length() > 0) {
		    SQLiteDatabase db = this.getReadableDatabase();
		    // The column name is spliced into the SQL text, so it must be one of the column
		    // constants; only the value is bound as a parameter.
		    String selectQuery = "select * from "+TABLE_NAME+" where "+ strColumnName + " = ?";

		    Cursor cursor = db.rawQuery(selectQuery, new String[] {strData});

		    if(cursor != null) {
			    if(cursor.moveToFirst()) {
			    	int id = cursor.getInt(0);
			    	String date = cursor.getString(1);
			    	int mns = cursor.getInt(2);
			    	
			    	entry = new Entry(id, date, mns);
			    }
			    
			    cursor.close();
		    }
	    }
	    
	    return entry;
    }
	
	public void deleteEntry(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		// Deleting an id that is not stored simply affects no rows.
		db.delete(sqlDatabase.TABLE_NAME, sqlDatabase.COLUMN_ID + " = ? ", new String[] {""+id});
	}
	
	public void deleteEntry(String strDate) {
		Entry entry = findEntry(sqlDatabase.COLUMN_DATE, strDate);
		if(null != entry)
			deleteEntry(entry.getId());
	}

	public void deleteEntry(Entry entry) {
		if(null != entry) {
			deleteEntry(entry.getId());
		}
	}

	public List<Object> getValuesFromColumn(String strColumnName) {
	    // Only the three column constants are usable here, since any other name is not a column of
	    // the table.
	    String selectQuery = "select * from "+TABLE_NAME+" where "+strColumnName+" IS NOT NULL ";

	    SQLiteDatabase db = this.getReadableDatabase();
	    List<Object> objects = new ArrayList<Object>();
	    
	    Cursor cursor = db.rawQuery(selectQuery, null);

	    if(cursor == null) objects = null;
	    else  {
		    if(cursor.moveToFirst()) {
			    do {
			    	int indexColumn = cursor.getColumnIndex(strColumnName);
			    	if(-1 != indexColumn) {
		    			Object o = null;
		    			// id and menstruation come back as Integer and date as String; each
		    			// distinct value appears once, in row order.
		    			if(COLUMN_ID.equals(strColumnName) || COLUMN_MENSTRUATION.equals(strColumnName)) {
			    			o = cursor.getInt(indexColumn);
			    		}
		    			else if(COLUMN_DATE.equals(strColumnName)) {
			    			o = cursor.getString(indexColumn);
			    		}
			    		
			    		if(!objects.contains(o)) {
			    			objects.add(o);
			    		}
			    	}
			    }
			    while(cursor.moveToNext());
			}
	    	
	    	cursor.close();
	    }
	    
	    return objects;
	}
	
	public long getSQLDatabaseCount() {
		SQLiteDatabase db = this.getReadableDatabase();

	    long count = DatabaseUtils.queryNumEntries(db, sqlDatabase.TABLE_NAME);
	    // The helper reopens the database on the next getReadableDatabase or getWritableDatabase
	    // call after this close.
	    db.close();
	    
	    return count;
	}
}
