/*
 * Lists years, each row showing the year, its bill count and a nested CustomeListView of that
 * year's months, which is driven by a new MonthBillAdapter. Each DeviceList item supplies the
 * year, the count and the month list through getList. Every bind overwrites the shared months and
 * monthAdapter fields, so getMonthCount reports the months of whichever row was bound last.
 * setCustomerId should be called before rows are bound, because each nested adapter takes the
 * value at bind time.
 */
package app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltato.bean.DeviceList;
import com.veltato.bean.Month;
import com.veltato.paipaidudit.R;
import com.veltato.view.CustomeListView;

import java.util.List;

public class YearBillAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<DeviceList> years;
	private List<Month> months;
	/**
	 * Holds only the adapter made for the row bound most recently.
	 */
	private MonthBillAdapter monthAdapter;
	private String customerId;

	public YearBillAdapter(Context context, List<DeviceList> years) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.years = years;
	}

	public int getMonthCount() {
		// No row bound yet: no months.
		return months == null ? 0 : months.size();
	}

	/**
	 * Appends to the caller's list; the new row shows only after the host list is told the data
	 * changed.
	 */
	public void addYear(DeviceList year) {
		years.add(year);
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	@Override
	public int getCount() {
		return years.size();
	}

	@Override
	public DeviceList getItem(int position) {
		return years.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		YearViewHolder holder;
		if (convertView == null) {
			holder = new YearViewHolder();
			convertView = inflater.inflate(R.layout.billlist_item, null);
			holder.amountText = (TextView) convertView.findViewById(R.id.amount);
			holder.countText = (TextView) convertView.findViewById(R.id.count);
			holder.billList = (CustomeListView) convertView.findViewById(R.id.bill_list);
			convertView.setTag(holder);
		} else {
			holder = (YearViewHolder) convertView.getTag();
		}

		holder.amountText.setText(years.get(position).getYear() + context.getString(R.string.n));

		holder.countText.setText(Html.fromHtml("<font color='#333333'>" + years.get(position).getCount()
				+ "</font>" + context.getString(R.string.bi)));
		// Set visible on every bind, whatever visibility the layout starts with.
		holder.countText.setVisibility(View.VISIBLE);

		months = years.get(position).getList();
		// A fresh month adapter per bind keeps the nested list in step with this row's year, even
		// when the view is recycled from another year.
		monthAdapter = new MonthBillAdapter(context, years.get(position).getYear(), months);
		holder.billList.setAdapter(monthAdapter);
		// Set after setAdapter, which is enough because the month adapter reads customerId only
		// inside its click handler.
		monthAdapter.setCustomerId(customerId);

		return convertView;
	}

	private class YearViewHolder {
		private TextView amountText;
		private TextView countText;
		private CustomeListView billList;
	}
}
