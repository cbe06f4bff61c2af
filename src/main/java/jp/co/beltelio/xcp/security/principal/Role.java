package jp.co.beltelio.xcp.security.principal;

import java.security.Principal;

/**
 * Roleを示します。
 */
public interface Role extends Principal {
}
