/*
 * Shows an ID photo, loaded from a file path passed in the intent, in an image view. The photo is
 * drawn at a fixed width of 300 dp, and its height keeps the picture's aspect ratio. doinitView
 * must run first, because both the right-button wiring and the image sizing use the views it
 * finds. The right header button returns result code 1002. The left button only finishes the
 * screen.
 */
package com.evrinix.familydoctor.account.records;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.utils.DipUtil;

/**
 * 实现添加身份证信息
 */
public class AddIdPhotoActivity extends BaseActivity {
    private ImageView iv_main;
    private Button rightButton;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_addidphoto);
        doinitView();
        // 右边提交按钮
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Result 1002 with an empty intent is the only result this screen sets; the left
                // button closes without setting one.
                setResult(1002, intent);
                finish();
            }
        });
        //根据图片的宽高设置 图片的显示
        //imagePath
        String imagePath = getIntent().getStringExtra("imagePath");
        Bitmap bc = BitmapFactory.decodeFile(imagePath);
        int bcHeight = bc.getHeight();
        int bcWidth = bc.getWidth();
        int viewWidth = DipUtil.dip2px(this, 300.0f);
        // The height follows the bitmap's aspect ratio and uses integer math. For example, a 600
        // px view width and an 800x600 bitmap give 600*600/800 = 450 px.
        int viewHeight = viewWidth * bcHeight / bcWidth;
        ViewGroup.LayoutParams lp = iv_main.getLayoutParams();
        lp.width = viewWidth;
        lp.height = viewHeight;
        iv_main.setLayoutParams(lp);
        iv_main.setBackgroundDrawable(new BitmapDrawable(bc));
    }

    private void doinitView() {
        rightButton = (Button) findViewById(R.id.headbar_right_btn);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("重新上传");
        iv_main = (ImageView) findViewById(R.id.iv_main);
        findViewById(R.id.headbar_left_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
