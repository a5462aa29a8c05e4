/*
 * Acts as the splash screen: it picks the next screen and prepares shared state. init() reads the
 * isFirstIn flag from the "first_pref" preferences. A returning user gets GO_HOME through mHandler
 * after a 2000 ms delay; a first run goes straight to the guide screen. onCreate also configures
 * the analytics and crash handler, ensures the vr_user and vr_head_picture tables exist in
 * VR_db.db, and stores the device ID in AppData and IpConnection. It then starts a background POST
 * whose returned userId lands in IpConnection. onResume and onPause forward the lifecycle to the
 * push and analytics SDKs.
 */
package com.lanridex.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;

import com.lanridex.bean.AppData;
import com.lanridex.bean.IpConnection;
import com.lanridex.main.tag.TabActivity;
import com.lanridex.samworld.R;
import com.lanridex.util.CrashHandler;
import com.lanridex.util.GetPostUtil;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 欢迎界面
 */
public class SplashActivity extends Activity {
	/**
	 * This class only reads the preferences file named here; a missing isFirstIn key counts as a
	 * first run.
	 */
	private static final String SHAREDPREFERENCES_NAME = "first_pref";
	private static final int GO_HOME = 1000;
	private static final int GO_GUIDE = 1001;

	/**
	 * Applies only to returning users; the guide path in init() starts with no delay.
	 */
	private static final long SPLASH_DELAY_MILLIS = 2000;// 欢迎界面显示的时间

	boolean isFirstIn = false;

	/**
	 * Created during construction, so it takes the main thread's looper and runs goHome or goGuide
	 * on the UI thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GO_HOME:
				Log.i("mes", "index");
				goHome();
				break;
			case GO_GUIDE:
				Log.i("mes", "");
				goGuide();
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * Receives the background request's result; only what == -1 has an effect, a printed line,
	 * while success (what == 1) does nothing here.
	 */
	Handler handler = new Handler(){
		 public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==-1){
				System.out.println("发生错误");
				
			}
		}
	 };


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		setContentView(R.layout.splash);

		AnalyticsConfig.setAppkey(this,"YOUR_UMENG_APPKEY");
		AnalyticsConfig.setChannel("channel_07");
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext()); 
		// When init() calls goGuide, this activity is already finishing, but the database and
		// network work below still runs.
		init();
		
		SQLiteDatabase db = openOrCreateDatabase("VR_db.db",Context.MODE_PRIVATE, null);
		// count(*) always yields exactly one row, 0 or 1 here, so moveToFirst and getLong(0) read
		// it; a 0 creates the table.
		Cursor cursor =db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name='vr_user';", null);
		 cursor.moveToFirst();
		 Long numTables = cursor.getLong(0);
		 cursor.close();
		 if(numTables<1){
			 db.execSQL("CREATE TABLE vr_user (userId VARCHAR(120), userGender VARCHAR(20),imgPath VARCHAR(255),userName VARCHAR(80),signature VARCHAR(80))");
		 }
		
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		//取出IMEI
		String DEVICE_ID = tm.getDeviceId();
		// IpConnection must hold the ID before the thread starts, because the runnable builds its
		// URL from IpConnection.getDEVICE_ID().
		AppData.setFacilityID(DEVICE_ID);
		IpConnection.setDEVICE_ID(DEVICE_ID);
		
		// Same existence check as above, for the head picture table that maps local to net paths.
		Cursor headPicture =db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name='vr_head_picture';", null);
		headPicture.moveToFirst();
		 Long numTables1 = headPicture.getLong(0);
		 headPicture.close();
		 if(numTables1<1){
		 db.execSQL("CREATE TABLE vr_head_picture (local VARCHAR(120),net VARCHAR(120))");
		 }
		db.close();
		
		
		// The network call runs off the main thread, and its outcome returns through handler.
		new Thread(runnable).start();
		
	}
	 Runnable runnable = new Runnable() {
         @Override
         public void run() {
            Message msg = new Message();
       
        	 // With device ID 123 the URL becomes the snap base plus ?deviceKey=123; a null ID is
        	 // appended as the text null.
        	 String strurl=IpConnection.getSnap_external()+ "?deviceKey=" + IpConnection.getDEVICE_ID();
			try {
				// The request body is empty, and the query string carries the only parameter.
				String result = GetPostUtil.doPost(strurl, "");
				
				JSONObject jObject = new JSONObject(result);
				//获取用户信息
				JSONObject contentObj =jObject.getJSONObject("content");
		       String userId = contentObj.getString("userId");
				IpConnection.setUserID(userId);
				msg.what = 1;
			} catch (JSONException e) {
				e.printStackTrace();
				msg.what=-1;
			}
            // The bundle carries a fixed label, not the server response.
            Bundle data=new Bundle();
            data.putString("value", "请求结果");
            msg.setData(data);
            // handler belongs to the main looper, so the result is processed on the UI thread.
            handler.sendMessage(msg);
		
         }
     };

	/**
	 * 初始化view 判断程序是否第一次运行
	 */
	private void init() {

		SharedPreferences preferences = this.getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);

		isFirstIn = preferences.getBoolean("isFirstIn", true);

		if (!isFirstIn) {

			// GO_HOME is delivered to mHandler's handleMessage after SPLASH_DELAY_MILLIS.
			mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);

		} else {

			goGuide();
		}

	}

	/**
	 * 跳转到主界面
	 */
	private void goHome() {
		
		Intent jpushIntent = getIntent();
		
		if(jpushIntent != null){
			// These extras are the ones TestActivity sets for type 2 pushes; absent extras read as
			// null and are still forwarded to TabActivity.
			String id = jpushIntent.getStringExtra("id");
			String title = jpushIntent.getStringExtra("title");
			Intent intent = new Intent(SplashActivity.this, TabActivity.class);
			intent.putExtra("id",id);
			intent.putExtra("title",title);
			startActivity(intent);
			// Finishing removes the splash from the back stack, so Back from the tabs does not
			// return here.
			SplashActivity.this.finish();
		}else{
			Intent intent = new Intent(SplashActivity.this, TabActivity.class);
			startActivity(intent);
			SplashActivity.this.finish();
		}
		
		
	}

	/**
	 * 跳转到引导界面
	 */
	private void goGuide() {

		Intent intent = new Intent(SplashActivity.this, GuideActivity.class);

		startActivity(intent);

		// Finished like goHome, so the splash is not kept behind the guide.
		SplashActivity.this.finish();

	}
	 public void onResume() {
	        super.onResume();
	        // Each SDK is told of resume here and of pause in onPause, keeping the calls paired.
	        JPushInterface.onResume(this);
	        MobclickAgent.onResume(this);
	    }
	    
	    public void onPause() {
	        super.onPause();
	        JPushInterface.onPause(this);
	        MobclickAgent.onPause(this);
	    }

}
