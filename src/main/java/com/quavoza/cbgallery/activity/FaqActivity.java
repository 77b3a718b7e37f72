package com.quavoza.cbgallery.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quavoza.cbgallery.R;

/**
 * A plain screen of questions and answers, all in the layout.
 */
public class FaqActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
    }
}
