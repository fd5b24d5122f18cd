/*
 * Lists devices by serial number, each with a status label and a badge color chosen from the
 * item's isConnected flag. The adapter keeps the caller's list by reference, and addDevice appends
 * to that same list. Recycled rows keep a holder with both TextViews and the status background,
 * and every bind rewrites all three.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltato.bean.DeviceList;
import com.veltato.paipaidudit.R;

import java.util.List;

public class DeviceStatusAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<DeviceList> devices;

	public DeviceStatusAdapter(Context context, List<DeviceList> devices) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.devices = devices;
	}

	/**
	 * Appends to the shared list, so getCount grows at once, but the row is drawn only after the
	 * host list is told the data changed.
	 */
	public void addDevice(DeviceList device) {
		devices.add(device);
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public DeviceList getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceViewHolder holder;
		if (convertView == null) {
			holder = new DeviceViewHolder();
			convertView = inflater.inflate(R.layout.device_list_item, null);
			holder.statusText = (TextView) convertView.findViewById(R.id.devicestatus);
			holder.serialText = (TextView) convertView.findViewById(R.id.serialnum);
			// The status background in the layout must be a GradientDrawable or this cast throws.
			// It is mutated so that rows don't share its color, cached once per inflated view and
			// recolored on every bind.
			holder.statusBackground = (GradientDrawable) holder.statusText.getBackground().mutate();
			convertView.setTag(holder);
		} else {
			holder = (DeviceViewHolder) convertView.getTag();
		}

		holder.serialText.setText(devices.get(position).getSerialNum());

		// Each branch sets both text and badge color, so a recycled row never keeps the previous
		// device's state.
		if (devices.get(position).isConnected()) {

			holder.statusText.setText(context.getString(R.string.zx));
			holder.statusBackground.setColor(Color.parseColor("#11C700"));

		} else {
			holder.statusText.setText(context.getString(R.string.lx));
			holder.statusBackground.setColor(Color.parseColor("#B3B2B2"));
		}

		return convertView;
	}

	private class DeviceViewHolder {
		private TextView statusText;
		private TextView serialText;
		private GradientDrawable statusBackground;
	}

}
