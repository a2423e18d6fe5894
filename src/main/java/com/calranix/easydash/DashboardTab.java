/*
 * Holds a single tab name; the constructor leaves it null until setName is called.
 */
package com.calranix.easydash;

public class DashboardTab {

    // private members
    private String mName;

    /** Constructor*/
    public DashboardTab(){
        super();
    }

    /** getters and setters */
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }
}
