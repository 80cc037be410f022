/*
 * Holds the same card fields as KInfo, minus the success flag and the slot number. It exposes them
 * as public fields with getter and setter pairs, and toString formats them through
 * BeanFormatter.format.
 */
package com.sdk.base.framework.bean;

import com.sdk.util.BeanFormatter;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class MobileKInfo
{
  public String m;
  /**
   * Defaults to false, and the string fields default to null, until a setter or a direct
   * assignment fills them.
   */
  public boolean idfd;
  public String ie;
  public String is;
  public String cn;
  public String ic;
  
  public String getCn()
  {
    return this.cn;
  }
  
  public String getIc()
  {
    return this.ic;
  }
  
  public String getIe()
  {
    return this.ie;
  }
  
  public String getIs()
  {
    return this.is;
  }
  
  public String getM()
  {
    return this.m;
  }
  
  public boolean isIdfd()
  {
    return this.idfd;
  }
  
  public void setCn(String cn)
  {
    this.cn = cn;
  }
  
  public void setIc(String ic)
  {
    this.ic = ic;
  }
  
  public void setIdfd(boolean idfd)
  {
    this.idfd = idfd;
  }
  
  public void setIe(String ie)
  {
    this.ie = ie;
  }
  
  public void setIs(String is)
  {
    this.is = is;
  }
  
  public void setM(String m)
  {
    this.m = m;
  }
  
  public String toString()
  {
    AppMethodBeat.i(138579);
    String str = BeanFormatter.format(this);
    AppMethodBeat.o(138579);
    return str;
  }
}
