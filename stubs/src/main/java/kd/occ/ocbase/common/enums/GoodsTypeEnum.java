// Replaces the maker's other module (kd.occ.ocbase): the item type ids that items store in itemtypeid.
package kd.occ.ocbase.common.enums;

public enum GoodsTypeEnum {
    COMBINEGOODS("4");

    private final String value;

    GoodsTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
