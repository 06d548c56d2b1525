/*
 * Builds the info panel of checkboxes for a PwCubeSet and writes each click straight into that
 * workshop's option fields. init lays out five rows, and three CheckboxGroups make frame
 * alignment, split count and refinement mode mutually exclusive. setParent must run before any
 * click arrives, because itemStateChanged dereferences m_pwCubeSet without a null check. Dependent
 * boxes follow a master box: the frame options are enabled only with Add Frame Field, and the
 * refinement modes only with Refine Cubes.
 */
package jvx.volume;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Info panel of PwCubeSet.<P>
 **/

public class PwCubeSet_IP extends PjWorkshop_IP 
	implements ActionListener, ItemListener {

  protected Checkbox m_cAddFrameField;
  protected Checkbox m_cFrameCubeAligned;
  protected Checkbox m_cFrameTetAligned;
  protected Checkbox m_cOrthonormalizeFrame;
  protected Checkbox m_cRefineFirst;
  protected Checkbox m_cStarRefinement;
  protected Checkbox m_cParallelRefinement;
  protected Checkbox m_cSplitToSix;
  protected Checkbox m_cSplitToTwelve;
  protected Checkbox m_cAddTexturePerCube;
  protected Checkbox m_cAddBoundarySet;
  protected Checkbox m_cAddRotationField;

  /**
   * Workshop whose fields the checkboxes write; it stays null until setParent is called.
   */
  protected PwCubeSet m_pwCubeSet;

  public PwCubeSet_IP() {
	// The title is looked up through PsConfig with the given text as fallback, and init runs here
	// only for this exact class, so subclasses can call it after their own setup.
	setTitle(PsConfig.getMessage(true, 54000, "Split CubeSet to Tetrahedra"));
	if (getClass() == PwCubeSet_IP.class)
	  init();
  }

  public void init() {
	super.init();

	// Two by two grid: the frame field toggle and orthonormalization on top, the exclusive
	// alignment choice below.
	Container pA = new PsPanel(new GridLayout(2,2));
	m_cAddFrameField = new Checkbox("Add Frame Field", true);
	m_cAddFrameField.addItemListener(this);
	pA.add(m_cAddFrameField);

	m_cOrthonormalizeFrame = new Checkbox("OrthoNormalize", true);
	m_cOrthonormalizeFrame.addItemListener(this);
	pA.add(m_cOrthonormalizeFrame);

	// Cube Aligned and Tet Aligned share this group, so only one is selected; Tet Aligned starts
	// selected.
	CheckboxGroup cbg1 = new CheckboxGroup();

	m_cFrameCubeAligned = new Checkbox("Cube Aligned", false, cbg1);
	m_cFrameCubeAligned.addItemListener(this);
	pA.add(m_cFrameCubeAligned);

	m_cFrameTetAligned = new Checkbox("Tet Aligned", true, cbg1);
	m_cFrameTetAligned.addItemListener(this);
	pA.add(m_cFrameTetAligned);

	add(pA);

	Container pB = new PsPanel(new GridLayout(1,2));

	// Split to Six and Split to Twelve are exclusive; Split to Twelve starts selected.
	CheckboxGroup cbg = new CheckboxGroup();

	m_cSplitToSix = new Checkbox("Split to Six", false, cbg);
	m_cSplitToSix.addItemListener(this);
	pB.add(m_cSplitToSix);

	m_cSplitToTwelve = new Checkbox("Split to Twelve", true, cbg);
	m_cSplitToTwelve.addItemListener(this);
	pB.add(m_cSplitToTwelve);

	add(pB);

	Container p0 = new PsPanel(new GridLayout(1,2));

	m_cAddTexturePerCube = new Checkbox("Add Texture per Cube", false);
	m_cAddTexturePerCube.addItemListener(this);
	p0.add(m_cAddTexturePerCube);

	m_cRefineFirst = new Checkbox("Refine Cubes", false);
	m_cRefineFirst.addItemListener(this);
	p0.add(m_cRefineFirst);

	add(p0);

	Container p1 = new PsPanel(new GridLayout(1,2));

	CheckboxGroup cbg2 = new CheckboxGroup();

	m_cStarRefinement = new Checkbox("Star Mode", true, cbg2);
	m_cStarRefinement.addItemListener(this);
	p1.add(m_cStarRefinement);
	// Both mode boxes start disabled to match the unchecked Refine Cubes box; itemStateChanged
	// enables them when refinement is switched on.
	m_cStarRefinement.setEnabled(false);

	m_cParallelRefinement = new Checkbox("Parallel Mode", false, cbg2);
	m_cParallelRefinement.addItemListener(this);
	p1.add(m_cParallelRefinement);
	m_cParallelRefinement.setEnabled(false);

	add(p1);

	Container p2 = new PsPanel(new GridLayout(1,2));

	m_cAddBoundarySet = new Checkbox("Add Boundary ElementSet", false);
	m_cAddBoundarySet.addItemListener(this);
	p2.add(m_cAddBoundarySet);

	m_cAddRotationField = new Checkbox("Add Rotation as VF", false);
	m_cAddRotationField.addItemListener(this);
	p2.add(m_cAddRotationField);

	add(p2);
  }

	// Management
	/**	Set workshop to be PwCubeSet. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The cast throws ClassCastException if the parent is not a PwCubeSet.
		m_pwCubeSet = (PwCubeSet)parent;
	}

	public void itemStateChanged (ItemEvent event) {
	  Object source = event.getSource();
	  if (source == m_cAddFrameField) {
		// Turning the frame field off disables its options and clears both alignment flags;
		// turning it back on restores the flags from the alignment boxes, so the previous choice
		// is kept.
		m_cFrameCubeAligned.setEnabled(m_cAddFrameField.getState());
		m_cFrameTetAligned.setEnabled(m_cAddFrameField.getState());
		m_cOrthonormalizeFrame.setEnabled(m_cAddFrameField.getState());
		if (m_cAddFrameField.getState()) {
		  m_pwCubeSet.m_bAddCubeAlignedFrameField = m_cFrameCubeAligned.getState();
		  m_pwCubeSet.m_bAddTetAlignedFrameField = m_cFrameTetAligned.getState();
		} else {
		  m_pwCubeSet.m_bAddCubeAlignedFrameField = false;
		  m_pwCubeSet.m_bAddTetAlignedFrameField = false;
		}
	  } else if (source == m_cFrameCubeAligned) {
		// Each alignment box sets both flags, so at most one alignment flag is true at a time.
		m_pwCubeSet.m_bAddCubeAlignedFrameField = true;
		m_pwCubeSet.m_bAddTetAlignedFrameField = false;
	  } else if (source == m_cFrameTetAligned) {
		m_pwCubeSet.m_bAddCubeAlignedFrameField = false;
		m_pwCubeSet.m_bAddTetAlignedFrameField = true;
	  } else if (source == m_cOrthonormalizeFrame) {
		m_pwCubeSet.m_bOrthonormalizeFrame = m_cOrthonormalizeFrame.getState();
	  } else if (source == m_cAddTexturePerCube) {
		m_pwCubeSet.m_bAddTexturePerCube = m_cAddTexturePerCube.getState();
	  } else if (source == m_cRefineFirst) {
		// The refinement state also gates the mode boxes, while the chosen mode itself is stored
		// separately.
		m_cStarRefinement.setEnabled(m_cRefineFirst.getState());
		m_cParallelRefinement.setEnabled(m_cRefineFirst.getState());	
		m_pwCubeSet.m_bRefineBeforeSplitting = m_cRefineFirst.getState();
	  } else if (source == m_cStarRefinement) {
		// Static field: the mode is shared by all PwCubeSet instances.
		PwCubeSet.m_refineToEightType = PwCubeSet.SPLIT_STAR;
	  } else if (source == m_cParallelRefinement) {
		PwCubeSet.m_refineToEightType = PwCubeSet.SPLIT_PARALLEL;	  
	  } else if (source == m_cSplitToSix) {
		// m_tetSplittingMode holds one of the two split constants, chosen by whichever split box
		// was selected last.
		m_pwCubeSet.m_tetSplittingMode = PwCubeSet.SPLIT_TO_SIX;
	  } else if (source == m_cSplitToTwelve) {
		m_pwCubeSet.m_tetSplittingMode = PwCubeSet.SPLIT_TO_TWELVE;
	  } else if (source == m_cAddBoundarySet) {
		m_pwCubeSet.m_bAddBoundaryElementSet = m_cAddBoundarySet.getState();
	  } else if (source == m_cAddRotationField) {
		m_pwCubeSet.m_bAddRotationField = m_cAddRotationField.getState();
	  }
	}

	/** Notice for info panel. */
	public String getNotice() {
		// The notice advises switching on Refine Cubes in Star Mode when Split to Six leaves
		// mismatched face diagonals between adjacent cubes.
		return PsConfig.getMessage(true, 54000, "Split CubeSet to Tetrahedra. In Split to Six mode, "
			+"there may be cube faces, where the triangulating diagonals of "
			+"the adjacent cubes don't fit together - in this case switch on "
			+"Refine Cubes in Star Mode.");
	}
}
