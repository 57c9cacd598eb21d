/*
 * Calls a SOAP web service to sync the server time, activate the device and upload trade records
 * held in a local SQLite file. The server address, timeout, company and SIM ids come from the
 * "config" preferences. Progress goes to the listener as status 0, and final or error messages as
 * status 1. setOnComListener must be called before any public method, because every path calls the
 * listener without a null check. An upload sends the person row first and then one unsent goods
 * row per call, recursing until no unsent goods remain.
 */
package com.braroria.scrapmetals.publib;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.braroria.android.utils.DateTime;
import com.braroria.android.utils.Files;
import com.braroria.android.utils.Network;
import com.braroria.scrapmetals.idal.OnComListener;
import com.braroria.scrapmetals.model.Goods;
import com.braroria.scrapmetals.model.Person;

import it.sauronsoftware.base64.Base64;

import java.io.File;
import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class COM {
	/**
	 * Used as the namespace of the request and header elements, and joined with the method name to
	 * form the SOAPAction.
	 */
	private final String NAME_SPACE = "HDTY.SMBS.WebService"; 
	private SharedPreferences spConfig;
	private OnComListener comListener;
	/**
	 * Prefixed straight onto "ScrapMetals/..." with no separator added, so the database and photo
	 * paths resolve only if this ends with one.
	 */
	private String sdcard;
	private String url;
	/**
	 * In seconds: passed as-is to Network.checkNet and multiplied by 1000 for the HTTP transport.
	 */
	private int timeout;
	private String companyId;
	private String deviceId;
	private String simId;
	/**
	 * Written by getJson4Goods for the row it serialized and read by uploadGoods to mark that same
	 * row, so each serialization must be followed by its own marking step.
	 */
	private String goodsId;
	
	public COM(Context context) throws Exception{
		spConfig=context.getSharedPreferences("config", Context.MODE_PRIVATE);
		try {
			sdcard=Files.getSDPath();
			// With no saved settings, the URL falls back to the default IP and to port 8009.
			url=String.format("http://%s:%s/Services.asmx", 
					spConfig.getString("server_ip", "203.0.113.240"),
					spConfig.getString("server_port", "8009"));
			// A 30-second default applies when server_timeout was never saved.
			timeout=spConfig.getInt("server_timeout", 30);
			companyId=spConfig.getString("company_id", "");
			simId=spConfig.getString("company_sim", "");
			// Sent in every SOAP header and as the imei parameter of activeDevice.
			deviceId=MyDeviceUtil.getDeviceId(context);
		} 
		catch (Exception e) {
			// Rethrows, so a failure in any setup step aborts construction.
			throw e;
		}
	}
    
    /**
     * Every public method dereferences this listener.
     */
    public void setOnComListener(OnComListener listener){
    	comListener=listener;
    }
      
    /**
     * Returns the server's reply text, or "" when the network check fails, the call fails or the
     * reply is a known failure code.
     */
    public String syncDateTime(Context context){
    	String result="";
    	    	
        try {            
            comListener.onComListener(0, "正在连接网络...");
        	if(!Network.checkNet(context,timeout)){
        		comListener.onComListener(1, "网络连接超时,请检查网络设置");
        		return "";
        	}
            
            comListener.onComListener(0, "正在获取服务器日期时间...");
            // Null name and value mean the request carries no parameter.
            result=callWebservice("syncDateTime",null,null);
            // The exact match "4" is not trimmed, unlike the failure codes below, so " 4" falls
            // through to success.
            if(result.equals("4")){
            	comListener.onComListener(1, "软件未注册");
            	result="";
            }
            else if(result.equals("5")){
            	comListener.onComListener(1, "软件已停用");
            	result="";
            }
            else if(result.trim().equals("") 
            		|| result.trim().equals("9")
            		|| result.trim().equals("-1")){	// -1: callWebservice失败
        		comListener.onComListener(1, "日期时间同步失败");
        		result="";
            }
    	} 
        catch (Exception e) {        	
        	comListener.onComListener(1,e.getMessage());
        	result="";
		}
    	
    	return result;
    }
    
    public void activeDevice(Context context){
    	String result="";
    	
    	try {
            comListener.onComListener(0, "正在连接网络...");
        	if(!Network.checkNet(context,timeout)){
        		comListener.onComListener(1, "网络连接超时,请检查网络设置");
        		return;
        	}
        	
            comListener.onComListener(0, "正在激活设备...");
            // An empty reply means the device is not activated or not registered.
            result=callWebservice("activeDevice","imei",deviceId);
            if(result.trim().equals(""))
        		comListener.onComListener(1, "设备激活失败或未注册");
            else{
                // The $ is placed in a character class so it is taken literally rather than as an
                // end anchor. For example, "12$QUJD$x" gives three parts: the company id "12" and
                // the Base64 name "QUJD".
                String[] tmpResult=result.split("[$]");
                // Any part count other than three is reported as failure, and only the first two
                // parts are stored.
                if(tmpResult.length==3){
                	SharedPreferences.Editor editConfig= spConfig.edit();
                	editConfig.putString("company_id", tmpResult[0]);
                	editConfig.putString("company_name", Base64.decode(tmpResult[1],"GB2312"));
                	// Only the preferences change; companyId in this instance keeps the value read
                	// at construction, so later headers from this object still carry the old id.
                	editConfig.commit();
                    comListener.onComListener(1, "设备激活成功");
                }
                else
                	comListener.onComListener(1, "设备激活失败或未注册");
            }
    	}
    	catch (Exception e) {
    		comListener.onComListener(1, e.getMessage());
    	}
    }
    
    public void uploadTradeInfo(Context context,String tradeId){
    	// The upload is a chain: the person step hands over to the goods step, which continues
    	// through every unsent goods row.
    	uploadPerson(context,tradeId);
    }
    
    //上传交易人
    private void uploadPerson(Context context,String tradeId){
        String result="";
        String json="";
        SQLiteDatabase db=null;
        
		try {
			comListener.onComListener(0, "正在连接网络...");
        	if(!Network.checkNet(context,timeout)){
        		comListener.onComListener(1, "网络连接超时,请检查网络设置");
        		return;
        	}
        	
			comListener.onComListener(0, "正在获取交易人信息...");
			// Returns "NODB" when the database file is absent, "" when the trade has no person
			// row, or the person as JSON.
			json=getJson4Person(tradeId);
			if(json.equals("NODB")){
				comListener.onComListener(1, "上传失败,未找到数据库");
				return;
			}
			if(json.trim().equals("")){
				// With no person row, the goods are still uploaded.
				uploadGoods(context,tradeId);
				return;
			}
			
			comListener.onComListener(0, "正在上传交易人信息...");
			result=callWebservice("uploadTradePerson","jsonPerson",json);
			// "0" and "3" are both treated as success.
			if(result.equals("0") || result.equals("3")){
				comListener.onComListener(0, "交易人信息上传成功,正在处理...");
				// getJson4Person closed its own handle, so a new one is opened to mark the row.
				db=SQLiteDatabase.openOrCreateDatabase(sdcard+"ScrapMetals/database/trade.db3", null);
				db.execSQL("UPDATE T_Person SET F_IsUpload='1',F_UploadTime=? WHERE F_TradeId=?",
						new Object[]{DateTime.getNowShort(true), tradeId});
				
				comListener.onComListener(0, "交易人信息上传成功");
				// Runs while this db handle is still open; the finally block closes it only after
				// the whole goods chain returns.
				uploadGoods(context,tradeId);
			}
			else if(result.equals("4"))
				comListener.onComListener(1, "软件未注册");
			else if(result.equals("5"))
				comListener.onComListener(1, "软件已停用");
			else if(result.equals("1") || result.equals("2"))
				comListener.onComListener(1, "交易人信息格式不正确");
			else
				comListener.onComListener(1, "交易人信息上传失败，请重新尝试");
		}
		catch (Exception e) {
			comListener.onComListener(1, e.getMessage());
		}
		finally{
			if(db!=null && db.isOpen())
				db.close();	
		}        	
	}
    
    //上传物品
    private void uploadGoods(Context context,String tradeId){
        String result;
        String json;
        SQLiteDatabase db=null;
        
		try {
			comListener.onComListener(0, "正在获取物品信息...");
			json=getJson4Goods(tradeId);
			// "OVER" means no unsent goods remain and the trade has just been marked uploaded.
			if(json.equals("OVER")){
				comListener.onComListener(1, "本次交易信息上传成功");
				return;
			}
			if(json.equals("NODB")){
				comListener.onComListener(1, "上传失败,未找到数据库");
				return;
			}
			if(json.trim().equals("")){
				comListener.onComListener(1, "未找到待上传的物品信息");
				return;
			}
			
			comListener.onComListener(0, "正在连接网络...");
        	// The network is rechecked on every recursive step.
        	if(!Network.checkNet(context,timeout)){
        		comListener.onComListener(1, "网络连接超时,请检查网络设置");
        		return;
        	}
        	
			comListener.onComListener(0, "正在上传物品信息...");
			result=callWebservice("uploadTradeGoods","jsonGoods",json);
			if(result.equals("0") || result.equals("3")){
				comListener.onComListener(0, "物品信息上传成功，正在处理...");
				db=SQLiteDatabase.openOrCreateDatabase(sdcard+"ScrapMetals/database/trade.db3", null);
				db.execSQL("UPDATE T_Goods SET F_IsUpload='1',F_UploadTime=? WHERE F_Id=?",
						new Object[]{DateTime.getNowShort(true), goodsId});
				
				comListener.onComListener(0, "物品信息上传成功");
				// Each successful upload recurses to fetch the next unsent row. With three unsent
				// goods, uploadGoods runs four times, and the fourth call gets "OVER".
				uploadGoods(context,tradeId);
			}
			else if(result.equals("4"))
				comListener.onComListener(1, "软件未注册");
			else if(result.equals("5"))
				comListener.onComListener(1, "软件已停用");
			else if(result.equals("1") || result.equals("2"))
				comListener.onComListener(1, "物品信息格式不正确");
			else
				comListener.onComListener(1, "物品信息上传失败，请重新尝试");
		}
		catch (Exception e) {
			comListener.onComListener(1, e.getMessage());
		}
		finally{
			if(db!=null && db.isOpen())
				db.close();	
		}        	
	}
    
    //从数据库中获取交易人信息的json串
    private String getJson4Person(String tradeId)throws Exception{
        String result="";
        Cursor cursor=null;
    	SQLiteDatabase db=null;
        
        try {
			String dbName=sdcard+"ScrapMetals/database/trade.db3";
			// "NODB" is a sentinel that the callers test before any other result.
			if(!PubUtils.fileIsExist(dbName))
				return "NODB";
			
			db=SQLiteDatabase.openOrCreateDatabase(dbName, null);
			
			cursor=db.query("T_Person", new String[]{"F_Id","F_Name","F_CardId","F_Sex",
					"F_Nation","F_Birthday","F_HomeRegion","F_HomeAddress","F_NowAddress"}, 
					"F_TradeId=?", new String[]{tradeId}, null, null, null);
			// When several person rows match, only the first one is sent.
			if(cursor!=null && cursor.getCount()>0){
				cursor.moveToFirst();
				Person person=new Person();
				person.setId(cursor.getString(0));
				// Free-text fields are Base64-encoded, while the id, sex and nation are sent as
				// stored.
				person.setName(Base64.encode(cursor.getString(1)));
				person.setCardId(Base64.encode(cursor.getString(2)));
				person.setSex(cursor.getString(3));
				person.setNation(cursor.getString(4));
				person.setBirthday(Base64.encode(cursor.getString(5)));
				person.setHomeRegion(Base64.encode(cursor.getString(6)));
				person.setHomeAddress(Base64.encode(cursor.getString(7)));
				person.setNowAddress(Base64.encode(cursor.getString(8)));
				person.setCompanyId(companyId);
				
				person.setOrgId("");
				person.setPhoto("");
				person.setUploadTime("");
				
				// Requires tradeId to be at least 21 characters long; otherwise subSequence
				// throws, and the caller's catch reports the message.
				String photoFile=String.format("%s%s%s%s%s%s",sdcard,"ScrapMetals/photo/",tradeId.subSequence(13, 21),
						File.separator, person.getId(), ".jpg");
				if(PubUtils.fileIsExist(photoFile))
					person.setPhoto(new String(Base64.encode(Files.readFile(photoFile))));
				
				Gson gson=new Gson();
				result=gson.toJson(person);
			}
			
			return result;
		}
        catch(Exception e){
        	// Rethrown so that the calling upload method reports the message through the listener.
        	throw e;	
        }
        finally{
        	if(cursor!=null)
        		cursor.close();
			if(db!=null && db.isOpen())
				db.close();	
        }
	}
    
    //从数据库中获取物品信息的json串
    private String getJson4Goods(String tradeId)throws Exception{
    	String result="";
        Cursor cursor=null;
    	SQLiteDatabase db=null;
        
        try{
			String dbName=sdcard+"ScrapMetals/database/trade.db3";
			if(!PubUtils.fileIsExist(dbName))
				return "NODB";
			
			db=SQLiteDatabase.openOrCreateDatabase(dbName, null);
			
			cursor=db.query("T_Goods", new String[]{"F_Id","F_Name","F_Weight","F_WeightUnit","F_Spec",
					"F_Details","F_IsProduce","F_ArrueUnit","F_IsSuspect","F_SuspectDetails","F_TradePersonId"}, 
					"F_TradeId=? AND F_IsUpload=?", new String[]{tradeId,"0"}, null, null, null);
			if(cursor!=null && cursor.getCount()>0){
				cursor.moveToFirst();
				Goods goods=new Goods();
				goods.setId(cursor.getString(0));
				// This side effect tells uploadGoods which row to mark after a successful send.
				goodsId=cursor.getString(0);
				goods.setName(Base64.encode(cursor.getString(1)));
				goods.setWeight(cursor.getString(2));
				goods.setWeightUnit(cursor.getString(3));
				goods.setSpec(Base64.encode(cursor.getString(4)));
				goods.setDetails(Base64.encode(cursor.getString(5)));
				// The photo count is always "1", whether or not a photo file is found.
				goods.setPhotoCount("1");
				goods.setIsProduce(cursor.getString(6));
				goods.setArrueUnit(Base64.encode(cursor.getString(7)));
				goods.setIsSuspect(cursor.getString(8));
				goods.setSuspectDetails(Base64.encode(cursor.getString(9)));
				goods.setTradePersonId(cursor.getString(10));
				goods.setCompanyId(companyId);
				goods.setSimId(simId);
				
				goods.setOrgId("");
				goods.setPhoto("");
				goods.setUploadTime("");
				
				// The goods cursor is closed before the variable is reused, so the finally block
				// closes only the T_Trade cursor.
				cursor.close();
				// The trade type, trade time and booker come from the T_Trade row whose id equals
				// tradeId.
				cursor=db.query("T_Trade", new String[]{"F_TradeType","F_TradeTime","F_Booker"}, 
						"F_Id=?", new String[]{tradeId}, null, null, null);
				if(cursor!=null){
					cursor.moveToFirst();
					goods.setTradeType(cursor.getString(0));
					goods.setTradeTime(cursor.getString(1));
					goods.setBooker(Base64.encode(cursor.getString(2)));
				}
				else{
					goods.setTradeType("");
					goods.setTradeTime("");
					goods.setBooker("");
				}
				
				// Uses the same path rule as the person photo, with the goods id as the file name.
				String photoFile=String.format("%s%s%s%s%s%s",sdcard,"ScrapMetals/photo/",tradeId.subSequence(13, 21),
						File.separator, goods.getId(), ".jpg");
				if(PubUtils.fileIsExist(photoFile))
					goods.setPhoto(new String(Base64.encode(Files.readFile(photoFile))));
				
				Gson gson=new Gson();
				result=gson.toJson(goods);
			}
			else{
				//全部物品上传完毕
				//将交易状态设置为已上传
				db.execSQL("UPDATE T_UploadStat SET F_HistoryCount=F_HistoryCount+1");
				// These steps run whenever the query finds no unsent goods, so calling the upload
				// again for a finished trade increments F_HistoryCount again.
				db.execSQL("UPDATE T_Trade SET F_IsUpload='1',F_UploadTime=? WHERE F_Id=?",
						new Object[]{DateTime.getNowShort(true), tradeId});
				result="OVER";
			}
			
			return result;
		}
        catch(Exception e){
        	throw e;	
        }
        finally{
        	if(cursor!=null)
        		cursor.close();
			if(db!=null && db.isOpen())
				db.close();	
        }
	}
    
    //Webservice调用
    private String callWebservice(String metName,String parName,String parValue){
        // Stays "-1" when any exception occurs, after the message has been sent to the listener.
        String result="-1";
        Element[] header;
        SoapObject request;
        HttpTransportSE ht;
        SoapSerializationEnvelope envelope;

        try {
        	//让其添加header
            header=makeSoapHeader();
            
            //实例化SoapObject对象
            request = new SoapObject(NAME_SPACE, metName);
            // The parameter is added only when both its name and value are given.
            if(parName!=null && parValue!=null)
            	//将需要传递的参数传入
            	request.addProperty(parName,parValue);         

            //将soapObject对象设置为SoapSerializationEnvelope对象的传出SOAP消息
            envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
            envelope.headerOut = header;
            envelope.bodyOut=request;
            // Sets ksoap2 to serialize the message in the form expected by .NET asmx services.
            envelope.dotNet=true;
            envelope.setOutputSoapObject(request);
            
            //实例化HttpTransportSE对象
            ht = new HttpTransportSE(url,timeout*1000);
            
            //调用远程服务
            ht.call(NAME_SPACE+"/"+metName, envelope);
            
        	//获取远程方法返回值
            request = (SoapObject)envelope.bodyIn;
            // Only the first property of the response body is read and returned as text.
            result=request.getProperty(0).toString();
		} 
        catch (IOException e) {
			comListener.onComListener(1,e.getMessage());
		}
        catch (XmlPullParserException e) {
			comListener.onComListener(1,e.getMessage());
		}
        catch (Exception e) {
			comListener.onComListener(1,e.getMessage());
		}
        
        return result;
    }
    
    //创建SoapHeader对象>>公司编号/设备号/安装方式
    private Element[] makeSoapHeader() {
    	//实例化webservice Header
    	Element[] header=new Element[1];
    	// A single header element holds three children: the company id, the device id and a fixed
    	// install type.
    	header[0]=new Element().createElement(NAME_SPACE, "Header");
    	
    	Element e = new Element().createElement(NAME_SPACE, "companyId");
    	e.addChild(Node.TEXT, companyId);
    	header[0].addChild(Node.ELEMENT, e);
    	
    	e = new Element().createElement(NAME_SPACE, "deviceId");
    	e.addChild(Node.TEXT, deviceId);
    	header[0].addChild(Node.ELEMENT, e);
    	
    	e = new Element().createElement(NAME_SPACE, "installType");
    	// The install type is the constant "3" for every call.
    	e.addChild(Node.TEXT, "3");
    	header[0].addChild(Node.ELEMENT, e);
    	
        return header;
    }       
}
