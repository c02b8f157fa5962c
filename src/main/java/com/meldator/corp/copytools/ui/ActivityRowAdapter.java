/*
 * Backs a list view of ActivityLauncher rows, each showing the launcher's icon and title.
 * updateData swaps in a copy of the given collection and refreshes the view, while moveObject
 * reorders the backing list in place. Rows are recycled through a ViewHolderItem stored as the
 * view tag, so each row's child views are looked up only once.
 */
package com.meldator.corp.copytools.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldator.corp.copytools.R;
import com.meldator.corp.copytools.launchers.ActivityLauncher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ActivityRowAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
	private List<ActivityLauncher> data;
	private Context context;

    static class ViewHolderItem {
        TextView textView;
		ImageView imageView;
    }

    public ActivityRowAdapter(Context ctx)
    {
	    context = ctx;
	    mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    data=new ArrayList<>();
    }
    
    public void updateData(Collection<ActivityLauncher> objects) {
    	data=new ArrayList<>(objects);
    	notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View v, ViewGroup parent)
    {
        View vi=v;
        ViewHolderItem viewHolder;
        // A null view means there is no row to recycle, so a new row is inflated and its holder
        // attached.
        if (vi == null) {
            vi = mInflater.inflate(R.layout.activity_row, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.textView = (TextView) vi.findViewById(R.id.text);
			viewHolder.imageView = (ImageView) vi.findViewById(R.id.image);
            vi.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderItem) vi.getTag();
        }

	    ActivityLauncher l=data.get(position);
	    viewHolder.imageView.setImageDrawable(l.getIcon(context));
	    String actionTitleString = l.getActionTitleString(context);
	    if (actionTitleString !=null) {
		    viewHolder.textView.setText(actionTitleString);
	    } else {
		    viewHolder.textView.setText(l.getActionTitle());
	    }
        return vi;
    }

    public int getCount() {
        return data.size();
    }

    public ActivityLauncher getItem(int position){
        return data.get(position);
    }

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Indexes follow remove-then-insert. On [A, B, C], moveObject(0, 2) removes A to leave [B, C],
	 * then inserts it at index 2, giving [B, C, A]. An out-of-range index throws from the list.
	 */
	public void moveObject(int from, int to) {
		ActivityLauncher o=data.remove( from);
		data.add(to, o);
	}
}
