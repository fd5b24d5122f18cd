/*
 * Shows MessageList entries as systemnotice_list_item rows with a title and a formatted push time.
 * addMessage appends to the list passed in, and the caller must notify the adapter afterwards.
 * getView keeps the two text views in a NoticeHolder stored as the view tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltato.bean.MessageList;
import com.veltato.paipaidudit.R;
import com.veltato.utils.SystemUtils;

import java.util.List;

public class SystemNoticeAdapter extends BaseAdapter {
	
	private List<MessageList> messages;
	private Context context;
	private LayoutInflater inflater;
	
	public SystemNoticeAdapter(Context context, List<MessageList> messages){
		this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.messages = messages;
	}
	
	public void addMessage(MessageList message){
		this.messages.add(message);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public MessageList getItem(int i) {
		return messages.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final NoticeHolder holder;
		if (view == null) {
			holder = new NoticeHolder();
			view = inflater.inflate(R.layout.systemnotice_list_item, null);
			// The title goes into the view with id name.
			holder.title = (TextView)view.findViewById(R.id.name);
			holder.date = (TextView)view.findViewById(R.id.date);
			view.setTag(holder);  
		}else{
			holder = (NoticeHolder) view.getTag();
		}
		
		holder.title.setText(messages.get(position).getTitle());
		// The push time goes through Long.valueOf and is then formatted by
		// SystemUtils.formatTimestamp. If getPushTime returns a String, it must hold a whole
		// number, or Long.valueOf throws NumberFormatException.
		holder.date.setText(SystemUtils.formatTimestamp(Long.valueOf(messages.get(position).getPushTime())));
		return view;
	}
	
	private class NoticeHolder {  
        private TextView title;
        private TextView date;
    }

}
