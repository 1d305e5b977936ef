/*
 * Runs a help screen with two tabs: a hardware tab that shows a web page in a WebView, and a
 * software tab that lists tutorial entries, each of which streams an MP4 from the configured
 * server. initHelpCenter must run once after setContentView, because it fills every view field
 * that the click handler and startVideo later use. A single onClick dispatches on the view id.
 * Title taps swap the highlight colour and decide which content layout is visible. A tutorial
 * entry calls startVideo, which swaps the software list out for the video layout. The stop icon
 * swaps them back.
 */
package com.selrabex.imjyinid.personal;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;

public class HelpCenterActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Shared player: startVideo loads it, and the stop icon and the error listener stop it.
     */
    public VideoView videoView;
    //帮助中心的控件：返回图标iv_helpcenter_finish，退出视频图标iv_stop_video，视频布局ll_Video
    public ImageView iv_helpcenter_finish,iv_stop_video;
    /**
     * Container for the player, made visible by startVideo and hidden by the stop icon or by
     * switching to the hardware tab.
     */
    public LinearLayout ll_Video;
    //标题--硬件说明和软件说明
    public TextView tv_Hardware_instructions,tv_Software_description;
    //内容布局--硬件说明和软件说明
    public LinearLayout ll_Hardware_instructions,ll_Software_description;
    //H5布局--硬件说明
    public WebView wv_show_hardware_instructions;
    //软件说明下的视频布局---连接蓝牙，扫机型，新建机型，编辑机型，多份打印，插入微信二维码，插入一维码，插入二维码，插入图像，导入Excel文件，全面操作，文字对齐，调整字体，调整浓度
    public LinearLayout ll_show_video_LinkBluetooth,ll_show_video_ScanModel,ll_show_video_CreateModel,ll_show_video_EditModel,ll_show_video_MultiplePrint,
            ll_show_video_InsertWeChatQRCode,ll_show_video_InsertOneDimensionalCode,ll_show_video_InsertQRCode,ll_show_video_InsertImg,ll_show_video_ImportExcel,
            ll_show_video_TotalOperation,ll_show_video_TextAlignment,ll_show_video_AdjustText,ll_show_video_AdjustConcentration ;
    //播放结束后提示
    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
        /**
         * Only shows a toast when playback ends; the video layout stays on screen until the user
         * taps the stop icon.
         */
        @Override
        public void onCompletion(MediaPlayer mp) {
             Toast.makeText(HelpCenterActivity.this,"播放完成了",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);

        //初始化帮助中心的View控件
        initHelpCenter();
    }

    /**
     * 初始化帮助中心的View控件
      */
    public void initHelpCenter(){
        // Each lookup assumes the view exists in activity_help_center; a missing id would return
        // null and fail on the following setOn... call.
        videoView =(VideoView)findViewById(R.id.videoview);
        //设置视频播放器监听对象
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                videoView.stopPlayback();
                return true;
            }
        });
        //返回键
        iv_helpcenter_finish =(ImageView) findViewById(R.id.iv_helpcenter_finish);
        iv_helpcenter_finish.setOnClickListener(this);

        //显示硬件说明html的H5页面
        wv_show_hardware_instructions=findViewById(R.id.wv_show_hardware_instructions);
        // The page URL is the server base plus a fixed path. It loads once here and is not
        // reloaded when the user switches tabs.
        wv_show_hardware_instructions.loadUrl(IMJConfig.HttpServer+"/T10_Instructions");

        tv_Hardware_instructions=(TextView)findViewById(R.id.tv_Hardware_instructions);
        tv_Software_description=(TextView)findViewById(R.id.tv_Software_description);
        tv_Hardware_instructions.setOnClickListener(this);
        tv_Software_description.setOnClickListener(this);
        // Marks the software tab as selected at start-up; the hardware title keeps its colour from
        // the layout until a tab is tapped.
        tv_Software_description.setTextColor(ContextCompat.getColor(this,R.color.colorOrange));
        //硬件说明部分
        ll_Hardware_instructions=(LinearLayout) findViewById(R.id.ll_Hardware_instructions);
        ll_Hardware_instructions.setOnClickListener(this);

        //软件说明部分
        ll_Software_description=(LinearLayout)findViewById(R.id.ll_Software_description);
        ll_Software_description.setOnClickListener(this);
        //软件说明--视频布局
        ll_Video=(LinearLayout)findViewById(R.id.ll_Video);
        ll_show_video_LinkBluetooth=(LinearLayout)findViewById(R.id.ll_show_video_LinkBluetooth);
        ll_show_video_LinkBluetooth.setOnClickListener(this);
        ll_show_video_ScanModel=(LinearLayout)findViewById(R.id.ll_show_video_ScanModel);
        ll_show_video_ScanModel.setOnClickListener(this);
        ll_show_video_CreateModel=(LinearLayout)findViewById(R.id.ll_show_video_CreateModel);
        ll_show_video_CreateModel.setOnClickListener(this);
        ll_show_video_EditModel=(LinearLayout)findViewById(R.id.ll_show_video_EditModel);
        ll_show_video_EditModel.setOnClickListener(this);
        ll_show_video_MultiplePrint=(LinearLayout)findViewById(R.id.ll_show_video_MultiplePrint);
        ll_show_video_MultiplePrint.setOnClickListener(this);
        ll_show_video_InsertWeChatQRCode=(LinearLayout)findViewById(R.id.ll_show_video_InsertWeChatQRCode);
        ll_show_video_InsertWeChatQRCode.setOnClickListener(this);
        ll_show_video_InsertOneDimensionalCode=(LinearLayout)findViewById(R.id.ll_show_video_InsertOneDimensionalCode);
        ll_show_video_InsertOneDimensionalCode.setOnClickListener(this);
        ll_show_video_InsertQRCode=(LinearLayout)findViewById(R.id.ll_show_video_InsertQRCode);
        ll_show_video_InsertQRCode.setOnClickListener(this);
        ll_show_video_InsertImg=(LinearLayout)findViewById(R.id.ll_show_video_InsertImg);
        ll_show_video_InsertImg.setOnClickListener(this);
        ll_show_video_ImportExcel=(LinearLayout)findViewById(R.id.ll_show_video_ImportExcel);
        ll_show_video_ImportExcel.setOnClickListener(this);
        ll_show_video_TotalOperation=(LinearLayout)findViewById(R.id.ll_show_video_TotalOperation);
        ll_show_video_TotalOperation.setOnClickListener(this);
        ll_show_video_TextAlignment=(LinearLayout)findViewById(R.id.ll_show_video_TextAlignment);
        ll_show_video_TextAlignment.setOnClickListener(this);
        ll_show_video_AdjustText=(LinearLayout)findViewById(R.id.ll_show_video_AdjustText);
        ll_show_video_AdjustText.setOnClickListener(this);
        ll_show_video_AdjustConcentration=(LinearLayout)findViewById(R.id.ll_show_video_AdjustConcentration);
        ll_show_video_AdjustConcentration.setOnClickListener(this);
        iv_stop_video=(ImageView)findViewById(R.id.iv_stop_video);
        iv_stop_video.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids without a case fall through with no effect.
        switch (view.getId()){
            case R.id.iv_helpcenter_finish://返回--Home页面
                AppIMJEditor.gotoMain(this,4);
                break;

            case R.id.iv_stop_video://退出视频播放，返回软件说明
                // Stops the stream first and then restores the list, reversing the two visibility
                // changes in startVideo.
                videoView.stopPlayback();
                ll_Video.setVisibility(View.GONE);
                ll_Software_description.setVisibility(View.VISIBLE);
                break;

            case R.id.tv_Hardware_instructions://标题---切换硬件说明
                tv_Software_description.setTextColor(ContextCompat.getColor(this,R.color.Gray));
                tv_Hardware_instructions.setTextColor(ContextCompat.getColor(this,R.color.colorOrange));
                ll_Software_description.setVisibility(View.GONE);
                // Also hides the video layout, so switching tabs during playback removes the
                // player from view along with the list.
                ll_Video.setVisibility(View.GONE);
                ll_Hardware_instructions.setVisibility(View.VISIBLE);

                break;

            case R.id.tv_Software_description://标题---切换软件说明
                tv_Hardware_instructions.setTextColor(ContextCompat.getColor(this,R.color.Gray));
                tv_Software_description.setTextColor(ContextCompat.getColor(this,R.color.colorOrange));
                ll_Hardware_instructions.setVisibility(View.GONE);
                // Shows the list rather than the video layout, so returning to this tab never
                // reopens a video that was left open.
                ll_Software_description.setVisibility(View.VISIBLE);
                break;

            case R.id.ll_show_video_LinkBluetooth://播放连接蓝牙视频
                // Every video case builds its URL as HttpServer + "/mp4/" + file name, e.g. this
                // one becomes HttpServer + "/mp4/LinkBluetooth.mp4"; adding a tutorial needs a
                // layout entry, a listener in initHelpCenter and a case here.
                startVideo(IMJConfig.HttpServer+"/mp4/LinkBluetooth.mp4");
                break;

            case R.id.ll_show_video_ScanModel://播放扫机型视频
                startVideo(IMJConfig.HttpServer+"/mp4/ScanModel.mp4");
                break;

            case R.id.ll_show_video_CreateModel://播放新建机型视频
                startVideo(IMJConfig.HttpServer+"/mp4/CreateModel.mp4");
                break;

            case R.id.ll_show_video_EditModel://播放编辑机型视频
                startVideo(IMJConfig.HttpServer+"/mp4/EditModel.mp4");
                break;

            case R.id.ll_show_video_MultiplePrint://播放多份打印视频
                startVideo(IMJConfig.HttpServer+"/mp4/MultiplePrint.mp4");
                break;

            case R.id.ll_show_video_InsertWeChatQRCode://播放插入微信二维码视频
                startVideo(IMJConfig.HttpServer+"/mp4/InsertWeChatQRCode.mp4");
                break;

            case R.id.ll_show_video_InsertOneDimensionalCode://播放插入一维码视频
                startVideo(IMJConfig.HttpServer+"/mp4/InsertOneDimensionalCode.mp4");
                break;

            case R.id.ll_show_video_InsertQRCode://播放插入二维码视频
                startVideo(IMJConfig.HttpServer+"/mp4/InsertQRCode.mp4");
                break;

            case R.id.ll_show_video_InsertImg://播放插入图像视频
                startVideo(IMJConfig.HttpServer+"/mp4/InsertImg.mp4");
                break;

            case R.id.ll_show_video_ImportExcel://播放导入Excel文件视频
                startVideo(IMJConfig.HttpServer+"/mp4/ImportExcel.mp4");
                break;

            case R.id.ll_show_video_TotalOperation://播放全面操作视频
                startVideo(IMJConfig.HttpServer+"/mp4/TotalOperation.mp4");
                break;

            case R.id.ll_show_video_TextAlignment://播放文字对齐视频
                startVideo(IMJConfig.HttpServer+"/mp4/TextAlignment.mp4");
                break;

            case R.id.ll_show_video_AdjustText://播放调整字体视频
                startVideo(IMJConfig.HttpServer+"/mp4/AdjustText.mp4");
                break;

            case R.id.ll_show_video_AdjustConcentration://播放调整浓度视频
                startVideo(IMJConfig.HttpServer+"/mp4/AdjustConcentration.mp4");
                break;
        }
    }

    //播放视频
    public void startVideo(String videoUrl){
        // Swaps the list for the player before loading, so the VideoView is visible when playback
        // begins.
        ll_Video.setVisibility(View.VISIBLE);
        ll_Software_description.setVisibility(View.GONE);
        Uri uri =Uri.parse(videoUrl);
        // Each call attaches a new MediaController and a new completion listener, replacing the
        // ones from any earlier video.
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
        videoView.setVideoURI(uri);
        // VideoView prepares the URI asynchronously; start here requests playback that begins once
        // preparation finishes.
        videoView.start();
    }
}
