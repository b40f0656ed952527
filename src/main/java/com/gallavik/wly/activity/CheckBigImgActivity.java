package com.gallavik.wly.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavik.imgshow.Loader;
import com.gallavik.wly.R;

import java.util.ArrayList;

/** Pages through the image URLs of the extra "img", starting at "currentPosition". */
public class CheckBigImgActivity extends AbsMainActivity {
    private ArrayList<String> images;
    private TextView position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bigimg);
        images = getIntent().getStringArrayListExtra("img");
        position = findViewById(R.id.big_position);
        ViewPager pager = findViewById(R.id.big_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int index) {
                ImageView image = new ImageView(CheckBigImgActivity.this);
                new Loader().displayImage(images.get(index), image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int index, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                showPosition(index);
            }
        });
        int current = getIntent().getIntExtra("currentPosition", 0);
        pager.setCurrentItem(current);
        showPosition(current);
    }

    private void showPosition(int index) {
        position.setText((index + 1) + "/" + images.size());
    }
}
