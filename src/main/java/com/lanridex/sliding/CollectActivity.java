/*
 * Shows the user's collected items in a WebView, with two tabs that switch it between a content
 * list and a game list and slide an image cursor under the chosen tab. After each page load, the
 * wbc client injects a script that writes the user ID into the page's form. The page calls back
 * into this activity through the particular bridge to open a detail or game screen, or to start a
 * download. MyOnClickListener reads and updates bmpW, offset, currIndex and tabhost_number, which
 * keeps the cursor, the tab colours and the loaded list in step.
 */
package com.lanridex.sliding;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanridex.bean.IpConnection;
import com.lanridex.samworld.R;
import com.lanridex.util.BaseActivity;
import com.lanridex.util.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

@SuppressLint("SetJavaScriptEnabled")
public class CollectActivity extends BaseActivity {

	private TextView txtHeadTitle;
	private WebView collectView;
	/**
	 * Read once when the class initializes; both the starting url and the same-host check in wbc
	 * use this value.
	 */
	private static String collect_external = IpConnection.getCollect_external();
	Map<String, String> map = new HashMap<String, String>();
	private String url = collect_external;
	private ImageView cursor;
	TextView tab_video;
	TextView tab_game;
	/**
	 * Set to 0 or 1 by MyOnClickListener after it loads that tab's list; a click on the tab
	 * already showing returns early when currIndex is neither 1 nor 2.
	 */
	private int tabhost_number=0;
	/**
	 * bmpW is the cursor image width, offset the margin that centres the cursor in the left half
	 * of the screen, and currIndex the tab the cursor was last moved to.
	 */
	private int bmpW,offset=0, currIndex = 0;

	View.OnClickListener gobreak = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect);
		MobclickAgent.onEvent(this, "FavoriteCilck");
		collectView = (WebView) findViewById(R.id.collectView);
		collectView.getSettings().setUseWideViewPort(true);
		collectView.getSettings().setLoadWithOverviewMode(true);
		// Scripts must run both for the injected form-filling script and for page calls into the
		// bridge registered next.
		collectView.getSettings().setJavaScriptEnabled(true);  
		// Page scripts reach go, goGame and goLoad under the name particular.
		collectView.addJavascriptInterface(this, "particular");
		collectView.setWebViewClient(wbc);
		InitImageView();
		tab_video = (TextView) findViewById(R.id.tab_unfinished);
		tab_game = (TextView) findViewById(R.id.tab_finish);
		// tab_video is given index 1, which loads the game collection list, and tab_game index 0,
		// which loads the list at url.
		tab_video.setOnClickListener(new MyOnClickListener(1));
		tab_game.setOnClickListener(new MyOnClickListener(0));
		WebSettings wvSettings = collectView.getSettings();  
		wvSettings.setJavaScriptEnabled(true);  
		collectView.getSettings().setDefaultTextEncodingName("utf-8");
		collectView.requestFocus();  
		collectView.setWebChromeClient(new WebChromeClient());
		// Starts on the tab 0 list, matching the initial currIndex and tabhost_number of 0.
		collectView.loadUrl(url);
		TextView txtHeadTitle = (TextView) findViewById(R.id.txtHeadTitle);
		txtHeadTitle.setText(getString(R.string.collect_title));
		findViewById(R.id.gobreak).setOnClickListener(gobreak);
		findViewById(R.id.gobreak1).setOnClickListener(gobreak);
	}
	
	@JavascriptInterface
	public void go(int id, String title) {
		// id and title are both passed as string extras; a null title becomes the text "null".
		map.put("点击事件", "进入内容详细页面");
		Intent intent = new Intent(CollectActivity.this,
				ParticularActivity.class);
		intent.putExtra("id", id + "");
		intent.putExtra("title", title + "");
		startActivity(intent);
	}
	
	/**
	 * Centres the cursor in the left half: a 1080-pixel screen and a 120-pixel image give offset
	 * (540 - 120) / 2 = 210, applied as the image matrix translation.
	 */
	private  void InitImageView() {  
		cursor = (ImageView) findViewById(R.id.cursor1);  
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.roller).getWidth();// 获取图片宽度  
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		int screenW = dm.widthPixels;// 获取分辨率宽度  
		offset = (screenW/2 - bmpW)/2;  
		Matrix matrix = new Matrix();  
		matrix.postTranslate(offset, 0);  
		cursor.setImageMatrix(matrix);// 设置动画初始位置  
	}  
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("收藏页面");
		MobclickAgent.onResume(this);
	} 
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("收藏页面");
		MobclickAgent.onPause(this);
	} 
	
	/**
	 * The tab's index is fixed at construction. onClick recomputes the cursor geometry, picks a
	 * slide from the cursor's current tab to this one, recolours the labels and reloads the
	 * WebView with this tab's list. Only then does it record the new tab in currIndex and
	 * tabhost_number.
	 */
	public class MyOnClickListener implements View.OnClickListener{  
		private int index=0;  
		public MyOnClickListener(int i) {  
			index = i;  
		}  
		public void onClick(View v) {  
			Animation animation = null;
			bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.roller).getWidth();// 获取图片宽度  
			DisplayMetrics dm = new DisplayMetrics();  
			getWindowManager().getDefaultDisplay().getMetrics(dm);  
			int screenW = dm.widthPixels;// 获取分辨率宽度  
			offset = (screenW/2 - bmpW)/2;   
			// Distance between the cursor positions under the two tabs; with offset 210 and bmpW
			// 120 this is 540, half of a 1080-pixel screen.
			int one = offset*2 + bmpW;
			int three = offset*2 + bmpW;// 页卡1 -> 页卡2 偏移量  
			// Used only when currIndex is 2, a third position at twice that distance.
			int two = three*2;// 页卡1 -> 页卡3 偏移量  
			if (index == 0) {
				if (currIndex==1) {
					animation = new TranslateAnimation( one, 0, 0, 0);
				} else if (currIndex==2) {
					animation = new TranslateAnimation( two, 0, 0,0);  
				}	else if (index == tabhost_number) {
					return;
				} 
				// Green marks the selected tab label, gray_white the other.
				tab_game.setTextColor(getResources().getColor(R.color.green));
				tab_video.setTextColor(getResources().getColor(R.color.gray_white));
				collectView.setWebViewClient( wbc);
				try {
		            Thread.sleep(300);
		        } catch (InterruptedException e) {
		            e.printStackTrace();
		        }
				collectView.loadUrl(url);
				collectView.reload();
				tabhost_number = 0;
			} else if (index == 1) {
				if (currIndex==0) {
					// Slides the cursor from offset to one; fill-after, set below, keeps it there.
					animation = new TranslateAnimation(offset,  one, 0, 0);  
				} else if (currIndex==2) {
					animation = new TranslateAnimation( two,  one, 0, 0);  
				} else if (index == tabhost_number) {
					return;
				}
				tab_video.setTextColor(getResources().getColor(R.color.green));
				tab_game.setTextColor(getResources().getColor(R.color.gray_white));
				collectView.setWebViewClient( wbc);
				try {
		            Thread.sleep(300);
		        } catch (InterruptedException e) {
		            e.printStackTrace();
		        }
				collectView.setWebViewClient( wbc);
				try {
		            Thread.sleep(300);
		        } catch (InterruptedException e) {
		            e.printStackTrace();
		        }
				// Tab 1 loads the game collection address from IpConnection instead of url.
				collectView.loadUrl(IpConnection.getGame_collect_external());
				collectView.reload();
				tabhost_number = 1;
			} 
			
			// Without fill-after the cursor would jump back to its start when the 300 ms slide
			// ends.
			animation.setFillAfter(true);// True:图片停在动画结束位置  
			animation.setDuration(300);  
			cursor.startAnimation(animation);  
			// Stored last, so the next click knows where the cursor starts.
			currIndex = index;  
		}  
	} 

	WebViewClient wbc = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView the app took over the navigation; false lets the
			// WebView load the link itself.
			return Utils.loadSameHost(view, url, collect_external);
		}

		@Override
		public void onPageFinished(final WebView view, String url) {
			// The thread only posts to collectView, so the script is built and loaded on the
			// view's UI thread.
			new Thread() {
				@Override
				public void run() {
					try {
						collectView.post(new Runnable() {
							@Override
							public void run() {
								// The script appends a script element to the page head defining
								// myFunction, which clears the fields named uname and u-headimg
								// and sets uid to the user ID; the second loadUrl calls it. Each
								// field must exist, since the first match by name is used.
								String myJavaScript = "";
								myJavaScript += "var script = document.createElement('script');";
								myJavaScript += "script.type = 'text/javascript';";
								myJavaScript += "script.text = \"function myFunction() {";
								myJavaScript += "var field = document.getElementsByName('uname')[0];";
								myJavaScript += "field.value= '';";

								myJavaScript += "var field1 = document.getElementsByName('uid')[0];";
								myJavaScript += "field1.value = '"
										+ IpConnection.getUserID() + "';";

								myJavaScript += "var field2 = document.getElementsByName('u-headimg')[0];";
								myJavaScript += "field2.value = '';";
								myJavaScript += "}\";";
								myJavaScript += "document.getElementsByTagName('head')[0].appendChild(script);";
								collectView.loadUrl("javascript:"+myJavaScript);
								collectView.loadUrl("javascript:myFunction()");
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();

			super.onPageFinished(view, url);
		}
	};
	
	// 跳轉到游戏
		@JavascriptInterface
		public void goGame(String id, String title) {
			map.put("点击事件", "进入内容详细页面");
			// Skipped when Utils.isFastClick() returns true.
			if (!(Utils.isFastClick())) {
				Intent intent = new Intent(CollectActivity.this,
						GameActivity.class);
				intent.putExtra("id", id + "");
				intent.putExtra("title", title + "");
				startActivity(intent);
			}
		}
	
	// 统计后打开游戏下载地址
		@JavascriptInterface
		public void goLoad(final String url, final String gameKey) {
			// Posts gameKey, user ID and device ID to the game count address; both callbacks open
			// url with ACTION_VIEW, so the link opens whether or not the count succeeds.
			if (!(Utils.isFastClick())) {
				try {
					RequestParams params = new RequestParams();
					params.add("gameKey", gameKey);
					params.add("userId", IpConnection.getUserID());
					params.add("deviceKey", IpConnection.getDEVICE_ID());
					
					AsyncHttpClient client = new AsyncHttpClient();
					client.post(IpConnection.getGame_count_external(), params,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, String result) {
									Uri uri = Uri.parse(url);
									Intent intent = new Intent(
											Intent.ACTION_VIEW, uri);
									startActivity(intent);
								}
								@Override
								public void onFailure(int statusCode, Header[] headers,
										byte[] responseBody, Throwable error) {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
								}
							});
				} catch (Exception e) {
					// Reached only if building or sending the request throws; the link is then not
					// opened.
					System.out.println(e.getMessage());
				}
			}
		}

}
