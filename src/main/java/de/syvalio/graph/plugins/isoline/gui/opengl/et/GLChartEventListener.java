/*
 * Draws an iso-line collection as a 3D OpenGL scene through JOGL and turns mouse drags, wheel
 * turns and key presses into changes of the collection's shared view settings. init sets the GL
 * state and light 0 and compiles display lists for the axes, the boundary edges and the grid
 * areas. display applies the view transform and replays those lists. It builds the iso-line list
 * lazily, on the first frame or after dataChanged sets the rebuild flag. Every input handler edits
 * the view settings and then queues a repaint on the Swing event thread, while reshape chooses an
 * orthographic or perspective projection from the aspect ratio and the current rotation.
 */
package de.syvalio.graph.plugins.isoline.gui.opengl.et;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.awt.GLJPanel;
import com.jogamp.opengl.glu.GLU;
import com.jogamp.opengl.glu.GLUquadric;
import com.jogamp.opengl.util.awt.AWTGLReadBufferUtil;

import de.syvalio.graph.main.core.data.IGrid;
import de.syvalio.graph.main.core.data.et.IMaterial;
import de.syvalio.graph.main.util.guiutil.GuiUtil;
import de.syvalio.graph.plugins.isoline.core.isoline.IIsoLine;
import de.syvalio.graph.plugins.isoline.core.isoline.IIsoLineCollection;
import de.syvalio.graph.plugins.isoline.core.isoline.IViewSettings;
import de.syvalio.graph.plugins.isoline.gui.opengl.IGLIsoLine;
import de.syvalio.gui.translation.Translator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.nio.FloatBuffer;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Purpose: implementation of {@link IGLIsoLine}.
 */
public class GLChartEventListener extends MouseAdapter implements IGLIsoLine {

    /**
     * Values for mode, which picks the pair of axes a plain mouse drag rotates about: XYROT turns
     * about X and Y, XZROT (the default) about X and Z.
     */
    private static final int XYROT = 1;
    private static final int XZROT = 2;
    /**
     * Step used by the mouse wheel, the arrow and page keys and the numpad. It is static and
     * public, so every instance shares it and outside code can change it.
     */
    public static float factor = 0.1f;
    /**
     * RGBA material colours used as ambient and diffuse values: black for the boundary and grid,
     * and red, blue and green for the X, Y and Z axes.
     */
    private final float[] black = {0.0f, 0.0f, 0.0f, 1.0f};
    private final float[] red = {0.8f, 0.1f, 0.0f, 1.0f};
    private final float[] green = {0.0f, 0.8f, 0.2f, 1.0f};
    private final float[] blue = {0.2f, 0.2f, 1.0f, 1.0f};
    private final IIsoLineCollection collection;
    private final IViewSettings view;
    private int prevMouseX;
    private int prevMouseY;
    /**
     * Display-list ids, each 0 until its list is built. Because 0 is never a valid list, glIsList
     * fails on the initial value, and that failure is what triggers a build.
     */
    private int axis;
    private int allAxes;
    private int grid;
    private int mat;
    private int cone;
    private int isoLines;
    /**
     * Step that character keys add or subtract in the current mode; the keypad plus and minus keys
     * raise or lower it by 0.01.
     */
    private float inc = 0.01f;
    /**
     * Edit mode for character keys, set by Alt+letter: 0 scale, 1 rotation, 2 translation.
     */
    private int mod;
    /**
     * Set by dataChanged("line"); display then deletes the iso-line list and clears the flag, so
     * the list is rebuilt once.
     */
    private boolean rebuildIsoLines;
    /**
     * Last drawable seen in init or display; getImage and updateGraphic read it, so both need init
     * or display to have run first.
     */
    private GLAutoDrawable drawable;
    private int mode = XZROT;
    private GLU glu;

    /**
     * Registers this object as a listener on the collection, then keeps the collection's view
     * settings, which all rendering and input code reads and changes.
     */
    public GLChartEventListener(IIsoLineCollection collection) {
        this.collection = collection;
        collection.addIsoLineListener(this);
        this.view = collection.getViewSettings();
    }

    /**
     * @see
     * com.jogamp.opengl.GLEventListener#init(com.jogamp.opengl.GLAutoDrawable)
     */
    @Override
    public void init(GLAutoDrawable glAutoDrawable) {
        // Every GL call below needs a current context, so one is made current if the caller has
        // not done so.
        if (!glAutoDrawable.getContext().isCurrent()) {
            glAutoDrawable.getContext().makeCurrent();
        }
        this.drawable = glAutoDrawable;
        GL2 gl = this.drawable.getGL().getGL2();
        // Multisampling is switched on only when the driver reports the extension.
        if (gl.isExtensionAvailable("GL_ARB_multisample")) {
            gl.glEnable(GL.GL_MULTISAMPLE);
        }
        // The GLU instance is kept because createCone needs it to build quadrics.
        this.glu = GLU.createGLU(gl);
        gl.setSwapInterval(0);
        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glShadeModel(GL2.GL_SMOOTH); // Enable smooth shading
        gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f); // Set background color
        gl.glClearDepth(1.0); // Set background depth to farthest
        gl.glEnable(GL.GL_DEPTH_TEST); // Enable depth testing for z-culling
        gl.glDepthFunc(GL.GL_LEQUAL); // Set the type of depth test
        gl.glDepthMask(true);
        gl.glCullFace(GL.GL_FRONT);
        gl.glEnable(GL2.GL_TEXTURE_2D);
        gl.glEnable(2896); // GL_LIGHTING
        gl.glHint(GL2.GL_PERSPECTIVE_CORRECTION_HINT, GL.GL_NICEST);
        gl.glEnable(GL2.GL_NORMALIZE);
        // A translucent GLJPanel that keeps its colour buffer gets only its depth cleared, so its
        // background shows through; every other case clears colour and depth. display uses the
        // same test.
        if (glAutoDrawable instanceof GLJPanel
                && !((GLJPanel) glAutoDrawable).isOpaque()
                && ((GLJPanel) glAutoDrawable).shouldPreserveColorBufferIfTranslucent()) {
            gl.glClear(GL.GL_DEPTH_BUFFER_BIT);
        } else {
            gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
        }
        // Mouse press and drag handlers are attached only when the drawable is an AWT component.
        if (this.drawable instanceof Component) {
            Component comp = (Component) this.drawable;
            comp.addMouseListener(this);
            comp.addMouseMotionListener(this);
        }
        final float[] colorWhite = {1.0f, 1.0f, 1.0f, 1.0f};
        // The fourth value is 0, which makes light 0 directional, shining along +Z. Its diffuse
        // part is zero, so it adds only ambient and specular light.
        float[] pos = {0.0f, 0.0f, 10.0f, 0.0f};
        float[] ambient = {0.8f, 0.8f, 0.8f, 0.8f};
        float[] diffuse = {0.0f, 0.0f, 0.0f, 0.0f};
        gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_POSITION, pos, 0);
        gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_AMBIENT, ambient, 0);
        gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_DIFFUSE, diffuse, 0);
        gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_SPECULAR, colorWhite, 0);
        gl.glEnable(GL2.GL_LIGHT0); // Enable Light 0
        gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
        gl.glHint(GL.GL_LINE_SMOOTH_HINT, GL.GL_NICEST);
        gl.glHint(GL2.GL_POLYGON_SMOOTH_HINT, GL.GL_NICEST);
        gl.glEnable(GL.GL_LINE_SMOOTH);
        gl.glEnable(GL.GL_BLEND);
        gl.glEnable(2881); // GL_POLYGON_SMOOTH
        // A list is built only when its id is not yet a list, so running init again on a context
        // that still holds the lists does not compile them twice.
        if (!gl.glIsList(this.allAxes)) {
            this.allAxes = createAllAxes(gl);
        }
        if (!gl.glIsList(this.mat)) {
            this.mat = createMat(gl);
        }
        if (!gl.glIsList(this.grid)) {
            this.grid = createGrid(gl);
        }
        if (glAutoDrawable instanceof GLJPanel
                && !((GLJPanel) glAutoDrawable).isOpaque()
                && ((GLJPanel) glAutoDrawable).shouldPreserveColorBufferIfTranslucent()) {
            gl.glClear(GL.GL_DEPTH_BUFFER_BIT);
        } else {
            gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
        }
        gl.glFlush();
    }

    /**
     * Builds the three axes from one axis list. The red copy lies along +X, a 90° turn about Z
     * moves the blue copy onto +Y, and a -90° turn about Y moves the green copy onto +Z.
     */
    private int createAllAxes(GL2 gl) {
        // The cone must exist before the axis, because the axis list calls the cone list as it is
        // compiled and executed.
        if (!gl.glIsList(this.cone)) {
            this.cone = createCone(gl);
        }
        if (!gl.glIsList(this.axis)) {
            this.axis = createAxis(gl);
        }
        int list = glNewList(gl);
        gl.glPushMatrix();
        gl.glMaterialfv(GL.GL_FRONT, GL2.GL_AMBIENT_AND_DIFFUSE, this.red, 0);
        gl.glCallList(this.axis);
        gl.glPopMatrix();
        gl.glPushMatrix();
        gl.glRotatef(90.0f, 0.0f, 0.0f, 1.0f);
        gl.glMaterialfv(GL.GL_FRONT, GL2.GL_AMBIENT_AND_DIFFUSE, this.blue, 0);
        gl.glCallList(this.axis);
        gl.glPopMatrix();
        gl.glPushMatrix();
        gl.glRotatef(-90.0f, 0.0f, 1.0f, 0.0f);
        gl.glMaterialfv(GL.GL_FRONT, GL2.GL_AMBIENT_AND_DIFFUSE, this.green, 0);
        gl.glCallList(this.axis);
        gl.glPopMatrix();
        gl.glEndList();
        return list;
    }

    /**
     * @see
     * com.jogamp.opengl.GLEventListener#dispose(com.jogamp.opengl.GLAutoDrawable)
     */
    @Override
    public void dispose(GLAutoDrawable glAutoDrawable) {
        GL2 gl = glAutoDrawable.getGL().getGL2();
        // Deletes each display-list id from 1 up to the current iso-line id, one at a time.
        for (int i = 1; i <= this.isoLines; i++) {
            gl.glDeleteLists(i, 1);
        }
    }

    /**
     * Compiles a closed cone used as an arrowhead: a cylinder with base radius 0.8, top radius 0
     * and height 1 along +Z, capped at z = 0 by a disk.
     */
    private int createCone(GL2 gl) {
        int list = glNewList(gl);
        GLUquadric quad = glu.gluNewQuadric();
        glu.gluQuadricDrawStyle(quad, GLU.GLU_FILL);
        glu.gluQuadricNormals(quad, GLU.GLU_SMOOTH);
        glu.gluCylinder(quad, 0.8f, 0.0f, 1.0f, 50, 10);
        // The cap's normals are turned inward so that they point along -Z, away from the cone.
        glu.gluQuadricOrientation(quad, GLU.GLU_INSIDE);
        glu.gluDisk(quad, 0.0f, 0.8f, 50, 1);
        glu.gluDeleteQuadric(quad);
        gl.glEndList();
        return list;
    }

    /**
     * Opens a new display list in compile-and-execute mode, so whatever a builder records is also
     * drawn in the same pass. Each list starts with smooth shading, line smoothing and a +Z
     * normal. The caller must close it with glEndList.
     */
    private int glNewList(GL2 gl) {
        int list = gl.glGenLists(1);
        gl.glNewList(list, GL2.GL_COMPILE_AND_EXECUTE);
        gl.glShadeModel(GL2.GL_SMOOTH); // Enable smooth shading
        gl.glEnable(GL.GL_LINE_SMOOTH);
        gl.glHint(GL.GL_LINE_SMOOTH_HINT, GL.GL_NICEST);
        gl.glNormal3f(0.0f, 0.0f, 1.0f);
        return list;
    }

    /**
     * Compiles one axis along +X: a line from -0.05 to 1.03, with an arrowhead starting at the
     * line's end.
     */
    private int createAxis(GL2 gl) {
        int list = glNewList(gl);
        gl.glPushMatrix();
        gl.glTranslatef(1.03f, 0.0f, 0.0f);
        gl.glRotatef(90.0f, 0.0f, 1.0f, 0.0f);
        // After the 90° turn about Y moves the cone's +Z onto +X, this scale gives the arrowhead a
        // radius of 0.8 × 0.007 = 0.0056 and a length of 0.04, so its tip is at x = 1.07.
        gl.glScalef(0.007f, 0.007f, 0.04f);
        gl.glCallList(this.cone);
        gl.glPopMatrix();
        gl.glLineWidth(1.5f);
        gl.glBegin(GL.GL_LINE_STRIP);
        gl.glVertex3f(-0.05f, 0.0f, 0.0f);
        gl.glVertex3f(1.03f, 0.0f, 0.0f);
        gl.glEnd();
        gl.glEndList();
        return list;
    }

    /**
     * Compiles the boundary lines in black. The push and pop around the list keep the caller's
     * matrix unchanged.
     */
    private int createMat(GL2 gl) {
        gl.glPushMatrix();
        int list = glNewList(gl);
        gl.glLineWidth(1.5f);
        gl.glMaterialfv(GL.GL_FRONT, GL2.GL_AMBIENT_AND_DIFFUSE, this.black, 0);
        // Draws two edges of the unit square in the z = 0 plane, from (1,0) to (1,1) to (0,1). The
        // axes supply the other two edges.
        gl.glBegin(GL.GL_LINE_STRIP);
        gl.glVertex2f(1.0f, 0.0f);
        gl.glVertex2f(1.0f, 1.0f);
        gl.glVertex2f(0.0f, 1.0f);
        gl.glEnd();
        IGrid g = this.collection.getData().getGrid();
        int nx = g.getSizeX();
        int ny = g.getSizeY();
        boolean[][] draw = new boolean[nx][ny];
        for (int i = 0; i < nx; i++) {
            for (int j = 0; j < ny; j++) {
                IMaterial m = g.getGridElement(i, j).getMaterial();
                draw[i][j] = m != null;
            }
        }
        gl.glEndList();
        gl.glPopMatrix();
        return list;
    }

    /**
     * Compiles one list that holds every area built from the collection, drawn in black on both
     * faces with 0.5-pixel lines.
     */
    private int createGrid(GL2 gl) {
        gl.glPushMatrix();
        int list = glNewList(gl);
        gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, this.black, 0);
        gl.glMaterialf(GL.GL_FRONT_AND_BACK, GL2.GL_SHININESS, 128.0f);
        gl.glLineWidth(0.5f);
        Set<Area> areas = Area.generateAreas(this.collection);
        for (Area ar : areas) {
            ar.compile(gl);
        }
        gl.glEndList();
        gl.glPopMatrix();
        return list;
    }

    /**
     * Compiles every iso line of the collection into one list, each polyline in the line's own
     * colour. Returns 0 when the collection has no lines, which leaves display retrying the build
     * on each frame.
     */
    private int createIsoLines(GL2 gl) {
        int list = 0;
        Collection<IIsoLine> lines = this.collection.getIsoLines();
        if (!lines.isEmpty()) {
            list = glNewList(gl);
            gl.glPushMatrix();
            gl.glPointSize(3);
            gl.glLineWidth(3.0f);
            float[] color = new float[4];
            if (!gl.getContext().isCurrent()) {
                gl.getContext().makeCurrent();
            }
            int i = 0;
            for (IIsoLine line : lines) {
                Color c = line.getColor();
                color[0] = c.getRed() / 255.0f;
                color[1] = c.getGreen() / 255.0f;
                color[2] = c.getBlue() / 255.0f;
                color[3] = 1.0f;
                gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, color, 0);
                // Normalises the iso value to 0..1 on the z axis: with data min 10 and max 30, a
                // line at 20 gets z = 0.5. A constant field puts every line at z = 0.
                float range = this.collection.getMaxValue() - this.collection.getDataMinValue();
                float f = range != 0 ? 1.0f / range : 0f;
                float z = (line.getZValue() - this.collection.getDataMinValue()) * f;
                // Scales the data's X and Y coordinates by the collection's percent/length ratios
                // to place them in the scene.
                float fx = this.collection.getXPercent() / this.collection.getXLength();
                float fy = this.collection.getYPercent() / this.collection.getYLength();
                Set<List<Point2D>> l = line.getSingleLines();
                for (List<Point2D> tmp : l) {
                    // JOGL vertex pointers need a direct buffer, sized at 3 floats per point.
                    // OpenGL reads array data when the list is compiled, so the buffer is not
                    // needed after this pass.
                    FloatBuffer vertices = Buffers.newDirectFloatBuffer(tmp.size() * 3);
                    for (Point2D p : tmp) {
                        vertices.put((float) p.getX() * fx);
                        vertices.put((float) p.getY() * fy);
                        vertices.put(z);
                    }
                    // Returns the position to 0 so that glVertexPointer reads from the first
                    // vertex instead of from the end of the filled buffer.
                    vertices.rewind();
                    gl.glEnableClientState(GL2.GL_VERTEX_ARRAY);
                    gl.glVertexPointer(3, GL.GL_FLOAT, 0, vertices);
                    // Each point list becomes its own line strip, so separate pieces of one iso
                    // line are not joined together.
                    gl.glDrawArrays(GL.GL_LINE_STRIP, 0, tmp.size());
                    gl.glDisableClientState(GL2.GL_VERTEX_ARRAY);
                }
            }
            gl.glPopMatrix();
            gl.glEndList();
        }
        return list;
    }

    /**
     * @see
     * com.jogamp.opengl.GLEventListener#display(com.jogamp.opengl.GLAutoDrawable)
     */
    @Override
    public void display(GLAutoDrawable glAutoDrawable) {
        // Per-frame drawing. Takes the iso-line list off when a rebuild was requested, shows a
        // wait cursor while that list is missing, and applies the view transform before replaying
        // the lists.
        GL2 gl = glAutoDrawable.getGL().getGL2();
        this.drawable = glAutoDrawable;
        GLContext context = glAutoDrawable.getContext();
        if (!context.isCurrent()) {
            context.makeCurrent();
        }
        Component comp = null;
        if (this.rebuildIsoLines) {
            if (gl.glIsList(this.isoLines)) {
                gl.glDeleteLists(this.isoLines, 1);
            }
            this.rebuildIsoLines = false;
        }
        if (!gl.glIsList(this.isoLines)) {
            // The wait cursor needs the drawable to be an AWT Component; otherwise this cast
            // throws ClassCastException.
            comp = (Component) glAutoDrawable;
            GuiUtil.setWaitCursor(comp);
        }
        if (glAutoDrawable instanceof GLJPanel
                && !((GLJPanel) glAutoDrawable).isOpaque()
                && ((GLJPanel) glAutoDrawable).shouldPreserveColorBufferIfTranslucent()) {
            gl.glClear(GL.GL_DEPTH_BUFFER_BIT);
        } else {
            gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
        }
        gl.glPushMatrix();
        // The first and last translations by 0.5 make the user's rotations and scale pivot about
        // the centre of the unit cube rather than the origin. Rotations apply about X, then Y,
        // then Z, in degrees.
        gl.glTranslatef(0.5f, 0.5f, 0.5f);
        gl.glTranslatef(this.view.getTransX(), this.view.getTransY(), this.view.getTransZ());
        gl.glRotatef(this.view.getRotX(), 1.0f, 0.0f, 0.0f);
        gl.glRotatef(this.view.getRotY(), 0.0f, 1.0f, 0.0f);
        gl.glRotatef(this.view.getRotZ(), 0.0f, 0.0f, 1.0f);
        gl.glScalef(this.view.getScaleX(), this.view.getScaleY(), this.view.getScaleZ());
        gl.glTranslatef(-0.5f, -0.5f, -0.5f);
        // With a fourth value of 1, light 1 is a point light at z = 10 in the transformed space.
        // It is on only while the boundary list (and, on a build frame, the iso lines) is drawn.
        float[] pos = {0.0f, 0.0f, 10.0f, 1.0f};
        gl.glLightfv(GL2.GL_LIGHT1, GL2.GL_POSITION, pos, 0);
        // Fast path: the iso-line list already exists, so it is replayed before the boundary, grid
        // and axes.
        if (gl.glIsList(this.isoLines)) {
            gl.glCallList(this.isoLines);
            gl.glEnable(GL2.GL_LIGHT1);
            if (gl.glIsList(this.mat)) {
                gl.glCallList(this.mat);
            }
            gl.glDisable(GL2.GL_LIGHT1);
            if (this.view.isGridVisible() && gl.glIsList(this.grid)) {
                gl.glCallList(this.grid);
            }
            if (gl.glIsList(this.allAxes)) {
                gl.glCallList(this.allAxes);
            }
        } else {
            // Build path: draws boundary, grid and axes first, then compiles the iso lines.
            // Because the list is compiled in compile-and-execute mode, the lines also appear in
            // this frame.
            gl.glEnable(GL2.GL_LIGHT1);
            if (gl.glIsList(this.mat)) {
                gl.glCallList(this.mat);
            }
            gl.glDisable(GL2.GL_LIGHT1);
            if (this.view.isGridVisible() && gl.glIsList(this.grid)) {
                gl.glCallList(this.grid);
            }
            if (gl.glIsList(this.allAxes)) {
                gl.glCallList(this.allAxes);
            }
            gl.glEnable(GL2.GL_LIGHT1);
            if (!context.isCurrent()) {
                context.makeCurrent();
                glAutoDrawable.swapBuffers();
            }
            // When the collection has no lines, this stores 0, so the next frame takes this path
            // again.
            this.isoLines = createIsoLines(gl);
            gl.glDisable(GL2.GL_LIGHT1);
        }
        gl.glPopMatrix();
        // comp is set only on frames where the wait cursor was shown, so the normal cursor comes
        // back only then.
        if (comp != null) {
            GuiUtil.setDefaultCursor(comp);
        }
    }

    /**
     * Has no effect.
     */
    public void displayChanged(GLAutoDrawable glAutoDrawable, boolean modeChanged, boolean deviceChanged) {
        // NOP
    }

    /**
     * (non-Javadoc)
     *
     * @see
     * com.jogamp.opengl.GLEventListener#reshape(com.jogamp.opengl.GLAutoDrawable,
     * int, int, int, int)
     */
    @Override
    public void reshape(GLAutoDrawable glAutoDrawable, int x, int y, int width, int height) {
        GL2 gl = glAutoDrawable.getGL().getGL2();
        // The near and far planes at 5 and 500 enclose the scene, which the modelview translation
        // below places at z = -10.
        final float dxfar = 500.0f, dxnear = 5.0f;
        final float dz = 5.0f;
        // maintain viewing volume shape
        final boolean hgtw = height > width;
        float h = (float) height / (float) width;
        float fpom = 0.7f;
        if (!hgtw) {
            h = (float) width / (float) height;
        }
        h *= fpom;
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL2.GL_PROJECTION);
        gl.glLoadIdentity();
        // Orthographic projection is used only when all three rotations are zero at the time
        // reshape runs. A later rotation does not switch the projection until the next reshape.
        final boolean ortho = this.view.getRotX() == 0 && this.view.getRotY() == 0 && this.view.getRotZ() == 0;
        if (hgtw) {
            if (ortho) {
                gl.glOrtho(0.0, 2.0f * fpom, 0.0, 2.0f * h, dxnear, dxfar);
            } else {
                gl.glFrustum(0.0, fpom, 0.0, h, dxnear, dxfar);
            }
        } else {
            if (ortho) {
                gl.glOrtho(0.0, 2.0f * h, 0.0, 2.0f * fpom, dxnear, dxfar);
            } else {
                gl.glFrustum(0.0, h, 0.0, fpom, dxnear, dxfar);
            }
        }
        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glLoadIdentity();
        // Offsets the scene inside the viewport. For 800×600 the translation is (0.933/2 - 0.15 ≈
        // 0.317, 0.15, -10).
        if (hgtw) {
            gl.glTranslatef(0.15f, h / 2.0f - 0.15f, -2.0f * dz);
        } else {
            gl.glTranslatef(h / 2.0f - 0.15f, 0.15f, -2.0f * dz);
        }
        glAutoDrawable.swapBuffers();
    }

    /**
     * (non-Javadoc)
     *
     * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.
     * MouseEvent)
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        // Moves are measured against the previous mouse position and scaled by the component size,
        // so one full window width of drag has the same effect at any window size.
        int x = e.getX();
        int y = e.getY();
        Dimension size = e.getComponent().getSize();
        // With Ctrl held, the drag pans instead: moving 100 px right in a 400 px-wide window adds
        // 0.25 to transX. Screen Y grows downward, so the difference is taken as prev minus
        // current to make an upward drag positive.
        if (e.isControlDown()) {
            float dx = (float) (x - this.prevMouseX) / (float) size.width;
            float dy = (float) (this.prevMouseY - y) / (float) size.height;
            this.view.addTransX(dx);
            this.view.addTransY(dy);
        } else {
            // A drag across the full width turns by 180°; 100 px in 400 px gives 45°. Vertical
            // drags always drive the X rotation, and horizontal drags drive Z or Y depending on
            // mode.
            float thetaY = 180.0f * ((float) (x - this.prevMouseX) / (float) size.width);
            float thetaX = 180.0f * ((float) (this.prevMouseY - y) / (float) size.height);
            if (this.mode == XZROT) {
                this.view.addRotX(-thetaX);
                this.view.addRotZ(thetaY);
            } else if (this.mode == XYROT) {
                this.view.addRotX(-thetaX);
                this.view.addRotY(thetaY);
            }
        }
        // Stores this position so the next drag event adds only the new movement.
        this.prevMouseX = x;
        this.prevMouseY = y;
        updateGraphic();
    }

    /**
     * (non-Javadoc)
     *
     * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.
     * MouseEvent)
     */
    @Override
    public void mouseMoved(MouseEvent e) {
    }

    /**
     * (non-Javadoc)
     *
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    @Override
    public void mousePressed(MouseEvent e) {
        // Sets the reference point for the first drag event, so a drag does not jump from a stale
        // position.
        this.prevMouseX = e.getX();
        this.prevMouseY = e.getY();
    }

    /**
     * (non-Javadoc)
     *
     * @see java.awt.event.MouseWheelListener#mouseWheelMoved(java.awt.event.
     * MouseWheelEvent)
     */
    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // A positive wheel rotation (toward the user) gives -factor, -0.1 by default, so it
        // shrinks the view; turning away enlarges it.
        final float f = -e.getWheelRotation() * factor;
        this.view.addScale(f);
        updateGraphic();
    }

    /**
     * (non-Javadoc)
     *
     * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
     */
    @Override
    public void keyTyped(KeyEvent e) {
        // Alt with a letter selects the edit mode or shows the status dialog. The octal cases are
        // the control characters some platforms deliver for Alt+letter.
        if (e.isAltDown()) {
            switch (e.getKeyChar()) {
                case '\022': // Alt+R
                case 'r':
                    this.mod = 1; // change rotation
                    break;
                case '\023': // Alt+S
                case 's':
                    final StringBuilder sb = new StringBuilder(64);
                    sb.append(Translator.translate("view.mode")).append(":");
                    sb.append(" ");
                    // Any mod value other than 0, 1 or 2 adds no mode name to the message.
                    switch (this.mod) {
                        case 0:
                            sb.append(Translator.translate("view.mode.zoom"));
                            break;
                        case 1:
                            sb.append(Translator.translate("view.mode.rot"));
                            break;
                        case 2:
                            sb.append(Translator.translate("view.mode.trans"));
                            break;
                        default:
                            break;
                    }
                    sb.append(", ");
                    sb.append(Translator.translate("view.inc")).append(":");
                    sb.append(" ");
                    sb.append(this.inc);
                    JOptionPane.showMessageDialog(null, sb.toString());
                    break;
                case '\024': // Alt+T
                case '\026': // Alt+V
                case 't':
                case 'v':
                    this.mod = 2; // change translation
                    break;
                case '\032': // Alt+Z
                case 'z':
                    this.mod = 0; // change scale
                    break;
                default:
                    break;
            }
        } else {
            // Without Alt, lowercase x, y and z add inc to that axis in the current mode, and
            // uppercase subtracts it; other keys change nothing and cause no repaint.
            boolean goodkey = false;
            switch (this.mod) {
                case 0: // change scale
                    if (e.getKeyChar() == 'x') {
                        this.view.addScaleX(this.inc);
                        goodkey = true;
                    } else if (e.getKeyChar() == 'X') {
                        this.view.addScaleX(-this.inc);
                        goodkey = true;
                    } else if (e.getKeyChar() == 'y') {
                        this.view.addScaleY(this.inc);
                        goodkey = true;
                    } else if (e.getKeyChar() == 'Y') {
                        this.view.addScaleY(-this.inc);
                        goodkey = true;
                    } else if (e.getKeyChar() == 'z') {
                        this.view.addScaleZ(this.inc);
                        goodkey = true;
                    } else if (e.getKeyChar() == 'Z') {
                        this.view.addScaleZ(-this.inc);
                        goodkey = true;
                    }
                    break;
                case 1: // change rotation
                    if (e.getKeyChar() == 'x') {
                        this.view.addRotX(this.inc);
                        goodkey = true;
                    } else if (e.getKeyChar() == 'X') {
                        this.view.addRotX(-this.inc);
                        goodkey = true;
                    } else if (e.getKeyChar() == 'y') {
                        this.view.addRotY(this.inc);
                        goodkey = true;
                    } else if (e.getKeyChar() == 'Y') {
                        this.view.addRotY(-this.inc);
                        goodkey = true;
                    } else if (e.getKeyChar() == 'z') {
                        this.view.addRotZ(this.inc);
                        goodkey = true;
                    } else if (e.getKeyChar() == 'Z') {
                        this.view.addRotZ(-this.inc);
                        goodkey = true;
                    }
                    break;
                case 2: // change translation
                    if (e.getKeyChar() == 'x') {
                        this.view.addTransX(this.inc);
                        goodkey = true;
                    } else if (e.getKeyChar() == 'X') {
                        this.view.addTransX(-this.inc);
                        goodkey = true;
                    } else if (e.getKeyChar() == 'y') {
                        this.view.addTransY(this.inc);
                        goodkey = true;
                    } else if (e.getKeyChar() == 'Y') {
                        this.view.addTransY(-this.inc);
                        goodkey = true;
                    } else if (e.getKeyChar() == 'z') {
                        this.view.addTransZ(this.inc);
                        goodkey = true;
                    } else if (e.getKeyChar() == 'Z') {
                        this.view.addTransZ(-this.inc);
                        goodkey = true;
                    }
                    break;
                default:
                    break;
            }
            if (goodkey) {
                updateGraphic();
            }
        }
    }

    /**
     * (non-Javadoc)
     *
     * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
     */
    @Override
    public void keyPressed(KeyEvent e) {
        boolean goodkey = false;
        // Arrow keys and numpad 8, 2, 4 and 6 pan by factor, Page Up and Down and numpad 9 and 3
        // scale by factor, and numpad 5 resets the view.
        switch (e.getKeyCode()) {
            case KeyEvent.VK_UP:
            case KeyEvent.VK_NUMPAD8:
                this.view.addTransY(factor);
                goodkey = true;
                break;
            case KeyEvent.VK_DOWN:
            case KeyEvent.VK_NUMPAD2:
                this.view.addTransY(-factor);
                goodkey = true;
                break;
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_NUMPAD4:
                this.view.addTransX(-factor);
                goodkey = true;
                break;
            case KeyEvent.VK_RIGHT:
            case KeyEvent.VK_NUMPAD6:
                this.view.addTransX(factor);
                goodkey = true;
                break;
            // These two keys change only the step and repaint nothing. inc has no bound: two
            // presses of minus from 0.01 give -0.01, after which lowercase keys move the opposite
            // way.
            case KeyEvent.VK_ADD: // +
                this.inc += 0.01f;
                break;
            case KeyEvent.VK_SUBTRACT: // -
                this.inc -= 0.01f;
                break;
            case KeyEvent.VK_PAGE_UP:
            case KeyEvent.VK_NUMPAD9:
                this.view.addScale(factor);
                goodkey = true;
                break;
            case KeyEvent.VK_PAGE_DOWN:
            case KeyEvent.VK_NUMPAD3:
                this.view.addScale(-factor);
                goodkey = true;
                break;
            case KeyEvent.VK_NUMPAD5:
                this.view.setDefault();
                goodkey = true;
            default:
                break;
        }
        if (goodkey) {
            updateGraphic();
        }
    }

    /**
     * (non-Javadoc)
     *
     * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
     */
    @Override
    public void keyReleased(KeyEvent e) {
    }

    /**
     * @see
     * java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Property changes named "xyrot" or "xzrot" switch which axes a mouse drag rotates; other
        // names are ignored.
        final String cmd = evt.getPropertyName();
        if (Objects.equals("xyrot", cmd)) {
            this.mode = XYROT;
        } else if (Objects.equals("xzrot", cmd)) {
            this.mode = XZROT;
        }
    }

    /**
     * @see de.syvalio.graph.plugins.isoline.gui.opengl.IGLIsoLine#getLevels()
     */
    @Override
    public int getLevels() {
        // These level getters pass straight through to the collection; an index outside its arrays
        // throws ArrayIndexOutOfBoundsException.
        return this.collection.getLevels();
    }

    /**
     * @see
     * de.syvalio.graph.plugins.isoline.gui.opengl.IGLIsoLine#getValueForLevel(int)
     */
    @Override
    public float getValueForLevel(int i) {
        return this.collection.getDx()[i];
    }

    /**
     * @see
     * de.syvalio.graph.plugins.isoline.gui.opengl.IGLIsoLine#getColorForLevel(int)
     */
    @Override
    public Color getColorForLevel(int i) {
        return this.collection.getColors()[i];
    }

    /**
     * @see de.syvalio.graph.plugins.isoline.gui.opengl.IGLIsoLine#getImage()
     */
    @Override
    public Image getImage() {
        // Captures the image at the drawable's current surface size, which needs init or display
        // to have set drawable.
        return getImage(this.drawable.getSurfaceWidth(), this.drawable.getSurfaceHeight());
    }

    /**
     * @see de.syvalio.graph.plugins.isoline.gui.opengl.IGLIsoLine#dataChanged(java.lang.String)
     */
    @Override
    public void dataChanged(String option) {
        // A "grid" change does nothing here; only "line" leads to a rebuild.
        if (Objects.equals("grid", option)) {
            // NOP
        } else if (Objects.equals("line", option)) {
            // Before the first init or display there is nothing to repaint, and the first display
            // builds the iso-line list anyway because its id is still 0.
            if (this.drawable != null) {
                this.rebuildIsoLines = true;
                updateGraphic();
            }
        }
    }

    /**
     * @see de.syvalio.graph.plugins.isoline.gui.opengl.IGLIsoLine#getImage(int,
     * int)
     */
    @Override
    public Image getImage(int width, int height) {
        // Reads the current framebuffer into an image with alpha. The second true asks for AWT
        // orientation, so the image is not upside down. The context is released after the read.
        GL2 gl = this.drawable.getGL().getGL2();
        GLContext context = gl.getContext();
        context.makeCurrent();
        BufferedImage image = new AWTGLReadBufferUtil(gl.getGLProfile(), true)
                .readPixelsToBufferedImage(gl, true);
        context.release();
        // Scales the capture to the requested size only when it differs. For example, an 800×600
        // surface asked for at 400×300 is redrawn into a new ARGB image of that size.
        if (image.getWidth() != width || image.getHeight() != height) {
            BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2 = scaled.createGraphics();
            g2.drawImage(image, 0, 0, width, height, null);
            g2.dispose();
            return scaled;
        }
        return image;
    }

    private void updateGraphic() {
        // Queues a repaint on the Swing event thread instead of drawing inside the input handler;
        // several quick events can each queue their own repaint.
        javax.swing.SwingUtilities.invokeLater(() -> drawable.display());
    }
}
