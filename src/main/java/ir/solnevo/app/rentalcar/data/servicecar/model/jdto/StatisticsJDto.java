/*
 * Bundles a shop's statistics as a Jackson DTO. Counts of submitted cars, engine oil and services
 * come as CountJDtoList, while engine oil and service income come as SumJDtoList, so engine oil
 * and service each have a count paired with a sum and cars have only a count.
 */
package ir.solnevo.app.rentalcar.data.servicecar.model.jdto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ir.solnevo.app.rentalcar.data.holder.CountJDtoList;
import ir.solnevo.app.rentalcar.data.holder.SumJDtoList;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StatisticsJDto implements Serializable {
    private static final long serialVersionUID = 7148047007825585332L;

    /**
     * All five series are independent references and stay null when missing from the JSON.
     */
    private CountJDtoList submitCar;

    /**
     * Pairs with incomeEngineOil, just as submitService pairs with incomeService.
     */
    private CountJDtoList submitEngineOil;

    private SumJDtoList incomeEngineOil;


    private CountJDtoList submitService;

    private SumJDtoList incomeService;

    public CountJDtoList getSubmitCar() {
        return submitCar;
    }

    public void setSubmitCar(CountJDtoList submitCar) {
        this.submitCar = submitCar;
    }

    public CountJDtoList getSubmitEngineOil() {
        return submitEngineOil;
    }

    public void setSubmitEngineOil(CountJDtoList submitEngineOil) {
        this.submitEngineOil = submitEngineOil;
    }

    public SumJDtoList getIncomeEngineOil() {
        return incomeEngineOil;
    }

    public void setIncomeEngineOil(SumJDtoList incomeEngineOil) {
        this.incomeEngineOil = incomeEngineOil;
    }

    public CountJDtoList getSubmitService() {
        return submitService;
    }

    public void setSubmitService(CountJDtoList submitService) {
        this.submitService = submitService;
    }

    public SumJDtoList getIncomeService() {
        return incomeService;
    }

    public void setIncomeService(SumJDtoList incomeService) {
        this.incomeService = incomeService;
    }


    @Override
    public String toString() {
        // Prints only submitCar and marks every other series as omitted with ",...}".
        return "StatisticsJDto{" +
                "submitCar=" + submitCar +
                ",...}";
    }
}
