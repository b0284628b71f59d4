package com.norronor.emuns;

/**
 * The device product models the links and the projection tell apart.
 */
public enum ProductModelEnum {
    CommonModel("common"), JianChuangSpp("jianchuang_spp");

    public final String model;

    ProductModelEnum(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }

    /** The entry with that model; CommonModel for any other. */
    public static ProductModelEnum of(String model) {
        for (ProductModelEnum e : values()) {
            if (e.model.equals(model)) {
                return e;
            }
        }
        return CommonModel;
    }
}
