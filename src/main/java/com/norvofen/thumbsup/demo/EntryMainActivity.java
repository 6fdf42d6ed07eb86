/*
 * Demo screen that sets up the SDK with a map of extra key-value pairs, shows it at once, and
 * exposes handler methods that call SDK and ThumbsTool entry points and report results through
 * toasts. onCreate runs SDK.Init before the first SDK.Showing, so the button handlers act on an
 * SDK that has already been set up with this activity.
 */
package com.norvofen.thumbsup.demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.norvofen.thumbsup.SDK;
import com.norvofen.thumbsup.SdkCallBack;
import com.norvofen.thumbsup.ThumbsTool;

import java.util.HashMap;
import java.util.Map;

public class EntryMainActivity extends Activity {
    String TAG = "EntryActivity_LOG";
    EditText EditText_url;
    EditText EditText_miniProgramParam;

    /**
     * Handed to SDK.Open; each outcome is reported with a toast, and success and failure differ
     * only in the message text.
     */
    SdkCallBack call = new SdkCallBack() {
        @Override
        public void Onfail() {
            showToast("执行回调失败逻辑！");
        }

        @Override
        public void OnSuccess() {
            showToast("执行回调成功逻辑！");
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thumbsup_demo_main);

        EditText_url = findViewById(R.id.EditText_url);
        EditText_miniProgramParam = findViewById(R.id.EditText_miniProgramParam);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        };
        EditText_url.setOnClickListener(listener);
        // Key-value pairs passed to SDK.Init together with this activity as context.
        HashMap<String,String> extra = new HashMap<>();
        extra.put("app","关注推广sdk");
        extra.put("channelId","渠道号xxx");
        extra.put("gameId","游戏idxxx");
        extra.put("version","版本xxx");
        SDK.needShowToast = true;
        SDK.Init(this,extra);
        SDK.Showing();
    }

    /**
     * Each public handler takes a View, the signature Android requires for click handlers declared
     * in a layout, and forwards to a single SDK or ThumbsTool call.
     */
    public void HaveTask(View view){
        showToast("HaveTask："+ SDK.HaveTask());
    }
    public void Showing(View view)
    {
        SDK.Showing();
    }
    public void Open(View view){
        SDK.Open(call);
    }
    /**
     * The typed text is trimmed so spaces around a link or mini-program parameter are not passed
     * on.
     */
    public void OpenUrl(View view){
        ThumbsTool.OpenLink(this,EditText_url.getText().toString().trim());
    }
    public void OpenMiniProgram(View view){
        ThumbsTool.OpenWeixinMiniProgram(EditText_miniProgramParam.getText().toString().trim());
    }

    /**
     * Every demo message goes through the SDK's forced toast helper, with this activity as
     * context.
     */
    private void showToast(String tag){
        SDK.showToastFrorce(this,tag);
    }
}
