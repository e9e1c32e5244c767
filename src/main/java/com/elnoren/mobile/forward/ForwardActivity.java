package com.elnoren.mobile.forward;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The forward screen: it shows what is being forwarded.
 */
public class ForwardActivity extends Activity {

    public static final String EXTRA_SOURCE_DATA = "sourceData";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_info);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.forward_title);
        SourceData sourceData = getIntent().getParcelableExtra(EXTRA_SOURCE_DATA);
        if (sourceData != null) {
            ((TextView) findViewById(R.id.tvContent)).setText(sourceData.getCourseJson());
        }
    }
}
