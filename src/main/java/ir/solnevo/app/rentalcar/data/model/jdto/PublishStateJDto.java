/*
 * Holds a publish state as three strings, state, stateFa and cause, mapped from JSON and
 * Java-serializable.
 */
package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PublishStateJDto implements Serializable {

    private static final long serialVersionUID = -8769427825922257322L;
    
    private String state;
    private String stateFa;
    private String cause;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStateFa() {
        return stateFa;
    }

    public void setStateFa(String stateFa) {
        this.stateFa = stateFa;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    /**
     * Each value is wrapped in single quotes, so a null prints as 'null' and looks the same as the
     * text null; state draft with no cause gives "PublishStateJDto{state='draft', stateFa='null',
     * cause='null'}".
     */
    @Override
    public String toString() {
        return "PublishStateJDto{" +
                "state='" + state + '\'' +
                ", stateFa='" + stateFa + '\'' +
                ", cause='" + cause + '\'' +
                '}';
    }
}
