/*
 * Screen for recording a trade's type (buy or sell) and the booker's name. The booker field is
 * prefilled from the "config" preferences, and when a tradeId extra is given, the form is filled
 * from that trade's row in an SQLite file on external storage. A static reference to the live
 * instance lets inputCheck and reset be called statically. inputCheck validates the booker field
 * and, on success, copies the radio choice and name into App.trade. changeBooker reuses that check
 * before saving a new default booker.
 */
package com.braroria.scrapmetals.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.braroria.android.utils.Files;
import com.braroria.scrapmetals.R;
import com.braroria.scrapmetals.publib.App;
import com.braroria.scrapmetals.publib.PubUtils;

public class BookTradeActivity extends Activity implements View.OnClickListener
{
	/**
	 * Assigned in onCreate; the static methods reach views through it, so they work only after an
	 * instance has been created.
	 */
	private static BookTradeActivity view=null;
	/**
	 * Stays empty when no extra arrives, which skips the database lookup.
	 */
	private String tradeId="";//交易记录ID
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.book_trade_activity);
		Intent intent=this.getIntent();
		Bundle bundle=intent.getExtras();
		if (bundle!=null)
			if (bundle.containsKey("tradeId"))
				this.tradeId=bundle.getString("tradeId");
		// Must come before setView, which reads the booker field through this static reference.
		BookTradeActivity.view=this;
		this.setView();
		if (!tradeId.trim().equals("")) 
			this.setDetails();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		// The back key-up is not passed to the superclass, so its default back handling does not
		// run from here.
		if (keyCode==KeyEvent.KEYCODE_BACK)
			return false;
		return super.onKeyUp(keyCode, event);
	}

	public void onClick(View v)
	{
		switch (v.getId()) 
		{
			case R.id.btnChangeBooker:
				this.changeBooker();
				break;
		}
	}
	/**控件初始化**/
	private void setView()
	{
		this.findViewById(R.id.btnChangeBooker).setOnClickListener(this);
		try
		{
			SharedPreferences cfg=this.getSharedPreferences("config", MODE_PRIVATE);
			String booker=cfg.getString("booker","");
			EditText edtBooker=(EditText)view.findViewById(R.id.edtBooker);
			edtBooker.setText(booker);
		}
		catch(Exception e)
		{
			PubUtils.errorBox(this, e.getMessage());
		}
	}
	/**非空校验**/
	public static boolean inputCheck()
	{
		boolean retv=true;
		// Blank or whitespace-only input fails and shows an inline error; only valid input updates
		// App.trade.
		EditText edtBooker=(EditText)view.findViewById(R.id.edtBooker);
		if (edtBooker.getText().toString().trim().equals(""))
		{
			retv=false;
			edtBooker.setError("请填写登记人姓名");
		}
		else
			BookTradeActivity.setValues();
		return retv;
	}
	/**赋值**/
	private static void setValues()
	{
		// A checked buy button maps to "1" and anything else to "2", the same codes setDetails
		// reads from F_TradeType.
		String tradeType=((RadioButton)view.findViewById(R.id.rbtnBuy)).isChecked()?"1":"2";
		App.trade.setTradeType(tradeType);//交易方式
		App.trade.setBooker(((EditText)view.findViewById(R.id.edtBooker)).getText().toString());//登记人姓名
	}
	/**重置**/
	public static void reset()
	{
		((RadioButton)view.findViewById(R.id.rbtnBuy)).setChecked(true);
		((RadioButton)view.findViewById(R.id.rbtnSale)).setChecked(false);
	}
	/**更换登记人**/
	private void changeBooker()
	{
		// Besides validating, this call writes the current form values into App.trade.
		if (BookTradeActivity.inputCheck()) 
		{
			String booker=((EditText)this.findViewById(R.id.edtBooker)).getText().toString();
			try
			{
				SharedPreferences cfg=this.getSharedPreferences("config", MODE_PRIVATE);
				SharedPreferences.Editor editor=cfg.edit();
				editor.putString("booker", booker);
				// commit writes synchronously and reports success, which selects the confirmation
				// or the failure message.
				if (editor.commit())
					PubUtils.messageBox(this.getParent(), "已将登记人更换为:"+booker);
				else
					PubUtils.errorBox(this.getParent(), "更换登记人失败,请重试");
			}
			catch(Exception e)
			{
				PubUtils.errorBox(this.getParent(), e.getMessage());
			}
		}
	}
	/**从数据库读取交易详情**/
	private void setDetails()
	{
		Cursor cs=null;
		SQLiteDatabase db=null;
		try
		{
			String filePath=Files.getSDPath()+"ScrapMetals/database/trade.db3";
			if (PubUtils.fileIsExist(filePath))
			{
				db=SQLiteDatabase.openOrCreateDatabase(filePath, null);
				String cols[]=new String[] {"F_TradeType","F_Booker"};
				cs=db.query("T_Trade", cols, "F_Id=?",new String[]{this.tradeId},null,null,null);
				// When no row matches the id, the form silently keeps its defaults.
				if (cs!=null && cs.getCount()>0)
				{
					cs.moveToFirst();
					((RadioButton)this.findViewById(R.id.rbtnBuy)).setChecked(cs.getString(0).equals("1"));//交易方式为买入
					((RadioButton)this.findViewById(R.id.rbtnSale)).setChecked(cs.getString(0).equals("2"));//交易方式为卖出
					((EditText)this.findViewById(R.id.edtBooker)).setText(cs.getString(1));//登记人
				}
			}
			else
				PubUtils.errorBox(this.getParent(), "获取详情失败,未找到数据库");
		}
		catch(Exception e)
		{
			PubUtils.errorBox(this.getParent(), e.getMessage());
		}
		finally
		{
			// Runs on success and failure alike, closing the cursor before its database.
			if (cs!=null)
				cs.close();
			if (db!=null && db.isOpen())
				db.close();
		}
	}
}
