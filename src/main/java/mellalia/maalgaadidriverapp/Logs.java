/*
 * Sends debug messages to both logcat and a database log table, and exports that table to a text
 * file. setLog swallows every failure so logging cannot disrupt its caller. createLogFile shows a
 * progress dialog, writes the stored log text to external storage or the app cache, clears the
 * table only after the write succeeds, and returns whether it worked.
 */
package mellalia.maalgaadidriverapp;

import android.os.Environment;
import android.text.Html;
import android.util.Log;

import mellalia.maalgaadidriverapp.database.DataBaseHelper;
import mellalia.maalgaadidriverapp.utils.DialogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;

public class Logs {

    public static void setLog(String tag,String msg)
    {
        try {
            Log.d(tag, msg);
            new DataBaseHelper(MaalGaadi.mInstance).insertLogs(tag,msg);
        } catch (Exception e) {
        }
    }

    public boolean createLogFile()
    {
        DialogManager mDialogManager=new DialogManager();
        mDialogManager.showProcessDialog(MaalGaadi.mInstance,"Saving File...");
        boolean flag=false;
        File dir;
        // MEDIA_MOUNTED means mounted for writing, so read-only or absent storage falls back to
        // the private cache directory.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            dir =  new File(Environment.getExternalStorageDirectory()+"/Android/data/MaalGaadi Logs");

        }
        else
        {
            dir=MaalGaadi.mInstance.getApplicationContext().getCacheDir();
        }

        if(!dir.exists())
        {
            dir.mkdirs();
        }
        Log.e("dir", dir.toString());
        String text=new DataBaseHelper(MaalGaadi.mInstance).getLogs();
        File gpxfile=null;
        OutputStreamWriter outStream = null;
        FileOutputStream fOut = null;
        try {
            Date currentDate=new Date();
            // Only the day of month and an unpadded time go into the name, e.g. day 5 at 14:03:09
            // gives MaalGaadi_LOG_5-14:3:9.txt.
            String fileName="MaalGaadi_LOG_"+currentDate.getDate()+"-"+currentDate.getHours()+":"+currentDate.getMinutes()+":"+currentDate.getSeconds()+".txt";
            Log.e("fileName", fileName);
            gpxfile = new File(dir, fileName);

            gpxfile.createNewFile();

            fOut = new FileOutputStream(gpxfile);

            outStream = new OutputStreamWriter(fOut);


            // The text is parsed as HTML and appended as plain characters, so markup in log rows
            // is dropped; a null log writes a fixed placeholder instead.
            outStream.append(Html.fromHtml((text==null)?"I am testing logs":text));
            outStream.close();

            fOut.flush();
            fOut.close();
            flag=true;
            mDialogManager.stopProcessDialog();
            // Any failed write jumps to the catch first, so rows are deleted only once a file
            // holds them.
            new DataBaseHelper(MaalGaadi.mInstance).deleteLogs();
        }
        catch (Exception e)
        {
            flag=false;
            Log.e("Exception ", "Creating logs "+e.toString());
            mDialogManager.stopProcessDialog();
        }
        return  flag;
    }

}
