/*
 * Shows one goods record, chosen by the "goodsId" intent extra, read from the trade.db3 database
 * under the SD card path. onCreate first calls getDataList, which fills gVo from the first
 * matching T_Goods row. Only when gVo is set are the text views found and filled with labelled
 * values from TabDetailActivity.formatStr. The photo is then looked up on disk by a path built
 * from the id, and setPhoto makes it tappable to open ImageViewActivity.
 */
package com.braroria.scrapmetals.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroria.scrapmetals.R;
import com.braroria.scrapmetals.model.Goods;
import com.braroria.scrapmetals.publib.PubUtils;
import com.braroria.scrapmetals.publib.PublicConstant;

import java.io.File;

public class GoodsDetailActivity extends Activity {  
	
	/**
	 * Set only from the intent extra; getDataList and the photo path both depend on it.
	 */
	private String goodsId = null ;
	/**
	 * Stays null when no row matches or the query fails, which skips all view filling.
	 */
	private Goods gVo = null ;
  
	private TextView name = null ;
    private TextView weight = null ;
    private TextView spec = null ;
    private TextView details = null ;
    private TextView produce = null ;
    private TextView suspect = null ;
    
    private ImageView photo = null ;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_detail_activity);
        
        try {
        	//获得传递过来的物品id
        	Intent intent = getIntent();
    		Bundle bundle = intent.getExtras();
    		if(bundle != null && bundle.containsKey("goodsId")){
    			goodsId = bundle.getString("goodsId") ;
    		}else{
    			// Without the extra the layout stays empty and the exit button gets no listener.
    			return ;
    		}
    		
    		//根据物品id加载物品信息
    		getDataList() ;
    		if(gVo != null){
    			//屏幕宽度
    			DisplayMetrics dm = new DisplayMetrics();
    			getWindowManager().getDefaultDisplay().getMetrics(dm);	//分辨率
    			// Pixel width of the display; the name view is set 60 pixels narrower, e.g. 660 on
    			// a 720-pixel screen.
    			int screenWidth = dm.widthPixels ;		//获取分辨率宽度
    			
        		name = (TextView)findViewById(R.id.txtName);
        		name.setWidth(screenWidth-60);
        		weight = (TextView)findViewById(R.id.txtWeight);
        		spec = (TextView)findViewById(R.id.txtSpec);
        		details = (TextView)findViewById(R.id.txtDetails);
        		produce = (TextView)findViewById(R.id.txtProduce);
        		suspect = (TextView)findViewById(R.id.txtSuspect);
        		findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish() ;
					}
				});
        		
        		name.setText(TabDetailActivity.formatStr("物品名称", gVo.getName())) ;
        		// Unit "1" shows as kilograms and any other value as tons, so weight "2.5" with
        		// unit "1" reads 2.5 followed by the kilogram label. A null unit throws and lands
        		// in the error box below.
        		weight.setText(TabDetailActivity.formatStr("物品重量", gVo.getWeight() + (gVo.getWeightUnit().equals("1") ? "千克（公斤）" : "吨"))) ;
        		spec.setText(TabDetailActivity.formatStr("物品规格", gVo.getSpec())) ;
        		details.setText(TabDetailActivity.formatStr("简要描述或说明", gVo.getDetails())) ;
        		produce.setText(TabDetailActivity.formatStr("生产性金属证明单位", gVo.getArrueUnit())) ;
        		suspect.setText(TabDetailActivity.formatStr("可疑物品描述", gVo.getSuspectDetails())) ;
								
        		//设置图片
        		setPhoto(PublicConstant.SDPath + "ScrapMetals/photo/" + goodsId.substring(13, 21) + File.separator + gVo.getId() +".jpg");
    		}
    	} catch (Exception e) {
    		PubUtils.errorBox(this, "物品信息加载失败。");
    		return ;
    	}
    } 
	
	/**
	 * 获取列表数据
	 */
	private void getDataList(){
		SQLiteDatabase db = null ;
		Cursor cursor = null ;
		try {
			//获取表数据
			db = SQLiteDatabase.openOrCreateDatabase(PublicConstant.SDPath + "ScrapMetals/database/" + "trade.db3", null) ;
			cursor = db.query("T_Goods", new String[]{"F_Id", "F_TradeId", "F_TradePersonId", "F_Name", "F_Weight", "F_WeightUnit", "F_Spec", "F_Details",
					  "F_PhotoCount", "F_IsProduce", "F_ArrueUnit", "F_IsSuspect", "F_SuspectDetails", "F_IsUpload", "F_AddTime", "F_UploadTime"}, 
					  "F_Id=?", new String[]{goodsId}, null, null, "F_UploadTime DESC") ;
			if(cursor != null){
				if(cursor.getCount() > 0){
					if(cursor.moveToFirst()){
						gVo = new Goods() ;
						gVo.setId(cursor.getString(cursor.getColumnIndexOrThrow("F_Id"))) ;
						//交易id
						gVo.setTradeId(cursor.getString(cursor.getColumnIndexOrThrow("F_TradeId"))) ;
						//上交人id
						gVo.setTradePersonId(cursor.getString(cursor.getColumnIndexOrThrow("F_TradePersonId"))) ;
						//物品名称
						gVo.setName(cursor.getString(cursor.getColumnIndexOrThrow("F_Name"))) ;
						//物品重量
						gVo.setWeight(cursor.getString(cursor.getColumnIndexOrThrow("F_Weight"))) ;
						//物品重量单位
						gVo.setWeightUnit(cursor.getString(cursor.getColumnIndexOrThrow("F_WeightUnit"))) ;
						//物品规格
						gVo.setSpec(cursor.getString(cursor.getColumnIndexOrThrow("F_Spec"))) ;
						//简要描述或说明
						gVo.setDetails(cursor.getString(cursor.getColumnIndexOrThrow("F_Details"))) ;
						//图片数量
						gVo.setPhotoCount(cursor.getString(cursor.getColumnIndexOrThrow("F_PhotoCount"))) ;
						//是否为生产性金属1-是 0-否
						gVo.setIsProduce(cursor.getString(cursor.getColumnIndexOrThrow("F_IsProduce"))) ;
						//生产性金属证明单位
						gVo.setArrueUnit(cursor.getString(cursor.getColumnIndexOrThrow("F_ArrueUnit"))) ;
						//是否可疑物品
						gVo.setIsSuspect(cursor.getString(cursor.getColumnIndexOrThrow("F_IsSuspect"))) ;
						//可疑物品描述
						gVo.setSuspectDetails(cursor.getString(cursor.getColumnIndexOrThrow("F_SuspectDetails"))) ;
						//是否上传
						gVo.setIsUpload(cursor.getString(cursor.getColumnIndexOrThrow("F_IsUpload"))) ;
						//添加日期时间
						gVo.setAddTime(cursor.getString(cursor.getColumnIndexOrThrow("F_AddTime"))) ;
						//上传日期时间
						gVo.setUploadTime(cursor.getString(cursor.getColumnIndexOrThrow("F_UploadTime"))) ;
					}
				}
			}
		} catch (Exception e) {
			PubUtils.errorBox(GoodsDetailActivity.this, this.getString(R.string.error_database)) ;
			// The finally block still closes the cursor and database after this return.
			return ;
		}finally{
			if(cursor != null){
				cursor.close(); 
			}
			if(db != null && db.isOpen()){
				db.close() ;
			}
		}
	}
	
	/**
	 * 设置图片
	 * 
	 * @param photoPath 图片完整地址
	 */
	private void setPhoto(String photoPath){
		File imgFile = new File(photoPath);
        // A missing file leaves the image view as the layout defines it, with no click handler.
        if(imgFile.exists()){
        	photo = (ImageView)findViewById(R.id.imgGoodsPhoto);
        	// decodeFile loads the whole image with no scaling.
        	photo.setImageBitmap(BitmapFactory.decodeFile(photoPath));
        	//photo的点击事件
        	photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GoodsDetailActivity.this, ImageViewActivity.class);
					Bundle bundle = new Bundle() ;
					// The full path is handed on under the "img" key.
					bundle.putString("img", photoPath);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
        }
	}
    
}
