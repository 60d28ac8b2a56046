/*
 * Pairs an icon resource id with a label for one menu dialog row.
 */
package rgv.project.youtubesearch.adapters;

import rgv.project.youtubesearch.R;

public class MenuListItem
{
	int iconid = R.mipmap.ic_launcher;
	String text = "";
	
	public MenuListItem(int iconid, String text)
	{
		this.iconid = iconid;
		this.text = text;
	}
}
