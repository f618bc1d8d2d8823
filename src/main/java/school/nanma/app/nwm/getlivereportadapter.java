/*
 * Shows a list of view_live_report.User rows in a RecyclerView using the single_live_report
 * layout. Binding writes the user's times, day, month and school into text views and stores the
 * user's id as the tag of the iv1 image. Tapping that image saves the tag in the "report_id"
 * preference file and opens Menu_Master. Login empties that same preference file when it is
 * created.
 */
package school.nanma.app.nwm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class getlivereportadapter extends RecyclerView.Adapter<getlivereportadapter.UserViewHolder>
{

    private Context mContext;
    ArrayList<view_live_report.User> userList;

    public getlivereportadapter(Context mContext, ArrayList<view_live_report.User> userList)
    {
        this.mContext = mContext;
        this.userList = userList;
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated without a parent, so the layout parameters on the XML root are not applied by
        // the inflater.
        View view = LayoutInflater.from(mContext).inflate(R.layout.single_live_report, null);

        UserViewHolder viewHolder = new UserViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position)
    {

        view_live_report.User user = userList.get(position);

        holder.time_frm.setText(user.time_from);
        holder.time_to.setText(user.time_to);
        holder.day.setText(user.day);
        holder.month.setText(user.month);
        holder.school.setText(user.school);
         // The tag is refreshed on every bind, so the click listener, set once per holder in the
         // constructor, reads the id of the row currently shown even after recycling.
         holder.iv1.setTag(user.id);

    }

    @Override
    public int getItemCount()
    {
        return userList.size();
    }

    class UserViewHolder extends RecyclerView.ViewHolder
    {
        ImageView ivProfile,iv1;
        TextView time_frm;
        TextView time_to;
        TextView day;
        TextView month;
         TextView id;
        TextView school;

        public UserViewHolder(View itemView)
        {
            super(itemView);
            ivProfile = (ImageView) itemView.findViewById(R.id.ivProfile);
            time_frm= (TextView) itemView.findViewById(R.id.time_frm);
            time_to = (TextView) itemView.findViewById(R.id.time_to);
            day= (TextView) itemView.findViewById(R.id.day);
            month = (TextView) itemView.findViewById(R.id.month);
            school = (TextView) itemView.findViewById(R.id.school);
            iv1 = (ImageView)itemView.findViewById(R.id.ivProfile1);
            iv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    System.out.println("sdfsf");

                        // Looking up a view by its own id returns that view, so clicked is the
                        // tapped image.
                        ImageView clicked=(ImageView) v.findViewById(v.getId());
                        String reportId=clicked.getTag().toString();
                    System.out.println("src: " +reportId);
                        SharedPreferences settings1 = v.getContext().getSharedPreferences(REPORT_ID,
                                Context.MODE_PRIVATE);
                          SharedPreferences.Editor editor1 = settings1.edit();
                          // commit writes synchronously, so the id is stored before Menu_Master is
                          // launched.
                          editor1.putString(REPORT_KEY, reportId);
                          editor1.commit();
                System.out.println("src1: " +reportId);

                Intent intent = new Intent(v.getContext(),Menu_Master.class);
                    v.getContext().startActivity(intent);


                }
            });

        }
    }
    /**
     * Same strings as Login's REPORT_ID and REPORT_KEY, so both classes use one preference file
     * and one key.
     */
    public static final String REPORT_ID = "report_id";
    public static final String REPORT_KEY = "report_id";

}
