package jvx.gui;

import java.util.Date;

import jv.number.PuString;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;

/**
 * PuProgressBar is utility time and progress tracker.
 * It is used in methods that take a potentially long time to run and where a 
 * visual feedback is generated for the user.
 * <p>
 * Typically an instance of this class is allocated, start is called, then 
 * setProgress is called in a loop with values between 0 and 1, at end stop
 * is called to finished the tracking.
 * <p>
 * Several levels of tracking can be active on nested calls. Be sure to balance
 * the calls to start/stop.
 * <p>
 * The UI function part of this class is given by PuProgressBar_IP which is
 * based on its parent PuProgressBar. In general this module does not require 
 * an user interface panel. Hence in the factory this utility does not have an
 * interface panel with get method to instantiate, but the method getInfoPanel
 * must be called explicitly.
 * <p>
 * Remark on interaction with factory. <br>This edit is interactive: if the
 * parent is unuseable, then its info panel must be shown directly.
 *
 * see PuProgressBar_IP, PsObject, PsConfig, PsGui, PsPanelIf.
 */
public class PuProgressBar extends PsObject implements Runnable {


	/**
	 * When the process is completed m_progress will take this value.
	 */
	public static double PROGRESS_FINISHED=  1.;
	
	/**
	 * When no process has been started m_progress will take this value.
	 */
	public static double PROGRESS_NO_PROCESS=  -1.;

	/**
	 * When the process has been aborted m_progress will take this value.
	 */
	public static double PROGRESS_ABORTED=  -2.;
	
	/**
	 * Current text associated with progress bar to indicate task being done.
	 */
 	protected String m_text;

	/**
	 * Current progress status of process, between 0. and 1. if active.
	 */
	protected double m_progress;

	/**
	 * Boolean flag to indicate necessity of showing progress status or not.
	 */
  	protected boolean m_bShowProgressStatus;

	/**
	 * Boolean flag to indicate necessity of showing remaining time or not.
	 */
	protected boolean m_bShowRemainingTime;

	/**
	 * Start time of process. Set when first start() is called.
	 */
	protected long m_startTime;

	/**
	 * Pause time of timer if timer was suspended.
	 */
	protected long m_pauseTime;
	
	/**
	 * Boolean flag indicating thread running.
	 */
	protected boolean m_bRunning;

	/**
	 * Thread of the timer. An older thread, left by a quick stop and start, ends its loop.
	 */
	protected Thread m_thread;
	
	/**
	 * Current number of levels of pairs start/stop.
	 */
	protected int m_numLevels;
	
	/**
	 * Start values for progress of levels.
	 */
	protected PdVector m_levelStart;
	
	/**
	 * End values for progress of levels.
	 */
	protected PdVector m_levelEnd;
	
	/**
	 * Local progress of top most level (between 0. and 1.) for user.
	 */
	protected double m_localProgress;
	
	/**
	 * Start of subinterval within current interval, drawn local from 0..1.
	 */
	private double m_subIntervalStart;
	
	/**
	 * End of subinterval within current interval, drawn local from 0..1.
	 */
	private double m_subIntervalEnd;

	/**
	 * Constructor.
	 */
	public PuProgressBar() {
		this(false);
	}
  
	/**
	 * Constructor.
	 */
	public PuProgressBar(boolean bShowRemainingTime) {
		m_bShowRemainingTime= bShowRemainingTime;
		m_text= "";
		// Only the exact class calls init() here, so a subclass must call init() itself once its
		// own fields exist.
		if (getClass() == PuProgressBar.class) init();
	}
  
	/**
	 * Initialize.
	 */
	public void init(){
		super.init();
		m_bShowProgressStatus = true;
		m_bRunning= false;
		m_progress	= PROGRESS_NO_PROCESS;
		m_startTime = 0;
		m_pauseTime	= 0;
		m_numLevels	= 0;
		m_levelStart= new PdVector(0);
		m_levelEnd	= new PdVector(0);
		m_localProgress= 0;
		m_subIntervalStart= 0.;
		m_subIntervalEnd=	1.;
	} 
	
	/**
	 * Start a new process. Call this method where a process actually starts.
	 */
	public void start(){
		// The timer thread starts only for the outermost start(); nested starts keep the first
		// start time.
		if (m_numLevels == 0) startTimer();
		m_numLevels++;
		// The pending subinterval is already in global coordinates and becomes the range of the
		// new level. Example: setSubInterval(0.25, 0.5) on a level spanning 0..1 makes the new
		// level map local 0..1 to 0.25..0.5.
		m_levelStart.addEntry(m_subIntervalStart);
		m_levelEnd.addEntry(m_subIntervalEnd);
		m_localProgress= 0.;
		m_progress= m_subIntervalStart;
		// The defaults are restored after each push. A nested start() without its own
		// setSubInterval therefore spans 0..1 of the whole bar.
		m_subIntervalStart= 0.;
		m_subIntervalEnd=	1.;
	}

	/**
	 * Stop last process. Call this method where the corresponding process stops.
	 */
	public void stop(){
		// A finished level jumps to its end value. Precondition: m_numLevels > 0; an unmatched
		// stop() indexes position -1 and throws.
		m_progress= m_levelEnd.m_data[m_numLevels-1];
		m_numLevels--;
		if (m_numLevels==0) {
			// The outermost stop() reinitializes everything, so m_progress goes back to -1 and
			// panels show "No Process".
			reset();
			return;
		}
		m_levelStart.setSize(m_numLevels);
		m_levelEnd	.setSize(m_numLevels);
		// This recomputes the parent's local progress from the global value. Example: parent 0..1
		// and finished child 0.25..0.5 give progress 0.5 and local progress 0.5.
		m_localProgress= (m_progress - m_levelStart.m_data[m_numLevels-1])/
			(m_levelEnd.m_data[m_numLevels-1] - m_levelStart.m_data[m_numLevels-1]);
		m_subIntervalStart= 0.;
		m_subIntervalEnd=	1.;
		if (m_numLevels==0) {
			m_progress = PROGRESS_NO_PROCESS;
			stopTimer();
		}		
	}
	
	/**
	 * Specify subinterval, within current localProgress.
	 * For example, local method has n+1 cycles until it finished.
	 * Then for each cycle a call may be executed:
	 * 		setSubInterval(i/(n+1.), (i+1)/(n+1.));
	 * Default value before start() is 0., 1.
	 */
	public void setSubInterval(double start, double end) {
		if (start > end) {
			PsDebug.warning("Start may not be >= end");
			return;
		}
		if (start < 0 || end > 1.) {
			PsDebug.warning("Value out of range");
			return;
		}
		// Needs an active level: before start() the index is -1 and throws.
		double startVal	= m_levelStart.m_data[m_numLevels-1];
		double endVal 	= m_levelEnd.m_data[m_numLevels-1];
		// This interpolates linearly inside the current level. Example: level 0.2..0.6 with
		// setSubInterval(0.5, 1.) gives 0.4..0.6.
		m_subIntervalStart= (1.- start)*startVal + start*endVal;
		m_subIntervalEnd=	(1.- end)*startVal   + end*endVal;
	}

	/**
	 * The elapsed time of the current thread is returned in milliseconds, or
	 * 0 if no progress has been made yet.
	 */
	public long getElapsedTime() {
		// Returns 0 until progress is positive, including the no-process (-1) and aborted (-2)
		// states.
		if (m_progress<= 0) return 0;
		long retTime = 0;
		// A zero pause time means the timer is running; while paused, elapsed time stays frozen at
		// the pause moment.
		if (m_pauseTime == 0)  retTime = (new Date().getTime()-m_startTime);
		else retTime = (m_pauseTime-m_startTime); 
		return retTime;
	}

	/**
	 * Get current progress in local coordinates. Return value is between 0. and 1.
	 */
	public double getProgress(){
		return m_localProgress;
	}
	/**
	 * Set current progress in local coordinates. 
	 * @param progress current progress with respect to local progress. It must 
	 *		be between 0. and 1.
	 */
	public void	setProgress(double progress){
		if (m_numLevels==0){
			PsDebug.warning("No process active, call start() first");
			return;
		}
		m_localProgress=progress;
		// This maps local progress into the global bar. Example: level 0.4..0.6 and progress 0.5
		// give m_progress 0.5.
		m_progress= (1. - progress)* m_levelStart.m_data[m_numLevels-1] + 
			progress*m_levelEnd.m_data[m_numLevels-1];
		// Each call notifies panels, so a tight loop triggers a repaint request per call.
		updatePanels(this);
	}  
	
	/**
	 * Get text describing progress bar.
	 */
	public String getText() {
		return m_text;
	} 

	/**
	 * Set text describing progress bar.
	 */
	public void setText (String text) {
		if (text != null) m_text= text.trim();
		else	m_text= null;
	}

	/**
	 * Query whether remaining time is shown in panel or not.
	 */
	 public boolean isShowingRemainingTime() {
		return m_bShowRemainingTime;
	} 	  
	/**
	 * Enable/disable panel showing progress status.
	 */
	public void enableProgressStatus(boolean bShow){
		m_bShowProgressStatus = bShow;
	}

	/**
	 * Query whether panel shows progress status.
	 */
	 public boolean isShowingProgressStatus() {
		return m_bShowProgressStatus;
	} 
	
	/**
	 * Reset, delete progress status and time
	 */
	public void reset(){
		if (m_bRunning) stopTimer();
		init();
		updatePanels(this);
	}
	/**
	 * Start timer to determine how much of a job is processed...
	 */
	private void startTimer() {
		m_bRunning= true;
		m_startTime = new Date().getTime();
		m_pauseTime = 0;
		String name= m_text;
		if (PuString.isEmpty(name))  name  ="JavaView Progress Bar";
		// Every start or resume spawns a new thread, named after the text or a fixed fallback.
		m_thread= new Thread(this, name);
		m_thread.start();
		return;
	}
   
	/*
	 * Suspend timer by pausing current user thread.
	 */
	public void suspendTimer() {
		// This only clears the flag; the thread leaves its loop after its current sleep of up to 1
		// s.
		m_bRunning= false;
		m_pauseTime = new Date().getTime();
	}

	/**
	 * Resume timer.
	 */
	public void resumeTimer() {
		if (m_bRunning) return;
		m_bRunning= true;
		// This shifts the start forward by the paused span, so elapsed time excludes it. Example:
		// a 5 s pause adds 5000 ms.
		if (m_pauseTime != 0)  m_startTime += new Date().getTime() - m_pauseTime;
		m_pauseTime = 0;
		String name= m_text;
		if (PuString.isEmpty(name))  name  ="JavaView Progress Bar";
		m_thread= new Thread(this, name);
		m_thread.start();
		return;
	}

	/**
	 * Stop timer terminating current user thread.
	 */
	private void stopTimer() {
		m_bRunning	= false;
	}

	/**
	 * Abort currently running process.
	 */
	public void abortTimer(){
		m_bRunning	= false;
		m_startTime = 0;
		m_pauseTime	= 0;
		m_progress	= PROGRESS_ABORTED;
		updatePanels(this);
	}

	/**
	 * Run method of thread handling timer.
	 */
	public void run() {
		// The flag is polled once per second. The final updatePanels after the loop shows the
		// state at exit.
		while (m_bRunning && m_thread == Thread.currentThread()) {
			updatePanels(this);
			try {		
				// delay to let timer do its work
				Thread.sleep(1000);
			} catch (InterruptedException e){}
		}	
		updatePanels(this);
	}
} // end of class PuProgressBar
