/*
 * Shows a licence message as a dialog-style activity, taking the message, OK and cancel texts from
 * the starting intent. For type "1", OK calls the manager's callback so that the user moves on to
 * AsLicenseBiz2. For any other type, OK only clears the manager's alertViewIsShow flag. Cancel
 * appears only when a cancel text is given; it clears the flag and closes the dialog, and a touch
 * outside does not dismiss it.
 */
package com.garmetra.aslicensesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public class AsLicenseActDialog extends Activity {

    private TextView tvMessage;
    private TextView tvOk;
    private TextView tvCancel;

    /**
     * These must match the extra keys AsLicense puts into the intent.
     */
    private final String ASLICENSE_DIALOG_TYPE = "AsLicense_dialig_type";
    private final String ASLICENSE_DIALOG_MESSAGE = "AsLicense_dialig_message";
    private final String ASLICENSE_DIALOG_OK = "AsLicense_dialig_ok";
    private final String ASLICENSE_DIALOG_CANCEL = "AsLicense_dialig_cancel";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_as_license_act_dialog);

        //初始化显示控件
        this.setFinishOnTouchOutside(false);

        Intent intent = getIntent();     // 获取已有的intent对象
        final String type = intent.getStringExtra(ASLICENSE_DIALOG_TYPE);
        String message = intent.getStringExtra(ASLICENSE_DIALOG_MESSAGE);
        String ok = intent.getStringExtra(ASLICENSE_DIALOG_OK);
        String cancel = intent.getStringExtra(ASLICENSE_DIALOG_CANCEL);


        //ShowMessage
        tvMessage = (TextView)findViewById(R.id.tv_message);
        tvMessage.setText(message);

        //ShowOKStr
        tvOk = (TextView)findViewById(R.id.tv_OK);
        tvOk.setText(ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only schedules closing, so the callback below still runs in this click;
                // for type "1", alertViewIsShow stays set until receiveData or a type "2" dialog
                // clears it.
                finish();

                if ("1".equals(type)) {
                    if (AsLicenseManager.getInstance().callback != null) {
                        AsLicenseManager.getInstance().callback.gotoAslicensebiz2();
                    }
                }
                else{
                    AsLicenseManager.getInstance().alertViewIsShow = false;
                }
            }
        });

        tvCancel = (TextView)findViewById(R.id.tv_cancel);
        if(cancel == null||cancel.length() == 0)
        {
            //不显示取消
            tvCancel.setVisibility(View.GONE);
        }
        else
        {
            tvCancel.setText(cancel);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AsLicenseManager.getInstance().alertViewIsShow = false;
                    finish();
                }
            });
        }


    }

    /**
     * Overrides key-down handling without calling the superclass, so key presses do not reach the
     * default Activity handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return false;
    }




}
