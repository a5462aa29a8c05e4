/*
 * Android screen where the user views and edits a profile: nickname, signature, gender, birth date
 * and avatar, with links to the password and phone screens. On start it reads the user id from the
 * local SQLite table vr_user, fetches the profile JSON on a worker thread, and fills the views
 * through a main-thread Handler. onResume repeats that fetch, but once loaded is true it leaves
 * the user-editable fields alone. A new avatar comes from the gallery or the camera, is cropped,
 * shown rounded and written to a file whose path is kept in imgPath. Saving posts the fields to
 * the server, and only on HTTP 200 writes them to SQLite, uploads the avatar file and closes the
 * screen.
 */
package com.lanridex.main.update;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.Time;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sportsdialogdemo.dialog.SpotsDialog;
import com.lanridex.bean.AppData;
import com.lanridex.bean.IpConnection;
import com.lanridex.bean.User;
import com.lanridex.samworld.R;
import com.lanridex.util.ActionSheet;
import com.lanridex.util.ActionSheet.MenuItemClickListener;
import com.lanridex.util.BaseActivity;
import com.lanridex.util.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UpdateUserDataActivity extends BaseActivity {
	/**
	 * Request codes that onActivityResult uses to tell the results apart; code 0 is taken by the
	 * password screen, so these must stay distinct from 0 and from each other.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 20;
	private static final int PHOTO_REQUEST_GALLERY = 22;
	private static final int PHOTO_REQUEST_CUT = 24;
	private static final String PHOTO_FILE_NAME = "lanridex_photo.jpg"; 

	/**
	 * Every click handler writes under the same key "点击事件", so only the most recent action is held
	 * here.
	 */
	Map<String, String> map = new HashMap<String, String>(); // 友盟API统计

	/**
	 * Opened in initModule and then read and written from worker threads, the main thread and
	 * upload callbacks.
	 */
	SQLiteDatabase db = null;
	SpotsDialog spotsDialog = null; // 对话加载框
	private TextView txtPawword; // 密码修改按钮
	private TextView txtPhone; // 手机号码按钮
	private TextView txtEmail; // 邮件按钮
	private LinearLayout brithLayout; // 出生年月对话按钮
	private TextView btn_ok; // 保存数据按钮
	private EditText signature; // 签名按钮
	private EditText name;  //昵称按钮
	private TextView txtbirth; // 出生年月按钮
	private TextView txtSex; // 性别按钮
	private ImageView headImag; // 头像 
	/**
	 * Filled by the worker threads in echoData and onResume from vr_user; most click handlers and
	 * save steps dereference it, so they depend on that load having run.
	 */
	private User u = null; // 用户对象
	/**
	 * Latest avatar image, from the download handler or from a camera or crop result; upload does
	 * nothing while it is null.
	 */
	private Bitmap bitmap; // 图片对象
	String pictrue = ""; // 获得头像路径
	private LinearLayout emailLayout; // 包含邮件布局 
	Dialog dialog; // 图片选择框
	 /** 临时文件*/  
	private File tempFile;
	/**
	 * Stays null until SavePicInLocal names a file; updateSQLite's COALESCE then keeps the stored
	 * path.
	 */
	private String imgPath; // 保存本地图片路径	
	private boolean loaded; // 已回显服务器数据，onResume不再覆盖未保存的修改

	/**
	 * 初始化模块
	 */
	public void initModule() {
		// Shown at the end of view setup and dismissed only by echoData's handler, on success or
		// failure.
		spotsDialog = new SpotsDialog(UpdateUserDataActivity.this, "加载中,请稍等...");
		db = openOrCreateDatabase("VR_db.db", Context.MODE_PRIVATE, null);
		
		txtPawword = (TextView) findViewById(R.id.txtpassword); // 密码
		txtPhone = (TextView) findViewById(R.id.phonecode); // 手机
		txtSex = (TextView) findViewById(R.id.txtsex); // 性别 
		txtbirth = (TextView) findViewById(R.id.birth); // 生日
		name = (EditText) findViewById(R.id.name); // 昵称
		signature = (EditText) findViewById(R.id.signature); // 签名
		headImag = (ImageView) findViewById(R.id.headImg); //头像
		brithLayout = (LinearLayout) findViewById(R.id.brithLayout); // 生日布局
		btn_ok = (TextView) findViewById(R.id.txt_save_data); // 保存按钮
		txtEmail = (TextView) findViewById(R.id.email);
		emailLayout = (LinearLayout) findViewById(R.id.emailLayout);
		spotsDialog.show(); 
		
		// 返回个人设置单击事件
		findViewById(R.id.gobreak).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				finish();
			}
		});
		// Called last because its handler writes into the views found above.
		echoData(); // 回显数据
	}

	/**
	 * 回显用户数据
	 */
	public void echoData() {
		// A Handler built without a Looper binds to the constructing thread, here the main thread
		// via onCreate, so handleMessage may touch views.
		final Handler handler = new Handler() {
			@Override 
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what 1 carries the "content" object; any failure in the worker arrives as -1,
				// and then only the dialog is dismissed.
				if (msg.what == 1) {
					JSONObject info = (JSONObject) msg.obj;
					try {
						// getString throws when a key is absent, so a reply without "email" fills
						// nothing and jumps to the catch.
						String emailInfo = info.getString("email"); // 获取邮箱
						
						// 填充回显数据对象
						name.setText(info.getString("userName")); 
						pictrue = info.getString("imgPath");
						// Gender code 1 shows 男, 2 shows 女, and any other value, such as 0 or 3,
						// shows 未设置.
						txtSex.setText(info.getInt("userGender") == 1 ? "男" : (info
						.getInt("userGender") == 2 ? "女" : "未设置")); 
						txtPhone.setText(info.getString("mobile")); 
						txtbirth.setText(info.getString("userBirth"));  
						signature.setText(info.getString("signature")); 
						// Set only after the editable fields are filled; if a lookup before this
						// throws, loaded stays false and later onResume fetches still overwrite
						// them.
						loaded = true;
						// The server reports "YES" when a password exists; the row then shows
						// eight asterisks, otherwise it is empty, and that text is passed to the
						// password screen.
						txtPawword.setText(info.getString("password").equals("YES") ? "********" : ""); 
						
						// An empty email hides the whole email row.
						if (!emailInfo.equals("")) {
							txtEmail.setText(emailInfo);
							emailLayout.setVisibility(View.VISIBLE);
						} else {
							emailLayout.setVisibility(View.GONE);
						}

						// The server value replaces the path read from vr_user, so pictrue(true)
						// tests this value as a local file and otherwise downloads it as a URL.
						u.setImgPath(info.getString("imgPath")); // 设置用户对象头像地址
						pictrue(true);          
					} catch (Exception e) { 
						e.printStackTrace();
					}
				} else {  

				}
				spotsDialog.dismiss();
			}
		};

		// Database and network work run off the main thread, since Android rejects network calls
		// on the main thread.
		new Thread() {
			public void run() { 
				Cursor c = db.rawQuery("SELECT * FROM  vr_user", null);
				// Each row replaces u, so the last row wins. With no rows u keeps its previous
				// value; if that is null, getUserId below throws inside the try and the handler
				// receives what = -1.
				while (c.moveToNext()) {
					u = new User();
					u.setUserId(c.getString(c.getColumnIndex("userId"))); // 设置用户ID
					u.setImgPath(c.getString(c.getColumnIndex("imgPath"))); // 设置用户头像
				}
				c.close();

				Message msg = new Message();  
				try {  
					HttpClient httpClient = new DefaultHttpClient(); 
					// The user id is appended to the base address with no separator.
					String strurl = IpConnection.getObtain_external() + u.getUserId();
					HttpGet request = new HttpGet(strurl);
					HttpResponse httpResponse = httpClient.execute(request);
					String result = EntityUtils.toString(httpResponse.getEntity());
					// Expects a top-level object holding a "content" object; anything else throws
					// and becomes what = -1.
					JSONObject info = new JSONObject(result).getJSONObject("content");
					msg.what = 1;
					msg.obj = info;
				} catch (Exception e) {
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Also runs right after onCreate, so on first display this fetch and echoData's run at once
	 * and either handler may run first; the loaded flag stops later rounds from overwriting edits.
	 */
	@Override
	protected void onResume() { 
		// Starts the analytics session that onPause ends.
		MobclickAgent.onResume(this); // 友盟onResume统计

		super.onResume();
		// 获取数据
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Failures here are ignored and no dialog is touched.
				if (msg.what == 1) {
					JSONObject info = (JSONObject) msg.obj;
					try { 
						// 填充回显数据对象
						// 性别、生日、签名只在回显前填入，返回本页时保留未保存的修改
						if (!loaded) txtSex.setText(info.getInt("userGender") == 1 ? "男" : ( info.getInt("userGender") == 2 ? "女" : "未设置")); 
						// Phone and password rows are refreshed on every return, so they show
						// whatever the server now reports after the phone or password screens.
						txtPhone.setText(info.getString("mobile"));  
						if (!loaded) txtbirth.setText(info.getString("userBirth"));  
						if (!loaded) signature.setText(info.getString("signature")); 
						txtPawword.setText(info.getString("password").equals("YES") ? "********" : ""); 
						// With false, pictrue changes nothing, so an avatar picked but not yet
						// saved stays on screen.
						pictrue(false); 
					} catch (Exception e) { 
						e.printStackTrace();
						 
					}

				} 
			}
		};

		new Thread() {
			public void run() { 
				Cursor c = db.rawQuery("SELECT * FROM  vr_user", null);
				while (c.moveToNext()) { 
					// An existing u is reused, so its imgPath is kept and only the user id is
					// refreshed.
					if(u == null) {
						u = new User();
					}
					u.setUserId(c.getString(c.getColumnIndex("userId")));
				}
				c.close();

				Message msg = new Message();  
				try { 
					HttpClient httpClient = new DefaultHttpClient(); 
					String strurl = IpConnection.getObtain_external()
							+ u.getUserId();
					HttpGet request = new HttpGet(strurl);
					HttpResponse httpResponse = httpClient.execute(request);
					String result = EntityUtils.toString(httpResponse.getEntity());
					JSONObject info = new JSONObject(result).getJSONObject("content");
					msg.what = 1;
					msg.obj = info;
				} catch (Exception e) {
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * 判断图片是否存在
	 */
	public void pictrue(boolean m) {
		// Only true does anything: an existing local file is decoded and shown, otherwise a
		// download starts.
		if (m) {
			if (Utils.fileIsExists(u.getImgPath())) {
				//进行加载本地图片 
				Bitmap bitmap = Utils.getDiskBitmap(u.getImgPath());
				// If decoding fails the current image stays.
				if (bitmap != null)
					headImag.setImageBitmap(Utils.toRoundCorner(bitmap, 600)); 
			} else {
				new Thread(downloadRun).start();
			}
		}
	}

	/**
	 * Runs on a worker thread and passes the decoded bitmap to headImgHandler; any exception, such
	 * as a malformed URL, is printed and nothing is sent.
	 */
	Runnable downloadRun = new Runnable() {
		@Override
		public void run() {  
			try {

				URL myFileURL = new URL(u.getImgPath());
				HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
				// Connect timeout of 6000 ms; no read timeout is set.
				conn.setConnectTimeout(6 * 1000);
				conn.setDoInput(true);

				// 使用缓存
				conn.setUseCaches(true);
				InputStream is = conn.getInputStream(); // 从连接中获取输入流
				Bitmap bitmap = BitmapFactory.decodeStream(is); // 将流转换为图片对象
				is.close(); // 关闭流
				Message message = new Message();
				message.obj = bitmap;
				headImgHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Created during field initialisation on the main thread, so it binds to the main looper.
	 * Storing into bitmap means upload's null check also passes for a downloaded avatar.
	 */
	Handler headImgHandler = new Handler() {
		public void handleMessage(Message msg) { 
			super.handleMessage(msg);
			bitmap = (Bitmap) msg.obj;
			headImag.setImageBitmap(Utils.toRoundCorner(bitmap, 600));
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_data);
		// Keeps the soft keyboard hidden on entry although the screen holds EditTexts.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		if (!Utils.isNetworkAvailable(this)) {
			// The screen still loads without a network.
			Toast.makeText(this, this.getString(R.string.net_err), Toast.LENGTH_SHORT).show();
		}
		// Must run before the listeners below, which use the views it finds.
		initModule();

		// 性别
		txtSex.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isFastClick filters rapid repeat taps.
				if (!Utils.isFastClick()) { // 防止重复点击
					map.put("点击事件", "设置性别");
					// Applied before the sheet is built so it is created under this style.
					setTheme(R.style.ActionSheetStyleIOS7);
					showActionSheet();
				}
			}
		});

		// 修改到密码修改页面  
		txtPawword.setOnClickListener(new OnClickListener() {    
			@Override
			public void onClick(View v) {
				if (!Utils.isFastClick()) { 
					map.put("点击事件", "设置密码");
					// An empty phone row blocks the password screen.
					if(txtPhone.getText().toString().trim().length() == 0) {
						Toast.makeText(UpdateUserDataActivity.this, "您尚未绑定手机,无法进行密码设置", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent();
						intent.setClass(UpdateUserDataActivity.this, UpdatePasswordActivity.class);
						// Passes the displayed text, "********" or empty.
						intent.putExtra("password", txtPawword.getText()); // 密码
						intent.putExtra("userId", u.getUserId()); // 用户id
						// Request code 0 is matched in onActivityResult, which reads the "result"
						// extra.
						startActivityForResult(intent, 0);
					}
				}
			}
		});
		
		// 设置头像
		headImag.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				if (!Utils.isFastClick()) { // 重复点击事件

					map.put("点击事件", "设置头像");
            		showDialog();
				} 
			}
		});

		// 修改手机号码页面
		txtPhone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isFastClick()) {  
					map.put("点击事件", "设置手机号码");
					Intent goPhoneIntent = new Intent();
					goPhoneIntent.setClass(UpdateUserDataActivity.this, UpdatePhoneCodeActivity.class);
					// Depends on u already being set by the background load.
					goPhoneIntent.putExtra("userId", u.getUserId());
					startActivity(goPhoneIntent);
				}
			} 
		});

		/**
		 * 弹出日期组件
		 */
		brithLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Utils.isFastClick()) {  
					map.put("点击事件", "设置生日");
					Time time = new Time("GMT+8"); // 获取当前时间
					time.setToNow();
					String birth = txtbirth.getText().toString();
					// Any text with a dash is read as year-month-day digits, e.g. "1990-05-07"
					// gives 1990, month 4 (zero-based) and day 7; empty text splits to one part
					// and falls back to today.
					String[] birthSplit = birth.split("-");
					Calendar c = Calendar.getInstance();
					int year, month, day;

					if (birthSplit.length > 1 && !birth.equals("")) {
						year = Integer.parseInt(birthSplit[0]);
						month = Integer.parseInt(birthSplit[1]) - 1;
						day = Integer.parseInt(birthSplit[2]);
					} else {
						year = c.get(Calendar.YEAR);
						month = c.get(Calendar.MONTH);
						day = c.get(Calendar.DAY_OF_MONTH);
					}

					final DatePickerDialog datePicker = new DatePickerDialog(UpdateUserDataActivity.this,
					new OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// Formats back with zero padding, e.g. month 4 and day 7 become
							// "1990-05-07", the same form parsed above.
							txtbirth.setText(year + "-" + (monthOfYear + 1 < 10 ? ("0" + (monthOfYear + 1)) : monthOfYear + 1) + "-" + (dayOfMonth < 10 ? ("0" + dayOfMonth) : dayOfMonth));
						}
					}, year, month, day);
					datePicker.show();
				}
			}
		});

		// 按钮保存单击事件
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) { 
				if (!Utils.isFastClick()) {
					map.put("点击事件", "修改个人信息");
					// The dialog shown here is dismissed by getFromServer's handler.
					spotsDialog.show();
					getFromServer(); // 向服务器发送保存请求
				}
			}
		});
	}

	/**
	 * 选择性别
	 */
	public void showActionSheet() {
		ActionSheet menuView = new ActionSheet(UpdateUserDataActivity.this);
		menuView.setCancelButtonTitle("取消"); 
		menuView.addItems(getString(R.string.register_boy),getString(R.string.register_girl));
		menuView.setItemClickListener(new MenuItemClickListener() {

			@Override
			public void onItemClick(int itemPosition) {
				// Positions 0 and 1 become 1 and 2; with the two items added above, the 未设置 branch
				// is not reached.
				int i = itemPosition + 1;
				txtSex.setText(i == 1 ? getString(R.string.register_boy) : (i == 2 ? getString(R.string.register_girl) : getString(R.string.user_sex_notset)));
			}
		});
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}
	
	/** 
	 * 拍照 
	 * @param view
	 */ 
	public void  camera(View view) { 
		map.put("点击事件", "从相机选择头像");
		// No output Uri is supplied, so the camera result may hold only a thumbnail in "data",
		// which onActivityResult handles.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA); 
		// dialog is the sheet built by showDialog, whose buttons are the only callers here.
		dialog.cancel();
	} 
	
	/** 
	 * 从相册中选取 
	 * @param view
	 */ 
	public void  gallery(View view) {  
		map.put("点击事件", "从相册选择头像");
		// The picked content Uri comes back under PHOTO_REQUEST_GALLERY and is sent to crop.
		Intent intent = new Intent(Intent.ACTION_PICK);  
			intent.setType("image/*");  
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY); 
		dialog.cancel();
	} 

	/**
	 * 上传服务器的逻辑
	 */
	public void upload() { 
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (bitmap != null) { 
				// 对图片进行压缩
				bitmap.compress(Bitmap.CompressFormat.JPEG, 20, out);
				out.flush();
				out.close(); 
				if(imgPath == "") {
					if(!"".equals(u.getImgPath())) {
						imgPath = u.getImgPath();
					}
				} else {
					// 读取文件
					File file = new File(imgPath);
					RequestParams params = new RequestParams();
					params.put("fileUpload", file);
					params.put("userId", u.getUserId());
					String url = IpConnection.getUploadImg_external();
					AsyncHttpClient client = new AsyncHttpClient();
					client.post(url, params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							// On 200 every vr_user row gets the local path and AppData is updated;
							// this can run after the screen has finished.
							if (statusCode == 200) { 
								try {
									db.execSQL("update vr_user set imgPath=?", new Object[] { imgPath }); 
									AppData.setImgSrc(imgPath);
								} catch (Exception e) {
									e.printStackTrace();
								} 
							}
						} 
						
						// Upload failures are ignored.
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) { 
						
						}; 
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showDialog() { 
		this.setFinishOnTouchOutside(true);
		View view = getLayoutInflater().inflate(
				R.layout.photo_choose_dialog, null);

		Button btn1 = (Button) view.findViewById(R.id.btnMapDepot);
		Button btn2 = (Button) view.findViewById(R.id.btnPhotograph);
		btn1.setText("图库");
		btn2.setText("拍照");
		btn1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				gallery(v); 
			}
		});
		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				camera(v);
			}
		});

		// Rebuilt on each call, so camera and gallery cancel the latest sheet.
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Offsets the window down by the display height to push the sheet to the bottom edge.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = LayoutParams.MATCH_PARENT;
		wl.height = LayoutParams.WRAP_CONTENT;
		// 设置显示位置
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) { 
				dialog.cancel();
			}
		});
	} 
	
	/** 
     * 保存裁剪之后的图片数据 
     * @param bitmap 
     */ 
    private void SavePicInLocal(Bitmap bitmap) {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        ByteArrayOutputStream baos = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss"); 
        
        try {
        	// 存储图片
        	baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] photoBytes = baos.toByteArray();

        	// Files go to a "lanridex/headImg" folder under external storage, created when
        	// missing; imgPath is set before writing, so it names the target even if the write
        	// fails.
        	imgPath = Environment.getExternalStorageDirectory().toString() + "/lanridex/headImg/";
        	// 目录不存在时创建
        	if (!Utils.fileIsExists(imgPath)) new File(imgPath).mkdirs();
            // Named by timestamp to the second, so two saves within one second reuse a name.
            imgPath += sdf.format(new Date()) + ".jpg";
            
            File file = new File(imgPath); 
            fos=new FileOutputStream(file);
            bos=new BufferedOutputStream(fos);
            bos.write(photoBytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            if (baos != null){
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
            }
            // bos is closed before fos because closing it flushes buffered bytes into fos; the
            // reverse order would lose them.
            if (bos != null){
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
            }
            if (fos != null){
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
            } 
        }
    }

	// 裁剪图片
	private void crop(Uri uri){
	    // 裁剪图片意图
	    Intent intent = new Intent("com.android.camera.action.CROP");
	    intent.setDataAndType(uri, "image/*");
	    intent.putExtra("crop", "true"); 
	    // 裁剪框的比例，1：1
	    intent.putExtra("aspectX", 1);
	    intent.putExtra("aspectY", 1);
	    // 裁剪后输出图片的尺寸大小
	    intent.putExtra("outputX", 250);
	    intent.putExtra("outputY", 250);
	    intent.putExtra("outputFormat","JPEG");// 图片格式
	    intent.putExtra("noFaceDetection", true);// 取消人脸识别
	    // return-data makes the crop result carry the 250x250 bitmap in the "data" extra, which
	    // onActivityResult reads.
	    intent.putExtra("return-data", true);
	    // The result comes back under PHOTO_REQUEST_CUT.
	    startActivityForResult(intent, PHOTO_REQUEST_CUT);
	} 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// 拍照
		if (requestCode == PHOTO_REQUEST_CAMERA) {			
			// Crops when the camera result carries a Uri. Otherwise the thumbnail it carries in
			// "data" becomes the avatar, as a crop result would.
			if(data != null) {
				if(data.getData() != null) {
					Uri uri = data.getData();
					crop(uri);
				} else if(data.getParcelableExtra("data") != null) {
					bitmap = data.getParcelableExtra("data");
					headImag.setImageBitmap(Utils.toRoundCorner(bitmap, 600));
					SavePicInLocal(bitmap);
				}
			}
		}
		// 读取相册缩放图片
		if (requestCode == PHOTO_REQUEST_GALLERY) { 
		    // Backing out of the gallery gives null data and nothing happens.
		    if(data != null){ 
		    	Uri uri = data.getData();
				crop(uri);
		    }
		}
		// 处理结果 
        if (requestCode == PHOTO_REQUEST_CUT) {
            try{
                // A cancelled crop may return null data; the exception is caught and avatar and
                // imgPath stay unchanged.
                bitmap = data.getParcelableExtra("data");
                if(bitmap != null) {
                	headImag.setImageBitmap(Utils.toRoundCorner(bitmap, 600));
				}
                // A null bitmap fails inside SavePicInLocal before imgPath is assigned, so imgPath
                // keeps its value.
                SavePicInLocal(bitmap);
            } catch (Exception e){
                e.printStackTrace();
            }
        } 
        
		// Result from the password screen: "true" shows success, any other value failure; missing
		// extras are swallowed and the row is left as is.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			try {
				String password = data.getExtras().getString("result");
				if (password.equals("true")) {
					txtPawword.setText("修改成功");
				} else {
					txtPawword.setText("修改失败");
				}
			} catch (Exception e) {
			}
		} 
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 把数据提交到数据库
	 */
	public void updateSQLite() {
		String sex = txtSex.getText().toString();
		// There is no WHERE clause, so every row is overwritten. The birth date is sent to the
		// server only and is not stored here. Without a new avatar imgPath keeps its stored value.
		db.execSQL("UPDATE vr_user SET userId=?,userGender=?,imgPath=COALESCE(?,imgPath),userName=?,signature=?",new Object[] { u.getUserId(),sex.equals("男") ? "1" : (sex.equals("女") ? 2 : "3"),imgPath,this.name.getText().toString(),this.signature.getText()});
	}

	/**
	 * 获取URL
	 */
	private Map<String, Object> getSaveURL() {
		// Single "url" entry, read by getFromServer.
		Map<String, Object> map = new HashMap<String, Object>();
		String url = IpConnection.getUpdateUser_external();
		map.put("url", url); 
		return map;
	}

	/**
	 * 服务器获取数据逻辑判断
	 */
	public void getFromServer() {
		// Reuses the loading dialog shown by the save click with a new message.
		spotsDialog.setMessage("正在保存...");
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Dismissed first so both outcomes close it.
				spotsDialog.dismiss();
				if (msg.what == 1) {
					// Local write, avatar upload, then close; finish does not wait for the
					// asynchronous upload.
					updateSQLite();
					upload();
					Toast.makeText(UpdateUserDataActivity.this, R.string.update_success, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(UpdateUserDataActivity.this, R.string.update_err, Toast.LENGTH_SHORT).show();
				}
			}
		};
     
		try {
			String sex = txtSex.getText().toString();
			String nameString = name.getText().toString();
			String signatureString = signature.getText().toString(); 
			RequestParams params = new RequestParams();
			params.put("userId", u.getUserId());
			params.put("userName", nameString);
			// Same mapping as updateSQLite: 男 gives 1, 女 gives 2, anything else, such as 未设置,
			// gives 3.
			params.put("gender", sex.equals("男") ? "1" : (sex.equals("女") ? "2" : "3"));
			// A space is appended, so an empty signature is sent as " ".
			params.put("signature", signatureString + " ");
			// Sent as shown, normally "yyyy-MM-dd" from the picker or the server's text.
			params.put("birth", txtbirth.getText().toString());
			
			String url = (String) getSaveURL().get("url");  
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, String content) {
					try {
						// Only exactly 200 counts as saved; other codes show the error toast.
						if (statusCode == 200) {
							Message msg = Message.obtain();
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							Message msg = Message.obtain();
							msg.what = -1;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};

				// Network errors and error status codes also report -1.
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) { 
					Message msg = Message.obtain();
					msg.what = -1;
					handler.sendMessage(msg);
				};
			});
		} catch (Exception e) {
			// An exception while building the request, such as u not yet being set, is only
			// printed and no message reaches the handler.
			e.printStackTrace();
		}
	}

	/**
	 * Ends the analytics session started in onResume.
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
