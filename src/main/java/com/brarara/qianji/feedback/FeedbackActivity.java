/*
 * Plain activity showing the feedback layout under the feedback title, adding nothing beyond
 * BaseActivity.
 */
package com.brarara.qianji.feedback;

import android.os.Bundle;

import com.brarara.qianji.R;
import com.brarara.qianji.ui.base.BaseActivity;

public class FeedbackActivity extends BaseActivity {

    @Override
    public int getLayout() {
        return R.layout.act_feedback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.str_feedback);
    }
}
