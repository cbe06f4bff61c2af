/*
 * Marker interface over Principal that adds no methods.
 */
package jp.co.beltelio.xcp.security.principal;

import java.security.Principal;

public interface UniqueIDPrincipal extends Principal {

}
