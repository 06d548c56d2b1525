/*
 * Builds the tetrahedral-mesh menus for a PgTetraSet, keeps their checkboxes in step with the
 * mesh's display flags, and turns a chosen menu label into an action on the mesh. The init method
 * must run first: it stores the mesh in m_tetraSet and adds items under labels taken from
 * m_tetraSetMethod. The update method then looks those same labels up again and flips each
 * checkbox's enabled flag and state only where they differ from the mesh. The applyMethod method
 * first offers the label to the point-set parent menu, then maps it back to an index through
 * m_tetraSetMethod and switches on the MTHD_ constants. Both halves therefore depend on each
 * constant being the position of its label in that array.
 */
package jvx.volume;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.util.Enumeration;

import jv.geom.PgBndElementSet;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet_Menu;
import jv.geom.PgPolygonSet;
import jv.geom.PgTetraSet;
import jv.geom.PgVectorField;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.objectGui.PsMethodMenu;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop_Dialog;

/**
 * Menu for a PgTetraSet. Each MTHD_ constant below is used both to pick a label out of
 * m_tetraSetMethod when items are added and as the case value that applyMethod matches against the
 * array index of the chosen label, so a constant and its array position must stay equal.
 */
public class PgTetraSet_Menu extends PgPointSet_Menu {
  // TETRA SET
  public static final int MTHD_CLOSE_BOUNDARY = 0;
  public static final int MTHD_CONSTRAIN_BOUNDARY = 1;
  public static final int MTHD_CHECK_NEIGHBOUR = 2;
  public static final int MTHD_MAKE_NEIGHBOUR = 3;
  public static final int MTHD_MAKE_VERTEX_NORMALS = 4;
  public static final int MTHD_MAKE_TETRA_NORMALS = 5;
  public static final int MTHD_REMOVE_UNUSED_VERTICES = 6;
  public static final int MTHD_MARK_TETRAS = 7;
  public static final int MTHD_UNMARK_TETRAS = 8;
  public static final int MTHD_REMOVE_MARKED_TETRAS = 9;
  public static final int MTHD_SHOW_MARKED_TETRAS = 10;
  public static final int MTHD_MARK_EDGES = 11;
  public static final int MTHD_UNMARK_EDGES = 12;
  public static final int MTHD_REMOVE_MARKED_EDGES = 13;
  public static final int MTHD_SHOW_MARKED_EDGES = 14;
  public static final int MTHD_MARK_BOUNDARIES = 15;
  public static final int MTHD_UNMARK_BOUNDARIES = 16;
  public static final int MTHD_REMOVE_MARKED_BOUNDARIES = 17;
  public static final int MTHD_SHOW_MARKED_BOUNDARIES = 18;
  public static final int MTHD_SHOW_BACKFACE = 19;
  public static final int MTHD_COMPUTE_AREA = 20;
  public static final int MTHD_COMPUTE_VOLUME = 21;
  public static final int MTHD_COMPUTE_L2NORM = 22;
  public static final int MTHD_TRIANGULATE = 23;
  public static final int MTHD_FLIP_EDGES = 24;
  public static final int MTHD_REFINE_INTO_FOUR = 25;
  public static final int MTHD_PRINT_EDGE_LIST = 26;
  public static final int MTHD_PRINT_BND_LIST = 27;
  public static final int MTHD_SHOW_GLOBAL_TETRA_COLOR = 28;
  public static final int MTHD_MAKE_TETRA_COLOR_FROM_XYZ = 29;
  public static final int MTHD_MAKE_TETRA_COLOR_FROM_Z = 30;
  public static final int MTHD_MAKE_TETRA_COLOR_FROM_Z_HUE = 31;
  public static final int MTHD_SHOW_EDGE_LABELS = 32;
  public static final int MTHD_SHOW_TETRA_LABELS = 33;
  public static final int MTHD_SHOW_GLOBAL_TETRA_BACK_COLOR = 34;
  public static final int MTHD_SHOW_FRONT_COLOR_ON_BACK = 35;
  public static final int MTHD_SHOW_TETRA_NORMAL_ARROW = 36;
  public static final int MTHD_RESET_BOUNDARY_NORMALS = 37;
  public static final int MTHD_SHOW_TETRA_TEXTURE = 38;
  public static final int MTHD_MARK_ALL_TETRAS = 39;
  public static final int MTHD_UNMARK_ALL_TETRAS = 40;
  public static final int MTHD_REMOVE_TETRA_COLORS = 41;
  public static final int MTHD_REMOVE_TETRA_NORMALS = 42;
  public static final int MTHD_REMOVE_TETRA_TEXTURE = 43;
  public static final int MTHD_TETRA_FROM_VERTEX_TEXTURE = 44;
  public static final int MTHD_INVERT_TETRA_MARKS = 45;
  public static final int MTHD_SHOW_SILHOUETTE = 46;
  public static final int MTHD_REMOVE_BOUNDARY = 47;
  public static final int MTHD_REMOVE_MARKED_VERTICES_KEEP_E = 48;
  public static final int MTHD_REMOVE_MARKED_TETRAS_KEEP_V = 49;
  public static final int MTHD_SHOW_GLOBAL_EDGE_COLOR = 50;
  public static final int MTHD_EDGE_COLOR_FROM_TETRA = 51;
  public static final int MTHD_EDGE_COLOR_FROM_VERTEX = 52;
  public static final int MTHD_MAKE_VERTEX_COLOR_FROM_TETRA = 53;
  public static final int MTHD_MAKE_TETRA_COLOR_FROM_VERTEX = 54;
  public static final int MTHD_SHOW_GOURAUD_SHADING = 55;
  public static final int MTHD_SHOW_EDGE_SHADING = 56;
  public static final int MTHD_SHOW_TETRA_SHADING = 57;
  public static final int MTHD_SHOW_TETRA_COLOR_FROM_VERTEX = 58;
  public static final int MTHD_EXTRACT_BOUNDARIES = 59;
  public static final int MTHD_RIVARA_BISECTION = 60;
  public static final int MTHD_DERIVE_TEX = 62;
  public static final int MTHD_UNFOLD_BY_TEXTURE = 63;
  public static final int MTHD_SPLIT_VERITCES = 64;
  public static final int MTHD_CONVERT_POLYGON_SET = 65;
  public static final int MTHD_CONVERT_ELEMENT_SET = 66;
  public static final int MTHD_COMPRESS_TEXTURE = 67;
  public static final int MTHD_SMALL_TETRAHEDRA = 68;

  /**
   * Item labels, indexed by the MTHD_ constants; the label text itself is the key that applyMethod
   * and update use to find an item, so two equal labels would make the later one unreachable.
   * Entries 7 and 8 carry a keyboard hint in their text, so the full string including the hint is
   * what must arrive in applyMethod.
   */
  public String m_tetraSetMethod[] = { PsConfig.getMessage(21000),
      PsConfig.getMessage(21001),
      PsConfig.getMessage(21002),
      PsConfig.getMessage(21003),
      PsConfig.getMessage(21004),
      PsConfig.getMessage(21005),
      PsConfig.getMessage(21006),
      PsConfig.getMessage(21007) + " " + "(n)",
      PsConfig.getMessage(21008) + " " + "(shift-u)",
      PsConfig.getMessage(21009),
      PsConfig.getMessage(21010),
      PsConfig.getMessage(21011),
      PsConfig.getMessage(21012),
      PsConfig.getMessage(21013),
      PsConfig.getMessage(21014),
      PsConfig.getMessage(21015),
      PsConfig.getMessage(21016),
      PsConfig.getMessage(21017),
      PsConfig.getMessage(21018),
      PsConfig.getMessage(21019),
      PsConfig.getMessage(21020),
      PsConfig.getMessage(21021),
      PsConfig.getMessage(21022),
      PsConfig.getMessage(21023),
      PsConfig.getMessage(21024),
      PsConfig.getMessage(21025),
      PsConfig.getMessage(21026),
      PsConfig.getMessage(21027),
      PsConfig.getMessage(21028),
      PsConfig.getMessage(21029),
      PsConfig.getMessage(21030),
      PsConfig.getMessage(21031),
      PsConfig.getMessage(21032),
      PsConfig.getMessage(21033),
      PsConfig.getMessage(21034),
      PsConfig.getMessage(21035),
      PsConfig.getMessage(21036),
      PsConfig.getMessage(21037),
      PsConfig.getMessage(21038),
      PsConfig.getMessage(21039),
      PsConfig.getMessage(21040),
      PsConfig.getMessage(21041),
      PsConfig.getMessage(21042),
      PsConfig.getMessage(21043),
      PsConfig.getMessage(21044),
      PsConfig.getMessage(21045),
      PsConfig.getMessage(21046),
      PsConfig.getMessage(21047),
      PsConfig.getMessage(21193),
      PsConfig.getMessage(21194),
      PsConfig.getMessage(21196),
      PsConfig.getMessage(21197),
      PsConfig.getMessage(21208),
      PsConfig.getMessage(21198),
      PsConfig.getMessage(21199),
      PsConfig.getMessage(21200),
      PsConfig.getMessage(21207),
      PsConfig.getMessage(21201),
      PsConfig.getMessage(21202),
      PsConfig.getMessage(21227),
      PsConfig.getMessage(true, 21000, "Rivara Bisection"),
      PsConfig.getMessage(true, 21000, "Refine into Four"),
      "Derive Texture", "Unfold by texture",
      "Split non-manifold vertices",
      "Convert to PolygonSet (working on tets)",
      "Convert to ElementSet (working on tets)",
      "Compress 3D Texture",
      PsConfig.getMessage(true, 21000, "Small Tetrahedra")

  };

  /**
   * Mesh this menu acts on, set by init; update and applyMethod dereference it without a null
   * check, so neither may run before init.
   */
  protected PgTetraSet m_tetraSet;

  /**
   * Menu init method. Called to initialize the menu.
   * 
   * @param obj
   *          tetra set this menu belongs to.
   */
  public void init(PsObject obj) {
    // The parent init runs first so that the point-set menus exist; several menus below are only
    // extended here, not created.
    super.init(obj);
    m_tetraSet = (PgTetraSet) obj;
    String menuName = PsConfig.getMessage(21048);

    // Print and compute.
    addMenuItem(menuName, m_tetraSetMethod[MTHD_PRINT_BND_LIST]);
    addMenuItem(menuName, m_tetraSetMethod[MTHD_COMPUTE_AREA]);
    addMenuItem(menuName, m_tetraSetMethod[MTHD_COMPUTE_VOLUME]);
    addMenuItem(menuName, m_tetraSetMethod[MTHD_CHECK_NEIGHBOUR]);
    addMenuItem(menuName, m_tetraSetMethod[MTHD_CONVERT_POLYGON_SET]);
    addMenuItem(menuName, m_tetraSetMethod[MTHD_CONVERT_ELEMENT_SET]);

    // Show items.
    menuName = PsConfig.getMessage(21049);
    // Menus reached only through getMenu are the ones not created in this method, and the
    // separator divides the parent's items from the tetra items that follow.
    getMenu(menuName).addSeparator();
    // The boolean overload adds a checkbox whose initial state is the given mesh flag; update
    // later keeps it in step.
    addMenuItem(menuName, m_tetraSetMethod[MTHD_SHOW_TETRA_LABELS],
        m_tetraSet.isShowingTetraLabels());
    addMenuItem(menuName, m_tetraSetMethod[MTHD_SHOW_MARKED_TETRAS],
        m_tetraSet.isShowingTaggedTetras());

    // Mark section.
    menuName = PsConfig.getMessage(21050);
    getMenu(menuName).addSeparator();
    addMenuItem(menuName, m_tetraSetMethod[MTHD_MARK_TETRAS]);
    addMenuItem(menuName, m_tetraSetMethod[MTHD_MARK_ALL_TETRAS]);
    addMenuItem(menuName, m_tetraSetMethod[MTHD_UNMARK_TETRAS]);
    addMenuItem(menuName, m_tetraSetMethod[MTHD_UNMARK_ALL_TETRAS]);
    addMenuItem(menuName, m_tetraSetMethod[MTHD_INVERT_TETRA_MARKS]);

    // Remove section.
    menuName = PsConfig.getMessage(21051);
    addMenu(menuName);
    // Inserted at position 1 of the menu rather than appended, so it sits near the top among the
    // parent's remove items.
    insertMenuItem(1, menuName,
        m_tetraSetMethod[MTHD_REMOVE_UNUSED_VERTICES], null);
    getMenu(menuName).addSeparator();
    addMenuItem(menuName, m_tetraSetMethod[MTHD_REMOVE_BOUNDARY]);
    getMenu(menuName).addSeparator();
    addMenuItem(menuName, m_tetraSetMethod[MTHD_REMOVE_MARKED_TETRAS]);
    addMenuItem(menuName, m_tetraSetMethod[MTHD_REMOVE_MARKED_TETRAS_KEEP_V]);
    addMenuItem(menuName, m_tetraSetMethod[MTHD_REMOVE_TETRA_COLORS]);

    // Colorize Tetras over color menu
    menuName = PsConfig.getMessage(21052);
    addMenuItem(menuName, m_tetraSetMethod[MTHD_MAKE_VERTEX_COLOR_FROM_TETRA]);
    getMenu(menuName).addSeparator();
    // Checked means "global color", which is the inverse of showing edge colors. Enabled only when
    // some per-tetra or per-vertex colors exist; for example, a mesh with neither gets a
    // greyed-out item.
    addMenuItem(menuName, m_tetraSetMethod[MTHD_SHOW_GLOBAL_EDGE_COLOR],
        !m_tetraSet.isShowingEdgeColors()).setEnabled(
        m_tetraSet.hasTetraColors() || m_tetraSet.hasVertexColors());
    // Edge colors taken from tetras need edge colors shown and tetra colors present; with vertex
    // colors alone this item stays disabled.
    addMenuItem(menuName, m_tetraSetMethod[MTHD_EDGE_COLOR_FROM_TETRA],
        m_tetraSet.isShowingEdgeColorFromTetras()).setEnabled(
        m_tetraSet.isShowingEdgeColors() && m_tetraSet.hasTetraColors());
    addMenuItem(menuName, m_tetraSetMethod[MTHD_EDGE_COLOR_FROM_VERTEX],
        m_tetraSet.isShowingEdgeColorFromVertices()).setEnabled(
        m_tetraSet.isShowingEdgeColors() && m_tetraSet.hasVertexColors());
    // Smooth edge shading interpolates vertex colors, so it needs all three: edge colors shown,
    // edge colors drawn from vertices, and vertex colors present.
    addMenuItem(menuName, m_tetraSetMethod[MTHD_SHOW_EDGE_SHADING],
        m_tetraSet.isShowingSmoothEdgeColors()).setEnabled(
        m_tetraSet.isShowingEdgeColors()
            && m_tetraSet.isShowingEdgeColorFromVertices()
            && m_tetraSet.hasVertexColors());
    getMenu(menuName).addSeparator();
    // Same inverted pattern as the edge item: checked while tetra colors are not shown.
    addMenuItem(menuName, m_tetraSetMethod[MTHD_SHOW_GLOBAL_TETRA_COLOR],
        !m_tetraSet.isShowingTetraColors()).setEnabled(
        m_tetraSet.hasTetraColors() || m_tetraSet.hasVertexColors());
    addMenuItem(menuName,
        m_tetraSetMethod[MTHD_SHOW_TETRA_COLOR_FROM_VERTEX],
        m_tetraSet.isShowingTetraFromVertexColors()).setEnabled(
        m_tetraSet.isShowingTetraColors() && m_tetraSet.hasVertexColors());
    // Tetra shading needs tetra colors shown and either color source available.
    addMenuItem(menuName, m_tetraSetMethod[MTHD_SHOW_TETRA_SHADING],
        m_tetraSet.isShowingSmoothTetraColors()).setEnabled(
        m_tetraSet.isShowingTetraColors()
            && (m_tetraSet.hasTetraColors() || m_tetraSet.hasVertexColors()));
    getMenu(menuName).addSeparator();
    addMenuItem(menuName, m_tetraSetMethod[MTHD_SHOW_GOURAUD_SHADING],
        m_tetraSet.isShowingSmoothLighting());
    getMenu(menuName).addSeparator();
    addMenuItem(menuName, m_tetraSetMethod[MTHD_MAKE_TETRA_COLOR_FROM_XYZ]);
    addMenuItem(menuName, m_tetraSetMethod[MTHD_MAKE_TETRA_COLOR_FROM_Z]);
    addMenuItem(menuName, m_tetraSetMethod[MTHD_MAKE_TETRA_COLOR_FROM_Z_HUE]);
    addMenuItem(menuName,
        m_tetraSetMethod[MTHD_MAKE_TETRA_COLOR_FROM_VERTEX]);

    // Material
    menuName = PsConfig.getMessage(21054);
    addMenu(menuName);
    getMenu(menuName).addSeparator();
    addMenuItem(menuName, m_tetraSetMethod[MTHD_TETRA_FROM_VERTEX_TEXTURE]);
    addMenuItem(menuName, m_tetraSetMethod[MTHD_DERIVE_TEX]);
    addMenuItem(menuName, m_tetraSetMethod[MTHD_UNFOLD_BY_TEXTURE]);

    // Tessellation
    menuName = PsConfig.getMessage(21053);
    // Inserted at index 5 of the tessellation menu, placing it among the parent's items instead of
    // after them.
    insertMenuItem(5, menuName,
        m_tetraSetMethod[MTHD_MAKE_NEIGHBOUR], null);
    getMenu(menuName).addSeparator();
    addMenuItem(menuName,
        m_tetraSetMethod[MTHD_SPLIT_VERITCES], null);

    // Refinement
    menuName = PsConfig.getMessage(21110);
    addMenuItem(menuName, m_tetraSetMethod[MTHD_REFINE_INTO_FOUR]);
    addMenuItem(menuName, m_tetraSetMethod[MTHD_RIVARA_BISECTION]);
    addMenuItem(menuName, m_tetraSetMethod[MTHD_SMALL_TETRAHEDRA]);

    // Boundary
    menuName = PsConfig.getMessage(21203);
    addMenu(menuName);
    addMenuItem(menuName, m_tetraSetMethod[MTHD_CLOSE_BOUNDARY]);
    addMenuItem(menuName, m_tetraSetMethod[MTHD_CONSTRAIN_BOUNDARY]);
    addMenuItem(menuName, m_tetraSetMethod[MTHD_RESET_BOUNDARY_NORMALS]);
    addMenuItem(menuName, m_tetraSetMethod[MTHD_EXTRACT_BOUNDARIES]);

    // Normals
    menuName = PsConfig.getMessage(21228);
    addMenu(menuName);
    addMenuItem(menuName, m_tetraSetMethod[MTHD_MAKE_VERTEX_NORMALS]);
    addMenuItem(menuName, m_tetraSetMethod[MTHD_MAKE_TETRA_NORMALS]);

    // This menu name is a literal rather than a PsConfig message, so it is not localized like the
    // others.
    menuName = "Develop";
    addMenu(menuName);
    addMenuItem(menuName, m_tetraSetMethod[MTHD_COMPRESS_TEXTURE]);

  }

  /***
   * Object update method, called when geomery changes.
   * 
   * @param event
   *          geometry change event, only the tetra set itself is handled.
   */
  public boolean update(Object event) {
    // Only updates from this mesh are handled; any other event returns false here without being
    // passed on to the parent update.
    if (event == null || event != m_tetraSet)
      return false;

    // Update color menu
    String menuName = PsConfig.getMessage(21052);
    // Each block below compares an item's enabled flag and state with the rule used in init and
    // toggles it only on mismatch; toggling with the negation leaves it equal to the computed
    // value. The null checks let a label that is not in this menu be skipped.
    if (hasMenu(menuName)) {

      // update edge colors
      CheckboxMenuItem item = (CheckboxMenuItem) getMenuItem(menuName,
          m_tetraSetMethod[MTHD_SHOW_GLOBAL_EDGE_COLOR]);
      if (item != null) {
        if (item.isEnabled() != (m_tetraSet.hasTetraColors() || m_tetraSet
            .hasVertexColors())) {
          item.setEnabled(!item.isEnabled());
        }
        // The checkbox shows "global color", so its target state is the negation of
        // isShowingEdgeColors.
        if (item.getState() != !m_tetraSet.isShowingEdgeColors()) {
          item.setState(!item.getState());
        }
      }
      item = (CheckboxMenuItem) getMenuItem(menuName,
          m_tetraSetMethod[MTHD_EDGE_COLOR_FROM_TETRA]);
      if (item != null) {
        if (item.isEnabled() != (m_tetraSet.isShowingEdgeColors() && m_tetraSet
            .hasTetraColors())) {
          item.setEnabled(!item.isEnabled());
        }
        if (item.getState() != m_tetraSet.isShowingEdgeColorFromTetras()) {
          item.setState(!item.getState());
        }
      }
      item = (CheckboxMenuItem) getMenuItem(menuName,
          m_tetraSetMethod[MTHD_EDGE_COLOR_FROM_VERTEX]);
      if (item != null) {
        if (item.isEnabled() != (m_tetraSet.isShowingEdgeColors() && m_tetraSet
            .hasVertexColors())) {
          item.setEnabled(!item.isEnabled());
        }
        if (item.getState() != m_tetraSet.isShowingEdgeColorFromVertices()) {
          item.setState(!item.getState());
        }
      }
      item = (CheckboxMenuItem) getMenuItem(menuName,
          m_tetraSetMethod[MTHD_SHOW_EDGE_SHADING]);
      if (item != null) {
        if (item.isEnabled() != (m_tetraSet.isShowingEdgeColors()
            && m_tetraSet.isShowingEdgeColorFromVertices() && m_tetraSet
            .hasVertexColors())) {
          item.setEnabled(!item.isEnabled());
        }
        if (item.getState() != m_tetraSet.isShowingSmoothEdgeColors()) {
          item.setState(!item.getState());
        }
      }
      // update tetra colors
      item = (CheckboxMenuItem) getMenuItem(menuName,
          m_tetraSetMethod[MTHD_SHOW_GLOBAL_TETRA_COLOR]);
      if (item != null) {
        if (item.isEnabled() != (m_tetraSet.hasTetraColors() || m_tetraSet
            .hasVertexColors())) {
          item.setEnabled(!item.isEnabled());
        }
        // Target state is inverted here too, as for the global edge item.
        if (item.getState() != !m_tetraSet.isShowingTetraColors()) {
          item.setState(!item.getState());
        }
      }
      item = (CheckboxMenuItem) getMenuItem(menuName,
          m_tetraSetMethod[MTHD_SHOW_TETRA_COLOR_FROM_VERTEX]);
      if (item != null) {
        if (item.isEnabled() != (m_tetraSet.isShowingTetraColors() && m_tetraSet
            .hasVertexColors())) {
          item.setEnabled(!item.isEnabled());
        }
        if (item.getState() != m_tetraSet.isShowingTetraFromVertexColors()) {
          item.setState(!item.getState());
        }
      }
      // Gouraud shading has no enabling rule, so only its checked state is synchronized.
      item = (CheckboxMenuItem) getMenuItem(menuName,
          m_tetraSetMethod[MTHD_SHOW_GOURAUD_SHADING]);
      if (item != null && item.getState() != m_tetraSet.isShowingSmoothLighting()) {
        item.setState(!item.getState());
      }
      item = (CheckboxMenuItem) getMenuItem(menuName,
          m_tetraSetMethod[MTHD_SHOW_TETRA_SHADING]);
      if (item != null) {
        if (item.isEnabled() != (m_tetraSet.isShowingTetraColors()
            && (m_tetraSet.hasTetraColors() || m_tetraSet.hasVertexColors()))) {
          item.setEnabled(!item.isEnabled());
        }
        if (item.getState() != m_tetraSet.isShowingSmoothTetraColors()) {
          item.setState(!item.getState());
        }
      }
    }

    // Update show menu
    menuName = PsConfig.getMessage(21049);
    // The show menu items are set directly to the mesh flag, which has the same effect as the
    // toggle used above.
    if (hasMenu(menuName)) {

      // Update label view.
      CheckboxMenuItem item = (CheckboxMenuItem) getMenuItem(menuName,
          m_tetraSetMethod[MTHD_SHOW_TETRA_LABELS]);
      if (item != null && item.getState() != m_tetraSet.isShowingTetraLabels()) {
        item.setState(m_tetraSet.isShowingTetraLabels());
      }
      // toggle marked tetras
      item = (CheckboxMenuItem) getMenuItem(menuName,
          m_tetraSetMethod[MTHD_SHOW_MARKED_TETRAS]);
      if (item != null
          && item.getState() != m_tetraSet.isShowingTaggedTetras()) {
        item.setState(m_tetraSet.isShowingTaggedTetras());
      }
      // toggle tetra texture
      item = (CheckboxMenuItem) getMenuItem(menuName,
          m_tetraSetMethod[MTHD_SHOW_TETRA_TEXTURE]);
      if (item != null && item.getState() != m_tetraSet.isShowingTetraTexture()) {
        item.setState(m_tetraSet.isShowingTetraTexture());
      }
    }

    // Passes the event on so the parent menu can refresh its own point-set items.
    return super.update(event);
  }

  /**
   * Dynamic menu binding.
   * 
   * @param method
   *          name of method to apply.
   */
  public boolean applyMethod(String method) {
    // Parent methods are tried first, so a label matched by the parent menu never reaches the
    // switch below.
    if (super.applyMethod(method))
      return true;
    // Index into m_tetraSetMethod, or -1 when the label is not one of this menu's items.
    int ind = PsMethodMenu.getIndexOfMethod(m_tetraSetMethod, method);
    Enumeration e = m_tetraSet.getDisplays();
    PvDisplayIf display = null;
    // The first display of the mesh is only a fallback; when a viewer exists its display replaces
    // it. The chosen display is used by the convert and small-tetrahedra cases.
    if (e != null && e.hasMoreElements())
      display = (PvDisplayIf) e.nextElement();
    PvViewerIf viewer = getViewer();
    if (viewer == null) {
      PsDebug.warning("missing viewer");
    } else {
      display = viewer.getDisplay();
    }
    switch (ind) {
    case -1: // not a method of this menu
      return false;

    // Returns straight away; after the switch, every case that breaks returns true as well, so the
    // early returns do not change the result.
    case MTHD_CHECK_NEIGHBOUR:
      m_tetraSet.checkNeighbour(true);
      return true;

    case MTHD_MAKE_NEIGHBOUR:
      m_tetraSet.makeNeighbour();
      break;

    // Tag 1 is the mark flag on each tetra; each mark is flipped, so for example three marked
    // tetras out of five become the other two.
    case MTHD_INVERT_TETRA_MARKS:
      int size = m_tetraSet.getNumTetras();
      for (int i = 0; i < size; i++) {
        // tag 1 marks a tetra
        if (m_tetraSet.getTetra(i).hasTag(1)) {
          m_tetraSet.getTetra(i).clearTag(1);
        } else {
          m_tetraSet.getTetra(i).setTag(1);
        }
      }
      // no break here!
      // continue with method MTHD_REMOVE_UNUSED_VERTICES

    case MTHD_REMOVE_UNUSED_VERTICES:
      // Reached both from its own item and by falling through from the invert case, so inverting
      // marks also removes unused vertices.
      m_tetraSet.removeUnusedVertices();
      break;

    case MTHD_MARK_TETRAS:
      // Puts every display of the mesh into major mode 10; the marking itself then happens through
      // the display, not here.
      Enumeration e1 = m_tetraSet.getDisplays();
      PvDisplayIf pdisplay;
      while (e1 != null && e1.hasMoreElements()) {
        pdisplay = (PvDisplayIf) e1.nextElement();
        pdisplay.setMajorMode(10);
      }
      break;

    case MTHD_UNMARK_TETRAS:
      e1 = m_tetraSet.getDisplays();
      while (e1 != null && e1.hasMoreElements()) {
        pdisplay = (PvDisplayIf) e1.nextElement();
        // Same as the mark case but with major mode 11.
        pdisplay.setMajorMode(11);
      }
      break;

    case MTHD_REMOVE_MARKED_TETRAS_KEEP_V:
      // Remember which Tetras are marked as selected.
    case MTHD_REMOVE_MARKED_TETRAS:
      // Walks backwards over the tetras and sets tag 2 on each one carrying tag 1, before
      // removeMarkedTetras runs.
      PiVector[] tetras = m_tetraSet.getTetras();
      for (int i = m_tetraSet.getNumTetras() - 1; i >= 0; i--) {
        if (tetras[i].hasTag(1))
          tetras[i].setTag(2);
      }
      m_tetraSet.removeMarkedTetras();
      // Only the plain remove item also drops vertices that no remaining tetra uses; the
      // keep-vertices variant leaves them in place.
      if (ind == MTHD_REMOVE_MARKED_TETRAS)
        m_tetraSet.removeUnusedVertices();
      break;

    case MTHD_SHOW_MARKED_TETRAS:
      m_tetraSet.showTaggedTetras(!m_tetraSet.isShowingTaggedTetras());
      break;

    case MTHD_SHOW_MARKED_BOUNDARIES:
      m_tetraSet.showTaggedBoundaries(!m_tetraSet.isShowingTaggedBoundaries());
      break;

    case MTHD_COMPUTE_AREA:
      // Prints the mesh name and its area through PsDebug; nothing on the mesh changes.
      PsDebug.message(PsConfig.getMessage(33024) + " = " + m_tetraSet.getName());
      PsDebug.message("\t " + PsConfig.getMessage(33025) + " = "
          + m_tetraSet.getArea());
      return true;

    case MTHD_COMPUTE_VOLUME:
      PsDebug.message(PsConfig.getMessage(33026) + " = " + m_tetraSet.getName());
      PsDebug.message("\t " + PsConfig.getMessage(33027) + " = "
          + m_tetraSet.getVolume());
      return true;

    case MTHD_REFINE_INTO_FOUR:
      PwTetraRivara.refineGlobalIntoEight(m_tetraSet);
      break;

    case MTHD_PRINT_BND_LIST:
      PsDebug.message(PsConfig.getMessage(33020) + " = " + m_tetraSet.getName());
      // A mesh without boundary prints a single message and stops before reading the boundary
      // array.
      if (!m_tetraSet.hasBoundary()) {
        PsDebug.message("\t " + PsConfig.getMessage(33021));
        return true;
      }
      int numBnd = m_tetraSet.getNumBoundaries();
      PgBndElementSet[] bnds = m_tetraSet.getBoundaries();
      for (int i = 0; i < numBnd; i++) {
        // A boundary carrying tag 2 prints a fixed message in place of its content; every other
        // boundary is printed with toString.
        if (bnds[i].hasTag(2)) {
          PsDebug.message("\t " + PsConfig.getMessage(33022) + "[" + i
              + "] = " + PsConfig.getMessage(33023));
        } else {
          PsDebug.message("\t " + PsConfig.getMessage(33022) + "[" + i
              + "] = ");
          PsDebug.message(bnds[i].toString());
        }
      }
      return true;

    // Item toggled by the user.
    case MTHD_SHOW_GLOBAL_TETRA_COLOR:
      m_tetraSet.showTetraColors(!m_tetraSet.isShowingTetraColors());
      break;

    // After colors are made and shown, the global color checkbox is unchecked by hand, because
    // that item is checked only while tetra colors are hidden.
    case MTHD_MAKE_TETRA_COLOR_FROM_XYZ:
      m_tetraSet.makeTetraColorsFromXYZ();
      m_tetraSet.showTetraColors(true);
      m_tetraSet.showTetras(true);
      CheckboxMenuItem item = (CheckboxMenuItem) getMenuItem(
          PsConfig.getMessage(21052),
          m_tetraSetMethod[MTHD_SHOW_GLOBAL_TETRA_COLOR]);
      if (item != null) {
        item.setState(false);
      }
      break;

    case MTHD_MAKE_TETRA_COLOR_FROM_Z:
      m_tetraSet.makeTetraColorsFromZ();
      m_tetraSet.showTetraColors(true);
      m_tetraSet.showTetras(true);
      item = (CheckboxMenuItem) getMenuItem(
          PsConfig.getMessage(21052),
          m_tetraSetMethod[MTHD_SHOW_GLOBAL_TETRA_COLOR]);
      if (item != null) {
        item.setState(false);
      }
      break;

    case MTHD_MAKE_TETRA_COLOR_FROM_Z_HUE:
      m_tetraSet.makeTetraColorsFromZHue();
      m_tetraSet.showTetraColors(true);
      m_tetraSet.showTetras(true);
      item = (CheckboxMenuItem) getMenuItem(
          PsConfig.getMessage(21052),
          m_tetraSetMethod[MTHD_SHOW_GLOBAL_TETRA_COLOR]);
      if (item != null) {
        item.setState(false);
      }
      break;

    case MTHD_SHOW_TETRA_LABELS:
      m_tetraSet.showTetraLabels(!m_tetraSet.isShowingTetraLabels());
      // Turning labels on also makes the tetras visible; turning them off leaves tetra visibility
      // as it was.
      if (m_tetraSet.isShowingTetraLabels())
        m_tetraSet.showTetras(true);
      break;

    case MTHD_RESET_BOUNDARY_NORMALS:
      m_tetraSet.resetBoundaryNormals();
      break;

    case MTHD_SHOW_TETRA_TEXTURE:
      m_tetraSet.showTetraTexture(!m_tetraSet.isShowingTetraTexture());
      break;

    case MTHD_MARK_ALL_TETRAS:
      int numTetra = m_tetraSet.getNumTetras();
      for (int i = 0; i < numTetra; i++) {
        m_tetraSet.getTetra(i).setTag(1);
      }
      break;

    case MTHD_UNMARK_ALL_TETRAS:
      numTetra = m_tetraSet.getNumTetras();
      for (int i = 0; i < numTetra; i++) {
        m_tetraSet.getTetra(i).clearTag(1);
      }
      break;

    case MTHD_REMOVE_TETRA_COLORS:
      // Colors are hidden before the array is set to null.
      m_tetraSet.showTetraColors(false);
      m_tetraSet.setTetraColors(null);
      break;

    case MTHD_TETRA_FROM_VERTEX_TEXTURE:
      // Without vertex textures nothing is changed and false is returned, the only case besides an
      // unknown label that reports failure.
      if (!m_tetraSet.hasVertexTextures()) {
        PsDebug.warning("missing vertex texture.");
        return false;
      }
      // Builds tetra textures from vertex textures, then hides and drops the vertex textures so
      // only the tetra textures remain.
      m_tetraSet.makeTetraFromVertexTexture();
      m_tetraSet.showVertexTexture(false);
      m_tetraSet.setVertexTextures(null);
      break;

    case MTHD_REMOVE_BOUNDARY:
      m_tetraSet.removeBoundaries();
      break;

    case MTHD_SHOW_GLOBAL_EDGE_COLOR:
      m_tetraSet.showEdgeColors(!m_tetraSet.isShowingEdgeColors());
      break;

    case MTHD_EDGE_COLOR_FROM_TETRA:
      m_tetraSet.showEdgeColorFromTetras(!m_tetraSet
          .isShowingEdgeColorFromTetras());
      break;

    case MTHD_EDGE_COLOR_FROM_VERTEX:
      m_tetraSet.showEdgeColorFromVertices(!m_tetraSet
          .isShowingEdgeColorFromVertices());
      break;

    case MTHD_MAKE_VERTEX_COLOR_FROM_TETRA:
      m_tetraSet.makeVertexFromTetraColors();
      m_tetraSet.showVertexColors(true);
      break;

    case MTHD_MAKE_TETRA_COLOR_FROM_VERTEX:
      m_tetraSet.makeTetraFromVertexColors();
      m_tetraSet.showTetraColors(true);
      break;

    // Vertex normals are built only when smooth lighting has just been switched on and the mesh
    // lacks them.
    case MTHD_SHOW_GOURAUD_SHADING:
      m_tetraSet.showSmoothLighting(!m_tetraSet.isShowingSmoothLighting());
      if (m_tetraSet.isShowingSmoothLighting() && !m_tetraSet.hasVertexNormals()) {
        m_tetraSet.makeVertexNormals();
      }
      break;

    case MTHD_MAKE_VERTEX_NORMALS:
      m_tetraSet.makeVertexNormals();
      // Normals are built, then the mesh is updated so displays and listeners see them.
      m_tetraSet.update(m_tetraSet);
      break;

    case MTHD_SHOW_EDGE_SHADING:
      m_tetraSet.showSmoothEdgeColors(!m_tetraSet.isShowingSmoothEdgeColors());
      break;

    case MTHD_SHOW_TETRA_SHADING:
      m_tetraSet.showSmoothTetraColors(!m_tetraSet.isShowingSmoothTetraColors());
      break;

    case MTHD_SHOW_TETRA_COLOR_FROM_VERTEX:
      m_tetraSet.showTetraFromVertexColors(!m_tetraSet
          .isShowingTetraFromVertexColors());
      break;

    case MTHD_EXTRACT_BOUNDARIES:
      // With no boundary a message is printed and nothing is added.
      if (!m_tetraSet.hasBoundary()) {
        PsDebug.message("\t " + PsConfig.getMessage(33021));
        return true;
      }
      int numB = m_tetraSet.getNumBoundaries();
      PgBndElementSet[] bnd = m_tetraSet.getBoundaries();
      // Every boundary without tag 2 is added as its own geometry to each display of the mesh, the
      // same tag 2 rule used by the print case, and each display is updated once after its
      // additions.
      e = m_tetraSet.getDisplays();
      while (e != null && e.hasMoreElements()) {
        pdisplay = (PvDisplayIf) e.nextElement();
        for (int i = 0; i < numB; i++) {
          if (!bnd[i].hasTag(2))
            pdisplay.addGeometry(bnd[i]);
        }
        pdisplay.update(pdisplay);
      }
      break;

    case MTHD_RIVARA_BISECTION:
      // add worker object
      PwTetraRivara worker = new PwTetraRivara();
      worker.setGeometry(m_tetraSet);
      PjWorkshop_Dialog wd = new PjWorkshop_Dialog(false);
      wd.setParent(worker);
      wd.update(worker);
      wd.setVisible(true);
      break;

    case MTHD_DERIVE_TEX:
      PgVectorField[] fields;
      // deriveTexture may return null, in which case nothing is added.
      fields = PwTetraSet.deriveTexture(m_tetraSet);
      if (fields != null) {
        // Field i takes colors[i], so this loop relies on deriveTexture returning at most three
        // fields. Each field is named, styled with its own vector color, length 0.01 and size 2,
        // and attached to the mesh.
        Color colors[] = {
            Color.red, Color.green, Color.blue
        };
        int l = fields.length;
        for (int i = 0; i < l; i++) {
          fields[i].setName("Field" + i);
          fields[i].showIndividualMaterial(true);
          fields[i].setGlobalVectorColor(colors[i]);
          fields[i].setGlobalVectorLength(0.01);
          fields[i].setGlobalVectorSize(2.);
          m_tetraSet.addVectorField(fields[i]);
        }
        // One mesh update after all fields are attached, rather than one per field.
        m_tetraSet.update(m_tetraSet);
      }
      break;

    case MTHD_UNFOLD_BY_TEXTURE:
      PwTetraSet.unfoldByTexture(m_tetraSet);
      m_tetraSet.update(m_tetraSet);
      break;

    case MTHD_SPLIT_VERITCES:
      PwTetraSet.splitNonManifoldVertices(m_tetraSet);
      m_tetraSet.update(m_tetraSet);
      break;

    case MTHD_CONVERT_POLYGON_SET:
      PgPolygonSet newPolySet = PwTetraSet
          .convertToPolygonSet(m_tetraSet);
      // The new polygon set is shown only when a display was found; otherwise the result is
      // discarded.
      if (display != null) {
        display.addGeometry(newPolySet);
        display.update(display);
      }
      break;

    case MTHD_CONVERT_ELEMENT_SET:
      PgElementSet newElemSet = PwTetraSet.convertFacesToElementSet(m_tetraSet); // of Faces
      if (display != null) {
        display.addGeometry(newElemSet);
        display.update(display);
      }
      break;

    case MTHD_COMPRESS_TEXTURE:
      // Shifts, for each texture coordinate j of each tetra, the values at the four corners by the
      // same whole number, which keeps their differences.
      int nt = m_tetraSet.getNumTetras();
      if (!m_tetraSet.hasTetraTextures()) {
        PsDebug.warning("No Texture");
        // Without tetra textures a warning is printed and the case ends, still returning true.
        break;
      }
      for (int i = 0; i < nt; i++) {
        PdVector texture[] = m_tetraSet.getTetraTexture(i);
        for (int j = 0; j < texture[0].getSize(); j++) {

          // First loop: while all four corners are at least 1, subtract 1 from each. Example: 2.3,
          // 1.5, 3.0, 1.1 becomes 1.3, 0.5, 2.0, 0.1 after one step and stops, since 0.5 is below
          // 1.
          while (texture[0].m_data[j] >= 1. && texture[1].m_data[j] >= 1.
              && texture[2].m_data[j] >= 1. && texture[3].m_data[j] >= 1.) {
            texture[0].m_data[j] = texture[0].m_data[j] - 1;
            texture[1].m_data[j] = texture[1].m_data[j] - 1;
            texture[2].m_data[j] = texture[2].m_data[j] - 1;
            texture[3].m_data[j] = texture[3].m_data[j] - 1;
          }

          // Second loop: while any corner is negative, add 1 to all four. Example: -0.5, 0.2, 0.7,
          // 1.4 becomes 0.5, 1.2, 1.7, 2.4 and stops. The first loop is not run again afterwards.
          while (texture[0].m_data[j] < 0. || texture[1].m_data[j] < 0.
              || texture[2].m_data[j] < 0. || texture[3].m_data[j] < 0.) {
            texture[0].m_data[j] = texture[0].m_data[j] + 1;
            texture[1].m_data[j] = texture[1].m_data[j] + 1;
            texture[2].m_data[j] = texture[2].m_data[j] + 1;
            texture[3].m_data[j] = texture[3].m_data[j] + 1;
          }

        }
      }
      break;

    case MTHD_SMALL_TETRAHEDRA:
      // Small Tetrahedra
      PgSmallTetrahedra smallTetra = new PgSmallTetrahedra(
          m_tetraSet.getDimOfVertices());
      smallTetra.setTetraSet(m_tetraSet);
      smallTetra.computeTetrahedra();
      smallTetra.setName("Small Tetrahedra of " + m_tetraSet.getName());
      // The result is added to the display, updated and selected only when a display exists; the
      // panel call needs a viewer.
      if (display != null) {
        display.addGeometry(smallTetra);
        display.update(smallTetra);
        display.selectGeometry(smallTetra);
      }
      if (viewer != null) {
        viewer.showPanel(17);
      }
      break;

    default:

      // Reached by a label that is found in m_tetraSetMethod but whose index matches no case
      // above.
      PsDebug.error("method string = " + method
          + " does not match a constant", this);
      return false;
    }
    return true;
  }
}
