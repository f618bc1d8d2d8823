/*
 * Shows an AttendenceMain report's attendance entries in single_row rows. Each row takes the day
 * and month strings as the server sent them, with the start and end times on the sign-in and
 * sign-out lines.
 */
package school.nanma.app.nwm.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import school.nanma.app.nwm.R;
import school.nanma.app.nwm.pojo.Attendance;
import school.nanma.app.nwm.pojo.AttendenceMain;

public class attendenceAdapter extends LoadMoreAdapter<Attendance> {

    public attendenceAdapter(Context context, AttendenceMain report, RecyclerView recyclerView) {
        super(context, report.getAttendance(), recyclerView, R.layout.single_row);
    }

    @Override
    protected void bind(View row, Attendance item) {
        bindRow(row, item.getDay(), item.getMonth(), "Signin: " + item.getStartTime(), "Signout: " + item.getEndTime());
    }
}
