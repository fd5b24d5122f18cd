/*
 * Supplies the twelve cells of a numeric keypad grid. labels holds what each cell shows, and keys,
 * at the same index, holds the cell's kind: num, back or point. getView inflates
 * grid_menu_item_pay. Each cell shows its label except index 3, which shows the back icon instead.
 * The label view is tagged with the cell's kind.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltato.paipaidudit.R;

public class KeypadAdapter extends BaseAdapter {
	
	/**
	 * The two arrays must keep the same length and order, since getCount uses labels.length and
	 * getView reads both at one index.
	 */
	private String[] labels = {"1","2","3","✖","4","5","6",".","7","8","9","0"};
	private String[] keys = {"num","num","num","back","num","num","num","point","num","num","num","num"};
	
	private Context context;
	
	public KeypadAdapter(Context context){
		this.context = context;
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int i) {
		// The item is the position itself, since a cell's data lives in the two arrays.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		KeyHolder holder;
		if (view == null) {
			holder = new KeyHolder();
			view = LayoutInflater.from(context).inflate(R.layout.grid_menu_item_pay, null);
			view.setTag(holder);  
			// Padding is set only when a view is first inflated; recycled views keep it.
			view.setPadding(26, 15, 26, 15);
		}else{
			holder = (KeyHolder) view.getTag();
		}
		
		
		// The two views are looked up on every call, even when the holder comes back from the tag.
		holder.label = (TextView) view.findViewById(R.id.GridTextView);
		holder.backIcon = (ImageView) view.findViewById(R.id.iv_back);
		// Index 3 is the back key and shows only the icon; every other cell shows its label text.
		if(position != 3){
			holder.label.setVisibility(View.VISIBLE);
			holder.backIcon.setVisibility(View.GONE);
			holder.label.setText(labels[position]);
		}else{
			holder.label.setVisibility(View.GONE);
			holder.backIcon.setVisibility(View.VISIBLE);
		}
		// Tagging the label with its kind lets code holding the view tell digit, point and back
		// cells apart.
		holder.label.setTag(keys[position]);
		if(keys[position].equals("back")){
		}else if(keys[position].equals("cancel")){
		}else if(keys[position].equals("equal")){
		}else if(keys[position].equals("pay")){
		}
		return view;
	}

	class KeyHolder {
		TextView label;
		ImageView backIcon;
	}
}
