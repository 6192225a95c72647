/*
 * Runs a three-step password change as pages of a pager that cannot be swiped. The steps move only
 * when a ChangePwdEvent of type 1 arrives over EventBus. The activity subscribes in onCreate and
 * unsubscribes in onDestroy. Each page change redraws the step indicator and tips through
 * updateStepIndicator. Back presses, from the title button or the system key, go through one click
 * handler: step two returns to step one, step three closes, and step one either closes or first
 * asks for confirmation in a dialog activity when input has been typed.
 */
package com.syrotro.gris.uiextend.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrotro.gris.R;
import com.syrotro.gris.event.ChangePwdEvent;
import com.syrotro.gris.ui.activity.ActivityDialog;
import com.syrotro.gris.ui.activity.BaseFragmentActivity;
import com.syrotro.gris.uiextend.fragment.FragmentYgchangepwdStep1;
import com.syrotro.gris.uiextend.fragment.FragmentYgchangepwdStep2;
import com.syrotro.gris.uiextend.fragment.FragmentYgchangepwdStep3;
import com.syrotro.gris.views.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 修改密码界面
 *
 */
public class ActivityYgchangepwd extends BaseFragmentActivity{
	NoScrollViewPager stepViewPager;
	/**
	 * Built in initPager, which onCreate runs after initViews, so the back handler's getItem(0)
	 * can rely on it once onCreate has finished.
	 */
	StepPagerAdapter pagerAdapter = null;
	Button backButton;
	TextView stepOneText,stepTwoText,stepThreeText,tipsText;
	ImageView stepTwoImage,stepThreeImage;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yg_changepwd);
		initViews();
		initPager();
		// Paired with the unregister in onDestroy; while registered, eventBusByTitleStatus
		// receives ChangePwdEvent posts on the main thread.
		EventBus.getDefault().register(this);
	}

	private void initViews() {
		backButton=(Button) findViewById(R.id.about_back_bt);
		stepOneText=(TextView) findViewById(R.id.txt_step_text1);
		stepTwoText=(TextView) findViewById(R.id.txt_step_text2);
		stepThreeText=(TextView) findViewById(R.id.txt_step_text3);
		stepTwoImage=(ImageView) findViewById(R.id.img_step2);
		stepThreeImage=(ImageView) findViewById(R.id.img_step3);
		tipsText=(TextView) findViewById(R.id.txt_tips);
		stepViewPager=(NoScrollViewPager) findViewById(R.id.viewpage_center);
		backButton.setOnClickListener(new View.OnClickListener() {

			// Index 1 goes back to index 0 and index 2 closes. On index 0, getItem(0) returns the
			// step-one instance stored in the adapter's list, whose account and code fields are
			// checked. If both are empty the screen closes at once, since nothing would be lost.
			@Override
			public void onClick(View view) {
				//如果当前是第二步，返回第一步
				if(stepViewPager.getCurrentItem() == 1){
					stepViewPager.setCurrentItem(0);
				}else if(stepViewPager.getCurrentItem() == 2){
					//如果当前已是第三步，关闭界面
					ActivityYgchangepwd.this.finish();
				}else {
					//如果当前是第一步，进行返回前判断
					FragmentYgchangepwdStep1 fragmentStep1=(FragmentYgchangepwdStep1) pagerAdapter.getItem(0);
					//如果已输入了用户名或验证码，再按返回，弹出提示
					if(TextUtils.isEmpty(fragmentStep1.getAccountInput().getText()) && TextUtils.isEmpty(fragmentStep1.getMsmCodeInput().getText())){
						ActivityYgchangepwd.this.finish();
					}else{
						// Text in either field leads here; the dialog's answer comes back through
						// onActivityResult with request code 1.
						Intent dialogIntent=new Intent(ActivityYgchangepwd.this,ActivityDialog.class);
		    		    ActivityDialog.putDialogExtras(dialogIntent,
		    		    		"是否确认退出？", "若选择退出，您的操作数据将清空。",
		    		    		"取消", "确认退出",
		    		    		4);
		    		    ActivityYgchangepwd.this.startActivityForResult(dialogIntent,1);
					}
				}
			}
		});
	}

	/**
     * 从对话框界面返回
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Request code 1 is the exit-confirmation dialog; only RESULT_OK closes the screen, and
    	// any other answer leaves the user on step one.
    	if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				ActivityYgchangepwd.this.finish();
			}
		}
	}

	//使用默认的返回键时，执行返回按钮的单击事件
    @Override
    public void onBackPressed() {
    	// Routing through the button keeps a single back policy for the title button and the
    	// system key.
    	backButton.callOnClick();
    }

	private void initPager(){
		pagerAdapter=new StepPagerAdapter(getSupportFragmentManager());
		FragmentYgchangepwdStep1 fragmentStep1=FragmentYgchangepwdStep1.newInstance();
		FragmentYgchangepwdStep2 fragmentStep2=FragmentYgchangepwdStep2.newInstance();
		FragmentYgchangepwdStep3 fragmentStep3=FragmentYgchangepwdStep3.newInstance();
		pagerAdapter.fragments.add(fragmentStep1);
		pagerAdapter.fragments.add(fragmentStep2);
		pagerAdapter.fragments.add(fragmentStep3);
		stepViewPager.setAdapter(pagerAdapter);
		stepViewPager.setCurrentItem(0);
		//只允许通过编码切换步骤
		stepViewPager.setNoScroll(true);
		// Only onPageSelected does work; because swiping is turned off, it fires for
		// setCurrentItem calls made from code.
		stepViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

    		@Override
    		public void onPageScrollStateChanged(int arg0) {

    		}

    		@Override
    		public void onPageScrolled(int arg0, float arg1, int arg2) {
    		}

    		@Override
			public void onPageSelected(int index) {
    			//更新标题栏的步骤标志
    			ActivityYgchangepwd.this.updateStepIndicator(index);
    		}
    	});
		// The listener is attached after setCurrentItem(0), so the first indicator state has to be
		// drawn by hand.
		updateStepIndicator(0);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void eventBusByTitleStatus(ChangePwdEvent changePwdEvent) {
		// Only type 1 is handled; any other type is ignored.
		switch (changePwdEvent.getType()) {
		case 1:
			//跳转指定步骤
			stepViewPager.setCurrentItem(changePwdEvent.getIndex());
			// Index 2 is the final step, so RESULT_OK is set now, with the account extra copied
			// from the launching intent; the caller gets it whenever this screen later finishes.
			if(changePwdEvent.getIndex() == 2){
				Intent intent=new Intent();
				intent.putExtra("account", getIntent().getStringExtra("account"));
				setResult(Activity.RESULT_OK,intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 步骤改变时修改界面
	 */
	private void updateStepIndicator(int index){
		//设置正在进行状态颜色
		int doingColor=this.getResources().getColor(R.color.yg_changepwd_step_help_doing);
		//未开始状态颜色
		int noStartColor=Color.parseColor("#DCDCDC");
		//默认都是未选中状态
		stepThreeImage.setSelected(false);
		// Steps two and three are reset to the not-started look first; step one's colour is never
		// changed here.
		stepThreeText.setTextColor(noStartColor);
		stepTwoImage.setSelected(false);
		stepTwoText.setTextColor(noStartColor);
		// Cases have no break until case 0. For index 2, step two is marked as well, and for
		// indexes 1 and 2 the tips text ends as ele15. That is why index 1 is set back to ele16
		// after the switch.
		switch (index) {
		case 2:
			stepThreeImage.setSelected(true);
			stepThreeText.setTextColor(doingColor);
			//隐藏步骤提示
			((View)tipsText.getParent().getParent()).setVisibility(View.GONE);
			// With the tips row hidden just above, the back button is made invisible too. Nothing
			// in this class makes either visible again, and the system back key still reaches the
			// button through callOnClick.
			backButton.setVisibility(View.INVISIBLE);
		case 1:
			stepTwoImage.setSelected(true);
			stepTwoText.setTextColor(doingColor);
			//修改界面标题
			tipsText.setText(this.getResources().getText(R.string.yg_changepwd_step_ele16));
		case 0:
			//修改界面标题
			tipsText.setText(this.getResources().getText(R.string.yg_changepwd_step_ele15));
			break;
		default:
			break;
		}
		//如果是第二步，显示第二步的提示
		if(index == 1){
			//修改界面标题
			tipsText.setText(this.getResources().getText(R.string.yg_changepwd_step_ele16));
		}
	}

	/**
	 * Holds a fixed list of pages; getItem hands back the stored instance rather than creating
	 * one, which is how the activity reaches step one's input fields.
	 */
	class StepPagerAdapter extends FragmentPagerAdapter{

    	/**
    	 * These fragments are the pages; getItem(i) and getCount() read this list directly. Add them before the
    	 * adapter is set on the pager.
    	 */
    	public List<Fragment> fragments=new ArrayList<Fragment>();

    	public StepPagerAdapter(FragmentManager fm) {
    		super(fm);
    	}

    	@Override
	    public Fragment getItem(int i) {
    		return fragments.get(i);
    	}

    	@Override
		public int getCount() {
    		return fragments.size();
    	}
     }

}
