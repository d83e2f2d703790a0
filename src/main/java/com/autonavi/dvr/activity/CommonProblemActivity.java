/*
 * Shows a fixed list of six help topics and opens a detail screen for the one chosen. Rows 0 to 3
 * start CommonProblemSecondActivity with a title and a string-array resource of entries. Rows 4
 * and 5 instead open AgreeActivity with a fixed page address, an agree_type code and a title. Row
 * labels come from the inner adapter's comProblems array, and the click handler reads the same
 * array for the title, so the order of that array must match the switch cases.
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

import com.autonavi.common.log.Logger;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class CommonProblemActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    
    /**
     * Extra keys shared with CommonProblemSecondActivity, which reads the title and the entry
     * array under these names.
     */
    public static final String KEY = "key";
    public static final String TITLE = "title";
    
    private static final Logger log = Logger.getLogger(CommonProblemActivity.class.getSimpleName());
    
    private CommenProblemListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_problem_layout);
        initViews();
    }
    
    private void initViews(){
        TextView title = (TextView)findViewById(R.id.title_mid_text);
        title.setText(getResources().getString(R.string.commonproblem));
        ListView listView = (ListView)findViewById(R.id.listView);
        adapter = new CommenProblemListAdapter();
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        // res is cached here for onItemClick and is set before any row can be clicked.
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

    private Resources res;
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, CommonProblemSecondActivity.class);
        intent.putExtra(TITLE, adapter.comProblems[position]);
        switch (position) {
            case 0:
                intent.putExtra(KEY, res.getStringArray(R.array.tasks));
                startActivity(intent);
                break;
            case 1:
                intent.putExtra(KEY, res.getStringArray(R.array.task_excute));
                startActivity(intent);
                break;
            case 2:
                intent.putExtra(KEY, res.getStringArray(R.array.examine));
                startActivity(intent);
                break;
            case 3:
                intent.putExtra(KEY, res.getStringArray(R.array.cash_settlement));
                startActivity(intent);
                break;
            case 4:
                // Rows 4 and 5 go straight to a web page instead of a second list, and pass
                // agree_type 14 and 15 respectively along with a title string resource.
                Intent agreeIntent = new Intent(this, AgreeActivity.class);
                agreeIntent.putExtra("agree_url", "https://mp.weixin.qq.com/s/bQesEkH-y6Qz4CtFDod6Dg");
                agreeIntent.putExtra("agree_type", 14);
                agreeIntent.putExtra("title", getResources().getString(R.string.landlord_rule));
                startActivity(agreeIntent);
                break;
            case 5:
                Intent agreeIntent1 = new Intent(this, AgreeActivity.class);
                agreeIntent1.putExtra("agree_url", "https://mp.weixin.qq.com/s/-KLgeI6_lKDnQajHaARvrw");
                agreeIntent1.putExtra("agree_type", 15);
                agreeIntent1.putExtra("title", getResources().getString(R.string.security_rule));
                startActivity(agreeIntent1);
                break;
            default:
                break;
        }
    }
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
         * Labels are read when the adapter is created in initViews, after the layout is set. Their
         * order decides which case of onItemClick each row triggers.
         */
        String[] comProblems = {
                getResources().getString(R.string.comm_problen_task),getResources().getString(R.string.comm_task_excute),getResources().getString(R.string.comm_problen_examine),
                getResources().getString(R.string.comm_cash_settlement),getResources().getString(R.string.comm_problen_landlord),getResources().getString(R.string.comm_security_warning)
        };
        
        @Override
        public int getCount() {
            return comProblems.length;
        }

        @Override
        public Object getItem(int position) {
            return comProblems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view is inflated only when none is recycled. Its TextView is kept in the
            // view's tag so that reused rows skip findViewById.
            ViewHolder holder = null;
            if(convertView==null){
                convertView = LayoutInflater.from(CommonProblemActivity.this).inflate(R.layout.commonproblen_item, null);
                holder = new ViewHolder();
                holder.commproContent = (TextView)convertView.findViewById(R.id.commpro_content);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            // Rows are numbered from 1; for example, position 0 shows "1、" followed by the first
            // label.
            holder.commproContent.setText((position + 1) +"、"+ comProblems[position]);
            // The sixth row is drawn in red and every other row in black. The color is set on
            // every bind because a recycled view keeps the last color it was given.
            if(position == 5) {
                holder.commproContent.setTextColor(getResources().getColor(R.color.red));
            } else {
                holder.commproContent.setTextColor(getResources().getColor(R.color.txt_black));
            }
            return convertView;
        }
        
        class ViewHolder{
            TextView commproContent;
        }
        
    }
    
}
