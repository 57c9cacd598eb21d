/*
 * Shows the settings menu as a list of four rows and opens a separate settings screen for the row
 * the user taps. Each row is a map whose "bold" and "normal" keys the SimpleAdapter binds to the
 * row layout's two text views. The item click listener maps the row position to one of four helper
 * methods, and each of those starts its own activity. If building the list throws, an error box is
 * shown in place of the menu.
 */
package com.braroria.scrapmetals.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.braroria.scrapmetals.R;
import com.braroria.scrapmetals.publib.PubUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ConfigActivity extends Activity implements View.OnClickListener {
    private ListView listMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_list);
		((ImageButton) findViewById(R.id.btnBack)).setOnClickListener(this);
		
		try {
			listMenu = (ListView) findViewById(R.id.listConfig);
			((TextView)findViewById(R.id.txtTitle)).setText("系统设置");
			// Each row holds a title under "bold" and a subtitle under "normal", with Object
			// values as SimpleAdapter's data type expects.
			ArrayList<HashMap<String, Object>> listitem = new ArrayList<HashMap<String, Object>>();  
		   
	        HashMap<String, Object> map = new HashMap<String, Object>(); 
            map.put("bold","企业信息");
            map.put("normal","设置手机号码、设备激活");
            listitem.add(map); 
            HashMap<String, Object> map1 = new HashMap<String, Object>(); 
            map1.put("bold","网络连接");
            map1.put("normal","设置服务器IP地址、端口、网络连接超时时间");
            listitem.add(map1);
            HashMap<String, Object> map2 = new HashMap<String, Object>(); 
            map2.put("bold","其他设置");
            map2.put("normal","设置登记人姓名、历史记录保存天数");
            listitem.add(map2); 
            HashMap<String, Object> map3 = new HashMap<String, Object>(); 
            map3.put("bold","在线升级");
            map3.put("normal","检测并下载安装新版本");
            listitem.add(map3); 
	        
	        // The key array and the view id array pair up by index, so "bold" fills txtBold and
	        // "normal" fills txtNormal.
	        SimpleAdapter listitemAdapter = new SimpleAdapter(this,
	                listitem,
	                R.layout.config_list_row,
	                new String[] { "bold","normal" },
		        	new int[] { R.id.txtBold, R.id.txtNormal } 
		       );
	       listMenu.setAdapter(listitemAdapter); 
	       // Row positions count from 0 in the order the maps were added, so position 2 is the
	       // third map added.
	       listMenu.setOnItemClickListener(new AdapterView.OnItemClickListener(){	//单击事件监听器

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The cases must follow the insertion order of listitem, so reordering rows
					// means reordering cases.
					switch (position) {
					case 0:				//企业信息
						setCompangInfo();
						break;
					case 1:				//网络连接
						setNetInfo();
						break;
					case 2:				//其他设置
						setOtherInfo();
						break;
					case 3:				//在线升级
						setOnLineLevelUpInfo();
						break;
					default:
						break;
					}
				}
	        	  
	          });

		} catch (Exception ex) {
			PubUtils.errorBox(ConfigActivity.this, "系统设置初始化失败");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back button comes through this handler; row taps go through the list's own
		// listener.
		case R.id.btnBack:
			finish();
			break;

		default:
			break;
		}

	}
	
	//企业信息
	private void setCompangInfo(){
		// Each helper starts its screen with startActivity and asks for no result, so this menu
		// does not learn what was changed.
		startActivity(new Intent(this, ConfigCompanyActivity.class));
	}
	
	//网络连接
	private void setNetInfo(){
		startActivity(new Intent(this, ConfigNetActivity.class));
	}
	
	//其他设置
	private void setOtherInfo(){
		startActivity(new Intent(this, ConfigOtherActivity.class));
	}
	
	//在线升级
	private void setOnLineLevelUpInfo(){
		startActivity(new Intent(this, ConfigOnLineLevelUpActivity.class));
	}
}
