package com.lanretro.mobile.idsc.shared.util;

/**
 *
 * Plain Java bean to represent a country.
 * Does nothing apart from storing country's
 * code and name.
 */

public class Country implements Comparable<Country> {

    private String code;
    private String name;

    public Country(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int compareTo(Country other) {
        // Orders by name only, case-sensitive, so "Zambia" sorts before "albania" and two
        // countries with equal names compare equal whatever their codes.
        return this.name.compareTo(other.name);
    }
}
