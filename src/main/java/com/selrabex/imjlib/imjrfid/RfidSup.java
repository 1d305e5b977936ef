/*
 * Shared Handler message codes, success and fail flags, preference keys and a static beep player
 * for the RFID helpers. initSound must run first, because it builds the SoundPool, loads two clips
 * under keys 1 and 2, and fetches the AudioManager that playSound reads. If playSound runs before
 * initSound, the null AudioManager makes it fail outside its try block. freeSound releases the
 * pool and sets it to null; after that, playSound's failure is caught and printed.
 */
package com.selrabex.imjlib.imjrfid;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.selrabex.imjlib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * RFID 公共常量与提示音工具
 */
public class RfidSup {
    /**
     * These twenty what-codes are all distinct, and receivers switch on msg.what, so a new code
     * must not reuse any of them.
     */
    public static final int MSG_SHOWMSG=117;  //Toast
    public static  final int MSG_CONNECTON=111;  //链接RFID
    public static  final int MSG_CONNECTOFF=112;  //断开RFID
    public static  final int MSG_UPDATEBTNCONNECT=950;  //更新连接状态
    public static final int MSG_RUNNING_DISCONNECT_TIMER = 940;

    public static  final int MSG_FLAG_UPDATE_TIME=987;  // 更新时间字段
    public static  final int MSG_FLAG_START=988;   //开始盘点
    public static final int MSG_FLAG_STOP = 990;
    public static final int MSG_FLAG_UHFINFO_LIST = 960;
    public static final int MSG_FLAG_UHFINFO = 961;   //添加标签

    public static  final int MSG_READDATA=991;   //读标签

    public static  final int MSG_SHOWSCANINFO=996;  //统计数量
    public static  final int MSG_SHOWDATAINFO=995;  // 添加选项
    public static  final int MSG_SELECTSCAN=997;   //选择


    public static  final int MSG_PLAYSOUND=998;  //提示音
    public static  final int MSG_LIGHTON=120;  //点亮

    public static  final int MSG_CONNECTING=113;  //连接中
    public static  final int MSG_ADDEPC=999;  // 添加EPC
    public static  final int MSG_DISABLE = 201; //禁用界面
    public static  final int MSG_ENALE = 202; //界面恢复

    public static final String SAVEDRFIDDEVICE="RFID_DEVICE";       //RFID modle 地址
    public static final String SAVEDQUERYVALUE="RFID_QUERY_VALUE";  //查询值


    /**
     * These go in arg1 of MSG_FLAG_START and MSG_FLAG_STOP messages.
     */
    public  static  final int FLAG_SUCCESS=10;
    public  static  final int FLAG_FAIL=11;


    private static  String[] mmdevices={"一体","USB","UHF"};  //device mode
    /** SoundPool对象 */
    private static SoundPool soundPool;
    /** 音效ID对应表 */
    private static java.util.HashMap<Integer, Integer> soundMap = new HashMap<Integer, Integer>();
    private static AudioManager am = null;
    private static float volumnRatio;

    /**
     * 温馨提示：不同安卓手机响铃时音量大小范围可能是不一样的，例如有些是0~7，有些是0~15（用getStreamMaxVolume方法获取最大音量）；
     * 所以下面为了适应各种情况，不能将音量值写成绝对数值，本例使用比例值
     **/
    // 初始化音频
    public static void initSound(Context context) {

        // 第一个参数为同时播放数据流的最大个数，第二数据流类型，第三为声音质量
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        // Key 1 is the beep played for each batch of found tags, and key 2 is the error clip. An
        // unknown key makes soundMap.get return null, and unboxing that in playSound throws inside
        // the try.
        soundMap.put(1,soundPool.load(context, R.raw.barcodebeep, 1));
        soundMap.put(2,soundPool.load(context, R.raw.serror, 1));

        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // 实例化AudioManager对象

    }

    // 释放音频
    public static void freeSound() {
        if(soundPool!=null) {
            soundPool.release();
        }
        soundPool=null;
    }

    // 播放音频
    public static void playSound(int sound) {
        // Volume is the current stream volume divided by the maximum. For example, 5 of 15 gives
        // 0.33 for both channels. The maximum is a float, so the division is not integer division.
        float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 返回当前AudioManager对象的最大音量值
        volumnRatio = am.getStreamVolume(AudioManager.STREAM_MUSIC)
                / audioMaxVolumn;
        // 返回当前AudioManager对象的音量值

        try {
            soundPool.play(soundMap.get(sound), volumnRatio, volumnRatio, 1, 0, 1);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Function to get device list
     *
     */
    public static List<String> getDeviceList() {
        // Each call builds a new list, so callers can change it without touching mmdevices.
        List<String> list = new ArrayList<String>();

          for(int i=0;i<mmdevices.length;i++) {
            list.add(mmdevices[i]);
        }

        return list;
    }
}
