/*
 * Builds the approval trail of a bill, one row per step, with the person, unit, opinion and time,
 * plus an optional handwritten signature image and voice note. Signatures and voices are
 * downloaded the first time they are needed and kept in two maps keyed by activity id, so rows
 * scrolled back into view reuse them. Rows in progress (post state "0") use their own layout and
 * can be urged or sent back; both requests go through AppContext and report back to the shared
 * handler. Other classes call isCurrentItemCanOpen to ask whether a swipe menu may open for a row,
 * and pauseAllVoices to stop playback.
 */
package com.syrotro.gris.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrotro.android.tools.exception.ExceptionUtils;
import com.syrotro.android.tools.helpers.BitmapUtils;
import com.syrotro.android.tools.helpers.ContextHolder;
import com.syrotro.android.tools.helpers.DialogUtils;
import com.syrotro.android.tools.security.login.LoginHandle;
import com.syrotro.gris.AppContext;
import com.syrotro.gris.R;
import com.syrotro.gris.module.BillLocus;
import com.syrotro.gris.module.HandwritingSign;
import com.syrotro.gris.module.StatusMessage;
import com.syrotro.gris.module.VoiceSign;
import com.syrotro.gris.uiextend.view.pulltorefreshlistview.RefreshExpandableList;
import com.syrotro.gris.uiextend.view.swipelistview.SwipeMenuCallback;
import com.syrotro.gris.util.BillCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The anonymous Handler subclasses are inner classes that keep the adapter alive until their
 * queued messages are handled, which is the warning this suppresses.
 */
@SuppressLint("HandlerLeak")
public class BillLocusAdapter extends BaseAdapter implements com.syrotro.gris.uiextend.view.pulltorefreshlistview.RefreshExpandableList.PinnedHeaderAdapter, SwipeMenuCallback{
	
	public static final String TAG = BillLocusAdapter.class.getName();
	private Context context;
	private LayoutInflater inflater;
	
	private List<BillLocus> locusList = new ArrayList<BillLocus>();
	
	private AppContext appContext;
	
	/**
	 * Only the four-argument constructor sets this; with the two-argument one it stays false and
	 * the urge button gets no listener.
	 */
	private boolean allowOperation;//是否允许催办
	
	/**
	 * Keyed by activity id; an entry is added before its download starts and removed again if that
	 * download yields no bitmap.
	 */
	private Map<String, HandwritingSign> handwritingSigns = new HashMap<String, HandwritingSign>();
	
	/**
	 * Keyed by activity id like handwritingSigns; pauseAllVoices walks this map to stop every
	 * voice that has been loaded.
	 */
	private Map<String, VoiceSign> voiceSigns = new HashMap<String, VoiceSign>();
	
	/**
	 * Receives the result of urge (what 0) and send-back (what 1) requests; msg.obj must be a
	 * StatusMessage in both cases.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			StatusMessage status = (StatusMessage)msg.obj;
			switch (msg.what) {
			case 0://催办
				DialogUtils.showToast(context, status.getMessage());
				break;
			case 1://退回
				DialogUtils.showToast(context, status.getMessage());
				// After a send-back, this flag asks the main bill list to reload, since the bill's
				// state has changed.
				BillCache.isRefreshMain = true;
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Keeps the caller's list object itself, so later changes to that list show up after
	 * notifyDataSetChanged; appContext stays null here.
	 */
	public BillLocusAdapter(List<BillLocus> list, Context context){
		this.locusList = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Needed for the urge and send-back buttons, which call appContext.urgeOrRebackBill.
	 */
	public BillLocusAdapter(List<BillLocus> list, Context context, AppContext appContext, boolean allowOperation){
		this(list, context);
		this.appContext = appContext;
		this.allowOperation = allowOperation;
	}

	@Override
	public int getCount() {
		return locusList.size();
	}

	@Override
	public Object getItem(int position) {
		return locusList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ApprovalViewHolder holder = null;
		int viewTypeIndex = getViewTypeIndex(position);
		final BillLocus billLocus = (BillLocus)getItem(position);
		// The holder is stored under a key that depends on the row's state (R.id.progress_view+0
		// or +1). A recycled view inflated for the other state has no tag under this key, so it is
		// inflated again with the right layout.
		if(convertView != null && null != (holder = (ApprovalViewHolder)convertView.getTag(R.id.progress_view+viewTypeIndex))){
			// 复用已有的holder
		}else{
			// In-progress rows ("0") use approval_view_item; every other state uses
			// approval_view_item_finish.
			if(billLocus.getPostState().equals("0")){
				convertView = inflater.inflate(R.layout.approval_view_item, parent, false);
			}else{
				convertView = inflater.inflate(R.layout.approval_view_item_finish, parent, false);
			}
			holder = new ApprovalViewHolder();
			holder.progressConditionView = (TextView)convertView.findViewById(R.id.approval_progress_condition);
			holder.personIdView = (TextView)convertView.findViewById(R.id.approval_person_id);
			holder.personView = (TextView)convertView.findViewById(R.id.approval_person);
			holder.approvingView = (TextView)convertView.findViewById(R.id.approvaling);
			holder.timerButton = (Button)convertView.findViewById(R.id.timer);
			holder.timer1TextView = (TextView)convertView.findViewById(R.id.timer1_text);
			holder.timer2TextView = (TextView)convertView.findViewById(R.id.timer2_text);
			holder.stayTimeTextView = (TextView)convertView.findViewById(R.id.stay_time_text);
			holder.approvalUnitView = (TextView)convertView.findViewById(R.id.approval_unit);
			holder.approvalResultView = (TextView)convertView.findViewById(R.id.approval_view_result);
			holder.progressView = (View)convertView.findViewById(R.id.approval_progress);
			holder.topLineView = (View)convertView.findViewById(R.id.top_line);
			holder.signatureLayout = (LinearLayout)convertView.findViewById(R.id.approval_signature_layout);
			holder.signatureImageView = (ImageView)convertView.findViewById(R.id.approval_signature_iv);
			holder.voiceLayout = (LinearLayout)convertView.findViewById(R.id.approval_voice_layout);
			holder.voiceButton = (Button)convertView.findViewById(R.id.approval_onen_voice_btn);
			holder.voiceLengthView = (TextView)convertView.findViewById(R.id.approval_voice_length);
			holder.urgeButton = (Button)convertView.findViewById(R.id.urge_matter);
			holder.rebackButton = (Button)convertView.findViewById(R.id.reback_matter);
			convertView.setTag(R.id.progress_view+viewTypeIndex, holder);
		}
		// The first row hides its top connector line, so the trail starts at the first step and no
		// line reaches above it.
		if(position==0){
			holder.topLineView.setVisibility(View.INVISIBLE);
		}else{
			holder.topLineView.setVisibility(View.VISIBLE);
		}
		// Visibility is set on every bind, not only on inflate, because recycled rows keep
		// whatever visibility they had before.
		if(billLocus.getPostState().equals("0")){
			holder.approvingView.setVisibility(View.VISIBLE);
			holder.progressView.setVisibility(View.VISIBLE);
		}else{
			holder.approvingView.setVisibility(View.GONE);
			holder.progressView.setVisibility(View.GONE);
		}
		if(billLocus!=null){
			holder.personIdView.setText(billLocus.getAttrValue()+":");
			holder.personView.setText(billLocus.getXsmc());
			holder.approvalUnitView.setText(billLocus.getMc());
			holder.approvalResultView.setText(billLocus.getPostyj());
			holder.progressConditionView.setText(billLocus.getPostName());
			
			if("independence".equals("sampleVendor".toLowerCase())){//独立版
				holder.stayTimeTextView.setVisibility(View.GONE);//停留时间文本控件隐藏
				String dateStr = "";
				if(billLocus.getSystemCode() != null){
					dateStr = billLocus.getSystemCode();
				}
				switch (dateStr) { //系统代码为3时，时间是ttime
					case "3" : dateStr = billLocus.getTtime();
						break;
					default : dateStr = billLocus.getEtime();
						break;
				}
				if(!TextUtils.isEmpty(dateStr)){
					String[] dates2 = dateStr.split(" ");
					if(dates2!=null&&dates2.length>1){
						holder.timer1TextView.setText(dates2[0]);
						holder.timer2TextView.setText(dates2[1]);
					}
				}else{
					holder.timer1TextView.setVisibility(View.GONE);
					holder.timer2TextView.setVisibility(View.GONE);
					holder.stayTimeTextView.setVisibility(View.VISIBLE);
				}
			}else{
				// Only the ttime value is shown, on a single time view; the second view is always
				// hidden on this path.
				holder.timer2TextView.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(billLocus.getTtime())){
					holder.timer1TextView.setVisibility(View.VISIBLE);
					holder.timer1TextView.setText(billLocus.getTtime());
				}else{
					holder.timer1TextView.setVisibility(View.GONE);
				}
			}
			
			
			
			
			//停留时间
			holder.stayTimeTextView.setText(billLocus.getDurationText());
			// The tag records which activity the image view shows right now; the download handler
			// in loadSignImage checks it so a recycled view never gets another row's bitmap.
			holder.signatureImageView.setTag(billLocus.getActivityId());
			
			if(billLocus.isHaveImage()){
				holder.signatureLayout.setVisibility(View.VISIBLE);
				
				// A cache miss starts a download. loadSignImage stores the entry before the
				// download finishes, so binds while it is pending start no second one; a failed
				// download drops the entry, so a later bind retries.
				HandwritingSign handwritingSign = handwritingSigns.get(billLocus.getActivityId());
				if(handwritingSign == null){
					this.loadSignImage(billLocus.getActivityId(), holder.signatureImageView);
				}else{
					holder.signatureImageView.setImageBitmap(handwritingSign.getBitmap());
				}
			}else{
				holder.signatureLayout.setVisibility(View.GONE);
			}
			if(billLocus.isHaveVoice() && billLocus.getVoiceLength() > 0){
				holder.voiceLayout.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams params = holder.voiceButton.getLayoutParams();
				// The width grows by 200 per minute of audio from a base of 150, capped at 300.
				// For example, 30 s gives 150 + 0.5·200 = 250, 45 s gives exactly 300, and 60 s
				// gives 350, which is capped to 300.
				int voiceLn = (int) (150 + (billLocus.getVoiceLength() / 60.0) * 200);
				params.width = voiceLn > 300 ? 300 : voiceLn;
				holder.voiceButton.setLayoutParams(params);
				// Two apostrophes follow the seconds count, for example 12''.
				holder.voiceLengthView.setText(billLocus.getVoiceLength() + "''");
				// Copied into a final local so the click listener keeps this row's id even after
				// the view is recycled for another row.
				final String activityId = billLocus.getActivityId();
				holder.voiceButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VoiceSign voiceSign = voiceSigns.get(activityId);
						// Every loaded voice is stopped first, including this row's own, so at
						// most one note plays before the toggle below.
						pauseAllVoices();
						try {
							// The first click downloads and then plays the voice; later clicks
							// replay the cached one, or download again if the last download failed.
							if(voiceSign == null){
								loadVoice(activityId);
							}else{
								voiceSign.getMediaManager().togglePlay();
							}
						} catch (IOException e) {
							Log.e(TAG, ExceptionUtils.getStackTraceString(e));
						}
					}
				});
			}else{
				holder.voiceLayout.setVisibility(View.GONE);
			}
		}
		// Read on each bind and captured by the listeners below, which are set again every time,
		// so a recycled button acts on the row it shows now.
		final String activityId = billLocus.getActivityId();
		final String postState = billLocus.getPostState();
		final String systemCode = billLocus.getSystemCode();
		if(allowOperation){
			holder.urgeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rows that are not in progress ignore the click, so finished steps cannot be
					// urged.
					if(postState.equals("0")){
						Map<String,Object> params = new HashMap<String, Object>();
						params.put("activityId", activityId);
						params.put("systemCode", systemCode);
						// The last argument 0 selects urge, the same code the shared handler's
						// switch uses for the urge result.
						appContext.urgeOrRebackBill(context, handler, params, 0);
					}
				}
			});
		}
		
		holder.rebackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(postState.equals("0")){
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("activityId", activityId);
					// A send-back also carries the logged-in user's name, which the urge request
					// does not send; type 1 matches the handler's send-back case.
					params.put("userName", LoginHandle.getUser().getUserName());
					params.put("systemCode", systemCode);
					appContext.urgeOrRebackBill(context, handler, params, 1);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Returns 0 for post state "0" and 1 otherwise. It is used only to build the holder tag key,
	 * because this adapter does not override getItemViewType.
	 */
	private int getViewTypeIndex(int position){
		BillLocus data = (BillLocus)getItem(position);
		if(data.getPostState().equals("0")){
			return 0;
		}else{
			return 1;
		}
	}
	
	/**
	 * 下载签字图片
	 * @param activityId
	 * @param imageView
	 */
	private void loadSignImage(final String activityId, final ImageView imageView){
		// A new sign is made and stored before any download starts, so repeated binds of the same
		// row find the entry and do not start a second request.
		final HandwritingSign sign = new HandwritingSign(activityId);
		handwritingSigns.put(activityId, sign);
		// When isLoadData() is true the image is fetched over HTTP; otherwise the sign's bitmap is
		// shown at once.
		if(sign.isLoadData()){
			Handler handler = new Handler(){
				public void handleMessage(Message msg) {
					// what 2 marks a successful download, with the raw image bytes in msg.obj.
					if(msg.what == 2){//下载成功
						byte[] bt = (byte[])msg.obj;
						sign.setData(bt);
			        	Bitmap bitmap = sign.getBitmap();
			        	if(activityId.equals(imageView.getTag())){
			        		imageView.setImageBitmap(bitmap);
			        	}
					    // The decoded bitmap is also written to the signature directory under the
					    // sign's file name.
					    BitmapUtils.saveToFile(ContextHolder.getString2(R.string.approval_sign_path) + "/" + sign.getFileName(), bitmap);
					}
					// Any message that leaves no bitmap, whether a failure or bytes that do not
					// decode, drops the entry so a later bind retries. The identity check keeps a
					// newer entry for the same id from being removed.
					if(sign.getBitmap() == null && handwritingSigns.get(activityId) == sign){
						handwritingSigns.remove(activityId);
					}
				};
			};
			AppContext appContext = (AppContext)context.getApplicationContext();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("activityId", activityId);
			params.put("type", "activityWriteImage");
			// The HTTP client must be attached before loadData is called, which then starts the
			// request.
			sign.setHttpClient(appContext.getApprovalSignVoice(context, handler, params));
			sign.loadData();
		}else{
			imageView.setImageBitmap(sign.getBitmap());
		}
	}
	
	private void loadVoice(final String activityId) throws IOException{
		final VoiceSign sign = new VoiceSign(activityId);
		// Stored before the download, like the signature, so the click listener finds it on later
		// clicks.
		this.voiceSigns.put(activityId, sign);
		if(sign.isLoadData()){
			Handler handler = new Handler(){
				public void handleMessage(Message msg) {
					// On success the bytes are handed to the sign and played straight away, which
					// makes the first click play without a second tap.
					if(msg.what == 2){//下载成功
						byte[] bt = (byte[])msg.obj;
						try {
							sign.putData(bt);
							sign.getMediaManager().togglePlay();
						} catch (IOException e) {
							Log.e(TAG, ExceptionUtils.getStackTraceString(e));
						}
			        	
					}else if(voiceSigns.get(activityId) == sign){
						voiceSigns.remove(activityId);
					}
				};
			};
			AppContext appContext = (AppContext)context.getApplicationContext();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("activityId", activityId);
			params.put("type", "activityVoice");
			sign.setHttpClient(appContext.getApprovalSignVoice(context, handler, params));
			sign.loadData();
		}else{
			sign.getMediaManager().togglePlay();
		}
	}
	
	/**
	 * Holds every view of one trail row. It is stored under a per-state tag key, so the two row
	 * layouts never share a holder.
	 */
	class ApprovalViewHolder{
		TextView progressConditionView;//"到达"或"预达"
		TextView personIdView;//路名,如"经办人"
		TextView personView;//人名
		TextView approvingView;//"(正在审批)"
		Button timerButton;//时间
		TextView timer1TextView;
		TextView timer2TextView;
		TextView stayTimeTextView;
		View progressView;
		TextView approvalUnitView;
		TextView approvalResultView;
		View topLineView;
		
		LinearLayout signatureLayout;
		ImageView signatureImageView;
		LinearLayout voiceLayout;
		Button voiceButton;
		TextView voiceLengthView;
		
		Button urgeButton;
		Button rebackButton;
	}


	@Override
	public int getHeaderState(int groupPosition) {
		return 0;
	}
	
	@Override
    public boolean isCurrentItemCanOpen(int currentPosition) {
    	Log.i("gris", "isCurrentItemCanOpen size " + this.getCount());
    	Log.i("gris", "isCurrentItemCanOpen position " + currentPosition);
    	if(currentPosition > 0 && currentPosition <= this.getCount()){
    		BillLocus billLocus = (BillLocus)this.getItem(currentPosition - 1);
    		String postState = billLocus.getPostState();
    		return postState.equals("0");
    	}
    	return false;
    }
	
	@Override
	public void configureHeader(View header, int position, int alpha) {

	}
	
	/**
	 * 停止所有语音播放。
	 */
	public void pauseAllVoices(){
		if(this.voiceSigns != null){
			Set<String> keys = this.voiceSigns.keySet();
			for(String key : keys){
				VoiceSign sign = this.voiceSigns.get(key);
				if(sign != null){
					sign.getMediaManager().stopAll();
				}
			}
		}
	}
}
