/*
 * Checks the scene text written by PgPovLoader. The helpers build a display option with two
 * cameras and two lights, a marked 3x3 quad surface and some point-based geometries, write them to
 * a string, and cut single objects out by their first line, so that counts of spheres, cylinders,
 * arrows and texture indices can be compared. Further tests cover empty input, the camera's sky
 * and look_at, marked elements with and without colours, and textured, transparent meshes with
 * normal arrows and vector fields.
 */
package jvx.loader;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import jv.loader.PvDisplayOption;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PgPovLoaderTest {
	/** One camera with projection 2 and a roll, a fixed light and a light following the camera. */
	private static PvDisplayOption option() {
		PvDisplayOption opt = new PvDisplayOption();
		opt.addCamera(1, new PdVector(9., 9., 9.), new PdVector(0., 0., 0.), new PdVector(0., 0., 1.), 1.);
		opt.addCamera(2, new PdVector(.5, .5, 6.), new PdVector(.5, .5, 0.), new PdVector(0., 1., 0.), 1.);
		// Camera 2 is current: it looks down the z axis onto (.5,.5,0) with y as up vector.
		opt.setCurrentCamera(2);
		opt.setCameraRoll(1, 30.);
		opt.addLight("key", 1, new PdVector(2., 3., 8.), new PdVector(0., 0., 0.), Color.white, .8);
		opt.addLight("head", 3, new PdVector(0., 0., 5.), new PdVector(0., 0., 0.), Color.white, .5);
		// Links the second light to the camera; testCamera shows it then points where the camera
		// looks.
		opt.setLightReference(1, 1);
		return opt;
	}
	/** Grid of 3x3 vertices with four quads; quad 3 is marked. */
	private static PgJvxSrc surface() {
		PgJvxSrc src = new PgJvxSrc();
		src.setType(33);
		src.setName("surface");
		PdVector[] v = new PdVector[9];
		for (int i = 0; i < 9; i++)
			v[i] = new PdVector(i%3*.5, i/3*.5, .1*(i%2));
		src.setVertices(v);
		PiVector[] e = {new PiVector(0, 1, 4, 3), new PiVector(1, 2, 5, 4), new PiVector(3, 4, 7, 6), new PiVector(4, 5, 8, 7)};
		// Marks the quad (4,5,8,7), whose two triangles later take texture 0.
		e[3].setTag(1);
		src.setElements(e);
		src.setElementColors(new Color[] {Color.red, Color.green, Color.yellow, Color.orange});
		src.setShowing(PgJvxSrc.SHOW_ELEMENT_COLORS, true);
		src.setShowing(PgJvxSrc.SHOW_BOUNDARIES, true);
		return src;
	}
	private static PgJvxSrc points(int type, String name, int num) {
		PgJvxSrc src = new PgJvxSrc();
		src.setType(type);
		src.setName(name);
		PdVector[] v = new PdVector[num];
		for (int i = 0; i < num; i++)
			v[i] = new PdVector(-1.+i*.3, i*i*.2, i*.1);
		src.setVertices(v);
		return src;
	}
	private static String export(PvDisplayOption opt, PgJvxSrc... src) throws Exception {
		PgPovLoader loader = new PgPovLoader();
		loader.setDisplayOption(opt);
		StringWriter w = new StringWriter();
		assertTrue(loader.write(w, src));
		return w.toString();
	}
	private static int count(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		int n = 0;
		while (m.find())
			n++;
		return n;
	}
	/** Text of the object that starts with the given line. */
	private static String block(String text, String start) {
		int i = text.indexOf(start);
		assertTrue(start, i >= 0);
		// Cuts at the first "}" that starts a line after the start, which closes the object; the
		// braces nested inside it are indented.
		return text.substring(i, text.indexOf("\n}", i));
	}

	/** A scene of every geometry type: each writes its objects, with camera and lights. */
	@Test
	public void testScene() throws Exception {
		PgJvxSrc pgon = points(31, "pgon", 4);
		pgon.setTagVertex(2, 1);
		pgon.setShowing(PgJvxSrc.SHOW_VERTICES, true);
		PgJvxSrc pset = points(32, "pset", 4);
		pset.setPolygons(new PiVector[] {new PiVector(0, 1, 2), new PiVector(new int[] {2, 3, 0, 2})});
		PgJvxSrc ptset = points(30, "ptset", 3);
		ptset.setShowing(PgJvxSrc.SHOW_VERTICES, true);
		String pov = export(option(), surface(), pgon, pset, ptset);

		// Only the current camera is written, though two are defined.
		assertEquals(1, count(pov, "\ncamera \\{"));
		assertEquals(2, count(pov, "\nlight_source \\{"));
		assertTrue(pov.contains("spotlight"));
		String mesh = block(pov, "mesh2 {");
		assertTrue(mesh.contains("vertex_vectors {\n      9,"));
		// four quads give eight triangles; the marked ones take the magenta texture 0
		assertTrue(mesh.contains("face_indices {\n      // faces of surface\n      8,"));
		// One texture per triangle plus texture 0: 8+1 = 9. Triangle k uses texture k+1, so
		// triangle 0 <0,1,4> takes 1 and triangle 5 <3,7,6> takes 6.
		assertTrue(mesh.contains("texture_list {\n      9\n"));
		assertTrue(mesh.contains("<0,1,4>, 1\n"));
		assertTrue(mesh.contains("<3,7,6>, 6\n"));
		// The two triangles of the marked quad.
		assertEquals(2, count(mesh, ">, 0\n"));
		// A 3x3 grid has 6 horizontal and 6 vertical edges; 8 of them lie on the boundary.
		assertEquals(12, count(block(pov, "union {\n   // edges of surface"), "cylinder"));
		assertEquals(8, count(block(pov, "object {\n   // boundary of surface"), "cylinder"));

		String vert = block(pov, "union {\n   // vertices of pgon");
		assertEquals(4, count(vert, "sphere"));
		// Tagged vertex 2 takes the larger radius rad_mark.
		assertTrue(vert.contains("vertices_pgon[2], rad_mark"));
		assertTrue(vert.contains("rad_mark = 2 * rad * SCALE_VERTEX_MARK;"));
		assertTrue(vert.contains("SHADOW_POLYGON_VERTICES"));
		// an open polygon of four vertices has the three edges 0-1, 1-2 and 2-3
		String edges = block(pov, "union {\n   // polygon pgon");
		assertEquals(3, count(edges, "cylinder"));
		assertTrue(edges.contains("vertices_pgon[2]\n      vertices_pgon[3]"));
		// the closed polygon skips its edge of length zero
		assertEquals(5, count(block(pov, "union {\n   // polygons of pset"), "cylinder"));
		String pts = block(pov, "union {\n   // vertices of ptset");
		assertEquals(3, count(pts, "sphere"));
		// The spheres of ptset are written with SHADOW_VERTICES=0.
		assertTrue(pts.contains("SHADOW_VERTICES=0"));
		assertTrue(pov.contains("#declare vertices_ptset=array[3]"));
	}

	@Test
	public void testEmptySources() throws Exception {
		PgPovLoader loader = new PgPovLoader();
		loader.setDisplayOption(option());
		// No sources, an empty array and an array holding only null all make write return false.
		assertFalse(loader.write(new StringWriter(), null));
		assertFalse(loader.write(new StringWriter(), new PgJvxSrc[0]));
		assertFalse(loader.write(new StringWriter(), new PgJvxSrc[] {null}));
	}

	/** The current camera and its roll make the sky; an export changes no camera. */
	@Test
	public void testCamera() throws Exception {
		PvDisplayOption opt = option();
		// Row 1 of the camera matrix before any export, compared after two exports.
		double[] sky0 = opt.getCameraMatrix(0).getRow(1).m_data;
		String first = block(export(opt, surface()), "camera {");
		// Two exports of the same option give the same camera text.
		assertEquals(first, block(export(opt, surface()), "camera {"));
		assertArrayEquals(sky0, opt.getCameraMatrix(0).getRow(1).m_data, 0.);
		// A 30 degree roll turns the sky to (sin 30, -cos 30, 0) = (.5, -.866, 0); the pattern
		// allows 0.49999... because of rounding.
		assertTrue(first.matches("(?s).*sky<0\\.49999+\\d*,-0\\.866025\\d*,0\\.0>.*"));
		// y appears with the opposite sign: the point looked at, (.5,.5,0), is written as
		// look_at<0.5,-0.5,0.0>.
		assertTrue(first.contains("look_at<0.5,-0.5,0.0>"));
		// the light following the camera shines from its position
		assertTrue(block(export(opt, surface()), "light_source {\n   // head").contains("point_at<0.5,-0.5,0.0>"));
		opt.setCameraRoll(1, 0.);
		// Without roll the up vector (0,1,0) is written as sky<0.0,-1.0,0.0>.
		assertTrue(block(export(opt, surface()), "camera {").contains("sky<0.0,-1.0,0.0>"));
	}

	/** Marked elements take texture 0 also without element colours; vertex colours are shifted past it. */
	@Test
	public void testMarkedTextures() throws Exception {
		PgJvxSrc src = surface();
		src.setShowing(PgJvxSrc.SHOW_ELEMENT_COLORS, false);
		String mesh = block(export(option(), src), "mesh2 {");
		// Without element colours the list holds only texture 0, still used by the two marked
		// triangles.
		assertTrue(mesh.contains("texture_list {\n      1\n"));
		assertEquals(2, count(mesh, ">, 0\n"));

		Color[] col = new Color[9];
		java.util.Arrays.fill(col, Color.blue);
		src.setVertexColors(col);
		src.setShowing(PgJvxSrc.SHOW_ELEMENT_COLORS, true);
		src.setShowing(PgJvxSrc.SHOW_ELEMENT_FROM_VERTEX_COLORS, true);
		mesh = block(export(option(), src), "mesh2 {");
		// Nine vertex colours plus texture 0 make 10 entries, so every vertex index is shifted by
		// one: corners 0,1,4 take 1,2,5.
		assertTrue(mesh.contains("texture_list {\n      10\n"));
		assertTrue(mesh.contains("<0,1,4>, 1, 2, 5\n"));
		src.getElements()[3].clearTag(1);
		mesh = block(export(option(), src), "mesh2 {");
		assertTrue(mesh.contains("texture_list {\n      9\n"));
		// With no marked element texture 0 is gone, and the indices equal the vertex indices
		// again.
		assertTrue(mesh.contains("<4,8,7>, 4, 8, 7\n"));
	}

	/** Textures, transparency, normals and vector fields as arrows. */
	@Test
	public void testTextureAndArrows() throws Exception {
		PgJvxSrc src = surface();
		PdVector[] tex = new PdVector[9];
		PdVector[] nrm = new PdVector[4];
		for (int i = 0; i < 9; i++)
			tex[i] = new PdVector(i%3*.5, i/3*.5);
		for (int i = 0; i < 4; i++)
			nrm[i] = new PdVector(0., 0., 1.);
		src.setVertexTextures(tex);
		src.setTextureImageName("wood.png");
		src.setElementNormals(nrm);
		src.setTransparency(.3);
		src.setShowing(PgJvxSrc.SHOW_VERTEX_TEXTURE, true);
		src.setShowing(PgJvxSrc.SHOW_ELEMENT_NORMALS, true);
		src.setShowing(PgJvxSrc.SHOW_TRANSPARENCY, true);
		jv.geom.PgVectorField vf = new jv.geom.PgVectorField(3, 1);
		vf.setName("field");
		vf.setNumVectors(4);
		// Only vector 0 is set, and the field below yields a single arrow.
		vf.setVector(0, new PdVector(1., 0., 0.));
		src.addVectorField(vf);
		String pov = export(option(), src);
		assertTrue(pov.contains("#macro arrow("));
		String normals = block(pov, "union {\n   // element normals of surface");
		String field = block(pov, "union {\n   // vector field field of surface");
		assertEquals(4, count(normals, "arrow\\("));
		assertEquals(1, count(field, "arrow\\("));
		// vectors and normals of equal size have equal width
		assertEquals(normals.replaceAll("(?s).*(, [^,]*\\* WIDTH_VECTOR\\)).*", "$1"),
			field.replaceAll("(?s).*(, [^,]*\\* WIDTH_VECTOR\\)).*", "$1"));
		String mesh = block(pov, "mesh2 {");
		// One uv vector per vertex.
		assertTrue(mesh.contains("uv_vectors {\n      9\n"));
		assertTrue(mesh.contains("texture {\n      pigment {\n         uv_mapping image_map { png \"wood.png\" }"));
		// a pigment after the image would replace it; untextured meshes get the filter
		assertFalse(mesh.contains("filter"));
		src.setTextureImageName(null);
		// Without an image name the transparency .3 is written as the filter.
		assertTrue(block(export(option(), src), "mesh2 {").contains("filter 0.3"));
	}
}
