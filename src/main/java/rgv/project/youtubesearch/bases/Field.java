/*
 * Describes one table column by name and type; the type indexes BaseHelper's column type list, 0
 * for text and 1 for integer.
 */
package rgv.project.youtubesearch.bases;

public class Field
{
	public static byte FIELD_TEXT = 0;
	public static byte FIELD_INTEGER = 1;
	public String name = "";
	public byte type = FIELD_TEXT;
	
	public Field(String name, byte type){this.name = name; this.type = type;}
	public Field(String name, int type){this.name = name; this.type = (byte)type;}
}
