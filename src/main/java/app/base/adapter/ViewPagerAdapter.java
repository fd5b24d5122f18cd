package app.base.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.veltato.paipaidudit.R;

import java.util.List;

/**
 * Pages are the given views. A tap on a page calls onItemClick; on a device page (viewpager_item)
 * the pay1_btn and pay3_btn buttons call onPayClick with pay type 1 (amount input) and 3 (QR code).
 */
public class ViewPagerAdapter extends PagerAdapter {

	private List<View> views;
	private OnPageClickListener pageClickListener;

	public interface OnPageClickListener {
		void onItemClick(int position);

		void onPayClick(int pay_type, int position);
	}

	public ViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	public void setOnPageClickListener(OnPageClickListener pageClickListener) {
		this.pageClickListener = pageClickListener;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = views.get(position);
		container.addView(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pageClickListener != null) {
					pageClickListener.onItemClick(position);
				}
			}
		});
		setPayClick(view.findViewById(R.id.pay1_btn), 1, position);
		setPayClick(view.findViewById(R.id.pay3_btn), 3, position);
		return view;
	}

	// Error pages (viewpager_err) have no pay buttons.
	private void setPayClick(View button, final int payType, final int position) {
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pageClickListener != null) {
						pageClickListener.onPayClick(payType, position);
					}
				}
			});
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
