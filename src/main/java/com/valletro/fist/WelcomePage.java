/*
 * Shows a splash screen and, each time it resumes, starts a background thread that imports the
 * bundled book "7212" into external storage and the database if needed, then opens the reading
 * page. On the first launch, a SharedPreferences flag causes the book_download folder to be wiped.
 * An import copies the zip from assets, unzips it and registers the book from the first entry of
 * its .clg catalog. It then walks the .clg catalogs recursively to collect .tit files and stores
 * every item of each file as a database row. The worker thread reports to the UI only through
 * Handler messages 0, 1 and 3, and the delete helpers share the flag and file fields.
 */
package com.valletro.fist;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valletro.db.ReadBookDBTools;
import com.valletro.read.ReadPage;
import com.valletro.tools.AppConstans;
import com.valletro.tools.AppContext;
import com.valletro.tools.ZipUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import net.ycf218.re17b1c9.R;

import org.json.JSONArray;
import org.json.JSONObject;

import ry.xojs.wjei.uem.bke.qqm;

import zqnv.uaf.ou.dt.tlr.pu;

public class WelcomePage extends Activity implements AppConstans{
	private AppContext appTools;
	private ReadBookDBTools readBookDBTools;
	private Handler handler;
	/**
	 * Shared by deleteDirectory, deleteFile and DeleteFolder; each call overwrites it, so a
	 * recursive delete reads the value left by the latest nested call.
	 */
	private boolean flag;
	private File file;
	/**
	 * Stays non-null while an import thread exists, so repeated onResume calls start at most one
	 * thread per activity instance; onDestroy interrupts it and resets it to null.
	 */
	private Thread thread;
	private RelativeLayout fist_bg;
	/**
	 * Filled by readBookAllTit in catalog order and consumed by readTitContent, which uses each
	 * file's index here as the first column of its rows.
	 */
	ArrayList<File> allTitFiles = new ArrayList<File>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		qqm.so(this);
		pu.u(this);
		setContentView(R.layout.w_fist_layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the handler and database helper are rebuilt each time, but the
		// thread guard below keeps the import from starting twice.
		initContents();
	}
	/**
	 * initContents() 视图初始化
	 */
	private void initContents(){
		appTools = (AppContext)getApplication();
		readBookDBTools = new ReadBookDBTools(WelcomePage.this);
		// Created on the main thread inside onResume, so handleMessage runs there. Code 0 shows
		// the progress dialog and 1 hides it. Code 3 opens ReadPage for book "7212" and finishes
		// this page, so Back does not return to the splash.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
					case 0:
						appTools.dialogShow("", WelcomePage.this);
						break;
					case 1:
						appTools.dialogHide();
						break;
					case 3://跳转到阅读页
						Intent intent_ = new Intent(WelcomePage.this, ReadPage.class);
						intent_.putExtra("book_id" ,"7212");
						
						 startActivity(intent_);
						WelcomePage.this.finish();
						break;
				}
			};
		};
		
		if (thread == null) {
			thread = new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						File file = new File(appTools.getSdKardFile().getPath() + "/KXX_7212/book_download/");

						String bookPath = appTools.getSdKardFile().getPath()
								+ "/KXX_7212/book_download/";
						System.out.println(bookPath);
						System.out.println(bookPath);
						System.out.println(bookPath);
						System.out.println(bookPath);
						
						// "isfirsttime" defaults to true, so only the first run deletes the whole
						// download folder; commit writes the false value synchronously before the
						// import check below.
						SharedPreferences mySharedPreferences = getSharedPreferences("test",
			                    Activity.MODE_PRIVATE);
						boolean isfirst = mySharedPreferences.getBoolean("isfirsttime", true);
						if(isfirst) {
							DeleteFolder(bookPath);
							System.out.println("");
							SharedPreferences.Editor editor = mySharedPreferences.edit();
							editor.putBoolean("isfirsttime", false);
							editor.commit();
						}
						//上次导入没有完成(压缩包还在或数据库里没有内容)时重新导入
						if(!file.exists() || new File(bookPath + "7212.zip").exists()
								|| readBookDBTools.getAllContentCountOfBookID("7212") == 0){
							// The dialog goes up before the long copy. Because moveBook deletes
							// the zip only after all database inserts, a leftover zip means an
							// earlier import stopped partway.
							handler.sendEmptyMessage(0);
							moveBookToSdKard();
						}
						handler.sendEmptyMessage(1);
							// Failure paths in moveBookToSdKard and moveBook set the thread's
							// interrupt status, so sleep throws InterruptedException at once. The
							// catch below then skips message 3, and the user stays on the welcome
							// page with the dialog hidden. On success the page switches after
							// about one second.
							sleep(1000);
							handler.sendEmptyMessage(3);
						
					} catch (Error e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					AppContext.sysOutMessage("");
				}
			};
			thread.start();
		}
	}
	/**
	 * Must run on the worker thread: on a missing card or a failure it interrupts the current
	 * thread, which is how the caller learns to stop before opening the reader.
	 */
	private void moveBookToSdKard() {
		try {
			if(appTools.isHavdSdKard()){//存储卡是否存在
				
				File sdDir = new File(appTools.getSdKardFile().getPath()+"/KXX_7212/book_download/");
				if(!sdDir.exists()){
					sdDir.mkdirs();
				}
				
				// An empty .nomedia file makes the Android media scanner skip this folder, keeping
				// the book's cover images out of the gallery.
				File noMedile = new File(appTools.getSdKardFile().getPath()+"/KXX_7212/book_download/"+".nomedia");
				if(!noMedile.exists()){
					noMedile.createNewFile();
				}
				
				moveBook("7212");
				
			}else{
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(WelcomePage.this, "", Toast.LENGTH_SHORT).show();
					}
				});
				Thread.currentThread().interrupt();//没有存储卡时停留在欢迎页
			}
		} catch (Error e) {
			e.printStackTrace();
		} catch (Exception e) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(WelcomePage.this, "", Toast.LENGTH_SHORT).show();
				}
			});
			Thread.currentThread().interrupt();//创建目录失败时停留在欢迎页
			e.printStackTrace();
		}
	}
	/**
	 * Copies assets/<book_id>.zip to the download folder, unzips it there, registers the book in
	 * the bookcase and fills its content rows. Every failure ends by interrupting the current
	 * thread.
	 */
	private void moveBook(final String book_id){
		
		try {
			//目标地址
			File zip_file = new File(appTools.getSdKardFile().getPath()+"/KXX_7212/book_download/"+book_id+".zip");
			//源文件
			InputStream  is = getAssets().open(book_id+".zip");
			BufferedInputStream bis = new BufferedInputStream(is);
			//文件输出
			OutputStream os = new FileOutputStream(zip_file);
			BufferedOutputStream bos = new BufferedOutputStream(os);
			// Copies in 3 * 1024 = 3072 byte chunks; read returns -1 at the end of the asset,
			// which ends the loop.
			byte[] read_byte = new byte[3*1024];
			int read_length = 0;
			while((read_length = bis.read(read_byte))!=-1){
				bos.write(read_byte, 0, read_length);
			}
			bos.flush();
			bos.close();
			os.close();
			bis.close();
			is.close();
			//解压缩
			if(ZipUtils.unZip(zip_file.getPath(), appTools.getSdKardFile().getPath()+"/KXX_7212/book_download/")){
				String ico_path = null;
				//值写入到数据库然后删除zip
				
				//查找封面图片
				File book_dir = new File(appTools.getSdKardFile().getPath()+"/KXX_7212/book_download/"+book_id);
				String [] fileNames = book_dir.list();
				// If several images exist, the last one listed wins. If the folder is missing,
				// list() returns null and the loop throws, which the catch turns into an
				// interrupt.
				for (int i = 0; i < fileNames.length; i++) {
					if(fileNames[i].endsWith(".png") || fileNames[i].endsWith(".jpg")
							|| fileNames[i].endsWith(".PNG") || fileNames[i].endsWith(".JPG")){
						ico_path = book_dir.getPath()+File.separator + fileNames[i];
					}
				}
				
				/**读取book_id的名字包含类型*/
				
				File clg_file = new File(appTools.getSdKardFile().getPath()+"/KXX_7212/book_download/"+book_id+File.separator+book_id+".clg"); 
				String read_content = appTools.readBookContents(clg_file);
				// Only the first catalog entry is used here, and it must carry both "book_name"
				// and "type_id"; getString throws JSONException when either key is absent.
				JSONArray arr = new JSONArray(read_content);
				JSONObject object = new JSONObject(arr.get(0).toString());
				String book_name = object.getString("book_name");
				String bookLevel1Id = object.getString("type_id");
				//-------个人数据库 入库
				readBookDBTools.addBookCaseBook(
						appTools.getUserAccount(), book_id, book_name, ico_path, "0", "0", "100",bookLevel1Id);
				// The zip is deleted only after readBook finishes, so a crash during parsing
				// leaves it in place and triggers a fresh import on the next launch.
				readBook(book_id,book_name);
				zip_file.delete();
			}else{
				Thread.currentThread().interrupt();//解压失败时停留在欢迎页
			}
			
		} catch (Error e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();//导入失败时停留在欢迎页
		} catch (Exception e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(thread!=null){
			// Interrupting a thread that is still sleeping makes sleep throw, so message 3 is not
			// sent to a destroyed activity.
			thread.interrupt();
			thread=null;
		}
		
	}
	
	
	/**
	 *  读取获取到的book_id
	 * @param book_id
	 * @param book_name
	 */
	private void readBook(String book_id,String book_name){//解析的id
			// Resolves the unpacked book folder, collects its .tit files into allTitFiles, then
			// stores their contents. The collection must finish before readTitContent reads the
			// list.
			File sdKardFilePath = appTools.getSdKardFile();//大路径
			File book_path = new File(sdKardFilePath.getPath()+"/KXX_7212/book_download/"+book_id);//文件路径
			readBookAllTit(book_path);//解析文章名字
			readTitContent(book_id,book_name);
			
	}
		/**
		 * readBookAllTit() 解析文件目录
		 * @param path 文件路径
		 */
		private void readBookAllTit(File path){
			// A directory is treated as a catalog node: it reads <dir>/<dirname>.clg and recurses
			// into each entry's "P" path, resolved against book_download. For any other path it
			// looks for path + ".tit". For example, "P" = "7212/c1/s1" with no such folder adds
			// book_download/7212/c1/s1.tit if that file exists. Each call has its own catch, so a
			// bad child catalog skips only that branch and the parent loop goes on.
			try {
				if(path.exists()&&path.isDirectory()){
					File next_file = new File(path.getPath()+File.separator+path.getName()+".clg");
					String read_content = appTools.readBookContents(next_file);
					JSONArray arr = new JSONArray(read_content);
					for (int i = 0; i < arr.length(); i++) {
						JSONObject json = new JSONObject(arr.get(i).toString());
						String next_path = json.optString("P");
						File next = new File(appTools.getSdKardFile().getPath()+"/KXX_7212/book_download/"+next_path);//子文件
						readBookAllTit(next);
					}
				}else{
					File next_file = new File(path.getPath()+".tit");
					if(next_file.exists()){
						allTitFiles.add(next_file);
					}
				}
			} catch (Error e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * 解析文件内容到数据库
		 */
		private void readTitContent(String book_id,String book_name){
			try {
				// Every item from one file shares the same index i and tit_name, which together
				// tie those rows to their source file.
				if(allTitFiles.size()>0){
					for (int i = 0; i < allTitFiles.size(); i++) {
						/*获取到的文件名*/
						File item_file = allTitFiles.get(i);
						/*书的目录名称*/
						String tit_name = item_file.getName();
						if(tit_name.endsWith(".tit")){
							// Keeps the text before the first dot, so "s1.tit" gives "s1" and
							// "a.b.tit" gives "a".
							String [] name_split = tit_name.split("\\.");
							tit_name = name_split[0];
						}
						/*书的内容*/
						String item_contents = appTools.readBookContents(item_file);
						/*目录下的内容选项*/
						if(item_contents.length()>0){
							JSONArray item_arr_json = new JSONArray(item_contents);
							for (int j = 0; j < item_arr_json.length(); j++) {
								
								JSONObject itemObject = new JSONObject(item_arr_json.get(j).toString());
								// A missing or non-numeric "type" throws NumberFormatException.
								// The single outer catch handles it, which ends the whole loop, so
								// later items and files are not stored.
								switch (Integer.valueOf(itemObject.optString("type"))) {
									// Type 0 stores the question fields, with the knowledge, body
									// and childSub columns set to the text "null".
									case 0:
										String type = itemObject.optString("type") == null ? "":itemObject.optString("type");
										String typeId = itemObject.optString("typeId") == null?"":itemObject.optString("typeId");
										String title = itemObject.optString("title") == null ? "":itemObject.optString("title");
										String aId = itemObject.optString("aId") == null ? "":itemObject.optString("aId");
										
										/*父级章节名称*/
										String parent_name = readParentName(item_file, typeId);
										String page_size = readPcontents(item_file, aId);
										
										String subjectType = itemObject.optString("subjectType") == null ? "":itemObject.optString("subjectType");
										String subjectContent = itemObject.optString("subjectContent") == null ? "":itemObject.optString("subjectContent");
										String subjectOpation = itemObject.optString("subjectOpation") == null ? "":itemObject.optString("subjectOpation");
										String subjectAnswer = itemObject.optString("subjectAnswer") == null ? "":itemObject.optString("subjectAnswer");
										String subjectAnalysis = itemObject.optString("subjectAnalysis") == null ? "":itemObject.optString("subjectAnalysis");
										String clientId = itemObject.optString("clientId") == null ? "":itemObject.optString("clientId");
										String subjectDirect = itemObject.optString("subjectDirect") == null ? "":itemObject.optString("subjectDirect");
										String parentID = itemObject.optString("parentID") == null ? "":itemObject.optString("parentID");
										String answerCount = itemObject.optString("answerCount") == null ? "":itemObject.optString("answerCount");
										String subjectKnowledge = itemObject.optString("subjectKnowledge") == null ? "":itemObject.optString("subjectKnowledge");

										readBookDBTools.addBookContenItem(
												i+"", tit_name,book_id, book_name, type, typeId, title, aId, parent_name, page_size, "null",
												"null", subjectType, subjectContent, 
												subjectOpation, subjectAnswer, subjectAnalysis, clientId, 
												subjectDirect, parentID, 
												answerCount, subjectKnowledge, "null");
										break;
									// Type 1 stores an article: knowledge and body are kept, and
									// every question column is the text "null".
									case 1:
										String type_2 = itemObject.optString("type") == null ? "":itemObject.optString("type");
										String typeId_2 = itemObject.optString("typeId") == null ? "":itemObject.optString("typeId");
										String title_2 = itemObject.optString("title") == null ? "":itemObject.optString("title");
										String knowledge = itemObject.optString("knowledge") == null ? "":itemObject.optString("knowledge");
										String aId_2 = itemObject.optString("aId") == null ? "" : itemObject.optString("aId");
										String body = itemObject.optString("body") == null ? "" : itemObject.optString("body");
										 parent_name = readParentName(item_file, typeId_2);
										 page_size = readPcontents(item_file, aId_2);
										
										readBookDBTools.addBookContenItem(i+"", 
												tit_name, book_id, book_name, type_2, typeId_2, 
												title_2, aId_2, parent_name, page_size, knowledge, 
												body, "null", "null", "null", "null", "null", "null", 
												"null", "null","null", "null", "null");
										break;
									// Type 3 stores the same question fields as type 0, plus
									// childSub in the last column.
									case 3:
										String type_3 = itemObject.optString("type") == null ? "":itemObject.optString("type");
										String typeId_3 = itemObject.optString("typeId") == null ? "":itemObject.optString("typeId");
										String title_3 = itemObject.optString("title") == null ? "":itemObject.optString("title");
										String aId_3 = itemObject.optString("aId") == null ? "" : itemObject.optString("aId");
										/*父级章节名称*/
										parent_name = readParentName(item_file, typeId_3);
										page_size = readPcontents(item_file, aId_3);
										String subjectType_3 = itemObject.optString("subjectType") == null ? "":itemObject.optString("subjectType");
										String subjectContent_3 = itemObject.optString("subjectContent") == null ? "":itemObject.optString("subjectContent");
										String subjectOpation_3 = itemObject.optString("subjectOpation") == null ? "":itemObject.optString("subjectOpation");
										String subjectAnswer_3 = itemObject.optString("subjectAnswer") == null ? "":itemObject.optString("subjectAnswer");
										String subjectAnalysis_3 = itemObject.optString("subjectAnalysis") == null ? "":itemObject.optString("subjectAnalysis");
										String clientId_3 = itemObject.optString("clientId") == null ? "":itemObject.optString("clientId");
										String subjectDirect_3 = itemObject.optString("subjectDirect") == null ? "":itemObject.optString("subjectDirect");
										String parentID_3 = itemObject.optString("parentID") == null ? "":itemObject.optString("parentID");
										String answerCount_3 = itemObject.optString("answerCount") == null ? "":itemObject.optString("answerCount");
										String subjectKnowledge_3 = itemObject.optString("subjectKnowledge") == null ? "":itemObject.optString("subjectKnowledge");
										String childSub_3 = itemObject.optString("childSub") == null ? "" : itemObject.optString("childSub");
										
										readBookDBTools.addBookContenItem(i+"", 
												tit_name, book_id, book_name, type_3, typeId_3, 
												title_3, aId_3, parent_name, page_size, "null", 
												"null", subjectType_3, subjectContent_3, subjectOpation_3, subjectAnswer_3, 
												subjectAnalysis_3, clientId_3, subjectDirect_3, parentID_3, 
												answerCount_3, subjectKnowledge_3, childSub_3);
										break;
									// Any type value other than 0, 1 or 3 is skipped without a
									// row.
									default:
										break;
								}
								
								
								
							}
						}
					}
				}
			} catch (Error e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * 
		 * @param item_file
		 * @param aId
		 */
		private String readPcontents(File item_file,String aId){
			// Reads the catalog of the .tit file's own folder, e.g. 7212/c1/c1.clg for
			// 7212/c1/s1.tit. It returns the "Page" of the first entry whose "P" ends in the
			// segment aId, or "" when there is no match, the file is missing or parsing fails.
			try {
				File fistParent = new File(item_file.getParent());
				File clg_file = new File(fistParent.getPath()+File.separator+fistParent.getName()+".clg");
				if(clg_file.exists()){
					String content = appTools.readBookContents(clg_file);
					JSONArray arr = new JSONArray(content);
					for (int i = 0; i < arr.length(); i++) {
						JSONObject object = arr.getJSONObject(i);
						String aId_ = object.optString("P");
						// Only the last "/" segment is compared, so "7212/c1/a9" matches aId "a9".
						String [] aId_arr = aId_.split("/");
						if(aId.equals(aId_arr[aId_arr.length-1])){
							String Page = object.optString("Page");
							Page = Page == null ? "" : Page;
							return Page;
						}
					}
				}
			} catch (Error e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}
		/**
		 * readParentName()解析每一章节的父级名字
		 * @param item_file 需要查找的章节
		 * @param typeId 查找 的id
		 */
		private String readParentName(File item_file,String typeId){
			// Goes up two folders from the .tit file, e.g. from 7212/c1/s1.tit to 7212/7212.clg.
			// It returns the "T" title of the entry whose last "P" segment equals typeId, or "" if
			// there is none.
			try {
				/*获取到筛选文件目录的父目录*/
				File fistParent = new File(item_file.getParent());
				File secontParent = new File(fistParent.getParent());
				File clg_file = new File(secontParent.getPath()+File.separator+secontParent.getName()+".clg");
				if(clg_file.exists()){
					String content = appTools.readBookContents(clg_file);
					JSONArray arr = new JSONArray(content);
					for (int i = 0; i < arr.length(); i++) {
						JSONObject object = arr.getJSONObject(i);
						String typeId_ = object.optString("P");
						String [] typeIds = typeId_.split("/");
						if(typeId.equals(typeIds[typeIds.length-1])){
							String parentName = object.optString("T");
							parentName = parentName == null ? "" : parentName;
							return parentName;
						}
					}
				}
			} catch (Error e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}
		
		
		/**
		 * 删除指定文件夹下所有文件
		 * 
		 * @param sPath
		 *            文件夹完整绝对路径
		 */
		public boolean deleteDirectory(String sPath) {
			// Deletes children depth-first and stops at the first child that cannot be removed,
			// returning false and leaving the folder itself in place. It returns true only if the
			// emptied folder's own delete succeeds. A path that is missing or not a folder returns
			// false.
			boolean result = false;
			// 如果sPath不以文件分隔符结尾，自动添加文件分隔符
			if (!sPath.endsWith(File.separator)) {
				// The trailing separator is added before the File is built.
				sPath = sPath + File.separator;
			}
			File dirFile = new File(sPath);
			// 如果dir对应的文件不存在，或者不是一个目录，则退出
			if (!dirFile.exists() || !dirFile.isDirectory()) {
				return false;
			}
			// Starts as true so an empty folder skips the loop and goes straight to deleting
			// itself.
			flag = true;
			// 删除文件夹下的所有文件(包括子目录)
			File[] files = dirFile.listFiles();
			for (int i = 0; i < files.length; i++) {
				// 删除子文件
				if (files[i].isFile()) {
					flag = deleteFile(files[i].getAbsolutePath());
					if (!flag)
						break;
				} // 删除子目录
				else {
					flag = deleteDirectory(files[i].getAbsolutePath());
					if (!flag)
						break;
				}
			}
			// flag holds the result of the last child deleted, which is false only when the loop
			// broke early.
			if (!flag)
				return false;
			// 删除当前目录
			if (dirFile.delete()) {
				result = true;
			}
			return result;
		}

		@Override
		public boolean deleteFile(String sPath) {
			flag = false;
			file = new File(sPath);
			// 路径为文件且不为空则进行删除
			if (file.isFile() && file.exists()) {
				file.delete();
				flag = true;
			}
			return flag;
		}
		/**
		 * 删除文件夹以及目录下的文件
		 * 
		 */
		public boolean DeleteFolder(String sPath) {
			// Dispatches on what sPath is: a missing path returns false, a file goes to deleteFile
			// and a folder goes to the recursive deleteDirectory.
			flag = false;
			file = new File(sPath);
			// 判断目录或文件是否存在
			if (!file.exists()) { // 不存在返回 false
				return flag;
			} else {
				// 判断是否为文件
				if (file.isFile()) { // 为文件时调用删除文件方法
					return deleteFile(sPath);
				} else { // 为目录时调用删除目录方法
					return deleteDirectory(sPath);
				}
			}
		}
}
