package com.ixderen.lockmsg.widget;

import android.view.ViewGroup;

import com.ixderen.lockmsg.adapter.MsgAdapter;
import com.ixderen.lockmsg.model.MsgModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.ixderen.lockmsg.Fixtures.notification;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AdapterScrollViewTest {

    private static MsgModel model(int id) {
        return new MsgModel(notification(id, "标题" + id, "内容"));
    }

    @Test
    public void everyAdapterItemIsARow() {
        MsgAdapter adapter = new MsgAdapter();
        adapter.addMsg(model(1));
        adapter.addMsg(model(2));
        AdapterScrollView view = new AdapterScrollView(RuntimeEnvironment.getApplication());
        view.setAdapter(adapter);
        ViewGroup column = (ViewGroup) view.getChildAt(0);
        assertEquals(2, column.getChildCount());

        adapter.addMsg(model(3));
        assertEquals(3, column.getChildCount());
    }
}
