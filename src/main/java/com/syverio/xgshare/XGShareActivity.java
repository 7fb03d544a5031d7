/*
 * Shows a grid of share targets, lets the user pick an image through the system chooser, and then
 * hands that image to the chosen platform helper. Share text, app name and the chosen share type
 * are held in static fields. The controller fills these through the static setters before it
 * starts this screen, while the init flags, uid and roleId arrive as intent extras in onCreate. A
 * tap on the grid stores the share type and starts the picker with a request code.
 * onActivityResult uses that code to choose between a decoded Bitmap and a file path, dispatches
 * on the stored type, and then closes the screen.
 */
package com.syverio.xgshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.syverio.xgshare.instance.XGShareQQ;
import com.syverio.xgshare.instance.XGShareWeChat;
import com.syverio.xgshare.instance.XGShareWeibo;
import com.syverio.xgshare.util.Util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XGShareActivity extends Activity {
	
	/**
	 * Request code for results handled as a Bitmap. Weibo uses it as well as the two WeChat types,
	 * so a Weibo image goes through the WeChat branch of onActivityResult.
	 */
	public static final int WECHAT_PHOTO_ZOOM = 0;
	/**
	 * Request code for results handled as a file path, used by both QQ types.
	 */
	public static final int QQ_PHOTO_ZOOM = 1;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	private GridView share_GridView = null;
	private Button cancelButton = null;
	private HashMap<String, Object> map = null;
	private static final String TAG = "XGShareActivity";
	private static final String TEST_QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String TEST_WETCHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	/**
	 * These are static so the controller can set them before the activity exists. They keep their
	 * values across launches until they are set again.
	 */
	private static String sharetitle = "";
	private static String sharedescription = "";
	private static String targeturl = "";
	private static String appname = "";
	/**
	 * Written by startTypeActivty just before the picker starts, and read by both dispatch methods
	 * when the result returns. Its values are the literals compared there.
	 */
	private static String sharetype = "";
	/**
	 * Overwritten from intent extras in onCreate. They default to true when an extra is absent, so
	 * a launch without extras shows every platform.
	 */
	private static boolean wechatinit = false;
	private static boolean qqinit = false;
	private static boolean weiboinit = false;
	/**
	 * Taken from extras in onCreate. getStringExtra gives null for a missing extra, and that null
	 * is passed unchanged to the platform helpers.
	 */
	private static String roleId = "";
	private static String uid = "";
	private Context mContext = null;
	
	public static String getSharetype() {
		return sharetype;
	}

	private static void setSharetype(String sharetype) {
		XGShareActivity.sharetype = sharetype;
	}

	public static void setSharetitle(String sharetitle) {
		XGShareActivity.sharetitle = sharetitle;
	}

	public static void setSharedescription(String sharedescription) {
		XGShareActivity.sharedescription = sharedescription;
	}

	public static void setSharetargeturl(String targeturl) {
		XGShareActivity.targeturl = targeturl;
	}

	public static void setShareappname(String appname) {
		XGShareActivity.appname = appname;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Bitmap bitmap = null;
		// Both branches need a non-null data intent. When data is null neither branch runs, and
		// the screen still closes below.
		if (WECHAT_PHOTO_ZOOM == requestCode && null != data)
		{
			Uri uri = data.getData();
			try 
			{
				// The picked Uri is decoded in memory for the Bitmap-based helpers. decodeStream
				// returns null for content that is not a decodable image, and that null is passed
				// on.
				InputStream in = getApplicationContext().getContentResolver().openInputStream(uri);
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
				swichShareWeChatChannle(uid,roleId,bitmap,sharetitle,sharedescription);
				
				// Recycling right after dispatch frees the pixel memory. The isRecycled check
				// avoids recycling twice.
				if(null != bitmap && !bitmap.isRecycled())
				{
					bitmap.recycle();
				}
			} 
			catch (Exception e){
				e.printStackTrace();
			}
		}
		
		else if (QQ_PHOTO_ZOOM == requestCode && null != data) 
		{
			Uri uri = data.getData();
			try {
				// QQ helpers take a file path, so the Uri is resolved to a path through Util
				// instead of being decoded here.
				String filePath = Util.getPath(this, uri);
				Log.d("tests", "the qq picture path is-->" + filePath);
				swichShareQQChannle(uid,roleId,filePath,sharetitle,sharedescription);
			} catch (Exception e) {
				Log.d("tests", "the exception is-->" + e);
			}
			
		}
		// finish() runs for every request code and result, including a null result, so the share
		// screen never stays open after the picker returns.
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getLayout(this,"xgshare_activity"));
		Intent intent = getIntent();
		wechatinit = intent.getBooleanExtra("wechatinit", true);
		qqinit = intent.getBooleanExtra("qqinit", true);
		weiboinit = intent.getBooleanExtra("weiboinit", true);
		uid = intent.getStringExtra("uid");
		roleId = intent.getStringExtra("roleId");
		mContext = this;
		// initView must run before initData, because initData sets the adapter on the grid that
		// initView looks up.
		initView();
		initData();
		
	}
	
	
	private void swichShareWeChatChannle(String uid,String roleId,Bitmap bitmap,String title,String description)
	{
		// A null type matches none of these literals, so when no type has been stored nothing is
		// shared.
		if(TextUtils.equals("sharewechat", getSharetype()))
		{
			XGShareWeChat.getInstance().XGShareWeChatImageWithBitmap(uid,roleId,bitmap,"Session",title,description);
		}
		else if(TextUtils.equals("sharewechatzone", getSharetype()))
		{
			XGShareWeChat.getInstance().XGShareWeChatImageWithBitmap(uid,roleId,bitmap,"Timeline",title,description);
		}
		else if(TextUtils.equals("shareweibo", getSharetype()))
		{
			// Before each Weibo image share from this screen, Weibo is initialised again with
			// APP_KEY, whatever the weiboinit flag says.
			XGShareWeibo.getInstance().XGShareWeiboinit(this,APP_KEY);
			XGShareWeibo.getInstance().XGShareWeiboImageBitmap(uid,roleId, description,bitmap);
		}
	}
	
	private void swichShareQQChannle(String uid,String roleId,String imagepath,String title,String description)
	{
		if(TextUtils.equals("shareqq", getSharetype()))
		{
			// Only the QQ Zone path sends the description. The QQ friend path sends just the image
			// path and the app name.
			XGShareQQ.getInstance().XGShareQQImage(uid,roleId,imagepath,appname);
		}
		else if(TextUtils.equals("shareqqzone", getSharetype()))
		{
			XGShareQQ.getInstance().XGShareQQZoneImage(uid,roleId,description,imagepath,appname);
		}
	}
	
	private void initView()
	{
		share_GridView = (GridView) findViewById(Util.getResid(this,"xg_share_gridview","id"));
		cancelButton = (Button) findViewById(Util.getResid(this,"xg_share_cancel","id"));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	private void initData()
	{
		// Rows are added in a fixed order (QQ, then WeChat, then Weibo), and only for platforms
		// whose flag is true. With all three flags false the grid is empty and only cancel works.
		List<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		
		if(qqinit)
		{
		
			// A fresh map is made for each row because the list keeps a reference to every map
			// added. The map field serves only as a scratch variable here.
			map = new HashMap<String, Object>();
		    map.put("itemImage", Util.getDrawable(this,"xgshare_qqfriend_image"));
		    map.put("itemText", "QQ好友");
		    lstImageItem.add(map);
		    
		    map = new HashMap<String, Object>();
		    map.put("itemImage", Util.getDrawable(this,"xgshare_qqzone_image"));
		    map.put("itemText", "QQ空间");
		    lstImageItem.add(map);
		}
	    
		if(wechatinit)
		{
			
			map = new HashMap<String, Object>();
		    map.put("itemImage", Util.getDrawable(this,"xgshare_wechat_image"));
		    map.put("itemText", "微信好友");
		    lstImageItem.add(map);
		    
		    map = new HashMap<String, Object>();
		    map.put("itemImage", Util.getDrawable(this,"xgshare_wechatzone_image"));
		    map.put("itemText", "微信朋友圈");
		    lstImageItem.add(map);
		}
		
		if(weiboinit)
		{
			
			map = new HashMap<String, Object>();
			map.put("itemImage",Util.getDrawable(this,"xgshare_weibo_image"));
			map.put("itemText", "新浪微博");
			lstImageItem.add(map);
		}
		

		
		// The from and to arrays are paired by position: itemImage goes to the image view and
		// itemText to the text view.
		SimpleAdapter saImageItems = new SimpleAdapter(this,lstImageItem,Util.getLayout(this,"xg_share_item"),
				                                 new String[]{"itemImage","itemText"},
				                                 new int[]{Util.getId(this,"share_itemImage"),Util.getId(this,"share_itemText")});
		share_GridView.setAdapter(saImageItems);
		Log.d("test", "adapter");
		share_GridView.setOnItemClickListener(new ItemClickListener());
		
		
	}
	
	/**
	 * Maps the tapped label to a share type and a request code. QQ types use QQ_PHOTO_ZOOM and the
	 * others WECHAT_PHOTO_ZOOM, matching the branches in onActivityResult.
	 */
	public class ItemClickListener implements AdapterView.OnItemClickListener
	{
	
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The label text is the only key used. It is compared against the same literal strings
			// added in initData, so a label changed in one place must be changed in the other.
			HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
			
			String itemTxt = (String) item.get("itemText");
			
			if("QQ好友".equals(itemTxt))
			{
				startTypeActivty("shareqq",QQ_PHOTO_ZOOM);
			}
			else if("QQ空间".equals(itemTxt))
			{
				startTypeActivty("shareqqzone",QQ_PHOTO_ZOOM);
			}
			else if("微信好友".equals(itemTxt))
			{
				startTypeActivty("sharewechat",WECHAT_PHOTO_ZOOM);
			}
			else if("微信朋友圈".equals(itemTxt))
			{
				startTypeActivty("sharewechatzone",WECHAT_PHOTO_ZOOM);
			}
			else if("新浪微博".equals(itemTxt))
			{
				startTypeActivty("shareweibo",WECHAT_PHOTO_ZOOM);
			}
			
		}
			
	}
		
		/**
		 * Shows a toast when the chosen platform was not initialised, but still stores the type
		 * and starts the picker. Example: tapping the Weibo row stores shareweibo and starts the
		 * picker with request 0, so the result is decoded to a Bitmap in onActivityResult.
		 */
		public void startTypeActivty(String type,int request)
		{
			if("shareqq".equals(type) || "shareqqzone".equals(type))
			{
				if(!qqinit)
				{
					Log.d("XGShareActivity", "qqinit is not init");
					Toast.makeText(this, "qq is not init", Toast.LENGTH_LONG).show();
				}
			}
			else if("sharewechat".equals(type) || "sharewechatzone".equals(type))
			{
				if(!wechatinit)
				{
					Log.d("XGShareActivity", "wechatinit is not init");
					Toast.makeText(this, "wechat is not init", Toast.LENGTH_LONG).show();
				}
			}
			else if("shareweibo".equals(type))
			{
				if(!weiboinit)
				{
					Log.d("XGShareActivity", "weiboinit is not init");
					Toast.makeText(this, "weibo is not init", Toast.LENGTH_LONG).show();
				}
			
			}
			// The type must be stored before the picker starts, because onActivityResult reads it
			// back from this static field rather than from the request.
			setSharetype(type);
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType(IMAGE_UNSPECIFIED);
			// The chooser wrapper lets the user pick among apps that handle image content. A null
			// title leaves the system default title.
			Intent wrapperIntent = Intent.createChooser(intent, null);
			startActivityForResult(wrapperIntent, request);
		}

}
