/*
 * Lists two unit systems, each tied to a fixed integer id, and maps them to and from XML. The
 * enum's default adapter writes the constant name, while IntegerAdapter offers an alternative that
 * writes the id and reads it back through of.
 */
package de.syvalio.api.unit;

import java.util.Arrays;

import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlJavaTypeAdapter(SystemUnits.StringAdapter.class)
public enum SystemUnits {
    SI(0),
    IP(1);

    private final int id;

    SystemUnits(int id) {
        this.id = id;
    }

    public int id() {
        return id;
    }

    /**
     * Scans every constant for a matching id, so an unknown id such as 2 throws
     * IllegalArgumentException instead of returning null.
     */
    public static SystemUnits of(int id) {
        return Arrays.stream(SystemUnits.values())
                .filter(unit -> unit.id == id)
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no Unit found for id " + id));
    }


    public static class StringAdapter extends XmlAdapter<String, SystemUnits>{
        @Override
        public String marshal(SystemUnits v) throws Exception {
            return v.name();
        }

        @Override
        public SystemUnits unmarshal(String v) throws Exception {
            // valueOf needs the exact constant name, so "si" throws IllegalArgumentException.
            return SystemUnits.valueOf(v);
        }
    }

    public static class IntegerAdapter extends XmlAdapter<Integer, SystemUnits>{
        @Override
        public Integer marshal(SystemUnits v) throws Exception {
            return v.id;
        }

        @Override
        public SystemUnits unmarshal(Integer v) throws Exception {
            return SystemUnits.of(v);
        }
    }
}
