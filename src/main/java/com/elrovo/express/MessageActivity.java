/*
 * Detail view for one notice. When opened with action_view_message_detail, it reads the parcelled
 * SMessage and fills in the title, the formatted time and the body. With any other action, or when
 * no message is attached, the views keep their layout defaults.
 */
package com.elrovo.express;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.elrovo.express.data.SMessage;
import com.elrovo.express.utils.DisplayUtils;

/**
 * Shows one message from the notice list: its title, time and content.
 */
public class MessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if ("action_view_message_detail".equals(getIntent().getAction())) {
            SMessage message = getIntent().getParcelableExtra("action_view_message_detail.extra_message");
            if (message != null) {
                ((TextView) findViewById(R.id.message_title)).setText(message.title);
                ((TextView) findViewById(R.id.message_time)).setText(DisplayUtils.getFullTimeDesc(message.timeStamp));
                TextView contentView = (TextView) findViewById(R.id.message_content);
                // An html message is rendered; any other type is shown as plain text.
                if (SMessage.TYPE_HTML.equals(message.msgType) && message.body != null) {
                    contentView.setText(Html.fromHtml(message.body));
                } else {
                    contentView.setText(message.body);
                }
            }
        }
    }
}
