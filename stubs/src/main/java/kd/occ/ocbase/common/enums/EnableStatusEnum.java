// Replaces the maker's other module (kd.occ.ocbase): the enable status codes that records store.
package kd.occ.ocbase.common.enums;

public enum EnableStatusEnum {
    ENABLE("1");

    private final String value;

    EnableStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
