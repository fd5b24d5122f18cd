/*
 * Builds the grouped bill list for a RecyclerView: each DeviceList group becomes one billlist_item
 * row with a date header, a count and a nested CustomeListView backed by a MonthBillItemAdapter.
 * onCreateViewHolder inflates the row, and GroupViewHolder looks up its three views once.
 * onBindViewHolder then fills those views and puts a click listener on the nested list. A tap
 * copies the chosen Month's fields into a new DeviceList and opens TransactionDetailActivity with
 * it.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltato.bean.DeviceList;
import com.veltato.bean.Month;
import com.veltato.paipaidudit.R;
import com.veltato.paipaidudit.TransactionDetailActivity;
import com.veltato.utils.SystemUtils;
import com.veltato.view.CustomeListView;

import java.util.List;

public class BillGroupRecyclerAdapter extends RecyclerView.Adapter{
	
	private List<DeviceList> groups;
	private List<Month> months;
	private Context context;
	private MonthBillItemAdapter monthAdapter;
	private OnMonthClickListener monthClickListener;
	
	public BillGroupRecyclerAdapter(Context context, List<DeviceList> groups){
        this.context = context;
        this.groups = groups;
	}
	
	public interface OnMonthClickListener{
		public void onMonthClick(Month month);
	}
	
	public DeviceList getGroup(int i){
		return groups.get(i);
	}
	
	/**
	 * Returns the backing list itself, not a copy, so changes made through it change what the
	 * adapter shows.
	 */
	public List<DeviceList> getGroups(){
		return groups;
	}
	
	public void setMonthClickListener(OnMonthClickListener monthClickListener){
		this.monthClickListener = monthClickListener;
	}
	
	/**
	 * Appends to the shared list; the caller must notify the adapter, for example with
	 * notifyItemInserted, before the RecyclerView draws the new row.
	 */
	public void addGroup(DeviceList group){
		this.groups.add(group);
	}

	class GroupViewHolder extends RecyclerView.ViewHolder{
		private TextView amountView;
        private TextView countView;
        private CustomeListView listView;
        
        /**
         * Overwritten with the bound position on every onBindViewHolder call.
         */
        public int position;
        
		public GroupViewHolder(View view) {
			super(view);
			amountView = (TextView)view.findViewById(R.id.amount);
			countView = (TextView)view.findViewById(R.id.count);
			listView = (CustomeListView)view.findViewById(R.id.bill_list);
		}
	}

	@Override
	public int getItemCount() {
		return groups.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final GroupViewHolder viewHolder = (GroupViewHolder) holder;
		viewHolder.position = position;
		// A group without a date hides both header views. Otherwise its first ten characters are
		// kept, so the date must be at least ten long, and dashes become dots: yyyy-MM-dd becomes
		// yyyy.MM.dd.
		if(groups.get(position).getDate() != null){
			String date = groups.get(position).getDate().substring(0, 10);
			date = date.replaceAll("-", ".");
			// The current date is normalised the same way, so the header for today's group shows
			// the jr string instead of the date.
			if(date.equals(SystemUtils.getCurrentDate().replaceAll("-", "."))){
				viewHolder.amountView.setText(R.string.jr);
			}else{
				viewHolder.amountView.setText(date);
			}
			// Html.fromHtml colours only the count inside the font tag, and the b string follows
			// in the default colour.
			viewHolder.countView.setText(Html.fromHtml("<font color='#333333'>" + groups.get(position).getCount() +
					"</font>" + context.getString(R.string.b)));
			viewHolder.amountView.setVisibility(View.VISIBLE);
			viewHolder.countView.setVisibility(View.VISIBLE);
		}else{
			// The texts are cleared as well as hidden so a recycled holder cannot show the
			// previous group's header.
			viewHolder.amountView.setText("");
			viewHolder.countView.setText("");
			viewHolder.amountView.setVisibility(View.GONE);
			viewHolder.countView.setVisibility(View.GONE);
		}
		months = groups.get(position).getList();
		monthAdapter = new MonthBillItemAdapter(context, months);
		viewHolder.listView.setAdapter(monthAdapter);
		viewHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int monthIndex,
					long id) {
				// Uses the group position captured at bind time and the nested row index to read
				// the tapped Month.
				Month month = groups.get(position).getList().get(monthIndex);
				// The detail screen receives its record as a DeviceList under the "data" extra, so
				// each needed Month field is copied into a new one.
				DeviceList data = new DeviceList();
				data.setId(month.getId());
				data.setPayType(month.getPayType());
				data.setPayFee(month.getPayFee());
				// The refund fee is narrowed with an int cast before it is stored.
				data.setRefundFee((int) month.getRefundFee());
				data.setOrderStatus(month.getOrderStatus());
				data.setTransactionId(month.getTransactionId());
				data.setDeviceSerialNum(month.getDeviceSerialNum());
				// The created date loses its last two characters and has its dashes turned into
				// dots before it becomes the display date. It must therefore be at least two
				// characters long.
				data.setStringdate(month.getCreatedDate().substring(0, month.getCreatedDate().length() - 2).replace("-", "."));
				data.setOrderNo(month.getuOrderNo());
				Intent intent = new Intent(context, TransactionDetailActivity.class);
				// Sends the copied record together with isdatechange set to false.
				intent.putExtra("data", data).putExtra("isdatechange", false);
				context.startActivity(intent);
			}
			
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.billlist_item, null);
		return new GroupViewHolder(view);
	}

}
