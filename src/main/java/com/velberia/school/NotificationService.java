/*
 * Keeps a list of local notifications in shared preferences and shows each one when its time
 * comes, through the push library's local-message call. Callers add entries with the static
 * addLocalNotification, which raises the shared pushId counter and stores a line
 * title@#@content@#@date@#@hour@#@min@#@repeat under PUSH_KEY plus that id. onCreate opens the
 * preferences, restores the counter and starts a background tick thread. Every ten seconds that
 * thread scans ids 0 to pushId, shows each entry whose time has passed, then deletes it or
 * rewrites it with a later time. The static helpers rely on share, which is set only once onCreate
 * has run.
 */
package com.velberia.school;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushManager;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NotificationService extends Service {
    /**
     * Preferences file shared by the tick thread and the static helpers; it is null until onCreate
     * runs, and only cleanAll checks for that.
     */
    private static SharedPreferences share = null;
    private static String PUSH_TAG = "PUSH_TAG";
    private static final String PUSH_KEY = "PUSH_KEY";
    private static final String PUSH_ID = "PUSH_ID";
    /**
     * Highest id handed out so far; addLocalNotification increments before saving, so its ids
     * start at 1, and the scan loop uses this as its upper bound.
     */
    private static int pushId = 0;
    private int m_startId = 0;
    private Intent m_intent = null;
    private Thread tickThread = null;

    private int tag = 0;

    private static final SimpleDateFormat dateFormatter
            = new SimpleDateFormat("yyyyMMdd");
    private static final SimpleDateFormat hourFormatter
            = new SimpleDateFormat("HH");
    private static final SimpleDateFormat minuteFormatter
            = new SimpleDateFormat("mm");

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        share = this.getSharedPreferences(PUSH_TAG, MODE_PRIVATE);

        // 获取上一次本地推送的id
        String lastId = getPushInfo(PUSH_KEY + PUSH_ID);
        // An absent key reads as the empty string, meaning no entry has been added yet, so
        // counting starts from zero.
        if (lastId.equals(""))
            pushId = 0;
        else
            pushId = Integer.valueOf(getPushInfo(PUSH_KEY + PUSH_ID));

        // The thread keeps running until onDestroy interrupts it.
        tickThread = new Thread(new LocalNotificationTickThread());
        tickThread.start();
    }

    @Override
    public void onDestroy() {
        // The tick thread ends with this service; onCreate starts a new one.
        tickThread.interrupt();
        // 以上次启动参数再次调用onStart
        onStart(m_intent, m_startId);
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 记录此次启动参数
        m_intent = intent;
        // Kept so onDestroy can pass the latest start arguments to onStart.
        m_startId = startId;
        return super.onStartCommand(intent, flags, startId);
    }

    public class LocalNotificationTickThread implements Runnable {

        @Override
        public void run() {
            while (true) {
                try {
                    // Ten-second tick: an entry fires on the first scan at or after its minute, so
                    // it can be up to about ten seconds late.
                    Thread.sleep(10000);

                    // Zero means nothing has been added, so the scan is skipped.
                    if (pushId == 0)
                        continue;

                    // 检查当前本地推送是否要触发
                    for (int id = 0; id <= pushId; ++id) {
                        // 读取本地推送信息, 获取当前本地推送的配置
                        // notification format: title@#@content@#@date@#@hour@#@min@#@repeat
                        String infoStr = getPushInfo(PUSH_KEY + id);
                        // A missing key gives the empty string, which splits into one field and is
                        // skipped below; addLocalNotification never uses id 0, so that id lands
                        // here.
                        String[] notificationInfo = infoStr.split("@#@");

                        // Exactly six fields are required; a title or content that itself contains
                        // @#@ splits into more fields, and that entry is never shown.
                        if (notificationInfo.length == 6) {
                            // 本地通知的时间
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                            // Seconds are fixed to "00", so for example date yyyyMMdd, hour "09"
                            // and min "30" give yyyyMMdd093000.
                            // An entry whose date, hour or minute does not parse is skipped, and
                            // the scan goes on with the next id.
                            Date time = dateFormat.parse(String.format("%s%s%s%s",
                                    notificationInfo[2], notificationInfo[3], notificationInfo[4], "00"), new ParsePosition(0));
                            if (time == null)
                                continue;
                            // 当前时间
                            Date now = new Date(System.currentTimeMillis());

                            // process with notification
                            // 如果自定义通知时间已经过了, 则发送一次通知, 再根据通知规则里, 设置下个通知间隔
                            if (!time.after(now)) {
                                String title = notificationInfo[0];
                                String content = notificationInfo[1];

                                // 显示本地通知
                                show(title, content);

                                // 根据通知频率, 设置下一次通知
                                int repeat = Integer.valueOf(notificationInfo[5]);

                                Log.i("iOSPushTest", String.format("process notification: id=%d  title=%s  content=%s  repeat=%d  time=%s%s%s",
                                        id, title, content, repeat, notificationInfo[2], notificationInfo[3], notificationInfo[4]));

                                // 0:不重复, 1:1分钟后, 2:1小时后, 3:1天后, 4:7天后
                                switch (repeat) {
                                    // A repeat value outside 0 to 4 matches no case and leaves the
                                    // entry as it is, so it shows again on each later tick.
                                    case 0:
                                        // deletePushInfo takes the full key, while savePushInfo
                                        // adds the PUSH_KEY prefix itself.
                                        deletePushInfo(PUSH_KEY + id);
                                        Log.i("iOSPushTest", String.format("delete notification: %d", id));
                                        break;
                                    case 1:
                                        // The next time counts from now, not from the stored time,
                                        // and seconds are dropped when it is stored: shown at
                                        // 09:30:05, it is stored as 09:31 and parsed back as
                                        // 093100.
                                        Date inAMinute = addTime(now, 0, 0, 1);
                                        // Overwrites the same entry under PUSH_KEY plus id,
                                        // keeping title, content and repeat.
                                        savePushInfo("" + id, String.format("%s@#@%s@#@%s@#@%s@#@%s@#@%s",
                                                title, content, dateFormatter.format(inAMinute), hourFormatter.format(inAMinute), minuteFormatter.format(inAMinute), repeat));
                                        Log.i("iOSPushTest", String.format("reset notification, id=%d  time=%s", id, dateFormat.format(inAMinute)));
                                        break;
                                    case 2:
                                        // Shown at 23:40, the entry is next set for 00:40, because
                                        // Calendar rolls the date over to the following day.
                                        Date inAnHour = addTime(now, 0, 1, 0);
                                        savePushInfo("" + id, String.format("%s@#@%s@#@%s@#@%s@#@%s@#@%s",
                                                title, content, dateFormatter.format(inAnHour), hourFormatter.format(inAnHour), minuteFormatter.format(inAnHour), repeat));
                                        Log.i("iOSPushTest", String.format("reset notification, id=%d  time=%s", id, dateFormat.format(inAnHour)));
                                        break;
                                    case 3:
                                        Date inADay = addTime(now, 1, 0, 0);
                                        savePushInfo("" + id, String.format("%s@#@%s@#@%s@#@%s@#@%s@#@%s",
                                                title, content, dateFormatter.format(inADay), hourFormatter.format(inADay), minuteFormatter.format(inADay), repeat));
                                        Log.i("iOSPushTest", String.format("reset notification, id=%d  time=%s", id, dateFormat.format(inADay)));
                                        break;
                                    case 4:
                                        // Seven days ahead keeps the weekday and the hour and
                                        // minute of the moment it fired.
                                        Date inAWeek = addTime(now, 7, 0, 0);
                                        savePushInfo("" + id, String.format("%s@#@%s@#@%s@#@%s@#@%s@#@%s",
                                                title, content, dateFormatter.format(inAWeek), hourFormatter.format(inAWeek), minuteFormatter.format(inAWeek), repeat));
                                        Log.i("iOSPushTest", String.format("reset notification, id=%d  time=%s", id, dateFormat.format(inAWeek)));
                                        break;
                                }
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt from onDestroy ends the thread; if it arrives during a scan,
                    // the next sleep throws at once.
                    return;
                } catch (Exception e) {
                    // Any other exception, such as a repeat field that is not a number, abandons
                    // the rest of this pass; the loop carries on at the next tick.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts a local message dated to the current date, hour and minute rather than to the entry's
     * stored time.
     */
    public void show(String title, String content) {

        tag++;

        Date now = new Date(System.currentTimeMillis());

        XGLocalMessage local = new XGLocalMessage();
        local.setType(1);
        local.setTitle(title);
        local.setContent(content);
        local.setDate(dateFormatter.format(now));
        local.setHour(hourFormatter.format(now));
        local.setMin(minuteFormatter.format(now));

        XGPushManager.addLocalNotification(this.getApplicationContext(), local);
    }

    /**
     * Returns the empty string for an absent key; needs share to have been set by onCreate.
     */
    public static String getPushInfo(String key) {
        String strTransRet = share.getString(key, "");
        return strTransRet;
    }

    public static void savePushInfo(String id, String info) {
        // The key is PUSH_KEY plus id, so savePushInfo(PUSH_ID, ...) writes PUSH_KEYPUSH_ID, the
        // same key onCreate reads back; commit writes synchronously.
        share.edit().putString("PUSH_KEY" + id, info).commit();
    }

    public static void deletePushInfo(String key) {
        share.edit().remove(key).commit();
    }

    /**
     * Removes every stored entry and the saved counter, and returns quietly if onCreate has not
     * set share yet; the in-memory pushId keeps its value.
     */
    public static void cleanAll() {
        if (share == null) {
            return;
        }
        SharedPreferences.Editor editor = share.edit();
        if (editor == null) {
            return;
        }

        editor.clear();
        editor.commit();
    }

    /**
     * With pushId at 3, this saves 4 as the counter first and then stores the entry under
     * PUSH_KEY4, so onCreate restores 4 after a restart.
     */
    public static void addLocalNotification(String title, String content, String date, String hour, String min, int repeat) {
        try {
            // add notification infomation
            pushId++;
            savePushInfo(PUSH_ID, String.valueOf(pushId));
            savePushInfo("" + pushId, String.format("%s@#@%s@#@%s@#@%s@#@%s@#@%d", title, content, date, hour, min, repeat));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds days, then hours, then minutes in a Calendar for the default time zone and returns a
     * new Date; the argument is not changed.
     */
    public static Date addTime(Date time, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        cal.add(Calendar.DAY_OF_MONTH, day);
        cal.add(Calendar.HOUR, hour);
        cal.add(Calendar.MINUTE, minute);
        return cal.getTime();
    }
}
