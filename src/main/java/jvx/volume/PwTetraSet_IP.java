/*
 * Builds an inspector panel that lets the user edit a function expression, set a level through an
 * embedded inspector, and run operations on a PwTetraSet module. init creates the widgets, and
 * setParent then binds the panel to its module, copying the field's text into expression slot 0 of
 * the module's function and adding the level's inspector to the slider panel. Each widget action
 * calls one module operation: refinements and expression edits recompute the level surface and
 * update it, while removals prune unused vertices and update the tetra set.
 */
package jvx.volume;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

public class PwTetraSet_IP extends PjWorkshop_IP
									implements ActionListener,
											   TextListener
{	
	private PwTetraSet	m_pwTetraSet;
	private Button		m_bColor;
	private Button		m_bGlobalRefine;
	private Button		m_bRivaraRefine;
	private	TextField	m_tFunction;
	private PsPanel 	m_sliderPanel;
	/**
	 * Initial text of the function field, which setParent passes to the module before any user
	 * edit.
	 */
	private	String		m_defaultExpression = "u*u+v*v-4.0*w*w-0.16";

	private	Button		m_bRemovePositive;			
	private	Button		m_bRemoveNegative;			
	private	Button		m_bGetPositiveTetrahedra;			
	private	Button		m_bGetNegativeTetrahedra;			

	
	/**
	 * Only an exact instance runs init here; an extending class must call init itself once its own
	 * setup allows.
	 */
	public PwTetraSet_IP() {
		setTitle(PsConfig.getMessage(true, 54000, "Level Surface in Tetra Set"));
		if (getClass() == PwTetraSet_IP.class) 
			init();
	}

	/**
	 * Must run after init, since it reads m_tFunction and fills m_sliderPanel; the cast throws for
	 * any parent that is not a PwTetraSet.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pwTetraSet = (PwTetraSet)parent;
		m_pwTetraSet.m_function.setExpression(0, m_tFunction.getText());
		m_sliderPanel.add(m_pwTetraSet.m_level.newInspector("_IP"));
	}
	
	public void init() {
		super.init();
		
		m_tFunction = addTextField(PsConfig.getMessage(true, 54000, "Function"),
								   40);
		m_tFunction.setText(m_defaultExpression);
		// An AWT TextField fires its action event when Enter is pressed, which sends the edited
		// expression to the module.
		m_tFunction.addActionListener(this);
		
		m_sliderPanel = new PsPanel();
		add(m_sliderPanel);
		
		PsPanel buttonRow = new PsPanel(new FlowLayout());
		m_bGlobalRefine = new Button("Refine Global");
		m_bGlobalRefine.addActionListener(this);
		buttonRow.add(m_bGlobalRefine);
		m_bRivaraRefine = new Button("Rivara Refine");
		m_bRivaraRefine.addActionListener(this);
		buttonRow.add(m_bRivaraRefine);
		m_bColor = new Button("Color Tetra Set");
		m_bColor.addActionListener(this);
		buttonRow.add(m_bColor);
		add(buttonRow);

		buttonRow = new PsPanel(new FlowLayout());
		m_bRemovePositive = new Button("Remove positive");
		m_bRemovePositive.addActionListener(this);
		buttonRow.add(m_bRemovePositive);
		m_bRemoveNegative = new Button("Remove negative");
		m_bRemoveNegative.addActionListener(this);
		buttonRow.add(m_bRemoveNegative);
		add(buttonRow);

		buttonRow = new PsPanel(new FlowLayout());
		m_bGetPositiveTetrahedra = new Button("Get positive PgTetraSet");
		m_bGetPositiveTetrahedra.addActionListener(this);
		buttonRow.add(m_bGetPositiveTetrahedra);
		m_bGetNegativeTetrahedra = new Button("Get negative PgTetraSet");
		m_bGetNegativeTetrahedra.addActionListener(this);
		buttonRow.add(m_bGetNegativeTetrahedra);
		add(buttonRow);
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// Order matters here: the mesh changes first, then the level surface is recomputed from
		// the new tetrahedra, and only then are its listeners updated.
		if (source == m_bGlobalRefine) {
			m_pwTetraSet.globalRefine();
			m_pwTetraSet.computeLevelSurface();
			m_pwTetraSet.m_surface.update(m_pwTetraSet.m_surface);
		} else if (source == m_bRivaraRefine) {
			m_pwTetraSet.rivaraRefine();
			m_pwTetraSet.computeLevelSurface();
			m_pwTetraSet.m_surface.update(m_pwTetraSet.m_surface);
		} else if (source == m_tFunction) {
			m_pwTetraSet.m_function.setExpression(0, m_tFunction.getText());
			m_pwTetraSet.computeLevelSurface();
			m_pwTetraSet.m_surface.update(m_pwTetraSet.m_surface);
		} else if (source == m_bColor) {
			m_pwTetraSet.colorVertices();
		} else if (source == m_bRemovePositive) {
			// After tetrahedra are dropped, vertices no longer referenced are removed before the
			// update, so listeners see the pruned set.
			m_pwTetraSet.removeNonIntersectingTetrahedra(true);					
			m_pwTetraSet.m_tetraSet.removeUnusedVertices();
			m_pwTetraSet.m_tetraSet.update(m_pwTetraSet.m_tetraSet);
		} else if (source == m_bRemoveNegative) {
			m_pwTetraSet.removeNonIntersectingTetrahedra(false);					
			m_pwTetraSet.m_tetraSet.removeUnusedVertices();
			m_pwTetraSet.m_tetraSet.update(m_pwTetraSet.m_tetraSet);
		} else if (source == m_bGetPositiveTetrahedra) {
			m_pwTetraSet.getPositiveTetraSet();					
		} else if (source == m_bGetNegativeTetrahedra) {
			m_pwTetraSet.getNegativeTetraSet();					
		}
	}

	public void textValueChanged(TextEvent evt) {
	}
}
