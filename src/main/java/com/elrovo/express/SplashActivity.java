/*
 * Shows a five-page swipeable guide on the first launch only, then hands over to LoginActivity;
 * later launches go straight to login. The first-launch flag is read from preferences with a
 * default of true. It is cleared as soon as the guide is built, so the guide appears only once
 * even if it is left before the last page.
 */
package com.elrovo.express;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrovo.express.utils.PrefsUtils;
import com.elrovo.express.view.VpAdapter;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity implements
		View.OnClickListener {
	private ViewPager vp_guids;
	private VpAdapter adapter;
	private List<ImageView> guids;
	private TextView go_in; 
	private TextView exit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        PrefsUtils.init(this);
        Boolean  first = PrefsUtils.getInstance().readPref("isFirst",true);
        // Order matters: initData needs the pager that initView finds, and initEvent needs the
        // page list that initData builds.
        if (first) {
            initView();
            initData();
            initEvent();
            PrefsUtils.getInstance().writePref("isFirst",false);
            }else{
        	goLoginActivity();
        }
               
		

	}

	private void initEvent() {
		vp_guids.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// With five pages only position 4 shows go_in, and every other page shows exit
				// instead. The initial page does not fire onPageSelected, so the layout's own
				// visibility applies until the first swipe.
				if (position == guids.size() - 1) {
					go_in.setVisibility(View.VISIBLE);
					exit.setVisibility(View.GONE);
				} else {
					go_in.setVisibility(View.GONE);
					exit.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	private void initData() {
		int[] pics = { R.drawable.pageone, R.drawable.pagetwo, R.drawable.pagethree ,R.drawable.pagefour, R.drawable.pagefive};
		guids = new ArrayList<ImageView>();
		for (int i = 0; i < pics.length; i++) {
			ImageView iv_temp = new ImageView(getApplicationContext());
			iv_temp.setBackgroundResource(pics[i]);
			guids.add(iv_temp);
		}
		adapter = new VpAdapter(guids);
		vp_guids.setAdapter(adapter);

	}

	private void initView() {
		vp_guids = (ViewPager) findViewById(R.id.guidePages);
		go_in = (TextView) findViewById(R.id.go_in);
		exit = (TextView) findViewById(R.id.exit);
		go_in.setOnClickListener(this);
		exit.setOnClickListener(this);
		
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_in:
			
			this.goLoginActivity();
			break;
			
		case R.id.exit:
			
			this.goLoginActivity();
			break;



		}
	}
   
	/**
	 * finish removes the splash from the back stack, so Back on the login screen does not return
	 * here.
	 */
	private void goLoginActivity() {
		  Intent intent = new Intent();
		  intent.setClass(this, LoginActivity.class);
		  startActivity(intent);
		  finish();
	}
}
