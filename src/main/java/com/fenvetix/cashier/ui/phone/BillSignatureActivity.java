package com.fenvetix.cashier.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvetix.cashier.model.PaymentForCallTransInfo;
import com.fenvetix.cashier.net.PayInfo;
import com.fenvetix.cashier.network.api.BusinessApi2;
import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.component.BtnWithTopLine;
import com.fenvetix.cashier.util.CommonUtils2;

/**
 * The card holder signs the sales slip on the screen; the signature goes to the server with the
 * transaction (merchant, sid, batch and reference number), then the result screen shows.
 */
public class BillSignatureActivity extends BaseActivity {
    private PaymentForCallTransInfo transInfo;
    private SignatureView signatureView;

    /** Draws the finger's strokes in black on white. */
    static class SignatureView extends View {
        /**
         * All strokes live in this one path; clear empties it.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean signed;

        SignatureView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6f);
            setBackgroundColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // DOWN starts a new stroke without drawing. Only a MOVE marks the view signed, so a
            // bare tap does not count as a signature.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                path.lineTo(event.getX(), event.getY());
                signed = true;
            }
            invalidate();
            // Returning true keeps the gesture coming to this view after the press.
            return true;
        }

        boolean isSigned() {
            return signed;
        }

        void clear() {
            path.reset();
            signed = false;
            invalidate();
        }

        Bitmap toBitmap() {
            // createBitmap throws for a width or height of 0, as before layout, so each side is at
            // least 1 px.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The view's white background is not part of the path, so it is painted here;
            // otherwise the image would be transparent behind the strokes.
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            return bitmap;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("fenvetix_activity_bill_signature"));
        initUI();
    }

    @Override
    protected void initUI() {
        initNavigation();
        // Together with onBackPressed, this keeps the card holder on this screen until the slip is
        // signed.
        hideNavigationBack();
        // trans_info must be in the intent; the lines below read it at once.
        transInfo = (PaymentForCallTransInfo) getIntent().getSerializableExtra("trans_info");
        setTitle("签名");
        ((TextView) findViewById(getId("sign_amount"))).setText(
                transInfo.getRepayName() + " " + CommonUtils2.formatAmount(transInfo.getAmount()) + "元");
        signatureView = new SignatureView(this);
        ((FrameLayout) findViewById(getId("sign_area"))).addView(signatureView);
        BtnWithTopLine clear = (BtnWithTopLine) findViewById(getId("sign_clear"));
        clear.setBtnText("重签");
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureView.clear();
            }
        });
        BtnWithTopLine confirm = (BtnWithTopLine) findViewById(getId("sign_confirm"));
        confirm.setBtnText("确认签名");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!signatureView.isSigned()) {
                    showToast("请持卡人签名");
                    return;
                }
                // The image is taken on the UI thread before the upload starts, so later strokes
                // do not change what is sent.
                upload(signatureView.toBitmap());
            }
        });
    }

    /** The slip stays with the server even when the upload fails: the payment itself is done. */
    private void upload(final Bitmap signature) {
        runOnBackThread("signature", new Runnable() {
            @Override
            public void run() {
                showProgressDialog("正在上传签名");
                try {
                    PayInfo info = BusinessApi2.getInstance().submitImage(transInfo.getMerNo(), transInfo.getSid(),
                            transInfo.getBatchno(), transInfo.getSysref(), signature);
                    // A refusal from the server is only shown as a message; the flow still goes on
                    // to the result screen.
                    if (!info.isEnabled()) {
                        showToast(info.getName());
                    }
                } catch (Exception e) {
                    CommonUtils2.logException(e);
                    showToast("签名上传失败");
                } finally {
                    // This runs after success, a refusal or an exception alike, so the result
                    // screen always opens.
                    hideProgressDialog();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // The same intent, trans_info included, goes on to
                            // ConfirmResultActivity.
                            Intent intent = getIntent();
                            intent.setClass(BillSignatureActivity.this, ConfirmResultActivity.class);
                            startActivity(intent);
                            // Finishing keeps the user from coming back to the signing screen.
                            finish();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The card holder has to sign: back does not leave the slip.
    }
}
