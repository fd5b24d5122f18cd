/*
 * Lists transaction totals by payment name with a color swatch, formatting the sum by the mode
 * given at construction. Mode 1 formats the sum through SystemUtils.formatYuan, and mode 2 shows
 * it cast to an int. Any other mode leaves the sum text as the layout or the recycled row had it.
 * The name and the swatch color are set on every bind whatever the mode.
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

import java.util.List;

public class TransactionCountAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<Transac> transactions;
	private int mode; // 1金额 2笔数

	public interface OnSelectListener {
		/**
		 * Callback that carries a chosen year, month and day.
		 */
		public void onSelect(int year, int month, int day);
	}

	/**
	 * @param type
	 *            : 1，金额 2，笔数
	 */
	public TransactionCountAdapter(Context context, List<Transac> transactions, int type) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		mode = type;
		this.transactions = transactions;
	}

	@Override
	public int getCount() {
		return transactions.size();
	}

	@Override
	public Object getItem(int position) {
		return transactions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TransactionViewHolder holder;
		if (convertView == null) {
			holder = new TransactionViewHolder();
			convertView = inflater.inflate(R.layout.countlist_item, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.colorView = convertView.findViewById(R.id.color);
			holder.sumText = (TextView) convertView.findViewById(R.id.sum);
			convertView.setTag(holder);
		} else {
			holder = (TransactionViewHolder) convertView.getTag();
		}
		holder.nameText.setText(transactions.get(position).getPayname());
		// Only modes 1 and 2 write the sum, so with any other mode a recycled row keeps its
		// earlier sum text.
		if (mode == 1) {
			holder.sumText.setText(SystemUtils.formatYuan(transactions.get(position).getSum()));
		} else if (mode == 2) {
			// The int cast means the text shows no fractional digits, and concatenating with an
			// empty string turns the number into text.
			holder.sumText.setText((int) transactions.get(position).getSum() + "");
		}
		// getColor is used as a packed color int for the swatch background.
		holder.colorView.setBackgroundColor(transactions.get(position).getColor());
		return convertView;
	}

	private class TransactionViewHolder {
		private TextView nameText;
		private View colorView;
		private TextView sumText;
	}
}
