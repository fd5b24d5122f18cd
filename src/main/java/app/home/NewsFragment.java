/*
 * Lists system notices page by page. onCreateView loads page 1, a scroll listener asks for the
 * next page when the list rests on its last row, and a tap opens the notice URL and title in
 * WebActivity. loadNotices is the single request path: on code 200 it records the page and total
 * count, replaces the adapter for page 1 and appends for later pages. The callback and the scroll
 * listener share pageIndex and totalPage, and requests carry a tag so onDestroy can cancel them.
 */
package app.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.veltato.bean.NoticeData;
import com.veltato.bean.ResponseNotice;
import com.veltato.bean.Version;
import com.veltato.paipaidudit.R;
import com.veltato.paipaidudit.WebActivity;
import com.veltato.view.toast.ToastStyle;
import com.veltato.view.toast.ToastUtils;

import app.adapter.SystemNoticeAdapter;
import app.net.ApiClient;

/**
 * 消息页：系统公告列表，每页 20 条，滑到底加载下一页，点击在网页中打开
 */
public class NewsFragment extends Fragment {

    private final String tag = "NewsFragment   ";
    private ListView noticeListView;
    private TextView emptyTextView;
    private SystemNoticeAdapter noticeAdapter;
    private ApiClient apiClient;
    /**
     * pageIndex is the last page loaded successfully and totalPage is the server's page count.
     * Both start at 1, so no further page is requested before the first response arrives.
     */
    private int pageIndex = 1, totalPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_news, container, false);
        emptyTextView = root.findViewById(R.id.centent_tv);
        noticeListView = root.findViewById(R.id.system_notice_list);
        noticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(getActivity(), WebActivity.class)
                        .putExtra("web_uri", noticeAdapter.getItem(position).getUrl())
                        .putExtra("web_title", noticeAdapter.getItem(position).getTitle()));
            }
        });
        noticeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 停在最后一条且还有下一页时加载下一页
                if (scrollState == SCROLL_STATE_IDLE && pageIndex < totalPage
                        && view.getLastVisiblePosition() == noticeAdapter.getCount() - 1) {
                    // With totalPage 3 and page 1 loaded, pageIndex 1 is below 3, so page 2 is
                    // requested. Once page 3 arrives, pageIndex equals totalPage and scrolling
                    // stops loading.
                    loadNotices(pageIndex + 1);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        loadNotices(1);
        return root;
    }

    /**
     * Each call stores a new ApiClient in the field and requests 20 items of the given page. The
     * field and the tag are what onDestroy uses to cancel.
     */
    private void loadNotices(final int page) {
        apiClient = new ApiClient();
        apiClient.get(getActivity(), Version.v17, "message/list?&pageIndex=" + page
                + "&pageSize=20&appType=1", new ApiClient.Callback() {
            @Override
            public void onSuccess(String result) {
                ResponseNotice response = new Gson().fromJson(result, ResponseNotice.class);
                if (response.getCode() == 200) {
                    NoticeData noticeData = response.getData();
                    // Updated only after a 200 response, so a page that failed is requested again
                    // on the next idle scroll at the bottom.
                    pageIndex = page;
                    totalPage = noticeData.getTotalPage();
                    // Page 1 creates a fresh adapter and discards earlier rows. Later pages are
                    // appended item by item, followed by one refresh.
                    if (page == 1) {
                        noticeAdapter = new SystemNoticeAdapter(getActivity(), noticeData.getList());
                        noticeListView.setAdapter(noticeAdapter);
                    } else {
                        for (int i = 0; i < noticeData.getList().size(); i++) {
                            noticeAdapter.addMessage(noticeData.getList().get(i));
                        }
                        noticeAdapter.notifyDataSetChanged();
                    }
                    // Checked after both branches, so the empty hint appears only when the
                    // accumulated list has no rows.
                    emptyTextView.setVisibility(noticeAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                } else {
                    ToastUtils.show(getActivity(), response.getMessage(), Toast.LENGTH_SHORT, ToastStyle.DEFAULT);
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        }, tag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (apiClient != null) {
            apiClient.cancelAll(tag);
            apiClient = null;
        }
    }
}
