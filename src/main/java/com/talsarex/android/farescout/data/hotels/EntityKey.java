/*
 * Wraps one key string. Equality and the hash depend on that string alone, so two instances with
 * the same text are equal and work as the same map key.
 */
package com.talsarex.android.farescout.data.hotels;

/**
 * A typed key such as "city:New_York" or "hotel:Some_Name".
 */
public class EntityKey {

    private String key;

    /**
     * Leaves the key null; two null-key instances are equal, and each hashes to 0.
     */
    public EntityKey() {
    }

    public EntityKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EntityKey)) return false;
        EntityKey other = (EntityKey) o;
        return key != null ? key.equals(other.key) : other.key == null;
    }

    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Returns the raw key, which is null for an instance made with the empty constructor.
        return key;
    }
}
