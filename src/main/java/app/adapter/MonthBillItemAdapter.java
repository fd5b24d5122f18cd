/*
 * Renders one monthbill_list_item row per Month: a pay-type label and icon, a signed amount with
 * an optional refund line, and the creation time. Both bill group adapters create it for their
 * nested lists. getView looks up the row's five views once and caches them in a MonthHolder kept
 * as the view tag.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltato.bean.Month;
import com.veltato.paipaidudit.R;
import com.veltato.utils.SystemUtils;
import com.veltato.view.CircleImageView;

import java.util.List;

public class MonthBillItemAdapter extends BaseAdapter {
	
	private List<Month> months;
	private Context context;
	private LayoutInflater inflater;
	
	public MonthBillItemAdapter(Context context, List<Month> months){
		this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.months = months;
	}

	@Override
	public int getCount() {
		return months.size();
	}

	@Override
	public Object getItem(int i) {
		return months.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final MonthHolder holder;
		if (view == null) {
			holder = new MonthHolder();
			view = inflater.inflate(R.layout.monthbill_list_item, null);
			holder.payIcon = (CircleImageView)view.findViewById(R.id.payimg);
			holder.payType = (TextView)view.findViewById(R.id.pay_type);
			holder.time = (TextView)view.findViewById(R.id.time);
			holder.amount = (TextView)view.findViewById(R.id.amount);
			holder.refundFee = (TextView)view.findViewById(R.id.refundfee);
			view.setTag(holder);  
		}else{
			holder = (MonthHolder) view.getTag();
		}
		// Pay-type codes 1 to 5, 10, 12 and 13 each select their own label string. Code 5 shares
		// the ic_qt icon with the fallback branch, which any other code, 0 included, reaches and
		// which shows the qt label.
		if(months.get(position).getPayType() == 1){
			holder.payType.setText(R.string.wxzf);
			holder.payIcon.setImageResource(R.drawable.ic_wx);
		}else if(months.get(position).getPayType() == 2){
			holder.payType.setText(R.string.zfbzf);
			holder.payIcon.setImageResource(R.drawable.ic_zfb);
		}else if(months.get(position).getPayType() == 3){
			holder.payType.setText(R.string.pfzf);
			holder.payIcon.setImageResource(R.drawable.ic_pf);
		}else if(months.get(position).getPayType() == 4){
			holder.payType.setText(R.string.bdzf);
			holder.payIcon.setImageResource(R.drawable.ic_bd);
		}else if(months.get(position).getPayType() == 5){
			holder.payType.setText(R.string.hb);
			holder.payIcon.setImageResource(R.drawable.ic_qt);
		}else if(months.get(position).getPayType() == 10){
			holder.payType.setText(R.string.qqqbzf);
			holder.payIcon.setImageResource(R.drawable.qqqb);
		}else if(months.get(position).getPayType() == 12){
			holder.payType.setText(R.string.ylzf);
			holder.payIcon.setImageResource(R.drawable.ylzf);
		}else if(months.get(position).getPayType() == 13){
			holder.payType.setText(R.string.xyyh);
			holder.payIcon.setImageResource(R.drawable.ic_xy);
		}else{
			holder.payType.setText(R.string.qt);
			holder.payIcon.setImageResource(R.drawable.ic_qt);
		}
		
		// Statuses 1 and 3 show the pay fee with a plus sign, and status 3 also shows the refund
		// in red with a minus sign. A status outside 1 to 3 changes neither the amount nor the
		// refund line, so a recycled row keeps its earlier values.
		if(months.get(position).getOrderStatus() == 1 || months.get(position).getOrderStatus() == 3){
			holder.amount.setText("+" + SystemUtils.formatYuan(months.get(position).getPayFee()));
			if(months.get(position).getOrderStatus() == 3){
				holder.refundFee.setTextColor(Color.parseColor("#FA696A"));
				holder.refundFee.setText("-" + SystemUtils.formatYuan(months.get(position).getRefundFee()));
				holder.refundFee.setVisibility(View.VISIBLE);
			}else{
				// The refund line is hidden explicitly so a recycled row from a status 3 order
				// does not keep showing its refund.
				holder.refundFee.setVisibility(View.GONE);
			}
		}else if(months.get(position).getOrderStatus() == 2){
			// Status 2 shows the fee with a leading space in place of a sign, and no refund line.
			holder.amount.setText(" " + SystemUtils.formatYuan(months.get(position).getPayFee()));
			holder.refundFee.setVisibility(View.GONE);
		}
		
		// Cuts the last two characters from the created date and turns dashes into dots; the
		// string must be at least two characters long.
		holder.time.setText(months.get(position).getCreatedDate().substring(0, months.get(position).getCreatedDate().length() - 2).replace("-", "."));
		
		return view;
	}
	
	private class MonthHolder {  
        private CircleImageView payIcon;
        private TextView payType;
        private TextView time;
        private TextView amount;
        private TextView refundFee;
    }

}
