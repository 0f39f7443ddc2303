package Monitor;

import Application.Model.CL_Backups;

import Bean.CL_BeanBackup;

import Constants.CL_Constants;

import Eval.CL_FileDelete4;
import Eval.CL_FileMonitoring4;
import Eval.CL_FileUnZip4;
import Eval.CL_FileUnZipWithPassword4;

import java.io.File;

/**
 * Background poller for one backup plan. It repeats a pass every getMonitoringTime minutes until
 * STOP is set, a path is missing, or any step reports false.
 */
public class CL_MonitoringThread4 extends Thread implements CL_Constants
{
	private CL_BeanBackup bb = null;
	
	/**
	 * Checked at the loop head and before most steps. A stop therefore takes effect between steps
	 * or after the current sleep.
	 */
	public volatile boolean STOP = false;
	
	public CL_MonitoringThread4(CL_BeanBackup _bb)
	{
		this.setPriority(Thread.MIN_PRIORITY);
		
		bb = _bb;
	}
	
	public void run()
	{
		// True while the source is as in the latest copy: the helpers answer true for "up to
		// date", and each step's result is ANDed in after the call. One false marks the backup
		// and ends the loop once the pass finishes.
		boolean hasUpdate = true;
		
		// Tant que le Thread doit etre actif
		
		while (STOP==false && hasUpdate==true)
		{
			// The record is read again each pass, as a save since the last pass moves CURRENT. A
			// deleted backup ends the thread.
			try
			{
				bb = CL_Backups.getById(bb.getId());
			}
			catch (Exception e)
			{
				return;
			}
			if (bb==null)
			{
				return;
			}
			
			// Traitement du plan de sauvegarde
			
			if (new File(bb.getSource()).exists()==false)
			{
				// A missing source ends the thread without recording an update.
				return;
			}
			
			if (new File(bb.getDestination()).exists()==false)
			{
				return;
			}
			
			// The latest copy is the one before CURRENT, which already names the next slot: with 3
			// copies, current 2 gives 1 and current 1 gives 3.
			int iCopy = (bb.getCurrent()-1==0) ? bb.getTotal() : bb.getCurrent()-1;
			
			if (bb.getCompressed()==false && bb.getProtected()==false)
			{
				if (hasUpdate==true && STOP==false)
				{
					hasUpdate = monitorCopy(
						new File(
							bb.getDestination()+File.separator+
							iCopy+"_"+bb.getName().replace(" ", "_")
						)
					) && hasUpdate;
				}
			}
			// The five pollers of a backup share its Temp folder, and those of one number the
			// static state of their unzip helper: one compressed pass at a time.
			else synchronized (CL_Monitor.class) // Gestion des fichiers compresses et proteges
			{
				// Verification de l'existence du fichier Zip
				
				if (new File(
						bb.getDestination()+File.separator+
						iCopy+"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension()
					)
				.exists()==true)
				{
					// Si il existe, il faut le decompresser dans le dossier temporaire
					
					// Suppression des precedents fichiers temporaires
					
					if (new File(PATH_TEMP+File.separator+iCopy+"_"+bb.getName().replace(" ", "_")).exists()==true)
					{
						// Earlier extracted files are cleared first, so the unzip starts from an
						// empty folder.
						hasUpdate = CL_FileDelete4.deleteFile(
							new File(
								PATH_TEMP+File.separator+iCopy+"_"+bb.getName().replace(" ", "_")
							)
						) && hasUpdate;
					}
					
					// UnZIP dans le repertoire temporaire
					
					if (hasUpdate==true && STOP==false)
					{
						if (bb.getProtected())
						{
							hasUpdate = CL_FileUnZipWithPassword4.unzipFileAll(
								null
							,
								bb
							,
								bb.getDestination()+File.separator+
								iCopy+"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension()
							,
								PATH_TEMP+File.separator+iCopy+"_"+bb.getName().replace(" ", "_")
							,
								true
							,
								true
							) && hasUpdate;
						}
						else
						{
							hasUpdate = CL_FileUnZip4.unzipFileAll(
								null
							,
								bb
							,
								bb.getDestination()+File.separator+
								iCopy+"_"+bb.getName().replace(" ", "_")+bb.getCompressionExtension()
							,
								PATH_TEMP+File.separator+iCopy+"_"+bb.getName().replace(" ", "_")
							,
								true
							,
								true
							) && hasUpdate;
						}
						
						// The close result counts too, so a failed close also stops the loop.
						if (bb.getProtected())
						{
							hasUpdate = CL_FileUnZipWithPassword4.close() && hasUpdate;
						}
						else
						{
							hasUpdate = CL_FileUnZip4.close() && hasUpdate;
						}
					}
					
					// Comparaison de la source avec la copie decompressee, comme avec un dossier
					
					if (hasUpdate==true && STOP==false)
					{
						hasUpdate = monitorCopy(
							new File(PATH_TEMP+File.separator+iCopy+"_"+bb.getName().replace(" ", "_"))
						) && hasUpdate;
					}
					
					// Suppression des fichiers temporaires
					
					if (new File(PATH_TEMP+File.separator+iCopy+"_"+bb.getName().replace(" ", "_")).exists()==true)
					{
						// This runs whether or not the earlier steps succeeded or STOP was set, so
						// the temp folder is removed in every case.
						hasUpdate = CL_FileDelete4.deleteFile(
							new File(
								PATH_TEMP+File.separator+iCopy+"_"+bb.getName().replace(" ", "_")
							)
						) && hasUpdate;
					}
				}
			}
			
			// Mise a jour du champ de mise a jour de la sauvegarde
			
			if (hasUpdate==false)
			{
				// Recorded by the pass that found a change (or a failed step); the loop then ends.
				CL_Backups.updateHasUpdateByID(bb.getId());
			}
			
			try
			{
				// The value is in minutes, so 5 gives 300000 ms. An interrupt is swallowed and the
				// loop rechecks STOP.
				sleep(bb.getMonitoringTime()*60*1000);
			}
			catch (Exception e)
			{
				
			}
		}
	}
	
	/**
	 * Compares the source with the latest copy _fCopy, a copy folder or the archive unpacked into
	 * Temp. True when it is up to date.
	 */
	private boolean monitorCopy(File _fCopy)
	{
		// Only a plain file with a parent folder is compared alone. Directories and parentless
		// paths go to the directory branch.
		if (new File(bb.getSource()).isDirectory()==false && new File(bb.getSource()).getParent()!=null)
		{
			// The target is the copy folder, then the file name: "D:\bk\3_My_plan" and "a.txt"
			// give "D:\bk\3_My_plan\a.txt".
			return CL_FileMonitoring4.monitorFile(
				new File(bb.getSource())
			,
				new File(_fCopy+File.separator+new File(bb.getSource()).getName())
			,
				bb.getSaveOverwriteFiles()
			);
		}
		
		// Without subdirectories, only the file filter lists are passed, as the save does.
		if (bb.getSaveSubDirectories())
		{
			return CL_FileMonitoring4.monitorDirectory(
				null
			,
				bb
			,
				new File(bb.getSource())
			,
				_fCopy
			,
				bb.getSaveOverwriteFiles()
			,
				bb.getSaveExcludes()
			,
				bb.getSaveExtensions()
			,
				bb.getSaveIncludes()
			,
				bb.getSaveIncludesExtensions()
			,
				bb.getSaveExcludesDossier()
			,
				bb.getSaveExtensionsDossier()
			,
				bb.getSaveIncludesDossier()
			,
				bb.getSaveIncludesExtensionsDossier()
			);
		}
		
		return CL_FileMonitoring4.monitorOneDirectory(
			null
		,
			bb
		,
			new File(bb.getSource())
		,
			_fCopy
		,
			bb.getSaveOverwriteFiles()
		,
			bb.getSaveExcludes()
		,
			bb.getSaveExtensions()
		,
			bb.getSaveIncludes()
		,
			bb.getSaveIncludesExtensions()
		);
	}
}
