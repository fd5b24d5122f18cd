/*
 * Backs a list of check boxes, one per DeviceList entry, and keeps a map from each entry's pay
 * type code to whether its box is checked. The map is filled with true at construction. Each
 * toggle updates the map and then hands that same map to the registered listener. getSelectMap()
 * returns the same live object.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.veltato.bean.DeviceList;
import com.veltato.utils.PayTypeTextHelper;

import java.util.HashMap;
import java.util.List;

/**
 * One check box per pay type (order/payTypeList). The selection map is keyed by the pay type
 * code, which the search screens join into their payType parameter; every type starts checked.
 */
public class PayTypeAdapter extends BaseAdapter {

	private Context context;
	private List<DeviceList> payTypes;
	/**
	 * The keys are the int pay type codes widened to long. getView() narrows them back to int to
	 * look up the label.
	 */
	private HashMap<Long, Boolean> selectMap = new HashMap<>();
	private PayTypeCheckListener checkListener;

	public interface PayTypeCheckListener {
		void onCheckChanged(HashMap<Long, Boolean> selectMap);
	}

	public PayTypeAdapter(Context context, List<DeviceList> payTypes) {
		this.context = context;
		this.payTypes = payTypes;
		// Entries that share a pay type share one map key, so they share one checked state.
		for (DeviceList payType : payTypes) {
			selectMap.put((long) payType.getPayType(), true);
		}
	}

	public HashMap<Long, Boolean> getSelectMap() {
		return selectMap;
	}

	public void setPayTypeCheckListener(PayTypeCheckListener checkListener) {
		this.checkListener = checkListener;
	}

	@Override
	public int getCount() {
		return payTypes.size();
	}

	@Override
	public DeviceList getItem(int position) {
		return payTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckBox checkBox = convertView == null ? new CheckBox(context) : (CheckBox) convertView;
		final long key = payTypes.get(position).getPayType();
		// The old listener is cleared first. Otherwise setChecked on a recycled box would fire the
		// listener of the pay type it showed before and overwrite that entry.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setText(PayTypeTextHelper.getPayTypeName((int) key));
		// Unboxes the stored flag. Each key was put in the constructor from this same list.
		checkBox.setChecked(selectMap.get(key));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// The map is updated before the listener runs, so the listener sees the new state.
				selectMap.put(key, isChecked);
				if (checkListener != null) {
					checkListener.onCheckChanged(selectMap);
				}
			}
		});
		return checkBox;
	}
}
