/*
 * Base for one SQLite table: holds its name and Field list plus the BaseHelper that opens its
 * database. Subclasses fill in fields and then call open; close, clear and the subclass queries
 * need open to have been called first.
 */
package rgv.project.youtubesearch.bases;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class BaseCustom 
{
	public BaseHelper dbhelper;
	public boolean closed = true;
	public String TableName = null;
	public Field[] fields = null;
	
	public void close()
	{
		dbhelper.close();
		closed = true;
	}
	
	public String[] getAllColumns()
	{
		// One slot more than the fields because "_id" comes first; with eight fields the array
		// holds nine names.
		String[] allcolumns = new String[fields.length + 1];
		allcolumns[0] = "_id";
		int i = 1;
		for(Field field : fields)
		{
			allcolumns[i] = field.name;
			i++;
		}
		return allcolumns;
	}
	
	public void open(Context context)
	{
		if(closed == false)
		{
			dbhelper.close();
		}
		dbhelper = new BaseHelper(context, TableName, fields);
		closed = false;
	}
	
	public BaseCustom(String tableName, Field[] fields)
	{
		TableName = tableName;
		this.fields = fields;
	}
	
	public boolean clear()
	{
		boolean flag = false;
		try
		{
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			db.execSQL("delete from " + TableName);
			db.close();
			flag = true;
		}
		catch(SQLException e)
		{
			flag = false;
		}
		return flag;
	}
}
