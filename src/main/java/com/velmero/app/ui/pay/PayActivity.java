/*
 * Full-screen code entry used for both SMS codes and payment passwords. The static helpers pack a
 * show type, a code length, a title, content and amount texts into extras, then start the activity
 * for a result from an activity or a fragment. onCreate copies those texts into views and links
 * the on-screen keyboard to the code view. When the code view reports a complete code, the
 * activity returns it under "value" with result code 123 and finishes. The close icon finishes
 * without a result, and the forgot-password link opens the reset screen on top.
 */
package com.velmero.app.ui.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velmero.app.R;
import com.velmero.app.ui.my.profile.ResetPayPwdActivity;
import com.dalsazo.core.widget.CodeView;
import com.dalsazo.core.widget.KeyboardView;

/***
 * 显示输入密码界面
 */
public class PayActivity extends Activity {

    /***
     * 显示输入短信验证码界面
     */
    public static void inputSmsCode(Activity activity, int length, String content
    ) {
        // The SMS variant always uses request code 0 and show type 1, with empty title and amount
        // texts.
        input(activity, 0, 1, length, "", content, "", "");
    }

    /***
     * 显示输入密码界面
     */
    public static void inputPassword(Activity activity, int requestCode, int length, String title, String content, String totalMoneyTip, String totalMoney
    ) {
        // Show type 2 switches the code view to password mode.
        input(activity, requestCode, 2, length, title, content, totalMoneyTip, totalMoney);
    }

    /***
     * 显示输入密码界面
     * @param requestCode 请求码
     * @param length 密码长度
     * @param title 标题
     * @param content 内容
     * @param totalMoney 显示总金额
     */
    public static void inputPassword(Fragment fragment, int requestCode, int length, String title, String content, String totalMoneyTip, String totalMoney
    ) {
        // The fragment overload sends the result to the fragment rather than to its host activity.
        input(fragment, requestCode, 2, length, title, content, totalMoneyTip, totalMoney);
    }


    /***
     * 输入验证码
     * @param requestCode 请求码
     * @param showType 1：smsCode，2：password
     * @param length 密码长度
     * @param title 标题
     * @param content 内容
     * @param totalMoney 显示总金额
     */
    public static void input(Activity activity, int requestCode, int showType, int length, String title, String content, String totalMoneyTip, String totalMoney
    ) {

        // These extra keys must match the ones read in onCreate; both input overloads write the
        // same set.
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("showType", showType);
        intent.putExtra("length", length);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("totalMoneyTip", totalMoneyTip);
        intent.putExtra("totalMoney", totalMoney);
        activity.startActivityForResult(intent, requestCode);
    }

    /***
     * 输入验证码
     * @param requestCode 请求码
     * @param showType 1：smsCode，2：password
     * @param length 密码长度
     * @param title 标题
     * @param content 内容
     * @param totalMoney 显示总金额
     */
    public static void input(Fragment fragment, int requestCode, int showType, int length, String title, String content, String totalMoneyTip, String totalMoney
    ) {
        Intent intent = new Intent(fragment.getContext(), PayActivity.class);
        intent.putExtra("showType", showType);
        intent.putExtra("length", length);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("totalMoneyTip", totalMoneyTip);
        intent.putExtra("totalMoney", totalMoney);
        // Starting from the fragment routes the 123 result into the fragment's own result
        // callback.
        fragment.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code);
        ((TextView) findViewById(com.velmero.app.R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tv_content)).setText(getIntent().getStringExtra("content"));
        ((TextView) findViewById(R.id.tv_total_money_tip)).setText(getIntent().getStringExtra("totalMoneyTip"));
        ((TextView) findViewById(R.id.tv_total_money)).setText(getIntent().getStringExtra("totalMoney"));
        KeyboardView keyboardView = findViewById(R.id.password_input);
        CodeView codeView = findViewById(R.id.password_view);
        // The defaults, show type 1 and length 6, apply only when the activity is started without
        // these extras.
        codeView.setShowType(getIntent().getIntExtra("showType", 1));
        codeView.setLength(getIntent().getIntExtra("length", 6));
        // The keyboard writes its key presses into this code view.
        keyboardView.setCodeView(codeView);
        // Tapping the code view shows the keyboard again after it has been hidden.
        codeView.setOnClickListener(v -> {
            keyboardView.show();
        });
        codeView.setListener(new CodeView.Listener() {
            @Override
            public void onComplete(String code) {
                // Callers must check for result code 123, not RESULT_OK. The second setResult call
                // replaces this one with the same code plus the entered code.
                setResult(123);
                Intent intent = new Intent();
                intent.putExtra("value", code);
                setResult(123, intent);
                finish();

            }

            @Override
            public void onValueChanged(String code) {

            }
        });
        // Finishing without setResult leaves the default RESULT_CANCELED for the caller.
        findViewById(R.id.iv_close).setOnClickListener(v -> finish());
        // This id is looked up through the core module's R class, while the other views use the
        // app's R.
        findViewById(com.dalsazo.core.R.id.tv_forget_pwd).setOnClickListener(v -> {
            // The current activity is not finished, so leaving the reset screen returns to code
            // entry.
            startActivity(new Intent(PayActivity.this, ResetPayPwdActivity.class));
        });
    }
}
