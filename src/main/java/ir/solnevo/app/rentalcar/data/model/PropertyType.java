/*
 * Pairs each property type with a lowercase string code and looks a type up from that code. Static
 * predicates then sort types into three groups: plain input, plain choice, and choice with input.
 * Further predicates tell whether the input belongs to the positive or negative choice, and
 * whether it is digit, text or cost.
 */
package ir.solnevo.app.rentalcar.data.model;

public enum PropertyType {
    INPUT_TEXT("input_text"),
    INPUT_DIGIT("input_digit"),
    INPUT_COST("input_cost"),
    CHOOSE("choose"),
    CHOOSE_INPUT_TEXT("choose_input_text"),
    CHOOSE_INPUT_DIGIT("choose_input_digit"),
    CHOOSE_INPUT_COST("choose_input_cost"),
    CHOOSE_INPUT_TEXT_ON_POSITIVE("choose_input_text_pos"),
    CHOOSE_INPUT_DIGIT_ON_POSITIVE("choose_input_digit_pos"),
    CHOOSE_INPUT_COST_ON_POSITIVE("choose_input_cost_pos"),
    CHOOSE_INPUT_TEXT_ON_NEGATIVE("choose_input_text_neg"),
    CHOOSE_INPUT_DIGIT_ON_NEGATIVE("choose_input_digit_neg"),
    CHOOSE_INPUT_COST_ON_NEGATIVE("choose_input_cost_neg");

    PropertyType(String value) {
        this.value = value;
    }

    /**
     * Package-private code string, set once by the constructor and compared case-insensitively in
     * getTypeByValue.
     */
    String value;

    public String getValue() {
        return value;
    }

    /**
     * Compares ignoring case, so "CHOOSE_INPUT_TEXT_POS" yields CHOOSE_INPUT_TEXT_ON_POSITIVE;
     * unmatched or null input returns null, which callers must check before passing to the
     * predicates below.
     */
    public static PropertyType getTypeByValue(String value) {
        for (PropertyType type : PropertyType.values()) {
            if (type.getValue().equalsIgnoreCase(value))
                return type;
        }
        return null;
    }

    /**
     * A switch on a null enum throws NullPointerException, so every switch-based predicate here
     * needs a non-null type.
     */
    public static boolean isInputOnly(PropertyType fieldType) {
        switch (fieldType) {
            case INPUT_TEXT:
            case INPUT_DIGIT:
            case INPUT_COST:
                return true;
            default:
                return false;
        }
    }

    public static boolean isChooseOnly(PropertyType fieldType) {
        return fieldType == CHOOSE;
    }

    /**
     * True for all nine CHOOSE_INPUT_* constants; with isInputOnly (three) and isChooseOnly (one),
     * the groups cover all thirteen constants exactly once.
     */
    public static boolean isChooseWithInputOnly(PropertyType fieldType) {
        switch (fieldType) {
            case CHOOSE_INPUT_TEXT:
            case CHOOSE_INPUT_DIGIT:
            case CHOOSE_INPUT_COST:
            case CHOOSE_INPUT_TEXT_ON_POSITIVE:
            case CHOOSE_INPUT_DIGIT_ON_POSITIVE:
            case CHOOSE_INPUT_COST_ON_POSITIVE:
            case CHOOSE_INPUT_TEXT_ON_NEGATIVE:
            case CHOOSE_INPUT_DIGIT_ON_NEGATIVE:
            case CHOOSE_INPUT_COST_ON_NEGATIVE:
                return true;
            default:
                return false;
        }
    }

    public static boolean isChooseWithPositiveInputOnly(PropertyType fieldType) {
        switch (fieldType) {
            case CHOOSE_INPUT_TEXT_ON_POSITIVE:
            case CHOOSE_INPUT_DIGIT_ON_POSITIVE:
            case CHOOSE_INPUT_COST_ON_POSITIVE:
                return true;
            default:
                return false;
        }
    }

    public static boolean isChooseWithNegativeInputOnly(PropertyType fieldType) {
        switch (fieldType) {
            case CHOOSE_INPUT_TEXT_ON_NEGATIVE:
            case CHOOSE_INPUT_DIGIT_ON_NEGATIVE:
            case CHOOSE_INPUT_COST_ON_NEGATIVE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only the plain input and the _ON_POSITIVE/_ON_NEGATIVE digit types match; CHOOSE_INPUT_DIGIT
     * returns false here, and the text and cost checks below follow the same pattern.
     */
    public static boolean isInputDigit(PropertyType propertyType) {
        switch (propertyType) {
            case INPUT_DIGIT:
            case CHOOSE_INPUT_DIGIT_ON_POSITIVE:
            case CHOOSE_INPUT_DIGIT_ON_NEGATIVE:
                return true;
            default:
                return false;
        }
    }

    public static boolean isInputText(PropertyType propertyType) {
        switch (propertyType) {
            case INPUT_TEXT:
            case CHOOSE_INPUT_TEXT_ON_POSITIVE:
            case CHOOSE_INPUT_TEXT_ON_NEGATIVE:
                return true;
            default:
                return false;
        }
    }

    public static boolean isInputCost(PropertyType propertyType) {
        switch (propertyType) {
            case INPUT_COST:
            case CHOOSE_INPUT_COST_ON_POSITIVE:
            case CHOOSE_INPUT_COST_ON_NEGATIVE:
                return true;
            default:
                return false;
        }
    }
}
