/*
 * Stand-in for the TV box firmware's android.os.VPDJni, which only the device has.
 * It lets LisenceMgr compile and run off the device, and always answers "not activated".
 * It is left out of the library's jar: the device provides the real class.
 */
package android.os;

public class VPDJni {

	/** @return 0 when the box is activated; this stand-in never is */
	public int isActivated() {
		return 1;
	}
}
