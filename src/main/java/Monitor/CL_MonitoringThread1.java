package Monitor;

import Application.Model.CL_Backups;

import Bean.CL_BeanBackup;

import Constants.CL_Constants;

import Eval.CL_FileDelete1;
import Eval.CL_FileMonitoring1;
import Eval.CL_FileUnZip1;
import Eval.CL_FileUnZipWithPassword1;

import java.io.File;

/**
 * Polls one backup until a step fails, STOP is set, or source or destination disappears.
 */
public class CL_MonitoringThread1 extends Thread implements CL_Constants {
	
	private CL_BeanBackup bb = null;
	// Arrêter le thread
	public boolean STOP = false;
	
	// Constructeur
	public CL_MonitoringThread1(CL_BeanBackup _bb){
		super();
		// Lowest priority so polling yields to the rest of the application.
		this.setPriority(MIN_PRIORITY);
		this.bb = _bb;
	}
	
	// execution du thread
	public void run(){
		
		// Once false it stays false, since each step assigns its result && hasUpdate; the loop
		// ends after one more wait.
		boolean hasUpdate = true;
		while(!this.STOP && hasUpdate){
			
			// Returning here skips both the mark and the wait.
			if(!new File(this.bb.getSource()).exists())return; // si source inaccessible, on arrête
			if(!new File(this.bb.getDestination()).exists())return; // si destination inaccessible, on arrête
			
			// si c'est une sauvegarde non compressé ni protégé
			if(!this.bb.getCompressed() && !this.bb.getProtected()){		
			
				// si c'est un fichier
				if(!new File(this.bb.getSource()).isDirectory() && new File(this.bb.getSource()).getParent() != null ){
					// A path with no parent goes to the directory branch. Example target: current
					// 3, name "My Docs" gives 3_My_Docs.
					if(hasUpdate && !this.STOP)hasUpdate = CL_FileMonitoring1.monitorFile
							(new File(this.bb.getSource()),
							new File(this.bb.getDestination()+File.separator+this.bb.getCurrent()+"_"+this.bb.getName().replace(" ", "_")
									+File.separator+new File(this.bb.getSource()).getName()),
									this.bb.getSaveOverwriteFiles()) && hasUpdate;
				}
				// si c'est un répertoire
				else{
					// This else pairs with the inner if, so neither call runs once hasUpdate is
					// false or STOP is set.
					if (hasUpdate && !this.STOP) if (bb.getSaveSubDirectories()) hasUpdate = CL_FileMonitoring1.monitorDirectory
							(null, this.bb,
							new File(this.bb.getSource()),
							new File(this.bb.getDestination()+File.separator+this.bb.getCurrent()+"_"+this.bb.getName().replace(" ", "_") ),
							this.bb.getSaveOverwriteFiles(),
							this.bb.getSaveExcludes(),
							this.bb.getSaveExtensions(),
							this.bb.getSaveIncludes(),
							this.bb.getSaveIncludesExtensions(),
							this.bb.getSaveExcludesDossier(),
							this.bb.getSaveExtensionsDossier(),
							this.bb.getSaveIncludesDossier(),
							this.bb.getSaveIncludesExtensionsDossier())
							&& hasUpdate;
							else hasUpdate = CL_FileMonitoring1.monitorOneDirectory(null, this.bb, new File(this.bb.getSource()),
									new File(this.bb.getDestination()+File.separator+this.bb.getCurrent()+"_"+this.bb.getName().replace(" ", "_") ),
									this.bb.getSaveOverwriteFiles(),
									this.bb.getSaveExcludesDossier(),
									this.bb.getSaveExtensionsDossier(),
									this.bb.getSaveIncludesDossier(),
									this.bb.getSaveIncludesExtensionsDossier()) && hasUpdate;
				}
												
			}
			// si c'est une sauvegarde compressée ou protégée
			else {
								
				// fichier compressé
				if(new File(this.bb.getDestination()+File.separator+this.bb.getCurrent()+"_"+this.bb.getName().replace(" ", "_")+this.bb.getCompressionExtension()).exists()) {
							
					
					// delete
					if(new File(PATH_TEMP+File.separator+this.bb.getCurrent()+"_"+this.bb.getName().replace(" ", "_")).exists())hasUpdate =
							CL_FileDelete1.deleteFile
							(new File(PATH_TEMP+File.separator+this.bb.getCurrent()+"_"+this.bb.getName().replace(" ", "_"))) && hasUpdate;
					
					// unzip dans le répertoire temporaire
					if (hasUpdate && !this.STOP){
						// Close below runs whatever unzip returned. With no archive at destination
						// this whole branch is skipped and hasUpdate stays true.
						if(this.bb.getProtected())hasUpdate = CL_FileUnZipWithPassword1.unzipFileAll
								(null, this.bb,
								this.bb.getDestination()+File.separator+this.bb.getCurrent()+"_"+this.bb.getName().replace(" ", "_")+this.bb.getCompressionExtension(), 
								PATH_TEMP+File.separator+this.bb.getCurrent()+"_"+this.bb.getName().replace(" ", "_"),
								true, true) && hasUpdate;
						else hasUpdate = CL_FileUnZip1.unzipFileAll
								(null, this.bb,
								this.bb.getDestination()+File.separator+this.bb.getCurrent()+"_"+this.bb.getName().replace(" ", "_")+this.bb.getCompressionExtension(), 
								PATH_TEMP+File.separator+this.bb.getCurrent()+"_"+this.bb.getName().replace(" ", "_"),
								true, true) && hasUpdate;
					
						// close
						if(this.bb.getProtected())hasUpdate = CL_FileUnZipWithPassword1.close() && hasUpdate;
						else hasUpdate = CL_FileUnZip1.close() && hasUpdate;
					}
								
					// monitoring de la source
					if(hasUpdate && !this.STOP)hasUpdate = CL_FileMonitoring1.monitorFile
							(new File(this.bb.getSource()),
							new File(PATH_TEMP+File.separator+new File(bb.getSource()).getName()),
							this.bb.getSaveOverwriteFiles()) && hasUpdate;

					// delete
					if(new File(PATH_TEMP+File.separator+this.bb.getCurrent()+"_"+this.bb.getName().replace(" ", "_")).exists())hasUpdate =
							CL_FileDelete1.deleteFile
							(new File(PATH_TEMP+File.separator+this.bb.getCurrent()+"_"+this.bb.getName().replace(" ", "_"))) && hasUpdate;
										
				}
			}

			// Marked only when every step of this pass returned true.
			if(hasUpdate) CL_Backups.updateHasUpdateByID(this.bb.getId());
			
			try { // une fois opération finie, attendre le délai de monitoring (en minutes) pour relancer une étude
				// Minutes to milliseconds, 5 gives 300000; an interrupt only cuts the wait short.
				Thread.sleep(bb.getMonitoringTime() * 60 * 1000);
			} catch (Exception e) {}
		}
	}

}
