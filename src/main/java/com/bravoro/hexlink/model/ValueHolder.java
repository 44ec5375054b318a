/*
 * Holds one public, mutable object; ToggleMessage and ModeHolder extend it.
 */
package com.bravoro.hexlink.model;

public class ValueHolder {
    public Object value;
    
    public ValueHolder(final Object value) {
        this.value = value;
    }
}
