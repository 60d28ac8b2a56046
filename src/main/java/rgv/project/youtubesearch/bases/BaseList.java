/*
 * Stores lists of video search results in a SQLite table, grouping rows by a category text column.
 * Each read or write opens the database through the helper set up by open, runs its query and
 * closes it again. Failures are caught, so callers get an empty result, -1 or false rather than an
 * exception. Items saved without a category go under the empty string; the list and adapter
 * overloads replace a whole category's rows at once.
 */
package rgv.project.youtubesearch.bases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

import rgv.project.youtubesearch.VideoListItem;
import rgv.project.youtubesearch.adapters.VideoItemsAdapter;

public class BaseList extends BaseCustom
{
	private static String TABLE_NAME = "CurrentVideoList";
	
	public BaseList(Context context)
	{
		this(context, TABLE_NAME);
	}
	
	public BaseList(Context context, String tableName) 
	{
		// Eight TEXT columns; the methods below address them by index 0 to 7, with 7 being the
		// category.
		super(tableName, new Field[8]);
		
		fields[0] = new Field("videoid", Field.FIELD_TEXT);
		fields[1] = new Field("thumburl", Field.FIELD_TEXT);
		fields[2] = new Field("description", Field.FIELD_TEXT);
		fields[3] = new Field("published", Field.FIELD_TEXT);
		fields[4] = new Field("channelid", Field.FIELD_TEXT);
		fields[5] = new Field("title", Field.FIELD_TEXT);
		fields[6] = new Field("channeltitle", Field.FIELD_TEXT);
		fields[7] = new Field("category", Field.FIELD_TEXT);
		
		// Opens the helper at once, so a BaseList is usable right after construction.
		open(context);
	}
	
	private VideoListItem getVideoItem(Cursor cursor)
	{
		VideoListItem vli = new VideoListItem();
		// Columns are looked up by name, so their order in the query does not matter; a missing
		// column throws, which readVideoList catches. The category column is not copied into the
		// item.
		vli.baseid = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		vli.videoid = cursor.getString(cursor.getColumnIndexOrThrow(fields[0].name));
		vli.thumburl = cursor.getString(cursor.getColumnIndexOrThrow(fields[1].name));
		vli.description = cursor.getString(cursor.getColumnIndexOrThrow(fields[2].name));
		vli.published = cursor.getString(cursor.getColumnIndexOrThrow(fields[3].name));
		vli.channelid = cursor.getString(cursor.getColumnIndexOrThrow(fields[4].name));
		vli.title = cursor.getString(cursor.getColumnIndexOrThrow(fields[5].name));
		vli.channeltitle = cursor.getString(cursor.getColumnIndexOrThrow(fields[6].name));
		return vli;
	}
	
	public void readVideoList(ArrayList<VideoListItem> arr)
	{
		readVideoList(arr, "");
	}
	
	public void readVideoList(ArrayList<VideoListItem> arr, String category)
	{
		readVideoList(arr, category, true);
	}
	
	public void readVideoList(ArrayList<VideoListItem> arr, String category, boolean clear)
	{
		if(arr == null) return;
		
		SQLiteDatabase db = null;
		try
		{
			db = dbhelper.getReadableDatabase();
			// String.valueOf turns a null category into the text "null" instead of binding a null
			// argument.
			Cursor cursor = db.query(TableName, getAllColumns(), "category = ?", new String[] { String.valueOf(category) }, null, null, null);
			if(cursor == null) { db.close(); return; }
			// The list is cleared only after the query succeeded, so a failed read leaves the
			// caller's items in place; with clear false, rows are appended.
			if(clear) arr.clear();
			// moveToFirst reads the first row and moveToNext then walks the rest; on an empty
			// result both return false and nothing is added.
			if(cursor.moveToFirst())
			{
				VideoListItem vli = getVideoItem(cursor);
				arr.add(vli);
			}
			while(cursor.moveToNext())
			{
				VideoListItem vli = getVideoItem(cursor);
				arr.add(vli);
			}
			cursor.close();
			db.close();
		}
		catch (Exception e) 
		{
			if(db != null) db.close();
		}
	}
	
	public ArrayList<String> readCategories()
	{
		ArrayList<String> arr = new ArrayList<String>();
		
		SQLiteDatabase db = null;
		try
		{
			db = dbhelper.getReadableDatabase();
			String[] columns = new String[] { fields[7].name };
			Cursor cursor = db.query(TableName, columns, null, null, fields[7].name, null, null);
			if(cursor == null) { db.close(); return arr; }
			if(cursor.moveToFirst())
			{
				// The empty default category is skipped, so items saved without a category never
				// appear in the category list.
				if(cursor.getString(0).length() > 0)
				arr.add(cursor.getString(0));
			}
			while(cursor.moveToNext())
			{
				if(cursor.getString(0).length() > 0)
				arr.add(cursor.getString(0));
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
	
	public int addVideoItem(VideoListItem vli)
	{
		return addVideoItem(vli, "");
	}
	
	public int addVideoItem(VideoListItem vli, String category)
	{
		int id = -1;
		SQLiteDatabase db = null;
		try
		{
			db = dbhelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(fields[0].name, vli.videoid);
			values.put(fields[1].name, vli.thumburl);
			values.put(fields[2].name, vli.description);
			values.put(fields[3].name, vli.published);
			values.put(fields[4].name, vli.channelid);
			values.put(fields[5].name, vli.title);
			values.put(fields[6].name, vli.channeltitle);
			values.put(fields[7].name, category);
			// insert reports a failure, such as a null value in a NOT NULL column, by returning
			// -1, which is then also stored as the item's baseid.
			id = (int) db.insert(TableName, null, values);
			vli.baseid = id;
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
	
	public boolean deleteCategory(String category)
	{
		boolean flag = false;
		try
		{
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			// True only if at least one row of that category was removed.
			int res = db.delete(TableName, fields[7].name + " = ?", new String[] { String.valueOf(category) });
			db.close();
			flag = res > 0;
		}
		catch(SQLException e)
		{
			flag = false;
		}
		return flag;
	}
	
	public boolean deleteVideoItem(long id)
	{
		boolean flag = false;
		try
		{
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			// Removes the row whose autoincrement key equals id, as stored in VideoListItem.baseid
			// by the add methods.
			int res = db.delete(TableName, "_id" + " = " + id, null);
			db.close();
			flag = res > 0;
		}
		catch(SQLException e)
		{
			flag = false;
		}
		return flag;
	}

	public void addVideoList(ArrayList<VideoListItem> arr)
	{
		addVideoList(arr, "");
	}
	
	public void addVideoList(ArrayList<VideoListItem> arr, String category)
	{
		// A null or empty list returns before the delete, so the stored rows of that category stay
		// as they are.
		if(arr == null || arr.size() == 0) return;
		
		SQLiteDatabase db = null;
		try
		{
			db = dbhelper.getWritableDatabase();
			// Replaces the rows of the given category only; other categories stay.
			db.delete(TableName, fields[7].name + " = ?", new String[] { String.valueOf(category) });
			for(VideoListItem vli : arr)
			{
				ContentValues values = new ContentValues();
				values.put(fields[0].name, vli.videoid);
				values.put(fields[1].name, vli.thumburl);
				values.put(fields[2].name, vli.description);
				values.put(fields[3].name, vli.published);
				values.put(fields[4].name, vli.channelid);
				values.put(fields[5].name, vli.title);
				values.put(fields[6].name, vli.channeltitle);
				values.put(fields[7].name, category);
				// Each item receives its new row id, or -1 if that insert failed.
				vli.baseid = (int) db.insert(TableName, null, values);
			}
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
	}
	
	public void addVideoList(VideoItemsAdapter ad)
	{
		addVideoList(ad, "");
	}
	
	public void addVideoList(VideoItemsAdapter ad, String category)
	{
		// Same as the list overload but reads items from the adapter by index; a null or empty
		// adapter leaves the stored rows untouched.
		if(ad == null || ad.getCount() == 0) return;
		
		SQLiteDatabase db = null;
		try
		{
			db = dbhelper.getWritableDatabase();
			// Replaces the rows of the given category only; other categories stay.
			db.delete(TableName, fields[7].name + " = ?", new String[] { String.valueOf(category) });
			for(int i = 0; i < ad.getCount(); i++)
			{
				VideoListItem vli = ad.getItem(i);
				ContentValues values = new ContentValues();
				values.put(fields[0].name, vli.videoid);
				values.put(fields[1].name, vli.thumburl);
				values.put(fields[2].name, vli.description);
				values.put(fields[3].name, vli.published);
				values.put(fields[4].name, vli.channelid);
				values.put(fields[5].name, vli.title);
				values.put(fields[6].name, vli.channeltitle);
				values.put(fields[7].name, category);
				vli.baseid = (int) db.insert(TableName, null, values);
			}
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
	}
}
