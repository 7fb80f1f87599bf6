/*
 * Holds one search filter as a key and a value, with the value always kept as text. The int
 * constructors store numbers through String.valueOf, and getIntOption parses them back. The key is
 * null unless a two-argument constructor or setOptionKey sets it. Instances are Serializable with
 * a fixed serialVersionUID.
 */
package ir.solnevo.app.rentalcar.search;

import java.io.Serializable;

public class FilterOption implements Serializable {

  /**
   * Predefined values for optionKey, one per filterable field.
   */
  public static final String KEY_BORN_DATE_INT_VALUE = "geBornYear";
  public static final String KEY_DAILY_COST_TIL_INT_VALUE = "leDailyCost";
  public static final String KEY_MONTHLY_COST_TIL_INT_VALUE = "leMonthlyCost";
  public static final String KEY_WEEKLY_COST_TIL_INT_VALUE = "leWeeklyCost";
  public static final String KEY_HOURLY_COST_TIL_INT_VALUE = "leHourlyCost";
  public static final String KEY_CATEGORY_ID = "categoryId";
  public static final String KEY_BRAND_ID = "brandId";
  public static final String KEY_MODEL_ID = "modelId";
  public static final String KEY_CITY_ID = "cityId";
  public static final String KEY_STATE_ID = "stateId";

  private static final long serialVersionUID = 5484523014350571426L;
  private String option;
  private String optionKey;

  public FilterOption() {
  }

  public FilterOption(String option) {
    this.option = option;
  }

  /**
   * Accepts any int despite the parameter name: 42 is stored as "42", and the key stays null.
   */
  public FilterOption(int stateId) {
    this.option = String.valueOf(stateId);
  }

  public FilterOption(String key, String value) {
    this(value);
    optionKey = key;
  }

  /**
   * this(value) resolves to the int constructor, so the value is stored as its decimal text before
   * the key is set.
   */
  public FilterOption(String key, int value) {
    this(value);
    optionKey = key;
  }

  public String getOption() {
    return option;
  }

  /**
   * Throws NumberFormatException when option is null or not a plain decimal integer: "42" gives
   * 42, "12a" throws.
   */
  public int getIntOption() {
    return Integer.parseInt(option);
  }

  public void setOption(String option) {
    this.option = option;
  }

  public String getOptionKey() {
    return optionKey;
  }

  public void setOptionKey(String optionKey) {
    this.optionKey = optionKey;
  }
}
