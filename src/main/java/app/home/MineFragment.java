/*
 * Shows the signed-in user name and store name from the login preferences and opens
 * MoreSettingsActivity from a button. Views and preferences are bound once in onCreateView, and
 * onResume fills in the text.
 */
package app.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veltato.paipaidudit.MoreSettingsActivity;
import com.veltato.paipaidudit.R;

/**
 * 我的页：登录用户名、门店名和更多设置入口
 */
public class MineFragment extends Fragment {

    private TextView userNameView, storeNameView;
    private SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_mine, container, false);
        prefs = getActivity().getSharedPreferences("inspirytpaipaiduditlogin", Context.MODE_PRIVATE);
        userNameView = root.findViewById(R.id.name);
        storeNameView = root.findViewById(R.id.namestore);
        root.findViewById(R.id.more_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MoreSettingsActivity.class));
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, so names changed by another screen appear on return. Missing
        // keys fall back to the yhm and dpm string resources.
        userNameView.setText(prefs.getString("username", getString(R.string.yhm)));
        storeNameView.setText(prefs.getString("customerName", getString(R.string.dpm)));
    }
}
