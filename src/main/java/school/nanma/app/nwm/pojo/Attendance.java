package school.nanma.app.nwm.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Attendance {

@SerializedName("date")
@Expose
private String date;

@SerializedName("start_time")
@Expose
private String startTime;

@SerializedName("end_time")
@Expose
private String endTime;

@SerializedName("day")
@Expose
private String day;

@SerializedName("month")
@Expose
private String month;

public String getDate() {
return date;
}

public String getStartTime() {
return startTime;
}

public String getEndTime() {
return endTime;
}

public String getDay() {
return day;
}

public String getMonth() {
return month;
}

}
