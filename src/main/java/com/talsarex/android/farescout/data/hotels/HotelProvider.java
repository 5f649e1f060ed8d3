/*
 * One booking provider in a hotel search, kept as a mutable bean. Equality and hashing use the
 * pair of index and code only; name, logo and the two flags play no part, so providers that differ
 * only in those count as the same.
 */
package com.talsarex.android.farescout.data.hotels;

/**
 * A booking provider of a hotel search; rooms refer to it by its index in the response.
 * Equality uses index and code only.
 */
public class HotelProvider {

    /**
     * Position of this provider in the response; part of equality.
     */
    int index;
    String code;
    String name;
    String logo;
    boolean isOfficial;
    boolean isLanguageSupported;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public boolean isOfficial() {
        return isOfficial;
    }

    public void setIsOfficial(boolean isOfficial) {
        this.isOfficial = isOfficial;
    }

    public boolean isLanguageSupported() {
        return isLanguageSupported;
    }

    public void setIsLanguageSupported(boolean isLanguageSupported) {
        this.isLanguageSupported = isLanguageSupported;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HotelProvider)) return false;
        HotelProvider other = (HotelProvider) o;
        // Both fields must match; a null code matches only another null code.
        return index == other.index && (code != null ? code.equals(other.code) : other.code == null);
    }

    @Override
    public int hashCode() {
        // Combines index and code; for example index 2 with a null code gives 31 * 2 + 0 = 62.
        return 31 * index + (code != null ? code.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "HotelProvider{" + index + ", " + code + ", " + name + '}';
    }
}
