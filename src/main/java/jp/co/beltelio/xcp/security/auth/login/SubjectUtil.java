package jp.co.beltelio.xcp.security.auth.login;

import java.security.Principal;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;

/**
 * This class contains a collection of helper classes for {@code Subject}.
 *
 * @see javax.security.auth.Subject
 * 
 */
public class SubjectUtil {

	/**
	 * Returns a <code>Set</code> of <code>Principals</code> associated with the
	 * specified <code>Subject</code>.  The returned <code>Set</code> contains
	 * all Principals that are instances of, or a subclass of, the
	 * specified <code>principalClass</code>.
	 *
	 * <p> If the <code>Subject</code> does not have any associated
	 * <code>Principals</code>, this method returns an empty
	 * <code>Set</code>.
	 *
	 * <p> This method never returns a <code>null</code> <code>Set</code>.
	 *
	 * @param subject the subject.
	 *
	 * @param principalClass the Class of the Principal we are
	 *          interested in.
	 *
	 * @return a <code>Set</code> of <code>Principals</code> associated with the
	 *		specified <code>Subject</code>.
	 *
	 * @throws java.lang.SecurityException if the caller does not have permission
	 *      to call this method.
	 */
	public static Set getPrincipals(final Subject subject, final Class principalClass) {
		// This is the subject's live set, so iterating it while another thread changes the subject
		// may fail; a null subject or class throws NullPointerException.
		final Set principals = subject.getPrincipals();
		final Iterator i = principals.iterator();
		// Sized to the full set as an upper bound; the result is a new set, so callers may change
		// it without touching the subject.
		final Set<Principal> ret = new HashSet<>(principals.size());
		while (i.hasNext()) {
			// The cast relies on the principal set holding only Principal objects.
			final Principal p = (Principal) i.next();
			// isInstance also matches subclasses and implementors, and never matches a null
			// element.
			if (principalClass.isInstance(p)) {
				ret.add(p);
			}
		}
		return ret;
	}

	/**
	 * Returns a <code>Set</code> of <code>Objects</code> that are instances of
	 * the specified <code>Class</code> from the public credentials of the
	 * specified <code>Subject</code>.
	 *
	 * <p> If no such Objects are found, an empty <code>Set</code> is returned.
	 *
	 * <p> This method never returns a <code>null</code> <code>Set</code>.
	 *
	 * <p> Modifications to the returned <code>Set</code>
	 * do not affect the Subject's Public Credential <code>Set</code>.
	 *
	 * @param subject the subject who was granted the credential.
	 *
	 * @param credentialClass the Class of the credential we are
	 *          interested in.
	 *
	 * @return a <code>Set</code> of credentials associated with the
	 *		specified <code>Subject</code>.
	 *
	 * @throws java.lang.SecurityException if the caller does not have permission
	 *      to call this method.
	 */
	public static Set getPublicCredentials(final Subject subject,
										   final Class credentialClass) {
		// The subject's public credentials are read live; a class of Object returns a copy of
		// every credential.
		final Set colls = subject.getPublicCredentials();
		final Iterator i = colls.iterator();
		final Set<Object> ret = new HashSet<>(colls.size());
		while (i.hasNext()) {
			final Object o = i.next();
			if (credentialClass.isInstance(o)) {
				// Duplicates collapse by equals, so the result may be smaller than the number of
				// matching entries.
				ret.add(o);
			}
		}
		return ret;
	}

	/**
	 * Returns a <code>Set</code> of <code>Objects</code> that are
	 * instances of the specified <code>Class</code>.
	 *
	 * <p> If the <code>Subject</code> does not have any associated
	 * objects, an empty <code>Set</code> is returned.
	 *
	 * <p> This method never returns a <code>null</code> <code>Set</code>.
	 *
	 * <p> Modifications to the returned <code>Set</code>
	 * do not affect the Subject's private Credential <code>Set</code>.
	 *
	 * @param subject the subject who was granted the credential.
	 *
	 * @param crenntialClass the Class of the credential we are
	 *          interested in.
	 *
	 * @return a <code>Set</code> of credentials associated with the
	 *		specified <code>Subject</code>.
	 *
	 * @throws java.lang.SecurityException if the caller does not have permission
	 *      to call this method.
	 */
	public static Set getPrivateCredentials(Subject subject, Class crenntialClass) {
		// Reading private credentials may be checked by a security manager, which is where the
		// documented SecurityException comes from.
		final Set colls = subject.getPrivateCredentials();
		final Iterator i = colls.iterator();
		final Set<Object> ret = new HashSet<>(colls.size());
		while (i.hasNext()) {
			final Object o = i.next();
			// Only matching objects are copied; with no matches the result is an empty set, never
			// null.
			if (crenntialClass.isInstance(o)) {
				ret.add(o);
			}
		}
		return ret;
	}

}
