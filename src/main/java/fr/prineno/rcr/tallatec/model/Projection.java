package fr.prineno.rcr.tallatec.model;

import java.util.Enumeration;

/** Interface defining correspondance function of a resolving or streching mapping 
( or any correpondance mapping */
public interface Projection {
  /**
   * Returns the target object that the source identifier is mapped to.
   */
  public CGObject getTarget(String id);
  public Enumeration targetElements();
  public Enumeration sourceIdElements();
}//Projection
