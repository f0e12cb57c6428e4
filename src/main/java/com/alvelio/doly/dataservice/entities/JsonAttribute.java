/*
 * Single-method contract for adding a named value to an object's JSON data.
 */
package com.alvelio.doly.dataservice.entities;

public interface JsonAttribute {
    void putJsonAttribute(String name, Object value);
}
