/*
 * Carrier-billing adapter built on EgamePay. onCreate creates a thread pool and a main-thread
 * handler, then initialises EgamePay either at once or after a BwcModule operator callback; initct
 * sets the static initsuc flag that pay checks. pay reads the charge point from config and logs
 * the purchase through BwcModule. It then takes one of three paths: a fixed alias for the
 * configured ctForceCharge index, an order id fetched on the pool for games in the order-check
 * list, or the charge point's platIndex billed with sms priority. Every outcome reaches
 * PaymentCallback with 100 for success, 101 for failure and 102 for cancel, and
 * setSharedPreferences keeps the last code and message.
 */
package com.obtalor.PaymentSdkV2.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgameExitListener;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.fxlib.util.android.FAToast;
import com.fxlib.util.android.FAUtil;
import com.obtalor.PaymentSdkV2.Log.CrashHandler;
import com.obtalor.PaymentSdkV2.Log.FALog;
import com.obtalor.PaymentSdkV2.Logic.PaymentCallback;
import com.obtalor.PaymentSdkV2.PaymentJoy;
import com.use.bwc.BwcInitCallback;
import com.use.bwc.BwcModule;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class PlatformCT extends PlatformAdapter {

    /**
     * Created only in onCreate, and the order-check branch of pay uses it, so onCreate must run
     * before pay.
     */
    private ExecutorService mThreadPool;
    /**
     * Main-looper handler that doPay posts to, so EgamePay.pay runs on the UI thread even when it
     * is reached from a pool thread.
     */
    private Handler mMainHandler;
    /**
     * Static, so it is set once per process by initct and never cleared here; while it is false,
     * pay answers 101 and shows a toast.
     */
    public static  boolean initsuc = false;
    
    
	/**
	 * 支付接口
	 */
	@Override
	protected void pay(final PaymentCallback callback) {
		final String chargeIndex = (String) getPaymentMap().get("CHARGE_POINT");
		// The config key is built from the index, so CHARGE_POINT "3" reads
		// "charges.chargePoint_3", which supplies goodsPrice and platIndex.
		JSONObject chargePoint = getPaymentConfig().optJSONObject("charges.chargePoint_" + chargeIndex);
		final String goodsPrice = chargePoint.optString("goodsPrice");
		final String platIndex = chargePoint.optString("platIndex");
        try {
        	// The crash handler is installed here only when PlatformYSDK can be loaded; otherwise
        	// the exception is printed and payment continues.
        	Class.forName("com.obtalor.PaymentSdkV2.model.PlatformYSDK");
		     CrashHandler.getInstance().init(getActivity());
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
    	// pre is static and every result listener writes it through setSharedPreferences, so it
    	// has to be opened here before any payment starts.
    	if (pre == null) {
			pre = getActivity().getSharedPreferences("pay_ment_file", Context.MODE_PRIVATE);
		}
    	String gameid = PaymentJoy.getgameid();
		// Being offline is rejected up front only for games in the order-check list, because only
		// that path needs a server round trip; other games fall through to the init check.
		if(!FAUtil.isNetworkAvailable(getActivity())&&PlatformAdapter.getSupporOrderCheck().contains(gameid) ){
			String callbackdata ="网络不可用";
			callback.onCallback(101, callbackdata, callbackdata);
		} else {
        	if(!initsuc){
        		callback.onCallback(101, "未初始化成功，请稍后", null);
        		FAToast.show(getActivity(), "未初始化成功，请稍后");
        		return;
        	}else{
        		// ctForceCharge names a single charge index, and an empty value means no index
        		// gets the fixed alias.
        		final String ctForceCharge = PlatformAdapter.getDefaultConfig(getActivity(), "ctForceCharge").trim();
        		FALog.i("ctForceCharge=" + ctForceCharge);

                try {
                    HashMap params = new HashMap();
                    params.put("sdkChargeId", platIndex);
                    // sdkId is "5" only when ctForceCharge is non-empty and equals this charge
                    // index, and "3" otherwise. With ctForceCharge "2", chargeIndex "2" gives "5"
                    // and chargeIndex "4" gives "3".
                    if (ctForceCharge.equals("")) {
                        params.put("sdkId", "3");
                    } else {
                        if (ctForceCharge.equals(chargeIndex)) {
                            params.put("sdkId", "5");
                        } else {
                            params.put("sdkId", "3");
                        }
                    }
                    params.put("chargeid", chargeIndex);
                    FALog.i("BwcModule params=" + params);
                    // Loading BwcModule first sends its absence into the catch, so only this log
                    // is skipped and payment still proceeds.
                    Class.forName("com.use.bwc.BwcModule");
                    BwcModule.logE(getActivity(), params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Same condition that chose sdkId "5" above.
                if (!ctForceCharge.equals("") && ctForceCharge.equals(chargeIndex)) {
                    // 强制计费道具
                    final String toolsAlias = "ORDER1";
                    HashMap<String, String> paramMap = new HashMap<String, String>();
                    paramMap.put("toolsAlias", toolsAlias);
                    paramMap.put("userId", PaymentJoy.Uid);
                    paramMap.put("cpParams",  PaymentJoy.Uid);
                    FALog.i("pay1:"+paramMap);
                    // Called directly on the caller's thread rather than through doPay.
                    EgamePay.pay(getActivity(), paramMap, new EgamePayListener() {  
                        @Override
                        public void paySuccess(Map<String, String> params) { 
                            String toolsAlias=params.get("toolsAlias");
                            String callbackdata = "道具" + toolsAlias + "支付成功";
                            // Values are inserted unquoted, so index 3 and price 200 give
                            // {"chargeIndex":3,"goodsPrice":200}.
                            String olddata = "{\"chargeIndex\":" + chargeIndex + ",\"goodsPrice\":" + goodsPrice + "}";
                            callback.onCallback(100, callbackdata, olddata);
                            setSharedPreferences("1","支付成功");
                            FAToast.show(getActivity(), "支付成功");
                        }  
                        @Override
                        public void payFailed(Map<String, String> params, int errorInt) {  
                            String toolsAlias=params.get("toolsAlias");
                            String callbackdata = "道具" + toolsAlias + "支付失败" + " 错误代码:" + errorInt;
                            callback.onCallback(101, callbackdata, null);
                            setSharedPreferences("2","支付失败 错误代码:" + errorInt);
                            FAToast.show(getActivity(), "支付失败 错误代码:" + errorInt);
                        }  

                        @Override
                        public void payCancel(Map<String, String> params) {  
                            String toolsAlias=params.get("toolsAlias");
                            String callbackdata = "道具" + toolsAlias + "支付取消";
                            callback.onCallback(102, callbackdata, null);
                            setSharedPreferences("2","支付取消");
                            FAToast.show(getActivity(), "支付取消");
                        }  
                    });

                } else {
                    final HashMap<String, String> paramMap = new HashMap<String, String>();
                    FALog.i("pay1:"+paramMap);
                    // The order fetch needs the network, so it runs on the pool, and doPay then
                    // hops back to the main thread for the payment UI.
                    if(PlatformAdapter.getSupporOrderCheck().contains(gameid)){
                    mThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                        	String url ="http://payment.example/single_telecom/order";
                            try {
                                // getOrderinfo comes from PlatformAdapter. A response with status
                                // 1 must carry data.orderId, which is stored in PaymentJoy and
                                // sent as cpParams along with the price. Any other status, or an
                                // exception while fetching or parsing, reports 101.
                                String resp = getOrderinfo(url, null);
                                FALog.i("resp:" + resp);
                                JSONObject data = new JSONObject(resp);

                                if (1 == data.getInt("status")) {
                                    String orderId = data.getJSONObject("data").getString("orderId");
                                    PaymentJoy.setorderid(orderId);
                                    paramMap.put("toolsPrice", goodsPrice);
                                    paramMap.put("cpParams", orderId);
                                    doPay(paramMap, callback);
                                } else {
                                    String callbackdata = "下单失败，请稍后";
                                    callback.onCallback(101, callbackdata, null);
                                }
                            } catch (Exception j) {
                                String callbackdata = "支付失败 Exception" + j;
                                callback.onCallback(101, callbackdata, null);
                            }
                        }
                    });}else{
                    	// Other games bill the charge point's platIndex alias with sms priority
                    	// and no order id.
                    	paramMap.put("toolsAlias", platIndex);
                        paramMap.put("priority", "sms");
            			doPay(paramMap, callback);
                    }
                }
        	}   
		}
	} 
	
	/**更多游戏**/
	@Override
	public void moreGame(PaymentCallback callback) {
		// Reports 100 as soon as moreGame returns, not when the user leaves that screen.
		EgamePay.moreGame(getActivity());
		callback.onCallback(100, "成功调用更新游戏接口", null);
	}
	
	/** 游戏退出 **/
	@Override
    public void exitGame(final PaymentCallback callback){
		// The listener's exit maps to 100 and cancel to 102, so the caller decides whether to
		// close the game.
		EgamePay.exit(getActivity(), new EgameExitListener() {  
		    @Override
		    public void exit() {  
		        callback.onCallback(100, "成功退出", null);
		    }
		    
		    @Override
		    public void cancel() {
		    	callback.onCallback(102, "取消退出", null);
		    }
		}); 
	}

    private void doPay(final HashMap<String, String> paramMap, final PaymentCallback mcallback) {
        // Unlike the listeners in pay's fixed-alias path, these pass no olddata and show no toast;
        // they only report the result and record it.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                FALog.i("map:"+paramMap);
                EgamePay.pay(getActivity(), paramMap, new EgamePayListener() {
                	@Override  
	                public void paySuccess(Map<String, String> params) {  
	                	String toolsAlias=params.get("toolsAlias");
	                	String callbackdata = "道具" + toolsAlias + "支付成功";
	                	mcallback.onCallback(100, callbackdata, null);
	                	setSharedPreferences("1","支付成功");
	                }
	                    @Override  
	                public void payFailed(Map<String, String> params, int errorInt) {  
	                	String toolsAlias=params.get("toolsAlias");
	                	String callbackdata =  "道具" + toolsAlias + "支付失败" + " 错误代码:" + errorInt;
	                	mcallback.onCallback(101, callbackdata, null);
	                	setSharedPreferences("2","支付失败 错误代码:" + errorInt);
	                }  
	  
	                @Override  
	                public void payCancel(Map<String, String> params) {  
	                	String toolsAlias=params.get("toolsAlias");
	                	String callbackdata = "道具" + toolsAlias + "支付取消";
	                	mcallback.onCallback(102, callbackdata, null);
	                	setSharedPreferences("2","支付取消");
	                }  
                });
            }
        });
    }
    
    
    @Override
    public void onCreate(final PaymentCallback callback) {
    	try {
            // The pool and handler are created before anything that can throw, so they exist even
            // when the catch path initialises EgamePay.
            mThreadPool = Executors.newCachedThreadPool();
            mMainHandler = new Handler(Looper.getMainLooper());
            
			Class.forName("com.use.bwc.BwcModule");
			FALog.i("BwcModule: setCallback1");
			// Showcj "1" defers init until BwcModule reports an operator other than "0". "0"
			// initialises at once, and any other value initialises at once and also registers a
			// callback that only logs. If BwcModule cannot be loaded, the catch initialises
			// directly.
			if (PaymentJoy.Showcj.equals("1")) {
				BwcModule.setCallback("CT", new BwcInitCallback() {
					public void initOperator(String operator) {
						FALog.i("type_CT = " + operator);
						if (!"0".equals(operator)) {
							initct(getActivity(), callback);
						}
					}
				});
			} else if (PaymentJoy.Showcj.equals("0")) {
				initct(getActivity(), callback);
			} else {
				initct(getActivity(), callback);
				BwcModule.setCallback("CT", new BwcInitCallback() {
					public void initOperator(String operator) {
						FALog.i("type_CT = " + operator);
					}
				});
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			initct(getActivity(), callback);
		}	
    }
    
	/**
	 * EgamePay.init runs synchronously, then initsuc is set and 100 is reported at once. The toast
	 * posted for three seconds later appears only when Showcj is not "0".
	 */
	private static void initct(final Activity activity, final PaymentCallback callback) {
		EgamePay.init(activity);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				 if (!PaymentJoy.Showcj.equals("0")){
		        	    Toast.makeText(activity, "为了让您获得更好的网络体验,示例游戏向您申请整个游戏过程中读取联通沃商店、一键WIFI等免费软件升级服务",Toast.LENGTH_LONG).show();
				 } 
			}
		}, 3000);
		FALog.i("EgamePay: init suc no cj");
		initsuc = true;
		callback.onCallback(100, "初始化成功", null);
	}
	
	/**
	 * Static and first opened in pay, which every setSharedPreferences call depends on.
	 */
	public static SharedPreferences pre = null;
    /**
     * Two separate synchronous commits store the code under PayctCode ("1" for success, "2" for
     * failure or cancel) and the message under PayctInfo.
     */
    public void setSharedPreferences(String code,String info){
    	FALog.i("payctcode:"+code);
    	FALog.i("payctInfo:"+info);
    	pre.edit().putString("PayctCode", code).commit();
    	pre.edit().putString("PayctInfo", info).commit();
    }
}
