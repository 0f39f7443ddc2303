package Monitor;

import Application.Model.CL_Backups;

import Bean.CL_BeanBackup;

import java.util.ArrayList;

// Cette classe permet de lancer les threads de monitoring des sauvegardes

// utilisation : 
// new CL_Monitor().startMonitoringAll();
public class CL_Monitor {

	// Lancement de tous les threads
	public void startMonitoringAll(){
		ArrayList<CL_BeanBackup> al = CL_Backups.selectAll();
		for( int i = 0; i < al.size(); i++ ){
			// Only backups with monitoring on and a last-execution flag of "1" get threads, five
			// each, all sharing the same bean.
			if(al.get(i).isMonitoring() && al.get(i).getSaveFailLastExecution().equals("1")){
				new CL_MonitoringThread1(al.get(i)).start();
				new CL_MonitoringThread2(al.get(i)).start();
				new CL_MonitoringThread3(al.get(i)).start();
				new CL_MonitoringThread4(al.get(i)).start();
				new CL_MonitoringThread5(al.get(i)).start();
			}
		}
	}
	
	// methode qui lance les threads de monitoring d'une seule sauvegarde
	public void startMonitoring(CL_BeanBackup _bb){
		// Same rule as startMonitoringAll, for one backup; calling it twice starts a second set of
		// five.
		if( _bb.isMonitoring() && _bb.getSaveFailLastExecution().equals("1") ){
			new CL_MonitoringThread1(_bb).start();
			new CL_MonitoringThread2(_bb).start();
			new CL_MonitoringThread3(_bb).start();
			new CL_MonitoringThread4(_bb).start();
			new CL_MonitoringThread5(_bb).start();
		}
	}
}
