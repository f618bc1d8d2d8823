package school.nanma.app.nwm.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LiveReport {

@SerializedName("id")
@Expose
private String id;

@SerializedName("date")
@Expose
private String date;

@SerializedName("time_from")
@Expose
private String timeFrom;

@SerializedName("time_to")
@Expose
private String timeTo;

@SerializedName("school")
@Expose
private String school;

public String getId() {
return id;
}

public String getDate() {
return date;
}

public String getTimeFrom() {
return timeFrom;
}

public String getTimeTo() {
return timeTo;
}

public String getSchool() {
return school;
}

}
