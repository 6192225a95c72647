/*
 * Builds and shows user messages: centred toasts, message dialogs with one or two buttons, a
 * custom-view dialog, an error dialog with a collapsible stack trace, and a spinner progress
 * dialog. Button and cancel events go back to the caller through ButtonListener and
 * CancelListener. All of these touch views, so except for showToast they must run on the main
 * thread.
 */
package com.syrotro.android.tools.helpers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrotro.android.tools.R;
import com.syrotro.android.tools.module.ErrorInfo;

import org.apache.log4j.Logger;

public class DialogUtils {
    private static Logger logger = Logger.getLogger(DialogUtils.class);
    /**
     * Callbacks for the two dialog buttons, each called after the dialog has been dismissed. The
     * one-button showDialog only ever calls the positive method.
     */
    public interface ButtonListener {
        void onNegativeButtonClick(DialogInterface dialog,
                                   int which);
        void onPositiveButtonClick(DialogInterface dialog,
                                   int which);
    }
    /**
     * Called when a dialog from createProgressDialog is cancelled.
     */
    public interface CancelListener {
        void onCancel2(DialogInterface dialogInterface);
    }

    /**
     * Observable.just emits the text, and both subscription and observation run on the main
     * thread, so this can be called from any thread. RxJava rejects a null text with
     * NullPointerException.
     */
    public static void showToast(final Context context, final String text){
       // 切换到主线程显示Toast
       io.reactivex.Observable.just(text)
               .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
               .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer() {
           @Override
           public void accept(Object o) throws Exception {
               show((String) o);
           }

           // The message parameter and the captured text hold the same value. The toast is centred
           // on screen.
           public void show(String message) throws Exception {
               Toast t = Toast.makeText(context, text, Toast.LENGTH_SHORT);
               t.setGravity(Gravity.CENTER, 0, 0);
               t.show();
           }
       });
    }

    public static void showDialog(final Context context, String title, CharSequence content,String posiBtnText, final ButtonListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null or zero-length title leaves the dialog without a title.
        if(title != null && !"".equals(title))
            builder.setTitle(title);
        builder.setMessage(content);
        // The dialog is not cancelable, so the back key and outside touches do nothing and only
        // the button closes it.
        builder.setCancelable(false);
        // A null or zero-length label falls back to a fixed default label.
        builder.setPositiveButton((posiBtnText==null || "".equals(posiBtnText)) ? "关闭" : posiBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the listener runs.
                dialog.dismiss();
                if (listener != null)
                    listener.onPositiveButtonClick(dialog, which);
            }
        });

        builder.show();
    }
    /**
     * Passes null as the label, so the default label is used.
     */
    public static void showDialog(final Context context, String title, CharSequence content, final ButtonListener listener){
        showDialog(context, title, content,null, listener);
    }
    /**
     * Same setup as showDialog but with two buttons; each one dismisses the dialog, then calls the
     * matching listener method when a listener is given.
     */
    public static void showConfirmDialog(final Context context,String title, CharSequence content,String acceptBtnText,String cancelBtnText, final ButtonListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if(title != null && !"".equals(title))
            builder.setTitle(title);
        builder.setMessage(content);
        builder.setCancelable(false);
        builder.setPositiveButton(acceptBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(listener != null)
                    listener.onPositiveButtonClick(dialog, which);
            }
        });
        builder.setNegativeButton(cancelBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(listener != null)
                    listener.onNegativeButtonClick(dialog, which);
            }
        });

        builder.show();
    }

    /**
     * Like showConfirmDialog, but shows a caller-supplied view in place of a text message.
     */
    public static void showViewDialog(final Context context,String title, View view,String acceptBtnText,String cancelBtnText, final ButtonListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if(title != null && !"".equals(title))
            builder.setTitle(title);
        builder.setView(view);
        builder.setCancelable(false);
        builder.setPositiveButton(acceptBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(listener != null)
                    listener.onPositiveButtonClick(dialog, which);
            }
        });
        builder.setNegativeButton(cancelBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(listener != null)
                    listener.onNegativeButtonClick(dialog, which);
            }
        });
        builder.show();
    }
    public static void showErrorInfo(Context context, ErrorInfo error){
        showErrorInfoWithCallback(context, error, null);
    }
    public static void showErrorInfoWithCallback(Context context, ErrorInfo error, final Runnable runable){
        // error must not be null. The stack trace is logged before any view is built.
        logger.error(error.getStackTrace());

        LinearLayout ll = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.error_info_dialog, null);
        TextView tv = (TextView) ll.findViewById(R.id.error_info_messgae);
        tv.setText(error.getMessage());

        // The stack trace's starting visibility comes from the layout. The image button switches
        // it between GONE and VISIBLE and leaves any other state alone.
        final ScrollView sv = (ScrollView) ll.findViewById(R.id.error_info_stacktrace_sv);

        tv = (TextView) ll.findViewById(R.id.error_info_stacktrace);
        tv.setText(error.getStackTrace());

        ImageButton ib = (ImageButton) ll.findViewById(R.id.error_info_open_stacktrace_btn);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sv.getVisibility() == View.GONE)
                    sv.setVisibility(View.VISIBLE);
                else if(sv.getVisibility() == View.VISIBLE)
                    sv.setVisibility(View.GONE);
            }
        });
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // Outside touches are ignored, but cancelable keeps its default, so the back key can still
        // close the dialog; in that case the runnable is not run.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle("提示:");
        alertDialog.setView(ll);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The close button cancels and dismisses the dialog, then runs the runnable when
                // one is given.
                dialogInterface.cancel();
                dialogInterface.dismiss();
                if (runable != null) {
                    runable.run();
                }
            }
        });

        alertDialog.show();
    }

    /**
     * The dialog is returned unshown, so the caller must call show. The back key or a programmatic
     * cancel triggers the listener, while outside touches are ignored.
     */
    public static ProgressDialog createProgressDialog(Context context, String tip, final CancelListener listener) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(tip);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if(listener != null) {
                    listener.onCancel2(dialogInterface);
                }
            }
        });
        return progressDialog;
    }
}
