/*
 * Starts, stops and pings PushService with explicit intents. Each intent's action is
 * MQTT_CLIENT_ID plus a suffix, so the service can tell the three requests apart by their action
 * string. Each method needs only a Context, and nothing is stored between calls.
 */
package com.zenvavik.cngrainnewsapp.pushservice;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PushServiceManager {
    
    /**
     * The three action strings are built from this value once, when the class is initialised, so
     * with "NEWS" the start action is "NEWS.START"; changing the field later leaves them as they
     * were.
     */
    public static String MQTT_CLIENT_ID = "NEWS";
    /**
     * 发送到服务的动作：启动
     */
    private static final String ACTION_START = MQTT_CLIENT_ID + ".START";
    /**
     * 发送到服务的动作：停止
     */
    private static final String ACTION_STOP = MQTT_CLIENT_ID + ".STOP";
    /**
     * 发送到服务的动作：保持连接
     */
    private static final String ACTION_KEEPALIVE = MQTT_CLIENT_ID + ".KEEP_ALIVE";
    
    /**
     * 启动推送服务
     */
    public static void actionStart(Context ctx) {
        Intent i = new Intent(ctx, PushService.class);
        i.setAction(ACTION_START);
        ctx.startService(i);
        Log.i("actionStart", "启动服务");
    }
    
    /**
     * 停止推送服务
     */
    public static void actionStop(Context ctx) {
        Intent i = new Intent(ctx, PushService.class);
        i.setAction(ACTION_STOP);
        // stopService stops the service by its component and does not deliver this intent to
        // onStartCommand, so the ACTION_STOP action is not seen there.
        ctx.stopService(i);
        Log.i("actionStop", "关闭服务");
    }
    
    /**
     * 保持推送服务连接
     */
    public static void actionPing(Context ctx) {
        Intent i = new Intent(ctx, PushService.class);
        i.setAction(ACTION_KEEPALIVE);
        // startService creates the service first if it is not running, then hands it the
        // keep-alive action.
        ctx.startService(i);
        Log.i("actionPing", "Ping服务");
    }
    
}
