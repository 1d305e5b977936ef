/*
 * Form screen that either creates a register book or edits an existing one. onCreate picks the
 * mode from the "isnew" extra and the Serializable "category" bean. On confirm it writes the five
 * text fields and logoId through AppChainDBHelper, then returns RESULT_OK so the caller can reload
 * its list.
 */
package com.selrabex.imjyinid.u_appchain;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.common.IMJToast;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.u_appchain.bean.BeanEmbedBook;
import com.selrabex.imjyinid.u_appchain.data.AppChainDBHelper;

/**
 * 编辑命名一个登记簿
 */
public class AppPldBookEditActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Book being edited, or a fresh bean in create mode; in edit mode its uuid selects the row to
     * update.
     */
    private BeanEmbedBook m_beanB;
    private EditText et_bname;
    private EditText et_bclasss;
    private EditText et_bgrade;
    private EditText et_bstyle;
    private EditText et_bdescription;

    private GridView gridView_qbook_logos;
    public String logoId;
    private boolean isnew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_appchain_pldbook_edit);
        Window window = this.getWindow();
        window.addFlags(-2147483648);
        window.setStatusBarColor(this.getResources().getColor(R.color.homePageBackground));
        IMJView.setOnclicker(AppPldBookEditActivity.this, R.id.iv_goback, AppPldBookEditActivity.this);
        TextView btn = (TextView) IMJView.setOnclicker(AppPldBookEditActivity.this, R.id.btn_confirm, AppPldBookEditActivity.this);
        et_bname = findViewById(R.id.et_bname);
        et_bclasss = findViewById(R.id.et_bclass);
        et_bgrade = findViewById(R.id.et_bgrade);
        et_bstyle = findViewById(R.id.et_bstyle);
        et_bdescription = findViewById(R.id.et_bdescription);
        gridView_qbook_logos = findViewById(R.id.gv_show_errortext_logo);
        TextView title = findViewById(R.id.tv_title);
        Intent oldIntent = getIntent();
        // Defaults to true, so a missing extra opens the screen in create mode.
        isnew = oldIntent.getBooleanExtra("isnew", true);
        // A failed cast is swallowed and leaves m_beanB null, which the check below also treats as
        // create mode.
        try {
            BeanEmbedBook bean = (BeanEmbedBook) oldIntent.getSerializableExtra("category");
            m_beanB = bean;
        }
        catch (Exception e) {
        }

        if (isnew || m_beanB == null) {
            title.setText("新增登记簿");
            btn.setText("创建");

            m_beanB = new BeanEmbedBook();
            // Placeholder uuid; the create branch in onClick does not read it, since
            // insertBookInfo gets a timestamp string instead.
            m_beanB.uuid = "tmptmp";
        } else {
            title.setText("修改登记簿");
            btn.setText("保存");

            et_bname.setText(m_beanB.bname);
            et_bclasss.setText(m_beanB.bclass);
            et_bgrade.setText(m_beanB.bgrade);
            et_bstyle.setText(m_beanB.bstyle);
            et_bdescription.setText(m_beanB.bdescription);
        }
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm: {
                String bname = et_bname.getText().toString();
                String bclasss = et_bclasss.getText().toString();
                String bgrade = et_bgrade.getText().toString();
                String bstyle = et_bstyle.getText().toString();
                String bdescription = et_bdescription.getText().toString();

                // Only the name is required; class, grade, style and description may be empty
                // strings.
                if (IMJString.isEmpty(bname)) {
                    IMJToast.show("请输入完整的信息！！");
                } else {
                    if (isnew) {
                        // A new book's first argument comes from IMJString.getTimeStampStr(),
                        // while an existing book is updated by its uuid.
                        AppChainDBHelper.insertBookInfo(IMJString.getTimeStampStr(), bname, bclasss, bgrade, bstyle, bdescription, logoId);
                    } else {
                        AppChainDBHelper.updateBookInfo(m_beanB.uuid, bname, bclasss, bgrade, bstyle, bdescription, logoId);
                    }
                    // RESULT_OK is what AppPldMainActivity checks for request code 1 before
                    // reloading.
                    setResult(RESULT_OK);
                    finish();
                }

                break;
            }

            case R.id.iv_goback: {
                // After finish this case falls through to default, which only breaks.
                finish();
            }

            default: {
                break;
            }
        }
    }

    public void initData() {
    }

}
