/*
 * Determines a machine serial number once, when the class loads, through a single instance whose
 * constructor picks a probe for the operating system. Each probe runs external tools or reads
 * files while it is being constructed, and yields an Optional. An empty result, including from a
 * probe whose command fails with an IOException, falls back to DEFAULT_SERIAL. serialNumber() and
 * sn() only return the stored value, so no command runs again.
 */
package de.syvalio.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.Scanner;
import java.util.stream.Stream;

public class HardwareUtil {

    private interface Hardware {
        Optional<String> serialNumber();
    }

    private HardwareUtil() {
        this(OperatingSystem.current());
    }

    /**
     * Takes the system as a parameter so the probe can be chosen for any OperatingSystem value; a
     * value without a case gets a probe that reports empty.
     */
    HardwareUtil(OperatingSystem os) {

        final Hardware current;
        switch (os) {
            case MAC:
                current = new HardwareMac();
                break;
            case UNIX:
            case SOLARIS:
                current = new HardwareNix();
                break;
            case WINDOWS:
                current = new HardwareWindows();
                break;
            default:
                current = Optional::empty;
                break;
        }
        serialNumber = current.serialNumber().orElse(DEFAULT_SERIAL);
    }

    private static class HardwareWindows implements Hardware {
        private final Optional<String> serialNumber = Executes.executeAndConsumeStream(
                new String[]{"wmic", "bios", "get", "serialnumber"},
                is -> {
                    // wmic prints a header followed by the value, so the token after the
                    // SerialNumber header is taken as the serial.
                    try (Scanner sc = new Scanner(is)) {
                        while (sc.hasNext()) {
                            if ("SerialNumber".equals(sc.next())) {
                                return Optional.of(sc.next().trim());
                            }
                        }
                        return Optional.empty();
                    }
                },
                Optional.empty()
        );

        @Override
        public Optional<String> serialNumber() {
            return serialNumber;
        }
    }

    private static class HardwareMac implements Hardware {
        /**
         * Takes the first output line containing "Serial Number" and keeps the text between its
         * first and second colon, trimmed.
         */
        private final Optional<String> serialNumber = Executes.executeAndConsume(new String[]{"/usr/sbin/system_profiler", "SPHardwareDataType"},
                lines -> lines.filter(line -> line.contains("Serial Number"))
                        .findFirst()
                        .map(line -> line.split(":")[1])
                        .map(String::trim),
                Optional.empty()
        );

        @Override
        public Optional<String> serialNumber() {
            return serialNumber;
        }
    }

    private static class HardwareNix implements Hardware {

        private final Optional<String> serialNumber;

        /**
         * Tries dmidecode, then lshal, then the machine-id file, stopping at the first one that
         * yields a value.
         */
        private HardwareNix() {
            Optional<String> serial = readDmidecode();
            if (!serial.isPresent()) {
                serial = readLshal();
            }
            if (!serial.isPresent()) {
                serial = readMachineId();
            }
            serialNumber = serial;
        }

        private static Optional<String> readMachineId() {
            // The D-Bus copy is used only when /etc/machine-id is missing; the first line of
            // whichever file exists is returned.
            Path path = Paths.get("/etc/machine-id");
            if (!Files.exists(path)) {
                path = Paths.get("/var/lib/dbus/machine-id");
            }
            if (Files.exists(path)) {
                try (Stream<String> machineId = Files.lines(path)) {
                    return machineId.findFirst();
                } catch (IOException ignore) {
                    //ignore
                }
            }
            return Optional.empty();
        }

        private static Optional<String> readDmidecode() {
            final String marker = "Serial Number:";
            return Executes.executeAndConsume(new String[]{"dmidecode", "-t", "system"},
                    lines -> lines.filter(line -> line.contains(marker))
                            .findFirst()
                            .map(line -> line.split(marker)[1])
                            .map(String::trim),
                    Optional.empty());
        }

        private static Optional<String> readLshal() {
            final String marker = "system.hardware.serial =";
            return Executes.executeAndConsume(new String[]{"lshal"},
                    lines -> lines.filter(line -> line.contains(marker))
                            .findFirst()
                            .map(line -> line.split(marker)[1].replaceAll("\\(string\\)|(\\')", ""))
                            .map(String::trim),
                    Optional.empty());
        }

        @Override
        public Optional<String> serialNumber() {
            return serialNumber;
        }
    }

    private static final String CANNOT_FIND_COMPUTER_SN = "Cannot find computer SN";
    static final String DEFAULT_SERIAL = "HNO1A294";

    /**
     * Created during class initialization, so the external probes run the first time HardwareUtil
     * is used.
     */
    private static final HardwareUtil instance = new HardwareUtil();

    private final String serialNumber;

    String sn() {
        return serialNumber;
    }

    public static String serialNumber() {
        return instance.serialNumber;
    }
}
