package com.vellevan.wallet.model;

import com.bigkoo.pickerview.model.IPickerViewData;
import com.garvevex.lib.data.model.BaseModel;

/**
 * A province, city or district; areaCode asks for the regions below it.
 */
public class Area extends BaseModel implements IPickerViewData {

    private String id;
    private String areaName;
    private String areaCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    /**
     * The text the picker shows.
     */
    @Override
    public String getPickerViewText() {
        return areaName;
    }
}
