/*
 * Pairs one sync worker with its schedule: the minimum gap in seconds between runs, a retry count,
 * whether uploads are skipped, and a running flag the scheduler sets around each run.
 */
package com.selrabex.imjyinid.syncdata;

public class Sync_Node {
	public Sync_BASE msync;
	public boolean bDnldOnly;
	public int tgap;
	public int nretry;
	private boolean m_running;

	public Sync_Node(Sync_BASE psync, int pgap, int pretry, String prefname,boolean pDnldOnly) {
		msync=psync;
		tgap=pgap;
		nretry=pretry;
		// Overwrites the worker's own name before its settings are loaded.
		psync.msyncname=prefname;
		bDnldOnly=pDnldOnly;
		msync.load_ini();
	}

	public String getName(){
		return msync.msyncname;
	}

	public boolean isRunning() {
		return m_running;
	}

	public void setRunning(boolean running) {
		m_running = running;
	}
}
