package com.qualazo.view.address;

/**
 * Numeric Wheel adapter. Support the simple data source with string index. e.g. ["A","B","C"]
 */
public interface WheelAdapter {

    /**
     * get the items count
     * @return the items count
     */
    int getItemsCount();
    
    /**
     * Get a wheel item by index
     * @param index the item index
     * @return the wheel item text or null
     */
    String getItem(int index);
    
    /**
     * Get maximum value length
     * @return the max length
     */
    int getMaximumLength();
}
