package Save;

/**
 * Save Backup - PARENT
 */
public abstract class CL_SaveBackup extends Thread {

	public CL_SaveBackup() {}
	
	/* Run method for Thread */
	@Override
	public void run() { }

	/**
	 * Get Result of Backup.
	 * @return 0=ISOK, 1=ISFAIL
	 */
	public int getResult() {
		// These defaults report ISOK and never running, so callers neither wait for nor fail on
		// them.
		return 0;
	}
	
	/**
	 * Is this Backup running?
	 * @return True if running otherwise false.
	 */
	public boolean isRunning() {
		return false;
	}
}
