/*
 * One eagerly built, process-wide instance shares the list of services and the chosen service
 * between screens through plain getters and setters. The chosen service starts as null, and the
 * main screen reads it when starting a VPN, falling back to empty credentials while it is null.
 */
package com.valtavo.evoguard.misc;

import com.valtavo.evoguard.model.pojo.getServicesPojo;

import java.util.ArrayList;

/**
 * Holds the user's active services and the one chosen for connecting.
 */
public class SingletonActiveServices {
    private static final SingletonActiveServices instance = new SingletonActiveServices();
    /**
     * Starts as an empty list, not null. setServicesList stores the caller's list itself, not a
     * copy, so later changes to that list show here.
     */
    private ArrayList<getServicesPojo> servicesList = new ArrayList<>();
    private getServicesPojo activeServiceList;

    public static SingletonActiveServices getInstance() {
        return instance;
    }

    public ArrayList<getServicesPojo> getServicesList() {
        return servicesList;
    }

    public void setServicesList(ArrayList<getServicesPojo> servicesList) {
        this.servicesList = servicesList;
    }

    public getServicesPojo getActiveServiceList() {
        return activeServiceList;
    }

    public void setActiveServiceList(getServicesPojo activeServiceList) {
        this.activeServiceList = activeServiceList;
    }
}
