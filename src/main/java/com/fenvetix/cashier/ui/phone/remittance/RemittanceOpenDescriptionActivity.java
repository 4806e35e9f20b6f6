package com.fenvetix.cashier.ui.phone.remittance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvetix.cashier.ui.BaseActivity;
import com.fenvetix.cashier.ui.component.BtnWithTopLine;

/**
 * What the large-amount remittance service is; "立即开通" applies for it.
 */
public class RemittanceOpenDescriptionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("fenvetix_activity_remittance_open_description"));
        initUI();
    }

    @Override
    protected void initUI() {
        initNavigation();
        setTitle("大额转账");
        BtnWithTopLine open = (BtnWithTopLine) findViewById(getId("btn_open"));
        open.setBtnText("立即开通");
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RemittanceOpenDescriptionActivity.this, RemittanceOpenActivity.class));
                // Finishing here means going back from the application screen skips this
                // description.
                finish();
            }
        });
    }
}
