/*
 * Shows one book from the local database as a horizontal pager, one database page per pager item,
 * and remembers the reader's position for each user account. onCreate loosens the StrictMode
 * thread policy and starts the ad agent. initContents then loads the title, page count and saved
 * position, and wires the toolbar: chapter list, page-jump dialog, night mode and settings.
 * requstListener then saves each newly selected page. ShowContentAdapter builds each page on
 * demand. Knowledge and single-question pages become a ListView whose header holds WebViews; other
 * page types become a grouped-question view whose inner pager is filled by TaoTiAdapter from a
 * JSON array. The book id, night-mode flag, inflater and database helper are activity fields that
 * every builder reads, so initContents must set them before the adapter is attached.
 */
package com.valletro.read;

import static com.valletro.tools.AppContext.sysLogMessage;
import static com.valletro.tools.AppContext.sysOutMessage;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.valletro.db.ReadBookDBTools;
import com.valletro.modle.ReadModle;
import com.valletro.tools.AppConstans;
import com.valletro.tools.AppContext;
import com.valletro.tools.StringUtils;
import com.valletro.updata.UpdateManager;
import com.valletro.updata.VersionInfo;
import com.valletro.updata.XMLParserUtil;
import com.qihoo.gamead.QihooAdAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import net.ycf218.re17b1c9.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 阅读页面
 */
public class ReadPage extends Activity implements AppConstans {

	/**
	 * Holds the "temp" extra from the last activity result that matched the expected result code,
	 * or "0" when that extra is absent.
	 */
	private String         temp       = "0";
	/**
	 * Share controller; onActivityResult asks its config for an SSO handler by request code and
	 * forwards the result to it.
	 */
	final UMSocialService  mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	/**
	 * Pager adapter for the book. Its getItemPosition returns POSITION_NONE, so
	 * notifyDataSetChanged rebuilds every live page; the night-mode toggle relies on this to
	 * repaint.
	 */
	private ShowContentAdapter     content_adapter;
	private ViewPager              read_page_viewpager;
	private AppContext             appTools;
	/**
	 * Number of pages in the book, as counted by the database. It is the adapter's count and the
	 * upper bound for the seek bar and the next-page button. Zero leaves the pager empty.
	 */
	private int                    allBookContent;
	/**
	 * Book key for every database query and for the folder under external storage that holds the
	 * book's images.
	 */
	private String                 book_id;
	private ReadBookDBTools        dbTools;
	/**
	 * Receives message 1 when the version fetch fails, but only while it is non-null.
	 */
	private Handler                mainHandle;
	/**
	 * Model of the page most recently built by instantiateItem. Each new page overwrites it, so it
	 * is only meaningful right after the load that set it.
	 */
	private ReadModle              qmodle      = null;
	private LayoutInflater         layoutInflater;

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each analytics agent is told of the pause here and of the resume in onResume, so each
		// pair brackets the time the page is visible.
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.w_read_page);

        // Above Gingerbread the thread policy permits every operation, so database reads and the
        // blocking HTTP fetch in getVersionInfoFromServer can run on the main thread without
        // StrictMode penalties.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
            .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
		
		QihooAdAgent.init(this);
		// initContents must run before requstListener, because the listener is attached to
		// read_page_viewpager, which initContents looks up.
		initContents();
		requstListener();
	}

	/**
	 * 初始化资源
	 */
	private void initContents() {
		UpdateManager updata = new UpdateManager(this);
		// An update check is started on every creation of this activity.
		updata.checkUpdate();
		
		// Night mode is read before the adapter is created, so the first pages are built in the
		// stored mode. A missing key means day mode.
		settings = getSharedPreferences("isNightModelFile", MODE_PRIVATE);
		isNightModel = settings.getBoolean("isNightModel", false);
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen height in pixels; createTaoTiView gives the top pane of grouped questions half of
        // it.
        screen_height = dm.heightPixels;
		
		layoutInflater = LayoutInflater.from(ReadPage.this);
		appTools = (AppContext) getApplication();
		dbTools = new ReadBookDBTools(this);
		top_head_title = (TextView) findViewById(R.id.read_page_tt);
		book_id = "7212";
		top_head_title.setText(dbTools.readBookName(book_id));
		// The count is read before setAdapter so that getCount is correct at the pager's first
		// layout.
		allBookContent = dbTools.getAllContentCountOfBookID(book_id);
		read_page_viewpager = (ViewPager) findViewById(R.id.read_page_viewpager);
		content_adapter = new ShowContentAdapter();
		read_page_viewpager.setAdapter(content_adapter);
		// Saved position for this book and the current user account. An empty value opens page 0;
		// "42" opens item 42, the 43rd page. Integer.valueOf throws on non-numeric text.
		// setCurrentItem comes after setAdapter so the pager has pages to move to.
		String read_page = dbTools.getReadPage(book_id, appTools.getUserAccount());
		read_page_viewpager.setCurrentItem(StringUtils.isEmpty(read_page) ? 0 : Integer.valueOf(read_page));
		
		TextView tv5 = (TextView) findViewById(R.id.top_text_5);
		tv5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens ReadingExpansion with the book id and name. onActivityResult handles the
				// answer by result code, not by this request code.
				Intent intent = new Intent(ReadPage.this, ReadingExpansion.class);
				intent.putExtra("book_id", book_id);
				intent.putExtra("book_name", dbTools.readBookName(book_id));
				startActivityForResult(intent, 777);
			}
		});		
		
		TextView tv6 = (TextView) findViewById(R.id.top_text_6);
		tv6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A fresh dialog view is inflated on every click, so every listener below
					// closes over that dialog's own widgets.
					View view_item = layoutInflater.inflate(R.layout.q_seekbar_dialag, null);
					final TextView description = (TextView) view_item.findViewById(R.id.description);
					// Pager items are 0-based and the label is 1-based: item 9 of 120 pages shows
					// "10/120".
					description.setText((read_page_viewpager.getCurrentItem() + 1) +"/"+ allBookContent);

					final TextView q_seekbar_top = (TextView) view_item.findViewById(R.id.q_seekbar_top);
					final TextView q_seekbar_next= (TextView) view_item.findViewById(R.id.q_seekbar_next);
					final TextView q_seekbar_left    = (TextView) view_item.findViewById(R.id.q_seekbar_left);
					final TextView q_seekbar_right   = (TextView) view_item.findViewById(R.id.q_seekbar_right);
					final SeekBar seekbar= (SeekBar) view_item.findViewById(R.id.seekBar);
					// The maximum is the count minus one, so progress equals the pager index: 120
					// pages give a range of 0..119. With zero pages the bar keeps its default
					// maximum.
					if (allBookContent > 0) {
						seekbar.setMax(allBookContent-1);
					}
					seekbar.setProgress(read_page_viewpager.getCurrentItem());
					sysLogMessage("", allBookContent+":27 allBookContent"+"       read_page_viewpager.getCurrentItem()26 :"+read_page_viewpager.getCurrentItem());
					final Dialog d = new Dialog(ReadPage.this, R.style.qDialogTheme);
					d.setCanceledOnTouchOutside(true);
					d.setContentView(view_item);
					
					// The pager jumps only when the drag ends. While dragging, only the label
					// follows the thumb.
					seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							sysLogMessage("", "on  Stop  Tracking  Touch方法,当前位置: "+ seekBar.getProgress());
							read_page_viewpager.setCurrentItem(seekBar.getProgress());
						}
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {	}
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							description.setText((progress+1) +"/"+ allBookContent);
						}});
					
					q_seekbar_left.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							// Moves back one page unless already on item 0. The bar and the label
							// are then resynced from the pager's new item.
							if (read_page_viewpager.getCurrentItem()>0) {
								read_page_viewpager.setCurrentItem(read_page_viewpager.getCurrentItem()-1);
								seekbar.setProgress(read_page_viewpager.getCurrentItem());
								description.setText((read_page_viewpager.getCurrentItem() + 1) +"/"+ allBookContent);
								Toast.makeText(ReadPage.this, "上一页", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(ReadPage.this, "已经是首页", Toast.LENGTH_SHORT).show();
							}
						}});
					
					q_seekbar_right.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							// Moves forward unless already on the last item, allBookContent - 1.
							// Example: with 120 pages, item 119 gets the last-page toast.
							if (read_page_viewpager.getCurrentItem() < allBookContent-1) {
								read_page_viewpager.setCurrentItem(read_page_viewpager.getCurrentItem()+1);
								seekbar.setProgress(read_page_viewpager.getCurrentItem());
								description.setText((read_page_viewpager.getCurrentItem() + 1) +"/"+ allBookContent);
								Toast.makeText(ReadPage.this, "下一页", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(ReadPage.this, "已经是末页", Toast.LENGTH_SHORT).show();
							}
						}});
					
					q_seekbar_top.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							// Previous chapter: reads the type id of the current page, subtracts
							// one and asks for that chapter's page. Example: type id "5" looks up
							// "4". The answer "-1" is treated as no earlier chapter; any other
							// answer is parsed as the pager index to jump to.
							String type_id_current = dbTools.readBookGetTypeidByBookidAndPage(book_id, read_page_viewpager.getCurrentItem()+"");
							String topArticle = dbTools.readBookGetPageByTopTypeid(book_id, (Integer.valueOf(type_id_current)-1)+"");
							if (topArticle.equals("-1")) {
								Toast.makeText(ReadPage.this, "已经是首章", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(ReadPage.this, "上一章", Toast.LENGTH_SHORT).show();
								read_page_viewpager.setCurrentItem(Integer.valueOf(topArticle));
								seekbar.setProgress(read_page_viewpager.getCurrentItem());
							}
						}});
					
					q_seekbar_next.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							String type_id_current = dbTools.readBookGetTypeidByBookidAndPage(book_id, read_page_viewpager.getCurrentItem()+"");
							// Next chapter: looks up type id + 1. Here the answer "0" is treated
							// as no later chapter; any other answer is the pager index to jump to.
							String nextArticle = dbTools.readBookGetPageByNextTypeid(book_id, (Integer.valueOf(type_id_current)+1)+"");
							if (nextArticle.equals("0")) {
								Toast.makeText(ReadPage.this, "已经是末章", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(ReadPage.this, "下一章", Toast.LENGTH_SHORT).show();
								read_page_viewpager.setCurrentItem(Integer.valueOf(nextArticle));
								seekbar.setProgress(read_page_viewpager.getCurrentItem());
							}
						}});
					
					d.show();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ReadPage.this, "本书页数异常", Toast.LENGTH_LONG).show();
				}
			}
		});	
		
		TextView tv7 = (TextView) findViewById(R.id.top_text_7);
		tv7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the flag, commits it synchronously to the preferences file and rebuilds
				// the pages. Because of POSITION_NONE, every live page is re-inflated with the new
				// colors.
				SharedPreferences.Editor editor = settings.edit();
				if (isNightModel) {
					isNightModel = false;
					editor.putBoolean("isNightModel", isNightModel);
					editor.commit();
					content_adapter.notifyDataSetChanged();
				}else{
					isNightModel = true;
					editor.putBoolean("isNightModel", isNightModel);
					editor.commit();
					content_adapter.notifyDataSetChanged();
				}
			}
		});	
		
		TextView tv8 = (TextView) findViewById(R.id.top_text_8);
		tv8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReadPage.this, SettingAboutActivity.class);
				ReadPage.this.startActivity(intent);

			}
		});	
	}

	/**
	 * Night-mode colors: backgroundColor paints views and WebViews; fontColor is injected as the
	 * body text color of the generated HTML.
	 */
	private String backgroundColor="#182432";
	private String fontColor      ="#394750";
	private TextView top_head_title;
	/**
	 * Filled once in initContents from the display metrics, in pixels.
	 */
	private float screen_height;
	
	/**
	 * 请求事件监听
	 */
	private void requstListener() {
		// Each newly selected page is saved under the book id and the current user account.
		// initContents reads it back through getReadPage on the next start.
		read_page_viewpager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Once a page is selected, getCurrentItem equals position, so the stored string is
				// the 0-based page index.
				dbTools.insertReadPage(book_id, read_page_viewpager.getCurrentItem()+"",appTools.getUserAccount());
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
	}
	/**
	 * 保存照片路径
	 */
	private final String     FILE_SAVEPATH      = Environment .getExternalStorageDirectory().getAbsolutePath() + "/KXX_" + book_id + "/Portrait/";
	/**
	 * 保存照片名字
	 */
	public static String     fileName;
	/**
	 * Brightness level on the 0..255 scale that setBrightness takes; 30 corresponds to a window
	 * brightness of about 0.12.
	 */
	private int 			 light_level=30;
	/**
	 * Preferences file "isNightModelFile", which stores the single boolean key "isNightModel".
	 */
	private SharedPreferences settings;
	/**
	 * Current display mode, read by every page builder while it inflates. It changes only through
	 * the toolbar toggle.
	 */
	private boolean           isNightModel;
	
	/**
	 * 得到路由到SD卡的照片完整路径
	 * 
	 * @return
	 */
	private String getPhotoFileName() {
		// Builds the path as FILE_SAVEPATH plus a timestamp in the pattern yyyyMMdd_hhmmss plus
		// ".jpg". The result is also stored in the static fileName.
		fileName = FILE_SAVEPATH + new DateFormat().format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
		return fileName;
	}

	/**
	 * 设置窗口显示属性方法
	 * 
	 * @param level
	 */
	public void setBrightness(int level) {
		ContentResolver cr = getContentResolver();
		// Writes the system-wide brightness setting. The window attribute below then applies the
		// same level to this window right away.
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, level);
		try {
			Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		Window window = getWindow();
		WindowManager.LayoutParams attributes = window.getAttributes();
		// Maps 0..255 to the 0..1 window scale: level 128 gives about 0.50 and 255 gives 1.0.
		attributes.screenBrightness = level / 255.0f;
		getWindow().setAttributes(attributes);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The SSO handler lookup runs first, for every result, before the reading-expansion result
		// is checked.
		super.onActivityResult(requestCode, resultCode, data);
		/** SSO授权回调 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		/** 阅读扩展的返回结果 */
		if (resultCode==100000001) {
			try {
				String s = data.getStringExtra("read_page");
				temp = data.getStringExtra("temp")==null?"0":data.getStringExtra("temp");
				
				// Takes the last "/"-separated segment as the title id. For "a/b/123", acId is
				// "123". A value without "/" leaves acId null, and a null extra throws, which the
				// catch below absorbs.
				String[] fileNameArr = s.split("/");
				for (String string : fileNameArr) {
					System.out.println("string:"+string);
				}
				String acId = null;
				if (fileNameArr.length>1) {
					acId = fileNameArr[fileNameArr.length-1];
					System.out.println("acId:"+acId);
				}
				String currentPageNum = dbTools.readBookGetPageFromTit_id(book_id, acId);
				// A null page lookup opens item 0; otherwise the returned string is parsed as the
				// pager index.
				read_page_viewpager.setCurrentItem(Integer.valueOf(currentPageNum == null?"0":currentPageNum));
			} catch (Exception e) {
				e.printStackTrace();
			}catch (Error e) {
				e.printStackTrace();
			}
		}
	}

	public static Bitmap drawableToBitmapByBD(Drawable drawable) {
        // The cast throws ClassCastException for any drawable that is not a BitmapDrawable.
        return ((BitmapDrawable) drawable).getBitmap();
    }
	
	public static Bitmap createBitmapBySize(Bitmap bmp, int w, int h) {
		// Scales to exactly w by h, with bilinear filtering enabled by the true flag.
		return Bitmap.createScaledBitmap(bmp, w, h, true);
	}
	
	public static Drawable bitmapToDrawableByBD(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}
	
	
	/**
	 * Decodes in two passes: the first reads only the bounds, and the second decodes the pixels
	 * with a sample size derived from the height.
	 */
	public static Bitmap urlToBitmap(String path){
		BitmapFactory.Options opts = new BitmapFactory.Options();

	    opts.inJustDecodeBounds = true;//只是获取得到图片的信息

	    BitmapFactory.decodeFile(path, opts);

	    opts.inJustDecodeBounds = false;//表示将图片完整的加载给我们返回为一个bitmap对象

	    // One sample step per 100 pixels of height: an 850-pixel image gives 8, and an 80-pixel
	    // image gives 0, which falls back to 1. The decoder rounds the sample size down to a power
	    // of two.
	    int HeightRatio = (int)(opts.outHeight /100f);

	    if (HeightRatio > 0) {

	        opts.inSampleSize = HeightRatio;//给他一个压缩比例

	    }else{
	    	opts.inSampleSize = 1;
	    }
	    // When the file cannot be decoded, decodeFile returns null and the width read below
	    // throws.
	    Bitmap decodeFile = BitmapFactory.decodeFile(path, opts);
        int w = decodeFile.getWidth();
        int h = decodeFile.getHeight();
	    System.out.println(w+" "+h);
		return decodeFile;
	
	}
	
	
	private void showDialog() {
		// Fetches the version info synchronously before building the dialog.
		final VersionInfo info = getVersionInfoFromServer();
		View view = layoutInflater.inflate(R.layout.f_download_dialog, null);
		final Dialog d = new Dialog(this, R.style.Dialog);
		d.setContentView(view);
		TextView f_update_content =(TextView) view.findViewById(R.id.f_update_content);
		// A null or empty update log shows the built-in app description instead.
		if (info.upDateLog == null || info.upDateLog.equals("")) {
			f_update_content.setText("『悦读书』汇集了各科详尽、权威的知识点与试题，为你的学业助力。\n\n主要功能\n1、学习：所有学习内容免费看；\n2、做题：海量真题、同步训练题可以供同学们练手啦；\n3、错题、笔记：同学可以上传自己的错题或者笔记，轻松管理知识。\n4、搜索：学习过程中遇到不会的概念/题目可以直接搜索；\n5、学习圈：同学们讨论学习，交流心得的平台。");
		}else{
			f_update_content.setText(info.upDateLog);
		}
		TextView ok =(TextView) view.findViewById(R.id.f_download_ok);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateManager updata = new UpdateManager(ReadPage.this);
				// OK fetches the version info again and hands it to a new UpdateManager before
				// showing its download dialog.
				updata.info = getVersionInfoFromServer();
				updata.showDownloadDialog();
				d.dismiss();
			}
		});
		TextView exit =(TextView) view.findViewById(R.id.f_download_exit);
		exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		d.show();
	}

	/**
	 * 从服务器端中请求数据
	 */
	private VersionInfo getVersionInfoFromServer() {
		// Stays null when any step fails, so callers receive null rather than an exception.
		VersionInfo info = null;
		try {
			URL url = new URL(
				"http://update.example/app/reader/MobileAppVersiondxb.xml");
			if (url != null) {
				// 打开url连接
				HttpURLConnection urlConn = (HttpURLConnection) url
						.openConnection();
				// Only the connect timeout is set, to 6 seconds; reading uses the connection's
				// default timeout.
				urlConn.setConnectTimeout(6 * 1000);
				// The response stream is handed straight to the XML parser, and the connection is
				// closed only after parsing returns.
				info = XMLParserUtil.getUpdateInfo(urlConn.getInputStream());
				urlConn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Failure is signalled as message 1, and only when a handler has been set.
			if (mainHandle != null) {
				mainHandle.sendEmptyMessage(1);
			}
		} catch (Error e) {
			e.printStackTrace();
			if (mainHandle != null) {
				mainHandle.sendEmptyMessage(1);
			}
		}
		return info;
	}

	/**
	 * 阅读界面的内容适配器
	 */
	private class ShowContentAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// One pager item per database page of the book.
			return allBookContent;
		}


		/**
		 * 移除view
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page that instantiateItem added, so at most the pager's kept pages stay
			// in memory.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// A blank placeholder view, so that a failed inflate or database read still adds and
			// returns a view and the pager stays consistent.
			View view = new View(ReadPage.this);
			try {
				view = layoutInflater.inflate(R.layout.read_viewpage_adapter_item, null);

				// Pages are looked up by their 0-based position, passed as a string.
				qmodle =dbTools.readBookContenOfBookIdAndSelfId(book_id, position+"");
				
				sysOutMessage("QQQQQ-book_id:"+book_id+ "   position:"+position);
				
				if (isNightModel) {
					view.setBackgroundColor(Color.parseColor(backgroundColor));
				}
				
				// Types "0" (question) and "1" (knowledge) use the list layout. Any other type,
				// including null, builds the grouped-question view.
				if ("0".equals(qmodle.type) || "1".equals(qmodle.type)) {
					// ViewPage 左右滑动的ListView模块
					final ListView listView = (ListView) view.findViewById(R.id.viewpage_item);
					LinearLayout f_readl1 = (LinearLayout) view.findViewById(R.id.f_readl1);
					LinearLayout f_readl2 = (LinearLayout) view.findViewById(R.id.f_readl2);
					if (isNightModel) {
						f_readl1.setBackgroundColor(Color.parseColor(backgroundColor));
						f_readl2.setBackgroundColor(Color.parseColor(backgroundColor));
					}
					// PageItemAdapter reports zero rows, so the list shows only its header. The
					// ListView supplies scrolling for the header's content.
					PageItemAdapter pageItemAdapter = new PageItemAdapter();
					// The header is added before setAdapter; older Android versions reject headers
					// added after an adapter is set.
					listView.addHeaderView(createHeadView(position, qmodle));
					listView.setAdapter(pageItemAdapter);

				}else{
					view = createTaoTiView(qmodle);
				}
			}catch (Error e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The id is set to the position, and the view is inserted at child index 0 of the
			// pager.
			view.setId(position);
			container.addView(view, 0);
			return view;
		}

		/**
		 * Receives image taps from page scripts under the name "mWebViewImageListener" and opens
		 * BigBitmapPage with the image URL. A null URL is ignored.
		 */
		class JavaScripInterface implements OnWebViewImageListener{
			@Override
			public void onImageClick(String bigImageUrl) {
				if (bigImageUrl!=null) {
					Intent intent = new Intent(ReadPage.this, BigBitmapPage.class);
					intent.putExtra("image_url", bigImageUrl);
					startActivity(intent);
				}
			}
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes every notifyDataSetChanged destroy and rebuild the
			// live pages.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its own view, as returned by instantiateItem.
			return view == object;
		}
		
		/**
		 * 构建评论小窗
		 */
		class PageItemAdapter extends BaseAdapter {
			@Override
			public int getCount() {
				// Always zero rows, so getView is never asked for a row and the list shows only
				// its header.
				return 0;
			}
			
			@Override
			public Object getItem(int position) {
				return new Object();
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View convertView2 = layoutInflater.inflate(R.layout.read_talk_item, null);
				if (isNightModel) {
					// Row background follows night mode like the rest of the page.
					convertView2.setBackgroundColor(Color.parseColor(backgroundColor));
				}
				return convertView2;
			}
		}
		
		/**
		 * Builds a grouped-question page. A WebView shows the group heading and shared stem in a
		 * top pane that starts at half the screen height and can be resized with a drag handle. An
		 * inner pager below it holds one page per sub-question, built by TaoTiAdapter from the
		 * JSON in childSub. Any failure is logged and the partly filled view is still returned.
		 */
		private View createTaoTiView(ReadModle qmodle) {
			// 套题显示
			View view = layoutInflater.inflate(R.layout.taoti_page, null);
			try {
				String path = "file://"+appTools.getSdKardFile().getPath()+"/KXX_" + book_id + "/book_download";
				
				WebView parnet_content = (WebView) view.findViewById(R.id.parnet_content);
				// Heading row: the parent name in brackets on the left, clipped to one line at 80%
				// width, and page_size floated to the right.
				String web_content = "<div>" +
						"<div style=\"float:left;top:0;font-weight:bold;position:relative; width:80%; height:20px; line-height:20px; text-overflow:ellipsis; white-space:nowrap; *white-space:nowrap; overflow:hidden; \">"
						+ "["+qmodle.parent_name+"]"
						+ "</div>"
						+"<span style=\"float:right;top:0\">"
						+qmodle.page_size+"</span>"
						+ "</div>";
				web_content += "<br /><br />";
				web_content +="<div>";
				web_content +="<div style=\"font-weight:bold\">["+qmodle.subjectType+"]</div>";
				web_content +=qmodle.subjectContent;
				
				// replaceAll treats both arguments as regular expressions; here they are plain
				// words, so each "ClientGetPicPath" becomes the local folder URL.
				web_content = web_content.replaceAll("ClientGetPicPath", path);
				// Inserts a style after every "img" substring: "<img src=x>" becomes "<img
				// style=\"vertical-align:middle\" src=x>".
				web_content = web_content.replaceAll("img", "img style=\"vertical-align:middle\"");
				
				if (isNightModel) {
					// In night mode the whole fragment is wrapped in a body whose text color is
					// fontColor.
					web_content = "<body style=\"color:"+fontColor+";\"> "+ web_content + "</body>";
				}
				
				parnet_content.getSettings().setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
				parnet_content.getSettings().setJavaScriptEnabled(true);
				// The same interface name is registered on every WebView here, so page scripts
				// call one name for image taps.
				parnet_content.addJavascriptInterface(new JavaScripInterface(),"mWebViewImageListener");
				parnet_content.setWebViewClient(new MyReadPageWebViewClient(parnet_content, ReadPage.this));
				parnet_content.loadDataWithBaseURL(null, web_content, "text/html", "utf-8", null);
				
				ViewPager taoti_viewpager = (ViewPager) view.findViewById(R.id.taoti_viewpager);
				String childSub_str = qmodle.childSub;
				// Text in childSub that is not valid JSON throws here; the catch below returns the
				// view with an empty inner pager.
				JSONArray jsonArr = new JSONArray(childSub_str);
				TaoTiAdapter adapter = new TaoTiAdapter(jsonArr,taoti_viewpager);
				taoti_viewpager.setAdapter(adapter);
				
				final RelativeLayout top_content = (RelativeLayout) view.findViewById(R.id.top_content);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, 
						LayoutParams.MATCH_PARENT);
				// The top pane starts at half the screen height: 1920 pixels give 960.
				params.height = (int) (screen_height/2);
				top_content.setLayoutParams(params );
				
				ImageView handle = (ImageView) view.findViewById(R.id.handle);
				handle.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							break;
						case MotionEvent.ACTION_MOVE:
							
							sysOutMessage("handle is action move and move_y = "+ Math.abs(event.getRawY()));
							// Drags only take effect past 300 screen pixels; the pane height
							// becomes the raw touch Y. Example: a drag at Y 640 sets the height to
							// 640, and a drag at Y 250 is ignored.
							if (Math.abs(event.getRawY())>300) {
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
										LayoutParams.MATCH_PARENT, 
										LayoutParams.MATCH_PARENT);
								params.height = (int)Math.abs(event.getRawY());
								top_content.setLayoutParams(params );
							}
							break;
						case MotionEvent.ACTION_UP:
							break;
						}
						// Returning true consumes every event, so the handle keeps receiving MOVE
						// events after DOWN.
						return true;
					}
				});
				
				
			} catch (Error e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
		
		/**
		 * 创建知识点和试题界面
		 */
		private View createHeadView(int position,ReadModle qmodle2) {
			View view = new View(ReadPage.this);
			
			try {
				String path = "file://"+appTools.getSdKardFile().getPath()+"/KXX_" + book_id + "/book_download";
				String path_map = appTools.getSdKardFile().getPath()+"/KXX_" + book_id + "/book_download";
				 if ("1".equals(qmodle2.type)) {
						/** 
						 * 知识点
						 */
						view = layoutInflater.inflate(R.layout.read_knowledge,null);
						WebView webView = (WebView) view.findViewById(R.id.konwledge_of_content);
						// Heading row as in the grouped view, followed by the page title in a
						// padded block and the HTML body.
						String web_content = "<div>"
								+"<div style=\"float:left;top:0;font-weight:bold;position:relative; width:80%; height:20px; line-height:20px; text-overflow:ellipsis; white-space:nowrap; *white-space:nowrap; overflow:hidden; \">"
								+ "["+qmodle2.parent_name+"]"
								+ "</div>"
								+"<span style=\"float:right;top:0\">"
								+qmodle2.page_size
								+ "</span>"
								+ "</div>"
								+ "</span>"
								+ "</div>"
								+ "<br /><div style=\"padding-bottom:10px;padding-top:10px\">"+qmodle2.title+"</div>"
								+ qmodle2.body;


						web_content = web_content.replaceAll("ClientGetPicPath", path);
						web_content = web_content.replaceAll("img", "img style=\"vertical-align:middle\"");
						if (isNightModel) {
							// Night mode paints both the WebView and its container, and also sets
							// the text color through the wrapping body.
							webView.setBackgroundColor(Color.parseColor(backgroundColor));
							view.setBackgroundColor(Color.parseColor(backgroundColor));
							web_content = "<body style=\"color:"+fontColor+";\"> "+ web_content + "</body>";
						}
						
			            webView.getSettings().setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
			            webView.getSettings().setJavaScriptEnabled(true);//支持JS脚本
			            webView.addJavascriptInterface(new JavaScripInterface(),"mWebViewImageListener");
			            webView.setWebViewClient(new MyReadPageWebViewClient(webView, ReadPage.this));
				        webView.loadDataWithBaseURL(null, web_content, "text/html", "utf-8", null);
				}else if("0".equals(qmodle2.type)){
						 /**
						  * 试题整体布局
						  */
						view = layoutInflater.inflate(R.layout.read_subject,null);
						WebView subject_up = (WebView) view.findViewById(R.id.subject_up);
						// Heading row, then the bracketed question type in bold, then the question
						// HTML.
						String web_content = "<div>"
								+ "<div style=\"float:left;top:0;font-weight:bold;position:relative; width:80%; height:20px; line-height:20px; text-overflow:ellipsis; white-space:nowrap; *white-space:nowrap; overflow:hidden; \">"
								+ "["+qmodle2.parent_name+"]"
								+"</div>" 
								+"<span style=\"float:right;top:0\">"
								+qmodle2.page_size
								+ "</span>"
								+ "</div>";
						
						
						
						web_content += "<br /><br />";
						web_content +="<div>";
						web_content +="<div style=\"font-weight:bold\">["+qmodle2.subjectType+"]</div>";
						web_content +=qmodle2.subjectContent;
						web_content = web_content.replaceAll("ClientGetPicPath", path);
						web_content = web_content.replaceAll("img", "img style=\"vertical-align:middle\"");
						if (isNightModel) {
							view.setBackgroundColor(Color.parseColor(backgroundColor));
							subject_up.setBackgroundColor(Color.parseColor(backgroundColor));
							web_content = "<body style=\"color:"+fontColor+";\"> "+ web_content + "</body>";
						}
			            subject_up.getSettings().setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
			            subject_up.getSettings().setJavaScriptEnabled(true);//支持JS脚本
			            subject_up.addJavascriptInterface(new JavaScripInterface(),"mWebViewImageListener");
			            subject_up.setWebViewClient(new MyReadPageWebViewClient(subject_up, ReadPage.this));
			            subject_up.loadDataWithBaseURL(null, web_content, "text/html", "utf-8", null);
						/**
						 * 答题区布局
						 */	
			            final LinearLayout subject_check_box = (LinearLayout) view.findViewById(R.id.subject_check_box);
			            final RelativeLayout sub_conten = (RelativeLayout) view.findViewById(R.id.sub_conten);
			            final TextView sub_btn = (TextView) view.findViewById(R.id.sub_btn);
			            final TextView sub_text_btn = (TextView) view.findViewById(R.id.sub_text_btn);
			            	
			            final RelativeLayout down_content = (RelativeLayout) view.findViewById(R.id.down_content);
				/**
				* 提交答案部分
				*/ 		
			            final RelativeLayout item_1 = (RelativeLayout) view.findViewById(R.id.item_1);
			            /** 做题答案 */
			            final TextView text_1_1_1 = (TextView) view.findViewById(R.id.text_1_1_1);
			            // An options value of exactly "[]" means there are no choices. The
			            // check-box area and the user-answer row are hidden, and the button
			            // switches to showing the answer directly.
			            if ("[]".equals(qmodle2.subjectOpation)) {
			            	subject_check_box.setVisibility(View.GONE);
			            	sub_btn.setText("直接查看答案");
			            	sub_text_btn.setVisibility(View.GONE);
			            	item_1.setVisibility(View.GONE);
						}else{
							// Letters of the checked options, in the order they were clicked. It
							// is shared by every check box of this question.
							final ArrayList<String> selete_map = new ArrayList<String>();
							JSONArray array_json = new JSONArray(qmodle2.subjectOpation);
							for (int i = 0; i < array_json.length(); i++) {
								Object object = array_json.get(i);
								final CheckBox btn = new CheckBox(ReadPage.this);
								
								// Line breaks are removed so that each option renders as one line
								// beside its check box.
								String btn_text = object.toString().replaceAll("<br/>", "");
								sysOutMessage("套题btn_text"+object);
								btn_text = btn_text.replaceAll("ClientGetPicPath", path_map);
								btn_text = btn_text.replaceAll("img", "img style=\"vertical-align:middle\"");
								if (isNightModel) {
									item_1.setBackgroundColor(Color.parseColor(backgroundColor));
									btn_text = "<body style=\"color:"+fontColor+";\"> "+ btn_text + "</body>";
								}
								
								// Any option containing "sup" gets a leading break and a
								// middle-aligned span, which adds vertical room for raised text.
								if (btn_text.indexOf("sup")!=-1) {
									btn_text = "<br/><span style='vertical-align:middle;'>"+btn_text+"</span>";
								}
								
								btn.setText(Html.fromHtml(btn_text, new Html.ImageGetter(){
									@Override
									public Drawable getDrawable(String source) {
										// Starts as an empty drawable. A missing or unreadable
										// file makes createFromPath return null, the size read
										// throws, and the catch returns null.
										Drawable drawable = new BitmapDrawable();
										try {
											sysLogMessage("Drawable source做题", source);
											drawable = Drawable.createFromPath(source);
											sysLogMessage("drawable.getIntrinsicWidth()做题", drawable.getIntrinsicWidth()+"");
											// Images under 40 pixels tall are enlarged tenfold: a
											// 30 by 20 image gets bounds of 300 by 200. Larger
											// images keep their own size.
											if (drawable.getIntrinsicHeight()<40) {
												sysLogMessage("做题", "选项图片太小放大！！");
												drawable.setBounds(0, 0, drawable.getIntrinsicWidth()*10, drawable.getIntrinsicHeight()*10);
											}else{
												drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
											}
										} catch (Exception e) {
											e.printStackTrace();
											drawable = null;
										}
										return drawable;
									}
								}, null));
								
								btn.setButtonDrawable(R.drawable.check_box_type);
								btn.setGravity(Gravity.BOTTOM);
								btn.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										if (btn.isChecked()) {
											// Uses the first character of the trimmed option text
											// as its letter: "A. 3" gives "A". Unchecking removes
											// the first equal entry. The shown answer joins
											// letters in click order, so clicking C then A shows
											// "CA".
											selete_map.add(btn.getText().toString().trim().substring(0, 1));
										}else{
											selete_map.remove(btn.getText().toString().trim().substring(0, 1));
										}
										/** 点击展示答案 */
										StringBuffer sb = new StringBuffer();
										Iterator<String> it = selete_map.iterator();
										while(it.hasNext()){
											sb.append(it.next());
										}
										text_1_1_1.setText(sb.toString());
									}
								});
								RadioGroup.LayoutParams lay_params = new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
								subject_check_box.addView(btn, lay_params);
							}
						}
			            // Submitting reveals the answer area, hides the submit area and disables
			            // every option box, which freezes the chosen letters.
			            sub_btn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
					            sysOutMessage("sub_btn onclick");
								down_content.setVisibility(View.VISIBLE);
								sub_conten.setVisibility(View.GONE);
								for (int i = 0; i < subject_check_box.getChildCount(); i++) {
									CheckBox cb = (CheckBox) subject_check_box.getChildAt(i);
									cb.setEnabled(false);
								}
							}
						});
			            
			            // Does the same as the submit button, so either control reveals the
			            // answers and locks the choices.
			            sub_text_btn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								down_content.setVisibility(View.VISIBLE);
								sub_conten.setVisibility(View.GONE);
								for (int i = 0; i < subject_check_box.getChildCount(); i++) {
									CheckBox cb = (CheckBox) subject_check_box.getChildAt(i);
									cb.setEnabled(false);
								}
							}
						});
			            
				/**
				 * 参考答案部分
				 */ 				
			            WebView text_2_1_1 = (WebView) view.findViewById(R.id.text_2_1_1);
			            text_2_1_1.getSettings().setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
			            text_2_1_1.getSettings().setJavaScriptEnabled(true);//支持JS脚本
			            text_2_1_1.addJavascriptInterface(new JavaScripInterface(),"mWebViewImageListener");
			            text_2_1_1.setWebViewClient(new MyReadPageWebViewClient(text_2_1_1, ReadPage.this));
			            RelativeLayout item_2 = (RelativeLayout) view.findViewById(R.id.item_2);
			            // The reference answer section is hidden when its text is empty. Otherwise
			            // it is rendered with the same image and night-mode handling as the stem.
			            if (StringUtils.isEmpty(qmodle2.subjectAnswer)) {
			            	item_2.setVisibility(View.GONE);
						}else{
				            String text_2_1_1_body = qmodle2.subjectAnswer;
				            text_2_1_1_body = text_2_1_1_body.replaceAll("ClientGetPicPath", path);
				            text_2_1_1_body = text_2_1_1_body.replaceAll("img", "img style=\"vertical-align:middle\"");
				            
							if (isNightModel) {
								text_2_1_1.setBackgroundColor(Color.parseColor(backgroundColor));
								item_2.setBackgroundColor(Color.parseColor(backgroundColor));
								text_2_1_1_body = "<body style=\"color:"+fontColor+";\"> "+ text_2_1_1_body + "</body>";
							}
				            text_2_1_1.loadDataWithBaseURL(null,text_2_1_1_body,"text/html","utf-8",null);//参考答案填充内容
						}
			            
				/**      
				 * 考点直击部分
				 */      
			            WebView text_3_2 = (WebView) view.findViewById(R.id.text_3_2);
			            text_3_2.getSettings().setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
			            text_3_2.getSettings().setJavaScriptEnabled(true);//支持JS脚本
			            text_3_2.addJavascriptInterface(new JavaScripInterface(),"mWebViewImageListener");
			            text_3_2.setWebViewClient(new MyReadPageWebViewClient(text_3_2, ReadPage.this));
			            RelativeLayout item_3 = (RelativeLayout) view.findViewById(R.id.item_3);
			            // The key-point section follows the same hide-or-render rule.
			            if (StringUtils.isEmpty(qmodle2.subjectDirect)) {
			            	item_3.setVisibility(View.GONE);
						}else{
				            String text_3_2_body = qmodle2.subjectDirect;
				            text_3_2_body = text_3_2_body.replaceAll("ClientGetPicPath", path);
				            text_3_2_body = text_3_2_body.replaceAll("img", "img style=\"vertical-align:middle\"");
				            
							if (isNightModel) {
								text_3_2.setBackgroundColor(Color.parseColor(backgroundColor));
								item_3.setBackgroundColor(Color.parseColor(backgroundColor));
								text_3_2_body = "<body style=\"color:"+fontColor+";\"> "+ text_3_2_body + "</body>";
							}
				            text_3_2.loadDataWithBaseURL(null,text_3_2_body,"text/html","utf-8",null);
						}
			            
				/**      
				 * 详细解答
				 */      
			            WebView text_4_2 = (WebView) view.findViewById(R.id.text_4_2);
						text_4_2.getSettings().setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
			            text_4_2.getSettings().setJavaScriptEnabled(true);//支持JS脚本
			            text_4_2.addJavascriptInterface(new JavaScripInterface(),"mWebViewImageListener");
			            text_4_2.setWebViewClient(new MyReadPageWebViewClient(text_4_2, ReadPage.this));
			            RelativeLayout item_4 = (RelativeLayout) view.findViewById(R.id.item_4);
			            // The detailed-analysis section follows the same hide-or-render rule.
			            if (StringUtils.isEmpty(qmodle2.subjectAnalysis)) {
			            	item_4.setVisibility(View.GONE);
						}else{
				            String text_4_body = qmodle2.subjectAnalysis;
				            text_4_body = text_4_body.replaceAll("ClientGetPicPath", path);
				            text_4_body = text_4_body.replaceAll("img", "img style=\"vertical-align:middle\"");
							if (isNightModel) {
								text_4_2.setBackgroundColor(Color.parseColor(backgroundColor));
								item_4.setBackgroundColor(Color.parseColor(backgroundColor));
								text_4_body = "<body style=\"color:"+fontColor+";\"> "+ text_4_body + "</body>";
							}
							text_4_2.loadDataWithBaseURL(null,text_4_body,"text/html","utf-8",null);
						}
				}
			}catch(Error e1){
				e1.printStackTrace();
			}catch (Exception e1) {
				e1.printStackTrace();
			}
			return view;
		}
		
		/**
		 * 套题的适配器
		 */
		private class TaoTiAdapter extends PagerAdapter {
			
			/**
			 * One model per sub-question, in JSON array order. Its size is the inner pager's
			 * count.
			 */
			private ArrayList<TaoTiModle> childSub_arr;
			/**
			 * Inner pager that the previous and next buttons on each sub-question page move.
			 */
			private ViewPager taoti_viewpager;
			
			/**
			 * Copies each JSON object into a TaoTiModle. An entry that is not an object throws, is
			 * logged and is skipped, while all_page still counts the whole array.
			 */
			public TaoTiAdapter(JSONArray jsonArr,ViewPager taoti_viewpager) {
				this.taoti_viewpager = taoti_viewpager;
				childSub_arr = new ArrayList<TaoTiModle>();
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject itemObject;
					try {
						itemObject = jsonArr.getJSONObject(i);
						// optString returns "" for a missing key, and appending "" leaves the text
						// unchanged, so every field is non-null.
						String subjectAnalysis = itemObject.optString("subjectAnalysis")+"";
						String parentId        = itemObject.optString("parentId")+"";
						String subjectAnswer   = itemObject.optString("subjectAnswer")+"";
						String answerCount     = itemObject.optString("answerCount")+"";
						String aId             = itemObject.optString("aId")+"";
						String subjectType     = itemObject.optString("subjectType")+"";
						String subjectContent  = itemObject.optString("subjectContent")+"";
						String subjectOpation  = itemObject.optString("subjectOpation")+"";
						String subjectKnowledge= itemObject.optString("subjectKnowledge")+"";
						String subjectDirect   = itemObject.optString("subjectDirect")+"";
						// Position labels are 1-based: with 4 entries, the second gets now_page
						// "2" and all_page "4".
						TaoTiModle modle = new TaoTiModle(
								subjectAnalysis,
								parentId,
								subjectAnswer,
								answerCount,
								aId,
								subjectType,
								subjectContent,
								subjectOpation,
								subjectKnowledge,
								subjectDirect,
								(i+1)+"",jsonArr.length()+""
								);
						childSub_arr.add(modle);
					} catch (Error e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public int getCount() {
				// Sub-question count, which can be smaller than the JSON array length when entries
				// were skipped.
				return childSub_arr.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			/**
			 * 移除view
			 */
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				// Placeholder so that a failed build still adds a view under this position.
				View view = new View(ReadPage.this);
				try {
					
					// The inner try catches Errors and the outer one catches Exceptions, so either
					// kind still leads to the view being added.
					try {
						TaoTiModle modle = childSub_arr.get(position);
						String path = "file://"+appTools.getSdKardFile().getPath()+"/KXX_" + book_id + "/book_download";
						String path_map = appTools.getSdKardFile().getPath()+"/KXX_" + book_id + "/book_download";
						view = layoutInflater.inflate(R.layout.tao_ti_item_page, null);
						 TextView tv1 = (TextView) view.findViewById(R.id.tv1);
						 tv1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Previous sub-question, only when there is an index before the
								// current one.
								if (taoti_viewpager.getCurrentItem()-1>=0) {
									taoti_viewpager.setCurrentItem(taoti_viewpager.getCurrentItem()-1);
								}
							}
						});
						 
						 TextView tv2 = (TextView) view.findViewById(R.id.tv2);
						 tv2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Next sub-question, only while the next index is below the list
								// size.
								if (taoti_viewpager.getCurrentItem()+1<childSub_arr.size()) {
									taoti_viewpager.setCurrentItem(taoti_viewpager.getCurrentItem()+1);
								}
							}
						 });
						 
						 TextView content_type = (TextView) view.findViewById(R.id.content_type);
						 content_type.setText(modle.subjectType);
						
						 TextView now_page = (TextView) view.findViewById(R.id.now_page);
						 now_page.setText(modle.now_page);
						 
						 TextView all_title = (TextView) view.findViewById(R.id.all_title);
						 all_title.setText(modle.all_page);
						 
							/**
							 * 试题
							 */
							WebView subject_up = (WebView) view.findViewById(R.id.subject_up);
							// Sub-question pages show only the question HTML; the group heading
							// stays in the top pane.
							String web_content = modle.subjectContent;
							web_content = web_content.replaceAll("ClientGetPicPath", path);
							web_content = web_content.replaceAll("img", "img style=\"vertical-align:middle\"");
							if (isNightModel) {
								web_content = "<body style=\"color:"+fontColor+";\"> "+ web_content + "</body>";
							}
				            subject_up.getSettings().setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
				            subject_up.getSettings().setJavaScriptEnabled(true);//支持JS脚本
				            subject_up.addJavascriptInterface(new JavaScripInterface(),"mWebViewImageListener");
				            subject_up.setWebViewClient(new MyReadPageWebViewClient(subject_up, ReadPage.this));
				            subject_up.loadDataWithBaseURL(null, web_content, "text/html", "utf-8", null);
							/**
							 * 答题区布局
							 */	
				            final LinearLayout subject_check_box = (LinearLayout) view.findViewById(R.id.subject_check_box);
				            final RelativeLayout sub_conten = (RelativeLayout) view.findViewById(R.id.sub_conten);
				            final TextView sub_btn = (TextView) view.findViewById(R.id.sub_btn);
				            final TextView sub_text_btn = (TextView) view.findViewById(R.id.sub_text_btn);
				            final RelativeLayout down_content = (RelativeLayout) view.findViewById(R.id.down_content);
					/**
					* 提交答案部分
					*/ 		
				            final RelativeLayout item_1 = (RelativeLayout) view.findViewById(R.id.item_1);
				            /** 做题答案 */
				            final TextView text_1_1_1 = (TextView) view.findViewById(R.id.text_1_1_1);
				            if ("[]".equals(modle.subjectOpation)) {
				            	subject_check_box.setVisibility(View.GONE);
				            	sub_btn.setText("直接查看答案");
				            	sub_text_btn.setVisibility(View.GONE);
				            	item_1.setVisibility(View.GONE);
							}else{
								final ArrayList<String> selete_map = new ArrayList<String>();
								JSONArray array_json = new JSONArray(modle.subjectOpation);
								for (int i = 0; i < array_json.length(); i++) {
									Object object = array_json.get(i);
									final CheckBox btn = new CheckBox(ReadPage.this);
									
									// Unlike createHeadView, this option text gets no "sup"
									// wrapping, and the letter below is taken from untrimmed text,
									// so a leading space would become the stored key.
									String btn_text = object.toString().replaceAll("<br/>", "");
									btn_text = btn_text.replaceAll("ClientGetPicPath", path_map);
									btn_text = btn_text.replaceAll("img", "img style=\"vertical-align:middle\"");
									if (isNightModel) {
										item_1.setBackgroundColor(Color.parseColor(backgroundColor));
										btn_text = "<body style=\"color:"+fontColor+";\"> "+ btn_text + "</body>";
									}
									btn.setText(Html.fromHtml(btn_text, new Html.ImageGetter(){
										@Override
										public Drawable getDrawable(String source) {
											Drawable drawable = new BitmapDrawable();
											try {
												sysLogMessage("Drawable source套题", source);
												drawable = Drawable.createFromPath(source);
												sysLogMessage("drawable.getIntrinsicWidth()套题", drawable.getIntrinsicWidth()+"");
												// Small images are enlarged fourfold here: a 30 by
												// 20 image gets bounds of 120 by 80.
												if (drawable.getIntrinsicHeight()<40) {
													drawable.setBounds(0, 0, drawable.getIntrinsicWidth()*4, drawable.getIntrinsicHeight()*4);
												}else{
													drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
												}
											} catch (Exception e) {
												// Failure returns null without logging, so the image
												// is left out of the option text.
												drawable = null;
											}
											return drawable;
										}
									}, null));
									
									btn.setButtonDrawable(R.drawable.check_box_type);
									btn.setGravity(Gravity.BOTTOM);
									btn.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											if (btn.isChecked()) {
												selete_map.add(btn.getText().toString().substring(0, 1));
											}else{
												selete_map.remove(btn.getText().toString().substring(0, 1));
											}
											/** 点击展示答案 */
											StringBuffer sb = new StringBuffer();
											Iterator<String> it = selete_map.iterator();
											while(it.hasNext()){
												sb.append(it.next());
											}
											text_1_1_1.setText(sb.toString());
										}
									});
									RadioGroup.LayoutParams lay_params = new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
									subject_check_box.addView(btn, lay_params);
								}
							}
				            sub_btn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
						            sysOutMessage("sub_btn onclick");
									down_content.setVisibility(View.VISIBLE);
									sub_conten.setVisibility(View.GONE);
									for (int i = 0; i < subject_check_box.getChildCount(); i++) {
										CheckBox cb = (CheckBox) subject_check_box.getChildAt(i);
										cb.setEnabled(false);
									}
								}
							});
				            
				            sub_text_btn.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									down_content.setVisibility(View.VISIBLE);
									sub_conten.setVisibility(View.GONE);
									for (int i = 0; i < subject_check_box.getChildCount(); i++) {
										CheckBox cb = (CheckBox) subject_check_box.getChildAt(i);
										cb.setEnabled(false);
									}
								}
							});
				            
					/**
					 * 参考答案部分
					 */ 				
				            WebView text_2_1_1 = (WebView) view.findViewById(R.id.text_2_1_1);
				            text_2_1_1.getSettings().setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
				            text_2_1_1.getSettings().setJavaScriptEnabled(true);//支持JS脚本
				            text_2_1_1.addJavascriptInterface(new JavaScripInterface(),"mWebViewImageListener");
				            text_2_1_1.setWebViewClient(new MyReadPageWebViewClient(text_2_1_1, ReadPage.this));
				            RelativeLayout item_2 = (RelativeLayout) view.findViewById(R.id.item_2);
				            if (StringUtils.isEmpty(modle.subjectAnswer)) {
				            	item_2.setVisibility(View.GONE);
							}else{
					            String text_2_1_1_body = modle.subjectAnswer;
					            text_2_1_1_body = text_2_1_1_body.replaceAll("ClientGetPicPath", path);
					            text_2_1_1_body = text_2_1_1_body.replaceAll("img", "img style=\"vertical-align:middle\"");
								if (isNightModel) {
									text_2_1_1.setBackgroundColor(Color.parseColor(backgroundColor));
									item_2.setBackgroundColor(Color.parseColor(backgroundColor));
									text_2_1_1_body = "<body style=\"color:"+fontColor+";\"> "+ text_2_1_1_body + "</body>";
								}
					            text_2_1_1.loadDataWithBaseURL(null,text_2_1_1_body,"text/html","utf-8",null);//参考答案填充内容
								
							}
				            
					/**      
					 * 考点直击部分
					 */      
				            WebView text_3_2 = (WebView) view.findViewById(R.id.text_3_2);
				            text_3_2.getSettings().setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
				            text_3_2.getSettings().setJavaScriptEnabled(true);//支持JS脚本
				            text_3_2.addJavascriptInterface(new JavaScripInterface(),"mWebViewImageListener");
				            text_3_2.setWebViewClient(new MyReadPageWebViewClient(text_3_2, ReadPage.this));
				            RelativeLayout item_3 = (RelativeLayout) view.findViewById(R.id.item_3);
				            if (StringUtils.isEmpty(modle.subjectDirect)) {
				            	item_3.setVisibility(View.GONE);
							}else{
					            String text_3_2_body = modle.subjectDirect;
					            text_3_2_body = text_3_2_body.replaceAll("ClientGetPicPath", path).replaceAll("img", "img style=\"vertical-align:middle\"");
								if (isNightModel) {
									text_3_2.setBackgroundColor(Color.parseColor(backgroundColor));
									item_3.setBackgroundColor(Color.parseColor(backgroundColor));
									text_3_2_body = "<body style=\"color:"+fontColor+";\"> "+ text_3_2_body + "</body>";
								}
					            text_3_2.loadDataWithBaseURL(null,text_3_2_body,"text/html","utf-8",null);
							}
				            
					/**      
					 * 详细解答
					 */      
				            WebView text_4_2 = (WebView) view.findViewById(R.id.text_4_2);
							text_4_2.getSettings().setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
				            text_4_2.getSettings().setJavaScriptEnabled(true);//支持JS脚本
				            text_4_2.addJavascriptInterface(new JavaScripInterface(),"mWebViewImageListener");
				            text_4_2.setWebViewClient(new MyReadPageWebViewClient(text_4_2, ReadPage.this));
				            RelativeLayout item_4 = (RelativeLayout) view.findViewById(R.id.item_4);
				            if (StringUtils.isEmpty(modle.subjectAnalysis)) {
				            	item_4.setVisibility(View.GONE);
							}else{
					            String text_4_body = modle.subjectAnalysis;
					            text_4_body = text_4_body.replaceAll("ClientGetPicPath", path).replaceAll("img", "img style=\"vertical-align:middle\"");
								if (isNightModel) {
									text_4_2.setBackgroundColor(Color.parseColor(backgroundColor));
									item_4.setBackgroundColor(Color.parseColor(backgroundColor));
									text_4_body = "<body style=\"color:"+fontColor+";\"> "+ text_4_body + "</body>";
								}
								text_4_2.loadDataWithBaseURL(null,text_4_body,"text/html","utf-8",null);
							}			
					}catch(Error e1){
						e1.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				view.setId(position);
				container.addView(view, 0);
				return view;
			}
			
			@Override
			public int getItemPosition(Object object) {
				// Returning POSITION_NONE rebuilds the sub-question pages whenever this adapter is
				// notified.
				return POSITION_NONE;
			}

			/**
			 * Value holder for one sub-question, filled from one JSON object. now_page and
			 * all_page are 1-based position labels kept as strings.
			 */
			class TaoTiModle{
				String subjectAnalysis;
				String parentId;
				String subjectAnswer;
				String answerCount;
				String aId;
				String subjectType;
				String subjectContent;
				String subjectOpation;
				String subjectKnowledge;
				String subjectDirect;
				String now_page;
				String all_page;
				
				public TaoTiModle(String subjectAnalysis, 
			             String parentId,
			             String subjectAnswer,
			             String answerCount,
			             String aId,
			             String subjectType,
			             String subjectContent,
			             String subjectOpation,
			             String subjectKnowledge,
			             String subjectDirect,
			             String now_page,
			             String all_page) {
					this.subjectAnalysis = subjectAnalysis;
					this.parentId = parentId;
					this.subjectAnswer = subjectAnswer;
					this.answerCount =answerCount;
					this.aId = aId;
					this.subjectType = subjectType;
					this.subjectContent = subjectContent;
					this.subjectOpation = subjectOpation;
					this.subjectKnowledge =subjectKnowledge;
					this.subjectDirect = subjectDirect;
					this.now_page = now_page;
					this.all_page = all_page;
				}
			}

		}
		
	}

}
