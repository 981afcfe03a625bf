package com.singular.sdk;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the Singular SDK: keeps the events it is handed, in order, instead of sending them. */
public class Singular {
    public static final List<String> events = new CopyOnWriteArrayList<>();

    public static boolean eventJSON(String name, JSONObject args) {
        return events.add(name + " " + args);
    }
}
