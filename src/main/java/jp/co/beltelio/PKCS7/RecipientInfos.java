package jp.co.beltelio.PKCS7;

import jp.co.beltelio.X209.SetOf;
import jp.co.beltelio.X209.X209Object;

/**
 * Holds a set of RecipientInfo entries with typed add and get wrappers over the untyped item list.
 */
public class RecipientInfos extends SetOf {

  public X209Object newInstance() {
    return new RecipientInfo();
  }

  public void add(RecipientInfo i) {
    addItem(i);
  }
  public RecipientInfo get(int i) {
    return  (RecipientInfo) getItem(i);
  }

  public String toString() {
    // Two entries a and b give "{a}, {b}"; an empty set returns null rather than an empty string.
    String result = null;
    for (int i=0; i<length(); i++) {
	if (result!= null) result += ", ";
	if (result != null) {
	    result += "{" + get(i) + "}";
	} else {
	    result = "{" + get(i) + "}";
	}
    }
    return result;
  }
}
