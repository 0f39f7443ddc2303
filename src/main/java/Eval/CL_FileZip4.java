/*
 * Builds one ZIP archive from files on disk, keeping the open streams, base directory and file
 * count in static fields that every method shares. A caller runs initialize first to open the
 * archive, set the compression level and start a progress thread. It then adds files with
 * zipDirectoryAll or zipDirectory, which walk folders and apply folder-name filters, or with
 * zipOneDirectoryAll or addOneFile, which add files without entering subfolders. Each add checks
 * the save and restore stop flags and the file-suffix filters before copying bytes. close stops
 * the thread and finishes the archive.
 */
package Eval;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Translations;

import Bean.CL_BeanBackup;

import Logs.CL_LogRestore;
import Logs.CL_LogSave;

import Restore.CL_RestoreBackupA4;
import Restore.CL_RestoreBackupB4;

import Save.CL_SaveBackup4;

import Util.CL_Octet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Every member is static, so only one archive can be open at a time; calls must run as initialize,
 * then any add methods, then close.
 */
public class CL_FileZip4 {
	
	/**
	 * Null until initialize succeeds and set back to null by close, so an add made outside that
	 * window fails inside its try and returns false.
	 */
	private static ZipOutputStream zos = null;
	
	private static FileOutputStream fos = null;
	
	/**
	 * Raised once for each file an add method tries to write, including failed or stopped copies;
	 * initialize does not clear it, only reset does.
	 */
	public static long m_lCount = 0;

	/**
	 * Always ends with "/" once initialize has run; entry names are cut from file paths using its
	 * length.
	 */
	private static String m_sBaseDirectory = null;
	
	private static String m_sZipFile = null;
	
	private static CL_EvalZipCopySaveThread4 m_ect = null;
	
	/**
	 * Resets the four log fields to "..." and then opens the archive. _sBaseDirectory is used
	 * before the try, so a null value throws instead of returning false. Returns false when
	 * opening the file or starting the thread throws.
	 */
	public static boolean initialize(CL_Controller _controller, CL_BeanBackup _bb, boolean _bForce, String _sPathZip, String _sBaseDirectory, int _iLevel) {
		
		boolean bOK = true;
		
		CL_LogSave.m_sCurrentFileSource4 	= "...";
		CL_LogSave.m_sCurrentFileDestination4 = "...";
		CL_LogRestore.m_sCurrentFileSource4 	= "...";
		CL_LogRestore.m_sCurrentFileDestination4 = "...";
		
		m_sBaseDirectory = _sBaseDirectory;
		// The trailing slash lets addFile cut entry names with length() - 1 whatever form the
		// caller passed.
		if (!m_sBaseDirectory.endsWith("/"))
			m_sBaseDirectory += "/";
		
		
		try {
			m_sZipFile = _sPathZip;
			fos = new FileOutputStream(_sPathZip);
			zos = new ZipOutputStream(fos);
			/**
			  * Definie la methode de compression.
			  */
			zos.setMethod(ZipOutputStream.DEFLATED);
			// Level 0 maps to Deflater level 0, 1 to level 1 and 2 to level 9; any other value
			// leaves the stream's default level.
			if (_iLevel==0)
				zos.setLevel(0);
			else if (_iLevel==1)
				zos.setLevel(1);
			else if (_iLevel==2)
				zos.setLevel(9);

			/**
			 * Lance le thread d'évaluation ...
			 */
			if (_bForce)
				m_ect = new CL_EvalZipCopySaveThread4(_controller, _bb, CL_Translations.translateByID( 84, CL_Application.m_sLang )+" : "+_bb.getName());
			else
				m_ect = new CL_EvalZipCopySaveThread4(_controller, _bb, CL_Translations.translateByID( 120, CL_Application.m_sLang )+" : "+_bb.getName());
			// Only reached once both streams are open, so a failed open starts no new thread.
			m_ect.startThread();
			
		}
		catch (Exception e ) {
			// On failure the method returns false without closing a FileOutputStream that may
			// already be open; close() still releases it.
			CL_LogSave.write( 3, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "" );
			bOK = false;
		}
		return bOK;
	}
	

	public static boolean zipDirectoryAll( File in, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes,
			boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier) {

		boolean bOK = true;

		/* obtient la liste des répertoires et fichiers */
		File[] childs = in.listFiles();

		/* vérifie si son contenu est non nul */
		if (childs != null) {
			/* traite chaque fichier de la liste */
			for (int i=0; i<childs.length; i++) {
				// The call comes before && so every child is still zipped after an earlier
				// failure; the result is false if any child failed.
				bOK = zipDirectory(childs[i], _bExcludes, _sExcludes, _bIncludes, _sIncludes, 
						_bExcludesDossier, _sExcludesDossier, _bIncludesDossier, _sIncludesDossier) 
				&& bOK;
			}
		}

		return bOK;
	}
	
	public static boolean zipDirectory( File in, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes,
			boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier) {

		boolean bOK = true;

		/* si le fichier est caché ... */
		if (in.isHidden())
			return true;

		/* si c'est un dossier ... */
		if (in.isDirectory()) {
			
			// Folder names are compared whole and case-insensitively. With includes on, the
			// subfolders of an included folder are visited with that filter off, so they are kept
			// whatever their own names.
			if (_bExcludesDossier) {
				/**
				 * Exclus certains dossiers ...
				 */
				String[] s = _sExcludesDossier.split(";");
				for (int i=0; i<s.length; i++) {
					if (in.getName().toLowerCase().equals(s[i].toLowerCase()))
						return true;
				}
			}
			
			if (_bIncludesDossier) {
				/**
				 * Inclus certains dossiers ...
				 */
				boolean bIncludeDossier = false;
				String[] s = _sIncludesDossier.split(";");
				for (int i=0; i<s.length; i++) {
					if (in.getName().toLowerCase().equals(s[i].toLowerCase()))
						bIncludeDossier = true;
				}
				if (!bIncludeDossier)
					return true;
			}
			
			/* obtient la liste des répertoires et fichiers */
			File[] childs = in.listFiles();

			/* vérifie si son contenu est non nul */
			if (childs != null) {
				/* traite chaque fichier de la liste */
				for (int i=0; i<childs.length; i++) {
					if (!childs[i].isHidden()){
						bOK = zipDirectory(childs[i], _bExcludes, _sExcludes, _bIncludes, _sIncludes, 
								_bExcludesDossier, _sExcludesDossier, false, _sIncludesDossier) 
						&& bOK;
					}
				}
			}
		} else {
			/* ajoute le fichier */
			bOK = addFile(in.getPath(), _bExcludes, _sExcludes, _bIncludes, _sIncludes) && bOK;
			// Yields after each file so the progress thread and the UI get CPU time during long
			// walks.
			Thread.yield();
		}

		return bOK;
	}
	
	
	/**
	 * Adds only the regular, non-hidden files directly inside in and does not descend into
	 * subdirectories; entry names are still built relative to the base directory by addFile.
	 */
	public static boolean zipOneDirectoryAll( File in, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes,
			boolean _bExcludesDossier, String _sExcludesDossier, boolean _bIncludesDossier, String _sIncludesDossier) {

		boolean bOK = true;

		/* obtient la liste des répertoires et fichiers */
		File[] childs = in.listFiles();

		/* vérifie si son contenu est non nul */
		if (childs != null) {
			/* traite chaque fichier de la liste */
			for (int i=0; i<childs.length; i++) {
				if (!childs[i].isHidden() && childs[i].isFile()){
					bOK = addFile(childs[i].getPath(), _bExcludes, _sExcludes, _bIncludes, _sIncludes) 
					&& bOK;
				}
			}
		}
		return bOK;
	}
	
	/**
	 * Returns true for hidden or filtered-out files, since skipping is not an error. Returns false
	 * when a stop flag is set or the copy throws. The path must begin with the base directory
	 * given to initialize, because the entry name is cut from it by position.
	 */
	public static boolean addFile(String _sPath, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes) {
		
		boolean bOK = true;
		
		/* obtient le fichier */
		File obj = new File(_sPath);

		/* si le fichier est caché ... */
		if (obj.isHidden())
			return true;

		/* vérifie si arrêt ... */
		if (CL_SaveBackup4.STOP)
			return false;
		// Checked before any output, so once any save or restore stop is raised, each later call
		// writes nothing and reports failure.
		if (CL_RestoreBackupA4.STOP || CL_RestoreBackupB4.STOP)
			return false;
		
		if (_bExcludes) {
			// Each token is a case-insensitive suffix of the full path, so "txt" also matches
			// "atxt". Exclusion is checked before inclusion and wins.
			String[] s = _sExcludes.split(";");
			for (int i=0; i<s.length; i++) {
				if (s[i].length() > 0 && _sPath.toLowerCase().endsWith(s[i].toLowerCase()))
					return true;
			}
		}
		
		if (_bIncludes) {
			boolean bInclude = false;
			String[] s = _sIncludes.split(";");
			for (int i=0; i<s.length; i++) {
				// Empty tokens are not skipped here. An empty _sIncludes splits into one empty
				// token, and endsWith("") is true, so every file is included.
				if (_sPath.toLowerCase().endsWith(s[i].toLowerCase()))
					bInclude = true;
			}
			if (bInclude) { 
				CL_LogSave.write(3, CL_Translations.translateByID( 78, CL_Application.m_sLang )+" "+_sPath+" - "+CL_Octet.convert(""+obj.length()), "[ZIP] "+_sPath, "[TO] "+m_sZipFile, "" );
				
				FileInputStream fis = null;
				ZipEntry zipEntry = null;
				
				try {
					/**
					 * Open file ...
					 */
					fis = new FileInputStream(_sPath);

					/* crée la nouvelle entrée, relative au dossier de base */
					if (new File(m_sBaseDirectory).getParentFile() == null)
						zipEntry = new ZipEntry(_sPath.substring(Math.max(m_sBaseDirectory.lastIndexOf("/")-1, 0), _sPath.length()));
					else
						zipEntry = new ZipEntry(_sPath.substring(m_sBaseDirectory.length()-1, _sPath.length()));
					// Example: with base "/home/user/" (length 11) the path
					// "/home/user/docs/a.txt" is cut from index 10, giving "/docs/a.txt". With
					// base "/" there is no parent, and index max(0-1, 0) = 0 keeps the whole path.
					// A name already in the archive makes putNextEntry throw, which is logged and
					// returns false.
					zos.putNextEntry(zipEntry);

					/* ajoute le contenu du fichier */
					byte[] bytes = new byte[1024];
					int length;
					// read gives -1 at end of file. A stop flag raised mid-file also ends the
					// loop, leaving a shortened entry that is still counted while bOK stays true.
					while((length = fis.read(bytes)) >= 0 && !CL_SaveBackup4.STOP && !CL_RestoreBackupA4.STOP && !CL_RestoreBackupB4.STOP) {
						zos.write(bytes, 0, length);
					}
					
				} 
				catch (Exception e ) {
					CL_LogSave.write( 3, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "" );
					bOK = false;
				}
				catch (OutOfMemoryError e) {
					bOK = false;
				}
				finally {
					if (fis != null) {
						try {
							fis.close();
						} catch(Exception e1) {
						}
						fis = null;
					}
				}

				// The time is set from the source file only after its bytes are written; zipEntry
				// stays null when opening the file failed.
				if (zipEntry != null)
					zipEntry.setTime(obj.lastModified());

				/**
				 * Compteur ...
				 */
				m_lCount += 1;
			}
		}
		else {
			// Without an include filter, every file that passed the exclude check is written,
			// using the same naming and copy steps as the included branch.
			CL_LogSave.write(3, CL_Translations.translateByID( 78, CL_Application.m_sLang )+" "+_sPath+" - "+CL_Octet.convert(""+obj.length()), "[ZIP] "+_sPath, "[TO] "+m_sZipFile, "" );
			
			FileInputStream fis = null;
			ZipEntry zipEntry = null;
			
			try {
				/**
				 * Open file ...
				 */
				fis = new FileInputStream(_sPath);
				
				/* crée la nouvelle entrée */
				if (new File(m_sBaseDirectory).getParentFile() == null)
					zipEntry = new ZipEntry(_sPath.substring(Math.max(m_sBaseDirectory.lastIndexOf("/")-1, 0), _sPath.length()));
				else
					zipEntry = new ZipEntry(_sPath.substring(m_sBaseDirectory.length()-1, _sPath.length()));
				zos.putNextEntry(zipEntry);
				

				/* ajoute le contenu du fichier */
				byte[] bytes = new byte[1024];
				int length;
				while((length = fis.read(bytes)) >= 0 && !CL_SaveBackup4.STOP && !CL_RestoreBackupA4.STOP && !CL_RestoreBackupB4.STOP) {
					zos.write(bytes, 0, length);
				}
				
			} 
			catch (Exception e ) {
				CL_LogSave.write( 3, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "" );
				bOK = false;
			}
			catch (OutOfMemoryError e) {
				CL_LogSave.write( 3, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "" );
				bOK = false;
			}
			finally {
				if (fis != null) {
					try {
						fis.close();
					} catch(Exception e1) {
					}
					fis = null;
				}
			}

			if (zipEntry != null)
				zipEntry.setTime(obj.lastModified());
			

			/**
			 * Compteur ...
			 */
			m_lCount += 1;
		}
		Thread.yield();
		return bOK;
	}
	
	
	/**
	 * Differs from addFile in two ways: it has no hidden-file check, and it names the entry with
	 * the bare file name. This suits single files outside the base directory.
	 */
	public static boolean addOneFile(String _sPath, boolean _bExcludes, String _sExcludes, boolean _bIncludes, String _sIncludes) {
		
		boolean bOK = true;

		/* vérifie si arrêt ... */
		if (CL_SaveBackup4.STOP)
			return false;
		if (CL_RestoreBackupA4.STOP || CL_RestoreBackupB4.STOP)
			return false;
		
		if (_bExcludes) {
			String[] s = _sExcludes.split(";");
			for (int i=0; i<s.length; i++) {
				if (s[i].length() > 0 && _sPath.toLowerCase().endsWith(s[i].toLowerCase()))
					return true;
			}
		}
		
		if (_bIncludes) {
			boolean bInclude = false;
			String[] s = _sIncludes.split(";");
			for (int i=0; i<s.length; i++) {
				if (_sPath.toLowerCase().endsWith(s[i].toLowerCase()))
					bInclude = true;
			}
			if (bInclude) { 
				CL_LogSave.write( 3, CL_Translations.translateByID( 78, CL_Application.m_sLang )+" "+_sPath+" - "+CL_Octet.convert(""+new File(_sPath).length()), "[ZIP] "+_sPath, "[TO] "+m_sZipFile, "" );
				
				FileInputStream fis = null;
				ZipEntry zipEntry = null;
				
				try {
					/**
					 * Open file ...
					 */
					fis = new FileInputStream(_sPath);

					/* crée la nouvelle entrée avec le seul nom du fichier */
					zipEntry = new ZipEntry(new File(_sPath).getName());
					// Because only the name is kept, two files such as "a/x.txt" and "b/x.txt"
					// collide; the second putNextEntry throws and the call returns false.
					zos.putNextEntry(zipEntry);

					/* ajoute le contenu du fichier */
					byte[] bytes = new byte[1024];
					int length;
					while((length = fis.read(bytes)) >= 0 && !CL_SaveBackup4.STOP && !CL_RestoreBackupA4.STOP && !CL_RestoreBackupB4.STOP) {
						zos.write(bytes, 0, length);
					}
					
				} 
				catch (Exception e ) {
					CL_LogSave.write( 3, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "" );
					bOK = false;
				}
				catch (OutOfMemoryError e) {
					CL_LogSave.write( 3, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "" );
					bOK = false;
				}
				finally {
					if (fis != null) {
						try {
							fis.close();
						} catch(Exception e1) {
						}
						fis = null;
					}
				}

				if (zipEntry != null)
					zipEntry.setTime(new File(_sPath).lastModified());

				/**
				 * Compteur ...
				 */
				m_lCount += 1;
			}
		}
		else {
			CL_LogSave.write(3, CL_Translations.translateByID( 78, CL_Application.m_sLang )+" "+_sPath+" - "+CL_Octet.convert(""+new File(_sPath).length()), "[ZIP] "+_sPath, "[TO] "+m_sZipFile, "" );
			
			FileInputStream fis = null;
			ZipEntry zipEntry = null;
			
			try {
				/**
				 * Open file ...
				 */
				fis = new FileInputStream(_sPath);
				
				/* crée la nouvelle entrée */
				zipEntry = new ZipEntry(new File(_sPath).getName());
				zos.putNextEntry(zipEntry);
				

				/* ajoute le contenu du fichier */
				byte[] bytes = new byte[1024];
				int length;
				while((length = fis.read(bytes)) >= 0 && !CL_SaveBackup4.STOP && !CL_RestoreBackupA4.STOP && !CL_RestoreBackupB4.STOP) {
					zos.write(bytes, 0, length);
				}
				
			} 
			catch (Exception e ) {
				CL_LogSave.write( 3, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "" );
				bOK = false;
			}
			catch (OutOfMemoryError e) {
				CL_LogSave.write( 3, ">>>>>>>>>>>>> "+e.getMessage(), "", "", "" );
				bOK = false;
			}
			finally {
				if (fis != null) {
					try {
						fis.close();
					} catch(Exception e1) {
					}
					fis = null;
				}
			}

			if (zipEntry != null)
				zipEntry.setTime(new File(_sPath).lastModified());
			

			/**
			 * Compteur ...
			 */
			m_lCount += 1;
		}
		Thread.yield();
		return bOK;
	}
	
	/**
	 * Stops the progress thread before finishing the archive. Fields are nulled, so a second close
	 * is harmless and a later initialize starts fresh.
	 */
	public static boolean close() {
		
		boolean bOK = true;
		
		if (m_ect != null)
			m_ect.stopThread();
		
		if (zos != null) {
			try {
				// Closing the ZipOutputStream ends the last entry, writes the central directory
				// and closes fos as well, so the fos close below is a no-op on success.
				zos.close();
			} catch(Exception e1) {
				bOK = false;
			}
			zos = null;
		}
		if (fos != null) {
			try {
				fos.close();
			} catch(Exception e1) {
				bOK = false;
			}
			fos = null;
		}
		return bOK;
	}
	
	/**
	 * Must be called between archives if getCount should report one archive only, since initialize
	 * leaves the count as it is.
	 */
	public static void reset() {
		m_lCount = 0;
	}
	
	public static long getCount() {
		return m_lCount;
	}
}
