/*
 * CommonDialog preset with a fixed title, a custom content layout and two buttons bound to approve
 * and delay listeners; touching outside does not cancel it.
 */
package com.syrotro.gris.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.syrotro.gris.R;

public class UrgeMatterDialog extends CommonDialog{

    private TextView urgeTotalText;
    private TextView receiptNumberText;
    private TextView createPersonText;
    private TextView receiptNameText;

    private DialogInterface.OnClickListener approveListener;
    private DialogInterface.OnClickListener delayListener;

    /**
     * setCustomLayout runs before initViews so the views it attaches can be found by findViewById.
     * Both classes' initViews are private, so both run: the base one inside super(), this one
     * afterwards.
     */
    public UrgeMatterDialog(Context context) {
        super(context);
        setCustomLayout(R.layout.include_dialog_urgematter);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews(){
        setTitle("移动审批");
        urgeTotalText = (TextView) findViewById(R.id.urge_matter_total_number);
        receiptNumberText = (TextView) findViewById(R.id.receipt_number);
        createPersonText = (TextView) findViewById(R.id.create_receipt_person);
        receiptNameText = (TextView) findViewById(R.id.receipt_name);
    }

    /**
     * A null listener hides its button.
     */
    public void setListeners(DialogInterface.OnClickListener approveListener, DialogInterface.OnClickListener delayListener){
        this.approveListener = approveListener;
        this.delayListener = delayListener;
        setFirstButton("立即进入",this.approveListener);
        setSecondButton("稍候进入",this.delayListener);
    }
}
