/*
 * Shows a book's table of contents as an indented, collapsible tree built from catalog files on
 * the SD card, and returns the chosen leaf's path to the calling activity. Recursive readBookCatch
 * calls build the tree on a background thread into a detached layout, and the handler attaches it
 * on the main thread. The right header button fetches version information on a worker thread and
 * passes it through the same handler, which shows an update dialog.
 */
package com.valletro.read;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valletro.db.ReadBookDBTools;
import com.valletro.tools.AppConstans;
import com.valletro.tools.AppContext;
import com.valletro.updata.UpdateManager;
import com.valletro.updata.VersionInfo;
import com.valletro.updata.XMLParserUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import net.ycf218.re17b1c9.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadingExpansion extends Activity implements OnClickListener,
		AppConstans {
	private ScrollView scroll_view;
	private TextView top_right, top_left;// 左右按钮
	private ListView item_lis;// 分类数据
	private LinearLayout content,content1;// 内容框
	private ReadBookDBTools dbTools;// 数据库操作
	private AppContext appTools;// 工具操作
	private LayoutInflater layoutInflater;
	/**
	 * Static, so every instance shares it. initContents replaces it with a new empty list, and
	 * onActivityResult clears it for two result codes.
	 */
	public static ArrayList<Map<String,Object>> allWrongTitleList;
	/**
	 * Filled synchronously from the database at the end of initContents. With no book_id extra, it
	 * is queried for "0".
	 */
	private ArrayList<Map<String,Object>> article_contents;// 整本书的文章
	private String book_id,book_name;
	/**
	 * Runs on the main thread. Message 1 attaches the finished catalog tree, and message 2 carries
	 * a VersionInfo, possibly null, for the update dialog.
	 */
	private Handler mainHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.w_reading_expansion);
		initContents();
	}
	//初始化界面
	private void initContents() {
		allWrongTitleList = new ArrayList<Map<String,Object>>();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// These defaults are kept when there is no intent or the extras are missing.
		book_id = "0";book_name = "暂无";
		dbTools = new ReadBookDBTools(this);
		appTools = (AppContext)getApplication();
		layoutInflater = LayoutInflater.from(this);
		// Built detached so the background thread can fill it. Only the handler adds it to the
		// visible content layout.
		content1 = new LinearLayout(this);
		content1.setOrientation(LinearLayout.VERTICAL);
		scroll_view = (ScrollView)findViewById(R.id.scroll_view);
		top_right = (TextView)findViewById(R.id.top_right);top_right.setOnClickListener(this);
		top_left = (TextView)findViewById(R.id.top_left);top_left.setOnClickListener(this);
		content = (LinearLayout)findViewById(R.id.content);
		mainHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					content.addView(content1);
					break;
				case 2:
					// The version check may finish after the activity has started closing, when
					// showing a dialog would fail.
					if(!isFinishing()){
						showDialog((VersionInfo)msg.obj);
					}
					break;
				}
			}
		};
		Intent sendIntent = getIntent();
		if(sendIntent!=null){
			book_id = sendIntent.getStringExtra("book_id")==null?"0":sendIntent.getStringExtra("book_id");
			book_name = sendIntent.getStringExtra("book_name")==null?"暂无":sendIntent.getStringExtra("book_name");
			// Only type 1, which is also the default when the extra is absent, builds the catalog.
			// Any other type leaves the content empty.
			if(sendIntent.getIntExtra("type", 1)==1){//1本地加载
				final File file = new File(appTools.getSdKardFile().getPath()+"/KXX_7212/book_download/"+book_id);//当前书籍目录catch文件
				//	先加载目录数据
				Thread thread = new Thread(){
					@Override
					public void run() {
						// A starting indent of -20 plus the 30 added at each level gives top-level
						// entries a left padding of 10, children 40 and grandchildren 70.
						readBookCatch(file,content1,-20);
						// Sent only after the whole tree has been built, so the tree appears all
						// at once.
						mainHandler.sendEmptyMessage(1);
					}
				};thread.start();
			}
		}
		
//		获取整本书的所有文件
		article_contents = dbTools.qureadAllArticle(book_id);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;
		case R.id.top_right:
			// With no network, only a toast is shown and no request is made.
			if(appTools.isNetworkConnected()){
				//联网检查新版本放在子线程，结果交给主线程显示
				new Thread(){
					@Override
					public void run() {
						mainHandler.obtainMessage(2, getVersionInfoFromServer()).sendToTarget();
					}
				}.start();
			}else{
				appTools.showToast(ReadingExpansion.this, "连接网络失败，请检查网络设置");
			}
			break;
		}
		
	}
	//获取当前书籍目录结构数据
			private void readBookCatch(File file,LinearLayout layout,int pandding) {
					try{
						if(file.exists()){
							File fistCatch = new File(file.getPath()+File.separator+file.getName()+".clg");
							if(fistCatch.exists()){
								//目录展示
								String read_content = appTools.readBookContents(fistCatch);
								JSONArray arr = new JSONArray(read_content);
								for(int i =0;i<arr.length();i++){
									final JSONObject object = new JSONObject(arr.getString(i));
									File nextPath = new File(appTools.getSdKardFile().getPath()+"/KXX_7212/book_download/"+File.separator+object.getString("P"));
									File nextFile = new File(nextPath.getPath()+".tit");
									
									//有.tit文件的是末端目录，否则作为分组继续向下展开
									if(nextFile.exists()){
										View v = layoutInflater.inflate(R.layout.w_mulu_child_layout, null);
										TextView title = (TextView)v.findViewById(R.id.title);
										String path = "file://"+appTools.getSdKardFile().getPath()+"/KXX_7212/book_download";
										// Image sources in the title use the ClientGetPicPath
										// placeholder, which is replaced with a file URL to the
										// download folder so the ImageGetter can load the images
										// from disk.
										title.setText(Html.fromHtml(object.getString("T").replaceAll("ClientGetPicPath", path), new ImageGetter() {
											 public Drawable getDrawable(String source) {
														Drawable drawable = null;
														try {
															// If the file can't be decoded, the drawable is
															// null, setBounds throws, the exception is caught,
															// and null is returned for that image.
															drawable = Drawable.createFromPath(source);
															//设置显示文本图片的大小  
															drawable.setBounds(0, 0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
														} catch (Exception e) {
															e.printStackTrace();
														}  
														return drawable;
											 }
										}, null));
										title.setPadding(pandding+30, 0, 0, 0);
										
										LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.WRAP_CONTENT,
												LinearLayout.LayoutParams.WRAP_CONTENT);
										params.bottomMargin = 20;
										layout.addView(v,params);
										title.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
															try {
																Intent intent = new Intent(ReadingExpansion.this,ReadPage.class);
																intent.putExtra("read_page", object.get("P").toString());
																//第一次进入的判断标志
																intent.putExtra("temp", "1");
																// The caller receives result code 100000001, with
																// the leaf's P path as read_page and temp set to
																// "1".
																ReadingExpansion.this.setResult(100000001, intent);
																finish();
																	
															} catch (Error e) {
																e.printStackTrace();
															} catch (Exception e) {
																e.printStackTrace();
															}															
																
										
											}
										});
									}else{
										View v = layoutInflater.inflate(R.layout.w_mulu_group_layout, null);
										String str_item = object.getString("T");
										final TextView group_item = (TextView)v.findViewById(R.id.group_item);
										group_item.setText(str_item);
										//动态设置组的外层的内距位置
										group_item.setPadding(pandding+30, 0, 0, 0);
										layout.addView(v);
										final LinearLayout group_down=(LinearLayout)v.findViewById(R.id.group_down);
										group_item.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View view) {
												//展开或收起当前分组
												TextView left_image = (TextView)v.findViewById(R.id.left_image);
												// Each tap switches group_down between shown and
												// gone and swaps the arrow icon to match.
												if(group_down.getVisibility() ==  View.VISIBLE){
													left_image.setBackgroundResource(R.drawable.w_group_down);
													group_down.setVisibility(View.GONE);
												}else{
													group_down.setVisibility(View.VISIBLE);
													left_image.setBackgroundResource(R.drawable.w_group_up);
													
												}
											}
										});
										
										//						获取这个目录下的其他目录
										File nextfilepath = new File(appTools.getSdKardFile().getPath()+"/KXX_7212/book_download/"+object.getString("P"));
										// The child indent is the group's own left padding, so
										// each nesting level adds 30 more.
										readBookCatch(nextfilepath,group_down,group_item.getPaddingLeft());
									}
									
								}
								return;
							}
						}
				}catch (Error e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try{
			// Both result codes clear the shared list. Any other code leaves it unchanged.
			if(resultCode==10000007){
				allWrongTitleList.clear();
			}else if(resultCode==10000008){
				allWrongTitleList.clear();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//版本更新
	private void showDialog(final VersionInfo info) {
		View view = layoutInflater.inflate(R.layout.f_download_dialog, null);
		final Dialog d = new Dialog(this,R.style.Dialog);
		d.setContentView(view);
		TextView f_update_content = (TextView)view.findViewById(R.id.f_update_content);
		// Null info or an empty update log falls back to a fixed description text.
		if(info!=null&&info.upDateLog!=null&&!info.upDateLog.equals("")){
			f_update_content.setText(info.upDateLog);
		}else{
			f_update_content.setText("『启明星』汇集了各科详尽、权威的知识点与试题，为你的学业助力。\n" +
					"\n主要功能\n1、学习：所有学习内容免费看；\n" +
					"2、做题：海量真题、同步训练题可以供同学们练手啦；" +
					"\n3、错题、笔记：同学可以上传自己的错题或者笔记，轻松管理知识。\n" +
					"4、搜索：学习过程中遇到不会的概念/题目可以直接搜索；" +
					"\n5、学习圈：同学们讨论学习，交流心得的平台。");
		}
		TextView ok = (TextView)view.findViewById(R.id.f_download_ok);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The confirm button passes the same info, which may be null, to UpdateManager to
				// open the download dialog.
				UpdateManager updata = new UpdateManager(ReadingExpansion.this);
				updata.info = info;
				updata.showDownloadDialog();
				d.dismiss();
			}
		});
		TextView exit = (TextView)view.findViewById(R.id.f_download_exit);
		exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				d.dismiss();
			}
		});
		d.show();
	}
//	检测版本更新的方法
	private VersionInfo getVersionInfoFromServer() {
		VersionInfo info = null;
		try {
	 		URL url=new URL("http://update.studyapp.example/app/mobile/MobileAppVersion.xml");
			if(url!=null){
				HttpURLConnection urlConn=(HttpURLConnection) url.openConnection();
				// Connect timeout in milliseconds. No read timeout is set.
				urlConn.setConnectTimeout(6000);
				try {
					info = XMLParserUtil.getUpdateInfo(urlConn.getInputStream());
				} finally {
					urlConn.disconnect();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return info;
	}
}
