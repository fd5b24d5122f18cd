/*
 * Shows currency codes as their display names from CurrencyHelper and highlights the row whose
 * position equals selectedIndex with a different text color and background. The caller moves the
 * highlight through setSelectedIndex, which only stores the index, so rows show the new style the
 * next time the host list rebinds them. Recycled views carry a holder in their tag so that a bind
 * skips findViewById.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltato.paipaidudit.R;
import com.veltato.utils.CurrencyHelper;

import java.util.List;

public class CurrencyFilterAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<String> items;
	/**
	 * Position of the highlighted row; a value outside 0 to count-1, such as -1, leaves every row
	 * in the unselected style.
	 */
	private int selectedIndex;

	public CurrencyFilterAdapter(Context context, List<String> items, int selectedIndex) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.items = items;
		this.selectedIndex = selectedIndex;
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public String getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CurrencyViewHolder holder;
		if (convertView == null) {
			holder = new CurrencyViewHolder();
			// Inflated only when there is no view to recycle, and the holder found here is reused
			// on every later bind of this view.
			convertView = inflater.inflate(R.layout.popup_payment_gride_item, null);
			holder.textView = (TextView) convertView.findViewById(R.id.text1);
			convertView.setTag(holder);
		} else {
			holder = (CurrencyViewHolder) convertView.getTag();
		}

		holder.textView.setText(CurrencyHelper.getInstance().getCurrencyName(context, items.get(position)));

		// Both branches set color and background, so a recycled view that was highlighted for an
		// earlier position is reset.
		if (selectedIndex == position) {
			holder.textView.setTextColor(Color.parseColor("#347AEA"));
			holder.textView.setBackgroundResource(R.drawable.currencyfilter_check_bg);
		} else {
			holder.textView.setTextColor(Color.parseColor("#666666"));
			holder.textView.setBackgroundResource(R.drawable.currencyfilter_uncheck_bg);
		}

		return convertView;
	}

	private class CurrencyViewHolder {
		private TextView textView;
	}
}
