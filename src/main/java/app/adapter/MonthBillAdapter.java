/*
 * Builds one row per month of one year, newest first, showing each month's bill count, and opens
 * MonthBillActivity for that month on a tap. The constructor first makes placeholder Months with
 * count 0: all twelve months for a past year, or January to the current month for the current or a
 * later year. It then swaps each placeholder whose month number matches an input entry for a copy
 * of that entry and reverses the list. setCustomerId must be given a numeric string before any row
 * is tapped.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltato.bean.Month;
import com.veltato.paipaidudit.MonthBillActivity;
import com.veltato.paipaidudit.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class MonthBillAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private int year;
	private String customerId;

	/**
	 * The months argument is only read; the adapter fills its own ArrayList, so later changes to
	 * the caller's list don't show here.
	 */
	public MonthBillAdapter(Context context, int year, List<Month> months) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.year = year;
		this.months = new ArrayList<Month>();

		Calendar lastCalendar = Calendar.getInstance();
		int lastYear = lastCalendar.get(Calendar.YEAR); // 当前年份
		if (year < lastYear) {
			// Past year: slots 1 to 12 are created, each holding only its month number and zero
			// counts.
			for (int i = 1; i <= 12; i++) {
				this.months.add(new Month(0L, 0, i, 0, "", 0, 0, 0, 0, "", "", null));
			}
			// Slot i sits at index i-1, so removing and adding at i-1 replaces the placeholder
			// without shifting the other slots. The break keeps the first input entry for a month,
			// so a later duplicate is ignored. An input month with no slot, such as 11 while the
			// current month is March, matches nothing and is dropped.
			for (int i = this.months.size(); i > 0; i--) {
				for (int j = 0; j < months.size(); j++) {
					if (i == months.get(j).getMonth()) {
						this.months.remove(i - 1);
						this.months.add(i - 1,
								new Month(months.get(j).getId(), months.get(j).getCount(), months.get(j).getMonth(),
										months.get(j).getBillsCount(), months.get(j).getCreatedDate(),
										months.get(j).getPayFee(), months.get(j).getRefundFee(),
										months.get(j).getOrderStatus(), months.get(j).getPayType(),
										months.get(j).getDeviceSerialNum(), months.get(j).getOrderNo(),
										months.get(j).getTransactionId()));
						break;
					}
				}
			}
		} else {
			Calendar nowCalendar = Calendar.getInstance();
			int currentMonth = nowCalendar.get(Calendar.MONTH); // 当前年月份
			// Calendar.MONTH is zero-based, so in April it returns 3 and this loop creates slots 1
			// to 4.
			for (int i = 1; i <= currentMonth + 1; i++) {
				this.months.add(new Month(0L, 0, i, 0, "", 0, 0, 0, 0, "", "", null));
			}
			for (int i = this.months.size(); i > 0; i--) {
				for (int j = 0; j < months.size(); j++) {
					if (i == months.get(j).getMonth()) {
						this.months.remove(i - 1);
						this.months.add(i - 1,
								new Month(months.get(j).getId(), months.get(j).getCount(), months.get(j).getMonth(),
										months.get(j).getBillsCount(), months.get(j).getCreatedDate(),
										months.get(j).getPayFee(), months.get(j).getRefundFee(),
										months.get(j).getOrderStatus(), months.get(j).getPayType(),
										months.get(j).getDeviceSerialNum(), months.get(j).getOrderNo(),
										months.get(j).getTransactionId()));
						break;
					}
				}
			}
		}
		// Reversed in place: slots 1 to 4 become 4, 3, 2, 1, so position 0 is the newest month.
		Collections.reverse(this.months);
		this.reversedMonths = this.months;
	}

	private List<Month> months;

	private List<Month> reversedMonths;

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	@Override
	public int getCount() {
		// Count, items and rows all read reversedMonths, the list built by the constructor.
		return reversedMonths.size();
	}

	@Override
	public Month getItem(int position) {
		return reversedMonths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MonthViewHolder holder;

		if (convertView == null) {
			holder = new MonthViewHolder();
			convertView = inflater.inflate(R.layout.bill_list_item, null);
			holder.monthText = (TextView) convertView.findViewById(R.id.month);
			holder.countText = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		} else {
			holder = (MonthViewHolder) convertView.getTag();
		}

		// Shows the month number followed by a string resource, and the count in HTML font and big
		// tags followed by another resource.
		holder.monthText.setText(reversedMonths.get(position).getMonth() + context.getString(R.string.yue));
		holder.countText.setText(
				Html.fromHtml("<font color='#333333'><big>" + reversedMonths.get(position).getCount() + "</big></font>"
						+ context.getString(R.string.bi)));

		// The listener is set again on every bind, so a recycled view opens the month of the
		// position it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// customerId must be a decimal integer string by the time of the tap, or
				// Long.valueOf throws.
				context.startActivity(new Intent(context, MonthBillActivity.class)
						.putExtra("customerId", Long.valueOf(customerId)).putExtra("year", year)
						.putExtra("month", reversedMonths.get(position).getMonth()));
			}
		});

		return convertView;
	}

	private class MonthViewHolder {
		private TextView monthText;
		private TextView countText;
	}
}
