/*
 * Shows urged-bill reminders in a dialog that can wake the screen and appear over the lock screen.
 * onCreate builds the dialog view once through createDialogView, which also fills the view fields
 * and wires the buttons and list. onStart runs on every start and reads the "urgeBillList" extra.
 * On the first start it binds a new adapter and shows the dialog; while the dialog is already up
 * it only swaps the adapter's list. Each of the three actions cancels the dialog after any
 * navigation it starts, so the cancel listener does the shared cleanup.
 */
package com.syrotro.gris.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrotro.android.tools.helpers.ActivityStack;
import com.syrotro.android.tools.security.login.LoginHandle;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.R;
import com.syrotro.gris.adapter.BillListAdapter;
import com.syrotro.gris.module.Bill;
import com.syrotro.gris.module.BillDetailIntent;
import com.syrotro.gris.module.BillList;
import com.syrotro.gris.module.BillSequenceList;
import com.syrotro.gris.uiextend.activity.MainFunctionActivity;
import com.syrotro.gris.util.BillCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Reminder screen that shows only a dialog listing urged bills. Its buttons and list cancel the
 * dialog, and cancelling marks the reminders read and finishes the activity. onDestroy only
 * dismisses a dialog still showing, which marks nothing read.
 */
public class UrgeBillRemindActivity extends BaseActivity {

    /**
     * Set by createDialogView from inside onCreate; onStart uses them without null checks, so
     * onCreate must have run first.
     */
    private TextView countView;
    private ListView billListView;
    private Button ignoreButton,checkAllButton;
    /**
     * Built once in onCreate. Its showing state tells onStart whether the adapter already exists.
     */
    private AlertDialog dialog;
    /**
     * Created only on the first onStart; later starts call setBillList on this same instance.
     */
    private BillListAdapter adapter;
    /**
     * Replaced on each onStart. The item click handler reads it, so clicked positions index the
     * most recently delivered list.
     */
    private BillList billList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The keyguard, show-when-locked and turn-screen-on flags let the reminder be seen on a
        // locked, dark device.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(createDialogView());
        dialog = builder.create();
        // This is the only path that marks reminders read and finishes, because dismiss() does not
        // fire cancel listeners.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                markRemindRead();
                ActivityStack.getInstance().finishCurrentActivity();
            }
        });
    }

    @Override
    protected void onStart() {
        // Precondition: the launching intent carries a serializable BillList under "urgeBillList";
        // a missing extra makes the next line throw a NullPointerException.
        billList = (BillList) getIntent().getSerializableExtra("urgeBillList");
        // For a list of 3 bills this builds "你有3条新的催办单据".
        String count  = "你有" + billList.getBillList().size()+"条新的催办单据";
        // The dialog is shown only once. A later start while it is still visible refreshes the
        // text and list in place rather than creating a second adapter.
        if(!dialog.isShowing()){
            countView.setText(count);
            adapter = new BillListAdapter(billList,this);
            billListView.setAdapter(adapter);
            dialog.show();
        }else{
            countView.setText(count);
            adapter.setBillList(billList);
       }

        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing detaches its window before the activity goes
        // away, without triggering the cancel listener.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        super.onDestroy();
    }

    private View createDialogView(){
        LinearLayout dialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.urge_bill_remind_dialog,null);
        countView = (TextView) dialogView.findViewById(R.id.uger_bill_count);
        billListView = (ListView)dialogView.findViewById(R.id.uger_bill_list);
        ignoreButton = (Button) dialogView.findViewById(R.id.uger_bill_ignore_btn);
        checkAllButton = (Button)dialogView.findViewById(R.id.uger_bill_check_all_btn);
        // Ignore only cancels, which marks the reminders read and finishes without opening any
        // other screen.
        ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog != null ){
                    dialog.cancel();
                }
            }
        });
        checkAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the shared flag and extra value 3 before starting the main screen.
                // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                BillCache.mainGotoTodo = true;
                Intent intent = new Intent(UrgeBillRemindActivity.this, MainFunctionActivity.class);
                intent.putExtra("mainGotoWhere", 3);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                UrgeBillRemindActivity.this.startActivity(intent);
                if(dialog != null ){
                    dialog.cancel();
                }
            }
        });
        billListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               //进入单据详情
               if(BillCache.sequenceList == null){
                    // The shared sequence list is created on first use and reset afterwards, so
                    // the detail screen steps through this reminder list starting at the clicked
                    // position.
                    BillCache.sequenceList = new BillSequenceList(position,billList.getBillList());
               }else {
                    BillCache.sequenceList.reset(position,billList.getBillList());
               }
               // Read through the adapter, which holds the same list that was passed to the
               // sequence list above.
               Bill billItem = (Bill)adapter.getItem(position);
               // Copies the routing fields of the clicked bill into the object the detail screen
               // receives under "billDetailActivityIntent".
               BillDetailIntent billDetailIntent = new BillDetailIntent();
               billDetailIntent.setActivityId(billItem.getActivityId());
               billDetailIntent.setActType(billItem.getActType());
               billDetailIntent.setSystemCode(billItem.getSystemCode());
               billDetailIntent.setBillTypeId(billItem.getTypeId());
               billDetailIntent.setClaimNo(billItem.getBillId());
               billDetailIntent.setProcessInstId(billItem.getProcessInstId());
               billDetailIntent.setWorkItemId(billItem.getWorkItemId());
               billDetailIntent.setCurrentActivDefId(billItem.getActivityDefId());
               billDetailIntent.setNextChecker(billItem.getUserCode());
               billDetailIntent.setFlowId(billItem.getFlowId());
               billDetailIntent.setProcessDefId(billItem.getProcessDefId());
               billDetailIntent.setActivityInstId(billItem.getActivityInstId());
               billDetailIntent.setPostId(billItem.getPostId());
                Intent intent = new Intent(UrgeBillRemindActivity.this, BillDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("billDetailBackToWhere", 3);
                intent.putExtra("billDetailActivityIntent", billDetailIntent);
                UrgeBillRemindActivity.this.startActivity(intent);
                // Cancelling after startActivity lets the detail screen open while this activity
                // marks the reminders read and finishes.
                if(dialog != null ){
                    dialog.cancel();
                }
            }
        });
        return dialogView;
    }

    /**
     * Sends the current user's code to AppContext.updateUrgeBill. LoginHandle.getUser() must
     * return a user, otherwise getUserCode throws.
     */
    private void markRemindRead(){
        final AppContext app = getAppContext();
        //获得用户信息
        Map<String, Object> userMap = new HashMap<String, Object>();
        userMap.put("userCode", LoginHandle.getUser().getUserCode());

        app.updateUrgeBill(this, userMap);
    }
}
