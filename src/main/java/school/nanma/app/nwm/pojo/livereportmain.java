/*
 * Holds the parsed reply for the live report list: a status flag and the LiveReport entries, read
 * by Gson from the JSON keys status and live_report.
 */
package school.nanma.app.nwm.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class livereportmain {

@SerializedName("status")
@Expose
private Boolean status;
@SerializedName("live_report")
@Expose
private List<LiveReport> liveReport = null;

public Boolean getStatus() {
return status;
}

public void setStatus(Boolean status) {
this.status = status;
}

public List<LiveReport> getLiveReport() {
return liveReport;
}

public void setLiveReport(List<LiveReport> liveReport) {
this.liveReport = liveReport;
}

}
