/*
 * Exposes the authentication framework through static calls that wrap AuthContextFactory,
 * AuthContext, UserHandle and ActionFactory, turning their checked exceptions into
 * AuthFacadeException. A caller creates a context, logs in on it to get a UserHandle, reads that
 * user's id, attributes, permissions and roles, may run actions, and then logs out. Each call
 * locks the context or user handle it acts on, so calls that share one object run one at a time. A
 * separate helper prints heap figures and keeps the lowest free value seen in a static field.
 */
package jp.co.beltelio.xcp.security.authapi;

import java.security.Permission;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;

import javax.security.auth.login.LoginException;

import jp.co.beltelio.xcp.security.NoSuchAlgorithmException;
import jp.co.beltelio.xcp.security.action.ActionException;
import jp.co.beltelio.xcp.security.action.ActionFactory;
import jp.co.beltelio.xcp.security.auth.callback.MapCallbackHandler;
import jp.co.beltelio.xcp.security.auth.core.ActionSupport;
import jp.co.beltelio.xcp.security.auth.core.AuthContext;
import jp.co.beltelio.xcp.security.auth.core.AuthContextFactory;
import jp.co.beltelio.xcp.security.auth.core.CaseInsensitiveMap;
import jp.co.beltelio.xcp.security.auth.core.UserHandle;
import jp.co.beltelio.xcp.security.principal.Role;

/**
 * Facade class of Authentication Framework.
 *
 */
public final class AuthFacade {

    /**
     * Starts at Long.MAX_VALUE so the first reading always becomes the lowest; for example, free
     * values 500, 700, 300 print an update, then 500 unchanged, then an update to 300.
     */
    private static long worst = Long.MAX_VALUE;

    public static AuthContext createContext(String authPath, String appName,
            String userHandleProviderClassName,
            Map callbackHandlerProeprties) throws AuthFacadeException {

        try {
            // The callback properties are handed over as a CaseInsensitiveMap built from the
            // caller's map, not as the map itself.
            return AuthContextFactory.getInstance().
                    createAuthContext(authPath, appName,
                    userHandleProviderClassName,
                    new CaseInsensitiveMap(callbackHandlerProeprties));
        } catch (NoSuchAlgorithmException ex) {
            throw new AuthFacadeException(ex);
        } catch (LoginException ex) {
            throw new AuthFacadeException(ex);
        }
    }

    public static AuthContext createContext(String appName,
            Map callbackHandlerProperties) throws AuthFacadeException {

        // Uses an empty auth path and MapCallbackHandler as the user handle provider class.
        return createContext("",
                appName, MapCallbackHandler.class.getName(), callbackHandlerProperties);
    }

    public static void logout(AuthContext eauthContext)
            throws AuthFacadeException {
        try {
            // login, logout and doAction all lock the context itself, so these calls on one
            // context never overlap.
            synchronized (eauthContext) {
                eauthContext.logout();
            }
        } catch (LoginException ex) {
            throw new AuthFacadeException(ex);
        }
    }

    public static void deleteContext(AuthContext eauthContext)
            throws AuthFacadeException {
    }

    public static UserHandle login(AuthContext eauthContext)
            throws AuthFacadeException {
        try {
            synchronized (eauthContext) {
                return eauthContext.login();
            }
        } catch (LoginException ex) {
            throw new AuthFacadeException(ex);
        } catch(Throwable t) {
            t.printStackTrace();
            throw new AuthFacadeException(t);
        }
    }

    public static String getUniqueId(UserHandle m_user)
            throws AuthFacadeException {
        // The four user queries all lock the same handle.
        synchronized (m_user) {
            return m_user.getUniqueID();
        }
    }

    public static Map getUserAttribute(UserHandle m_user)
            throws AuthFacadeException {

        synchronized (m_user) {
            return new CaseInsensitiveMap(m_user.getAttributes());
        }
    }

    public static Map doAction(AuthContext authContext, String name, Map actionDesciption)
            throws AuthFacadeException {

        if (authContext instanceof ActionSupport) {
            synchronized (authContext) {
                ActionSupport actionSupport = (ActionSupport)authContext;
                try {
                    return actionSupport.execute(name, new CaseInsensitiveMap(actionDesciption));
                } catch (ActionException ex) {
                    throw new AuthFacadeException(ex);
                } catch (NoSuchAlgorithmException ex) {
                    throw new AuthFacadeException(ex);
                }
            }
        } else {
            // A context without action support is reported as a wrapped NoSuchAlgorithmException
            // with no message.
            throw new AuthFacadeException(
                    new NoSuchAlgorithmException());
        }
    }

    public static Map doActionWithoutAuthContext(String name, Map actionDesciption)
            throws AuthFacadeException {

        try {
            // Runs with no context: the action factory is chosen by the default provider type with
            // null parameters, and the description map is passed as given rather than wrapped in a
            // CaseInsensitiveMap.
            return ActionFactory.getInstance(AuthContextFactory.getDefaultAuthProviderType(),null).getAction(name, actionDesciption).execute();
        } catch (NoSuchAlgorithmException ex) {
            throw new AuthFacadeException(ex);
        } catch (ActionException ex) {
            throw new AuthFacadeException(ex);
        }
    }

    public static Permission[] getPermissions(UserHandle m_user)
            throws AuthFacadeException {

        synchronized (m_user) {
            // Copies the permission enumeration into an array; a handle with no permissions yields
            // a zero-length array.
            return Collections.list(m_user.getPermissions().elements()).toArray(new Permission[0]);
        }
    }

    public static Role[] getRoles(UserHandle m_user)
            throws AuthFacadeException {

        synchronized (m_user) {
            return m_user.getRoles();
        }
    }

    public static void showMemoryDetails() {
        System.out.println();
        Calendar c = Calendar.getInstance();
        System.out.println(DateFormat.getInstance().format(c.getTime()));
        Runtime rt = Runtime.getRuntime();
        long f = rt.freeMemory();
        System.out.println("Memory (total " + rt.totalMemory()
                + ", max " + rt.maxMemory()
                + ", free " + f + ")");

        // Only a strictly lower reading replaces worst; an equal one prints the old value.
        if (worst > f) {
            worst = f;
            System.out.println("worst free: " + worst + " , update!");
        } else {
            System.out.println("worst free: " + worst);
        }
    }
}
