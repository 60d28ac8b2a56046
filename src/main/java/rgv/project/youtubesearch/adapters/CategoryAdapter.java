/*
 * Binds a list of category name strings to rows that each show the name, a fixed category icon and
 * a menu button. getView reuses recycled rows through a ViewHolder kept in the row's tag. It also
 * stamps each menu button with its row position, so the shared listener from
 * setMenuButtonClickListener can tell which category was tapped. That listener must be set before
 * rows are first inflated, because it is attached only at inflation.
 */
package rgv.project.youtubesearch.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import rgv.project.youtubesearch.R;

public class CategoryAdapter extends ArrayAdapter<String>
{
	Context context;
	View.OnClickListener menuclicklistener;
	
	public CategoryAdapter(Context context, ArrayList<String> objects)
	{
		super(context, R.layout.categoryitemlayout, R.id.text, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		View item;
		if (convertView == null)
		{
			item = LayoutInflater.from(context).inflate(R.layout.categoryitemlayout, null, true);
			holder = new ViewHolder();
			holder.textView = item.findViewById(R.id.text);
			holder.imageView = item.findViewById(R.id.img);
			holder.button = item.findViewById(R.id.menu_button);
			holder.button.setOnClickListener(menuclicklistener);
			item.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
			item = convertView;
		}
		// A recycled view without a ViewHolder tag is logged and handed back unbound.
		if(holder == null) 
		{
			Log.e("MENUDIALOG", "holder is nul");
			return convertView;
		}
		String obj = getItem(position);
		holder.textView.setText(obj);
		holder.imageView.setImageResource(R.mipmap.ic_category);
		// The boxed position is read back by the click listener; it is refreshed on every bind
		// because recycled rows move to new positions.
		holder.button.setTag(Integer.valueOf(position));
		return item;
	}

	class ViewHolder 
	{
		public ImageView imageView;
		public TextView textView;
		public ImageButton button;
	}
	
	public void setMenuButtonClickListener(View.OnClickListener listener)
	{
		menuclicklistener = listener;
	}
}
