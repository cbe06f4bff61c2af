/*
 * Stores a boolean as an X209Integer value, 255 for true and 0 for false. It keeps the INTEGER tag
 * set by the inherited init.
 */
package jp.co.beltelio.X209;

import java.math.BigInteger;

public class X209Boolean extends X209Integer {

  public X209Boolean(){
    init();
  }
  public X209Boolean(Boolean b){
    init();
    setBoolean(b);
  }
  public X209Boolean(boolean b){
    init();
    setBoolean(b);
  }
  public void setBoolean(Boolean b){
    setBoolean(b.booleanValue());
  }
  public void setBoolean(boolean b){
    if(b){
      super.setInteger(BigInteger.valueOf(255));
    }else{
      super.setInteger(BigInteger.valueOf(0));
    }
  }
  public boolean getBoolean(){
    // Only the low 32 bits are tested, so any nonzero value whose low 32 bits are nonzero reads as
    // true.
    if(super.getInteger().intValue()==0){
      return false;
    }else{
      return true;
    }
  }
}
