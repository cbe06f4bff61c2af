/*
 * Represents an authenticated user by its Subject and a permission set computed elsewhere. The
 * constructor requires exactly one UniqueIDPrincipal and keeps it for getUniqueID. Attributes and
 * roles are read from the Subject's principals on each call.
 */
package jp.co.beltelio.xcp.security.auth.core;

import java.security.PermissionCollection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;

import jp.co.beltelio.xcp.security.auth.login.SubjectUtil;
import jp.co.beltelio.xcp.security.principal.AccountingAdmin;
import jp.co.beltelio.xcp.security.principal.AttributePrincipal;
import jp.co.beltelio.xcp.security.principal.Role;
import jp.co.beltelio.xcp.security.principal.SystemAdmin;
import jp.co.beltelio.xcp.security.principal.UniqueIDPrincipal;

public class UserHandleImpl implements UserHandle {
    private final Subject subject;
    private final PermissionCollection pc;
    private final UniqueIDPrincipal up;
    
    public String getUniqueID() {
        return up.getName();
    }
    
    public Map getAttributes() {
        AttributePrincipal[] attrp = (AttributePrincipal[]) SubjectUtil.getPrincipals(
            subject, AttributePrincipal.class).toArray(new AttributePrincipal[0]);
        // Only the first AttributePrincipal in the set's order is used; with none, an empty map is
        // returned.
        if (attrp.length > 0) {
            return attrp[0].getAttribute();
        }
        return new HashMap(0);
    }
    
    public Role[] getRoles() {
        // Roles are fresh instances, at most two: SystemAdmin before AccountingAdmin, each added
        // when SubjectUtil finds a principal of that class.
        List list = new ArrayList(2);
        if (SubjectUtil.getPrincipals(subject, SystemAdmin.class).isEmpty() == false) {
            list.add(new SystemAdmin());
        }
        if (SubjectUtil.getPrincipals(subject, AccountingAdmin.class).isEmpty() == false) {
            list.add(new AccountingAdmin());
        }
        return (Role[]) list.toArray(new Role[0]);
    }

    public UserHandleImpl(Subject subject, PermissionCollection pc) {
        Set set = SubjectUtil.getPrincipals(subject, UniqueIDPrincipal.class);
        // Zero principals and several principals both throw, and the message carries the count,
        // for example 2.
        if (set.isEmpty() || set.size() != 1) {
            throw new IllegalArgumentException("Subject must be include just one UniqueIDPrincipal:" + set.size());
        }
        this.up = (UniqueIDPrincipal)set.toArray(new UniqueIDPrincipal[0])[0];
        this.subject = subject;
        // The permission collection is kept as given and is returned by getPermissions.
        this.pc = pc;
    }

    public Subject getSubject() {
        return subject;
    }

    public PermissionCollection getPermissions() {
        return pc;
    }
}
