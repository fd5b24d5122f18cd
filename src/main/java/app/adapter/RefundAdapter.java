/*
 * Lists RefundOrder records as refund_item rows that show the order number, refund amount, refund
 * time and transaction id. getView inflates a row only when no view is being recycled and caches
 * its four text views in a RefundHolder kept as the view tag. It sets all four texts on every
 * call, so a recycled row never keeps old values.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltato.bean.RefundOrder;
import com.veltato.paipaidudit.R;
import com.veltato.utils.SystemUtils;

import java.util.List;

public class RefundAdapter extends BaseAdapter{
	
	private List<RefundOrder> refunds;
	private Context context;
	private LayoutInflater inflater;
	
	public RefundAdapter(Context context, List<RefundOrder> refunds){
		this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.refunds = refunds;
	}

	@Override
	public int getCount() {
		return refunds.size();
	}

	@Override
	public RefundOrder getItem(int i) {
		return refunds.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final RefundHolder holder;
		if (view == null) {
			holder = new RefundHolder();
			view = inflater.inflate(R.layout.refund_item, null);
			holder.orderNo = (TextView)view.findViewById(R.id.orderno);
			holder.refundFee = (TextView)view.findViewById(R.id.refundfee);
			holder.refundTime = (TextView)view.findViewById(R.id.refundtime);
			holder.transactionId = (TextView)view.findViewById(R.id.transactionid);
			view.setTag(holder);  
		}else{
			holder = (RefundHolder) view.getTag();
		}
		holder.orderNo.setText(refunds.get(position).getOrderNo());
		// The amount is formatted by formatYuan and gets a leading minus sign, matching the red
		// refund line in the month bill rows.
		holder.refundFee.setText("-" + SystemUtils.formatYuan(refunds.get(position).getRefundFee()));
		holder.refundTime.setText(refunds.get(position).getRefundTime());
		holder.transactionId.setText(refunds.get(position).getTransactionId());
		return view;
	}
	
	private class RefundHolder {  
        private TextView orderNo;
        private TextView refundFee;
        private TextView refundTime;
        private TextView transactionId;
    }

}
