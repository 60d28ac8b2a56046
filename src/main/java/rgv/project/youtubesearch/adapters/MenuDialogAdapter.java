/*
 * Binds MenuListItem entries, each an icon resource and a label, to the rows of a menu dialog
 * list. getView reuses recycled rows through a ViewHolder tag and copies the item's text and icon
 * into them.
 */
package rgv.project.youtubesearch.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import rgv.project.youtubesearch.R;

public class MenuDialogAdapter extends ArrayAdapter<MenuListItem>
{
	Context context;
	
	public MenuDialogAdapter(Context context, ArrayList<MenuListItem> objects)
	{
		super(context, R.layout.menudialogitem, R.id.text, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		View item;
		if (convertView == null)
		{
			item = LayoutInflater.from(context).inflate(R.layout.menudialogitem, null, true);
			holder = new ViewHolder();
			holder.textView = item.findViewById(R.id.text);
			holder.imageView = item.findViewById(R.id.img);
			item.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
			item = convertView;
		}
		// A recycled view without a ViewHolder tag is logged and returned without binding.
		if(holder == null) 
		{
			Log.e("MENUDIALOG", "holder is nul");
			return convertView;
		}
		MenuListItem obj = getItem(position);
		// A null item is replaced by a placeholder with the launcher icon and the text
		// "ErrorLoading", so the row still renders.
		if(obj == null)
		{
			obj = new MenuListItem(R.mipmap.ic_launcher, "ErrorLoading");
			Log.e("MENUDIALOG", "Get item pos err. pos=" + position);
		}
		holder.textView.setText(obj.text);
		holder.imageView.setImageResource(obj.iconid);
		return item;
	}

	class ViewHolder 
	{
		public ImageView imageView;
		public TextView textView;
	}
}
