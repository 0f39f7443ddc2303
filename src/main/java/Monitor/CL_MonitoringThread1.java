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
	public volatile boolean STOP = false;
	
	// Constructeur
	public CL_MonitoringThread1(CL_BeanBackup _bb){
		super();
		// Lowest priority so polling yields to the rest of the application.
		this.setPriority(MIN_PRIORITY);
		this.bb = _bb;
	}
	
	// execution du thread
	public void run(){
		
		// True while the source is as in the latest copy: the helpers answer true for "up to
		// date", and each step assigns its result && hasUpdate. Once false it stays false: the
		// backup is marked and the loop ends after one more wait.
		boolean hasUpdate = true;
		while(!this.STOP && hasUpdate){
			
			// The record is read again each pass, as a save since the last pass moves CURRENT; a
			// deleted backup ends the thread.
			try{ this.bb = CL_Backups.getById(this.bb.getId()); }catch(Exception e){ return; }
			if(this.bb == null)return;
			// Returning here skips both the mark and the wait.
			if(!new File(this.bb.getSource()).exists())return; // si source inaccessible, on arrête
			if(!new File(this.bb.getDestination()).exists())return; // si destination inaccessible, on arrête
			// The latest copy is the one before CURRENT, which already names the next slot: with
			// 3 copies, current 2 gives 1 and current 1 gives 3.
			int iCopy = this.bb.getCurrent()-1==0 ? this.bb.getTotal() : this.bb.getCurrent()-1;
			
			// si c'est une sauvegarde non compressé ni protégé
			if(!this.bb.getCompressed() && !this.bb.getProtected()){		
			
				if(hasUpdate && !this.STOP)hasUpdate = monitorCopy
						(new File(this.bb.getDestination()+File.separator+iCopy+"_"+this.bb.getName().replace(" ", "_"))) && hasUpdate;
												
			}
			// si c'est une sauvegarde compressée ou protégée
			// The five pollers of a backup share its Temp folder, and those of one number the
			// static state of their unzip helper: one compressed pass at a time.
			else synchronized(CL_Monitor.class) {
								
				// fichier compressé
				if(new File(this.bb.getDestination()+File.separator+iCopy+"_"+this.bb.getName().replace(" ", "_")+this.bb.getCompressionExtension()).exists()) {
							
					
					// delete
					if(new File(PATH_TEMP+File.separator+iCopy+"_"+this.bb.getName().replace(" ", "_")).exists())hasUpdate =
							CL_FileDelete1.deleteFile
							(new File(PATH_TEMP+File.separator+iCopy+"_"+this.bb.getName().replace(" ", "_"))) && hasUpdate;
					
					// unzip dans le répertoire temporaire
					if (hasUpdate && !this.STOP){
						// Close below runs whatever unzip returned. With no archive at destination
						// this whole branch is skipped and hasUpdate stays true.
						if(this.bb.getProtected())hasUpdate = CL_FileUnZipWithPassword1.unzipFileAll
								(null, this.bb,
								this.bb.getDestination()+File.separator+iCopy+"_"+this.bb.getName().replace(" ", "_")+this.bb.getCompressionExtension(), 
								PATH_TEMP+File.separator+iCopy+"_"+this.bb.getName().replace(" ", "_"),
								true, true) && hasUpdate;
						else hasUpdate = CL_FileUnZip1.unzipFileAll
								(null, this.bb,
								this.bb.getDestination()+File.separator+iCopy+"_"+this.bb.getName().replace(" ", "_")+this.bb.getCompressionExtension(), 
								PATH_TEMP+File.separator+iCopy+"_"+this.bb.getName().replace(" ", "_"),
								true, true) && hasUpdate;
					
						// close
						if(this.bb.getProtected())hasUpdate = CL_FileUnZipWithPassword1.close() && hasUpdate;
						else hasUpdate = CL_FileUnZip1.close() && hasUpdate;
					}
								
					// monitoring de la source, against the unpacked copy as against a copy folder
					if(hasUpdate && !this.STOP)hasUpdate = monitorCopy
							(new File(PATH_TEMP+File.separator+iCopy+"_"+this.bb.getName().replace(" ", "_"))) && hasUpdate;

					// delete
					if(new File(PATH_TEMP+File.separator+iCopy+"_"+this.bb.getName().replace(" ", "_")).exists())hasUpdate =
							CL_FileDelete1.deleteFile
							(new File(PATH_TEMP+File.separator+iCopy+"_"+this.bb.getName().replace(" ", "_"))) && hasUpdate;
										
				}
			}

			// Marked by the pass that found a change (or a failed step); the loop then ends.
			if(!hasUpdate) CL_Backups.updateHasUpdateByID(this.bb.getId());
			
			try { // une fois opération finie, attendre le délai de monitoring (en minutes) pour relancer une étude
				// Minutes to milliseconds, 5 gives 300000; an interrupt only cuts the wait short.
				Thread.sleep(bb.getMonitoringTime() * 60 * 1000);
			} catch (Exception e) {}
		}
	}

	// Compares the source with the latest copy _fCopy, a copy folder or the archive unpacked into
	// Temp; true when it is up to date.
	private boolean monitorCopy(File _fCopy){
		// si c'est un fichier
		if(!new File(this.bb.getSource()).isDirectory() && new File(this.bb.getSource()).getParent() != null ){
			// A path with no parent goes to the directory branch. Example target: copy 3, name
			// "My Docs" gives 3_My_Docs with the file name below it.
			return CL_FileMonitoring1.monitorFile
					(new File(this.bb.getSource()),
					new File(_fCopy+File.separator+new File(this.bb.getSource()).getName()),
							this.bb.getSaveOverwriteFiles());
		}
		// si c'est un répertoire
		if (bb.getSaveSubDirectories()) return CL_FileMonitoring1.monitorDirectory
				(null, this.bb,
				new File(this.bb.getSource()),
				_fCopy,
				this.bb.getSaveOverwriteFiles(),
				this.bb.getSaveExcludes(),
				this.bb.getSaveExtensions(),
				this.bb.getSaveIncludes(),
				this.bb.getSaveIncludesExtensions(),
				this.bb.getSaveExcludesDossier(),
				this.bb.getSaveExtensionsDossier(),
				this.bb.getSaveIncludesDossier(),
				this.bb.getSaveIncludesExtensionsDossier());
		return CL_FileMonitoring1.monitorOneDirectory(null, this.bb, new File(this.bb.getSource()),
				_fCopy,
				this.bb.getSaveOverwriteFiles(),
				this.bb.getSaveExcludes(),
				this.bb.getSaveExtensions(),
				this.bb.getSaveIncludes(),
				this.bb.getSaveIncludesExtensions());
	}

}
