/*
 * Permission for using a device service in given colour modes. The constructor checks the service
 * against a fixed set and splits the colour text into a checked list. implies then allows a
 * request when the service and all of its colours are covered, with "*" as a wildcard in either
 * part.
 */
package jp.co.beltelio.xcp.security.authz;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * MF-JAVAでのサービス権限を実現するためのPermissionクラス
 * 権限は
 *   $サービス
 *   $色
 * で表されます。
 */
public class MFServicePermission extends Permission {
	private static final long serialVersionUID = 7808322524378314352L;
	/** 権限として有効なサービス名 */
	private final static String[] SERVICE_VALUES = { 
		"copy",
		"print",
		"scan",
		"fax",
		"ifax",
		"*"
	};
	/** 権限として有効な色名 */
	private final static String[] COLOR_VALUES = { 
		"monochrome",
		"limitedColor",
		"fullColor",
		"*"
	};

	/**
	 * Lookup sets built once from the arrays above; "*" is a member of both, so wildcards pass
	 * validation.
	 */
	private final static Set SERVICES = new HashSet();
	private final static Set COLORTYPES = new HashSet();
	static {
		Collections.addAll(SERVICES, SERVICE_VALUES);
		Collections.addAll(COLORTYPES, COLOR_VALUES);
	}

	/** サービス名 */
	private String service;
	/** 色名一覧 */
	private List colors;
	
	/**
	 * MF-JAVAPermissionインスタンスを生成します。
	 * 
	 * @param service
	 * @param colorType
	 */
	public MFServicePermission(String service, String colorType) {
		// The superclass name is just the two strings joined, e.g. ("print",
		// "monochrome,fullColor") gives "printmonochrome,fullColor"; checks use the service and
		// colour list instead of this name.
		super(service + colorType);
		//サービス権限が不正であれば例外
		if( !SERVICES.contains(service) )
			throw new IllegalArgumentException("Illegal service " + service);
		this.service = service;
		
		//色権限が不正な値であれば例外
		colors = new ArrayList(COLORTYPES.size()); 
		// Each comma-separated part is trimmed and checked, so "monochrome, fullColor" gives
		// [monochrome, fullColor]. An empty colorType yields one empty part and is rejected, and a
		// null colorType throws NullPointerException here.
		String[] cs = colorType.split(",");
		for( int i = 0; i < cs.length; i++ ) {
			String t_type = cs[i].trim();
			if( !COLORTYPES.contains(t_type) )
				throw new IllegalArgumentException("Illegal colorType " + cs[i]);
			colors.add(t_type);
		}
	}

	/*
	 * @see java.security.Permission#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object g) {
		if( g instanceof MFServicePermission ) {
			MFServicePermission obj = (MFServicePermission)g;
			// Order of colours does not matter: "monochrome,fullColor" equals
			// "fullColor,monochrome".
			return equalsServices(obj) && equalsColors(obj);
		} 
		
		return false;
	}

	/**
	 * サービス権限の等価性を評価します。
	 * @param obj
	 * @return
	 */
	private boolean equalsServices(MFServicePermission obj) {
		return obj.service.equals(this.service);
	}

	/**
	 * 色権限の等価性を評価します。
	 * @param obj
	 * @return
	 */
	private boolean equalsColors(MFServicePermission obj) {
		// Needs the same count and each of obj's colours found in this list.
		if( obj.colors.size() != this.colors.size() )
			return false;
		for( Iterator itr = obj.colors.iterator(); itr.hasNext();) {
			if( !this.colors.contains(itr.next()) )
				return false;
		}
		return true;
	}

	/*
	 * @see java.security.Permission#getActions()
	 */
	@Override
	public String getActions() {
		return null;
	}

	/*
	 * @see java.security.Permission#hashCode()
	 */
	@Override
	public int hashCode() {
		// The colour hashes are multiplied, so their order doesn't change the result, matching
		// equals; overflow just wraps.
		int rc = 29 * service.hashCode();
		for( Iterator itr = colors.iterator(); itr.hasNext();)
			rc *= itr.next().hashCode();
		return rc;
	}

	/*
	 * @see java.security.Permission#implies(java.security.Permission)
	 */
	@Override
	public boolean implies(Permission g) {
		// Any other Permission type is never implied.
		if( g instanceof MFServicePermission ) {
			MFServicePermission obj = (MFServicePermission)g;
			return impliesServices(obj.getService()) && 
					impliesColors(obj.getColorTypes());
		}
		return false;
	}

	/**
	 * サービス権限の暗黙的一致を評価します。
	 * @param service
	 * @return
	 */
	private boolean impliesServices(String service) {
		// A "*" service covers every requested service; otherwise the names must match exactly.
		if( this.service.equals("*") )
			return true;
		if( !this.service.equals(service) )
			return false;
		return true;
	}

	/**
	 * 色権限の暗黙的一致を評価します。
	 * @param colorTypes
	 * @return
	 */
	private boolean impliesColors(List colorTypes) {
		//無色権限は他の色権限を含む
		if( this.colors.contains("*") )
			return true;
		
		// Every requested colour must be held, e.g. [monochrome, limitedColor] implies
		// [monochrome] but not [monochrome, fullColor].
		for( Iterator itr = colorTypes.iterator(); itr.hasNext();) {
			if( !this.colors.contains(itr.next()) )
				return false;
		}
		return true;
	}

	/**
	 * 色権限一覧を返します。
	 * @return
	 */
	public List getColorTypes() {
		// Returns the internal list itself, not a copy.
		return colors;
	}

	/**
	 * サービス権限を返します。
	 * @return
	 */
	public String getService() {
		return service;
	}
}
