/*
 * Full-screen dialog with an optional title row, a content area for a message or a custom layout,
 * and up to three buttons. The constructor caches every view and routes all buttons to onClick,
 * which forwards each tap to the listener stored for that button. Setters show a section when
 * given a value and hide it on null, so the dialog is configured before show().
 */
package com.syrotro.gris.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.syrotro.android.tools.widget.HandyTextView;
import com.syrotro.gris.R;

public class CommonDialog extends Dialog implements View.OnClickListener{

    protected Context context;

    private LinearLayout rootLayout;
    private LinearLayout topLayout;
    private LinearLayout titleLayout;
    private HandyTextView titleText;
    private View titleLine;
    private LinearLayout contentLayout;
    private HandyTextView messageText;
    private LinearLayout bottomLayout;

    private Button firstButton;
    private Button secondButton;
    private Button thirdButton;

    /**
     * A button whose listener is still null does nothing when tapped.
     */
    private OnClickListener firstListener;
    private OnClickListener secondListener;
    private OnClickListener thirdListener;

    /**
     * setContentView must come before initViews so that findViewById finds the views, and
     * initViews must come before bindListeners or the button fields are still null. By default
     * both the back button and a touch outside cancel the dialog.
     */
    public CommonDialog(Context context) {
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        this.context = context;

        setContentView(R.layout.common_dialog_generic);
        initViews();
        bindListeners();
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.dialog_generic_layout_root);
        topLayout = (LinearLayout) findViewById(R.id.dialog_generic_layout_top);
        titleLayout = (LinearLayout) findViewById(R.id.dialog_generic_layout_title);
        titleText = (HandyTextView) findViewById(R.id.dialog_generic_htv_title);
        titleLine = findViewById(R.id.dialog_generic_view_titleline);
        contentLayout = (LinearLayout) findViewById(R.id.dialog_generic_layout_content);
        messageText = (HandyTextView) findViewById(R.id.dialog_generic_htv_message);
        bottomLayout = (LinearLayout) findViewById(R.id.dialog_generic_layout_bottom);
        firstButton = (Button) findViewById(R.id.dialog_generic_btn_button1);
        secondButton = (Button) findViewById(R.id.dialog_generic_btn_button2);
        thirdButton = (Button) findViewById(R.id.dialog_generic_btn_button3);
        rootLayout.setVisibility(View.VISIBLE);
        setTitleLineVisibility(View.VISIBLE);
    }

    private void bindListeners() {
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
    }

    /**
     * The view is inflated with no parent, so the layout_* attributes on the layout's root are
     * ignored. Existing children are removed first, so a second call replaces the first view.
     * Because the view lives in contentLayout, a later setMessage(null) hides it too.
     */
    public void setCustomLayout(int layoutResId){
        View view = LayoutInflater.from(context).inflate(layoutResId,null);
        if (contentLayout.getChildCount()>0){
            contentLayout.removeAllViews();
        }
        contentLayout.addView(view);
    }

    /**
     * Null hides the whole title row; any non-null text, even empty text, shows it.
     */
    @Override
    public void setTitle(CharSequence title){
        if (title!=null){
            titleLayout.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }else{
            titleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the whole content area, so it also shows or hides any custom layout set earlier.
     */
    public void setMessage(CharSequence message){
        if (message != null){
            contentLayout.setVisibility(View.VISIBLE);
            messageText.setText(message);
        }else{
            contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The button is shown only when both text and listener are non-null. Otherwise only the button
     * is hidden, and bottomLayout and any earlier listener are left as they were.
     */
    public void setFirstButton(CharSequence text,DialogInterface.OnClickListener listener){
        if (text != null && listener != null){
            bottomLayout.setVisibility(View.VISIBLE);
            firstButton.setVisibility(View.VISIBLE);
            firstButton.setText(text);
            this.firstListener = listener;
        }else{
            firstButton.setVisibility(View.GONE);
        }
    }

    /**
     * Same rules as setFirstButton, applied to the second button.
     */
    public void setSecondButton(CharSequence text,DialogInterface.OnClickListener listener){
        if (text != null && listener != null){
            bottomLayout.setVisibility(View.VISIBLE);
            secondButton.setVisibility(View.VISIBLE);
            secondButton.setText(text);
            this.secondListener = listener;
        }else{
            secondButton.setVisibility(View.GONE);
        }
    }

    public void setTitleLineVisibility(int visibility){
        titleLine.setVisibility(visibility);
    }

    /**
     * Does not dismiss the dialog; a listener that should close it must call dismiss itself. The
     * which values 0 to 2 are not the framework's negative BUTTON_POSITIVE, BUTTON_NEGATIVE and
     * BUTTON_NEUTRAL constants.
     */
    @Override
    public void onClick(View v) {
        // 按钮序号依次为0、1、2
        switch (v.getId()){
            case R.id.dialog_generic_btn_button1:
                if (firstListener != null){
                    firstListener.onClick(this,0);
                }
                break;
            case R.id.dialog_generic_btn_button2:
                if (secondListener != null){
                    secondListener.onClick(this,1);
                }
                break;
            case R.id.dialog_generic_btn_button3:
                if (thirdListener != null){
                    thirdListener.onClick(this,2);
                }
                break;
            default:
                break;
        }
    }
}
