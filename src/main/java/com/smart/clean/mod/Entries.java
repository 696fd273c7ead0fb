/*
 * Stores a label and two string fields in the nested Item bean; the key accessors read and write
 * the field named value, and the value accessors use the field named key.
 */
package com.smart.clean.mod;

public class Entries {

    public static class Item {
        String label;
        String value;

        public String getKey() {
            return value;
        }

        public void setKey(String key) {
            this.value = key;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getValue() {
            return key;
        }

        public void setValue(String value) {
            this.key = value;
        }

        String key;
    }
}
