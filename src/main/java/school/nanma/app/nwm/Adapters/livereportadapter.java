/*
 * Lists a livereportmain report's live reports in single_live_report rows and opens a report's
 * details from its row. Tapping a row's image puts view_livereport_details into content_frame,
 * with the report id under "reportId". The step is added to the back stack, so Back returns to
 * this list.
 */
package school.nanma.app.nwm.Adapters;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import school.nanma.app.nwm.R;
import school.nanma.app.nwm.pojo.LiveReport;
import school.nanma.app.nwm.pojo.livereportmain;
import school.nanma.app.nwm.view_livereport_details;

public class livereportadapter extends LoadMoreAdapter<LiveReport> {
    /**
     * The manager whose content_frame holds this list; the click handler swaps the details in
     * through it.
     */
    private final FragmentManager fragmentManager;

    public livereportadapter(Context context, livereportmain report, RecyclerView recyclerView, FragmentManager fragmentManager) {
        super(context, report.getLiveReport(), recyclerView, R.layout.single_live_report);
        this.fragmentManager = fragmentManager;
    }

    @Override
    protected void bind(View row, final LiveReport item) {
        // Parsed as in leaveadapter; "dd" and "MMM" give the day of month and the short month
        // name.
        Date date = new Date(item.getDate());
        ((TextView) row.findViewById(R.id.day)).setText(DateFormat.format("dd", date));
        ((TextView) row.findViewById(R.id.month)).setText(DateFormat.format("MMM", date));
        ((TextView) row.findViewById(R.id.time_frm)).setText("From: " + item.getTimeFrom());
        ((TextView) row.findViewById(R.id.time_to)).setText("To: " + item.getTimeTo());
        ((TextView) row.findViewById(R.id.school)).setText(item.getSchool());
        // A new listener is set on every bind, replacing the one a recycled row carried, so a tap
        // opens the report now bound to that row.
        row.findViewById(R.id.ivProfile1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("reportId", item.getId());
                view_livereport_details details = new view_livereport_details();
                details.setArguments(args);
                fragmentManager.beginTransaction().replace(R.id.content_frame, details).addToBackStack("tag").commit();
            }
        });
    }
}
