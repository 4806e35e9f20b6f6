/*
 * Runs the card side of a revocation. After a swipe, queryRecords fetches the card's cancelable
 * records on its own thread and opens RevocationRecordSelectionActivity; onActivityResult stores
 * the chosen record in revSubmit and starts PIN input or shows a confirm dialog. Either path ends
 * in revocation, which submits the refund, turns the reply into result code 1, 0 or -1 on
 * revocationInfo, and then takes either the TC-upload path or finishes EMV before handleSecIss
 * reports success, failure or timeout. revSubmit must be set before revocation runs.
 */
package com.fenvetix.cashier.ui.phone.revocation;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.fenvetix.cashier.common.date.DateFormatUtil;
import com.fenvetix.cashier.network.api.BusinessApi2;
import com.fenvetix.cashier.alarm.TaskRegistry;
import com.fenvetix.cashier.device.driver.SwiperInfo;
import com.fenvetix.cashier.device.driver.SwiperManager;
import com.fenvetix.cashier.swiper.connect.ProcessEventType;
import com.fenvetix.cashier.net.PayInfo;
import com.fenvetix.cashier.net.RecordPayInfo;
import com.fenvetix.cashier.util.CommonUtils2;
import com.fenvetix.cashier.ui.component.VerticalListView;
import com.fenvetix.cashier.ui.custom.CustomDialog;
import com.fenvetix.cashier.ui.custom.DialogCreator;
import com.fenvetix.cashier.ui.phone.CommonPaymentActivity;
import com.fenvetix.cashier.ui.phone.recordsquery.RecordDetail;

import java.util.List;

public class RevocationPaymentActivity extends CommonPaymentActivity {
	
	/**
	 * Static, so its value survives across instances; onCreate resets it to false.
	 */
	private static boolean unCheck = false;
    
    private RevocationInfo revocationInfo;
    private static final int SELECTION_ACTIVITY = 0x315;
    /**
     * The record picked on the selection screen; it supplies the card number and amount that
     * revocation submits.
     */
    private RecordDetail revSubmit;
	/**
	 * Kept so onDestroy can interrupt a query that is still running.
	 */
	Thread queryThread;
	public static final int INTERRUPTED = -8;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		swiperManagerHandler.setInsertPromptEnabled(true);
		
		// Expects a RevocationInfo under trans_info, as RevocationConfirmActivity.dealResult
		// supplies.
		revocationInfo = (RevocationInfo) getIntent().getSerializableExtra("trans_info");
		unCheck = false;
	}
	
	@Override
	public void onMscProcessEnd(SwiperInfo swiperInfo) {
		super.onMscProcessEnd(swiperInfo);
		revocation(swiperInfo);
	}

	@Override
	public void onRequestUploadIC55(SwiperInfo swiperInfo) {
		super.onRequestUploadIC55(swiperInfo);
		revocation(swiperInfo);
	}

	@Override
	public void requestUploadTc(SwiperInfo swiperInfo) {
		super.requestUploadTc(swiperInfo);
		// Skips finishEmv and goes straight to reporting the result already stored on
		// revocationInfo.
		handleSecIss(swiperInfo);
	}
	
	private void revocation(final SwiperInfo swiperInfo){
		TaskRegistry.startTask("Revocation", new Runnable() {
			@Override
			public void run() {
				showProgressDialog(null);
				String card_no 	= revSubmit.getPaymentAccount();
				String amount  	= revSubmit.getDealAmount();
				// The amount to revoke comes from the selected record and overwrites any amount
				// carried in the intent.
				revocationInfo.setAmount(amount);
				// payInfo starts as a fresh object so the finally block has one to query even when
				// submitRefund throws.
				PayInfo payInfo = new PayInfo();
				String errMsg = "未知异常";
				int resultCode = 0;
				try {
					swiperManagerHandler.setTransacting(true);
					revocationInfo.setPaymentCardNo(card_no);
					BusinessApi2 bAPI = BusinessApi2.getInstance();
					payInfo = bAPI.submitRefund(revSubmit,swiperInfo);
					// Enabled means revoked (code 1), confirmed means unknown (code 0), anything
					// else failed (code -1) and takes its message from the reply; an exception
					// also gives 0.
					if(payInfo.isEnabled()){ // 撤销成功
						resultCode = 1;
						revocationInfo.unpackTransResult(payInfo.getExtra());
					}else if(payInfo.isConfirmed()){ // 撤销期状态未知
						resultCode = 0;
					}else{ // 撤销失败
						resultCode = -1;
						errMsg = payInfo.getName();
					}
				} catch (Exception e) {
					CommonUtils2.logException(e);
					resultCode = 0;
				} finally {
					revocationInfo.setErrMsg(errMsg);;
					revocationInfo.setResultCode(resultCode);
					// With TC data present, handTransResult takes over; otherwise EMV is finished
					// with the success flag and the result is reported.
					if (revocationInfo.isTcUploadNeeded()) { // 需要发送TC上送
						handTransResult();
					} else {
						finishEmvAndShowResult(swiperInfo, payInfo.isEnabled());
					}
				}
			}
		});
	}
	
	private void finishEmvAndShowResult(final SwiperInfo swiperInfo,
			final boolean isTrans) {
		swiperManagerHandler.finishEmv(isTrans);
		handleSecIss(swiperInfo);
	}

	private void handleSecIss(final SwiperInfo swiperInfo) {
		// The success handler is called directly on the current thread; failure and timeout hide
		// the dialog and are posted to defaultHandler.
		if (revocationInfo.getResultCode() == 1) {// 撤销成功
			onPaymentSucceed(revocationInfo);
		} else if(revocationInfo.getResultCode() == -1){// 撤销失败
			hideProgressDialog();
			defaultHandler.post(new Runnable() {
				@Override
				public void run() {
					onPaymentFailed(revocationInfo);
				}
			});
		}else{
			hideProgressDialog();
			defaultHandler.post(new Runnable() {
				@Override
				public void run() {
					onPaymentTimeout(revocationInfo);
				}
			});
		}
	}
	
	private void queryRecords(final SwiperInfo swiperInfo){
		queryThread = new Thread(new Runnable(){
			@Override
			public void run() {
				showProgressDialog();
				try{
					// Clears the bank name and card type from any earlier query before the new
					// records arrive.
					revocationInfo.setBankName("");
					revocationInfo.setCardType("");
					
					BusinessApi2 bAPI = BusinessApi2.getInstance();
					// Records are queried by reader KSN, masked PAN and the cancel sids from
					// transInfo.
					RecordPayInfo rpi = bAPI.queryDailyRecords(swiperInfo.getKsn(), swiperInfo.getMaskedPan(), transInfo.getCancelSids());
					
					if(rpi.isSuccess()){ 
						List<RecordDetail> reds = rpi.getRecords().getRecordDetailList();
						// A missing or empty list closes the screen; the return still passes
						// through finally, which hides the progress dialog.
						if(reds == null || reds.size() <= 0){
							defaultHandler.post(new Runnable() {
				                @Override
				                public void run() {// 没有撤销记录
				                	CommonUtils2.showToast("本卡没有可撤销的交易,请重试");
				        			finish();
				                }
				            });
							return;
						}
						hideProgressDialog();
						
						getIntent().putExtra("Cancelable_Records", rpi.getRecords());
						defaultHandler.post(new Runnable() {
			                @Override
			                public void run() {
			                	// unCheck lets the next checkConnection skip one connection check
			                	// while the selection screen covers this one.
			                	unCheck = true;
			                	swiperManagerHandler.setSwiperCheckEnabled(false);
			                	Intent intent = getIntent();
			                	intent.setClass(RevocationPaymentActivity.this, RevocationRecordSelectionActivity.class);
			                	startActivityForResult(intent, SELECTION_ACTIVITY);
			                }
			            });
					}else{
						hideProgressDialog();
						defaultHandler.post(new Runnable() {
			                @Override
			                public void run() {
			                	// A failed query offers a choice: retry by swiping again, or give
			                	// up and finish.
			                	switchCardSwipe();
			                }
			            });
					}
				}catch(Exception e){
					hideProgressDialog();
					defaultHandler.post(new Runnable() {
		                @Override
		                public void run() {
		                	CommonUtils2.showToast("当前网络不佳");
		        			finish();
		                }
		            });
					
				}finally{
					hideProgressDialog();
				}
			}
		});
		queryThread.start();
	}

	public void switchCardSwipe(){
		DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		};
		DialogCreator.createFullContentDialog(this, 
				"确定", 
				"取消", 
				"查询失败,请重新刷卡", 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startSwiper();
					}
				},
				cancel).show();
	}
	
	@Override
	public void onProcessEvent(ProcessEventType eventEnum, SwiperInfo swiperInfo) {
		super.onProcessEvent(eventEnum, swiperInfo);
		
		// The query starts only while the activity is alive, so a late swipe event after teardown
		// is ignored.
		if(eventEnum == ProcessEventType.SWIPE_END){
			if(isActivityAlive){
				queryRecords(swiperInfo);
			}
		}else if(eventEnum == ProcessEventType.WAITING_FOR_PIN_INPUT){
			// Swiper checks, turned off for the selection screen, come back on once PIN entry
			// starts.
			swiperManagerHandler.setSwiperCheckEnabled(true);
		} 
	}
	
	@Override
	protected void startSwiper() {
		swiperManagerHandler.startSwiping();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECTION_ACTIVITY) {
			swiperManagerHandler.setSwiperCheckEnabled(true);
			// A cancelled pick or a missing intent cancels the swipe and finishes; a valid pick
			// shows its amount and time as yyyy/MM/dd HH:mm:ss.
			if (resultCode == RESULT_OK && data != null) {
				this.revSubmit = (RecordDetail)data.getSerializableExtra("Revocation_Submit");
				String amount = CommonUtils2.formatAmount(this.revSubmit.getDealAmount());
				String time = DateFormatUtil.formatDate(this.revSubmit.getDealDateTime(), "yyyy/MM/dd HH:mm:ss");
				
				VerticalListView payment_info = (VerticalListView) findViewById(getId("confirm_info"));
				payment_info.removeAllViews();
				payment_info.addList(RevocationPaymentActivity.this, revocationInfo.getRevocationConfirmInfo(amount, time));
				// Records that need the cancel password go through PIN input, and the swiper
				// callbacks then call revocation; the others ask for confirmation first.
				if(this.revSubmit.isNeedCancelPwd()){
					swiperManagerHandler.startPinInput();
				}else{
					showConfirmDialog();
				}
			} else {
				swiperManagerHandler.setSwiperCheckEnabled(true);
				swiperManagerHandler.cancelSwipe();
				finish();
			}
		}
	}
	
	private void showConfirmDialog(){
		CustomDialog dialog = new CustomDialog(this);
		dialog.setMessage("本次撤销不需要输入密码,点击确定完成撤销？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// With no PIN step, the swipe record stored on the SwiperManager instance is used
				// for the submission.
				revocation(SwiperManager.peekInstance().getSwipeRecord());
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				swiperManagerHandler.setSwiperCheckEnabled(true);
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}
	
	@Override
	protected void checkConnection() {
		// Skips the base check exactly once after unCheck is set, then clears the flag.
		if(unCheck){
			unCheck = false;
		}else{
			super.checkConnection();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// The query thread is interrupted before the base teardown runs.
		interruptQueryThread();
		super.onDestroy();
	}

	private void interruptQueryThread() {
		try{
			if(queryThread != null){
				queryThread.interrupt();
			}
		}catch(Exception e){
		}
	}
}
