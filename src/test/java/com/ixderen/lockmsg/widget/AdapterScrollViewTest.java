/*
 * Checks that AdapterScrollView turns a MsgAdapter into rows inside its first child, a single
 * column, and keeps those rows in step with later adapter changes without any layout pass.
 * titles() reads each row's tv_msg_title, so the tests compare row order as well as count.
 */
package com.ixderen.lockmsg.widget;

import android.view.ViewGroup;
import android.widget.TextView;

import com.ixderen.lockmsg.R;
import com.ixderen.lockmsg.adapter.MsgAdapter;
import com.ixderen.lockmsg.model.MsgModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ixderen.lockmsg.Fixtures.notification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class AdapterScrollViewTest {

    private static MsgModel model(int id) {
        return new MsgModel(notification(id, "标题" + id, "内容"));
    }

    private static List<String> titles(AdapterScrollView view) {
        ViewGroup column = (ViewGroup) view.getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < column.getChildCount(); i++)
            titles.add(((TextView) column.getChildAt(i).findViewById(R.id.tv_msg_title)).getText().toString());
        return titles;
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

        // A row appears as soon as addMsg is called, so the view must be observing the adapter.
        adapter.addMsg(model(3));
        assertEquals(3, column.getChildCount());
    }

    @Test
    public void rowsFollowRemovalsNewIdsUpdatesAndANewAdapter() {
        MsgAdapter adapter = new MsgAdapter();
        adapter.addMsg(model(1));
        adapter.addMsg(model(2));
        AdapterScrollView view = new AdapterScrollView(RuntimeEnvironment.getApplication());
        view.setAdapter(adapter);
        // remove takes a message id. Adding id 3 and then re-adding id 2 with a new title updates
        // row 2 in place, so the order stays 2 then 3.
        adapter.remove(1);
        assertEquals(Arrays.asList("标题2"), titles(view));
        adapter.addMsg(model(3));
        adapter.addMsg(new MsgModel(notification(2, "改过的", "内容")));
        assertEquals(Arrays.asList("改过的", "标题3"), titles(view));

        MsgAdapter other = new MsgAdapter();
        other.addMsg(model(3));
        // Swapping adapters must unregister the view from the old one and rebuild the rows from
        // the new adapter only.
        view.setAdapter(other);
        assertFalse(adapter.hasObservers());
        assertEquals(Arrays.asList("标题3"), titles(view));
    }
}
