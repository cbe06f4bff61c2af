/*
 * Abstract converter between a field type and bytes: Primitive calls IsSupportedObject with the
 * field's class and then Encode or Decode; the IsSuperClass helpers delegate to X209Object.
 */
package jp.co.beltelio.X209;

public abstract class PrimitiveFilter {
  public boolean IsSuperClass(Class _superClass, Class _targetClass ) {
    return X209Object.IsSuperClass(_superClass,_targetClass);
  }

  public boolean IsSuperClass(String _superClass, Class _targetClass ) {
    return X209Object.IsSuperClass(_superClass,_targetClass);
  }

  // For Virtual Function 
  abstract public boolean IsSupportedObject(Class testClass);
  abstract public byte[] Encode(Object value);
  abstract public Object Decode(byte[] value);
}
