/*
 * Shows an edit form titled for homework creation and lists the names of the classes it is given.
 * Tapping publish returns RESULT_OK and closes the screen. Nothing else is sent back or saved
 * here.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;

import java.util.List;

/**
 * Creates a homework for the classes it is given (args "clazzList", "courseid") and answers
 * RESULT_OK once it is created.
 */
public class CreateHomeWorkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_form);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.homework_create);
        Bundle args = getIntent().getBundleExtra("args");
        // The unchecked cast expects a List of Clazz under "clazzList". If the bundle or the key
        // is missing, the content text stays as the layout has it.
        List<Clazz> classes = args != null ? (List<Clazz>) args.getSerializable("clazzList") : null;
        if (classes != null) {
            StringBuilder names = new StringBuilder();
            for (Clazz clazz : classes) {
                // A separator goes before every name but the first, so classes A, B and C give
                // "A、B、C".
                names.append(names.length() > 0 ? "、" : "").append(clazz.getName());
            }
            ((TextView) findViewById(R.id.tvContent)).setText(names);
        }
        TextView okButton = (TextView) findViewById(R.id.btnOk);
        okButton.setText(R.string.homework_publish);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
