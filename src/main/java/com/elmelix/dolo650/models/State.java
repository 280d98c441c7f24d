package com.elmelix.dolo650.models;

import java.util.List;

/**
 * A state and its cities, read from assets/countries.json.
 */
public class State {
    private String stateName;
    private List<String> cities;

    public State(String stateName, List<String> cities) {
        this.stateName = stateName;
        this.cities = cities;
    }

    public String getStateName() {
        return stateName;
    }

    public List<String> getCities() {
        return cities;
    }

    /**
     * The spinner's selected item is saved through toString, so this is the state's name.
     */
    @Override
    public String toString() {
        return stateName;
    }
}
