package school.nanma.app.nwm.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LeaveRequest {

@SerializedName("date")
@Expose
private String date;

@SerializedName("reason")
@Expose
private String reason;

@SerializedName("status")
@Expose
private String status;

public String getDate() {
return date;
}

public String getReason() {
return reason;
}

public String getStatus() {
return status;
}

}
