/*
 * Feeds a ListView with one row per DeviceList group, and each row shows the group's date and
 * count above a nested CustomeListView of that group's Month entries, backed by a
 * MonthBillItemAdapter. getView reuses a GroupHolder cached in the view tag. On every bind it
 * builds a new nested adapter and click listener for the row. A tap on a nested row passes that
 * Month to the OnMonthClickListener given through setMonthClickListener, so the listener must be
 * set before the list can be tapped.
 */
package app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltato.bean.DeviceList;
import com.veltato.bean.Month;
import com.veltato.paipaidudit.R;
import com.veltato.utils.SystemUtils;
import com.veltato.view.CustomeListView;

import java.util.List;

public class BillGroupAdapter extends BaseAdapter {
	
	private List<DeviceList> groups;
	private List<Month> months;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * getView reassigns this on every call, so it only holds the nested adapter of the row bound
	 * last, like the months field above.
	 */
	private MonthBillItemAdapter monthAdapter;
	private OnMonthClickListener monthClickListener;
	
	public BillGroupAdapter(Context context, List<DeviceList> groups){
		this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.groups = groups;
	}
	
	public interface OnMonthClickListener{
		public void onMonthClick(Month month);
	}
	
	public void setMonthClickListener(OnMonthClickListener monthClickListener){
		this.monthClickListener = monthClickListener;
	}
	
	/**
	 * Appends to the list passed to the constructor; the caller must still call
	 * notifyDataSetChanged for the ListView to show the new row.
	 */
	public void addGroup(DeviceList group){
		this.groups.add(group);
	}

	public int getCount() {
		return groups.size();
	}

	public DeviceList getItem(int i) {
		return groups.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		final GroupHolder holder;
		if (view == null) {
			holder = new GroupHolder();
			view = inflater.inflate(R.layout.billlist_item, null);
			holder.amountView = (TextView)view.findViewById(R.id.amount);
			holder.countView = (TextView)view.findViewById(R.id.count);
			holder.listView = (CustomeListView)view.findViewById(R.id.bill_list);
			view.setTag(holder);
		}else{
			holder = (GroupHolder) view.getTag();
		}
		
		// A group without a date hides both header views. Otherwise its first ten characters are
		// kept, so the date must be at least ten long, and dashes become dots: yyyy-MM-dd becomes
		// yyyy.MM.dd.
		if(groups.get(position).getDate() != null){
			String date = groups.get(position).getDate().substring(0, 10);
			date = date.replaceAll("-", ".");
			// The current date is normalised the same way, so the header for today's group shows
			// the jr string instead of the date.
			if(date.equals(SystemUtils.getCurrentDate().replaceAll("-", "."))){
				holder.amountView.setText(R.string.jr);
			}else{
				holder.amountView.setText(date);
			}
			// The count sits inside a font tag so Html.fromHtml colours just the number, and the b
			// string is appended in the default colour.
			holder.countView.setText(Html.fromHtml("<font color='#333333'>" + groups.get(position).getCount() +
					"</font>" + context.getString(R.string.b)));
			holder.amountView.setVisibility(View.VISIBLE);
			holder.countView.setVisibility(View.VISIBLE);
		}else{
			// The texts are cleared as well as hidden because a recycled view may still carry the
			// previous group's header.
			holder.amountView.setText("");
			holder.countView.setText("");
			holder.amountView.setVisibility(View.GONE);
			holder.countView.setVisibility(View.GONE);
		}
		months = groups.get(position).getList();
		monthAdapter = new MonthBillItemAdapter(context, months);
		holder.listView.setAdapter(monthAdapter);
		holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int monthIndex,
					long id) {
				// position is the group index captured when the row was bound, and monthIndex is
				// the tapped nested row, so the Month is read from that group's current list.
				monthClickListener.onMonthClick(groups.get(position).getList().get(monthIndex));
			}
			
		});
		// Keeps the nested list from taking focus, so focus stays with the outer list.
		holder.listView.setFocusableInTouchMode(false);
		holder.listView.setFocusable(false);
		return view;
	}
	
	private class GroupHolder {  
        private TextView amountView;
        private TextView countView;
        private CustomeListView listView;
    }

}
