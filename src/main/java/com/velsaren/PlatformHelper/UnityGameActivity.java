/*
 * Extends the Unity player activity with methods the game calls into. Notification calls go to
 * UnityNotificationManager, and device and clipboard queries go to AndroidUtil. Results are sent
 * back to the Unity object "Main" as "FuncName|payload" strings. onCreate stores the activity in
 * mContext, so the context-based helpers rely on it having run. The battery level is cached by a
 * receiver that is registered in onStart and removed in onStop. The back key opens a confirmation
 * dialog, and restartApplication relaunches the package from a background thread before killing
 * the process.
 */
package com.velsaren.PlatformHelper;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Debug;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class UnityGameActivity extends UnityPlayerActivity {
	
	/**
	 * Holds this activity once onCreate has run; before that it is null and is passed on as null
	 * to the AndroidUtil helpers.
	 */
	protected Context mContext = null;
	
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        
    }

    public void SetNotification(int id,long delay,String title,String content, String tickertext, int vibrate,int light,int number,String sound,String color,int ledonms,int ledoffms,String action){
    	UnityNotificationManager.SetNotification(id,delay,title,content,tickertext,vibrate,light,number,sound,color,ledonms,ledoffms,action);
    }
    public void SetRepeatingNotification(int id,long delay,String title,String content, String tickertext, long repeatdelay,int vibrate,int light,int number,String sound,String color,int ledonms,String action){
    	UnityNotificationManager.SetRepeatingNotification(id,delay,title,content,tickertext,repeatdelay,vibrate,light,number,sound,color,ledonms,action);    	
    }
    public void CancelNotification(int id){
    	UnityNotificationManager.CancelNotification(id);
    }
    public void CancelAll(){
    	UnityNotificationManager.CancelAll();
    }
    
    public void SendJsonToUnity(String FuncName,String Json) {
    	// UnitySendMessage targets the game object "Main" and its method "ReceiveSDKJson". The
    	// receiver must split on the first "|" to separate the function name from the JSON, e.g.
    	// "login|{...}".
    	UnityPlayer.UnitySendMessage("Main", "ReceiveSDKJson", FuncName+"|"+Json);
    }
    
    /**
     * Expects alternating keys and values; e.g. FuncName "login" with ["uid","42","name","a"]
     * sends login|{"uid":"42","name":"a"}. An odd-sized list makes get(i+1) throw
     * IndexOutOfBoundsException on the last key, and an empty list sends login|{}.
     */
    public void SendJsonToUnity(String FuncName,List<String> keyValList) {
    	StringBuilder sb = new StringBuilder("{");
    	for(int i=0;i<keyValList.size();i+=2){
    		// separate pairs with a comma, none after the last one
    		if(i!=0) sb.append(",");
    		sb.append("\""+keyValList.get(i)+"\":\""+keyValList.get(i+1)+"\"");
    	}
    	sb.append("}");
    	UnityPlayer.UnitySendMessage("Main", "ReceiveSDKJson", FuncName+"|"+sb);
    }

    public void SendMsgToUnity(String FuncName,String Message) {
    	// Uses the same "Main" object as the JSON variants but the method "ReceiveSDKMsg", so
    	// plain text and JSON payloads reach different Unity handlers.
    	UnityPlayer.UnitySendMessage("Main", "ReceiveSDKMsg", FuncName+"|"+Message);
    }
    
    public void installAPK(String path){
    	AndroidUtil.installAPK(mContext,path);
    }
    
    /**
     * Reads an asset through the AssetManager, not a file system path, copying 1024-byte chunks
     * until read returns -1. On IOException the error is logged and the bytes copied so far are
     * returned, which is an empty array when open itself fails.
     */
    public byte[] readFile(String path) {
    	ByteArrayOutputStream bos = new ByteArrayOutputStream();    	         
        try {     
            InputStream istr=getAssets().open(path);     
            byte bytetemp[] = new byte[1024];     
            int size=0;     
            while ((size=istr.read(bytetemp)) != -1) {     
                bos.write(bytetemp,0,size);     
            }     
            bos.close();
            istr.close(); 
        } catch (IOException e) {   
            Log.e("readFile error:", e.getMessage());   
        }       
        return bos.toByteArray();
          
    }
    
    public void copyTextToClipboard(final String content){
    	AndroidUtil.copyTextToClipboard(mContext,content);
    }
    
    public String getTextFromClipboard(){
    	return AndroidUtil.getTextFromClipboard(mContext);
    }
    
    public String getOSVersion(){
    	return AndroidUtil.getOSVersion();
    }
    
    public String getOSName(){
    	return AndroidUtil.getOSName();
    }
    
    public String getPhoneType(){
    	return AndroidUtil.getPhoneType();
    }
    
    public String getNetworkType(){
    	return AndroidUtil.getNetworkType(mContext);
    }
    
    public int getBatteryLevel(){
    	// Returns the value cached by the battery receiver. It is 100 until the first
    	// ACTION_BATTERY_CHANGED broadcast arrives and does not change while the activity is
    	// stopped.
    	return batteryLevel;
    }
    public String getOperator(){
    	return AndroidUtil.getOperator(mContext);
    }
    
    public String getWeithAndHeight(){
    	return AndroidUtil.getWeithAndHeight(mContext);
    }
    public String getPhoneBrand(){
    	return AndroidUtil.getPhoneBrand();
    }
    
    //获取当前手机 IMSI 号
    public String getIMSI(){
    	return AndroidUtil.getIMSI(mContext);
    }
    
    //获取当前手机MAC地址
    public String getMacAddress(){
    	return AndroidUtil.getMacAddress(mContext);
    }
    
    //获取手机可用内存RAM、ROM
    public String getMemory(){
    	return AndroidUtil.getMemory(mContext);
    }
    
    //获取手机硬件ID
    public String getDeviceID(){
    	return AndroidUtil.getDeviceID(mContext);
    }
    
	/**
	 * Sums the total PSS of the running process whose name matches a name derived from the runtime
	 * class. That name is the class name cut at its last dot, e.g.
	 * com.velsaren.PlatformHelper.UnityGameActivity gives com.velsaren.PlatformHelper. Returns
	 * "not find" when no running process has that name.
	 */
	public  String getApiMemory(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessList = mActivityManager.getRunningAppProcesses();
        String applicationname = this.getClass().getName();
        int lastDot = applicationname.lastIndexOf(".");
        applicationname = applicationname.substring(0, lastDot);
        for (int i = 0; i < appProcessList.size(); i++) {
            ActivityManager.RunningAppProcessInfo appProcess = appProcessList.get(i);
            if (appProcess.processName.equals(applicationname)) {
                Debug.MemoryInfo[] memoryInfo = mActivityManager
                        .getProcessMemoryInfo(new int[] { appProcess.pid });
                long memSize=0;
                for(Debug.MemoryInfo mem:memoryInfo){
                    memSize += mem.getTotalPss();
                }
                // getTotalPss reports kilobytes, and multiplying by 1024 gives the byte count
                // Formatter.formatFileSize expects; e.g. 51200 KB becomes 52428800 bytes.
                return Formatter.formatFileSize(context, memSize*1024);
            }
        }
		return "not find"; 
	}
	
	/**
	 * Written by mBatInfoReveiver and read by getBatteryLevel.
	 */
	protected int batteryLevel = 100;
	private BroadcastReceiver mBatInfoReveiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// Stores the "level" extra as sent; if the intent lacks it, the value becomes 100.
				batteryLevel = intent.getIntExtra("level", 100); 
			}
		}
	};
	
    @Override  
    protected void onStart() {  
		super.onStart();
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering here delivers the current
		// level right away rather than waiting for the next change.
		registerReceiver(mBatInfoReveiver, new IntentFilter(  
				Intent.ACTION_BATTERY_CHANGED));  
    }  
      
    @Override  
    protected void onStop() {  
		super.onStop();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so this relies on the matching registration in onStart.
		unregisterReceiver(mBatInfoReveiver);
    }  
    
    //设置一个确定取消的提示窗  
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {  
        // Both dialog buttons share this listener. Only BUTTON_POSITIVE finishes the activity; any
        // other button takes the default branch, the dialog closes and the game keeps running.
        public void onClick(DialogInterface dailog, int which) {
            switch (which) {  
            case DialogInterface.BUTTON_POSITIVE:
            	dailog.dismiss(); 
            	finish();
                break;  
            default:
                break;  
            }  
        }  
    };
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Every key, back included, returns false without calling super.onKeyDown, so the parent's
        // key handling does not run here. Each back press builds and shows a new dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
        	AlertDialog alert = new AlertDialog.Builder(this).create();  
        	alert.setTitle("\u7cfb\u7edf\u63d0\u793a");  
            alert.setMessage("\u786e\u5b9a\u8981\u9000\u51fa\u5417");  
            alert.setButton(DialogInterface.BUTTON_POSITIVE, "\u786e\u5b9a", listener); 
            alert.setButton(DialogInterface.BUTTON_NEGATIVE, "\u53d6\u6d88", listener); 
            alert.show();  
            return false;
        }  
        return false;
    }

    public void restartApplication() {
    	// The relaunch and the process kill run on a new thread, while finish() below runs
    	// straight away on the calling thread.
    	new Thread()
    	{
    		public void run()
    		{		    	
		    	Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());  
		    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	startActivity(intent);
	    		// Ends the current process right after the launch is requested; nothing after this
	    		// line in run executes.
	    		android.os.Process.killProcess(android.os.Process.myPid());
    		}
    	}.start();
    	finish();
    }
}
