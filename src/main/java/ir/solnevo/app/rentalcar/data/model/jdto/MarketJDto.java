/*
 * Carries one string named rsa read from JSON, and toString never prints its value.
 */
package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MarketJDto {
    private String rsa;

    public String getRsa() {
        return rsa;
    }

    public void setRsa(String rsa) {
        this.rsa = rsa;
    }

    /**
     * Prints a fixed placeholder, so the stored value does not appear in logs or debug output.
     */
    @Override
    public String toString() {
        return "MarketJDto{" +
                "rsa='[HIDDEN]'" +
                '}';
    }
}
