/*
 * Carries two global client values as a Jackson DTO: a user agent data string and an Android
 * version number, with unknown JSON properties ignored.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StatsGlobalJDto implements Serializable {
    private static final long serialVersionUID = -254856873586496770L;

    private String userAgentData;

    /**
     * Integer wrapper, so it stays null when the version is not supplied.
     */
    private Integer androidVersion;


    public String getUserAgentData() {
        return userAgentData;
    }

    public void setUserAgentData(String userAgentData) {
        this.userAgentData = userAgentData;
    }

    public Integer getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(Integer androidVersion) {
        this.androidVersion = androidVersion;
    }

    @Override
    public String toString() {
        return "StatsGlobalJDto{" +
                "userAgentData='" + userAgentData + '\'' +
                ", androidVersion=" + androidVersion +
                '}';
    }
}
