/*
 * Shows a static description page, opened from the alarm log's question button. It sets the title
 * to the exception_description string, and its back icon closes the page.
 */
package com.lannoria.rendara.module.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lannoria.rendara.R;
import com.lannoria.rendara.base.BaseActivity;
import com.lannoria.rendara.utils.IntentUtils;

public class ExceptionDescriptionActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exception_description);
        initWidget();
    }

    private void initWidget() {
        findViewById(R.id.iv_break).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_title)).setText(R.string.exception_description);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the back icon gets this listener, so no other id reaches the switch.
            case R.id.iv_break:
                IntentUtils.finish(this);
                break;

        }
    }
}
