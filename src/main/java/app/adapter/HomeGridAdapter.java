/*
 * Fills a home grid with icon-and-label cells, sizing each cell as a square fraction of the screen
 * width chosen by column. Column 1 gives width/3 cells on a transparent background, column 2 gives
 * width/2 cells on white, and any other value gives width/4 cells on white. Label color, size and
 * background are set only when a view is first inflated, because column is fixed at construction.
 * Later binds change only the icon and the name.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltato.bean.GridViewData;
import com.veltato.paipaidudit.R;

import java.util.List;

public class HomeGridAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<GridViewData> items;
	/**
	 * Layout mode; 1 and 2 are handled specially, and every other value gets the four-across
	 * sizing.
	 */
	private int column;

	public HomeGridAdapter(Context context, List<GridViewData> items, int column) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.items = items;
		this.column = column;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridViewHolder holder;
		if (convertView == null) {
			holder = new GridViewHolder();
			convertView = inflater.inflate(R.layout.home_gridview_item, null);
			holder.iconView = (ImageView) convertView.findViewById(R.id.home_gv_iv);
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.gridview_item);
			holder.labelView = (TextView) convertView.findViewById(R.id.home_gv_tv);
			// Only columns 1 and 2 set a label color; other values keep the color from the layout.
			if (column == 1) {
				holder.labelView.setTextColor(Color.parseColor("#ffffff"));
			} else if (column == 2) {
				holder.labelView.setTextColor(Color.parseColor("#666666"));
			}

			// Uses the full display width, not the grid's own width: for a 1080-pixel screen and
			// column 2, each cell is 540 by 540.
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();

			if (column == 2) {
				// AbsListView.LayoutParams is the params type an adapter view expects for its
				// children, and setting it here overrides the size from the inflated layout.
				convertView.setLayoutParams(new AbsListView.LayoutParams(width / 2, width / 2));
				holder.itemLayout.setBackgroundColor(Color.parseColor("#ffffff"));
			} else if (column == 1) {
				convertView.setLayoutParams(new AbsListView.LayoutParams(width / 3, width / 3));
				holder.itemLayout.setBackgroundColor(Color.TRANSPARENT);
			} else {
				convertView.setLayoutParams(new AbsListView.LayoutParams(width / 4, width / 4));
				holder.itemLayout.setBackgroundColor(Color.parseColor("#ffffff"));
			}

			convertView.setTag(holder);
		} else {
			holder = (GridViewHolder) convertView.getTag();
		}

		for (int i = 0; i < items.size(); i++) {
			holder.iconView.setImageResource(items.get(position).getImage());
			holder.labelView.setText(items.get(position).getName());
		}
		return convertView;
	}

	private class GridViewHolder {
		private ImageView iconView;
		private TextView labelView;
		private LinearLayout itemLayout;
	}
}
