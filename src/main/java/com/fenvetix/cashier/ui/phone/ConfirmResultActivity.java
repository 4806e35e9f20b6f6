/*
 * Shows the final payment outcome from the "trans_info" extra: the result rows, then a title and
 * icon chosen by resultCode, with the back arrow hidden. Tapping "完成" reports the outcome to the
 * FenvetixPayment singleton and then exits the SDK. The hardware back key is ignored, so the
 * button is how the user leaves.
 */
package com.fenvetix.cashier.ui.phone;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvetix.cashier.model.PaymentForCallTransInfo;
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.component.BtnWithTopLine;
import com.fenvetix.cashier.ui.component.VerticalListView;
import com.fenvetix.cashier.ui.core.FenvetixPayment;

/**
 * Final result screen. It shows the outcome and, when the user taps "完成", reports it once to
 * FenvetixPayment and then leaves the SDK.
 */
public class ConfirmResultActivity extends BaseActivity {
  private PaymentForCallTransInfo transInfo;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayout("fenvetix_activity_confirm_result_activity"));
    initUI();
  }

  @Override
  protected void initUI() {
    // The "trans_info" extra is required; resultCode, result rows and titles all come from it.
    transInfo= (PaymentForCallTransInfo) getIntent().getSerializableExtra("trans_info");
    final VerticalListView resultList=(VerticalListView) findViewById(getId("vertical_result_list"));
    TextView title=(TextView) findViewById(getId("result_title"));
    ImageView resultImage=(ImageView) findViewById(getId("result_icon"));
    ImageView signatureImage=(ImageView) findViewById(getId("signature"));
    BtnWithTopLine buttonLeft=(BtnWithTopLine) findViewById(getId("button_left"));
    buttonLeft.setOnClickListener(resultButtonsClick);
    buttonLeft.setBtnText("完成");
    resultList.addList(ConfirmResultActivity.this,transInfo.getResultInfo(),false,getColor("fenvetix_white"));
    // resultCode -1 shows "交易失败" with the fail icon and 1 shows the repay name plus "成功". Any
    // other value, for example 0 after a timeout, shows "交易异常" with the query icon.
    switch (transInfo.resultCode){
      case -1:
        title.setText("交易失败");
        resultImage.setImageDrawable(getResources().getDrawable(getDrawable("fenvetix_icon_fail")));
        break;
      case 1:
        title.setText(transInfo.getRepayName()+"成功");
        resultImage.setImageDrawable(getResources().getDrawable(getDrawable("fenvetix_icon_success")));
        break;
      default:
        title.setText("交易异常");
        resultImage.setImageDrawable(getResources().getDrawable(getDrawable("fenvetix_icon_query")));
    }
    // initNavigation must run before navigationBar is used on the following lines.
    initNavigation();
    setTitle(transInfo.getTransTitle());
    navigationBar.setBackVisibility(View.INVISIBLE);
  }


  private View.OnClickListener resultButtonsClick=new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // -1 reports failure with the callback param and errMsg, 0 reports a timeout and 1 reports
      // success. Any other code reports nothing, but the SDK still exits.
      switch (transInfo.resultCode){
        case -1:
          FenvetixPayment.getInstance().onPaymentFailed(transInfo.getCallBackParam(),transInfo.errMsg);
          break;
        case 0:
          FenvetixPayment.getInstance().onPaymentTimeout();
          break;
        case 1:
          FenvetixPayment.getInstance().onPaymentSuccess(transInfo.getCallBackParam());
          break;
      }
        // Runs after the report for every resultCode.
        fenvetixPayment.exitSDK();
    }
  };

  @Override
  public void onBackPressed() {
    // 结果页屏蔽返回键
  }
}
