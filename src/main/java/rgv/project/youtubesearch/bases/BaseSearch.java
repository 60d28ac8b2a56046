/*
 * Keeps a history of search texts in a single-column SQLite table. The static readList opens a
 * BaseSearch, reads every stored text newest first and closes it again. The instance methods add a
 * text or delete the rows holding a given text, each opening and closing the database per call.
 */
package rgv.project.youtubesearch.bases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

public class BaseSearch extends BaseCustom
{
	private static String TABLE_NAME = "search_table";
	
	public static ArrayList<String> readList(Context context)
	{
		BaseSearch bs = new BaseSearch(context);
		ArrayList<String> a = bs.readList();
		bs.close();
		return a;
	}
	
	public BaseSearch(Context context)
	{
		super(TABLE_NAME, new Field[1]);
		fields[0] = new Field("search_text", Field.FIELD_TEXT);
		open(context);
	}
	
	public ArrayList<String> readList()
	{
		ArrayList<String> arr = new ArrayList<String>();
		
		SQLiteDatabase db = null;
		try
		{
			db = dbhelper.getReadableDatabase();
			// Sorting by _id descending puts the most recently added text first, because the key
			// autoincrements.
			Cursor cursor = db.query(TABLE_NAME, getAllColumns(), null, null, null, null, "_id DESC");
			if(cursor == null) { db.close(); return arr; }
			if(cursor.moveToFirst())
			{
				// Column 1 is search_text, since getAllColumns puts "_id" at index 0.
				arr.add(cursor.getString(1));
			}
			while(cursor.moveToNext())
			{
				arr.add(cursor.getString(1));
			}
			cursor.close();
			db.close();
		}
		catch (Exception e) 
		{
			if(db != null) db.close();
		}
		return arr;
	}
	
	public int addText(String text)
	{
		int id = -1;
		SQLiteDatabase db = null;
		try
		{
			db = dbhelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(fields[0].name, text);
			// Duplicates are not checked; insert returns -1 on failure, for instance when text is
			// null.
			id = (int) db.insert(TABLE_NAME, null, values);
			db.close();
		}
		catch (SQLiteException e) 
		{
			if(db != null) db.close();
		}
		catch (SQLException e) 
		{
			if(db != null) db.close();
		}
		return id;
	}
	
	public boolean deleteText(String text)
	{
		boolean flag = false;
		try
		{
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			// Every row equal to the text is removed, so repeated entries go together.
			int res = db.delete(TABLE_NAME, fields[0].name + " = ?", new String[] { String.valueOf(text) });
			db.close();
			flag = res > 0;
		}
		catch(SQLException e)
		{
			flag = false;
		}
		return flag;
	}
}
