/*
 * Creates the database for one table. The table name is also passed as the database name, so each
 * table lives in its own database file at version 1.
 */
package rgv.project.youtubesearch.bases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseHelper extends SQLiteOpenHelper 
{	
	private String tableName = "Base";
	private Field[] fields;
	private static final int DATABASE_VERSION = 1;

	/**
	 * Indexed by Field.type: 0 gives a TEXT column and 1 an INTEGER column, both NOT NULL.
	 */
	private static String[] FieldType = { " TEXT" + " NOT" + " NULL", " INTEGER" + " NOT" + " NULL" };

	public void ClearTable(SQLiteDatabase db)
	{
		db.execSQL("delete from " + tableName);
	}
	
	public BaseHelper(Context context, String tableName, Field[] fields)
	{
		super(context, tableName, null, DATABASE_VERSION);
		this.tableName = tableName;
		this.fields = fields;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// For BaseSearch's single text field this builds "CREATE TABLE search_table (_id INTEGER
		// PRIMARY KEY AUTOINCREMENT NOT NULL, search_text TEXT NOT NULL);".
		String sql = "CREATE TABLE " + tableName + " (" + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT" + " NOT NULL";
		for (Field field : fields)
			sql += ", " + field.name + FieldType[field.type];
		db.execSQL(sql + ");");
	}

	public String fieldsname()
	{
		String name = null;
		for(Field field : fields)
			if(name == null)
				name = field.name;
			else 
				name += ", " + field.name;
		return name;
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion){}
}
