package Bean;

/**
 * Bean de la table des sauvegardes.<BR>
 */
public class CL_BeanBackup implements Comparable<Object> {

	/**
	 * 0 until a value from the table is set.
	 */
	private int     m_iId                                   = 0;		//Id dans la table Sauvegardes
	private boolean m_bSelected                             = false;	
	/**
	 * Null until set. compareTo needs a non-null name on both beans.
	 */
	private String  m_sName                                 = null;     //Nom de la sauvegarde
	private String  m_sDesignation                          = null;     //Designation
	private String  m_sSource                               = null;     //Dossier source
	private String  m_sDestination                          = null;     //Dossier Destination
	private boolean m_bSave                                 = false;    //Case à cocher enregistrer
	private boolean m_bRestore                              = false;    //Case à cocher restaurer
	private long    m_lTime                                 = 0;        //Temps total de traitement de la sauvegarde
	private long    m_lLength                               = 0;        //Taille totale de la sauvegarde en octet
	/**
	 * Current and total both start at 1, not 0, so before a run sets them the count reads as 1 of
	 * 1 and the total is never zero.
	 */
	private int     m_iCurrent                              = 1;        //Index du dossier source en cours de traitement
	private int     m_iTotal                                = 1;        //Nombre de sous dossiers
	private boolean m_bSaveOverwriteFiles                   = false;    //Option de la sauvegarde- Ecraser les fichiers
	private boolean m_bSaveEmptyDirectory                   = false;    //Option de la sauvegarde- Créer les dossiers vides
	private boolean m_bSaveSubDirectories                   = false;    //Option de la sauvegarde- Sous-dossiers
	private boolean m_bSaveExcludes                         = false;    //Option de la sauvegarde- Exclure les extensions
	/**
	 * Extension lists default to null, not "", so readers must handle null until a setter runs.
	 */
	private String  m_sSaveExtensions                       = null;     //Option de la sauvegarde- Extensions à exclure
	private boolean m_bSaveIncludes                         = false;    //Option de la sauvegarde- Inclure les extensions
	private String  m_sSaveIncludesExtensions               = null;     //Option de la sauvegarde- Extensions à inclure
	private boolean m_bSaveExcludesDossier                  = false;    //Option de la sauvegarde- Exclure les extensions
	private String  m_sSaveExtensionsDossier                = null;     //Option de la sauvegarde- Extensions à exclure
	private boolean m_bSaveIncludesDossier                  = false;    //Option de la sauvegarde- Inclure les extensions
	private String  m_sSaveIncludesExtensionsDossier        = null;     //Option de la sauvegarde- Extensions à inclure
	private boolean m_bRestoreOverwriteFiles                = false;    //Option de la restauration- Ecraser les fichiers
	/**
	 * Dates of the last run start as "", not null, so they can be shown or compared before any
	 * run.
	 */
	private String  m_sSaveDateLastExecution                = "";		//Date de dernière sauvegarde
	private String  m_sReplaceDateLastExecution             = "";		//Date de dernier remplacement
	private String  m_sRestoreDateLastExecution             = "";		//Date de dernière restauration
	/**
	 * Failure counts are held as text and read "0" before any run has recorded one.
	 */
	private String  m_sSaveFailLastExecution                = "0";		//Nombre d'échec de la dernière sauvegarde
	private String  m_sReplaceFailLastExecution             = "0";		//Nombre d'échec du dernier remplacement
	private String  m_sRestoreFailLastExecution             = "0";		//Nombre d'échec de la dernière restauration
	private boolean m_bCompressed                           = false;    //Option de la sauvegarde- Compression
	private boolean m_bDeleteEmptyDirectories               = false;    //Option de la sauvegarde- Supprimer les dossiers inutiles
	private boolean m_bDeleteOldFiles                       = false;    //Option de la sauvegarde- Supprimer les anciens fichiers
	private boolean m_bProtected                            = false;    //Option de la sauvegarde- Protéger par un mot de passe 
	/**
	 * Stored as given, with no range check in this class.
	 */
	private int     m_iLevelCompression                     = 0;        //Option de la sauvegarde- Niveau de la compression
	private int     m_iEncoding                             = 0;        //Option de la sauvegarde- Encodage du zip
	/**
	 * Defaults to "" and is kept exactly as passed to setPassword.
	 */
	private String  m_sPassword                             = "";		//Mot de passe
	private String  m_sCompressionExtension                 = null;     //Extension du fichier zip de la sauvegarde
	/**
	 * "*" by default, until setGroup replaces it.
	 */
	private String  m_sGroup                                = "*";      //Group (à créer)
	/**
	 * Default holds the values 1 to 10, each in square brackets. setDates replaces the whole
	 * string without checking its format.
	 */
	private String  m_sDates                                ="[1][2][3][4][5][6][7][8][9][10]"; //Dates à exécuter
	private boolean m_isMonitoring                          = false;	//Surveillance active
	/**
	 * 0 until set. No unit or range is enforced in this class.
	 */
	private int     m_iMonitoringTime                       = 0;		//Intervalle de vérification de la surveillance
	/**
	 * False by default. Only setHasUpdate changes it.
	 */
	private boolean m_hasUpdate                             = false;	//A effectué une mise à jour
	
	public CL_BeanBackup() { // Constructeur
		super();
	}
	public int    getId() { // Accesseur
		return m_iId;
	}
	public boolean getSelected() { // Accesseur
		return m_bSelected;
	}
	public String getName() { // Accesseur
		return m_sName;
	}
	public String getDesignation() { // Accesseur
		return m_sDesignation;
	}
	public String getSource() { // Accesseur
		return m_sSource;
	}
	public String getDestination() { // Accesseur
		return m_sDestination;
	}
	public boolean getSave() { // Accesseur
		return m_bSave;
	}
	public boolean getRestore() { // Accesseur
		return m_bRestore;
	}
	public long    getTime() { // Accesseur
		return m_lTime;
	}
	public long    getLength() { // Accesseur
		return m_lLength;
	}
	public int    getCurrent() { // Accesseur
		return m_iCurrent;
	}
	public int    getTotal() { // Accesseur
		return m_iTotal;
	}
	public boolean getSaveOverwriteFiles() { // Accesseur
		return m_bSaveOverwriteFiles;
	}
	public boolean getSaveEmptyDirectory() { // Accesseur
		return m_bSaveEmptyDirectory;
	}
	public boolean getSaveSubDirectories() { // Accesseur
		return m_bSaveSubDirectories;
	}
	public boolean getSaveExcludes() { // Accesseur
		return m_bSaveExcludes;
	}
	public String getSaveExtensions() { // Accesseur
		return m_sSaveExtensions;
	}
	public boolean getSaveIncludes() { // Accesseur
		return m_bSaveIncludes;
	}
	public String getSaveIncludesExtensions() { // Accesseur
		return m_sSaveIncludesExtensions;
	}
	public boolean getSaveExcludesDossier() { // Accesseur
		return m_bSaveExcludesDossier;
	}
	public String getSaveExtensionsDossier() { // Accesseur
		return m_sSaveExtensionsDossier;
	}
	public boolean getSaveIncludesDossier() { // Accesseur
		return m_bSaveIncludesDossier;
	}
	public String getSaveIncludesExtensionsDossier() { // Accesseur
		return m_sSaveIncludesExtensionsDossier;
	}
	public boolean getRestoreOverwriteFiles() { // Accesseur
		return m_bRestoreOverwriteFiles;
	}
	public String getSaveDateLastExecution() { // Accesseur
		return m_sSaveDateLastExecution;
	}
	public String getReplaceDateLastExecution() { // Accesseur
		return m_sReplaceDateLastExecution;
	}
	public String getRestoreDateLastExecution() { // Accesseur
		return m_sRestoreDateLastExecution;
	}
	public String getSaveFailLastExecution() { // Accesseur
		return m_sSaveFailLastExecution;
	}
	public String getReplaceFailLastExecution() { // Accesseur
		return m_sReplaceFailLastExecution;
	}
	public String getRestoreFailLastExecution() { // Accesseur
		return m_sRestoreFailLastExecution;
	}
	public boolean getDeleteOldFiles() { // Accesseur
		return m_bDeleteOldFiles;
	}
	public boolean getDeleteEmptyDirectories() { // Accesseur
		return m_bDeleteEmptyDirectories;
	}
	public boolean getCompressed() { // Accesseur
		return m_bCompressed;
	}
	public boolean getProtected() { // Accesseur
		return m_bProtected;
	}
	public int    getLevelCompression() { // Accesseur
		return m_iLevelCompression;
	}
	public int    getEncoding() { // Accesseur
		return m_iEncoding;
	}
	public String  getCompressionExtension() { // Accesseur
		return m_sCompressionExtension;
	} 
	public String  getPassword() { // Accesseur
		return m_sPassword;
	}
	public String  getGroup() { // Accesseur
		return m_sGroup;
	}
	public String  getDates() { // Accesseur
		return m_sDates;
	}
	public boolean isMonitoring() {  // Accesseur
		return m_isMonitoring;
	}
	public boolean hasUpdate() {  // Accesseur
		return m_hasUpdate;
	}	
	public int  getMonitoringTime() { // Accesseur
		return m_iMonitoringTime;
	}
	public void setId(int _value) { // Mutateur
		m_iId = _value;
	}
	public void setSelected(boolean _value) { // Mutateur
		m_bSelected = _value;
	}
	public void setName(String _value) { // Mutateur
		m_sName = _value;
	}
	public void setDesignation(String _value) { // Mutateur
		m_sDesignation = _value;
	}
	public void setSource(String _value) { // Mutateur
		m_sSource = _value;
	}
	public void setDestination(String _value) { // Mutateur
		m_sDestination = _value;
	}
	public void setSave(boolean _value) { // Mutateur
		m_bSave = _value;
	}
	public void setRestore(boolean _value) { // Mutateur
		m_bRestore = _value;
	}
	public void setTime(long _value) { // Mutateur
		m_lTime = _value;
	}
	public void setLength(long _value) { // Mutateur
		m_lLength = _value;
	}
	public void setCurrent(int _value) { // Mutateur
		m_iCurrent = _value;
	}
	public void setTotal(int _value) { // Mutateur
		m_iTotal = _value;
	}
	public void setSaveOverwriteFiles(boolean _value) { // Mutateur
		m_bSaveOverwriteFiles = _value;
	}
	public void setSaveEmptyDirectory(boolean _value){ // Mutateur
		m_bSaveEmptyDirectory = _value;
	}
	public void setSaveSubDirectories(boolean _value) { // Mutateur
		m_bSaveSubDirectories = _value;
	}
	public void setSaveExcludes(boolean _value) { // Mutateur
		m_bSaveExcludes = _value;
	}
	public void setSaveExtensions(String _value) { // Mutateur
		m_sSaveExtensions = _value;
	}
	public void setSaveIncludes(boolean _value) { // Mutateur
		m_bSaveIncludes = _value;
	}
	public void setSaveIncludesExtensions(String _value) { // Mutateur
		m_sSaveIncludesExtensions = _value;
	}
	public void setSaveExcludesDossier(boolean _value) { // Mutateur
		m_bSaveExcludesDossier = _value;
	}
	public void setSaveExtensionsDossier(String _value) { // Mutateur
		m_sSaveExtensionsDossier = _value;
	}
	public void setSaveIncludesDossier(boolean _value) { // Mutateur
		m_bSaveIncludesDossier = _value;
	}
	public void setSaveIncludesExtensionsDossier(String _value) { // Mutateur
		m_sSaveIncludesExtensionsDossier = _value;
	}
	public void setRestoreOverwriteFiles(boolean _value) { // Mutateur
		m_bRestoreOverwriteFiles = _value;
	}
	public void setSaveDateLastExecution(String _value) { // Mutateur
		m_sSaveDateLastExecution = _value;
	}
	public void setReplaceDateLastExecution(String _value) { // Mutateur
		m_sReplaceDateLastExecution = _value;
	}
	public void setRestoreDateLastExecution(String _value) { // Mutateur
		m_sRestoreDateLastExecution = _value;
	}
	public void setSaveFailLastExecution(String _value) { // Mutateur
		m_sSaveFailLastExecution = _value;
	}
	public void setReplaceFailLastExecution(String _value) { // Mutateur
		m_sReplaceFailLastExecution = _value;
	}
	public void setRestoreFailLastExecution(String _value) { // Mutateur
		m_sRestoreFailLastExecution = _value;
	}
	public void setCompressed(boolean _value) { // Mutateur
		m_bCompressed = _value;
	}
	public void setDeleteEmptyDirectories(boolean _value) { // Mutateur
		m_bDeleteEmptyDirectories = _value;
	}
	public void setDeleteOldFiles(boolean _value) { // Mutateur
		m_bDeleteOldFiles = _value;
	}
	public void setProtected(boolean _value) { // Mutateur
		m_bProtected = _value;
	}
	public void setLevelCompression(int _value) { // Mutateur
		m_iLevelCompression = _value;
	}
	public void setEncoding(int _value) { // Mutateur
		m_iEncoding = _value;
	}
	public void setCompressionExtension(String _value) { // Mutateur
		m_sCompressionExtension = _value;
	}
	public void setPassword(String _value) { // Mutateur
		m_sPassword = _value;
	}
	public void setGroup(String _value) { // Mutateur
		m_sGroup = _value;
	}
	public void setDates(String _value) { // Mutateur
		m_sDates = _value;
	}
	public void setIsMonitoring(boolean _value) {
		m_isMonitoring = _value;
	}	
	public void setMonitoringTime(int _value) {
		m_iMonitoringTime = _value;
	}
	public void setHasUpdate(boolean _value) {
		m_hasUpdate = _value;
	}	
	// Déclaration de la méthode déclareé dans l'interface Comparable -----
	public int compareTo(Object o){
		// Cast without a type check: comparing with anything other than a CL_BeanBackup throws
		// ClassCastException.
		String s1 = ((CL_BeanBackup)o).getName();
		String s2 = getName();
		// This bean's name is compared with the other's, giving ascending order by name. The order
		// is case-sensitive, so "B" sorts before "a" because uppercase letters have lower code
		// points. A null name on this bean throws NullPointerException.
		return s2.compareTo (s1);
	}
}
