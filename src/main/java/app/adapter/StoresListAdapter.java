/*
 * Binds StoreData entries to storeslist_item rows, each showing the customer name and four
 * amounts: real, paid, refunded and discountable fee. All four amounts are formatted by
 * SystemUtils.formatYuan. addStore appends to the list passed in. getView reuses a
 * StoresListHolder kept in the view tag, so the five view lookups happen only when a row is first
 * inflated.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltato.bean.StoreData;
import com.veltato.paipaidudit.R;
import com.veltato.utils.SystemUtils;

import java.util.List;

/**
 * 门店列表adapter
 *
 */
public class StoresListAdapter extends BaseAdapter {
	
	private List<StoreData> stores;
	private Context context;
	private LayoutInflater inflater;
	
	public StoresListAdapter(Context context, List<StoreData> stores){
		this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.stores = stores;
	}
	
	/**
	 * Appends to the caller's list; the row appears only after the adapter is notified of the
	 * change.
	 */
	public void addStore(StoreData store){
		this.stores.add(store);
	}

	@Override
	public int getCount() {
		return stores.size();
	}

	@Override
	public StoreData getItem(int i) {
		return stores.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final StoresListHolder holder;
		if (view == null) {
			holder = new StoresListHolder();
			view = inflater.inflate(R.layout.storeslist_item, null);
			holder.name = (TextView)view.findViewById(R.id.md_name);
			holder.realFee = (TextView)view.findViewById(R.id.realfee_tv);
			holder.payFee = (TextView)view.findViewById(R.id.payfee_tv);
			holder.refundFee = (TextView)view.findViewById(R.id.refundfee_tv);
			// The preferentialfee_tv view is the one that shows the discountable fee.
			holder.discountableFee = (TextView)view.findViewById(R.id.preferentialfee_tv);
			view.setTag(holder);  
		}else{
			holder = (StoresListHolder) view.getTag();
		}
		// All five texts are set on every call, so recycled rows never show another store's
		// figures.
		holder.name.setText(stores.get(position).getCustomerName());
		holder.realFee.setText(SystemUtils.formatYuan(stores.get(position).getRealFee()));
		holder.payFee.setText(SystemUtils.formatYuan(stores.get(position).getPayFee()));
		holder.refundFee.setText(SystemUtils.formatYuan(stores.get(position).getRefundFee()));
		holder.discountableFee.setText(SystemUtils.formatYuan(stores.get(position).getDiscountableFee()));
		return view;
	}
	
	private class StoresListHolder {  
        private TextView name;
        private TextView realFee;
        private TextView payFee;
        private TextView refundFee;
        private TextView discountableFee;
    }

}
