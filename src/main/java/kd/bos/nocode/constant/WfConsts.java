package kd.bos.nocode.constant;

/**
 * Workflow constants of no-code forms.
 */
public class WfConsts {
    /** When a submit starts a workflow. */
    public enum TriggerModeEnum {
        /**
         * Each code is the constant's name in lower case. NEWANDEDITSUBMIT covers both new and
         * edited submits.
         */
        NEWSUBMIT("newsubmit"), EDITSUBMIT("editsubmit"), NEWANDEDITSUBMIT("newandeditsubmit");

        private final String code;

        TriggerModeEnum(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /** How a user-input node shows a field. */
    public enum UserInputContentType {
        /**
         * Each value is the constant's name in lower case.
         */
        MUSTINPUT("mustinput"), READONLY("readonly"), HIDDEN("hidden"), DISABLED("disabled"), DEFAULT("default");

        private final String value;

        UserInputContentType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
