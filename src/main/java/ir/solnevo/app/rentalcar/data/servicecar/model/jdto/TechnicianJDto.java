/*
 * Holds one technician record as Jackson maps it from JSON: names, mobile number, three Boolean
 * flags and a nested ServiceShopJDto. JSON properties with no matching field are skipped instead
 * of failing the read. Fields are filled either through the setters during deserialization or
 * through the two small constructors, and every field is a boxed or object type, so anything
 * absent stays null.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TechnicianJDto implements Serializable {

    /**
     * Fixed so Java-serialized instances keep reading back across builds; changing it makes
     * streams written under the old value fail with InvalidClassException.
     */
    private static final long serialVersionUID = 6336568235329971532L;
    private Long id;

    private String firstName;

    private String lastName;

    private ServiceShopJDto serviceShop;

    private Boolean boss;

    private Boolean deleted;

    private Boolean deactive;
    private String mobileNo;

    /**
     * No-argument constructor that Jackson uses to create the object before it calls the setters.
     */
    public TechnicianJDto() {
    }

    public TechnicianJDto(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    /**
     * Builds an instance holding only the id; every other field stays null.
     */
    public TechnicianJDto(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public ServiceShopJDto getServiceShop() {
        return serviceShop;
    }

    public void setServiceShop(ServiceShopJDto serviceShop) {
        this.serviceShop = serviceShop;
    }

    public Boolean getBoss() {
        return boss;
    }

    public void setBoss(Boolean boss) {
        this.boss = boss;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Boolean getDeactive() {
        return deactive;
    }

    public void setDeactive(Boolean deactive) {
        this.deactive = deactive;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    /**
     * Leaves out serviceShop, and null fields print as the text null, so new TechnicianJDto(5L)
     * gives TechnicianJDto{id=5, firstName='null', lastName='null', boss=null, ...}.
     */
    @Override
    public String toString() {
        return "TechnicianJDto{" +
                "id=" + id +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", boss=" + boss +
                ", deleted=" + deleted +
                ", deactive=" + deactive +
                ", mobileNo='" + mobileNo + '\'' +
                '}';
    }
}
