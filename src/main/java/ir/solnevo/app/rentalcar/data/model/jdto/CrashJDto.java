/*
 * Holds one error report as three plain text fields that Jackson maps to and from JSON, skipping
 * unknown properties; Jackson fills it through the no-argument constructor and the setters.
 */
package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * An error report sent to the rental server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CrashJDto implements Serializable {

    /**
     * Fixed id for Java serialization; changing it makes instances serialized before the change
     * fail to read back.
     */
    private static final long serialVersionUID = 169695450665824984L;

    private String clientInfo;
    private String message;
    private String exception;

    public CrashJDto() {
    }

    public String getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(String clientInfo) {
        this.clientInfo = clientInfo;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    @Override
    public String toString() {
        // Each field is printed as it stands, so a missing one shows as null inside its quotes.
        return "CrashJDto{" +
                "clientInfo='" + clientInfo + '\'' +
                ", message='" + message + '\'' +
                ", exception='" + exception + '\'' +
                '}';
    }
}
