package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Result of an SMS send. code is 200 when sent, 300 on a sending error and 301 when the account
 * has no SMS credit left. Boxed: unboxing a missing value throws NullPointerException.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SmsSentResponseJDto implements Serializable {

    private static final long serialVersionUID = 4810147781387687691L;

    private Integer code;
    /**
     * How many messages were to be sent, and how many of them were.
     */
    private Integer total;
    private Integer sent;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public Integer getSent() {
        return sent;
    }

    public void setSent(Integer sent) {
        this.sent = sent;
    }

    @Override
    public String toString() {
        return "SmsSentResponseJDto{" +
                "code=" + code +
                ", total=" + total +
                ", sent=" + sent +
                '}';
    }
}
