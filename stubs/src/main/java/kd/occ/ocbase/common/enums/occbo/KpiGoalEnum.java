// Replaces the maker's other module (kd.occ.ocbase): the bill status codes of KPI goals.
package kd.occ.ocbase.common.enums.occbo;

public enum KpiGoalEnum {
    AUDIT("C");

    private final String value;

    KpiGoalEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
