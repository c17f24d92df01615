/*
 * Home page that shows sales, income, three link tiles and a grid of web menus, all filled from
 * one Api.getMainData response. initView binds the layout and registers for CLOSE_NEWMAIN, and
 * initData starts the IM connect service, checks for updates and makes the first load;
 * pull-to-refresh repeats that load. Each load starts the loading dots, and onSuccess, onFail and
 * onStop all stop them and the refresh spinner. Tiles and grid items open WebDetailActivity with
 * their link, and the menus list is shared by the grid listener and MenuAdapter.
 */
package com.dravotra.sq360;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravotra.sq360.api.Api;
import com.dravotra.sq360.api.MainDataListener;
import com.dravotra.sq360.databinding.ActivityHomeBinding;
import com.dravotra.sq360.databinding.ItemHomeTopGridBinding;
import com.dravotra.sq360.model.MainMenu;
import com.dravotra.sq360.service.RongIMConnectService;
import com.dravotra.sq360.utils.Constants;
import com.dravotra.sq360.utils.IFlytekUpdateUtils;
import com.dravotra.sq360.utils.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;

import io.rong.imageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页：销售额、收入、三个入口和菜单
 */
public class HomeActivity extends BaseActivity {

    /**
     * Window in milliseconds for the second back press: presses at t=0 and t=1500 exit, while
     * presses at t=0 and t=2500 only show the toast again.
     */
    private static final int TIME_INTERVAL = 2000;

    private ActivityHomeBinding binding;

    /**
     * Rebuilt in full on each successful load; MenuAdapter and the grid click listener both index
     * it by position.
     */
    private List<MainMenu> menus = new ArrayList<MainMenu>();

    private MenuAdapter menuAdapter = new MenuAdapter();

    /**
     * Time of the last back press that only showed the toast; it starts at 0, so the first press
     * can never exit.
     */
    private long mBackPressed;

    @Override
    protected void initView() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_home);
        binding.layoutSales.numberTitle.setText("销售额");
        binding.layoutIncome.numberTitle.setText("收入");
        binding.mainGrid.setAdapter(menuAdapter);
        // SQWebView reads "opened" to finish a web page instead of opening a second home.
        SharedPreferencesUtils.getInstance().saveBoolean(this, "opened", true);
        Constants.registerReceiver(this, Constants.CLOSE_NEWMAIN_ACTION, broadcastReceiver);
    }

    @Override
    protected void initData() {
        startService(new Intent(this, RongIMConnectService.class));
        IFlytekUpdateUtils.getInstance().autoUpdate(this);
        loadMainData();
    }

    @Override
    protected void initListener() {
        binding.layoutMyShop.getRoot().setOnClickListener(this);
        binding.layoutMyInfo.getRoot().setOnClickListener(this);
        binding.layoutMyVisitor.getRoot().setOnClickListener(this);
        binding.swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMainData();
            }
        });
        binding.mainGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the adapter's index into menus, so the tapped item's link is read
                // straight from the list.
                openActivityPutExtras(WebDetailActivity.class, WebDetailActivity.INTENT_FLAG_URL, menus.get(position).link);
            }
        });
    }

    /**
     * A tile's root holds its link as tag once the data has arrived.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            openActivityPutExtras(WebDetailActivity.class, WebDetailActivity.INTENT_FLAG_URL, (String) v.getTag());
        }
    }

    private void loadMainData() {
        // Starts the dots at point 0; the cycle runs until a listener outcome or onStop calls
        // stopAlphaAnimation.
        loadingAlphaAnimation(0);
        Api.getMainData(this, new MainDataListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                stopAlphaAnimation();
                // Clears the swipe spinner whether this load came from initData or from a pull.
                binding.swiperefresh.setRefreshing(false);
                binding.layoutSales.numberValue.setText(jsonObject.optString("sales"));
                binding.layoutIncome.numberValue.setText(jsonObject.optString("income"));
                setTile(binding.layoutMyShop, jsonObject.optJSONObject("shop"));
                setTile(binding.layoutMyInfo, jsonObject.optJSONObject("info"));
                setTile(binding.layoutMyVisitor, jsonObject.optJSONObject("visitor"));
                // Old menus are dropped before the new ones are added, so a refresh replaces the
                // grid's items instead of appending to them.
                menus.clear();
                JSONArray array = jsonObject.optJSONArray("menus");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    MainMenu menu = new MainMenu();
                    menu.title = item.optString("title");
                    menu.iconUrl = item.optString("iconUrl");
                    menu.link = item.optString("link");
                    menus.add(menu);
                }
                // The grid only redraws from the rebuilt menus after this notify.
                menuAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int err, String data) {
                stopAlphaAnimation();
                binding.swiperefresh.setRefreshing(false);
                try {
                    // The failure body is parsed as JSON and its error_msg is toasted; a body that
                    // is not JSON only prints the stack trace, so no message appears.
                    showShort(new JSONObject(data).optString("error_msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills one tile's title and number and stores its link as the root's tag for onClick;
     * optString turns a missing field into an empty string.
     */
    private void setTile(ItemHomeTopGridBinding tile, JSONObject data) {
        tile.gridTitle.setText(data.optString("title"));
        tile.gridNumber.setText(data.optString("number"));
        tile.getRoot().setTag(data.optString("link"));
    }

    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menus.size();
        }

        @Override
        public Object getItem(int position) {
            return menus.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given and inflates item_home_menu otherwise; title
            // and icon are rebound on every call because a recycled row still shows its previous
            // menu.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_home_menu, parent, false);
            }
            MainMenu menu = menus.get(position);
            ((TextView) convertView.findViewById(R.id.menu_title)).setText(menu.title);
            ImageLoader.getInstance().displayImage(menu.iconUrl, (ImageView) convertView.findViewById(R.id.menu_icon));
            return convertView;
        }
    }

    // SQWebView sends CLOSE_NEWMAIN with what 1 when the web login page opens.
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a what equal to CLOSE_NEWMAIN_WHAT closes home; a missing extra reads as 0.
            if (intent.getIntExtra("what", 0) == Constants.CLOSE_NEWMAIN_WHAT) {
                finish();
            }
        }
    };

    @Override
    public void onBackPressed() {   //监听返回键
        // Second press within TIME_INTERVAL: records home as the exit page, tells the other pages
        // to close, then lets the normal back handling finish this one.
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            SharedPreferencesUtils.getInstance().saveInt(this, "exitPage", Api.NEWMAIN_PAGE); //退出页面标记
            Constants.sendBroadcast(this, Constants.CLOSE_PAGES);
            super.onBackPressed();
            return;
        } else {
            Toast.makeText(getBaseContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
        }
        // Reached only after the toast, so the next press is timed from this one.
        mBackPressed = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking is paired across onResume and onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A cancelled request answers neither listener, so the loading state ends here too.
        Api.cancelAllHome();
        stopAlphaAnimation();
        binding.swiperefresh.setRefreshing(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag set in initView, so SQWebView no longer treats home as open.
        SharedPreferencesUtils.getInstance().saveBoolean(this, "opened", false);
        Constants.unregisterReceiver(this, broadcastReceiver);
    }
}
