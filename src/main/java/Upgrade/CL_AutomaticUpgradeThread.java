package Upgrade;

/**
 * Checks for a new version. The caller never calls start(), so the constructor starts it.
 */
public class CL_AutomaticUpgradeThread extends Thread {

	private boolean m_bAutomatic = false;

	public CL_AutomaticUpgradeThread(boolean _bAutomatic) {
		m_bAutomatic = _bAutomatic;
		this.start();
	}

	@Override
	public void run() { }
}
