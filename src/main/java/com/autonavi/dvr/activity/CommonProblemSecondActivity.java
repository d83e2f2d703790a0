/*
 * Lists the question entries passed in by CommonProblemActivity and opens the web page for the one
 * chosen. Each entry is a string "n|title": getView shows the title part, and onItemClick parses n
 * as an index into the adapter's fixed table of page addresses. The address, agree_type 13 and the
 * title are then passed to AgreeActivity. The title and entries come from intent extras, so
 * getIntents must run before initViews builds the adapter.
 */
package com.autonavi.dvr.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class CommonProblemSecondActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    
    private CommenProblemListAdapter adapter;
    private String title;
    /**
     * Entry array taken from the intent; both the adapter and the click handler read it.
     */
    private String[] items;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_problem_layout);
        getIntents();
        initViews();
    }

    private void getIntents() {
        Intent intent = getIntent();
        title = intent.getStringExtra(CommonProblemActivity.TITLE);
        items = intent.getStringArrayExtra(CommonProblemActivity.KEY);
    }
    
    private void initViews(){
        TextView titleView = (TextView)findViewById(R.id.title_mid_text);
        titleView.setText(title);
        ListView listView = (ListView)findViewById(R.id.listView);
        adapter = new CommenProblemListAdapter(items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        res = getResources();
        Button back = (Button)findViewById(R.id.title_left_button);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_button:
                finish();
                break;
            default:
                break;
        }
    }
    
    
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 条目格式为 "链接序号|标题"
        String[] url = items[position].split("\\|");
        // Example: "3|Some title" gives index 3, which opens the fourth address in commProblemUrls
        // with "Some title" as the page title. A prefix that is not a number makes parseInt throw
        // NumberFormatException, and an index of 18 or more falls outside the table.
        int urlIndex = Integer.parseInt(url[0]);
        Intent intent = new Intent(this, AgreeActivity.class);
        intent.putExtra("agree_url", adapter.commProblemUrls[urlIndex]);
        intent.putExtra("agree_type", 13);
        intent.putExtra("title", url[1]);
        startActivity(intent);
    }
    
    private Resources res;

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    class CommenProblemListAdapter extends BaseAdapter{
        
        /**
         * Indexed by the number before the bar in each entry. The 18 addresses cover indices 0 to
         * 17, so the entry arrays may only use those numbers.
         */
        private String[] commProblemUrls = new String[]{
                "https://mp.weixin.qq.com/s/1PkE5dUuMFOBr7iPtvjXcQ",
                "https://mp.weixin.qq.com/s/Zyq0BqpUvj8enlm2tC26gA",
                "https://mp.weixin.qq.com/s/NWI9fmnGcO3Bg-4gkETGiQ",
                "https://mp.weixin.qq.com/s/dF9ArGSwFsEMWoiibjfU3w",
                "https://mp.weixin.qq.com/s/YvtYKpA3xtW6aQDlJ2f_pQ",
                "https://mp.weixin.qq.com/s/W_PFrJTr6CcJDjRw2_x6uA",
                "https://mp.weixin.qq.com/s/YcOUvKX6s15uFscPgysCkQ",
                "https://mp.weixin.qq.com/s/yx6lc9kicC3X1OQlEnxLZg",
                "https://mp.weixin.qq.com/s/JcJJNRGlOJEp6AR0IGng9Q",
                "https://mp.weixin.qq.com/s/Q-I5oExAXFQhGKsWWNXMiA",
                "https://mp.weixin.qq.com/s/_NejH3FW45DQIIBTQ2vV0Q",
                "https://mp.weixin.qq.com/s/g11-t_Yzc1KUFd52Kd8jlg",
                "https://mp.weixin.qq.com/s/pr7aAELq-hrroFaZDWlQpQ",
                "https://mp.weixin.qq.com/s/HBk21NBFr9nTYalzq_c1hA",
                "https://mp.weixin.qq.com/s/intI4r77xA6Q9cWYSeOmiQ",
                "https://mp.weixin.qq.com/s/4l-MZ2AAFKVc7X2t0bWz0w",
                "https://mp.weixin.qq.com/s/--I0AzkWsuiHhyT59VvxLw",
                "https://mp.weixin.qq.com/s/2VkWhnK7Y-IUMnyXlLaymQ"
        };

        /**
         * The same array the activity holds in items; here it is used only for the row count and
         * getItem.
         */
        private String[] problems;
        
        public CommenProblemListAdapter(String[] item) {
            problems = item;
        }
        
        @Override
        public int getCount() {
            return problems.length;
        }

        @Override
        public Object getItem(int position) {
            return problems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(convertView==null){
                convertView = LayoutInflater.from(CommonProblemSecondActivity.this).inflate(R.layout.commonproblen_item, null);
                holder = new ViewHolder();
                holder.commproContent = (TextView)convertView.findViewById(R.id.commpro_content);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            // The entry is split again on every bind, and only the part after the bar is shown.
            // For example, position 0 holding "0|Title" shows "1、Title".
            String[] item = items[position].split("\\|");
            holder.commproContent.setText((position+1)+"、"+item[1]);
            return convertView;
        }
        
        class ViewHolder{
            TextView commproContent;
        }
        
    }
    
}
