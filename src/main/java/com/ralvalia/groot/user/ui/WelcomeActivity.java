/*
 * Start screen, reached by the "/user/welcome" route, with a single button that leads to the
 * "/user/account" screen. The activity registers itself with AppRuntime when it is created. In a
 * debuggable build, the button first shows a toast naming the current environment read from global
 * shared preferences.
 */
package com.ralvalia.groot.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ralvalia.groot.base.ui.abs.BaseActivity;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.model.GlobalSharedPrefs;

@Route(path = "/user/welcome")
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {


    public RyTextView devEnvButton;



    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.r) {
            // The environment toast is shown only in a debuggable build. The move to the account
            // screen happens either way.
            if (AppRuntime.isDebug) {
                String env = GlobalSharedPrefs.getEnv();

                // The stored environment code picks the toast: "1" gets one message, "2" and "0"
                // share a second, and any other value falls to the default third message.
                switch (env) {
                    case "1":
                        Toast.makeText(context, "当前为生产环境", Toast.LENGTH_SHORT).show();
                        break;
                    case "2":
                    case "0":
                        Toast.makeText(context, "当前为测试环境", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(context, "当前为开发环境", Toast.LENGTH_SHORT).show();
                        break;
                }

            }
            gotoActivity("/user/account");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.q0, false, true);
        AppRuntime.addActivity(this);
    }

    @Override
    public void initView() {
        // The view with id r is the only click target set here and the only id onClick checks.
        devEnvButton = findViewById(R.id.r);
        devEnvButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }
}
