/*
 * Shows view_leave.User entries in single_row rows, reason above status. No RecyclerView is
 * passed, so there is no load-more.
 */
package school.nanma.app.nwm;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import school.nanma.app.nwm.Adapters.LoadMoreAdapter;

public class getleaveadapter extends LoadMoreAdapter<view_leave.User> {

    public getleaveadapter(Context mContext, ArrayList<view_leave.User> userList) {
        super(mContext, userList, null, R.layout.single_row);
    }

    @Override
    protected void bind(View row, view_leave.User user) {
        bindRow(row, user.day, user.month, user.leave_reason, user.leave_status);
    }
}
