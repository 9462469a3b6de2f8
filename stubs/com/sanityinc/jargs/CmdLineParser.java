/*
 * Stand-in for the command-line parser of the jargs library (com.sanityinc.jargs), which no
 * package registry serves. It holds only the members that MainGraphic calls: short ("-f value")
 * and long ("--file value", "--file=value") options, boolean flags, repeated options that add
 * up, and an OptionException for an unknown option or a missing value.
 */
package com.sanityinc.jargs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CmdLineParser {

    public static class Option<T> {
        private final Character shortForm;
        private final String longForm;
        private final boolean wantsValue;

        private Option(Character shortForm, String longForm, boolean wantsValue) {
            this.shortForm = shortForm;
            this.longForm = longForm;
            this.wantsValue = wantsValue;
        }
    }

    public static class OptionException extends Exception {
        private static final long serialVersionUID = 1L;

        OptionException(String message) {
            super(message);
        }
    }

    private final List<Option<?>> options = new ArrayList<>();
    private final Map<Option<?>, List<Object>> values = new HashMap<>();

    public Option<String> addStringOption(String longForm) {
        return add(new Option<>(null, longForm, true));
    }

    public Option<String> addStringOption(char shortForm, String longForm) {
        return add(new Option<>(shortForm, longForm, true));
    }

    public Option<Boolean> addBooleanOption(String longForm) {
        return add(new Option<>(null, longForm, false));
    }

    public Option<Boolean> addBooleanOption(char shortForm, String longForm) {
        return add(new Option<>(shortForm, longForm, false));
    }

    private <T> Option<T> add(Option<T> option) {
        options.add(option);
        return option;
    }

    public void parse(String[] args) throws OptionException {
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            String name;
            String value = null;
            Option<?> option;
            // A bare "--" fails this length test and then matches the two-character branch, so in
            // this stub it ends as an unknown option, whereas jargs reads it as the end of the
            // options.
            if (arg.startsWith("--") && arg.length() > 2) {
                name = arg.substring(2);
                int eq = name.indexOf('=');
                if (eq >= 0) {
                    value = name.substring(eq + 1);
                    name = name.substring(0, eq);
                }
                option = byLongForm(name);
            } else if (arg.startsWith("-") && arg.length() == 2) {
                name = arg.substring(1);
                option = byShortForm(name.charAt(0));
            } else {
                // In this stub plain arguments are skipped and kept nowhere, while jargs collects
                // them as remaining arguments.
                continue;
            }
            if (option == null) {
                throw new OptionException("Unknown option '" + arg + "'");
            }
            if (option.wantsValue) {
                if (value == null) {
                    if (i + 1 >= args.length) {
                        throw new OptionException("Option '" + arg + "' needs a value");
                    }
                    value = args[++i];
                }
                values.computeIfAbsent(option, o -> new ArrayList<>()).add(value);
            } else {
                values.computeIfAbsent(option, o -> new ArrayList<>()).add(Boolean.TRUE);
            }
        }
    }

    private Option<?> byLongForm(String name) {
        for (Option<?> option : options) {
            if (name.equals(option.longForm)) {
                return option;
            }
        }
        return null;
    }

    /** A short form also matches an option whose long form is that one character, such as "-?". */
    private Option<?> byShortForm(char c) {
        for (Option<?> option : options) {
            if (option.shortForm != null && option.shortForm == c) {
                return option;
            }
        }
        return byLongForm(String.valueOf(c));
    }

    @SuppressWarnings("unchecked")
    public <T> T getOptionValue(Option<T> option, T def) {
        List<Object> found = values.get(option);
        return found == null || found.isEmpty() ? def : (T) found.get(0);
    }

    @SuppressWarnings("unchecked")
    public <T> Collection<T> getOptionValues(Option<T> option) {
        List<Object> found = values.get(option);
        return found == null ? new ArrayList<>() : (Collection<T>) new ArrayList<>(found);
    }
}
