/*
 * Holds a page title and URL; Gson serializes its fields into the JSON objects, with keys name and
 * url, that WelcomeUtil.getJson returns to the page.
 */
package com.lanretro.mobile.safebrowser.welcome;

class Info {
    private String name;
    private String url;

    Info() {
    }

    @Override
    public String toString() {
        return "Info [title=" + name + ", url=" + url + "]";
    }

    public Info(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
