package Licence;

/**
 * Licence state of this installation. No licence server can be reached and no key is made here,
 * so it stays false: the unregistered limit of three backups applies.
 */
public class CL_RegistryUser {

	public static boolean isLicenceOK = false;
}
