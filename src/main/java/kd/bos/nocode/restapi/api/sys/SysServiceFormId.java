package kd.bos.nocode.restapi.api.sys;

/**
 * Form ids that name a system service rather than a form; NONE for any other.
 */
public enum SysServiceFormId {
    NONE, COMMON, IMAGE, ATTACHMENT, ROLE, RULE, FORM_AUTH, WFMODEL, WF_CENTER, WF_MANAGE, PRINT;

    public static SysServiceFormId parse(String formId) {
        for (SysServiceFormId id : values()) {
            // NONE is skipped, so a form id spelled "none" still parses as an ordinary form. Case
            // is ignored, and a null id gives NONE.
            if (id != NONE && id.name().equalsIgnoreCase(formId)) {
                return id;
            }
        }
        return NONE;
    }
}
