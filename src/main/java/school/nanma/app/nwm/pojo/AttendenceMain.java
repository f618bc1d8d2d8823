package school.nanma.app.nwm.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AttendenceMain {

@SerializedName("status")
@Expose
private Boolean status;

@SerializedName("attendance")
@Expose
private List<Attendance> attendance;

public Boolean getStatus() {
return status;
}

public List<Attendance> getAttendance() {
return attendance;
}

}
