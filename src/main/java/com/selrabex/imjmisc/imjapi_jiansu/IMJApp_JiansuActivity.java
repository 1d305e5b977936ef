/*
 * Builds a test screen whose buttons each send a fixed XML label description through the same
 * print-preview path. onClick chooses the XML string and hands it to printLabel. printLabel parses
 * it into m_arr_printItem, calls LabelBuild_Jiansu.buildPages with a fresh g_list and the device
 * type taken from the checkbox, then posts PRINT_RESULT to mHandler. The handler runs on the main
 * looper once onClick has returned, shows a toast and puts the first bitmap of g_list into the
 * ListView through m_list and m_adapter. The work shares state through these fields, so the order
 * parse, build, then handle must hold.
 */
package com.selrabex.imjmisc.imjapi_jiansu;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.ui.IMJTitleActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Acts as the one click listener for every button, so onClick picks the action by the view id.
 */
public class IMJApp_JiansuActivity extends IMJTitleActivity implements View.OnClickListener{
    @Override
    protected int getLayoutId() {
        return R.layout.activity_misc_jiansu;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleAndBackHome("江苏管线测试");
        // initView must run before initListener, because the setOnClickListener calls use the
        // button fields that initView assigns; calling them in the other order would throw a
        // NullPointerException.
        initView();
        initData();
        initListener();
    }

    /**
     * Read on every print: checked gives device type 0, unchecked gives 1.
     */
    private CheckBox checkT10orT20;
    private Button btnTest;
    private Button mBtnGuangJiaoJie_JinDi;
    private Button mBtnGuangJiaoJie_YuanDi;
    private Button mBtnGuangfenxian_JinDi;
    private Button mBtnGuangfenxian_YuanDi;
    private Button mBtnDuoMeiTi_JinDi;
    private Button mBtnDuoMeiTi_YuanDi;

    private Button mBtnFenGuangQi_ShangLian;
    private Button mBtnFenGuangQi_XiaLian;
    private Button mBtnFenGuangQi_PON;

    private Button mBtnONU_ShangLian;
    private Button mBtnONU_XiaLian;
    private Button mBtnONU_Device;

    private Button mBtnFaLanPan_ShangLian;
    private Button mBtnFaLanPan_XiaLian;

    private Button mBtnErJiFenGuangQi;
    private Button mBtnZhiRong;


    private Button mBtnFaLanPan;
    private Button mBtnONU;



    // new
    private Button mBtn_new_fengguanqi;
    private Button mBtn_new_falangpan;
    private Button mBtnduan;
    private Button mBtn_new_1_16;
    private Button mBtn_new_1_32;
    private Button mBtn_11014;
    // new

    private ListView lvbmps;
    /**
     * Backs the ListView. Each print clears it and the handler fills it, and each change must be
     * followed by m_adapter.notifyDataSetChanged before the list redraws.
     */
    private List<BitmapAdapter.BitmapInfo> m_list;
    private BitmapAdapter m_adapter;

    private void initView() {
        checkT10orT20 = (CheckBox)findViewById(R.id.checkT10orT20);
        btnTest = (Button)findViewById(R.id.btnTest);

        mBtnGuangJiaoJie_JinDi = (Button)findViewById(R.id.btn_am_guangjiaojie_jindi);
        mBtnGuangJiaoJie_YuanDi = (Button)findViewById(R.id.btn_am_guangjiaojie_yuandi);

        mBtnGuangfenxian_JinDi = (Button)findViewById(R.id.btn_am_guangfenxian_jindi);
        mBtnGuangfenxian_YuanDi = (Button)findViewById(R.id.btn_am_guangfenxian_yuandi);

        mBtnDuoMeiTi_JinDi = (Button)findViewById(R.id.btn_am_duomeiti_jindi);
        mBtnDuoMeiTi_YuanDi = (Button)findViewById(R.id.btn_am_duomeiti_yuandi);


        mBtnFenGuangQi_ShangLian = (Button)findViewById(R.id.btn_am_fenguangqi_shanglian);
        mBtnFenGuangQi_XiaLian = (Button)findViewById(R.id.btn_am_fenguangqi_xialian);
        mBtnFenGuangQi_PON = (Button)findViewById(R.id.btn_am_fenguangqi_pon);

        mBtnONU_ShangLian = (Button)findViewById(R.id.btn_am_onu_shanglian);
        mBtnONU_XiaLian = (Button)findViewById(R.id.btn_am_onu_xialian);
        mBtnONU_Device = (Button)findViewById(R.id.btn_am_onu_device);

        mBtnFaLanPan_ShangLian = (Button)findViewById(R.id.btn_am_falanpan_shanglian);
        mBtnFaLanPan_XiaLian = (Button)findViewById(R.id.btn_am_falanpan_xialian);


        mBtnErJiFenGuangQi = (Button)findViewById(R.id.btn_am_erjifenguangqi);
        mBtnZhiRong = (Button)findViewById(R.id.btn_am_zhirong);
        mBtnFaLanPan = (Button)findViewById(R.id.btn_am_falanpan);
        mBtnONU = (Button)findViewById(R.id.btn_am_onu);


        mBtnduan = (Button)findViewById(R.id.btnduan);
        // new
        mBtn_new_fengguanqi = (Button)findViewById(R.id.btn_new_fengguanqi);
        mBtn_new_falangpan = (Button)findViewById(R.id.btn_new_falanpan);

        mBtn_new_1_16 = (Button)findViewById(R.id.btn_new_1_16);
        mBtn_new_1_32 = (Button)findViewById(R.id.btn_new_1_32);
        mBtn_11014 = (Button)findViewById(R.id.btn_11014);
        // new

        lvbmps = (ListView)this.findViewById(R.id.lvbmps);
        m_list = new ArrayList<BitmapAdapter.BitmapInfo>();
        // The adapter holds this same list instance, so the later clear and add calls on m_list
        // change what it displays.
        m_adapter = new BitmapAdapter(this, m_list);
        lvbmps.setAdapter(m_adapter);
    }

    /**
     * Registers the activity on each button fetched in initView; a button fetched there but left
     * out here would do nothing when clicked.
     */
    private void initListener() {
        btnTest.setOnClickListener(this);
        mBtnGuangJiaoJie_JinDi.setOnClickListener(this);
        mBtnGuangJiaoJie_YuanDi.setOnClickListener(this);
        mBtnGuangfenxian_JinDi.setOnClickListener(this);
        mBtnGuangfenxian_YuanDi.setOnClickListener(this);
        mBtnDuoMeiTi_JinDi.setOnClickListener(this);
        mBtnDuoMeiTi_YuanDi.setOnClickListener(this);
        mBtnFenGuangQi_ShangLian.setOnClickListener(this);
        mBtnFenGuangQi_XiaLian.setOnClickListener(this);
        mBtnFenGuangQi_PON.setOnClickListener(this);
        mBtnONU_ShangLian.setOnClickListener(this);
        mBtnONU_XiaLian.setOnClickListener(this);
        mBtnONU_Device.setOnClickListener(this);
        mBtnFaLanPan_ShangLian.setOnClickListener(this);
        mBtnFaLanPan_XiaLian.setOnClickListener(this);
        mBtnErJiFenGuangQi.setOnClickListener(this);
        mBtnZhiRong.setOnClickListener(this);
        mBtnFaLanPan.setOnClickListener(this);
        mBtnONU.setOnClickListener(this);
        mBtnduan.setOnClickListener(this);
        // new

        mBtn_new_fengguanqi.setOnClickListener(this);
        mBtn_new_falangpan.setOnClickListener(this);

        mBtn_new_1_16.setOnClickListener(this);
        mBtn_new_1_32.setOnClickListener(this);
        mBtn_11014.setOnClickListener(this);
        // new
    }

    /**
     * Holds the last XML string that parsed successfully in printLabel, so printLabelReal can
     * parse it again.
     */
    private String m_curxml;

    @Override
    public void onClick(View view) {
        // Each case passes a fixed description: a Data root holding one Print element whose
        // PrintType, Code and ordered Text children parseXML turns into a print item. Several
        // buttons send the same string; for example all three ShangLian buttons and btn_am_onu
        // send PrintType 11012.
        switch (view.getId()) {
            case R.id.btn_am_guangjiaojie_jindi:
                printLabel("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Data><Print><PrintType>1103</PrintType><Code>GX-连云港-新海-光交-4946875</Code><Text>兴城4号公寓对面6栋楼-GJ0001</Text></Print></Data>");
                break;
            case R.id.btn_am_guangjiaojie_yuandi:
                printLabel("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Data><Print><PrintType>11031</PrintType><Code>GX-连云港-新海-光交-4946875</Code><Text>兴城4号公寓对面6栋楼-GJ0001</Text><Text>1</Text></Print></Data>");
                break;
            case R.id.btn_am_guangfenxian_jindi:
                printLabel("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Data><Print><PrintType>1103</PrintType><Code>GX-连云港-新海-光分-108</Code><Text>兴城4号公寓对面6栋楼-GF0001</Text></Print></Data>");
                break;
            case R.id.btn_am_guangfenxian_yuandi:
                printLabel("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Data><Print><PrintType>11031</PrintType><Code>GX-连云港-新海-光分-108</Code><Text>兴城4号公寓对面6栋楼-GF0001</Text><Text>1</Text></Print></Data>");
                break;
            case R.id.btn_am_duomeiti_jindi:
                printLabel("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Data><Print><PrintType>1103</PrintType><Code>GX-泰州-泰州-多媒体-1</Code><Text>文鑫苑-DMT0001</Text></Print></Data>");
                break;

            case R.id.btn_am_duomeiti_yuandi:
                printLabel("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Data><Print><PrintType>11031</PrintType><Code>GX-泰州-泰州-多媒体-1</Code><Text>文鑫苑-DMT0001</Text><Text>1</Text></Print></Data>");
                break;

            case R.id.btn_am_fenguangqi_shanglian:
                printLabel("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Data><Print><PrintType>11012</PrintType><Code>SZ1381693</Code><Text><![CDATA[ADS52509444]]></Text><Text><![CDATA[ ONU001 / 0-1-2]]></Text></Print></Data>");
                break;

            case R.id.btn_am_fenguangqi_xialian:
                printLabel("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Data><Print><PrintType>1101</PrintType><Code>GX-淮安-淮阴-ONU-3472727</Code><Text><![CDATA[A-11-12 <-> POS001 / 1]]></Text><Text><![CDATA[TO 淮安市盱眙县陵园路金阳光小区B4栋2单元-ZD-ONU001-ZX-F820]]></Text><Text><![CDATA[ ads123456790]]></Text></Print></Data>");
                break;

            case R.id.btn_am_fenguangqi_pon:
                // Code is empty here, so parseXML stores an empty string under Code instead of
                // leaving the key out.
                printLabel("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Data><Print><PrintType>11013</PrintType><Code></Code><Text><![CDATA[靖江东郊-OLT002-ZX-C300 / 1-2-6]]></Text><Text><![CDATA[汤家村-GJ0001-POS001-1:32 <-> A-33-44]]></Text></Print></Data>");
                break;

            case R.id.btn_am_onu_shanglian:
                printLabel("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Data><Print><PrintType>11012</PrintType><Code>SZ1381693</Code><Text><![CDATA[ADS52509444]]></Text><Text><![CDATA[ ONU001 / 0-1-2]]></Text></Print></Data>");
                break;

            case R.id.btn_am_onu_xialian:
                printLabel("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Data><Print><PrintType>1101</PrintType><Code>GX-淮安-淮阴-ONU-3472727</Code><Text><![CDATA[A-11-12 <-> POS001 / 1]]></Text><Text><![CDATA[TO 淮安市盱眙县陵园路金阳光小区B4栋2单元-ZD-ONU001-ZX-F820]]></Text><Text><![CDATA[ ads123456790]]></Text></Print></Data>");
                break;

            case R.id.btn_am_onu_device:
                printLabel("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Data><Print><PrintType>2001</PrintType><Code>GX-盐城-大丰-ONU-3214982</Code><Text>泰州海陵区税东街文鑫苑1栋2单元-ZD-ONU011-HW-MA5626E</Text><Text>00-18-82-E5-66-59</Text></Print></Data>");
                break;

            // 法兰盘上联
            case R.id.btn_am_falanpan_shanglian:
                printLabel("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Data><Print><PrintType>11012</PrintType><Code>SZ1381693</Code><Text><![CDATA[ADS52509444]]></Text><Text><![CDATA[ ONU001 / 0-1-2]]></Text></Print></Data>");
                break;


            // 法兰盘下联
            case R.id.btn_am_falanpan_xialian:
            // Fall-through: the flange downlink, zhirong and erjifenguangqi buttons all print the
            // same PrintType 1101 label.
            case R.id.btn_am_zhirong:
            case R.id.btn_am_erjifenguangqi:
                printLabel("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Data><Print><PrintType>1101</PrintType><Code>GX-淮安-淮阴-ONU-3472727</Code><Text><![CDATA[A-11-12 <-> POS001 / 1]]></Text><Text><![CDATA[TO 淮安市盱眙县陵园路金阳光小区B4栋2单元-ZD-ONU001-ZX-F820]]></Text><Text><![CDATA[ ads123456790]]></Text></Print></Data>");
                break;

            // 法兰盘
            case R.id.btn_new_falanpan:
                // Code packs several values separated by semicolons, some of them empty; parseXML
                // keeps the whole string as one value.
                printLabel("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Data><Print><PrintType>1104</PrintType><Code>GX-淮安-淮阴-法兰盘-175438;HA1587566;;;;HA-2019-000004</Code><Text>五洲龙湾1期-GF0002-FLP001</Text><Text>HA-2019-000004</Text><Text>1</Text></Print></Data>");
                break;

            // 分光器
            case R.id.btn_new_fengguanqi:
                // The tab between Data and Print becomes a whitespace text node, so parseXML
                // yields two items here: first an entry whose Text list is empty, then the Print
                // entry.
                printLabel("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Data>\t<Print><PrintType>1108</PrintType><Code>GX-南京-南京-分光器-3292501;GX-南京-南京-ONU-3292502;GX-南京-南京-ONU-3292505;GX-南京-南京-ONU-3292507;GX-南京-南京-ONU-3292504;GX-南京-南京-ONU-3292506;GX-南京-南京-ONU-3292508;GX-南京-南京-ONU-3292503;GX-南京-南京-ONU-3471621;NJ-2019-000012</Code><Text>新西公寓-GJ0001-POS001-2:8xxxxxxxxxxxxxxxxxxxxx</Text><Text>NJ-2019-000012</Text><Text>1</Text></Print></Data>");
                break;

            case R.id.btn_am_falanpan:
                printLabel("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Data><Print><PrintType>1101</PrintType><Code>GX-淮安-淮阴-ONU-3472727</Code><Text><![CDATA[A-11-12 <-> POS001 / 1]]></Text><Text><![CDATA[TO 淮安市盱眙县陵园路金阳光小区B4栋2单元-ZD-ONU001-ZX-F820]]></Text><Text><![CDATA[ ads123456790]]></Text></Print></Data>");
                break;

            case R.id.btn_am_onu:
                printLabel("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Data><Print><PrintType>11012</PrintType><Code>SZ1381693</Code><Text><![CDATA[ADS52509444]]></Text><Text><![CDATA[ ONU001 / 0-1-2]]></Text></Print></Data>");
                break;

            case R.id.btnduan:
                printLabel("<?xml version=\"1.0\" encoding=\"utf-8\" ?><Data><Print><PrintType>11222</PrintType><Code>NJJT15191</Code><Text><![CDATA[-]]></Text></Print></Data>");
                break;

            case R.id.btn_new_1_16:
                // Same item layout as the splitter button, tab node included; only PrintType
                // differs (1116 here, 1132 in the next case).
                printLabel("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Data>\t<Print><PrintType>1116</PrintType><Code>GX-南京-南京-分光器-3292501;GX-南京-南京-ONU-3292502;GX-南京-南京-ONU-3292505;GX-南京-南京-ONU-3292507;GX-南京-南京-ONU-3292504;GX-南京-南京-ONU-3292506;GX-南京-南京-ONU-3292508;GX-南京-南京-ONU-3292503;GX-南京-南京-ONU-3471621;NJ-2019-000012</Code><Text>新西公寓-GJ0001-POS001-2:8</Text><Text>NJ-2019-000012</Text><Text>1</Text></Print></Data>");
                break;

            case R.id.btn_new_1_32:
                printLabel("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Data>\t<Print><PrintType>1132</PrintType><Code>GX-南京-南京-分光器-3292501;GX-南京-南京-ONU-3292502;GX-南京-南京-ONU-3292505;GX-南京-南京-ONU-3292507;GX-南京-南京-ONU-3292504;GX-南京-南京-ONU-3292506;GX-南京-南京-ONU-3292508;GX-南京-南京-ONU-3292503;GX-南京-南京-ONU-3471621;NJ-2019-000012</Code><Text>新西公寓-GJ0001-POS001-2:8</Text><Text>NJ-2019-000012</Text><Text>1</Text></Print></Data>");
                break;

            case R.id.btn_11014:
                printLabel("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Data><Print><PrintType>11014</PrintType><Code>NT1374355</Code><Text><![CDATA[ADS1234567]]></Text><Text><![CDATA[A-1-2 <-> POS001 / 18]]></Text></Print></Data>");
                break;

        }
    }

    /**
     * Created on first use by showProgress and then reused.
     */
    private ProgressDialog progressDialog;

    /**
     * Dismisses only when a dialog exists and is on screen, so it can be called whether or not
     * showProgress ever ran.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showProgress() { // 显示进度对话框
        // The dialog is built and given its message once, and later calls only show it again.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("正在打印");
        }
        progressDialog.show();
    }

    /**
     * Message code that printLabel sends and mHandler matches; only its identity matters within
     * this handler.
     */
    private final int PRINT_RESULT = 34;
    /**
     * Bitmaps from the latest buildPages call; the handler shows only the first one.
     */
    List<Bitmap> g_list;

    /**
     * Bound to the main looper, so PRINT_RESULT is handled on the UI thread, after the onClick
     * that sent it has returned and buildPages has come back.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PRINT_RESULT:
                    hideProgress();
                    // A message with no text is ignored entirely, preview included; printLabel
                    // always attaches the text "完成".
                    if (null != msg.obj) {
                        IMJToast.show((String) msg.obj);

                        // Only the first page is shown, under the fixed title "T10/T20" whichever
                        // device type was chosen. When g_list is empty nothing is added, but the
                        // adapter is still refreshed, which shows the list cleared by printLabel.
                        if (g_list != null && g_list.size() > 0) {
                            BitmapAdapter.BitmapInfo bmpinfo = new BitmapAdapter.BitmapInfo();
                            bmpinfo.bmp = g_list.get(0);
                            bmpinfo.title = "T10/T20";
                            m_list.add(bmpinfo);
                        }
                        m_adapter.notifyDataSetChanged();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private ArrayList<Hashtable<String, Object>> m_arr_printItem = null; /* 保存打印的条目 */

    /**
     * Parses the XML kept by the last successful printLabel again, which rebuilds m_arr_printItem,
     * and returns early when parsing fails.
     */
    private void printLabelReal() {
        if (!parseXML(m_curxml)) {
            return;
        }
        if (m_arr_printItem != null && m_arr_printItem.size() < 0) {

        }
    }

    /**
     * Runs the whole preview path on the calling thread: wrap if needed, parse, build bitmaps,
     * then queue PRINT_RESULT for the handler.
     */
    private void printLabel(String xmlcontent) {
        // The old preview is cleared first. On a parse failure the method returns without
        // notifying the adapter, so the ListView is not told of the clear.
        m_list.clear();

        // Wraps the input in a Data root with its own declaration when "</Data>" is absent
        // (indexOf gives -1) or sits at index 0. Every string from onClick contains it further in,
        // so those pass through unchanged.
        if (xmlcontent.indexOf("</Data>") <= 0) {
            xmlcontent = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>"
                    + "<Data>"
                    + xmlcontent
                    + "</Data>";
        }


        if (!parseXML(xmlcontent)) {
            return;
        }
        // Set only after a successful parse, so m_curxml always holds XML that parseXML accepted.
        m_curxml = xmlcontent;

        if (m_arr_printItem != null && m_arr_printItem.size() >= 0) {
            // Checked maps to 0, unchecked to 1; buildPages receives the number.
            int devicetype = checkT10orT20.isChecked() == true ? 0 : 1;
            // A new list for each print, passed to buildPages with the parsed items; the handler
            // later reads its first element through the field.
            g_list = new ArrayList<Bitmap>();
            LabelBuild_Jiansu.buildPages(IMJApp_JiansuActivity.this, m_arr_printItem, g_list, devicetype);
            // The message carries the toast text. Sending it instead of updating views here puts
            // the preview update after the current click handling.
            Message msg = new Message();
            msg.what = PRINT_RESULT;
            msg.obj = "完成";
            mHandler.sendMessage(msg);
        }
    }


    /**
     * Returns false on a parser configuration error or any exception while parsing or walking the
     * DOM; on success m_arr_printItem holds one Hashtable per child node of the root element.
     */
    private boolean parseXML(String xmlSource) {
        DocumentBuilderFactory factory = null;
        DocumentBuilder builder = null;
        InputStream is = null;

        factory = DocumentBuilderFactory.newInstance();
        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            return false;
        }

        is = new ByteArrayInputStream(xmlSource.getBytes());

        // The bytes come from the no-argument getBytes(), which uses the platform default charset,
        // UTF-8 on Android. That matches the encoding each XML string here declares, so the
        // Chinese text decodes intact.
        Document doc = null;

        try {
            doc = builder.parse(is);
            NodeList nodeList = doc.getChildNodes(); // 得到节点列表，也就是所有子节点
            int mocEleCount = nodeList.getLength();

            // For these strings the document's only child is the Data element, so the loop body
            // runs once and item(0) is Data; each pass replaces m_arr_printItem with a new list.
            for (int i = 0; i < mocEleCount; i++) {
                NodeList nodetemp = nodeList.item(0).getChildNodes();
                int nodetempCount = nodetemp.getLength();
                m_arr_printItem = new ArrayList<Hashtable<String, Object>>();
                m_arr_printItem.clear();

                // Visits every child of Data, whitespace text nodes included, and adds one
                // Hashtable per child.
                for (int j = 0; j < nodetempCount; j++) {
                    NodeList nodetemp2 = nodetemp.item(j).getChildNodes();
                    Hashtable<String, Object> h = new Hashtable<String, Object>();
                    List<String> texts = new ArrayList<String>();

                    int nodetempCount2 = nodetemp2.getLength();
                    // Text children go into one list in document order, and any other child is
                    // stored under its tag name, so a repeated non-Text tag keeps only its last
                    // value. Example, btn_11014: {PrintType=11014, Code=NT1374355,
                    // Text=[ADS1234567, A-1-2 <-> POS001 / 18]}. CDATA content is read as written,
                    // so " ONU001 / 0-1-2" keeps its leading space.
                    for (int k = 0; k < nodetempCount2; k++) {
                        String nodeName = nodetemp2.item(k).getNodeName();
                        if (nodeName.equals("Text")) {
                            texts.add(nodetemp2.item(k).getTextContent());
                        } else {
                            h.put(nodeName, nodetemp2.item(k).getTextContent());
                        }
                    }

                    // Text is put in every entry, as an empty list when the node had no Text
                    // children; an entry built from a text node has only this key.
                    h.put("Text", texts);
                    m_arr_printItem.add(h);
                }

            }

        } catch (Exception e) {
            // An exception here can come after m_arr_printItem was already replaced, so the list
            // may hold part of the new document when false is returned.
            return false;

        }

        // True means only that parsing finished; the list can still contain entries made from
        // whitespace nodes, as in the tab example above.
        return true;
    }

    private void initData(){

    }

}
