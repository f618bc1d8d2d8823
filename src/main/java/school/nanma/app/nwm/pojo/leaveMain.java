package school.nanma.app.nwm.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class leaveMain {

@SerializedName("status")
@Expose
private String status;

@SerializedName("leave_request")
@Expose
private List<LeaveRequest> leaveRequest;

public String getStatus() {
return status;
}

public List<LeaveRequest> getLeaveRequest() {
return leaveRequest;
}

}
