package jp.co.beltelio.xcp.security.auth.core;

import java.security.PermissionCollection;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.beltelio.xcp.security.principal.Role;

/**
 * システム内でユーザを一意に表すクラスです。
 */
public interface UserHandle {
    /**
     * ユーザを一意に表す名前を取得します。
     * @return 一意の名前を文字列で表します。
     */
    public String getUniqueID();
    /**
     * JAASの主体を返します。
     * @return JAASの認証、認可の処理で用いられるSubjectを取得できます。
     */    
    public Subject getSubject();
    /**
     * 与えられたユーザの権限を表すPermissionCollectionを返します。
     * @return ユーザを識別するPrincipalより算出されたユーザの権限を表すPermissionCollectionを返します。
     */
    public PermissionCollection getPermissions();
    /**
     * ユーザの役割を取得します。
     * @return ユーザの役割を表すRoleを返します。
     */
    public Role[] getRoles();
    /**
     * ユーザの属性情報です。
     * @return Map形式で格納された属性情報を返します。
     */
    public Map getAttributes();
}
