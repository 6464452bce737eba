/*
 * Receives JPush broadcasts and acts on two of them. A custom message is parsed from JSON into a
 * Command and posted as what=1 to the application's shared SSDApplication.handler. A tapped
 * notification is reported back to JPush, and then open() brings the app up. The registration and
 * notification-received branches read their extras but use nothing, and the rich-push branch is
 * empty. open() checks up to 30 running tasks to choose between the login screen and the messages
 * screen before it starts an activity.
 */
package com.sm.receiver;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import com.sm.ssd.Login;
import com.sm.ssd.SSDApplication;
import com.sm.ssd.ui.MessagesActivity;
import com.sm.util.JsonUtil;

import java.util.List;

public class JPushUserDefineReceiver extends BroadcastReceiver {
 /**
  * Holds the context of the latest broadcast and is overwritten on every onReceive, so it only
  * reflects the most recent push.
  */
 public static Context ctx;
 @Override
 public void onReceive(Context context, Intent intent) {
  ctx=context;
  Bundle bundle = intent.getExtras();
  if(JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())){
   bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
  }
  else if(JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())){
   String reciveString=bundle.getString(JPushInterface.EXTRA_MESSAGE);
   // A message that fails to parse gives null, and nothing is posted for it.
   Command cmd=JsonUtil.fromJson(reciveString, Command.class);
   if(cmd!=null)
   {
    Message msg=new Message();
    msg.what=1;msg.obj=cmd;
    // Posting hands the Command over to the handler's thread, so the receiver does no further work
    // on it.
    SSDApplication.handler.sendMessage(msg);
   }
  }
  else if(JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())){
   bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
  }
  else if(JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())){
   JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
   //打开自定义的Activity
   open(context, "com.sm.ssd", Login.class, MessagesActivity.class);
  }
  else if(JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())){
  }
 }

 //若本程序的任务正在运行：顶部界面是 firstClass 时启动 firstClass，否则启动 targetClass；未运行时启动 firstClass
 public void open(Context context,String packageName,Class<? extends Activity> firstClass,Class<? extends Activity> targetClass){
  Intent intent = new Intent();
  // NEW_TASK is needed because the start comes from a receiver context. With MAIN and LAUNCHER set
  // below, the intent behaves like a launcher tap and can bring an existing task forward.
  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
  intent.addCategory(Intent.CATEGORY_LAUNCHER);
  intent.setAction(Intent.ACTION_MAIN);

  //判断该软件是否已经登录过,即任务Task是否被启动了
  ActivityManager activtyManager=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
  List<RunningTaskInfo> runningTaskInfos =activtyManager.getRunningTasks(30);
  ComponentName component1=new ComponentName(context, firstClass);
  ComponentName component2=new ComponentName(context, targetClass);
  // This is the default when no returned task belongs to packageName: start firstClass.
  intent.setComponent(component1);
  for(int i=0;i<runningTaskInfos.size();i++){
   RunningTaskInfo runningInfo=runningTaskInfos.get(i);
   //若该程序有登录过
   ComponentName curTopActivity=runningInfo.topActivity;
   // Only the first task whose top activity is in packageName decides. For example, if Login is on
   // top, Login is started again; if any other screen of the app is on top, targetClass is
   // started.
   if(curTopActivity.getPackageName().equals(packageName)){
    if(curTopActivity.equals(component1)){
     intent.setComponent(component1);
    }else{
     intent.setComponent(component2);
    }
    break;
   }
  }
  context.startActivity(intent);
 }

}
