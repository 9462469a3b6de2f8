package de.syvalio.graph.main.core.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes small result files for tests: 2D results ({@code .wfd}, "$w2dflow$") and 1D projects
 * ({@code .w6p}, a ZIP with project.xml and F_n.tmp). The values written follow the public static
 * formulas here, so a test can compute what it should read.
 */
public final class TestFiles {

    private static Path home;

    private TestFiles() {
    }

    /**
     * Points user.home to a temporary folder, so the program's own folder (where 1D projects are
     * extracted) is not the user's. Call it before the first file is opened.
     */
    public static synchronized void isolateUserHome() throws IOException {
        if (home == null) {
            home = Files.createTempDirectory("wufi-home");
            System.setProperty("user.home", home.toString());
        }
    }

    /** A material as written into both formats. */
    public static final class Mat {
        public final String name;
        public final int r, g, b;
        public final float rho, por, cap, w80, wf;

        public Mat(String name, int r, int g, int b, float rho, float por, float cap, float w80, float wf) {
            this.name = name;
            this.r = r;
            this.g = g;
            this.b = b;
            this.rho = rho;
            this.por = por;
            this.cap = cap;
            this.w80 = w80;
            this.wf = wf;
        }
    }

    public static final Mat BRICK = new Mat("Brick", 200, 60, 40, 1900f, 0.24f, 850f, 9.5f, 200f);
    public static final Mat PLASTER = new Mat("Plaster", 220, 220, 200, 1200f, 0.5f, 1000f, 30f, 300f);

    // ------------------------------------------------------------------------------------------
    // 2D result file (.wfd)

    /** Result flags in file order. */
    public static final int WC = 0, RH = 1, TETA = 2, PD = 3, FLUK = 4, FLUD = 5, FLUT = 6, VXY = 7;

    /** Settings of a 2D result file; change the public fields before {@link #write(Path)}. */
    public static final class Wfd {
        public ByteOrder order = ByteOrder.LITTLE_ENDIAN;
        public short version = 3;
        /** 16 characters, dd.MM.yyyy_h.mm */
        public String start = "01.01.2020_12.00";
        public float[] x = {0.1f, 0.2f, 0.3f};
        public float[] y = {0.05f, 0.1f};
        /** [x][y], 1-based material index, 0 = empty */
        public short[][] material = {{1, 1}, {1, 2}, {2, 2}};
        /** 2D results name a material by its x and its y part: "x :: y" */
        public Mat[] materials = {new Mat("Brick :: Brick", 200, 60, 40, 1900f, 0.24f, 850f, 9.5f, 200f),
                new Mat("Plaster :: Plaster", 220, 220, 200, 1200f, 0.5f, 1000f, 30f, 300f)};
        public boolean[] flags = {true, true, true, true, true, false, false, false};
        /** number of step blocks; the header's ncts is blocks - 1 */
        public int blocks = 4;
        public double secondsPerStep = 3600;
        /** blocks kept in the main file; the rest go to the continuation file {@code <file>.1} */
        public int blocksInMainFile = Integer.MAX_VALUE;

        /**
         * The value written for a result (flag index), component (0, or 1 for a flux direction),
         * step and cell. Water content in kg/m³, RH as a fraction, flux direction in degrees.
         */
        public static float value(int result, int component, int step, int x, int y) {
            float cell = step * 100 + x * 10 + y;
            if (component == 1) {
                return 30f + step;
            }
            switch (result) {
                case RH:
                    return 0.5f + cell / 1000f;
                case TETA:
                    return 5f + cell / 10f;
                case PD:
                    return 800f + cell;
                case WC:
                    return 20f + cell;
                default:
                    return (1f + cell) * 1e-6f;
            }
        }

        public Path write(Path file) throws IOException {
            final int nx = x.length;
            final int ny = y.length;
            Bytes h = new Bytes(order);
            h.bytes(order == ByteOrder.LITTLE_ENDIAN ? new byte[]{(byte) 0xCA, (byte) 0xFE, (byte) 0xEB, (byte) 0xBE}
                    : new byte[]{(byte) 0xFE, (byte) 0xCA, (byte) 0xBE, (byte) 0xEB});
            h.pascal("$w2dflow$", 9).i16(version);
            h.i32(0).i32(0).i32(0).i32(0).i32(0);
            final int dataposAt = h.size();
            h.i32(0).i32(blocks - 1);
            for (int i = 0; i < 8; i++) {
                h.f32(0).f32(1);
            }
            h.pascal(start, 16);
            for (boolean flag : flags) {
                h.i16(flag ? 1 : 0);
            }
            for (int i = 0; i < 9; i++) {
                h.u8(i < 2 ? 1 : 0);
            }
            for (int i = 0; i < 8; i++) {
                h.f32(i).f32(10 + i);
            }
            h.i32(nx).i32(ny);
            for (float f : x) {
                h.f32(f);
            }
            for (float f : y) {
                h.f32(f);
            }
            h.i32(materials.length);
            for (int i = 0; i < nx; i++) {
                for (int j = 0; j < ny; j++) {
                    h.i16(material[i][j]);
                }
            }
            for (Mat m : materials) {
                byte[] name = new byte[50];
                byte[] raw = m.name.getBytes(StandardCharsets.ISO_8859_1);
                System.arraycopy(raw, 0, name, 0, raw.length);
                h.bytes(name).i16(m.r).i16(m.g).i16(m.b);
                for (int i = 0; i < 8; i++) {
                    h.i16(0);
                }
                h.i16(2);
                h.f32(m.rho).f32(m.w80).f32(m.cap).f32(1.0f).f32(1.0f).f32(10f).f32(m.por).f32(m.wf).f32(1000f * m.por)
                        .f32(0f).f32(0f);
                h.f32(0.8f).f32(m.w80).f32(0f).f32(1.0f).f32(m.wf).f32(0f);
            }
            h.patchI32(dataposAt, h.size());
            OutputStream main = Files.newOutputStream(file);
            OutputStream rest = null;
            try {
                main.write(h.toArray());
                for (int s = 0; s < blocks; s++) {
                    Bytes b = new Bytes(order).f64(s * secondsPerStep);
                    for (int r = 0; r < 8; r++) {
                        if (!flags[r]) {
                            continue;
                        }
                        for (int c = 0; c < (r >= FLUK ? 2 : 1); c++) {
                            for (int i = 0; i < nx; i++) {
                                for (int j = 0; j < ny; j++) {
                                    b.f32(value(r, c, s, i, j));
                                }
                            }
                        }
                    }
                    if (s < blocksInMainFile) {
                        main.write(b.toArray());
                    } else {
                        if (rest == null) {
                            rest = Files.newOutputStream(Path.of(file + ".1"));
                        }
                        rest.write(b.toArray());
                    }
                }
            } finally {
                main.close();
                if (rest != null) {
                    rest.close();
                }
            }
            return file;
        }
    }

    // ------------------------------------------------------------------------------------------
    // 1D project (.w6p)

    /** One case of a 1D project; change the public fields before writing. */
    public static final class Case1D {
        public String name;
        /** interior node coordinates (m), ascending */
        public float[] x = {0.05f, 0.10f, 0.15f, 0.25f};
        /** 1-based material (layer) index per node */
        public int[] nodeMaterial = {1, 1, 2, 2};
        public Mat[] layers = {BRICK, PLASTER};
        /** layer thickness as written into the XML; their sum must be (x[N-2] + x[N-1]) / 2 */
        public String[] thickness = {"0.1", "0.1"};
        /** number of step blocks */
        public int blocks = 5;
        public float hoursPerStep = 1f;
        /** start as a day count since 1899-12-30 */
        public double startDay = 43831;

        public Case1D(String name) {
            this.name = name;
        }

        /** Temperature (°C) of interior node k at a step. */
        public static float nodeT(int step, int k) {
            return 10f + step + 0.1f * k;
        }

        /** Water content (kg/m³) of interior node k at a step. */
        public static float nodeWC(int step, int k) {
            return 20f + step + k;
        }

        /** Relative humidity (%) of interior node k at a step. */
        public static float nodeRH(int step, int k) {
            return 50f + step + k;
        }

        /** Surface temperature (°C), left (0) or right (1). */
        public static float surfaceT(int step, int side) {
            return side == 0 ? 5f + step : 15f + step;
        }

        /** Surface relative humidity (%), left (0) or right (1). */
        public static float surfaceRH(int step, int side) {
            return side == 0 ? 40f + step : 60f + step;
        }

        /** The binary result F_n.tmp of this case. */
        public byte[] result() {
            final int n = x.length;
            Bytes b = new Bytes(ByteOrder.LITTLE_ENDIAN);
            b.pascal(String.format("%-34s%5s", "test result", "6.0"), 39);
            b.i32(0).i64(0).i64(0).i64(0).i16(0).i16(0);
            b.bytes(new byte[255]).bytes(new byte[255]).u8(0).u8(0);
            b.u8(0);
            b.i64(n + 1);
            for (float f : x) {
                b.f32(f);
            }
            for (int m : nodeMaterial) {
                b.i32(m);
            }
            b.i32(layers.length);
            for (Mat m : layers) {
                byte[] name = m.name.getBytes(StandardCharsets.ISO_8859_1);
                b.i32(name.length).bytes(name).u8(m.r).u8(m.g).u8(m.b).u8(0);
                b.f32(m.rho).f32(m.por).f32(m.cap).f32(m.wf);
                b.i32(2).f32(0.8f).f32(m.w80).f32(0f).f32(1.0f).f32(m.wf).f32(0f);
                for (int t = 0; t < 4; t++) {
                    b.i32(1).f32(0f).f32(1f);
                }
            }
            for (int i = 0; i < 8; i++) {
                b.u8(1);
            }
            b.bytes(new byte[56]).i32(0);
            for (int i = 0; i < 2 * n; i++) {
                b.f32(0f);
            }
            b.f64(-10).f64(40).f64(0).f64(300).f64(0).f64(100).f64(0).f64(0);
            b.i64(0).bytes(new byte[24 * (n + 2)]);
            b.f64((blocks - 1) * hoursPerStep - 1).f64(startDay).f64(0).f64(0);
            for (int s = 0; s < blocks; s++) {
                b.f32(s * hoursPerStep);
                for (int i = 1; i < 12; i++) {
                    b.f32(0f);
                }
                b.f32(surfaceT(s, 0)).f32(surfaceT(s, 1)).f32(surfaceRH(s, 0)).f32(surfaceRH(s, 1));
                for (int k = 0; k < n; k++) {
                    b.f32(nodeT(s, k)).f32(nodeWC(s, k)).f32(nodeRH(s, k));
                }
                for (int i = 0; i < 2 * (layers.length + 1); i++) {
                    b.f32(0f);
                }
            }
            return b.toArray();
        }

        String xml(int index) {
            StringBuilder sb = new StringBuilder();
            sb.append("  <case index=\"").append(index).append("\" name=\"").append(name).append("\">\n");
            sb.append("    <comment>comment of ").append(name).append("</comment>\n");
            sb.append("    <component><layers>\n");
            for (int i = 0; i < layers.length; i++) {
                Mat m = layers[i];
                sb.append("      <layer><scalars><scalar id=\"1\">").append(thickness[i]).append("</scalar></scalars>\n");
                sb.append("        <material name=\"").append(m.name).append("\"><scalars>");
                float[] scalars = {m.rho, m.por, m.cap, 1.0f, 10f, m.w80, m.wf};
                for (int s = 0; s < scalars.length; s++) {
                    sb.append("<scalar id=\"").append(s + 1).append("\">").append(num(scalars[s])).append("</scalar>");
                }
                sb.append("</scalars>\n          <functions><function generated=\"true\" generationMode=\"1\"><items>")
                        .append("<item index=\"1\" x=\"0.8\" y=\"").append(num(m.w80)).append("\"/>")
                        .append("<item index=\"2\" x=\"1.0\" y=\"").append(num(m.wf)).append("\"/>")
                        .append("</items></function></functions></material>\n");
                sb.append("        <monitorPositions count=\"").append(i == 0 ? 1 : 0).append("\">");
                if (i == 0) {
                    sb.append("<monitorPosition elementID=\"2\"><scalars><scalar>0.05</scalar></scalars></monitorPosition>");
                }
                sb.append("</monitorPositions>\n      </layer>\n");
            }
            sb.append("    </layers></component>\n");
            sb.append("    <resultStatistic abortDate=\"\" convFailureCount=\"2\" rainFailureCount=\"1\"")
                    .append(" computingTime=\"1 m,29 s\" computingDateStamp=\"2020-03-04 12:30:00\">")
                    .append("<scalars><scalar id=\"15\">1.5</scalar><scalar id=\"16\">2.5</scalar></scalars>")
                    .append("</resultStatistic>\n");
            sb.append("  </case>\n");
            return sb.toString();
        }
    }

    private static String num(float f) {
        return String.format(Locale.ROOT, "%s", f);
    }

    /** The project XML of a 1D project with the given cases (indices 1..n). */
    public static String projectXml(String projectName, Case1D... cases) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<project unit=\"SI\" name=\"").append(projectName).append("\">\n");
        sb.append("  <characteristics projectName=\"").append(projectName)
                .append("\" projectNumber=\"42\" customer=\"Customer\" dateOfProject=\"2020-01-02 03:04:05\"/>\n");
        for (int i = 0; i < cases.length; i++) {
            sb.append(cases[i].xml(i + 1));
        }
        return sb.append("</project>\n").toString();
    }

    /**
     * Writes a 1D project: project.xml and F_0.tmp, F_1.tmp, ... for the cases (indices 1..n).
     */
    public static Path writeW6p(Path file, String projectName, Case1D... cases) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("project.xml"));
            zip.write(projectXml(projectName, cases).getBytes(StandardCharsets.UTF_8));
            for (int i = 0; i < cases.length; i++) {
                zip.putNextEntry(new ZipEntry("F_" + i + ".tmp"));
                zip.write(cases[i].result());
            }
        }
        return file;
    }

    // ------------------------------------------------------------------------------------------

    /** Binary writer in a given byte order. */
    private static final class Bytes {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private final ByteBuffer buf;

        Bytes(ByteOrder order) {
            buf = ByteBuffer.allocate(8).order(order);
        }

        private Bytes put(int n) {
            out.write(buf.array(), 0, n);
            buf.clear();
            return this;
        }

        Bytes u8(int v) {
            out.write(v);
            return this;
        }

        Bytes i16(int v) {
            buf.putShort((short) v);
            return put(2);
        }

        Bytes i32(int v) {
            buf.putInt(v);
            return put(4);
        }

        Bytes i64(long v) {
            buf.putLong(v);
            return put(8);
        }

        Bytes f32(float v) {
            buf.putFloat(v);
            return put(4);
        }

        Bytes f64(double v) {
            buf.putDouble(v);
            return put(8);
        }

        Bytes bytes(byte[] b) {
            out.write(b, 0, b.length);
            return this;
        }

        /** length byte = size, then exactly size characters (padded with blanks) */
        Bytes pascal(String s, int size) {
            u8(size);
            return bytes(String.format("%-" + size + "." + size + "s", s).getBytes(StandardCharsets.ISO_8859_1));
        }

        int size() {
            return out.size();
        }

        void patchI32(int at, int v) {
            byte[] b = ByteBuffer.allocate(4).order(buf.order()).putInt(v).array();
            byte[] all = out.toByteArray();
            System.arraycopy(b, 0, all, at, 4);
            out.reset();
            out.write(all, 0, all.length);
        }

        byte[] toArray() {
            return out.toByteArray();
        }
    }
}
