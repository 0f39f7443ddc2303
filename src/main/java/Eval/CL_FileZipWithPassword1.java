/*
 * Builds an AES-encrypted zip archive from files and directory trees for the save and restore
 * jobs, logging each file as it is added. initialize must run first: it opens the archive, fills
 * the shared ZipParameters and starts a progress thread. zipDirectoryAll and zipDirectory walk a
 * tree recursively and pass each file to addFile. zipOneDirectoryAll adds only the files directly
 * in one directory, and addOneFile adds a single path. Every add reads the same static archive,
 * parameters and base directory, bumps m_lCount, and close stops the progress thread.
 */
package Eval;

import Application.CL_Application;
import Application.Controller.CL_Controller;
import Application.Model.CL_Translations;

import Bean.CL_BeanBackup;

import Logs.CL_LogRestore;
import Logs.CL_LogSave;

import Restore.CL_RestoreBackupA1;
import Restore.CL_RestoreBackupB1;

import Save.CL_SaveBackup1;

import Util.CL_Octet;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

	/**
	 * Evalue des répertoires, Fichiers
	 */
	public class CL_FileZipWithPassword1
	{

		/**
		 * Archive and parameters are static and shared by every add method, so nothing can be
		 * added before initialize has set them; until then addFile or addOneFile would fail on a
		 * null.
		 */
		private static ZipFile zf = null;
		private static ZipParameters zipParameters = null;

		/**
		 * Counts attempted adds, including ones whose zip call failed, but not excluded, hidden or
		 * stopped files; only reset() sets it back to zero.
		 */
		public static long 	m_lCount = 0;
		/**
		 * Always ends with "/" after initialize, which the substring offsets in addFile depend on.
		 */
		private static String m_sBaseDirectory = null;
		private static String m_sZipFile = null;

		private static CL_EvalZipCopySaveThread1 m_ect = null;

		// ###########################################
		public static boolean initialize(CL_Controller _controller,
										 CL_BeanBackup _bb,
										 boolean _bForce,
										 String _sPathZip,
										 String _sBaseDirectory,
										 int _iLevel)
		{
			// Result is false only when opening the archive, building the parameters or starting
			// the thread throws.
			boolean bOK = true;

      // Clears the current-file fields shown by both save and restore logs before the new run
      // starts.
      CL_LogSave.m_sCurrentFileSource1 = "...";
      CL_LogSave.m_sCurrentFileDestination1 = "...";
      CL_LogRestore.m_sCurrentFileSource1 = "...";
      CL_LogRestore.m_sCurrentFileDestination1 = "...";

			m_sBaseDirectory = _sBaseDirectory;
			// Example: "/home/u/docs" becomes "/home/u/docs/", so length - 1 in addFile points at
			// that final slash.
			if (!m_sBaseDirectory.endsWith("/"))
			{
				m_sBaseDirectory += "/";
			}

			try
			{
				m_sZipFile = _sPathZip;

				zf = new ZipFile(_sPathZip);

				zipParameters = new ZipParameters();
				zipParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
				zipParameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL); // _iLevel n'est pas utilise, niveau fixe a 5

				// Set the encryption flag to true
				zipParameters.setEncryptFiles(true);
				// Set the encryption method to AES Zip Encryption
				zipParameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
				// Encoding 0, 1 and 2 select 128, 192 and 256-bit AES keys.
				if (_bb.getEncoding() == 0)
				{
					zipParameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_128);
				}
				else if (_bb.getEncoding() == 1)
				{
					zipParameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_192);
				}
				else if (_bb.getEncoding() == 2)
				{
					zipParameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
				}
				zipParameters.setPassword(_bb.getPassword());

				// Both branches start the same thread; only the label differs, using translation
				// 84 when forced and 120 otherwise.
				if (_bForce)
					m_ect = new CL_EvalZipCopySaveThread1(_controller, _bb, CL_Translations.translateByID(84, CL_Application.m_sLang) + " : " + _bb.getName());
				else
					m_ect = new CL_EvalZipCopySaveThread1(_controller, _bb, CL_Translations.translateByID(120, CL_Application.m_sLang) + " : " + _bb.getName());
				m_ect.startThread();
			}
			catch (Exception e1)
			{
				// An exception here is logged and reported as false, and the progress thread may
				// then not be running.
				CL_LogSave.write(0, ">>>>>>>>>>>>> " + e1.getMessage(), "", "", "");
				bOK = false;
			}

			return bOK;
		}

		/**
		 * Applies no directory filter to the root itself and only looks at its non-hidden
		 * children, each handed to zipDirectory with the full set of filters.
		 */
		public static boolean zipDirectoryAll(File in,
											  boolean _bExcludes,
											  String _sExcludes,
											  boolean _bIncludes,
											  String _sIncludes,
											  boolean _bExcludesDossier,
											  String _sExcludesDossier,
											  boolean _bIncludesDossier,
											  String _sIncludesDossier)
		{
			boolean bOK = true;

			// si _in est un répertoire, il est parcouru par cette meme fonction
			// si _in est un fichier il est ajouté à l'archive
			File[] childs = in.listFiles();
			// listFiles returns null when the directory cannot be read, and the directory is then
			// skipped while still reporting success.
			if (childs != null) // gestion acces access denied
			{
				for (int i = 0; i < childs.length; i++)
				{
					if (!childs[i].isHidden())
					{
						// The call is placed before && bOK so a failure earlier in the loop does
						// not short-circuit the remaining children.
						bOK = zipDirectory(childs[i],
								           _bExcludes,
								           _sExcludes,
								           _bIncludes,
								           _sIncludes,
								           _bExcludesDossier,
								           _sExcludesDossier,
								           _bIncludesDossier,
								           _sIncludesDossier) && bOK;
					}
				}
			}
			return bOK;
		}

		/**
		 * Returns true for anything skipped by a filter or for hidden entries, so false means only
		 * a failed add or a stop request.
		 */
		public static boolean zipDirectory(File in,
										   boolean _bExcludes,
										   String _sExcludes,
										   boolean _bIncludes,
										   String _sIncludes,
										   boolean _bExcludesDossier,
										   String _sExcludesDossier,
										   boolean _bIncludesDossier,
										   String _sIncludesDossier)
		{
			boolean bOK = true;
			if (in.isHidden()) return bOK;

			if (in.isDirectory())
			{
				// Directory names are compared whole and case-insensitively, with entries
				// separated by ";".
				if (_bExcludesDossier)
				{
					String[] s = _sExcludesDossier.split(";");
					for (int i = 0; i < s.length; i++)
					{
						if (in.getName().toLowerCase().equals(s[i].toLowerCase()))
						{
							return true;
						}
					}
				}

				// Subdirectories of an included directory are visited with this filter off, so
				// they are kept whatever their own names.
				if (_bIncludesDossier)
				{
					// The flag is set by any matching entry, and a directory that matches none is
					// skipped, children included.
					boolean bIncludeDossier = false;
					String[] s = _sIncludesDossier.split(";");
					for (int i = 0; i < s.length; i++)
					{
						if (in.getName().toLowerCase().equals(s[i].toLowerCase()))
						{
							bIncludeDossier = true;
						}
					}
					if (!bIncludeDossier)
					{
						return true;
					}
				}

				// si _in est un répertoire, il est parcouru par cette meme fonction
				// si _in est un fichier il est ajouté à l'archive
				File[] childs = in.listFiles();
				if (childs != null) // gestion acces access denied
				{
					for (int i = 0; i < childs.length; i++)
					{
						if (!childs[i].isHidden())
						{
							// Passing false here is what lets descendants of an included directory
							// through.
							bOK = zipDirectory(childs[i],
											   _bExcludes,
								               _sExcludes,
								               _bIncludes,
								               _sIncludes,
								               _bExcludesDossier,
								               _sExcludesDossier,
								               false,
								               _sIncludesDossier) && bOK;
						}
					}
				}
			}
			else  // Est un fichier
			{
				// Filtering by file name is left to addFile.
				bOK = addFile(in.getPath(),
							  _bExcludes,
	                          _sExcludes,
	                          _bIncludes,
	                          _sIncludes) && bOK;
				// Yields after each file so the progress thread and the UI get time during long
				// walks.
				Thread.yield();
			}

			return bOK;
		}

		/**
		 * Not recursive: subdirectories are ignored and only the directory filter arguments go
		 * unused.
		 */
		public static boolean zipOneDirectoryAll(File in,
												 boolean _bExcludes,
												 String _sExcludes,
												 boolean _bIncludes,
												 String _sIncludes,
												 boolean _bExcludesDossier,
												 String _sExcludesDossier,
												 boolean _bIncludesDossier,
												 String _sIncludesDossier)
		{
			boolean bOK = true;

			// seuls les fichiers du répertoire sont ajoutés à l'archive
			File[] childs = in.listFiles();
			if (childs != null) // gestion acces access denied
			{
				for (int i = 0; i < childs.length; i++)
				{
					if (!childs[i].isHidden())
					{
						if (childs[i].isFile())
						{
							bOK = addFile(childs[i].getPath(),
		                                 _bExcludes,
		                                 _sExcludes,
		                                 _bIncludes,
		                                 _sIncludes) && bOK;
						}
					}
				}
			}
			return bOK;
		}

		/**
		 * Paths are written under their position relative to m_sBaseDirectory. A stop request
		 * returns false before any filtering. An excluded file returns true without being logged
		 * or counted.
		 */
		public static boolean addFile(String _sPath,
									  boolean _bExcludes,
									  String _sExcludes,
									  boolean _bIncludes,
									  String _sIncludes)
		{
			boolean bOK = true;
			if (new File(_sPath).isHidden()) return bOK;
			// Each of the three STOP flags can end the walk, and the false result travels up
			// through every caller's && chain.
			if (CL_SaveBackup1.STOP) return false; // Si demande d'arret alors on arrete sans passer par le fichier de log
			if (CL_RestoreBackupA1.STOP) return false; // Si demande d'arret alors on arrete sans passer par le fichier de log
			if (CL_RestoreBackupB1.STOP) return false; // Si demande d'arret alors on arrete sans passer par le fichier de log

			if (_bExcludes)
			{
				String[] s = _sExcludes.split(";");
				for (int i = 0; i < s.length; i++)
				{
					// Suffix match, case-insensitive, so "tmp" excludes "a.TMP" and also "atmp".
					// Empty entries from ";;" are skipped.
					if (s[i].length() > 0 && _sPath.toLowerCase().endsWith(s[i].toLowerCase()))
					{
						return true;
					}
				}
			}

			if (_bIncludes)
			{
				boolean bInclude = false;
				String[] s = _sIncludes.split(";");
				for (int i = 0; i < s.length; i++)
				{
					// Unlike the exclude loop, an empty entry here matches every path, since any
					// string ends with "".
					if (_sPath.toLowerCase().endsWith(s[i].toLowerCase()))
					{
						bInclude = true;
						break;
					}
				}
				if (bInclude)
				{
					CL_LogSave.write(0, CL_Translations.translateByID(78, CL_Application.m_sLang) + " " + _sPath + " - " + CL_Octet.convert(new File(_sPath).length() + ""), "[ZIPc] " + _sPath, "[TO] " + m_sZipFile, ""); // compression fichier

					try
					{
						// Taken only when the base directory has no parent, as with "/". Example:
						// base "/" gives a start of max(0, 0 - 1) = 0, so "/a/b.txt" gets root
						// folder "/a/".
						if (new File(m_sBaseDirectory).getParentFile() == null)
						{
							zipParameters.setRootFolderInZip(_sPath.substring(Math.max(0, m_sBaseDirectory.lastIndexOf("/") - 1), _sPath.length() - new File(_sPath).getName().length()));
						}
						else
						{
							// Example: base "/home/u/docs/" (length 13) and path
							// "/home/u/docs/a/b.txt" (length 20, name length 5) give substring(12,
							// 15) = "/a/", while a file directly in the base gets "/".
							zipParameters.setRootFolderInZip(_sPath.substring(m_sBaseDirectory.length() - 1, _sPath.length() - new File(_sPath).getName().length()));
						}

						zf.addFile(new File(_sPath), zipParameters);
					}
					catch (Exception e1)
					{
						CL_LogSave.write(0, ">>>>>>>>>>>>> " + e1.getMessage(), "", "", "");
						bOK = false;
					}
					catch (OutOfMemoryError e)
					{
						CL_LogSave.write(0, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
						bOK = false;
					}
					// Incremented after the try, so failed adds are counted too.
					m_lCount++;
				}
			}
			else
			{
				CL_LogSave.write(0, CL_Translations.translateByID(78, CL_Application.m_sLang) + " " + _sPath + " - " + CL_Octet.convert(new File(_sPath).length() + ""), "[ZIPc] " + _sPath, "[TO] " + m_sZipFile, ""); // compression fichier

				try
				{
					if (new File(m_sBaseDirectory).getParentFile() == null)
					{
						zipParameters.setRootFolderInZip(_sPath.substring(Math.max(0, m_sBaseDirectory.lastIndexOf("/") - 1), _sPath.length() - new File(_sPath).getName().length()));
					}
					else
					{
						zipParameters.setRootFolderInZip(_sPath.substring(m_sBaseDirectory.length() - 1, _sPath.length() - new File(_sPath).getName().length()));
					}

					zf.addFile(new File(_sPath), zipParameters);
				}
				catch (Exception e1)
				{
					CL_LogSave.write(0, ">>>>>>>>>>>>> " + e1.getMessage(), "", "", "");
					bOK = false;
				}
				catch (OutOfMemoryError e)
				{
					CL_LogSave.write(0, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
					bOK = false;
				}
				m_lCount++;
			}

			Thread.yield();
			return bOK;
		}

		/**
		 * Unlike addFile, it does not skip hidden files and does not set a root folder. The file
		 * therefore goes in under whatever root folder the shared parameters last held, and stays
		 * at the archive root if addFile has not run since initialize.
		 */
		public static boolean addOneFile(String _sPath,
								 	  		boolean _bExcludes,
								 	  		String _sExcludes,
								 	  		boolean _bIncludes,
								 	  		String _sIncludes)
		{
			boolean bOK = true;
			if (CL_SaveBackup1.STOP) return false; // Si demande d'arret alors on arrete sans passer par le fichier de log
			if (CL_RestoreBackupA1.STOP) return false; // Si demande d'arret alors on arrete sans passer par le fichier de log
			if (CL_RestoreBackupB1.STOP) return false; // Si demande d'arret alors on arrete sans passer par le fichier de log

			if (_bExcludes)
			{
				String[] s = _sExcludes.split(";");
				for (int i = 0; i < s.length; i++)
				{
					if (s[i].length() > 0 && _sPath.toLowerCase().endsWith(s[i].toLowerCase()))
					{
						return true;
					}
				}
			}

			if (_bIncludes)
			{
				boolean bInclude = false;
				String[] s = _sIncludes.split(";");
				for (int i = 0; i < s.length; i++)
				{
					if (_sPath.toLowerCase().endsWith(s[i].toLowerCase()))
					{
						bInclude = true;
						break;
					}
				}
				if (bInclude)
				{
					CL_LogSave.write(0, CL_Translations.translateByID(78, CL_Application.m_sLang) + " " + _sPath + " - " + CL_Octet.convert(new File(_sPath).length() + ""), "[ZIPc] " + _sPath, "[TO] " + m_sZipFile, ""); // compression fichier

					try
					{
						zf.addFile(new File(_sPath), zipParameters);
					}
					catch (Exception e1)
					{
						CL_LogSave.write(0, ">>>>>>>>>>>>> " + e1.getMessage(), "", "", "");
						bOK = false;
					}
					catch (OutOfMemoryError e)
					{
						CL_LogSave.write(0, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
						bOK = false;
					}
					m_lCount++;
				}
			}
			else
			{
				CL_LogSave.write(0, CL_Translations.translateByID(78, CL_Application.m_sLang) + " " + _sPath + " - " + CL_Octet.convert(new File(_sPath).length() + ""), "[ZIPc] " + _sPath, "[TO] " + m_sZipFile, ""); // compression fichier

				try
				{
					zf.addFile(new File(_sPath), zipParameters);
				}
				catch (Exception e1)
				{
					CL_LogSave.write(0, ">>>>>>>>>>>>> " + e1.getMessage(), "", "", "");
					bOK = false;
				}
				catch (OutOfMemoryError e)
				{
					CL_LogSave.write(0, ">>>>>>>>>>>>> " + e.getMessage(), "", "", "");
					bOK = false;
				}
				m_lCount++;
			}

			Thread.yield();
			return bOK;
		}

		/**
		 * Only stops the progress thread; m_lCount keeps its value until reset() is called.
		 */
		public static boolean close()
		{
			boolean bOK = true;
			if (m_ect != null)
			m_ect.stopThread();
			return bOK;
		}

		public static void reset()
		{
			m_lCount = 0;
		}

		public static long getCount()
		{
			return m_lCount;
		}
	}
