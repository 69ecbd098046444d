package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for ksoap2's SoapObject (not served): a named element with ordered properties. */
public class SoapObject {
    final String namespace;
    final String name;
    final List<String> names = new ArrayList<>();
    final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }
}
