/*
 * Records one car wash service as a JSON-mapped, serializable value: eleven yes-or-no wash and
 * care options, a creation date, free-text details, a total price, and the technician and car
 * involved. Jackson creates it through the no-argument constructor and setters, and skips unknown
 * JSON properties. It implements SubService like the belt and electricity records, but unlike them
 * it keeps no kilometer or next-check fields.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ir.solnevo.app.rentalcar.data.servicecar.model.SubService;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CarWashServiceJDto implements Serializable, SubService {
    private static final long serialVersionUID = 7220148602962620452L;
    private Long id;
    /**
     * deleted is carried as data only; nothing in this class acts on it.
     */
    private Boolean deleted;
    /**
     * Each option is a Boolean wrapper with three possible states: true, false, or null when the
     * JSON omitted the key. Unboxing getPolish() into a boolean while it is null throws a
     * NullPointerException.
     */
    private Boolean faceWash;
    private Boolean boxWash;
    private Boolean engineWash;
    private Boolean indoorVacuum;
    private Boolean indoorDuraclin;
    private Boolean outdoorDuraclin;
    private Boolean zeroWash;
    private Boolean polish;
    private Boolean nanoCeramic;
    private Boolean indoorWax;
    private Boolean tiresWax;
    private Date createdAt;
    private String additionalDetails;
    /**
     * Holds values only within int range, up to 2147483647; nothing here checks the price or
     * totals it from the selected options.
     */
    private Integer totalPrice;
    /**
     * Nested objects held by reference; the getters return that same instance, and both are null
     * when absent from the JSON.
     */
    private TechnicianJDto technician;
    private SCarJDto car;

    /**
     * Jackson needs this constructor: it creates an empty instance, then calls the setter for each
     * JSON key present.
     */
    public CarWashServiceJDto() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Boolean getFaceWash() {
        return faceWash;
    }

    public void setFaceWash(Boolean faceWash) {
        this.faceWash = faceWash;
    }

    public Boolean getBoxWash() {
        return boxWash;
    }

    public void setBoxWash(Boolean boxWash) {
        this.boxWash = boxWash;
    }

    public Boolean getEngineWash() {
        return engineWash;
    }

    public void setEngineWash(Boolean engineWash) {
        this.engineWash = engineWash;
    }

    public Boolean getIndoorVacuum() {
        return indoorVacuum;
    }

    public void setIndoorVacuum(Boolean indoorVacuum) {
        this.indoorVacuum = indoorVacuum;
    }

    public Boolean getIndoorDuraclin() {
        return indoorDuraclin;
    }

    public void setIndoorDuraclin(Boolean indoorDuraclin) {
        this.indoorDuraclin = indoorDuraclin;
    }

    public Boolean getOutdoorDuraclin() {
        return outdoorDuraclin;
    }

    public void setOutdoorDuraclin(Boolean outdoorDuraclin) {
        this.outdoorDuraclin = outdoorDuraclin;
    }

    public Boolean getZeroWash() {
        return zeroWash;
    }

    public void setZeroWash(Boolean zeroWash) {
        this.zeroWash = zeroWash;
    }

    public Boolean getPolish() {
        return polish;
    }

    public void setPolish(Boolean polish) {
        this.polish = polish;
    }

    public Boolean getNanoCeramic() {
        return nanoCeramic;
    }

    public void setNanoCeramic(Boolean nanoCeramic) {
        this.nanoCeramic = nanoCeramic;
    }

    public Boolean getIndoorWax() {
        return indoorWax;
    }

    public void setIndoorWax(Boolean indoorWax) {
        this.indoorWax = indoorWax;
    }

    public Boolean getTiresWax() {
        return tiresWax;
    }

    public void setTiresWax(Boolean tiresWax) {
        this.tiresWax = tiresWax;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getAdditionalDetails() {
        return additionalDetails;
    }

    public void setAdditionalDetails(String additionalDetails) {
        this.additionalDetails = additionalDetails;
    }

    public Integer getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(Integer totalPrice) {
        this.totalPrice = totalPrice;
    }

    public TechnicianJDto getTechnician() {
        return technician;
    }

    public void setTechnician(TechnicianJDto technician) {
        this.technician = technician;
    }

    public SCarJDto getCar() {
        return car;
    }

    public void setCar(SCarJDto car) {
        this.car = car;
    }

    @Override
    public String toString() {
        // Lists the id, deleted, every wash option, createdAt, additionalDetails and totalPrice,
        // then closes with "...}"; technician and car are left out, so printing this record never
        // calls their toString methods.
        return "CarWashServiceJDto{" +
                "id=" + id +
                ", deleted=" + deleted +
                ", faceWash=" + faceWash +
                ", boxWash=" + boxWash +
                ", engineWash=" + engineWash +
                ", indoorVacuum=" + indoorVacuum +
                ", indoorDuraclin=" + indoorDuraclin +
                ", outdoorDuraclin=" + outdoorDuraclin +
                ", zeroWash=" + zeroWash +
                ", polish=" + polish +
                ", nanoCeramic=" + nanoCeramic +
                ", indoorWax=" + indoorWax +
                ", tiresWax=" + tiresWax +
                ", createdAt=" + createdAt +
                ", additionalDetails='" + additionalDetails + '\'' +
                ", totalPrice=" + totalPrice +
                "...}";
    }
}
