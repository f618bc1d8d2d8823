/*
 * Shows view_attendance.User entries in single_row rows. No RecyclerView is passed, so this list
 * never asks for more rows.
 */
package school.nanma.app.nwm;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import school.nanma.app.nwm.Adapters.LoadMoreAdapter;

public class getattendanceadapter extends LoadMoreAdapter<view_attendance.User> {

    public getattendanceadapter(Context mContext, ArrayList<view_attendance.User> userList) {
        super(mContext, userList, null, R.layout.single_row);
    }

    @Override
    protected void bind(View row, view_attendance.User user) {
        bindRow(row, user.day, user.month, user.att_frm, user.att_to);
    }
}
