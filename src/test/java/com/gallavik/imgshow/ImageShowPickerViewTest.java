/*
 * Robolectric tests for the image grid's add cell, its cap and its delete callback. picker()
 * builds the view inside a started Activity, fills it with image beans and sets a maximum only
 * when one is given. Each add and delete callback is recorded as a string in calls, so a test can
 * check the exact sequence.
 */
package com.gallavik.imgshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.gallavik.wly.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageShowPickerViewTest {
    /**
     * Starts empty for every test, because JUnit makes a new instance per test method.
     */
    private final List<String> calls = new ArrayList<>();

    private ImageShowPickerView picker(int images, int max) {
        ImageShowPickerView view = new ImageShowPickerView(Robolectric.buildActivity(Activity.class).setup().get(), null);
        List<ImageBean> list = new ArrayList<>();
        for (int i = 0; i < images; i++) {
            list.add(new ImageBean("/sdcard/" + i + ".jpg"));
        }
        view.setImageLoaderInterface(new Loader());
        view.setNewData(list);
        if (max > 0) {
            view.setMaxNum(max);
        }
        view.setPickerListener(new ImageShowPickerListener() {
            public void addOnClickListener(int remainNum) {
                calls.add("add " + remainNum);
            }

            public void picOnClickListener(List<ImageShowPickerBean> list, int position, int remainNum) {
            }

            public void delOnClickListener(List<ImageShowPickerBean> list, int position, int remainNum) {
                // Records the position, the remaining count and the list size as the listener
                // receives it.
                calls.add("del " + position + " " + remainNum + " " + list.size());
            }
        });
        view.show();
        return view;
    }

    @Test
    public void addCellShowsBelowNineAndAddDataIsCapped() {
        ImageShowPickerView view = picker(8, 0);
        // With 8 images and the limit of nine, the add cell is present and reports 9 - 8 = 1
        // remaining.
        view.findViewById(R.id.imgshow_add).performClick();
        // Two are offered but only a.jpg fits: 8 + 2 is capped at 9, and the full grid drops the
        // add cell, leaving 9 children.
        view.addData(Arrays.asList(new ImageBean("/sdcard/a.jpg"), new ImageBean("/sdcard/b.jpg")));
        assertEquals(9, view.getDataList().size());
        assertEquals("/sdcard/a.jpg", view.getDataList().get(8).getImageShowPickerUrl());
        assertEquals(9, view.getChildCount());
        assertNull(view.findViewById(R.id.imgshow_add));
        assertEquals(Arrays.asList("add 1"), calls);
    }

    @Test
    public void deleteAtMaxOneBringsBackAddCell() {
        ImageShowPickerView view = picker(1, 1);
        assertNull(view.findViewById(R.id.imgshow_add));
        view.findViewById(R.id.imgshow_del).performClick();
        assertEquals(0, view.getDataList().size());
        assertNotNull(view.findViewById(R.id.imgshow_add));
        view.findViewById(R.id.imgshow_add).performClick();
        // Deleting position 0 reports 1 remaining and a list of size 0, so the listener gets the
        // list after removal; the add cell then returns and reports 1.
        assertEquals(Arrays.asList("del 0 1 0", "add 1"), calls);
    }
}
