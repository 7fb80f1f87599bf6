/*
 * Names an engine oil type by id and name, and orders types by the number at the start of the
 * name, falling back to plain text order.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EngineOilTypeJDto implements Serializable, Comparable<EngineOilTypeJDto> {
    private static final long serialVersionUID = -4675232557322435142L;
    private String name;
    private Long id;
    public  EngineOilTypeJDto(){}
    public  EngineOilTypeJDto(Long id){
        this.id=id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int compareTo(EngineOilTypeJDto another) {
        try {
            // Splitting on letters leaves the leading digits first, so "5W30" against "10W40"
            // gives 5 - 10, ordering it first; a name starting with a letter yields "" first,
            // parseInt throws, and text order decides.
            String[] values = name.trim().split("[a-zA-Z]");
            if (values.length > 0) {
                String[] curValues = another.name.trim().split("[a-zA-Z]");
                if (curValues.length > 0) return Integer.parseInt(values[0]) - Integer.parseInt(curValues[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name.compareTo(another.name);
    }
}
