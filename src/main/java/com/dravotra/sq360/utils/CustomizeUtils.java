/*
 * Shared constants for custom message tags, popup sizing ratios and server or share error codes,
 * plus a small image cache on external storage. saveImageToSD loads an image through the Rong
 * image loader. Once it is loaded, the image is written as a JPEG named after the brand ID into a
 * UDGJ folder under the storage root, and a file that already exists is skipped. getImageFromSD
 * reads an image back by matching file names without their extension.
 */
package com.dravotra.sq360.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CustomizeUtils {

	/**
	 * @Title: 消息类型自定义标签
	 * @Type String
	 */
	public static final String TEMPLATE_MSG = "CU:TemplateMsg";
	public static final String IMG_TXT_MSG_TAG = "CU:ImgTextMsg";

	public static final String MORE_IMG_TXT_MSG_TAG = "CU:MoreImgTextMsg";


	/**
	 * @Title: bar主页二维码PopupWindow宽度比值
	 * @Type int
	 */
	public static final int BAR_POPUPWINDOW_WIDTH_RATIO = 2;

	/**
	 * @Title: 二维码PopupWindow和当前peopleBar（头像）之间比值
	 * @Type double
	 */
	public static final double BAR_POPUPWINDOW_RIGHT_RATIO = 32;

	/**
	 * @Title: 滚动的宽高比
	 * @Type double
	 */
	public static final double IMG_VIEW_RATIO = 1.975;

	/**
	 * @Title: 两次完成之间的任务
	 * @Type String
	 */
	public static final String TASK_ERROR_FIRST_UNFINISHED = "2005";
	public static final String TASK_ERROR_SECOND_FINISHED = "2006";

	/**
	* @Title: 首页的ERROR_CODE
	* @Type String 
	*/
	public static final String HOME_ERROR_SIGN = "4000";
	public static final String HOME_ERROR_NO_SHOP = "2008";

	/**
	 * @Title: 登录注册页面的ERROR_CODE
	 * @Type String
	 */
	public static final String LOGIN_REGISTER_ERROR_SIGN = "4001";

	/**
	 * @Title: 个人信息页
	 * @Type String
	 */
	public static final String INFORMATION_ERROR_NAME_NULL = "2001";
	public static final String INFORMATION_ERROR_HAS_NAME = "2002";
	public static final String INFORMATION_ERROR_UPDATE_FAILURE = "2003";
	public static final String INFORMATION_ERROR_SYSTEM_BUSY = "1005";
	public static final String INFORMATION_ERROR_OPERATION_MORE = "1006";

	/**
	 * @Title: 登录页的 ERROR_CODE
	 * @Type String
	 */
	public static final String LOGIN_ERROR_TOKEN_FAILURE = "4002";
	public static final String LOGIN_ERROR_NO_USER = "1001";
	public static final String LOGIN_ERROR_PASSWORD = "1002";

	/**
	 * @Title: 注册页的 ERROR_CODE
	 * @Type String
	 */
	public static final String REGISTER_ERROR_FAILURE = "1003";
	public static final String REGISTER_ERROR_HAS_USER = "1004";
	public static final String REGISTER_ERROR_SEND_FAILURE = "1007";
	public static final String REGISTER_ERROR_CODE = "1008";



	/**   
	 * 分享错误代码
	 */ 
	public static final int SHARE_ERROR_DATAISNULL = 401;
	public static final int SHARE_ERROR_TABISNULL = 402;
	public static final int SHARE_ERROR_IMG = 403;
	public static final int SHARE_ERROR_JSONEXCEPTION = 404;
	public static final int SHARE_ERROR_WEBPAGE = 405;
	public static final int SHARE_ERROR_IMG_LOADFAILED = 406;
	public static final int SHARE_ERROR_WEBPAGE_LOADFAILED = 407;

	/**
	 * 保存获取图片到sd卡
	 */ 
	public static void saveImageToSD(String imgUrl, final String brandId){
		try{
			// Loading is asynchronous, so this method returns before any file is written. Only
			// exceptions thrown while starting the load reach the outer catch.
			ImageLoader.getInstance().loadImage(imgUrl, new ImageLoadingListener()
			{
				@Override
				public void onLoadingStarted(String imageUri, View view) 
				{
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason)
				{
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) 
				{

					// Storage is checked only when the bitmap arrives; if it is not mounted, the
					// image is dropped without a message.
					String sdStatus = Environment.getExternalStorageState();
					if(!sdStatus.equals(Environment.MEDIA_MOUNTED)){ // 检测sd是否可用
						return;
					}

					if(bitmap != null){
						String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
						File fileAll = new File(sdPath+"/UDGJ");
						if(!fileAll.exists()){
							// This creates only the single UDGJ level under the storage root.
							fileAll.mkdir();
						}
						FileOutputStream outputStream = null;
						try {
							String imagePath = sdPath+"/UDGJ/"+brandId+".jpg"; // 图片的存放路径
							// has compares absolute paths, so an existing brandId.jpg is kept and
							// not overwritten, even if the source image has changed.
							if(!has(fileAll, imagePath)){
								outputStream = new FileOutputStream(new File(imagePath));
								// Quality 100 is the highest JPEG setting, and the file always
								// gets a .jpg extension whatever the source format was.
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream); // 存入sd卡路径
								outputStream.flush();
								outputStream.close();
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								// The finally block closes the stream on every path; a second
								// close after the one above has no further effect on a
								// FileOutputStream.
								if (outputStream != null) outputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) 
				{

				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**   
	 * 判断目录中是否已有该路径的文件
	 */ 
	public static boolean has(File fileAll, String imagePath) {
		// listFiles returns null when fileAll is not a readable directory, and the loop condition
		// treats that as no match.
		File[] files = fileAll.listFiles(); // 返回一个封装该路径关联的多个文件或文件夹路径的File对象数组

		for(int i = 0; files != null && i < files.length; i++){
			File file = files[i];
			String name = file.getAbsolutePath();
			// This is an exact string match, so imagePath must be built from the same absolute
			// root. For example, root plus /UDGJ/42.jpg matches only a listed file with exactly
			// that path.
			if(name.equals(imagePath)){
				return true;
			}
		}
		return false;
	}

	/**   
	 * 根据文件名从UDGJ目录返回图片
	 */ 
	public static Bitmap getImageFromSD(String brandId) {
		// 判断SDCard是否存在，如果有再判断文件名字
		String sdStatus = Environment.getExternalStorageState(); // 拿到sd卡状态
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 是否有SD卡
			String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			File fileAll = new File(sdPath + "/UDGJ");
			if (fileAll.exists()) {
				File[] files = fileAll.listFiles();
				for (int i = 0; files != null && i < files.length; i++) {
					File file = files[i];
					String name = file.getName();
					// Only the last extension is stripped, so 42.jpg and 42.png both match brandId
					// 42, and the first one listed wins.
					name = name.substring(0, name.lastIndexOf("."));
					if (brandId.equals(name)) {
						// decodeFile returns null if the file cannot be decoded as an image.
						return BitmapFactory.decodeFile(file.getAbsolutePath());
					}
				}
			}
		}
		// Also null when storage is unmounted, the folder is missing or unreadable, or no file
		// matches.
		return null;
	}
}
