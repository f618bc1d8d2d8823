/*
 * Shows a leaveMain report's leave requests in single_row rows, with the reason on the first line
 * and the status on the second.
 */
package school.nanma.app.nwm.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;

import java.util.Date;

import school.nanma.app.nwm.R;
import school.nanma.app.nwm.pojo.LeaveRequest;
import school.nanma.app.nwm.pojo.leaveMain;

public class leaveadapter extends LoadMoreAdapter<LeaveRequest> {

    public leaveadapter(Context context, leaveMain report, RecyclerView recyclerView) {
        super(context, report.getLeaveRequest(), recyclerView, R.layout.single_row);
    }

    @Override
    protected void bind(View row, LeaveRequest item) {
        // The date string goes through new Date(String), which throws IllegalArgumentException on
        // text it cannot parse. A parsed twentieth of October then formats as "20" and "Oct".
        Date date = new Date(item.getDate());
        bindRow(row, (String) DateFormat.format("dd", date), (String) DateFormat.format("MMM", date), item.getReason(), item.getStatus());
    }
}
