/*
 * Request body for sending SMS of a type, carrying the shop and technician ids, two flags, a set
 * of target key ids, string variables and a maximum count. Callers build it with either
 * constructor and then add keys one at a time through addKeyId, which creates the set on first
 * use.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SmsTypeSentBodyJDto implements Serializable {

    private static final long serialVersionUID = 1634541578304162448L;

    private Long serviceShopId;
    private Long technicianId;

    private Boolean allFlag;
    private Boolean testFlag;
    private Set<Long> keys;
    private Map<String, String> vars;
    /**
     * Starts at 0 rather than null, and both constructors keep that default, since the
     * two-argument one first calls this().
     */
    private Integer maxCount = 0;

    public SmsTypeSentBodyJDto() {

    }

    /**
     * Sets only the two ids; flags, keys and vars stay null.
     */
    public SmsTypeSentBodyJDto(Long serviceShopId, Long technicianId) {
        this();
        this.serviceShopId = serviceShopId;
        this.technicianId = technicianId;
    }

    public Long getServiceShopId() {
        return serviceShopId;
    }

    public void setServiceShopId(Long serviceShopId) {
        this.serviceShopId = serviceShopId;
    }

    public Long getTechnicianId() {
        return technicianId;
    }

    public void setTechnicianId(Long technicianId) {
        this.technicianId = technicianId;
    }

    public Boolean getAllFlag() {
        return allFlag;
    }

    public void setAllFlag(Boolean allFlag) {
        this.allFlag = allFlag;
    }

    public Boolean getTestFlag() {
        return testFlag;
    }

    public void setTestFlag(Boolean testFlag) {
        this.testFlag = testFlag;
    }

    public Set<Long> getKeys() {
        return keys;
    }

    public void setKeys(Set<Long> keys) {
        this.keys = keys;
    }

    public Map<String, String> getVars() {
        return vars;
    }

    public void setVars(Map<String, String> vars) {
        this.vars = vars;
    }

    public Integer getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(Integer maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * Kept out of Jackson mapping, so it never appears as a JSON property.
     */
    @JsonIgnore
    public SmsTypeSentBodyJDto addKeyId(Long key) {
        // Lazily creates the set, so a body built without setKeys does not fail on its first key.
        if (keys == null) {
            keys = new HashSet<>();
        }

        // Set semantics drop duplicates: addKeyId(7L).addKeyId(7L).addKeyId(9L) leaves keys {7,
        // 9}; a set passed to setKeys is not copied, so it is that same set that gets modified.
        keys.add(key);
        return this;
    }

}
