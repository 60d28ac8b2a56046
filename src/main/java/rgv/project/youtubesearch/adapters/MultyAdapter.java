package rgv.project.youtubesearch.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins several adapters into one list. Positions run through the adapters in the order they were
 * added.
 */
public class MultyAdapter extends BaseAdapter
{
    private Context context;
    // List for stored adapters
    private List<Adapter> adapters = new ArrayList<Adapter>();
    // List for section identify
    private List<Boolean> sections = new ArrayList<Boolean>();

    public MultyAdapter(Context context)
	{
        super();
        this.context = context;
    }

    /**  Add an adapter to the sections */
    public void addAdapter(Adapter adapter)
	{
    	// sections gets one entry per item counted now. Add an adapter only after its contents are
    	// loaded, or sections and getCount disagree.
    	adapters.add(adapter);
        for (int i = 0; i < adapter.getCount(); i++)
        {
        	sections.add(false);
        }
    }

    public void clear()
    {
    	adapters.clear();
    	sections.clear();
    }
    
    /** Returns the adapter of source position */
    public Adapter getAdapter(int position)
	{
        // Example: adapters with 3 and 5 items; position 4 skips the first (4 - 3 = 1) and returns
        // the second.
        for (Adapter adapter : adapters)
		{
            int size = adapter.getCount();
            if (position < size) 
			{
            	return adapter;
            }
            position -= size;
        }
        // Returned when position is at or past getCount().
        return null;
    }

    /** Returns the real position value of position in source adapter */
    public int getRealPos(int position)
    {
    	// Counts the non-section entries up to and including position, minus one. With sections
    	// [true, false, false], position 2 gives 1. Since addAdapter only adds false, the result
    	// equals position.
    	if(position < 0) return -1;
    	// Throws IndexOutOfBoundsException when position is at or past sections.size().
    	if(sections.get(position)) return -1;
    	
        int realpos = 0;
        for(int j = 0; j <= position; j++)
        {
        	if(sections.get(j) == false)
        	{
        		realpos++;
        	}
        }
        return realpos - 1;
    }
    
    /** Returns identify of section. True if item by 'position' is header of adapter. Else return false */
    public boolean isSection(int position)
    {
    	// An empty list answers false. A non-empty list with position out of range throws.
    	if(sections.size() > 0)
    		return sections.get(position);
    	else
    		return false;
    }
    
    /** Returns the item of the source adapter at position, or null if position is out of range */
    @Override
    public Object getItem(int position)
	{
        for (Adapter adapter : adapters)
		{
            int size = adapter.getCount();
            if (position < size) 
			{
            	return adapter.getItem(position);
            }
            position -= size;
        }
        return null;
    }

    public boolean areAllItemsSelectable()
    {
        return false;
    }

    @Override
    public boolean isEnabled(int position)
	{
        // Throws for a position outside sections, same as getRealPos.
        return !sections.get(position);
    }

    @Override
    public int getCount()
	{
        int total = 0;
        for (Adapter adapter : adapters)
		{
            total += adapter.getCount();
        }
        return total;
    }

    @Override
    public int getViewTypeCount()
    {
        int total = 1; // ViewTypeCount is at least 1 because 1 is own count
        for (Adapter adapter : adapters)
		{
            total += adapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position)
    {
        int type = 1; // 0 is reserved as own viewType
        for (Adapter adapter : adapters)
        {
            final int size = adapter.getCount();
            if (position < size) 
			{
            	// Each adapter's types are shifted past all earlier adapters' types. Example: a
            	// first adapter with 2 types and a second with 1 gives a count of 4; the second
            	// adapter's type 0 becomes 3.
            	return type + adapter.getItemViewType(position);
            }
            position -= size;
            type += adapter.getViewTypeCount(); 
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
	{
        for (Adapter adapter : adapters)
        {
            int size = adapter.getCount();
            if (position < size)
            {
            	// convertView is passed through unchanged. The list only hands back a view of the
            	// same view type, and the per-adapter offsets keep types apart.
            	return adapter.getView(position, convertView, parent);
            }
            position -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int position)
    {
    	// Every row reports id 0, so ids cannot tell rows apart.
    	return 0;
    }
    
}
