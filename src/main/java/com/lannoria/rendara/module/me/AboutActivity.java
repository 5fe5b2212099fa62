/*
 * Shows the about page. Its version line comes from the version string resource formatted with
 * ToolsUtils.getVersion, and the back arrow closes the screen through IntentUtils.finish.
 */
package com.lannoria.rendara.module.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lannoria.rendara.R;
import com.lannoria.rendara.base.BaseActivity;
import com.lannoria.rendara.utils.IntentUtils;
import com.lannoria.rendara.utils.ToolsUtils;

/**
 * The app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.about);
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.version, ToolsUtils.getVersion(this)));
        findViewById(R.id.iv_break).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.finish(AboutActivity.this);
            }
        });
    }
}
