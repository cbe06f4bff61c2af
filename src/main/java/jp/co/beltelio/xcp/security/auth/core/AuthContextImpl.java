/*
 * Wraps one LoginContext with the policy and provider type chosen by the factory. login
 * authenticates and turns the resulting Subject into a UserHandle whose permissions the policy
 * computes from its principals. execute runs a named action from the ActionFactory for the same
 * type.
 */
package jp.co.beltelio.xcp.security.auth.core;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import jp.co.beltelio.xcp.security.NoSuchAlgorithmException;
import jp.co.beltelio.xcp.security.action.ActionException;
import jp.co.beltelio.xcp.security.action.ActionFactory;
import jp.co.beltelio.xcp.security.authz.AuthzPolicy;

/**
 * 認証クラスです。
 */
public class AuthContextImpl implements AuthContext, ActionSupport {

    private final LoginContext lc;
    private final String type;
    private AuthzPolicy policy;
    
    public AuthContextImpl(LoginContext lc, AuthzPolicy policy, String type) {
        this.lc = lc;
        this.policy = policy;
        this.type = type;
    }

    public UserHandle login() throws LoginException {
        lc.login();
        Subject subject = lc.getSubject();
        // UserHandleImpl throws IllegalArgumentException unless the Subject holds exactly one
        // UniqueIDPrincipal, even though login itself succeeded.
        return new UserHandleImpl(subject, policy.getPermissions(subject.getPrincipals()));
    }

    public void logout() throws LoginException {
        lc.logout();
    }

    public Map execute(String script, Map args) throws ActionException, NoSuchAlgorithmException {
        return ActionFactory.getInstance(type, null).getAction(script, args).execute();
    }

    public String getType() {
        return type;
    }
}
