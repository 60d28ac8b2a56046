/*
 * Binds VideoListItem search results to rows showing a thumbnail, title, channel, publish date and
 * a menu button. The adapter starts empty and is filled through the inherited ArrayAdapter
 * methods. getView reuses rows through a ViewHolder tag and loads each thumbnail by URL with
 * Universal Image Loader's shared instance.
 */
package rgv.project.youtubesearch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import rgv.project.youtubesearch.R;
import rgv.project.youtubesearch.VideoListItem;

public class VideoItemsAdapter extends ArrayAdapter<VideoListItem>
{
	Context context;
	View.OnClickListener menuclicklistener;
	
	public VideoItemsAdapter(Context context)
	{
		super(context, R.layout.videoitemlayout, R.id.videoitem_title);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			View item = LayoutInflater.from(context).inflate(R.layout.videoitemlayout, null, true);
			holder = new ViewHolder();
			holder.image = item.findViewById(R.id.videoitem_image);
			holder.tv_title = item.findViewById(R.id.videoitem_title);
			holder.tv_channel = item.findViewById(R.id.videoitem_channel);
			holder.tv_date = item.findViewById(R.id.videoitem_date);
			holder.menubtn = item.findViewById(R.id.menu_button);
			// The listener is attached only when a row is inflated, so it must be set through
			// setMenuButtonClickListener before the list first draws.
			if(menuclicklistener != null) holder.menubtn.setOnClickListener(menuclicklistener);
			item.setTag(holder);
			convertView = item;
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		VideoListItem item = getItem(position);
		// A null item is swapped for a default VideoListItem so the binding below has an object to
		// read.
		if(item == null) item = new VideoListItem();
		holder.tv_date.setText(item.published);
		holder.tv_channel.setText(item.channeltitle);
		holder.tv_title.setText(item.title);
		// Rows are recycled, so the position tag is refreshed on each bind for the click listener
		// to read.
		holder.menubtn.setTag(position);
		
		ImageLoader.getInstance().displayImage(item.thumburl, holder.image);
		
		return convertView;
	}

	class ViewHolder 
	{
		public ImageView image;
		public TextView tv_title;
		public TextView tv_channel;
		public TextView tv_date;
		public ImageButton menubtn;
	}
	
	public void setMenuButtonClickListener(View.OnClickListener listener)
	{
		menuclicklistener = listener;
	}
}
