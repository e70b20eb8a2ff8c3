// Replaces the maker's other module (kd.occ.ocbase): the serial status codes that serials store in snstatus.
package kd.occ.ocbase.common.enums;

public enum SnStatusEnum {
    INSTOCK("3"), CHANNELOUTSTOCK("4"), BILLINGOUTSTOCK("5"), RETURNOUTSTOCK("6");

    private final String value;

    SnStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
