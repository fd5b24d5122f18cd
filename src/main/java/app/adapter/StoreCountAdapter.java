/*
 * Lists Transac totals as storecount_item rows, each with a name, a colour swatch and a sum. mode
 * chooses whether the sum shows as a yuan amount or as a whole count. The constructor sorts the
 * given list in place, largest sum first, before keeping it, so the caller's list is reordered
 * too.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltato.bean.Transac;
import com.veltato.paipaidudit.R;
import com.veltato.utils.SystemUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StoreCountAdapter extends BaseAdapter {
	
	private List<Transac> transactions;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Fixed at construction; only 1 and 2 change how the sum is shown.
	 */
	private int mode;
	
	public StoreCountAdapter(Context context, List<Transac> transactions, int mode){
		this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.mode = mode;
        // Comparing second against first gives descending order, so sums 5, 20 and 12 end up as
        // 20, 12, 5. Equal sums compare as 0 and keep their relative order, since Collections.sort
        // is stable.
        Collections.sort(transactions, new Comparator<Transac>() {//降序

			@Override
			public int compare(Transac first, Transac second) {
				return Double.compare(second.getSum(), first.getSum());
			}
		});
        this.transactions = transactions;
	}

	@Override
	public int getCount() {
		return transactions.size();
	}

	@Override
	public Object getItem(int i) {
		return transactions.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final StoreCountHolder holder;
		if (view == null) {
			holder = new StoreCountHolder();
			view = inflater.inflate(R.layout.storecount_item, null);
			holder.name = (TextView)view.findViewById(R.id.name);
			holder.colorView = view.findViewById(R.id.color);
			holder.sum = (TextView)view.findViewById(R.id.sum);
			view.setTag(holder);  
		}else{
			holder = (StoreCountHolder) view.getTag();
		}
		
		holder.name.setText(transactions.get(position).getPayname());
		// Mode 1 formats the sum as yuan followed by the y string. Mode 2 truncates it to an int
		// followed by the b string, so 7.9 shows as 7. Any other mode leaves the recycled text
		// unchanged.
		if(mode == 1){
			holder.sum.setText(SystemUtils.formatYuan(transactions.get(position).getSum()) + context.getString(R.string.y));
		}else if(mode == 2){
			holder.sum.setText((int)transactions.get(position).getSum() + context.getString(R.string.b));
		}
		// The value from getColor is used directly as a colour int for the swatch background.
		holder.colorView.setBackgroundColor(transactions.get(position).getColor());
		
		return view;
	}
	
	private class StoreCountHolder {  
        private TextView name;
        private View colorView;
        private TextView sum;
    }

}
