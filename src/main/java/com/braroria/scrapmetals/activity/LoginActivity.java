/*
 * Starts the app behind a full-screen splash whose text shows progress while first-run setup runs
 * off the UI thread. InitTask's background step calls three methods in a fixed order:
 * initConfigFile seeds missing SharedPreferences files, initDB copies missing database files from
 * assets to external storage, and clearHistory prunes old uploaded rows and photo folders.
 * clearHistory depends on both earlier steps, since it reads save_days from the config preferences
 * and opens trade.db3. When the task finishes, HomeActivity is started and this activity finishes,
 * so Back does not return to the splash.
 */
package com.braroria.scrapmetals.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.braroria.android.utils.DateTime;
import com.braroria.android.utils.Files;
import com.braroria.scrapmetals.R;
import com.braroria.scrapmetals.publib.PubUtils;
import com.braroria.scrapmetals.publib.PublicConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LoginActivity extends Activity
{

    private TextView textViewStart = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.login_activity);
        // Must run before executeInitTask, because onProgressUpdate writes into textViewStart.
        setView();

        executeInitTask();
    }

    /**
     * 获取控件
     */
    private void setView()
    {
        textViewStart = (TextView)findViewById(R.id.textViewStart);
    }

    /**
     * 系统配置
     */
    private boolean initConfigFile(Context context)
    {
        String pathTradeId = null;
        String pathPersonId = null;
        String pathConfig = null;

        boolean retTradeId = true;
        boolean retPersonId = true;
        boolean retConfig = true;

        pathTradeId = File.separator + "data" + File.separator + "data" + File.separator + "com.braroria.scrapmetals"
                + File.separator + "shared_prefs" + File.separator;
        pathPersonId = pathTradeId;
        pathConfig = pathTradeId;

        // 1.流水单号
        pathTradeId = pathTradeId + "tradeid.xml";
        if (!isExistFile(pathTradeId))
        {
            SharedPreferences spTradeId = context.getSharedPreferences("tradeid", Context.MODE_PRIVATE);
            Editor editTradeId = spTradeId.edit();
            // Seeded from getIntByTime, which is 0 when the time string isn't 12 characters long.
            editTradeId.putInt("id", getIntByTime());
            retTradeId = editTradeId.commit();
        }

        // 2.人员编号
        pathPersonId = pathPersonId + "personid.xml";
        if (!isExistFile(pathPersonId))
        {
            SharedPreferences spPersonId = context.getSharedPreferences("personid", Context.MODE_PRIVATE);
            Editor editPersonId = spPersonId.edit();
            editPersonId.putInt("id", getIntByTime());
            retPersonId = editPersonId.commit();
        }

        // 3.系统配置
        pathConfig = pathConfig + "config.xml";
        if (!isExistFile(pathConfig))
        {
            SharedPreferences spConfig = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            Editor editConfig = spConfig.edit();
            editConfig.putString("company_id", "");
            editConfig.putString("company_name", "");
            editConfig.putString("company_sim", "");
            editConfig.putString("server_ip", "server.example");
            editConfig.putString("server_port", "7027");
            editConfig.putInt("server_timeout", 20);
            // clearHistory reads this value, falling back to 30 only if the key is absent.
            editConfig.putInt("save_days", 365);
            editConfig.putString("booker", "");
            retConfig = editConfig.commit();
        }

        return retConfig && retTradeId && retPersonId;
    }

    /**
     * 初始化数据库
     */
    private boolean initDB(Context context)
    {
        String sdPath = null;
        boolean ret = false;
        boolean retTrade = true;
        boolean retRegion = true;

        sdPath = Files.getSDPath();
        try
        {
            if (!isExistFile(sdPath + "ScrapMetals/database/" + "trade.db3"))
            {
                retTrade = copyAssets(context, "trade.db3", sdPath + "ScrapMetals/database/");
            }
            if (!isExistFile(sdPath + "ScrapMetals/database/" + "region.db3"))
            {
                retRegion = copyAssets(context, "region.db3", sdPath + "ScrapMetals/database/");
            }
            ret = retTrade && retRegion;
        }
        catch (final IOException e)
        {
            // initDB runs in InitTask's background thread, so the message is shown on the UI thread.
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    PubUtils.messageBox(LoginActivity.this, e.getMessage());
                }
            });
        }

        return ret;
    }

    /**
     * 清理历史记录（数据库漂白，照片删除）
     */
    private void clearHistory(Context context)
    {
        SQLiteDatabase db = null;
        String sdcard = null;
        String sql1 = null;
        String sql2 = null;
        String sql3 = null;
        int saveDays = 0;
        String clearupDate = null;
        String[] files = null;

        try
        {
            sdcard = Files.getSDPath();
            if (PubUtils.fileIsExist(sdcard + "ScrapMetals/database/" + "trade.db3"))
            {
                saveDays = context.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("save_days", 30);
                clearupDate = DateTime.addDays(DateTime.getNowShort().substring(0, 8), -saveDays);

                // 清理数据库
                sql1 = "DELETE FROM T_Person WHERE F_AddTime<='" + clearupDate + "235959' AND F_IsUpload='1'";
                sql2 = "DELETE FROM T_Goods WHERE F_AddTime<='" + clearupDate + "235959' AND F_IsUpload='1'";
                sql3 = "DELETE FROM T_Trade WHERE F_TradeTime<='" + clearupDate + "235959' AND F_IsUpload='1'";
                db = SQLiteDatabase.openOrCreateDatabase(sdcard + "ScrapMetals/database/" + "trade.db3", null);
                // The three deletes commit together or not at all.
                db.beginTransaction();
                db.execSQL(sql1);
                db.execSQL(sql2);
                db.execSQL(sql3);
                db.setTransactionSuccessful();
                db.endTransaction();

                // 清理照片
                files = getDirectory();
                if (files != null)
                {
                    for (int i = 0; i < files.length; i++)
                    {
                        if (!files[i].equals("person"))
                        {
                            // Every folder other than "person" must parse as an integer; otherwise
                            // the exception goes to the catch below and the temp-folder steps are
                            // skipped.
                            if (Integer.valueOf(files[i]) < Integer.valueOf(clearupDate))
                            {
                                Files.deleteFolder(sdcard + "ScrapMetals/photo/" + files[i]);
                            }
                        }
                    }
                }

                // 清空临时文件卡目录
                Files.deleteFolder(sdcard + "ScrapMetals/temp/");
                Files.createDirectory(sdcard + "ScrapMetals/temp/");
                Files.createDirectory(sdcard + "ScrapMetals/photo/person/");
                Files.createDirectory(sdcard + "ScrapMetalsBackup/");
            }
        }
        catch (Exception e)
        {
            // A failure between beginTransaction and endTransaction leaves the transaction open,
            // so it is ended here without being marked successful, which rolls it back.
            if (db != null && db.isOpen() && db.inTransaction())
            {
                db.endTransaction();
            }
        }
        finally
        {
            if (db != null && db.isOpen())
            {
                db.close();
            }
        }
    }

    private void executeInitTask()
    {
        InitTask initTask = new InitTask(this);

        try
        {
            initTask.execute();
        }
        catch (Exception e)
        {
            PubUtils.messageBox(this, e.getMessage());
        }
    }

    /**
     * Runs the three setup steps on a background thread and reports a status line before each
     * step. The context is this activity.
     */
    class InitTask extends AsyncTask<Void, String, Void>
    {
        private Context context = null;

        public InitTask(Context context)
        {
            this.context = context;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            publishProgress("正在读取系统配置......");
            initConfigFile(context);
            publishProgress("正在初始化数据库......");
            initDB(context);
            publishProgress("正在清理历史记录......");
            clearHistory(context);
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values)
        {
            // Runs on the UI thread, so the TextView can be updated here.
            textViewStart.setText(values[0]);
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Finishing after starting HomeActivity removes the splash from the back stack.
            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
            LoginActivity.this.finish();
        }
    }

    /**
     * Returns the names of every entry in ScrapMetals/photo, or null when that folder is missing.
     * The filter accepts all names.
     */
    private String[] getDirectory()
    {
        String path = null;
        File file = null;
        String[] files = null;

        if (!PubUtils.fileIsExist(PublicConstant.SDPath + "ScrapMetals/photo/"))
        {
            return null;
        }

        path = PublicConstant.SDPath + "ScrapMetals/photo/";
        file = new File(path);
        files = file.list(new FilenameFilter()
        {
            public boolean accept(File path, String name)
            {
                return true;
            }
        });
        return files;
    }

    /**
     * Null or blank paths count as missing rather than being resolved against the working
     * directory.
     */
    private boolean isExistFile(String fileName)
    {
        if (fileName == null || fileName.trim().length() <= 0)
        {
            return false;
        }
        File f = new File(fileName);
        return f.exists();
    }

    /**
     * Appends a separator to destPath if it lacks one, and creates the folder; returns false when
     * destPath is blank or the folder can't be created. Copies in 1024-byte chunks until read
     * returns 0 or less. The try-with-resources closes both streams even when an IOException is
     * passed on to the caller.
     */
    private boolean copyAssets(Context context, String srcFile, String destPath) throws IOException
    {
        if (destPath == null || destPath.trim().length() <= 0)
            return false;

        if (!destPath.substring(destPath.trim().length() - 1).equals(File.separator))
        {
            destPath += File.separator;
        }

        if (!Files.createDirectory(destPath))
            return false;

        byte[] buffer = new byte[1024];
        int length = 0;
        try (InputStream in = context.getAssets().open(srcFile);
             OutputStream out = new FileOutputStream(destPath + srcFile))
        {
            while ((length = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, length);
            }
            out.flush();
        }

        return true;
    }

    /**
     * If DateTime.getNowShort returns exactly 12 characters, the four from index 8 onward are
     * parsed as the int; any other length gives 0.
     */
    public static int getIntByTime()
    {
        String nowDate = DateTime.getNowShort();
        if (nowDate.length() != 12)
        {
            return 0;
        }
        else
        {
            return Integer.parseInt(nowDate.substring(8));
        }
    }
}
