package ir.solnevo.app.rentalcar.data.servicecar.model.jdto.ws;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The frame a WebSocket request sends: JSON {"param": {...}}, the query parameters by name.
 * Values are numbers, texts or flags; parameters keep the order they were added in.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WSBodyJDto implements Serializable {

    private static final long serialVersionUID = 7510410478864638096L;

    private Map<String, Object> param = new LinkedHashMap<>();

    /**
     * The live map: changes to it change this body.
     */
    public Map<String, Object> getParam() {
        return param;
    }

    public void setParam(Map<String, Object> param) {
        this.param = param;
    }

    /**
     * Adding a name again replaces its value.
     */
    public void addParam(String key, int value) {
        param.put(key, value);
    }

    public void addParam(String key, Long value) {
        param.put(key, value);
    }

    public void addParam(String key, String value) {
        param.put(key, value);
    }

    public void addParam(String key, Boolean value) {
        param.put(key, value);
    }

    @Override
    public String toString() {
        return "WSBodyJDto{" +
                "param=" + param +
                '}';
    }
}
