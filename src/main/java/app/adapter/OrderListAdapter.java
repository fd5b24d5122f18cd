/*
 * Adapts one list of DeviceList orders to both RecyclerView.Adapter and ListAdapter, so a single
 * instance can back either kind of list. Both paths create rows through onCreateViewHolder and
 * fill them through bind(). The ListView path reuses a row by reading the OrderHolder stored in
 * the view's tag. ListView observers are bridged onto RecyclerView's observer list, so one
 * notifyDataSetChanged() reaches both kinds of list. The list is shared with the caller and read
 * on every call.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltato.bean.DeviceList;
import com.veltato.paipaidudit.R;
import com.veltato.paipaidudit.TransactionDetailActivity;
import com.veltato.utils.PayTypeTextHelper;
import com.veltato.utils.SystemUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Order rows (order/history). Serves both a ListView (WaterDropListView, the activities) and a
 * RecyclerView (MyRecyclerView, the fragments). In a RecyclerView a tapped row opens
 * TransactionDetailActivity itself; a ListView's caller does that in its item click listener.
 */
public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.OrderHolder> implements ListAdapter {

	private Context context;
	private List<DeviceList> orders;
	/** notifyDataSetChanged() is final in RecyclerView.Adapter, so ListView observers are reached through it. */
	private HashMap<DataSetObserver, RecyclerView.AdapterDataObserver> listObservers = new HashMap<>();

	public OrderListAdapter(Context context, List<DeviceList> orders) {
		this.context = context;
		this.orders = orders;
	}

	/**
	 * Appends to the shared list without notifying any observer, so the caller must call
	 * notifyDataSetChanged() for the new row to appear.
	 */
	public void addItem(DeviceList order) {
		orders.add(order);
	}

	public DeviceList getItemData(int position) {
		return orders.get(position);
	}

	class OrderHolder extends RecyclerView.ViewHolder {
		private ImageView payIcon;
		private TextView payType;
		private TextView time;
		private TextView amount;
		private TextView status;

		OrderHolder(View view) {
			super(view);
			payIcon = (ImageView) view.findViewById(R.id.payimg);
			payType = (TextView) view.findViewById(R.id.pay_type);
			time = (TextView) view.findViewById(R.id.time);
			amount = (TextView) view.findViewById(R.id.amount);
			status = (TextView) view.findViewById(R.id.order_status);
			// getView() reads the holder back from this tag when a ListView hands in a recycled
			// row, so every row view must be built through this constructor.
			view.setTag(this);
		}
	}

	@Override
	public OrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing the parent with attachToRoot false lets the row's layout params come from the
		// parent without adding the row to it yet. RecyclerView and ListView both add the row
		// themselves.
		return new OrderHolder(LayoutInflater.from(context).inflate(R.layout.order_list_item, parent, false));
	}

	@Override
	public void onBindViewHolder(OrderHolder holder, final int position) {
		bind(holder, orders.get(position));
		// The click opens the detail screen with the order at the position captured when this row
		// was bound, passed as the "data" extra.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, TransactionDetailActivity.class).putExtra("data", orders.get(position)));
			}
		});
	}

	@Override
	public int getItemCount() {
		return orders.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The ListView path reuses convertView's holder when it has one; otherwise it inflates
		// through the same path as RecyclerView. View type 0 matches getViewTypeCount() returning
		// 1.
		OrderHolder holder = convertView == null ? onCreateViewHolder(parent, 0) : (OrderHolder) convertView.getTag();
		bind(holder, orders.get(position));
		return holder.itemView;
	}

	/**
	 * Same labels, icons and signs as MonthBillItemAdapter: status 1 and 3 show "+" and the pay fee,
	 * 3 adds the refund in red, 2 shows the fee unsigned and the failure text in red.
	 */
	private void bind(OrderHolder holder, DeviceList order) {
		holder.payType.setText(PayTypeTextHelper.getPayTypeName(order.getPayType()));
		holder.payIcon.setImageResource(payTypeIcon(order.getPayType()));
		holder.time.setText(SystemUtils.formatTimestamp(order.getPayTime()));
		// Status 2 gets a leading space and the red failure string. Status 3 gets "+" and a red
		// "-" refund line. Every other status, including 1 and unknown codes, gets "+" and the
		// grey success string.
		if (order.getOrderStatus() == 2) {
			// Each fee is divided by 100 before formatYuan formats it.
			holder.amount.setText(" " + SystemUtils.formatYuan(order.getPayFee() / 100));
			holder.status.setTextColor(Color.parseColor("#FA696A"));
			holder.status.setText(R.string.jysb);
		} else if (order.getOrderStatus() == 3) {
			holder.amount.setText("+" + SystemUtils.formatYuan(order.getPayFee() / 100));
			holder.status.setTextColor(Color.parseColor("#FA696A"));
			holder.status.setText("-" + SystemUtils.formatYuan(order.getRefundFee() / 100));
		} else {
			holder.amount.setText("+" + SystemUtils.formatYuan(order.getPayFee() / 100));
			holder.status.setTextColor(Color.parseColor("#999999"));
			holder.status.setText(R.string.jycg);
		}
	}

	/**
	 * Pay type 5 has no case of its own, so it shares the ic_qt fallback with every unlisted code.
	 */
	private static int payTypeIcon(int payType) {
		switch (payType) {
			case 1: return R.drawable.ic_wx;
			case 2: return R.drawable.ic_zfb;
			case 3: return R.drawable.ic_pf;
			case 4: return R.drawable.ic_bd;
			case 10: return R.drawable.qqqb;
			case 12: return R.drawable.ylzf;
			case 13: return R.drawable.ic_xy;
			default: return R.drawable.ic_qt;
		}
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public DeviceList getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isEmpty() {
		return orders.isEmpty();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public void registerDataSetObserver(final DataSetObserver observer) {
		// Only onChanged() is forwarded. The item-range callbacks keep RecyclerView's defaults, so
		// a ListView is refreshed only by whole-set notifications.
		RecyclerView.AdapterDataObserver forward = new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				observer.onChanged();
			}
		};
		listObservers.put(observer, forward);
		registerAdapterDataObserver(forward);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Unregistering an observer that was never registered finds no entry and does nothing.
		RecyclerView.AdapterDataObserver forward = listObservers.remove(observer);
		if (forward != null) {
			unregisterAdapterDataObserver(forward);
		}
	}
}
