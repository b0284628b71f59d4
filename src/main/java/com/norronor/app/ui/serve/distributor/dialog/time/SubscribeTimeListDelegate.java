/*
 * Lays out a dialog with a close icon and two vertical lists side by side: the left list holds a
 * TimeLeftAdapter of day strings and the right list a TimeRightAdapter of time slots. Both
 * adapters are public and start empty, so the host fills them and handles taps once initWidget has
 * run.
 */
package com.norronor.app.ui.serve.distributor.dialog.time;

import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.motuofans.app.R;
import com.norronor.app.base.framework.NoTitleBarDelegate;

public class SubscribeTimeListDelegate extends NoTitleBarDelegate {

    public ImageView ivClose;
    public RecyclerView rvLeft, rvRight;
    public TimeLeftAdapter leftAdapter;
    public TimeRightAdapter rightAdapter;
    @Override
    public int getContentLayoutId() {
        return R.layout.dialog_subscribe_time_list;
    }

    @Override
    public void initWidget() {
        super.initWidget();
        ivClose = get(R.id.ivClose);
        rvLeft = get(R.id.rvLeft);
        rvRight = get(R.id.rvRight);
        // This must run after the three get calls, because initAdapter dereferences rvLeft and
        // rvRight.
        initAdapter();
    }

    private void initAdapter() {
        rvLeft.setLayoutManager(new LinearLayoutManager(getActivity()));
        leftAdapter = new TimeLeftAdapter(getActivity());
        rvLeft.setAdapter(leftAdapter);

        rvRight.setLayoutManager(new LinearLayoutManager(getActivity()));
        rightAdapter = new TimeRightAdapter(getActivity());
        rvRight.setAdapter(rightAdapter);
    }
}
