/*
 * Keeps ad-block rules in a database through AdDbOperate and turns them into a JSON rule set, with
 * one fixed div rule appended. A single shared instance is used, and init must run first because
 * every database call and asset read uses the context it stores. On first install, init starts a
 * background thread that seeds rules from the block array of a bundled asset file. That seeding
 * skips any rule whose extra URL shares a main domain with an entry in the unblock array. Hit
 * counts are kept per rule in the database, in memory for the session, and, for the fixed div
 * rule, in Configure.
 */
package com.dalretor.browser.adblock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.manager.Configure;
import com.dalretor.browser.utilitys.FileUtil;
import com.dalretor.browser.utilitys.LogUtil;
import com.qk.search.browser.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdBlockManager {

	private static AdBlockManager sInstance = null;

	private Context mContext = null;

	/**
	 * Set whenever rules are added or removed, and cleared after getAdBlockRuleData builds the
	 * rule set.
	 */
	private boolean mDataUpdated = true;

	private JSONObject mRuleData = new JSONObject();
	
	private  static String DATA_FILE_NAME = "adInfo";
	
	/**
	 * Count of blocked ads since the instance was created; only showAdBlockHitTimes raises it, and
	 * it is not stored.
	 */
	public int mCounts = 0;

	public static AdBlockManager getInstance() {
		if (sInstance == null) {
			sInstance = new AdBlockManager();
		}
		return sInstance;
	}

	/** when want black a div of ad,call this function */
	public void addAdBlockRule(String ruleData,String extra) {
		// The rule is stored only when isBlock passes for extra, the page URL. Its hash is the MD5
		// of the rule text and its type is read from the rule JSON, so bad JSON or a missing
		// rule_type is logged and nothing is inserted.
		try {
			if(isBlock(extra)){
				JSONObject tmp = new JSONObject(ruleData);
				ContentValues values = new ContentValues();
				values.put("rule_hash", SecurityUtils.string2MD5(ruleData));
				values.put("rule_data", ruleData);
				values.put("hit_times", Integer.valueOf(0));
				values.put("rule_type", tmp.getInt("rule_type"));
				values.put("extra", extra);
				AdDbOperate.getInstance(mContext).insertAD(values);
				mDataUpdated = true;
				LogUtil.d(">>>adBlock.log==> addAdBlockRule():" + ruleData);
			}
		} catch (Exception e) {
			Log.i("js-console", "rule:" + e.toString());
			e.printStackTrace();
		}
	}

	public String getAdBlockRuleData() {
		if (mDataUpdated) {
		}
		LogUtil.d(">>>adBlock.log==> into getAdBlockRuleData()");
		// The rule list is read from the database on every call; on any failure null is returned
		// instead of the JSON text.
		try {
			mRuleData.put("common_rules", getCommonRules());
			mDataUpdated = false;
			Log.i("js-console", "rule:" + mRuleData.toString());
			return mRuleData.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void init(Context context) {
		mContext = context;
		// The seeding thread is started after mContext is set, because addDefaultAdData uses
		// mContext for its inserts and isBlock checks.
		if(Configure.getFetchAdTime(context, true)){ //first install
			new AddDefaultAdData(context);
		 }
	}

	public void removeAdRule(String ruleHash) {
		String[] selectionArgs = { ruleHash };
		AdDbOperate.getInstance(mContext).deleteAD("rule_hash = ?",
				selectionArgs);
		mDataUpdated = true;
	}

	public void updateAdblockHitTimes(String ruleHash){
		// Only rows with rule_type 2 are counted: the current hit_times is read and written back
		// plus one, so 3 becomes 4. A hash with no such row changes nothing.
		String[] selectionArgs = { ruleHash };
	    Cursor c = AdDbOperate.getInstance(mContext).queryAD(AdRuleItem.AD_RULE_PROJECTION,
			 "rule_type=2 and rule_hash = ?", selectionArgs, null);
	    if (c != null && c.moveToFirst()) {
		    int hit = c.getInt(c
					.getColumnIndex("hit_times"));
		    ContentValues values = new ContentValues();
		    values.put("hit_times", ++hit);
		    AdDbOperate.getInstance(mContext).updataAD(values, "rule_hash = ?", selectionArgs);
	    }
	    if (c != null) {
		    c.close();
	    }
	}
	
	/* Reset counts that how many ad has blocked */
	public void resetCount(){
		// The query only checks that some row exists; the update then sets hit_times to 0 on every
		// row.
		Cursor c = AdDbOperate.getInstance(mContext).queryAD(AdRuleItem.AD_RULE_PROJECTION, null, null, null);
		if (c != null && c.moveToFirst()) {
			ContentValues values = new ContentValues();
			values.put("hit_times", Integer.valueOf(0));
			AdDbOperate.getInstance(mContext).updataAD(values, null, null);
		}
		if (c != null) {
			c.close();
		}
	}
	
	private void addDefaultAdData(Context context){
		// Runs on the seeding thread. Clearing the first-install flag after the loop keeps init
		// from seeding again; an unreadable asset gives an empty list, and the flag is still
		// cleared.
		List<AdInsertBean> list = readLocalJson(context,"block");
		for(int i=0; i < list.size(); i++){
			if(isBlock(list.get(i).getExtra())){
				ContentValues values = new ContentValues();
				values.put("rule_hash", list.get(i).getRule_hash());
				values.put("rule_data", list.get(i).getRule_data());
				values.put("hit_times", Integer.valueOf(0));
				values.put("rule_type", list.get(i).getRule_type());
				values.put("extra", list.get(i).getExtra());
				AdDbOperate.getInstance(mContext).insertAD(values);
			}
		}
		Configure.setFetchAdTime(context, false);
		LogUtil.d(">>>adBlock.log==> AdBlockManager  addDefaultAdData count===>:" + list.size());
	}
	
	/** Reads the named rule array from the bundled asset file */
	private List<AdInsertBean> readLocalJson(Context context,
			String arrayName) {
		List<AdInsertBean> ads = new ArrayList<AdInsertBean>();
		try {
			// The asset is decoded as GB2312, and any read or parse failure returns the entries
			// collected so far, possibly none.
			String content = FileUtil.readFromAssets(context, DATA_FILE_NAME,"GB2312");
			JSONObject result = new JSONObject(content);
			JSONArray arrayData = result.getJSONArray(arrayName);
			if (arrayData == null || arrayData.length() <= 0) {
				return ads;
			} else {
				for (int i = 0; i < arrayData.length(); i++) {
					AdInsertBean item = new AdInsertBean();
					item.setRule_hash(getJsonString(i, arrayData,"rule_hash"));
					item.setExtra(getJsonString(i, arrayData,"extra"));
					item.setRule_data(getJsonString(i, arrayData,"rule_data"));
					item.setRule_type(getJsonInteger(i, arrayData,"rule_type"));
					ads.add(item);
				}
			}
		} catch (Exception e) {
			return ads;
		}
		return ads;
	}

	private int getJsonInteger(int i, JSONArray arrayData, String key) {
		int item = 0;
		try {
			JSONObject jsonObject = new JSONObject(arrayData.getJSONObject(i).toString());
			// optInt gives 0 when the key is missing or not numeric.
			item = jsonObject.optInt(key);
		} catch (JSONException e) {
			LogUtil.d(">>>adBlock.log==> AdBlockManager  getJsonInteger====>:"+ e.toString());
		}
		return item;
	}

	private String getJsonString(int i, JSONArray arrayData,String key) {
		String item = null;
		try {
			JSONObject jsonObject = new JSONObject(arrayData.getJSONObject(i).toString());
			item = jsonObject.optString(key);
		} catch (JSONException e) {
			LogUtil.d(">>>adBlock.log==> AdBlockManager  getJsonString====>:"+ e.toString());
		}
		return item;
	}

	private JSONArray buildJSONArray(String s) {
		JSONArray arrayData = null;
		try {
			arrayData = new JSONArray(s);
		} catch (JSONException e) {
			LogUtil.d(">>>adBlock.log==> AdBlockManager  buildJSONArray====>:"+ e.toString());
		}
		return arrayData;
	}

	private JSONArray getCommonRules() {
		JSONArray rules = new JSONArray();
		// Each stored row's rule_data JSON gets its hash and type added back. It also gets
		// origin_host, the main domain of extra, when extra is set.
		Cursor c = AdDbOperate.getInstance(mContext).queryAD(AdRuleItem.AD_RULE_PROJECTION, null, null , null);
		try {
		if (c != null && c.moveToFirst()) {
			String ruleData = null;
			JSONObject jsonRuleObject = null;
			String hashVal = null;
			int ruleType = 0;
			String extra = null;
			do {
				ruleData = c.getString(c.getColumnIndex("rule_data"));
				hashVal = c.getString(c.getColumnIndex("rule_hash"));
				extra = c.getString(c.getColumnIndex("extra"));
				ruleType = c.getInt(c.getColumnIndex("rule_type"));
				jsonRuleObject = new JSONObject(ruleData);
				jsonRuleObject.put("rule_hash", hashVal);
				jsonRuleObject.put("rule_type", ruleType);
				if(!TextUtils.isEmpty(extra)){
					jsonRuleObject.put("origin_host",PatternUtils.parseMainDomainByUrl(extra));
				}
				rules.put(jsonRuleObject);
			} while (c.moveToNext());
		}
		
		// Fixed rule aimed at a div with this id; showAdBlockHitTimes recognises it by this hash.
		// An exception while building ends the list early with the rules already added, possibly
		// without this fixed rule, and the cursor is still closed.
		JSONObject jsonObject = new JSONObject("{\"rule_type\":3,\"id\":\"ad_block_div_id\",\"tag_name\":div,\"rule_hash\":a1a1a1a1a1a1a1a1a1a1a1a1a1a1a1a1}");
		rules.put(jsonObject);
		} catch (Exception e) {
			Log.i("js-console", "getCommonRules:" + e.toString());
		}
		if (c != null) {
			c.close();
		}
		return rules;
	}
	
	/**
	 * 增加默认数据
	 */
	public class AddDefaultAdData implements Runnable {

		Context context;
		/**
		 * The constructor starts the thread itself, so creating the object is enough to run the
		 * seeding.
		 */
		public AddDefaultAdData(Context ctx) {
			context = ctx;
			new Thread(this).start();
		}

		@Override
		public void run() {
		  addDefaultAdData(context);
		}
	}
	
	public boolean isBlock(String url){
		// The unblock list is reread from the asset on each call. The URL is blocked unless its
		// main domain equals that of some unblock entry's extra, so an empty list blocks
		// everything.
		List<AdInsertBean> list = readLocalJson(mContext,"unblock");
		boolean blockAd = true;
		for(int j=0; j < list.size(); j++){
			if(PatternUtils.parseMainDomainByUrl(url).equals(
					PatternUtils.parseMainDomainByUrl(list.get(j).getExtra()))){
				blockAd = false;
				break;
			} else {
				blockAd = true;
			}
		}
		return blockAd;
	}
	
	public boolean isAdHost(String host){
		boolean result = false;
		try {
			// Returns true when host contains any ad_host entry's extra as a substring; any
			// exception, such as a null host, gives false.
			List<AdInsertBean> list = readLocalJson(mContext,"ad_host");
			for(int j=0; j < list.size(); j++){
				if(host.contains(list.get(j).getExtra())){
					list.remove(j);
					result = true;
					break;
				}
			}
		} catch (Exception e) {
		}
		return result;
	} 
	
	public void showAdBlockHitTimes(String ruleHash,int source) {
		// The database count is updated even when no toast is shown. The toast needs both the
		// ad-block and the toast settings on, and hits on the fixed div rule also raise the
		// persistent count in Configure.
		++mCounts;
		/* update data */
		updateAdblockHitTimes(ruleHash);
		if(BrowserSettings.getInstance().adBlock() && BrowserSettings.getInstance().showBlockToast()){
			if(ruleHash.equals("a1a1a1a1a1a1a1a1a1a1a1a1a1a1a1a1")){
				int result = Configure.getHitAdTimesCount(mContext) + 1;
				Configure.setHitAdTimesCount(mContext, result);
			}
			Toast.makeText(mContext, String.format(mContext.getString(R.string.total_blocked),""+mCounts)
					, Toast.LENGTH_LONG).show();
		}
	}
}
