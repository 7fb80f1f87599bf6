/*
 * Describes a store as a Jackson-mapped, Java-serializable bean: name and description with a
 * status number, a logo image with its own status number, positive and negative rates, an owning
 * user, a car count and three limits for vehicles, addresses and call entries. The short
 * constructor sets only id, name, description, rates, user and carsCount, and the status fields,
 * logo and limits keep their defaults of 0 or null. toString prints every field but shows the user
 * only as an ellipsis.
 */
package ir.solnevo.app.rentalcar.data.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StoreJDto implements Serializable {

    private static final long serialVersionUID = -9120765690305743685L;

    private Long id;
    private String name;
    private String description;
    /**
     * Primitive int, so a missing key reads as 0 and cannot be told apart from an explicit 0; the
     * same holds for logoStatus.
     */
    private int nameDescStatus;
    private ImageJDto logo;
    private int logoStatus;
    /**
     * Boxed Long rates here may be null, and toString prints them as null.
     */
    private Long positiveRate;
    private Long negativeRate;
    private UserJDto user;
    private Integer carsCount;
    /**
     * These three limits are plain ints that default to 0, so code reading them gets 0 whenever
     * the JSON lacked the key.
     */
    private int vehicleCountLimit;
    private int addressCountLimit;
    private int callCountLimit;

    public StoreJDto() {
    }

    /**
     * Leaves nameDescStatus, logoStatus and the three limits at 0 and logo at null; set them
     * afterwards where needed.
     */
    public StoreJDto(Long id, String name, String description, Long positiveRate, Long negativeRate, UserJDto user, Integer carsCount) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.positiveRate = positiveRate;
        this.negativeRate = negativeRate;
        this.user = user;
        this.carsCount = carsCount;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getPositiveRate() {
        return positiveRate;
    }

    public void setPositiveRate(Long positiveRate) {
        this.positiveRate = positiveRate;
    }

    public Long getNegativeRate() {
        return negativeRate;
    }

    public void setNegativeRate(Long negativeRate) {
        this.negativeRate = negativeRate;
    }

    public UserJDto getUser() {
        return user;
    }

    public void setUser(UserJDto user) {
        this.user = user;
    }

    public Integer getCarsCount() {
        return carsCount;
    }

    public void setCarsCount(Integer carsCount) {
        this.carsCount = carsCount;
    }

    public int getNameDescStatus() {
        return nameDescStatus;
    }

    public void setNameDescStatus(int nameDescStatus) {
        this.nameDescStatus = nameDescStatus;
    }

    public ImageJDto getLogo() {
        return logo;
    }

    public void setLogo(ImageJDto logo) {
        this.logo = logo;
    }

    public int getLogoStatus() {
        return logoStatus;
    }

    public void setLogoStatus(int logoStatus) {
        this.logoStatus = logoStatus;
    }

    public int getVehicleCountLimit() {
        return vehicleCountLimit;
    }

    public void setVehicleCountLimit(int vehicleCountLimit) {
        this.vehicleCountLimit = vehicleCountLimit;
    }

    public int getAddressCountLimit() {
        return addressCountLimit;
    }

    public void setAddressCountLimit(int addressCountLimit) {
        this.addressCountLimit = addressCountLimit;
    }

    public int getCallCountLimit() {
        return callCountLimit;
    }

    public void setCallCountLimit(int callCountLimit) {
        this.callCountLimit = callCountLimit;
    }

    /**
     * The user shows as "..." when present and as null when absent, so its contents never print,
     * while logo prints through its own toString; id 3, name A and a set user give
     * "StoreJDto{id=3, name='A', ... user=..., ...}".
     */
    @Override
    public String toString() {
        return "StoreJDto{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", nameDescStatus=" + nameDescStatus +
                ", logo=" + logo +
                ", logoStatus=" + logoStatus +
                ", positiveRate=" + positiveRate +
                ", negativeRate=" + negativeRate +
                ", user=" + (user == null ? null : "...") +
                ", carsCount=" + carsCount +
                ", vehicleCountLimit=" + vehicleCountLimit +
                ", addressCountLimit=" + addressCountLimit +
                ", callCountLimit=" + callCountLimit +
                '}';
    }
}
