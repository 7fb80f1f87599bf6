package ir.solnevo.app.rentalcar.data.servicecar.model;

/**
 * Class of sub services that provide by each sub shop category
 */
public interface SubService {

}
