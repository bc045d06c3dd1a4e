/*
 * Holds one job-type option for a picker. getPickerViewText gives the picker library only the
 * description as the row label. The id is kept alongside it on the same object, unchanged.
 */
package com.vellevan.wallet.model;

import com.bigkoo.pickerview.model.IPickerViewData;
import com.garvevex.lib.data.model.BaseModel;

/**
 * A job type of the real-name form.
 */
public class Work extends BaseModel implements IPickerViewData {

    private String id;
    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The text the picker shows.
     */
    @Override
    public String getPickerViewText() {
        return description;
    }
}
