/*
 * Runs a Runnable about 16 ms later via message 1000 on one static Handler, bound to the looper of
 * the thread that first loads the class.
 */
package com.syrotro.gris.widget.switchbtn;

import android.os.Handler;
import android.os.Message;

public class FrameScheduler {
	private static final Handler handler = new DispatchHandler();

	private static class DispatchHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				if (null != msg.obj) {
					Runnable r = (Runnable) msg.obj;
					r.run();
				}
				break;
			}
		}
	};
	public static void postFrame(Runnable r) {
		Message msg = new Message();
		msg.what = 1000;
		msg.obj = r;
		handler.sendMessageDelayed(msg, 16);
	}
}
