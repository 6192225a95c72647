/*
 * Shows an image full-screen on a mask dialog and lets a tap on the mask close it only after two
 * seconds.
 */
package com.syrotro.gris.download;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syrotro.gris.R;

import java.util.Timer;
import java.util.TimerTask;

public class UserGuideDialog {
	
	public static void show(Context context, int layoutId){
		
		LayoutInflater inflater = LayoutInflater.from(context);
        final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.user_guide_mask, null);
		ImageView imageView = (ImageView) layout.findViewById(R.id.mask_user_guide_image);
		// Despite the parameter's name, the id is used as an image resource.
		imageView.setImageResource(layoutId);

        final Dialog dialog = new Dialog(context, R.style.Dialog_Fullscreen);
        dialog.setContentView(layout);
        dialog.show();

	    // 2 秒后才允许点击遮罩关闭引导
        final Timer timer = new Timer(); 
        // The task runs once on the Timer's own thread and cancels the timer to end it; until then
        // the layout has no click listener, so taps do nothing.
        timer.schedule(new TimerTask() {
           public void run() { 
        	   timer.cancel();
        	   layout.setOnClickListener(new View.OnClickListener() {
        		   public void onClick(View v) {
        			   dialog.cancel();
        			   dialog.dismiss();
        		   }
        		});
           } 
        }, 2000);
	}

}
