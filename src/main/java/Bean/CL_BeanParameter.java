package Bean;

/**
 * Bean de la table des paramètres.<BR>
 */
public class CL_BeanParameter {

	private String m_sName  = null;     //Nom du paramètre
	private String m_sValue = null;     //Valeur du paramètre

	public CL_BeanParameter() {}

	public void setName(String _sName) {
		m_sName = _sName;
	}

	public void setValue(String _sValue) {
		m_sValue = _sValue;
	}
}
