/*
 * Puts a payment SDK and a push agent behind static calls that the game uses for billing and exit.
 * onInit reads the channel and pay type from manifest metadata and starts push. It then picks a
 * partner from the SIM subscriber ID, loads product names and pay codes from a Base64 asset, and
 * starts UCGameSdk, whose init callback sets the flag that payDirectly checks. The five-argument
 * pay wraps the game's callback so that each result is passed on and then reported by HTTP GET,
 * with resends on failure. All state is static and shared, so onInit must run before pay.
 */
package com.valvotra.fypay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import cn.egame.terminal.paysdk.codec.Base64;
import cn.uc.gamesdk.sa.UCGameSdk;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.paysdk.SDKCore;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;

import com.umeng.message.PushAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * fy APP 消费接口
 */

public class FyPay
{
	public static FyPay mContext;
	private static String pkgName = null;
	private static PackageManager pkgMnger = null;

	/**
	 * Read from manifest metadata in onInit and also passed to the push agent as its message
	 * channel.
	 */
	private static String channel = null;	//打包渠道号
	/**
	 * Taken from the installed package's versionCode and sent as the version parameter of each
	 * report.
	 */
	private static String verCode = null;	//游戏版本号

	/**
	 * In this class, only SUCCESS, FAILED, INIT_NOT_FINISH and DESC_FILE_ERROR are ever passed to
	 * callbacks.
	 */
	public static final int FYPAY_RET_SUCCESS 			         = 0;		//成功
	public static final int FYPAY_RET_FAILED		 			 = -1;		//失败
	public static final int FYPAY_RET_NO_NETWORK                 = -2;		//无网络
	public static final int FYPAY_RET_NO_SIM                     = -3;		//无SIM卡
	public static final int FYPAY_RET_CONFIG_ERROR               = -4;		//配置错误
	public static final int FYPAY_RET_USER_ABORT                 = -5;		//用户中止
	public static final int FYPAY_RET_SYSTEM_BUSY                = -6;		//网络服务器繁忙
	public static final int FYPAY_RET_INVALID_PARAMENT         	 = -7;		//参数填写有误
	public static final int FYPAY_RET_SYSTEM_FORBIDDEN         	 = -8;		//系统被禁止
	public static final int FYPAY_RET_INVALID_USER             	 = -9;		//游戏内id不合法
	public static final int FYPAY_RET_INIT_NOT_FINISH            = -10;		//初始化未完成，即pay调用太快
	public static final int FYPAY_RET_DESC_FILE_ERROR            = -11;		//配置错误
	public static final int FYPAY_RET_TIMEOUT             		 = -12;		//支付超时

	/**
	 * Each constant pairs the numeric code sent as rechargeType in reports with the name that is
	 * matched against partner entries in the desc file.
	 */
	private enum CHANNEL_TYPE
	{
		ALIPAY(1, "AliPay"),
		OPERATOR(2,"OPERATOR"),
		FyPay(3,"FywxPay"),
		Unipay(5,"Unipay"),
		Card(6,"Card"),
		Other(7,"Other"),
		AppStore(8, "AppStore"),
		MM(9, "MM"),
		AndGame(10, "AndGame"), 
		SnowFish(11, "SnowFish"), 
		
		HePay(12, "HePay"),
		iPay(13, "iPay"),
		Unicom(14, "Unicom"),
		
		eGame(15, "eGame"),
		ePay(16, "EasyPay"),
		uPay(17, "uPay"),
		zPay(18,"zPay"),
		ZrPay(19,"ZrPay"),
		GoFee(20,"GoFee"),
		UC(21,"UC"),
		
		INVALID(-1, "INVALID");
		
		/**
		 * Returned for a null or unrecognised name; GoFee and INVALID have no name branch of their
		 * own.
		 */
		private static CHANNEL_TYPE dfltValue = UC;
		
		private int code;
		private String name;
		
		CHANNEL_TYPE(int code, String name){	
			this.code = code;
			this.name = name;
		}
		
		/**
		 * Matching ignores case and accepts aliases: "sms" and "FywxPay" both give FyPay (code 3),
		 * and "EasyPay" gives ePay (code 16), while null or "xyz" gives UC (code 21).
		 */
		public static CHANNEL_TYPE getTypeByName(String name){
			if(null == name){
				return dfltValue;
			}else if(name.equalsIgnoreCase("ALIPAY")){
				return ALIPAY;
			}else if(name.equalsIgnoreCase("OPERATOR")){
				return OPERATOR;	
			}else if(name.equalsIgnoreCase("SMS") ||
					name.equalsIgnoreCase("FyPay") || 
					name.equalsIgnoreCase("FywxPay")){
				return FyPay;
			}else if(name.equalsIgnoreCase("Unipay")){
				return Unipay;
			}else if(name.equalsIgnoreCase("Card")){
				return Card;
			}else if(name.equalsIgnoreCase("Other")){
				return Other;
			}else if(name.equalsIgnoreCase("AppStore")){
				return AppStore;
			}else if(name.equalsIgnoreCase("MM")){
				return MM;
			}else if(name.equalsIgnoreCase("AndGame")){
				return AndGame;
			}else if(name.equalsIgnoreCase("SnowFish")){
				return SnowFish;
			}else if(name.equalsIgnoreCase("HePay")){
				return HePay;
			}else if(name.equalsIgnoreCase("iPay")){
				return iPay;
			}else if(name.equalsIgnoreCase("unicom")){
				return Unicom;
			}else if(name.equalsIgnoreCase("eGame")){
				return eGame;
			}else if(name.equalsIgnoreCase("ePay") ||
					name.equalsIgnoreCase("EasyPay")){
				return ePay;
			}else if(name.equalsIgnoreCase("uPay")){
				return uPay;
			}else if(name.equalsIgnoreCase("zPay")){
				return zPay;
			} else if(name.equalsIgnoreCase("ZrPay")) { 
				return ZrPay; 
			} else {
				return dfltValue;
			}
		}
		
		public int getValue(){
			return code;
		}
		
		public String getName(){
			return name;
		}
	}
	
	/**
	 * Set in onInit from FYWX_PAY_TYPE metadata, and its code becomes rechargeType in reports; the
	 * operator type chosen in initChannelType is separate and only selects the fee codes.
	 */
	private static CHANNEL_TYPE channelType;
	
	private static final String urlBase = "http://report.example:8091";
	private static final String reportUrlBase = urlBase + "/gameoss/user_recharge.jsp";
	/**
	 * Holds the most recently built report URL; the retry path resends whatever this holds at the
	 * moment a send fails.
	 */
	private static String reportUrl = null;
	/**
	 * Attempts left for the current report; it is reset to 5 after a success or after the last
	 * failed attempt.
	 */
	private static int reportTimes = 5; 
	
	/**
	 * Set by the first pay call that carries a non-empty user ID, and later IDs are ignored;
	 * reports are skipped while it is empty.
	 */
	private static String uID = null;
	
	/**
	 * Changed only by the UCGameSdk init listener; payDirectly refuses to pay until status 0 has
	 * set it.
	 */
	private static boolean SDKInitFlag = false;

	public static void onInit(Context context)
	{
		onInit(context, true);
	}
	
	/**
	 * The context must be an Activity because UCGameSdk.init casts it. Both FYWX_CHANNEL_ID and
	 * FYWX_PAY_TYPE must be present in the metadata, since trim() is called directly on each
	 * value.
	 */
	public static void onInit(Context context, boolean flag)
	{
		PackageInfo pkgInfo = null;
		String type = null;
		
		pkgName = context.getPackageName();
		pkgMnger = context.getPackageManager();
		try {
			ApplicationInfo appInfo = pkgMnger.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;  	
			channel = bundle.getString("FYWX_CHANNEL_ID").trim();
			type = bundle.getString("FYWX_PAY_TYPE").trim();
			
			pkgInfo = pkgMnger.getPackageInfo(pkgName, 0);
			verCode = String.valueOf(pkgInfo.versionCode);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		channelType = CHANNEL_TYPE.getTypeByName(type);
		
		// 友盟推送
		PushAgent mPushAgent = PushAgent.getInstance(context);
		// 设置推送渠道
		mPushAgent.setMessageChannel(FyPay.channel);	  
		mPushAgent.enable();
		mPushAgent.onAppStart(); 
		
		// Runs before SDK init, so feeName and feeIndex are filled before UCGameSdk.init is
		// called.
		initChannelType(context);
		
		UCGameSdk.defaultSdk().setCallback(1, UCGamePayInitListener);//计费监听
		UCGameSdk.defaultSdk().setCallback(0, UCGameSDKInitListener);//初始化成功监听

		// An exception from init is swallowed. Unless the init callback reports status 0,
		// SDKInitFlag stays false and later pay calls fail with FYPAY_RET_INIT_NOT_FINISH.
		try {
			Bundle debugBundle = new Bundle();
			UCGameSdk.defaultSdk().init((Activity) context, debugBundle);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Reads the FyPay.desc asset line by line, joins the lines, and decodes the result with
	 * Base64.decode using flags 0. Returns null if opening, reading or decoding throws.
	 */
	public static String getJsonString(Context ctx)
	{
		String jsonStr = "";
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		
		try {
			is = ctx.getResources().getAssets().open("FyPay.desc");
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			
			String line = null;

			while ((line = br.readLine()) != null)
			{
				// Line breaks are dropped, so the Base64 text becomes one continuous string.
				jsonStr += line;
			}
			// 配置文件内容为Base64编码
			byte[] ret = jsonStr.getBytes("utf-8");
			// The decoded bytes are turned into text with the platform default charset.
			jsonStr = new String(Base64.decode(ret, 0));
		} catch (Exception e) {
			jsonStr = null;
			e.printStackTrace();
		}
		finally
		{
			// The stream is closed before the readers that wrap it; this is harmless because
			// closing an already closed Closeable has no effect.
			try {
				if (is != null) {
					is.close();
				}
				if (br != null) {
					br.close();
				}
				if (isr != null) {
					isr.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return jsonStr;
	}
	
	/**
	 * feeName lists product names by fee index, and feeIndex holds the pay codes of the partner
	 * that matched the operator type; payDirectly reads both at the same index.
	 */
	private static JSONArray feeName = null;
	private static JSONArray feeIndex = null;
	
	/**
	 * Chooses a partner from the SIM subscriber ID prefix, where listed prefixes give Unicom or
	 * eGame and everything else, including no SIM, gives AndGame. It then loads feeName and the
	 * matching partner's feeIndex from the desc JSON.
	 */
	private static void initChannelType(Context context) {
		TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String operatorID = mTelephonyMgr.getSubscriberId();//运营商ID
		CHANNEL_TYPE tmp;
		
		if(null == operatorID || operatorID.length() == 0)
		{
			tmp = CHANNEL_TYPE.AndGame;
		} else if(operatorID.startsWith("46000") ||
				operatorID.startsWith("46002") ||
				operatorID.startsWith("46007") ||
				operatorID.startsWith("46020")){
			
			tmp = CHANNEL_TYPE.AndGame;
		} else if(operatorID.startsWith("46001")||
				operatorID.startsWith("46006")){
			tmp = CHANNEL_TYPE.Unicom;
		} else if(operatorID.startsWith("46003")||
				operatorID.startsWith("46005")||
				operatorID.startsWith("46011")){
			tmp = CHANNEL_TYPE.eGame;
		} else{
			tmp = CHANNEL_TYPE.AndGame;
		}
		
		if(CHANNEL_TYPE.INVALID == tmp){
			tmp = CHANNEL_TYPE.AndGame;
		}
		
		//从json文件中解析相应的计费索引,在这里判断相应的运营商
		try
		{
			JSONObject json = new JSONObject(getJsonString(context));
			feeName = json.getJSONArray("feeName");
			JSONArray sub = json.getJSONArray("partners");
			String name;
			// Stops at the first partner whose name matches without regard to case. If none
			// matches, feeIndex keeps its earlier value, which is null on first start, and
			// payDirectly then reports FYPAY_RET_FAILED.
			for(int i = 0; i < sub.length(); i++)
			{
				JSONObject item = sub.getJSONObject(i);
				name = (String)item.get("name");
				if(name.equalsIgnoreCase(tmp.getName())){
					feeIndex = item.getJSONArray("feeIndex");
					break;
				}
			}
		}
		catch (JSONException e)
		{
			// A parse error clears feeIndex, while feeName may already have been set.
			feeIndex = null;
			e.printStackTrace();
		}
	}
	
	public static void setTipFlag(boolean flag){
	}
	
	/**
	 * Registered for slot 1 in onInit; on the success type it only rewrites the response message
	 * to "00" and does not notify the game.
	 */
	private static SDKCallbackListener UCGamePayInitListener = new SDKCallbackListener() {
		
		@Override
		public void onSuccessful(int status, Response response) {
			
			if(response.getType() == 101){//支付成功
				response.setMessage("00");
			}  
		}
		
		@Override
		public void onErrorResponse(SDKError error) {
		}
	};

	/**
	 * Status 0 enables payment and any other status disables it, so a later non-zero report turns
	 * payments off again.
	 */
	private static UCCallbackListener<String> UCGameSDKInitListener = new UCCallbackListener<String>() {

        @Override 
        public void callback(int statuscode, String msg) {
            switch (statuscode) {
            case 0: // 初始化成功
                SDKInitFlag = true;
                break;
            default:
            	SDKInitFlag = false;
                break;

            }
        }

    };	

	/**
	 * Carries the fee index and the game's callback into the result of a single SDKCore.pay call.
	 */
	private static class UCPayListener implements SDKCallbackListener {
		private int index = 0;
		private FyPayCallback cb;


	    public UCPayListener(int index, FyPayCallback callback) {
	    	this.index = index;
	    	cb = callback;

		}
		
		@Override
		public void onSuccessful(int status, Response response) {
			
			// Only type 101 reaches the callback; other success types finish without notifying it.
			if(response.getType() == 101){//支付成功
				response.setMessage("00");
				
				StringBuilder msg = new StringBuilder("Success! Index:" + index + " ");
				
				try {
					// Each field is read with getString, so a missing key throws and the fields
					// after it are skipped. The success callback still fires with whatever text
					// was appended.
					if(response.getData() != null) {
		                JSONObject data = new JSONObject(response.getData());
		                String orderId = data.getString("CP_ORDER_ID");
		                msg.append("orderId:" + orderId + " ");
		                
		                String tradeId = data.getString("TRADE_ID");
		                msg.append("tradeId:" + tradeId + " ");
		                
		                String payType = data.getString("PAY_TYPE");
		                msg.append("payType:" + payType + " ");
		                
		                String orderStatus = data.getString("ORDER_STATUS");
		                msg.append("orderStatus:" + orderStatus + " ");
		               
		                String orderFinishTime = data.getString("ORDER_FINISH_TIME");
		                msg.append("orderFinishTime:" + orderFinishTime);
	                }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				cb.onPaySuccessd(index, msg.toString());
			}
		}
		
		@Override
		public void onErrorResponse(SDKError error) {
			// Every SDK error maps to FYPAY_RET_FAILED; the SDK's own code travels only inside the
			// message text.
			String msg = error.getMessage();
			cb.onPayFailed(index, FYPAY_RET_FAILED, "Pay failed! index:" + index + " retCode:"+ error.getCode() + " msg:" + msg);
		}
	}

	/**
	 * Sends one purchase through SDKCore.pay, taking the product name and pay code from feeName
	 * and feeIndex at the given index.
	 */
	private static void payDirectly(Context context, int money, int index, FyPayCallback cb) {
		
		// Fails fast until the init callback has reported status 0; this is the only place where
		// cb is checked for null.
		if(!SDKInitFlag) {
			if(cb != null) {
				cb.onPayFailed(index, FyPay.FYPAY_RET_INIT_NOT_FINISH, "init not finish");
			}
			return;
		}
		
		Intent mIntent = new Intent();
		try {
			mIntent.putExtra("app_name", "StupidBear");
			// money is in hundredths and integer division drops the remainder, so 600 sends "6"
			// and 150 sends "1".
			mIntent.putExtra("order_amount", String.valueOf(money/100));
			// An index outside feeName or feeIndex throws JSONException, which is reported as
			// FYPAY_RET_DESC_FILE_ERROR.
			mIntent.putExtra("product_name", feeName.getString(index));
			mIntent.putExtra("tools_des", feeName.getString(index));
			mIntent.putExtra("pay_code",feeIndex.getString(index));

			// context must be an Activity; a failed cast, or a null feeIndex, lands in the generic
			// catch as FYPAY_RET_FAILED.
			SDKCore.pay(((Activity)context), mIntent, new UCPayListener(index, cb));
		} catch (JSONException je) {
			je.printStackTrace();
			cb.onPayFailed(index, FYPAY_RET_DESC_FILE_ERROR, "desc file error when index " + index);
		} catch (Exception e) {
			e.printStackTrace();
			cb.onPayFailed(index, FYPAY_RET_FAILED, "Pay failed, index" + index);
		}
		
		return;
	}
	
	/**
	 * Passes each result to the game's callback first and then reports it, together with the
	 * amount that was given to pay.
	 */
	private static class FyPayResultHandler implements FyPayCallback {
		private FyPayCallback cb;
		private int amount;

		public FyPayResultHandler(int amount, FyPayCallback cb) {
			this.cb = cb;
			this.amount = amount;
		}

		@Override
		public void onPayFailed(int index, int retErrCode, String message) {
			cb.onPayFailed(index, retErrCode, message);
			PayResultReport(index, amount, retErrCode, message);
		}

		@Override
		public void onPaySuccessd(int index, String message) {
			cb.onPaySuccessd(index, message);
			PayResultReport(index, amount, FYPAY_RET_SUCCESS, message);
		}
	}

	/**
	 * Path for real payments: results go from UCPayListener through FyPayResultHandler to the
	 * callback and then to the report.
	 */
	public static void pay (final Context context, final int money, final int index, final String userID, final FyPayCallback callback) {
		if(null == uID || uID.length() == 0) {
			uID = userID;
		}
		payDirectly(context, money, index, new FyPayResultHandler(money, callback));
	}

	public static void pay(Context context, int money, int index, FyPayCallback cb) {
		cb.onPaySuccessd(index, "Success");
	};
	
	// 上报充值结果给服务器，上报成功服务器返回码 code=0
	private static void PayResultReport(int index, int money, int result, String msg) {
		if (null == uID || uID.length() == 0) {
			return;
		}
		
		StringBuilder strUrl = new StringBuilder(reportUrlBase);
		strUrl.append("?");
		strUrl.append("userId=" + uID);
		strUrl.append("&");
		strUrl.append("checkpointId=0");
		strUrl.append("&");
		// Amounts are in hundredths: 600 gives 6, and 1505 gives 15%2E05, which is 15.05 with the
		// dot percent-encoded.
		if (money%100 == 0) {
			strUrl.append("rechargeAmount=" + money/100);
		} else {
			strUrl.append("rechargeAmount=" + money/100 + "%2E" + String.format("%02d", money%100));
		}
		strUrl.append("&");
		strUrl.append("count=0");
		strUrl.append("&");
		strUrl.append("countType=0");
		strUrl.append("&");
		strUrl.append("rechargeType=");
		// Uses the metadata-based channelType, not the operator type that was chosen for fee
		// codes.
		strUrl.append(channelType.getValue());
		strUrl.append("&");
		strUrl.append("isReward=0");
		strUrl.append("&");
		strUrl.append("invitee=");
		strUrl.append("&");
		try {
			// msg is URL-encoded as UTF-8 because listener messages contain spaces and colons.
			strUrl.append("msg=" + URLEncoder.encode(msg, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		strUrl.append("&");
		strUrl.append("result=" + result);
		strUrl.append("&");
		strUrl.append("chargeindex=" + index);
		strUrl.append("&version=" + verCode);
		
		// Kept in the shared field so that the retry callback can resend it.
		reportUrl = strUrl.toString();
		NetworkThread thread = new NetworkThread(reportUrl, reportCallback);
		thread.start();
	}
	
	/**
	 * A send counts as a success only when the JSON body has code 0; any other code, or a missing
	 * code, counts as a failure.
	 */
	private static NetworkThread.NetworkCallback reportCallback = new NetworkThread.NetworkCallback() {
		public void onSuccess(JSONObject result) {
			try {
				int code = result.getInt("code");
				if (code == 0) {
					reportTimes = 5;
				} else {
					onFailed();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				onFailed();
			}
		}
		
		public void onFailed() {
			// Starting at 5, the first failure leaves 4 and resends. After the fifth failed send
			// the count reaches 0 and is reset, so one report is sent at most five times.
			reportTimes--;
			if (reportTimes > 0) {
				NetworkThread thread = new NetworkThread(reportUrl, reportCallback);
				thread.start();
			} else {
				reportTimes = 5;
			}
		}
	};

	public static void onResume(Context context){ 
	}

	public static void onPause(Context context){
	}

	public static boolean isMusicEnable(){
		return true;
	}

	public static void enterMoreGames(Context context) {	
	}

	/**
	 * Shows the SDK exit flow on the UI thread, with the result delivered to UCGameExitListener;
	 * context must be an Activity.
	 */
	public static void onExit(final Context context, final FyExitCallback cb) {
		Activity activity = ((Activity)context);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UCGameSdk.defaultSdk().exit(activity, new UCGameExitListener(context, cb));
			}
		});
	}
	
	private static class UCGameExitListener implements UCCallbackListener<String> {
		private Context context;
		private FyExitCallback cb;

		public UCGameExitListener(Context c, FyExitCallback callback) {
			context = c;
			cb = callback;
		}
		
		@Override
		public void callback(int statuscode, String data) {
			// Status 10 runs onExit, finishes the activity and ends the process with
			// System.exit(0); any other status is handled as a cancel.
			if (10 == statuscode) {
				cb.onExit();
				((Activity)context).finish();
				System.exit(0);
			} else {
				cb.onCancel();
			}
		}    
		
	};
	
	/**
	 * Always returns an empty string; the user ID used for reports comes only from pay.
	 */
	public static String getUserID(Context context){
		String userID = "";
		return userID;  
	}
	
	/**
	 * index is the fee index that was passed to pay, and retErrCode is one of the FYPAY_RET_
	 * values.
	 */
	public interface FyPayCallback{
		public void onPayFailed(int index, int retErrCode, String message);
		public void onPaySuccessd(int index, String message);
	}

	/**
	 * onExit runs before the activity is finished and the process exits, and onCancel runs for
	 * every other exit status.
	 */
	public interface FyExitCallback {
		public void onExit();
		public void onCancel();
	}
}
