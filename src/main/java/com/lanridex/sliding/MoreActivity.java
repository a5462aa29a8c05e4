/*
 * Shows a five-entry "more" menu and opens MoreInfo for the row that is tapped. onCreate fills the
 * list from string resources, sets the header title, and wires up the list listener plus two back
 * views that share one finish listener. A tap passes the zero-based row position to MoreInfo as
 * the "goNumber" extra, so the item order here must match MoreInfo's switch. onResume and onPause
 * forward to the Umeng analytics agent.
 */
package com.lanridex.sliding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanridex.samworld.R;
import com.lanridex.util.BaseActivity;
import com.lanridex.util.L;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class MoreActivity extends BaseActivity {
	private ListView moreList;
	
	/**
	 * Each click stores the value "点击事件" under a description of the page entered, so tapping the
	 * same row again overwrites the same key.
	 */
	Map<String, String> map = new HashMap<String, String>();
	int[] resIds = new int[2];
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_list);
        
        // 初始化列表项
        String[] items = new String[]{
        		getString(R.string.feedback),
        		getString(R.string.copyright),
        		getString(R.string.version),
        		getString(R.string.user_deal),
        		getString(R.string.about_us)
        		};
        moreList = (ListView) findViewById(R.id.morelist);
        moreList.setAdapter(new ArrayAdapter<String>(this, R.layout.more_item, R.id.itemtext, items));
        
        TextView txtHeadTitle = (TextView) findViewById(R.id.txtHeadTitle);
        txtHeadTitle.setText(getString(R.string.more_title));
        moreList.setOnItemClickListener(new DrawerItemClickListener());
        
        findViewById(R.id.gobreak).setOnClickListener(gobreak);
        findViewById(R.id.gobreak1).setOnClickListener(gobreak);

    }
    
    //事件处理
  	private class DrawerItemClickListener implements ListView.OnItemClickListener {
  		@Override
  		public void onItemClick(AdapterView<?> parent, View view, int position,
                  				long id) {
  			try
  			{
  			
  				// The zero-based position is shifted by one, so row 0 (feedback) matches case 1,
  				// and case 0 is never reached.
  				switch(position + 1){
  					case 0:
  						break;
  					case 1:
  						map.put("进入 [意见反馈] 页面", "点击事件");
  						break;
  					case 2:
  						map.put("进入 [版权声明] 页面", "点击事件");
  						break;
  					case 3:
  						map.put("进入 [版本说明] 页面", "点击事件");
  						break;
  					case 4:
  						map.put("进入 [用户协议] 页面", "点击事件");
  						break;
  					case 5:
  						map.put("进入 [关于我们] 页面", "点击事件");
  						break;
  				}
  				Intent intent = new Intent();
  				intent.setClass(MoreActivity.this, MoreInfo.class);
  				// The position is sent without the shift. For example, tapping the third row
  				// (version) sends 2, which MoreInfo maps to the release page.
  				intent.putExtra("goNumber", position);
  				startActivity(intent);
  			}catch(Exception e)
  			{
  				// Any exception from building or starting the intent is logged, and the tap is
  				// otherwise ignored.
  				L.e("MoreActivity", e.toString());
  			}
  		}
 	}

  	/**
  	 * Both back views share this listener, which finishes the activity and returns to whatever
  	 * started it.
  	 */
  	View.OnClickListener gobreak = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            MoreActivity.this.finish();
		}
	};
    @Override
    public void onResume() {
        super.onResume();  
        // Paired with the onPause call below so the analytics agent can time this screen.
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
