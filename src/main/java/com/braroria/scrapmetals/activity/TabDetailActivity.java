/*
 * Shows one trade in three tabs: trade, person and goods. Each tab is a child activity, and each
 * receives the same tradeId extra. The "currentTab" extra picks the first tab shown. Three custom
 * TextView labels act as the tab switch, and setTabHostCurrentTab both changes the tab and colours
 * the active label red. The static App.goodsList is cleared whenever the screen is left by the
 * back button, the back key or onDestroy. formatStr is a static helper that builds red-title
 * detail lines.
 */
package com.braroria.scrapmetals.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.braroria.scrapmetals.R;
import com.braroria.scrapmetals.publib.App;
import com.braroria.scrapmetals.publib.PubUtils;

public class TabDetailActivity extends TabActivity implements OnClickListener {

	private TabHost tabHost = null;
	private TabSpec spec = null;
	private TextView title = null;

	/**
	 * Read from the "currentTab" extra, where 0 is trade, 1 is person and 2 is goods. Any other
	 * value leaves the tab host on its own default.
	 */
	private int currentTab = 0;	// 默认显示:交易信息
	private String tradeId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost_detail_activity);
		try {
			// 获取参数信息
			Intent intent = this.getIntent();
			// This can be null if the caller sent no extra. It is passed on unchanged to all three
			// tabs.
			tradeId = intent.getStringExtra("tradeId");
			currentTab = intent.getIntExtra("currentTab", 0);

			tabHost = getTabHost();
			title = (TextView) findViewById(R.id.txtTitle); 

			title.setText(R.string.detail_txt_title);

			tabWidgetInit();

			TextView trade = (TextView) findViewById(R.id.imgBtnTrade);
			trade.setClickable(true);
			trade.setFocusable(true);
			trade.setOnClickListener(this);
			TextView person = (TextView) findViewById(R.id.imgBtnPerson);
			person.setClickable(true);
			person.setFocusable(true);
			person.setOnClickListener(this);
			final TextView goods = (TextView) findViewById(R.id.imgBtnGoods);
			goods.setClickable(true);
			goods.setFocusable(true);
			goods.setOnClickListener(this);

			ImageButton imgBtnBack = (ImageButton) findViewById(R.id.imgBtnBack);
			imgBtnBack.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The shared goods list is emptied before closing, so data from this trade is
					// not left in App.goodsList.
					if(App.goodsList!=null){
						App.goodsList.clear();
					}
					finish();
				}
			});
		} catch (Exception e) {
			PubUtils.errorBox(this, "交易详情初始化失败");
		}
	}

	/**
	 * 销毁Activity
	 */
	@Override
	protected void onDestroy() {
		if(App.goodsList!=null){
			App.goodsList.clear();
		}
		super.onDestroy();
	}
	
	/**
	 * 捕获返回按键事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The list is cleared here and then the key goes to super, which still does the normal
		// back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(App.goodsList!=null){
				App.goodsList.clear();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void tabWidgetInit() {
		Bundle bundle = new Bundle();
		// One bundle serves all three intents, so every tab gets the same tradeId.
		bundle.putString("tradeId", this.tradeId);

		// TAB-01 交易信息
		Intent tradeIntent = new Intent(this, TradeDetailActivity.class);
		tradeIntent.putExtras(bundle);
		spec = tabHost.newTabSpec("tab_trade").setIndicator("交易信息")
				.setContent(tradeIntent);
		tabHost.addTab(spec);

		// TAB-02 人员信息
		Intent personIntent = new Intent(this, PersonDetailActivity.class);
		personIntent.putExtras(bundle);
		spec = tabHost.newTabSpec("tab_person").setIndicator("人员信息")
				.setContent(personIntent);
		tabHost.addTab(spec);

		// TAB-03 物品信息
		Intent goodsIntent = new Intent(this, HistoryGoodsActivity.class);

		goodsIntent.putExtras(bundle);
		spec = tabHost.newTabSpec("tab_goods").setIndicator("物品信息")
				.setContent(goodsIntent);
		tabHost.addTab(spec);

		// The tabs have to exist before a current tab is set, which is why this call comes after
		// the three addTab calls.
		setTabHostCurrentTab(currentTab);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 交易信息
		case R.id.imgBtnTrade:
			setTabHostCurrentTab(0);
			setTabTextColor(0);
			break;
		// 人员信息
		case R.id.imgBtnPerson:
			setTabHostCurrentTab(1);
			setTabTextColor(1);
			break;
		// 物品信息
		case R.id.imgBtnGoods:
			setTabHostCurrentTab(2);
			setTabTextColor(2);
			break;
		}
	}

	/**
	 * 设置TabHost当前显示 0－交易信息 1-人员信息 2-物品信息
	 */
	private void setTabHostCurrentTab(int curTab) {
		// Values outside 0 to 2 match no case, so neither the tab nor the label colours change.
		switch (curTab) {
		case 0:
			tabHost.setCurrentTab(0);
			setTabTextColor(0);
			break;
		case 1:
			tabHost.setCurrentTab(1);
			setTabTextColor(1);
			break;
		case 2:
			tabHost.setCurrentTab(2);
			setTabTextColor(2);
			break;
		}
	}

	// 当前标签文字显示红色,其余显示黑色
	private void setTabTextColor(int tabIndex) {
		// The three labels are recoloured on every call, so only the label at tabIndex ends up
		// red.
		TextView tv = null;
		tv = (TextView) findViewById(R.id.imgBtnTrade);
		if (tabIndex == 0) {
			tv.setTextColor(Color.RED);
		} else {
			tv.setTextColor(Color.BLACK);
		}
		tv = (TextView) findViewById(R.id.imgBtnPerson);
		if (tabIndex == 1) {
			tv.setTextColor(Color.RED);
		} else {
			tv.setTextColor(Color.BLACK);
		}
		tv = (TextView) findViewById(R.id.imgBtnGoods);
		if (tabIndex == 2) {
			tv.setTextColor(Color.RED);
		} else {
			tv.setTextColor(Color.BLACK);
		}
	}
	
	/**
	 * 格式化输出
	 */
	public static Spanned formatStr(String title, String content) {
		// The title is wrapped in a red font tag and followed by a full-width colon. Empty or null
		// content shows 无, so formatStr("姓名", null) gives a red "姓名：" followed by 无.
		return Html.fromHtml("<font color=\"red\">" + title + "："+"</font>"
				+ (content == null || content.equals("") ? "无" : content));
	}
}
