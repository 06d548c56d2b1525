package jvx.loader;

import java.awt.Color;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

import jv.geom.PgBndPolygon;
import jv.geom.PgEdgeStar;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.geom.PgVectorField;
import jv.loader.PgAbstractLoader;
import jv.loader.PvDisplayOption;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PwBoundary;

/**
 * A loader/exporter to store a geometry as a PovRay scene file with .pov
 * extension. The full scene information, including light sources and camera is
 * exported from the current view configuration.
 */
public class PgPovLoader extends PgAbstractLoader {

    /**
     * We assume gamma 2.2 for the radiosity calculation. This impacts the look
     * of the final image.
     */
    private final static double ASSUMED_GAMMA = 2.2;

    /**
     * We amplify the lightning in the scene by this factor to reach the same
     * bright luminocity values as in JavaView.
     */
    private final static double LIGHT_AMPLIFICATION = 1.65;

    /** Default ambient luminocoity. */
    private static final double DEFAULT_AMBIENT = 0.0;

    /**
     * Output string prefix giving exactly three spaces used to build tabbed
     * output, which is nicer to look at when debugging the .pov output format.
     */
    private static final String TAB_SPACE = "   ";

    /** Finish record using the declared ambient value. */
    private static final String AMBIENT_FINISH = "finish {\n" + TAB_SPACE + "ambient AMBIENT\n" + "}";

    /**
     * Index into the display option's camera arrays, set by appendCamera. getRadius and
     * appendLights read it, so appendCamera has to run before any light or geometry is exported.
     */
    private int m_curcam;

    /** Macro string definition for a 3d arrow inside PovRay format. */
    final static String MACRO_ARROW = "#macro arrow(base_x, base_y, base_z, dir_x, dir_y, dir_z, wid)\n"
            + "union {\n"
            + TAB_SPACE + "cylinder {\n"
            + (TAB_SPACE + TAB_SPACE)
            + "<base_x, base_y, base_z>, <base_x, base_y, base_z> + <dir_x, dir_y, dir_z> * 0.7, wid\n"
            + TAB_SPACE + "}\n"
            + TAB_SPACE + "cone {\n"
            + (TAB_SPACE + TAB_SPACE)
            + "<base_x, base_y, base_z> + <dir_x, dir_y, dir_z> * 0.7, wid*2.5, <base_x, base_y, base_z> + <dir_x, dir_y, dir_z>, 0\n"
            + TAB_SPACE + "}\n" + "}\n" + "#end\n";

    // -----------------------------------------------------------------------
    // INNER CLASS PovObject
    // -----------------------------------------------------------------------

    private final class PovObject {

        /**
         * Internally keep code string in string buffer for flexible building.
         */
        private StringBuffer m_buf = new StringBuffer();

        /**
         * Constructor for a named PovRay object.
         */
        PovObject(String objectName) {
            // The opening is "name {". toString adds the closing "\n}" without changing the
            // buffer, so it can be called repeatedly. Example: PovObject("sphere", "x") prints
            // "sphere {\n   x\n}".
            m_buf.append(objectName);
            m_buf.append(" {");
        }

        /**
         * Constructor for a named PovRay object with specific content.
         */
        public PovObject(String objectName, String content) {
            this(objectName, new String[] { content });
        }

        /**
         * Constructor for a named PovRay object with up to two content strings.
         */
        public PovObject(String objectName, String contentA, String contentB) {
            this(objectName, new String[] { contentA, contentB });
        }

        /**
         * Constructor for a named PovRay object with up to three lines of
         * content.
         */
        public PovObject(String objectName, String contentA, String contentB,
                String contentC) {
            this(objectName, new String[] { contentA, contentB, contentC });
        }

        /**
         * Constructor for a named PovRay object with the given lines of
         * content.
         */
        public PovObject(String objectName, String[] content) {
            this(objectName);
            if (content != null) {
                // A null array adds nothing. A null entry is appended by StringBuffer as the text
                // "null".
                for (int i = 0; i < content.length; i++)
                    addChild(content[i]);
            }
        }

        /**
         * Add new child object indented by one level.
         */
        public void addChild(PovObject child) {
            // The child must be non-null. Its toString already includes its own closing bracket.
            addChild(child.toString());
        }

        /**
         * Add new child object indented by one level.
         */
        public void addChild(String child) {
            // Prefixes a newline and indents every line of the child by one TAB_SPACE, so each
            // nesting level indents one step deeper. Example: child "a\nb" becomes "\n   a\n   b".
            String indented = PuString.replace(new StringBuffer().append("\n")
                    .append(child).toString(), "\n", "\n" + TAB_SPACE);
            m_buf.append(indented);
        }

        /**
         * Add code to current object.
         */
        public void append(String code) {
            // Appends raw text with no newline or indent, so it continues the current last line.
            m_buf.append(code);
        }

        /**
         * Return the code compiled inside this object buffer with the closing
         * bracket.
         */
        public String toString() {
            // Just close brackets of top level content.
            return new StringBuffer().append(m_buf.toString()).append("\n}")
                    .toString();
        }
    }

    // -----------------------------------------------------------------------
    // SAVING METHODS
    // -----------------------------------------------------------------------

    /**
     * Inherited write method from PgAbstractLoader class.
     * 
     * @param buffer
     *            Writer, must be opened already.
     * @param srce
     *            Array of JavaView source objects.
     */
    public boolean write(Writer buffer, PgJvxSrc[] srce) throws IOException {
        // Only the first entry is checked, and its name goes into the header.
        if (srce == null || srce.length == 0 || srce[0] == null) {
            PsDebug.warning("missing geometry");
            return false;
        }

        // ========================================================================
        // General file settings.
        // ========================================================================

        PsObject data = srce[0];

        // Header for PovRay file.
        buffer.write("// Produced with JavaView v." + PsConfig.getVersion()
                + "\n");
        buffer.write("// JavaView is " + PsConfig.getCopyright() + ", "
                + PsConfig.getHomepage() + "\n");
        buffer.write("// by " + PsConfig.getAuthors() + "\n");
        buffer.write("//     File Format = POV-Ray POV" + "\n");
        buffer.write("//     Geometry    = " + data.getName() + "\n");
        // Date.toString formats the time in the default time zone.
        buffer.write("//     Date        = " + (new Date().toString()) + "\n");
        buffer.write("//" + "\n");
        buffer.write("// End of Header" + "\n\n");

        // All following output that forms the main part of the scene.
        StringBuffer mainBuffer = new StringBuffer();

        // -------------------------
        // Define constants:
        // -------------------------
        mainBuffer.append("\n#declare SCALE_VERTEX= 1;");
        // These names are referenced literally by the #local, #if and finish lines built in the
        // make methods and in appendLights. Renaming one here means renaming it there too. They
        // come before any object, so a scene can be tuned in one place.
        mainBuffer.append("\n#declare SCALE_VERTEX_MARK= 1;");
        mainBuffer.append("\n#declare SCALE_EDGE= 0.5;");
        mainBuffer.append("\n#declare SCALE_BOUNDARY= 1;");
        mainBuffer.append("\n#declare SCALE_BOUNDING_BOX= 0.5;");
        mainBuffer.append("\n#declare WIDTH_VECTOR= 1;\n");

        // Both default to off. The #if blocks in global_settings and in each light_source only
        // take effect when the file is edited to 1.
        mainBuffer.append("\n#declare AREA_LIGHTS = 0;");
        mainBuffer.append("\n#declare RADIOSITY = 0;\n");

        // Enable/disable shadow for specific features.
        mainBuffer.append("\n#declare SHADOW_VECTOR= 1;");
        mainBuffer.append("\n#declare SHADOW_EDGES= 1;");
        mainBuffer.append("\n#declare SHADOW_VERTICES= 1;");
        mainBuffer.append("\n#declare SHADOW_OBJECT= 1;");
        mainBuffer.append("\n#declare SHADOW_MARKED_VERTICES= 1;");
        mainBuffer.append("\n#declare SHADOW_VERTEX_NORMALS= 1;");
        mainBuffer.append("\n#declare SHADOW_ELEMENT_NORMALS= 1;");
        mainBuffer.append("\n#declare SHADOW_BOUNDING_BOX= 0;");
        mainBuffer.append("\n#declare SHADOW_BOUNDARY= 1;");
        mainBuffer.append("\n#declare SHADOW_POLYGON_VERTICES= 1;");
        mainBuffer.append("\n#declare SHADOW_POLYGON_EDGES= 1;");
        mainBuffer.append("\n#declare SHADOW_POLYGON_VERTEX_NORMALS= 1;");
        // Writes "#declare AMBIENT=0.0;". Every "ambient AMBIENT" finish in the scene depends on
        // this declaration coming first.
        mainBuffer.append("\n#declare AMBIENT=" + DEFAULT_AMBIENT + ";\n");

        // -------------------------
        // Setup gamma/radiosity:
        // -------------------------
        PovObject globalSett = new PovObject("global_settings", "max_trace_level 15",
                "assumed_gamma " + ASSUMED_GAMMA, "#if (RADIOSITY) \n"
                + " #include \"rad_def.inc\" \n"
                + " radiosity { Rad_Settings(Radiosity_Final,off,off) } \n"
                + " #end");
        mainBuffer.append(globalSett.toString().trim());

        // -------------------------
        // Define macro for vector.
        // -------------------------

        // Check if a macro for the definition of a vector has to be added.
        boolean needsArrow = false;
        for (int i = 0; i < srce.length; i++) {
            // The non-short-circuit | evaluates every flag, and invisible sources count too. The
            // macro is emitted at most once, before any object that calls arrow(). An arrow() call
            // without it would refer to an undefined macro.
            needsArrow = needsArrow | srce[i].isShowingVertexNormals()
                    | srce[i].isShowingVectorFields()
                    | srce[i].isShowingElementNormals()
                    | srce[i].isShowingPolygonNormals();
        }
        // Only add macro definition if it is needed.
        if (needsArrow) {
            // The arrow is a cylinder over the first 70% of dir plus a cone over the rest, with a
            // base radius of 2.5 times wid. Example: dir of length 1 and wid 0.1 give a shaft of
            // length 0.7 and radius 0.1, and a head of length 0.3 and base radius 0.25.
            mainBuffer.append("\n#macro arrow(base_x, base_y, base_z, "
                    + "dir_x, dir_y, dir_z, wid)\n"
                    + "union {\n"
                    + TAB_SPACE + "cylinder {\n"
                    + (TAB_SPACE + TAB_SPACE)
                    + "<base_x, base_y, base_z>, <base_x, base_y, base_z> + <dir_x, dir_y, dir_z> * 0.7, wid\n"
                    + TAB_SPACE + "}\n"
                    + TAB_SPACE + "cone {\n"
                    + (TAB_SPACE + TAB_SPACE)
                    + "<base_x, base_y, base_z> + <dir_x, dir_y, dir_z> * 0.7, wid*2.5, <base_x, base_y, base_z> + <dir_x, dir_y, dir_z>, 0\n"
                    + TAB_SPACE + "}\n"
                    + "}\n"
                    + "#end\n\n");

        }

        // =======================================================
        // Export Display settings.
        // Contains all geometry independent display information:
        // =======================================================

        // Export background color.
        PovObject background = new PovObject("background",
                toPovString(getDisplayOption().getBackgroundColor()));
        appendObj(mainBuffer, background);

        // -------------------------------------------------------
        // Export current camera.
        // -------------------------------------------------------
        appendCamera(mainBuffer);

        // -------------------------------------------------------
        // Export lights.
        // -------------------------------------------------------
        // lightSum is the total amount of maximal specular highlight over all
        // light sources.
        double lightSum = appendLights(mainBuffer, srce);

        // -------------------------------------------------------
        // Add optional floor plane.
        // -------------------------------------------------------
        if (getDisplayOption().getOption(27)) {
            // Add gray floor plane.
            PovObject plane = new PovObject("plane", "<0,0,1>, 0",
                    newPigment(new Color(.3f, .3f, .3f)).toString());
            // A floor at z = 0 with normal along z. It is written literally, and the y negation
            // used elsewhere leaves this plane unchanged.
            appendObj(mainBuffer, plane);
        }

        // =========================================================
        // Export geometry objects.
        // =========================================================

        for (int i = 0; i < srce.length; i++) {

            // Check for invisible objects here.
            if (!srce[i].isVisible()) {
                continue;
            }

            PgPointSet ptset = null;
            // Each type code selects the geometry class that setJvx fills. Sources with any other
            // code are skipped entirely.
            if (srce[i].getType() == 30) {
                ptset = new PgPointSet(3);
            } else if (srce[i].getType() == 33) {
                ptset = new PgElementSet(3);
            } else if (srce[i].getType() == 31) {
                ptset = new PgPolygon(3);
            } else if (srce[i].getType() == 32) {
                ptset = new PgPolygonSet(3);
            } else {
                continue; // Ignore other geometry types.
            }
            ptset.setJvx(srce[i]);
            // Every identifier declared for this geometry carries this suffix. The make methods
            // recompute it from the same name, so declared arrays and their uses match.
            String name = cleanName(ptset.getName());

            int numVert = ptset.getNumVertices();
            // Normals are used only when there is exactly one per vertex. Otherwise no normal
            // array is declared and the mesh gets no normal_vectors.
            boolean hasVertNormals = srce[i].getVertexNormals() != null
                    && srce[i].getVertexNormals().length == numVert;

            // Export bounding box.
            if (ptset.isShowingBndBox()
                    || getDisplayOption().getOption(12)) {
                appendObj(mainBuffer, makeBoundingBox(ptset));
            }

            // -------------------------------------------------------
            // Declare vertices array for vertices.
            // -------------------------------------------------------

            // Add declaration of all vertices of polygon set as array.
            appendObj(mainBuffer, declareArray("vertices_" + name, ptset
                    .getVertices()));
            if (hasVertNormals) {
                appendObj(mainBuffer, declareArray("vertex_normals_" + name,
                        ptset.getVertexNormals()));
            }

            if (ptset.isShowingVertices()) {
                appendObj(mainBuffer, makePointSet(ptset));
            }

            if (ptset.isShowingVertexNormals()) {
                appendObj(mainBuffer, makeVertexNormals(ptset));
            }

            if (ptset.isShowingVectorFields()) {
                for (int j = 0; j < ptset.getNumVectorFields(); j++) {
                    PgVectorField vf = ptset.getVectorField(j);
                    // Vector fields based on vertices.
                    if (vf.getBasedOn() == PgVectorField.VERTEX_BASED)
                        appendObj(mainBuffer,
                                makeVertexVectorField(ptset, vf));
                }
            }

            // Check if a PgElementSet was found.
            if (ptset instanceof PgElementSet) {
                PgElementSet elemset = (PgElementSet) ptset;
                elemset.makeNeighbour();

                if (elemset.isShowingEdges()) {
                    appendObj(mainBuffer, makeEdges(elemset));
                }
                if (elemset.isShowingElementNormals()) {
                    appendObj(mainBuffer, makeElementNormals(elemset));
                }
                if (elemset.isShowingVectorFields()) {
                    for (int j = 0; j < elemset.getNumVectorFields(); j++) {
                        PgVectorField vf = elemset.getVectorField(j);
                        // Vector fields based on elements.
                        if (vf.getBasedOn() == PgVectorField.ELEMENT_BASED)
                            appendObj(mainBuffer, makeElementVectorField(vf));
                    }
                }
                if (elemset.isShowingBoundaries()) {
                    appendObj(mainBuffer, makeBoundary(elemset));
                }
                if (elemset.isShowingElements()) {
                    // Triangulation happens only after edges and boundaries were exported, so
                    // those still follow the original polygon faces and not the added diagonals.
                    // makeElements below reads only three indices per element, so elements must be
                    // triangles by then.
                    PgElementSet.triangulate(elemset);
                    // Stays 0 unless transparency is shown. In that case declareArray writes plain
                    // rgb colors.
                    double trans = 0.0;
                    if (elemset.isShowingTransparency())
                        trans = elemset.getTransparency();

                    // Check if vertex or element colors should be used.
                    if (elemset.isShowingElementColors()) {
                        // The array length must match colNum in makeElements. It holds vertex
                        // colors when element colors come from vertices, and element colors
                        // otherwise.
                        if (elemset.isShowingElementColorFromVertices()) {
                            // Set color array and size according to number of
                            // vertices.
                            appendObj(mainBuffer, declareArray(
                                    "color_textures_" + name, elemset
                                            .getVertexColors(), trans));
                        } else {
                            appendObj(mainBuffer, declareArray(
                                    "color_textures_" + name, elemset
                                            .getElementColors(), trans));
                        }
                    }

                    appendObj(mainBuffer, makeElements(elemset, lightSum,
                            hasVertNormals, trans));
                }

            }

            // Check if a PgPolygon was found.
            if (ptset instanceof PgPolygon) {
                PgPolygon pgon = (PgPolygon) ptset;
                if (pgon.isShowingEdges()) {
                    appendObj(mainBuffer, makePolygonEdges(pgon));
                }
            }

            // Check if a PgPolygonSet was found.
            if (ptset instanceof PgPolygonSet) {
                PgPolygonSet pgonSet = (PgPolygonSet) ptset;
                if (pgonSet.isShowingPolygons()) {
                    appendObj(mainBuffer, makePolygonSetEdges(pgonSet));
                }
            }
        }

        // All components are added, write the scene.
        buffer.write(mainBuffer.toString());

        buffer.flush();
        // Closes the caller's writer, so nothing can be written to it after this method returns.
        buffer.close();

        return true;
    }

    // -----------------------------------------------------------------------
    // OBJECT EXPORT METHODS
    // -----------------------------------------------------------------------

    /**
     * Make a pov file entry of all points of given point set with style set in
     * given set. Creates for each point a sphere.
     */
    private PovObject makePointSet(PgPointSet ptset) {
        String name = cleanName(ptset.getName());
        PovObject obj = new PovObject("union", "// vertices of " + name);

        // Radius of vertex represented as sphere.
        double rad = getRadius(ptset.getGlobalVertexSize());
        obj.addChild("#local rad =" + rad + " * SCALE_VERTEX;");
        obj.addChild("#local rad_mark = 2 * rad * SCALE_VERTEX_MARK;");
        obj.addChild("#local mark_color = " + toPovString(Color.magenta) + ";");

        // Add all points in a sphere with center at the point position
        // and with given size.
        for (int i = 0; i < ptset.getNumVertices(); i++) {
            PovObject sphere = new PovObject("sphere");
            // Marked vertices.
            if (ptset.hasTagVertex(i, 1)) {
                // Marked vertices (tag 1) use twice the radius, scaled by SCALE_VERTEX_MARK.
                sphere.addChild("vertices_" + name + "[" + i + "], "
                        + "rad_mark");
                sphere.addChild(new PovObject("pigment", "mark_color"));
            } else {
                sphere.addChild("vertices_" + name + "[" + i + "], " + "rad");
                // Set color of individual vertices if they are shown.
                if (ptset.isShowingVertexColors())
                    sphere.addChild(newPigment(ptset.getVertexColor(i)));
            }
            obj.addChild(sphere);
        }
        // Per-sphere pigments override this union pigment, so marked vertices stay magenta.
        if (!ptset.isShowingVertexColors())
            obj.addChild(newPigment(ptset.getGlobalVertexColor()));
        obj.addChild("finish {\n" + TAB_SPACE + "ambient AMBIENT\n" + "}");
        obj.addChild("#if(SHADOW_" + (ptset instanceof PgPolygon || ptset instanceof PgPolygonSet
                ? "POLYGON_" : "") + "VERTICES=0) no_shadow #end");

        return obj;
    }

    /**
     * Create pov file entry for the given element set with current style
     * included in the given ptset.
     */
    private PovObject makeElements(PgElementSet elemset, double lightSum,
            boolean hasVertNormals, double trans) {
        String name = cleanName(elemset.getName());
        int numElem = elemset.getNumElements();
        int numVert = elemset.getNumVertices();

        // Declare all vertices.
        PovObject mesh = new PovObject("mesh2", "// elements of " + name);
        PovObject vertvect = new PovObject("vertex_vectors");
        vertvect.addChild("" + numVert + ",");
        // Needs at least one vertex, because the last entry is written separately without a
        // trailing comma.
        for (int i = 0; i < numVert - 1; i++) {
            vertvect.addChild("vertices_" + name + "[" + i + "],");
        }
        vertvect.addChild("vertices_" + name + "[" + (numVert - 1) + "]");
        mesh.addChild(vertvect);

        // Declare all vertex normals if they are available.
        if (hasVertNormals) {
            PovObject nvlist = new PovObject("normal_vectors");
            nvlist.addChild("" + numVert + ",");
            for (int i = 0; i < numVert - 1; i++) {
                nvlist.addChild("vertex_normals_" + name + "[" + i + "],");
            }
            nvlist.addChild("vertex_normals_" + name + "[" + (numVert - 1)
                    + "]");
            mesh.addChild(nvlist);
        }

        // Check for marked elements. They will need an additional color index.
        boolean hasMarked = false;
        for (int i = 0; i < numElem; i++)
            hasMarked |= elemset.hasTagElement(i, 1);
        // Colour textures follow the magenta entry, which comes first when any element is marked.
        int off = hasMarked ? 1 : 0;
        PovObject mainTexture = new PovObject("texture", newPigment(Color.magenta)
                .toString());

        // Add vertex texture coordinates if they are shown.
        if (elemset.hasVertexTextures() && elemset.isShowingVertexTexture()) {
            PovObject uvVectors = new PovObject("uv_vectors");
            uvVectors.addChild(numVert + "");
            for (int i = 0; i < numVert; i++) {
                uvVectors.addChild(toPovString(elemset.getVertexTexture(i)));
            }

            // Declare texture coordinates inside elements.
            mesh.addChild(uvVectors);
        }

        if (!elemset.isShowingElementColors()
                || (elemset.hasVertexTextures() && elemset.isShowingVertexTexture())) {
            // Use a single texture list entry for marked elements.
            if (hasMarked) {
                mesh.addChild(new PovObject("texture_list", "1", mainTexture
                        .toString()));
            }
        } else {
            PovObject tlist = new PovObject("texture_list");
            int colNum = elemset.isShowingElementColorFromVertices() ? numVert
                    : numElem;
            tlist.addChild(colNum + off + "");
            if (hasMarked)
                tlist.addChild(mainTexture);
            for (int i = 0; i < colNum; i++) {
                PovObject texture = new PovObject("texture");
                texture.addChild("pigment { color_textures_" + name + "[" + i
                        + "] }");
                tlist.addChild(texture);
            }
            mesh.addChild(tlist);
        }

        // Write face indices and add texture indices if necessary.
        PovObject findices = new PovObject("face_indices", "// faces of " + name);
        findices.addChild("" + numElem + ",");
        for (int i = 0; i < numElem; i++) {
            // Face indices need to be complemented by index to texture array.
            PiVector v = elemset.getElement(i);
            // Only the first three entries are written, relying on the earlier triangulation.
            findices.addChild("<" + v.getEntry(0) + "," + v.getEntry(1) + ","
                    + v.getEntry(2) + ">");

            // Add color index if single element colors can not be reached by
            // our global color texture.
            if ((!elemset.hasVertexTextures() || !elemset
                    .isShowingVertexTexture())
                    && elemset.isShowingElementColors()
                    && !elemset.hasTagElement(i, 1)) {
                if (elemset.isShowingElementColorFromVertices()) {
                    // Three texture indices make POV interpolate the color across the triangle
                    // from its vertices.
                    findices.append(", " + (v.getEntry(0) + off) + ", "
                            + (v.getEntry(1) + off) + ", " + (v.getEntry(2) + off));
                } else {
                    findices.append(", " + (i + off));
                }
            }
            // Marked elements take texture 0, which is the magenta entry listed first whenever any
            // element is marked.
            if (elemset.hasTagElement(i, 1)) {
                // Refer to first texture for marked elements.
                findices.append(", 0");
            }
        }
        mesh.addChild(findices);

        // Global element color.
        PovObject pigment = newPigment(elemset.getGlobalElementColor());
        if (elemset.isShowingTransparency())
            pigment.addChild("filter " + trans);

        PovObject finish = new PovObject("finish", "ambient AMBIENT");
        // Specular is written only when the amplified light sum is not near zero. Example:
        // lightSum 0.5 gives specular 0.825.
        if (Math.abs(LIGHT_AMPLIFICATION * lightSum) > 1.E-10)
            // Store in 'specular x' the maximal specular highlight parameter
            // that is encountered over all light sources
            finish.addChild("specular " + LIGHT_AMPLIFICATION * lightSum);

        // Check that there is a texture file name defined.
        String texturImgName = elemset.getTextureImageName();
        if (texturImgName != null) {
            // Set file name and image format.
            PovObject textur = new PovObject("texture");
            // The format is the text after the last dot, e.g. "wood.png" gives png. A name without
            // a dot is used whole.
            String format = texturImgName.substring(
                    texturImgName.lastIndexOf(".") + 1,
                    texturImgName.length());
            textur.addChild(new PovObject("pigment", "uv_mapping image_map { "
                    + format + " \"" + texturImgName + "\" }"));
            mesh.addChild(textur);
        } else {
            // POV-Ray lets a later pigment replace the image, so it comes only without one.
            mesh.addChild(pigment);
        }
        mesh.addChild(finish);
        mesh.addChild("#if(SHADOW_OBJECT=0) no_shadow #end");
        return mesh;
    }

    /**
     * Make a pov file entry of all edges of given element set with current
     * style included in the given element set.
     */
    private PovObject makeEdges(PgElementSet elemset) {
        String name = cleanName(elemset.getName());
        double rad = getRadius(elemset.getGlobalEdgeSize());

        // Compute the edge stars.
        PgEdgeStar[] estars = elemset.makeEdgeStars();

        PovObject obj = new PovObject("union", "// edges of " + name);
        obj.addChild("#local rad =" + rad + "*SCALE_EDGE;");
        obj.addChild("#local p = vertices_" + name + ";");

        for (int i = 0; i < estars.length; i++) {
            // Edges shorter than 1e-10 are skipped, since POV-Ray treats a cylinder with
            // coinciding ends as degenerate. Edge colors are read by edge-star index.
            int pi = estars[i].getVertexInd(1);
            int pj = estars[i].getVertexInd(0);

            // Draw edge if only if length is at least epsilon
            if (elemset.getVertex(pi).dist(elemset.getVertex(pj)) > 1e-10) {
                PovObject cyl = new PovObject("cylinder");
                cyl.addChild("p[" + pj + "] p[" + pi + "] rad");
                // Add colors if available.
                if (elemset.hasEdgeColors())
                    cyl.addChild(newPigment(elemset.getEdgeColors()[i]));
                obj.addChild(cyl);
            }
        }
        // The global pigment is added only when there are no per-edge colors. A pigment on a
        // cylinder takes precedence over the union's.
        if (!elemset.hasEdgeColors())
            obj.addChild(newPigment(elemset.getGlobalEdgeColor()));
        obj.addChild("finish {\n" + TAB_SPACE + "ambient AMBIENT\n" + "}");
        obj.addChild("#if(SHADOW_EDGES=0) no_shadow #end");
        return obj;
    }

    /**
     * Make a pov file entry of all edges of given polygon with current style
     * included in the given polygon.
     * 
     * @param pgon
     *            polygon to protocol.
     */
    private PovObject makePolygonEdges(PgPolygon pgon) {
        String name = cleanName(pgon.getName());

        // Get all polygon properties.
        double rad = getRadius(pgon.getGlobalEdgeSize());

        // Create the local polygon set.
        PovObject obj = new PovObject("union", "// polygon " + name);
        obj.addChild("#local rad =" + rad + " * SCALE_EDGE;");
        // A size of 0 skips the loop. The index wraps only for the closing edge of a closed
        // polygon: 4 vertices give the edges 0-1, 1-2, 2-3, and 3-0 if closed.
        int size = pgon.getNumEdges();

        // Draw all edges through consecutive vertices.
        for (int i = 0; i < size; i++) {

            // Draw edge if only if length is at least epsilon.
            if (pgon.getVertex(i).dist(pgon.getVertex((i + 1) % pgon.getNumVertices())) > 1e-10) {

                PovObject cyl = new PovObject("cylinder");
                cyl.addChild("vertices_" + name + "[" + i + "]");
                cyl.addChild("vertices_" + name + "[" + ((i + 1) % pgon.getNumVertices()) + "]");
                cyl.addChild("rad");

                // Add colors if available.
                if (pgon.hasTag(1)) {
                    cyl.addChild(newPigment(Color.magenta));
                    cyl.addChild("finish {" + "\n" + TAB_SPACE
                            + "ambient AMBIENT" + "\n}");
                } else if (pgon.hasEdgeColors()
                        && pgon.isShowingEdgeColors()) {
                    cyl.addChild(newPigment(pgon.getEdgeColors()[i]));
                    cyl.addChild("finish {" + "\n" + TAB_SPACE
                            + "ambient AMBIENT" + "\n}");
                }
                obj.addChild(cyl);
            }
        }

        obj.addChild(newPigment(pgon.getGlobalEdgeColor()));
        obj.addChild("finish {" + "\n" + TAB_SPACE + "ambient AMBIENT" + "\n}");
        obj.addChild("#if(SHADOW_POLYGON_EDGES=0) no_shadow #end");
        return obj;
    }

    /**
     * Make a pov file entry of all polygons of given polygon set with current
     * style included in the given polygon set.
     */
    private PovObject makePolygonSetEdges(PgPolygonSet pgonSet) {
        String name = cleanName(pgonSet.getName());

        PovObject obj = new PovObject("union", "// polygons of " + name);
        double rad = getRadius(pgonSet.getGlobalPolygonSize());
        obj.addChild("#local rad =" + rad + "*SCALE_EDGE;");

        for (int i = 0; i < pgonSet.getNumPolygons(); i++) {
            // Create the local polygon set.
            PovObject loc = new PovObject("union");
            PiVector pgon = pgonSet.getPolygon(i);
            // Closed polygons draw one edge per entry, open ones one fewer. Example: 4 entries
            // give 4 edges ending with 3 to 0 when closed, and 3 edges when open.
            int size = pgonSet.isClosed(i) ? pgon.getSize() : pgon.getSize() - 1;

            for (int j = 0; j < size; j++) {
                // Draw edge through given vertex indices.
                int vi = pgon.getEntry(j);
                // The modulo uses the full entry count, so only the closing edge of a closed
                // polygon wraps to entry 0.
                int vj = pgon.getEntry((j + 1) % pgon.getSize());

                // Draw edge if only if length is at least epsilon.
                if (pgonSet.getVertex(vj).dist(pgonSet.getVertex(vi)) > 1e-10) {

                    PovObject cyl = new PovObject("cylinder");
                    boolean marked = pgonSet.hasTagPolygon(i, 1);
                    cyl.addChild("vertices_" + name + "[" + vi + "]");
                    cyl.addChild("vertices_" + name + "[" + vj + "]");
                    cyl.addChild("rad");

                    // Add colors if available.
                    if (!marked) {
                        if (pgonSet.hasPolygonColors()
                                && pgonSet.isShowingPolygonColors()) {
                            cyl.addChild(newPigment(pgonSet.getPolygonColor(i)));
                            cyl.addChild("finish {" + "\n" + TAB_SPACE
                                    + "ambient AMBIENT" + "\n}");
                        }
                    } else {
                        cyl.addChild(newPigment(Color.magenta));
                        cyl.addChild("finish {" + "\n" + TAB_SPACE
                                + "ambient AMBIENT" + "\n}");
                    }

                    loc.addChild(cyl);
                }
            }

            // Added after the cylinders. Cylinders with their own pigment keep it.
            loc.addChild(newPigment(pgonSet.getGlobalPolygonColor()));
            obj.addChild(loc);
        } // end for i.

        obj.addChild("finish {" + "\n" + TAB_SPACE + "ambient AMBIENT" + "\n}");
        obj.addChild("#if(SHADOW_POLYGON_EDGES=0) no_shadow #end");
        return obj;
    }

    /**
     * Make a pov file entry of all boundary polygons of given element set with
     * current style included in the given element set.
     */
    private PovObject makeBoundary(PgElementSet elemset) {
        String name = cleanName(elemset.getName());

        // Compute the boundaries.
        PwBoundary.makeBoundary(elemset);
        PgBndPolygon[] boundaries = elemset.getBoundaries();
        double rad = getRadius(elemset.getGlobalBndSize());

        PovObject obj = new PovObject("object", "// boundary of " + name);
        obj.addChild("#local rad = " + rad + " * SCALE_BOUNDARY;");
        PovObject union = new PovObject("union");

        // Draw all boundaries.
        for (int i = 0; i < boundaries.length; i++) {
            PgBndPolygon poly = boundaries[i];
            int numVert = poly.getNumVertices();
            for (int j = 0; j < numVert; j++) {
                // Draw edge through given vertex indices.
                int vi = poly.getVertexInd().getEntry(j);
                // Boundary polygons are always drawn closed, with the last vertex joined back to
                // the first.
                int vj = poly.getVertexInd().getEntry((j + 1) % numVert);

                // Draw edge if only if length is at least epsilon.
                if (elemset.getVertex(vi).dist(elemset.getVertex(vj)) > 1e-10) {
                    PovObject cyl = new PovObject("cylinder");
                    cyl.addChild("vertices_" + name + "[" + vi + "]" + ", "
                            + "vertices_" + name + "[" + vj + "]" + ", "
                            + "rad");
                    union.addChild(cyl);
                }
            }
        }
        // Boundary color.
        union.addChild(newPigment(elemset.getGlobalBndColor()));
        union.addChild("finish {\n" + TAB_SPACE + "ambient AMBIENT\n" + "}");
        obj.addChild(union);
        obj.addChild("#if(SHADOW_BOUNDARY=0) no_shadow #end");

        return obj;
    }

    /**
     * Make a pov file entry of the bounding box of the given point set.
     */
    private PovObject makeBoundingBox(PgPointSet ptset) {
        PovObject box = new PovObject("union", "// bounding box of "
                + cleanName(ptset.getName()));
        // Uses getRadius(1.0), independent of any size setting of the geometry.
        box.addChild("#local rad = "
                + getRadius(1.0)
                + " * SCALE_BOUNDING_BOX;\n");
        // minBound takes bounds[0] and maxBound takes bounds[1]. The eight corners are indexed by bits:
        // bit 2 picks x, bit 1 y and bit 0 z, with 0 meaning minBound and 1 meaning maxBound. Example:
        // v[5] is (maxBound x, minBound y, maxBound z).
        double[] minBound = PdVector.blendNew(1.0,
                ptset.getBounds()[0], 0.0, ptset.getBounds()[1]).m_data;
        double[] maxBound = PdVector.blendNew(0.0, ptset.getBounds()[0],
                1.0, ptset.getBounds()[1]).m_data;
        PdVector[] v = new PdVector[] {
                new PdVector(minBound[0], minBound[1], minBound[2]),
                new PdVector(minBound[0], minBound[1], maxBound[2]),
                new PdVector(minBound[0], maxBound[1], minBound[2]),
                new PdVector(minBound[0], maxBound[1], maxBound[2]),
                new PdVector(maxBound[0], minBound[1], minBound[2]),
                new PdVector(maxBound[0], minBound[1], maxBound[2]),
                new PdVector(maxBound[0], maxBound[1], minBound[2]),
                new PdVector(maxBound[0], maxBound[1], maxBound[2])

        };

        // The twelve edges join exactly the corner pairs whose indices differ in one bit.
        box.addChild(newCylinder(v[0], v[1]));
        box.addChild(newCylinder(v[0], v[2]));
        box.addChild(newCylinder(v[0], v[4]));
        box.addChild(newCylinder(v[1], v[3]));
        box.addChild(newCylinder(v[1], v[5]));
        box.addChild(newCylinder(v[2], v[3]));
        box.addChild(newCylinder(v[2], v[6]));
        box.addChild(newCylinder(v[3], v[7]));
        box.addChild(newCylinder(v[4], v[5]));
        box.addChild(newCylinder(v[4], v[6]));
        box.addChild(newCylinder(v[5], v[7]));
        box.addChild(newCylinder(v[6], v[7]));

        box.addChild(newPigment(Color.blue));
        box.addChild("finish {\n" + TAB_SPACE + "ambient AMBIENT\n" + "}");
        box.addChild("#if(SHADOW_BOUNDING_BOX=0) no_shadow #end");
        return box;
    }

    /**
     * Make a pov file entry of all vertex normals of given point set with
     * current style included in the given point set.
     */
    private PovObject makeVertexNormals(PgPointSet ptset) {
        String name = cleanName(ptset.getName());
        double rad = getRadius(ptset.getGlobalVertexNormalSize());

        PovObject obj = new PovObject("union");
        obj.addChild("// vertex normals of " + name);

        for (int i = 0; i < ptset.getNumVertices(); i++) {
            // Have to create new vector since length may change by setting of
            // length.
            PdVector vn = PdVector.copyNew(ptset
                    .getVertexNormal(i));
            vn.setLength(ptset.getGlobalVertexNormalLength());
            obj.addChild(toPovArrow(ptset.getVertex(i), vn, rad,
                    "WIDTH_VECTOR"));
        }

        obj.addChild(newPigment(ptset.getGlobalVertexNormalColor()));
        obj.addChild("#if(SHADOW_VERTEX_NORMALS=0) no_shadow #end");
        return obj;
    }

    /**
     * Make a pov file entry of all element normals of given element set with
     * current style included in the given element set.
     */
    private PovObject makeElementNormals(PgElementSet elemset) {
        // Creates vectors to be written to the file.
        double rad = getRadius(elemset.getGlobalElementNormalSize());
        PovObject pigment = newPigment(elemset.getGlobalElementNormalColor());
        String name = cleanName(elemset.getName());

        PovObject obj = new PovObject("union", "// element normals of " + name);
        for (int i = 0; i < elemset.getNumElements(); i++) {
            PdVector cent = elemset.getCenterOfElement(null, i);
            // Have to create new vector since length may change by setting of
            // length.
            PdVector vn = PdVector.copyNew(elemset.getElementNormal(i));
            vn.setLength(elemset.getGlobalElementNormalLength());
            obj.addChild(toPovArrow(cent, vn, rad, "WIDTH_VECTOR"));
        }

        obj.addChild(pigment);

        obj.addChild("#if(SHADOW_ELEMENT_NORMALS=0) no_shadow #end");
        return obj;
    }

    /**
     * Make a pov file entry of the given vertex based vector field of given
     * point set with current style included in the point set.
     */
    private PovObject makeVertexVectorField(PgPointSet ptset,
            PgVectorField vf) {

        // If not set variable then vector field takes color of related
        // geometry.
        Color specColor = ptset.getGlobalVectorColor();
        if (vf.isShowingIndividualMaterial()) {
            specColor = vf.getGlobalVectorColor();
        }

        PovObject obj = new PovObject("union");
        obj.addChild("// vector field " + cleanName(vf.getName()) + " of "
                + cleanName(ptset.getName()));

        for (int i = 0; i < ptset.getNumVertices(); i++) {
            // Vectors with a squared length up to 1e-10 are skipped, as they have no usable
            // direction to scale.
            if (vf.getVector(i).sqrLength() > 1e-10) {
                // Have to create new vector since length may change by setting
                // of length.
                PdVector vec = PdVector.copyNew(vf.getVector(i));
                vec.setLength(vf.getGlobalVectorLength());

                // The width is converted by getRadius as for the normals.
                obj.addChild(toPovArrow(ptset.getVertex(i), vec, getRadius(ptset
                        .getGlobalVectorSize()), "WIDTH_VECTOR"));
            }
        }

        // Vector field takes local material parameters or default color.
        obj.addChild(newPigment(specColor));
        obj.addChild("#if(SHADOW_VECTOR=0) no_shadow #end");
        return obj;
    }

    /**
     * Make a pov file entry of the given element based vector field with
     * current style included in its element set.
     */
    private PovObject makeElementVectorField(PgVectorField vf) {
        // If not set variable then vector field takes color of related
        // geometry.
        PgElementSet ptset = (PgElementSet) vf.getGeometry();
        Color specColor = ptset.getGlobalVectorColor();
        if (vf.isShowingIndividualMaterial()) {
            specColor = vf.getGlobalVectorColor();
        }

        PovObject object = new PovObject("union");
        object.addChild("// vector field " + cleanName(vf.getName()) + " of "
                + cleanName(ptset.getName()));

        for (int i = 0; i < ptset.getNumElements(); i++) {
            if (vf.getVector(i).sqrLength() > 1e-10) {
                // Have to create new vector since length may change by setting
                // of length.
                PdVector cent = ptset.getCenterOfElement(null, i);
                PdVector vec = PdVector.copyNew(vf.getVector(i));
                vec.setLength(vf.getGlobalVectorLength());

                object.addChild(toPovArrow(cent, vec, getRadius(ptset
                        .getGlobalVectorSize()), "WIDTH_VECTOR"));
            }
        }

        // Vector field takes local material parameters or default color.
        object.addChild(newPigment(specColor));
        object.addChild("#if(SHADOW_VECTOR=0) no_shadow #end");
        return object;
    }

    /**
     * Append all light sources of the display options to the given buffer.
     * Returns the summed intensity of the highlighting light sources.
     */
    private double appendLights(StringBuffer buf, PgJvxSrc[] srce) {
        // Get current display options.
        PvDisplayOption dopt = getDisplayOption();

        // Store light-sum to compensate for strong high-light.
        double lightSum = 0.0;

        // Create all light sources as list of PovRay objects.
        for (int i = 0; i < dopt.getNumLights(); i++) {
            PdVector pos = dopt.getLightPosition(i);
            PdVector inter = dopt.getLightInterest(i);
            // Lights with reference 1 follow the camera, so they take the position and interest of
            // the camera chosen by appendCamera.
            if (dopt.getLightReference(i) == 1) {
                // Take camera position/interest values.
                pos = dopt.getCameraPosition(m_curcam);
                inter = dopt.getCameraInterest(m_curcam);
            }

            double intens = dopt.getLightIntensity(i);
            if (dopt.isLightHighlight(i)) {
                // Adds the intensity of each highlighting light divided by the total light count.
                // Example: two lights, one highlighting with intensity 1, give 0.5.
                lightSum += intens / dopt.getNumLights();
            }
            int type = dopt.getLightType(i);
            Color col = dopt.getLightColor(i);
            PovObject light = new PovObject("light_source", "// "
                    + dopt.getLightName(i));
            light.addChild(toPovString(pos));
            // Appended without a newline, so the color follows the location vector on the same
            // line. Components are scaled from 0..255 to 0..1 times the intensity, and POV
            // multiplies the result by the amplification. Example: red 255 at intensity 0.8 gives
            // 0.8*1.65 = 1.32.
            light.append("color rgb <" + (col.getRed() * intens / 255.0) + ","
                    + (col.getGreen() * intens / 255.0) + ","
                    + (col.getBlue() * intens / 255.0) + ">*"
                    + LIGHT_AMPLIFICATION);
            // Only type 3 becomes a spotlight with falloff, radius and tightness. Every other
            // type, unknown ones included, is parallel.
            switch (type) {
            case 0:
                light.addChild("parallel");
                break;
            case 1:
                light.addChild("parallel");
                break;
            case 2:
                light.addChild("parallel");
                break;
            case 3:
                light.addChild("spotlight \n");
                light.addChild("falloff " + dopt.getLightFalloff(i));
                light.addChild("radius " + dopt.getLightAngle(i));
                light.addChild("tightness " + dopt.getLightCorona(i));
                break;
            case 4:
                light.addChild("parallel");
                break;
            case 5:
                light.addChild("parallel");
                break;
            case 6:
                light.addChild("parallel");
                break;
            default:
                light.addChild("parallel");
            }

            light.addChild("point_at" + toPovString(inter));
            // Add area light
            PdVector bbox[] = new PdVector[] { new PdVector(3),
                    new PdVector(3) };
            // Both corners start at the origin, so the merged box of all source bounds always
            // contains it. Invisible sources count too.
            for (int k = 0; k < srce.length; k++) {
                PdVector bnds[] = srce[k].getBounds();
                bbox[0].min(bnds[0]);
                bbox[1].max(bnds[1]);
            }
            // Half the box diagonal. Example: bounds from (-1,-1,-1) to (1,1,1) give 0.5·√12 ≈
            // 1.732.
            double diag = 0.5 * PdVector.dist(bbox[0], bbox[1]);

            // A seed vector not parallel to any axis. Orthogonalizing it against the light
            // direction leaves a vector across the beam.
            PdVector edge1 = new PdVector(Math.PI, Math.E, 1.0);
            PdVector edge2 = PdVector.subNew(inter, pos);
            edge1.orthogonalize(edge2);
            edge1.setLength(diag);
            // The cross product is perpendicular to both the light direction and edge1. With both
            // lengths set to diag, the two area-light edges span a square facing the light.
            edge2 = PdVector.crossNew(edge2, edge1);
            edge2.setLength(diag);
            // A 4 by 4 grid of lights, active only when AREA_LIGHTS is set to 1.
            light.addChild("#if (AREA_LIGHTS=1) area_light " + toPovString(edge1)
                    + ", " + toPovString(edge2) + ", " + 4 + ", " + 4
                    + " adaptive 1 jitter #end");

            appendObj(buf, light);
        }

        return lightSum;
    }

    /**
     * Set camera information according to the last assigned properties within
     * the display options. Call first before appending anything else to the
     * given buffer
     */
    private int appendCamera(StringBuffer buf) {

        // Get current display options.
        PvDisplayOption dopt = getDisplayOption();

        int currentCamera = dopt.getCurrentCamera();
        // Get index of same camera inside camera array.
        m_curcam = 0;
        // Stops at the first camera whose projection equals the current camera value, counting up
        // from 0.
        while (m_curcam < dopt.getNumCameras()
                && currentCamera != dopt.getCameraProjection(m_curcam)) {
            m_curcam++;
        }

        // find out zoom parameters
        double fov = dopt.getCameraFieldOfView(m_curcam);

        PdVector interest = dopt.getCameraInterest(m_curcam);
        PdVector camPos = new PdVector(3);
        if (fov == 0.0) {
            camPos = dopt.getCameraPosition(m_curcam);
        } else {
            // Computes interest + (position - interest) / fov, pulling the camera in by the field
            // of view. Example: fov 2, interest at the origin and position (0,0,10) give (0,0,5).
            // A zero fov keeps the stored position, which avoids the division.
            camPos = PdVector.blendNew(1.0, interest, -1.0 / fov, interest,
                    1. / fov, dopt.getCameraPosition(m_curcam));
        }
        // Moves the camera 30% of the way toward the interest point. Example: position (0,0,10)
        // and interest (0,0,0) give (0,0,7).
        camPos.blend(0.7, camPos, 0.3, interest); // POV uses another camera
                                                  // position
        // The roll is part of the sky direction taken from the camera matrix below.

        PovObject cam = new PovObject("camera");
        if (fov == 0.0) {
            cam.addChild("orthographic angle 0");
        } else {
            // POV-Ray evaluates this as 2·atan(0.9·fov) in degrees. Example: fov 1 gives about
            // 83.97 degrees.
            cam.addChild("angle " + "360/pi*" + "atan(" + 0.9 * fov + ")");
        }

        // Width over height sets the image aspect ratio, e.g. 800/600*x for an 800 by 600 window.
        cam.addChild("right " + dopt.getWindowSize().width + "/"
                + dopt.getWindowSize().height + "*x");

        cam.addChild("up y");

        // Second row of camera matrix gives the sky direction.
        PdVector upDirection = dopt.getCameraMatrix(m_curcam).getRow(1);
        // Keeps only the x, y, z entries of the matrix row.
        upDirection.setSize(3);
        cam.addChild("sky" + toPovString(upDirection));

        cam.addChild("location" + toPovString(camPos));
        cam.addChild("look_at" + toPovString(interest));

        appendObj(buf, cam);

        return m_curcam;
    }

    // -----------------------------------------------------------------------
    // MISCELLANEOUS
    // -----------------------------------------------------------------------

    /**
     * Declare color array in POV format. The optional parameter transparency
     * defines the transparency value that is used inside the POV color record.
     * Transparency values smaller or equal zero are not exported at all.
     */
    private PovObject declareArray(String name, Color[] colors,
            double transparency) {
        // The array size equals colors.length. Positive transparency writes rgbt with that value
        // as the last component, e.g. (255,128,0) at 0.5 gives <1.0,0.5019607843137255,0.0,0.5>.
        // Zero or negative transparency writes plain rgb.
        PovObject array = new PovObject("#declare " + name + "=array["
                + colors.length + "]");
        for (int i = 0; i < colors.length; i++) {
            // The first entry starts on a new indented line and later entries follow a comma, so
            // no comma is left before the closing bracket.
            array.append((i == 0) ? "\n" + TAB_SPACE + "" : ", \n" + TAB_SPACE);
            // Export color's rgb values within POV array.
            if (transparency > 0)
                array.append(toPovString(colors[i], transparency));
            else
                array.append(toPovString(colors[i]));
        } // end for
        return array;
    }

    /**
     * Declare vector array in POV format..
     */
    private PovObject declareArray(String name, PdVector[] vectors) {
        PovObject array = new PovObject("#declare " + name + "=array["
                + vectors.length + "]");
        for (int i = 0; i < vectors.length; i++) {
            array.append((i == 0) ? "\n" + TAB_SPACE + "" : ", \n" + TAB_SPACE);
            // Export vectors's values within POV array as <x, y, z>.
            array.append(toPovString(vectors[i]));
        } // end for
        return array;
    }

    /**
     * Append a POV object to the given buffer.
     */
    private void appendObj(StringBuffer buffer, PovObject pObject) {
        buffer.append("\n");
        buffer.append(pObject.toString());
    }

    /**
     * Return a size that can be used for spheres, cylinders, cones to represent
     * the given size.
     */
    private double getRadius(double size) {
        // Access display option.
        PvDisplayOption dopt = getDisplayOption();
        // Third row of camera matrix gives the view direction.
        PdVector pointInViewDirection = dopt.getCameraMatrix(m_curcam).getRow(
                2);
        // Truncated to three entries before normalizing, so only the spatial direction counts.
        pointInViewDirection.setSize(3);
        pointInViewDirection.normalize();

        // Get some distance in viewing direction
        double dist = PdVector.dotDir(pointInViewDirection, dopt
                .getCameraInterest(m_curcam), dopt.getCameraPosition(m_curcam));

        // Multiply with an angle estimate
        double angle = dopt.getCameraFieldOfView(m_curcam);
        if (angle < 1e-10)
            angle = 90.;
        // A zero field of view is replaced by 90, which gives atan(90π) ≈ 1.567. Example: dist 10,
        // size 2 and window width 800 give |10 · 1.567 · 2 / 800| ≈ 0.039.
        angle = Math.atan(angle * Math.PI); // find new scaling
        // abs keeps the radius positive whichever side of the interest point the camera lies on.
        return Math.abs(dist * (angle * size / dopt.getWindowSize().width));
    }

    /**
     * Rename a given name from JavaView into a name usable with POV format.
     * Avoids all non-alphanumerical characters if possible by replacing it with
     * a '_' charcter. Name is used later as a variable name.
     */
    private static String cleanName(String name) {
        // Every character outside 0-9, A-Z and a-z, including '_', is written as '_'. Example: "my
        // mesh-1" becomes "my_mesh_1". Distinct names can map to the same identifier, e.g. "a b"
        // and "a-b" both give "a_b". A null name throws NullPointerException.
        char[] chars = name.toCharArray();
        char ch;
        for (int i = 0; i < chars.length; i++) {
            ch = chars[i];
            if (ch < '0' || ch > '9' && ch < 'A' || ch > 'Z' && ch < 'a'
                    || ch > 'z') {
                chars[i] = '_';
            }
        }
        return new String(chars);
    }

    /**
     * Creates a string representation for a POV arrow using the macro provided
     * at the header.
     */
    private static String toPovArrow(PdVector head, PdVector dir,
            double radius, String size) {
        // Negate y coordinates. Trying to compensate for POV camera vector
        // negations that seems to inhibit the proper mirror transformations.
        String povArrow = "arrow(" + head.m_data[0] + ", " + (-head.m_data[1])
                + ", " + head.m_data[2] + ", " + dir.m_data[0] + ", "
                + (-dir.m_data[1]) + ", " + dir.m_data[2] + ", " + radius;
        // The size string multiplies the radius inside POV. Example: radius 0.05 with
        // "WIDTH_VECTOR" gives the last argument 0.05 * WIDTH_VECTOR.
        if (size != null)
            povArrow += " * " + size;
        return povArrow + ")";
    }

    /**
     * Convert a color with transparency into a string formatted in components
     * to be used within a POV file.
     */
    private static String toPovString(Color c, double trans) {
        StringBuffer buf = new StringBuffer();
        buf.append("color rgbt <");
        buf.append((c.getRed() / 255.) + ",");
        buf.append((c.getGreen() / 255.) + ",");
        buf.append((c.getBlue() / 255.) + ",");
        buf.append(trans + ">");
        return buf.toString();
    }

    /**
     * Convert vector information into a string formatted in components to be
     * used within a POV file
     */
    private static String toPovString(PdVector vec) {
        // Every vector is written with its y entry negated, e.g. (1,2,3) becomes <1.0,-2.0,3.0>.
        // toPovArrow negates the same entry, so arrows, declared vertex arrays, lights and camera
        // share one mirrored frame. Any coordinate written without these helpers must be negated
        // the same way. An empty vector yields an empty string.
        if (vec.getSize() < 1)
            return "";
        if (vec.getSize() == 1) { // Should not happen!
            return "<" + vec.getEntry(0) + ">";
        }
        if (vec.getSize() == 2) {
            return "<" + vec.getEntry(0) + "," + (-vec.getEntry(1)) + ">";
        } else {
            // Negate y coordinates. Trying to compensate for POV camera vector
            // negations that seems to inhibit the proper mirror
            // transformations.
            return "<" + vec.getEntry(0) + "," + (-vec.getEntry(1)) + ","
                    + vec.getEntry(2) + ">";
        }
    }

    /**
     * Convert a color into a string formatted in components to be used within a
     * POV file.
     */
    private static String toPovString(Color c) {
        StringBuffer buf = new StringBuffer();
        buf.append("color rgb <");
        // Float division, so 128 prints as 0.5019608 instead of the longer double digits of the
        // rgbt variant.
        buf.append((c.getRed() / 255.f));
        buf.append(",");
        buf.append((c.getGreen() / 255.f));
        buf.append(",");
        buf.append((c.getBlue() / 255.f));
        buf.append(">");
        return buf.toString();
    }

    /**
     * Create record of representing a cylinder.
     */
    private PovObject newCylinder(PdVector from, PdVector to) {
        // Refers to the POV variable rad, so it is only valid inside an object that declared
        // #local rad, as makeBoundingBox does.
        return new PovObject("cylinder", toPovString(from) + ", "
                + toPovString(to) + ", rad\n");
    }

    /**
     * Create new color pigment from color specification.
     */
    private PovObject newPigment(Color c) {
        // A null color gives null, and passing that to addChild(PovObject) throws
        // NullPointerException.
        if (c == null)
            return null;
        return new PovObject("pigment", toPovString(c));
    }
}
