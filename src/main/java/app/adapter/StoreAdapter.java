/*
 * Shows a store_item row with just the name for each DeviceList in the list it is given. addStore
 * appends to that same list, and the caller must then notify the adapter for the new row to
 * appear. getView keeps the name view in a StoreHolder stored as the view tag, so the lookup runs
 * only on first inflate.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltato.bean.DeviceList;
import com.veltato.paipaidudit.R;

import java.util.List;

public class StoreAdapter extends BaseAdapter{
	
	private List<DeviceList> stores;
	private Context context;
	private LayoutInflater inflater;
	
	public StoreAdapter(Context context, List<DeviceList> stores){
		this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.stores = stores;
	}
	
	public void addStore(DeviceList store){
		this.stores.add(store);
	}

	@Override
	public int getCount() {
		return stores.size();
	}

	@Override
	public DeviceList getItem(int i) {
		return stores.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Returns 0 for every position.
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final StoreHolder holder;
		if (view == null) {
			holder = new StoreHolder();
			view = inflater.inflate(R.layout.store_item, null);
			holder.name = (TextView)view.findViewById(R.id.name);
			view.setTag(holder);  
		}else{
			holder = (StoreHolder) view.getTag();
		}
		holder.name.setText(stores.get(position).getName());
		return view;
	}
	
	private class StoreHolder {  
        private TextView name;
    }

}
