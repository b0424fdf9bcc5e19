package com.lanretro.sso.data;

/**
 * The POJO for the service ticket.
 */
@SuppressWarnings("unused")
public class STModel {
    /**
     * The service ticket string from the /tgts/st response.
     */
    public String st;

    /**
     * Gson needs this to build the object before setting st.
     */
    public STModel() {
        // Default constructor.
    }

    public STModel(String st) {
        this.st = st;
    }
}
