/*
 * Plain data holder for a place a hotel search can target, with its key, country, name, type and
 * counts. equals and hashCode use only searchable, id, countryCode, name and type. Two places that
 * differ only in hotelsContained, the two id numbers, typeName or relatedPlaces are therefore
 * equal and hash alike. toString returns the bare name, while toDebugString lists every field.
 */
package com.talsarex.android.farescout.data.hotels;

/**
 * Representation of a 'place'--a geographic location--that
 * a hotel search can occur.
 */
public class Place {

    /**
     * Part of equality; it is compared through EntityKey.equals, and two null ids count as a
     * match.
     */
    EntityKey id;
    String countryCode;
    String name;
    Number hotelsContained;
    Number idNumber;
    Number idSearch;
    String type;
    String typeName;
    boolean searchable;
    String relatedPlaces;

    public EntityKey getId() {
        return id;
    }

    public void setId(EntityKey id) {
        this.id = id;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Number getHotelsContained() {
        return hotelsContained;
    }

    public void setHotelsContained(Number hotelsContained) {
        this.hotelsContained = hotelsContained;
    }

    public Number getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(Number idNumber) {
        this.idNumber = idNumber;
    }

    public Number getIdSearch() {
        return idSearch;
    }

    public void setIdSearch(Number idSearch) {
        this.idSearch = idSearch;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    public String getRelatedPlaces() {
        return relatedPlaces;
    }

    public void setRelatedPlaces(String relatedPlaces) {
        this.relatedPlaces = relatedPlaces;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (this == o) result = true;
        else {
            if (o instanceof Place) {
                Place other = (Place) o;
                // Each field check is null-safe: a null field matches only a null field in the
                // other place, so a place with a null name never equals one that has a name.
                result = (
                        searchable == other.searchable &&
                                (id != null ? id.equals(other.id) : other.id == null) &&
                                (countryCode != null ? countryCode.equals(other.countryCode) : other.countryCode == null) &&
                                (name != null ? name.equals(other.name) : other.name == null) &&
                                (type != null ? type.equals(other.type) : other.type == null)
                );
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Same 31-multiplier fold over the five fields equals uses. Their order differs from
        // equals, which does not matter because both use the same set. A place with all five null
        // or false hashes to 0.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (countryCode != null ? countryCode.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (searchable ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Returns name itself, so a place without a name gives null rather than the text "null".
        return name;
    }

    public String toDebugString() {
        return "Place{" +
                "id=" + id +
                ", countryCode='" + countryCode + '\'' +
                ", name='" + name + '\'' +
                ", hotelsContained=" + hotelsContained +
                ", idNumber=" + idNumber +
                ", idSearch=" + idSearch +
                ", type='" + type + '\'' +
                ", typeName='" + typeName + '\'' +
                ", searchable=" + searchable +
                ", relatedPlaces=" + relatedPlaces +
                '}';
    }

}
