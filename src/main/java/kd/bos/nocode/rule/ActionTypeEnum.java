package kd.bos.nocode.rule;

/**
 * Field state a rule action sets; the value is what the page cache and the client action carry.
 */
public enum ActionTypeEnum {
    /**
     * FieldRequiredValidateUtil compares these texts: "5" marks a field required, and "4" marks it
     * hidden.
     */
    Normal("1"), Readonly("2"), Disabled("3"), Hidden("4"), MustInput("5"), NonMustInput("6");

    private final String value;

    ActionTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
