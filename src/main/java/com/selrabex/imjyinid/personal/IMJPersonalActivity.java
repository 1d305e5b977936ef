/*
 * Shows the signed-in user's photo, name and score, or a not-signed-in state, and opens the
 * matching screen for each tapped entry. onCreate wires the same click handler to every entry.
 * onResume redraws the user block each time the screen comes back, so changes made on the screens
 * it opens show on return. onClick picks the target by view id. Most targets are started with a
 * plain Intent. The language entry opens a dialog instead, and the agreement entry passes a page
 * address.
 */
package com.selrabex.imjyinid.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selrabex.imjlib.common.IMJBitmap;
import com.selrabex.imjlib.common.IMJString;
import com.selrabex.imjlib.imjcommon.view.IMJView;
import com.selrabex.imjyinid.AppIMJEditor;
import com.selrabex.imjyinid.IMJConfig;
import com.selrabex.imjyinid.R;
import com.selrabex.imjyinid.bean.TUserInfo;
import com.selrabex.imjyinid.dialog.DialogSelectLanguage;
import com.selrabex.imjyinid.personal.login.LoginRegisterActivity;
import com.selrabex.imjyinid.personal.login.RegisterActivity;
import com.selrabex.imjyinid.ui.IMJTitleActivity;
import com.selrabex.imjyinid.ui.PrinterUpgradeActivity;

/**
 * 个人中心: the signed-in user (or a way to sign in or register) and the screens of the account,
 * the app's settings and its help. Sign-in, sign-out and account deletion come back here.
 */
public class IMJPersonalActivity extends IMJTitleActivity implements View.OnClickListener {
    private ImageView iv_user_photo;
    private TextView tv_user_name, tv_user_score;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleAndBackHome(R.string.personalCenter);
        iv_user_photo = findViewById(R.id.iv_user_photo);
        tv_user_name = findViewById(R.id.tv_user_name);
        tv_user_score = findViewById(R.id.tv_user_score);
        // Each id here needs a branch in onClick. An id left out of this array gets no handler.
        int[] ids = {R.id.ll_user, R.id.tv_login, R.id.tv_register, R.id.tv_userinfo, R.id.tv_myorder,
                R.id.tv_printhis, R.id.tv_switchuser, R.id.tv_config, R.id.tv_language, R.id.tv_upgrade,
                R.id.tv_help, R.id.tv_feedback, R.id.tv_agreement};
        for (int id : ids) {
            IMJView.setOnclicker(this, id, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showUser();
    }

    private void showUser() {
        AppIMJEditor app = AppIMJEditor.getInst();
        TUserInfo user = app.getUserInfo();
        boolean login = app.isLogin();
        // The user object is read only when signed in. Otherwise photo stays null and the default
        // picture is shown.
        String photo = login ? user.getPhotoUrl() : null;
        if (IMJString.isEmpty(photo)) {
            iv_user_photo.setImageResource(R.drawable.man);
        } else if (photo.startsWith("http")) {
            Glide.with(this).load(photo).placeholder(R.drawable.man).into(iv_user_photo);
        } else {
            iv_user_photo.setImageBitmap(IMJBitmap.loadBmpFromFile(photo));
        }
        if (login) {
            String name = user.getUName();
            // Falls back to the account when the display name is empty.
            tv_user_name.setText(IMJString.isEmpty(name) ? user.getAccount() : name);
            tv_user_score.setText(getString(R.string.userScore, user.getScore()));
        } else {
            tv_user_name.setText(R.string.notLogin);
            tv_user_score.setText("");
        }
        // Sign-in and register are shown only when signed out, and the user info entry only when
        // signed in.
        IMJView.setVisibility(this, R.id.tv_login, login ? View.GONE : View.VISIBLE);
        IMJView.setVisibility(this, R.id.tv_register, login ? View.GONE : View.VISIBLE);
        IMJView.setVisibility(this, R.id.tv_userinfo, login ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_user) {
            // The user block opens editing when signed in and sign-in otherwise.
            open(AppIMJEditor.getInst().isLogin() ? UserInfoEditActivity.class : LoginRegisterActivity.class);
        } else if (id == R.id.tv_login) {
            open(LoginRegisterActivity.class);
        } else if (id == R.id.tv_register) {
            open(RegisterActivity.class);
        } else if (id == R.id.tv_userinfo) {
            open(UserInfoEditActivity.class);
        } else if (id == R.id.tv_myorder) {
            open(MyOrderListActivity.class);
        } else if (id == R.id.tv_printhis) {
            open(IMJPersonPrintHisActivity.class);
        } else if (id == R.id.tv_switchuser) {
            open(ChangeUserActivity.class);
        } else if (id == R.id.tv_config) {
            open(IMJPersonConfigActivity.class);
        } else if (id == R.id.tv_language) {
            String lang = AppIMJEditor.getInst().getAppLanguage(this);
            // The dialog gets "english" only when the app language is exactly "en". Any other
            // value, including null, is passed as "chinese".
            DialogSelectLanguage.show(this, "en".equals(lang) ? "english" : "chinese");
        } else if (id == R.id.tv_upgrade) {
            open(PrinterUpgradeActivity.class);
        } else if (id == R.id.tv_help) {
            open(HelpCenterActivity.class);
        } else if (id == R.id.tv_feedback) {
            open(FeedBackActivity.class);
        } else if (id == R.id.tv_agreement) {
            Intent intent = new Intent(this, AgreementAndPolicyActivity.class);
            // The page address goes in the "url" extra after IMJConfig.normalUrl, the same step
            // OkHttpUtil applies to request URLs.
            intent.putExtra("url", IMJConfig.normalUrl("http://app.example/prod-api/html/YinIDPrivacyPolicy.html"));
            startActivity(intent);
        }
    }

    private void open(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
