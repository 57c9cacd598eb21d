/*
 * Shows the person tied to one trade, whose ID arrives as the "tradeId" intent extra. getDataList
 * opens trade.db3 and fills gVo from the first T_Person row for that trade, ordered by
 * F_UploadTime descending. onCreate then writes the card ID, name and current address through
 * TabDetailActivity.formatStr. setPhoto loads the photo from the per-folder layout that
 * LoginActivity's clearHistory prunes, and tapping it opens ImageViewActivity. Without the extra
 * or a matching row, the layout stays unfilled.
 */
package com.braroria.scrapmetals.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroria.scrapmetals.R;
import com.braroria.scrapmetals.model.Person;
import com.braroria.scrapmetals.publib.PubUtils;
import com.braroria.scrapmetals.publib.PublicConstant;

import java.io.File;

public class PersonDetailActivity extends Activity
{

    private String tradeId = null;
    /**
     * Stays null until getDataList finds a row; onCreate fills the views only when it is set.
     */
    private Person gVo = null;

    private TextView cardId = null;
    private TextView name = null;
    private TextView nowAddress = null;

    private ImageView photo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_detail_activity);

        try
        {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey("tradeId"))
            {
                tradeId = bundle.getString("tradeId");
                // Must run before the null check on gVo, since it is the only place gVo is
                // assigned.
                getDataList();

                if (gVo != null)
                {
                    cardId = (TextView)findViewById(R.id.txtCardId);
                    name = (TextView)findViewById(R.id.txtName);
                    nowAddress = (TextView)findViewById(R.id.txtNowAddress);

                    cardId.setText(TabDetailActivity.formatStr("身份证号", gVo.getCardId()));
                    name.setText(TabDetailActivity.formatStr("姓　　名", gVo.getName()));
                    nowAddress.setText(TabDetailActivity.formatStr("现住地址", gVo.getNowAddress()));
                    // The photo folder is characters 13 to 20 of the trade ID, and the file is the
                    // person's F_Id with ".jpg". A trade ID shorter than 21 characters throws
                    // here, which the catch turns into the error dialog.
                    setPhoto(PublicConstant.SDPath + "ScrapMetals/photo/" + tradeId.substring(13, 21) + File.separator
                            + gVo.getId() + ".jpg");
                }
            }
        }
        catch (Exception e)
        {
            PubUtils.errorBox(this, "人员详情初始化失败");
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // Returning false without calling super skips Activity's own key-up handling of Back
            // and reports the event as not handled.
            case KeyEvent.KEYCODE_BACK:
                return false;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Only the first row is read, so with several persons on one trade the one with the latest
     * F_UploadTime text wins. On a database error the error dialog is shown and gVo stays null.
     * The cursor and database are closed in every path.
     */
    private void getDataList()
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try
        {
            db = SQLiteDatabase.openOrCreateDatabase(PublicConstant.SDPath + "ScrapMetals/database/" + "trade.db3",
                    null);
            cursor = db.query("T_Person", new String[] { "F_Id", "F_TradeId", "F_Name", "F_CardId", "F_Sex", "F_Nation",
                    "F_Birthday", "F_HomeRegion", "F_HomeAddress", "F_NowAddress", "F_IsUpload", "F_AddTime",
                    "F_UploadTime" }, "F_TradeId=?", new String[] { tradeId }, null, null, "F_UploadTime DESC");

            if (cursor != null)
            {
                if (cursor.getCount() > 0 && cursor.moveToFirst())
                {
                    gVo = new Person();
                    gVo.setId(cursor.getString(cursor.getColumnIndexOrThrow("F_Id")));
                    gVo.setTradeId(cursor.getString(cursor.getColumnIndexOrThrow("F_TradeId")));
                    gVo.setName(cursor.getString(cursor.getColumnIndexOrThrow("F_Name")));
                    gVo.setCardId(cursor.getString(cursor.getColumnIndexOrThrow("F_CardId")));
                    gVo.setSex(cursor.getString(cursor.getColumnIndexOrThrow("F_Sex")));
                    gVo.setNation(cursor.getString(cursor.getColumnIndexOrThrow("F_Nation")));
                    gVo.setBirthday(cursor.getString(cursor.getColumnIndexOrThrow("F_Birthday")));
                    gVo.setHomeRegion(cursor.getString(cursor.getColumnIndexOrThrow("F_HomeRegion")));
                    gVo.setHomeAddress(cursor.getString(cursor.getColumnIndexOrThrow("F_HomeAddress")));
                    gVo.setNowAddress(cursor.getString(cursor.getColumnIndexOrThrow("F_NowAddress")));
                    gVo.setIsUpload(cursor.getString(cursor.getColumnIndexOrThrow("F_IsUpload")));
                    gVo.setAddTime(cursor.getString(cursor.getColumnIndexOrThrow("F_AddTime")));
                    gVo.setUploadTime(cursor.getString(cursor.getColumnIndexOrThrow("F_UploadTime")));
                }
            }
        }
        catch (Exception e)
        {
            PubUtils.errorBox(this, getString(R.string.error_database));
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (db != null && db.isOpen())
            {
                db.close();
            }
        }
    }

    /**
     * Does nothing when the file is missing, so the ImageView keeps its layout default and gets no
     * click handler. The path is passed as the "img" extra to ImageViewActivity.
     */
    private void setPhoto(final String photoPath)
    {
        File imgFile = new File(photoPath);

        if (imgFile.exists())
        {
            photo = (ImageView)findViewById(R.id.imgPersonPhoto);
            photo.setImageBitmap(BitmapFactory.decodeFile(photoPath));
            photo.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Intent intent = new Intent(PersonDetailActivity.this, ImageViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("img", photoPath);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
    }
}
